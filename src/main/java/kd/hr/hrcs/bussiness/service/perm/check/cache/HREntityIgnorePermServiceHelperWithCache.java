/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check.cache;

public class HREntityIgnorePermServiceHelperWithCache {

    public static boolean isIgnoreEntityDataRuleWithCache(String entityNumber) {
        throw new UnsupportedOperationException("not yet written");
    }
}
