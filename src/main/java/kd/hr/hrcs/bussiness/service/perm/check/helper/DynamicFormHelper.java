/*
 * Permission items of virtual-field entities, mapped in hrcs_virfieldpermitem.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DynamicFormHelper {

    /** The item the mapping gives for the entity's item, else the item as given. */
    public static String convertVirFieldEntityNewPermItem(String entityNumber, String permItemId) {
        DynamicObject mapping = new HRBaseServiceHelper("hrcs_virfieldpermitem").queryOne("newpermitem", new QFilter[]{
                new QFilter("entitytype", "=", entityNumber), new QFilter("oldpermitem", "=", permItemId)});
        return mapping == null ? permItemId : mapping.getString("newpermitem");
    }
}
