/*
 * Stand-in for the platform's permission utility: an app number becomes the app's id.
 */
package kd.bos.permission.cache.util;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

public class PermCommonUtil {

    public static String getAppIdFromSuspectedAppNum(String appNumOrId) {
        List<Map<String, Object>> rows = DB.query("select fid from t_meta_bizapp where fnumber = ?", appNumOrId);
        return rows.isEmpty() ? appNumOrId : (String) rows.get(0).get("fid");
    }
}
