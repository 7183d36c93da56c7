/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check;

import kd.bos.dataentity.entity.DynamicObject;

public class UserAdminOrgService {

    public static DynamicObject getSysRoleDyna(String roleNumber) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static DynamicObject getHmpRoleDyna(String roleId) {
        throw new UnsupportedOperationException("not yet written");
    }
}
