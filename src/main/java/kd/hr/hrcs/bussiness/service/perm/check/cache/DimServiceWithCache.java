/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check.cache;

public class DimServiceWithCache {

    public static Long getCheckFuncIdWithCache(String appId, String entityNumber) {
        throw new UnsupportedOperationException("not yet written");
    }
}
