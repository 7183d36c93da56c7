/*
 * Dimension look-ups kept in the runtime cache.
 */
package kd.hr.hrcs.bussiness.service.perm.check.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.service.perm.HRPermCacheMgr;

public class DimServiceWithCache {

    /** Id of the check function (hrcs_bucafunc) of the app's entity, null when it has none. */
    public static Long getCheckFuncIdWithCache(String appId, String entityNumber) {
        String key = appId + "|" + entityNumber;
        String funcId = HRPermCacheMgr.getCache(HRPermCacheMgr.getType4CheckFunc(), key);
        if (funcId == null) {
            DynamicObject func = new HRBaseServiceHelper("hrcs_bucafunc").queryOne("id", new QFilter[]{
                    new QFilter("bizapp", "=", appId), new QFilter("entitytype", "=", entityNumber)});
            if (func == null) {
                return null;
            }
            funcId = func.getString("id");
            HRPermCacheMgr.putCache(HRPermCacheMgr.getType4CheckFunc(), key, funcId);
        }
        return Long.valueOf(funcId);
    }
}
