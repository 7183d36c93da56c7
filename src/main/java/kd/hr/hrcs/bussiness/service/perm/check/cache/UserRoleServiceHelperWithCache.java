/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check.cache;

import java.util.List;

import kd.hr.hrcs.common.model.UserRoleInfo;

public class UserRoleServiceHelperWithCache {

    public static List<UserRoleInfo> queryUserRoleSetWithCache(long userId, String appId, String entityNumber, String permItemId) {
        throw new UnsupportedOperationException("not yet written");
    }
}
