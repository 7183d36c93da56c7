/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.Map;
import java.util.Set;

public class UserRoleServiceHelper {

    public static Map<String, String> getRoleNumbersByIds(Set<String> roleIds) {
        throw new UnsupportedOperationException("not yet written");
    }
}
