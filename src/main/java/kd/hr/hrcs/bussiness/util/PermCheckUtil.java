/*
 * Small checks shared by the permission services.
 */
package kd.hr.hrcs.bussiness.util;

import java.util.HashMap;
import java.util.Map;

public class PermCheckUtil {

    /** The given map, or a new mutable one when it is null. */
    public static <K, V> Map<K, V> nullGuard(Map<K, V> map) {
        return map == null ? new HashMap<>() : map;
    }
}
