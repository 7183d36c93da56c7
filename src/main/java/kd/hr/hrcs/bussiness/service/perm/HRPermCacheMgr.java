/*
 * Typed string caches of the permission services, kept in memory. Runtime types serve the
 * ...WithCache helpers; management types hold what the management calls put there.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRPermCacheMgr {

    private static final String RUNTIME = "runtime.";
    private static final String MANAGE = "manage.";
    private static final Map<String, Map<String, String>> CACHES = new ConcurrentHashMap<>();

    public static String getType4NoCtrlPermEntitys() {
        return MANAGE + "noCtrlPermEntitys";
    }

    public static String getType4CheckFunc() {
        return RUNTIME + "checkFunc";
    }

    public static String getType4UserRole() {
        return RUNTIME + "userRole";
    }

    public static void putCache(String type, String key, String value) {
        CACHES.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(key, value);
    }

    /** The cached value, null when absent. */
    public static String getCache(String type, String key) {
        Map<String, String> cache = CACHES.get(type);
        return cache == null ? null : cache.get(key);
    }

    public static void clearAllCache() {
        CACHES.keySet().removeIf(type -> type.startsWith(RUNTIME));
    }

    public static void clearAllManageCache() {
        CACHES.keySet().removeIf(type -> type.startsWith(MANAGE));
    }
}
