/*
 * Entities whose data rules are ignored: those in the cached set without permission control.
 */
package kd.hr.hrcs.bussiness.service.perm.check.cache;

import java.util.Set;

import kd.hr.hrcs.bussiness.service.perm.RoleManageService;

public class HREntityIgnorePermServiceHelperWithCache {

    public static boolean isIgnoreEntityDataRuleWithCache(String entityNumber) {
        Set<String> noCtrlPermEntitys = RoleManageService.getNoCtrlPermEntitysFromCache();
        return noCtrlPermEntitys != null && noCtrlPermEntitys.contains(entityNumber);
    }
}
