/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;

public class HRAdminOrgServiceHelper {

    public static AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String appId, String entityNumber, String permItemId, String propKey, String methodSource, Map<String, Object> customParam) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSubInfoTrimRepeated(Long userId, String appId, String entityNumber, String permItemId, String propKey, String methodSource, Map<String, Object> customParam) {
        throw new UnsupportedOperationException("not yet written");
    }
}
