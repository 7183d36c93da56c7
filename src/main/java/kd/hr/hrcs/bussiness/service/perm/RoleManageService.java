/*
 * Role management: the entities without permission control, as the management cache holds them.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;

public class RoleManageService {

    /** The cached set, null when nothing has been cached. */
    public static Set<String> getNoCtrlPermEntitysFromCache() {
        String json = HRPermCacheMgr.getCache(HRPermCacheMgr.getType4NoCtrlPermEntitys(), "ALL_NO_CTRL_PERM_ENTITYS");
        return json == null ? null : new HashSet<String>(SerializationUtils.fromJsonString(json, Set.class));
    }
}
