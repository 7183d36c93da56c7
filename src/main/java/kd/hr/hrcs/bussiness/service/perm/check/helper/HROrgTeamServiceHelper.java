/*
 * Org-team ranges: the admin-org range in the admin structure, within the given dates.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hrcs.bussiness.service.perm.check.PermCheckService;
import kd.hr.hrcs.bussiness.servicehelper.perm.OrgTeamStructProjectServiceHelper;

/**
 * Reads the admin-org dimension range on the property and widens it through
 * HRAdminOrgServiceHelper.expandOrgRange.
 */
public class HROrgTeamServiceHelper {

    public static AuthorizedOrgTeamResult calAuthorizedOrgTeamsResult(Long userId, String appId, String entityNumber, String permItemId, String propKey, String methodSource, Date bsedTime, Date bsledTime) {
        // The range maps org ids to whether they were granted with subordinates; only the orgs
        // marked true are widened to the orgs below them.
        Map<String, Boolean> range = PermCheckService.getPropRange(userId, appId, entityNumber, permItemId, propKey, methodSource, PermCheckService.ADMIN_ORG_DIM);
        // Always the admin structure, unlike HRAdminOrgServiceHelper, which reads the project from
        // customParam; with both dates null, getSubOrgs uses today as both bounds.
        return range == null ? new AuthorizedOrgTeamResult(true) : new AuthorizedOrgTeamResult(false, new ArrayList<>(
                HRAdminOrgServiceHelper.expandOrgRange(range, OrgTeamStructProjectServiceHelper.ADMIN_STRUCT_PROJECT, bsedTime, bsledTime)));
    }
}
