/*
 * Role look-ups of the user-role administration.
 */
package kd.hr.hrcs.bussiness.service.perm.check;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class UserAdminOrgService {

    /** The enabled platform role with that number, null when there is none. */
    public static DynamicObject getSysRoleDyna(String roleNumber) {
        return new HRBaseServiceHelper("perm_role").queryOne("id,number,name,enable", new QFilter[]{
                new QFilter("number", "=", roleNumber), new QFilter("enable", "=", "1")});
    }

    /** The HR role record of that platform role id, null when there is none. */
    public static DynamicObject getHmpRoleDyna(String roleId) {
        return new HRBaseServiceHelper("hrcs_role").queryOne(roleId);
    }
}
