/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.Date;

import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

public class HROrgTeamServiceHelper {

    public static AuthorizedOrgTeamResult calAuthorizedOrgTeamsResult(Long userId, String appId, String entityNumber, String permItemId, String propKey, String methodSource, Date bsedTime, Date bsledTime) {
        throw new UnsupportedOperationException("not yet written");
    }
}
