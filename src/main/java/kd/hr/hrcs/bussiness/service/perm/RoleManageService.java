/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.Set;

public class RoleManageService {

    public static Set<String> getNoCtrlPermEntitysFromCache() {
        throw new UnsupportedOperationException("not yet written");
    }
}
