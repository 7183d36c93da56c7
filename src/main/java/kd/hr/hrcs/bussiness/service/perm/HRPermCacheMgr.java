/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm;

public class HRPermCacheMgr {

    public static void clearAllCache() {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void clearAllManageCache() {
        throw new UnsupportedOperationException("not yet written");
    }

    public static String getType4NoCtrlPermEntitys() {
        throw new UnsupportedOperationException("not yet written");
    }

    public static void putCache(String type, String key, String value) {
        throw new UnsupportedOperationException("not yet written");
    }
}
