/*
 * Stand-in for the platform's functional permission check, over the HR user-role table: the
 * user holds, valid today, an enabled role that has the permission item on the app's entity.
 */
package kd.bos.servicehelper.permission;

import kd.bos.db.DB;

public class PermissionServiceHelper {

    public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
        return !DB.query("select r.fid from t_hrcs_userrolerelat r join t_perm_role p on p.fid = r.froleid"
                + " join t_perm_rolepermdetial d on d.froleid = r.froleid where r.fuserid = ? and p.fenable = '1'"
                + " and d.fbizappid = ? and d.fentitytypeid = ? and d.fpermitemid = ?"
                + " and (r.fvalidstart is null or cast(r.fvalidstart as date) <= current_date)"
                + " and (r.fvalidend is null or cast(r.fvalidend as date) >= current_date)",
                userId, appId, entityNumber, permItemId).isEmpty();
    }
}
