/*
 * Role look-ups by id.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class UserRoleServiceHelper {

    /** Role id to role number, for the roles found. */
    public static Map<String, String> getRoleNumbersByIds(Set<String> roleIds) {
        return Arrays.stream(new HRBaseServiceHelper("perm_role").query("id,number", new QFilter[]{new QFilter("id", "in", roleIds)}))
                .collect(Collectors.toMap(role -> role.getString("id"), role -> role.getString("number")));
    }
}
