/*
 * Admin-org ranges: the grants' adminorgteam values on a property, with the orgs below those
 * granted with subordinates in the structure project, unfrozen and within the date bounds (today
 * when none is given).
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hrcs.bussiness.service.perm.check.PermCheckService;
import kd.hr.hrcs.bussiness.servicehelper.perm.OrgTeamStructProjectServiceHelper;

public class HRAdminOrgServiceHelper {

    private static final String BSED_KEY = "hr_dataperm_bsedtime";
    private static final String BSLED_KEY = "hr_dataperm_bsledtime";

    public static AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String appId, String entityNumber, String permItemId, String propKey, String methodSource, Map<String, Object> customParam) {
        Map<String, Boolean> range = PermCheckService.getPropRange(userId, appId, entityNumber, permItemId, propKey, methodSource, PermCheckService.ADMIN_ORG_DIM);
        return range == null ? new AuthorizedOrgResult(true) : new AuthorizedOrgResult(false, new ArrayList<>(expandOrgRange(range,
                structProject(customParam), (Date) customParam.get(BSED_KEY), (Date) customParam.get(BSLED_KEY))));
    }

    /** The range as orgs granted with subordinates and orgs granted alone, less those below a with-subordinates org. */
    public static AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSubInfoTrimRepeated(Long userId, String appId, String entityNumber, String permItemId, String propKey, String methodSource, Map<String, Object> customParam) {
        Map<String, Boolean> range = PermCheckService.getPropRange(userId, appId, entityNumber, permItemId, propKey, methodSource, PermCheckService.ADMIN_ORG_DIM);
        if (range == null) {
            return new AuthorizedOrgResultWithSub(true);
        }
        Set<Long> withSub = orgIds(range, true);
        Set<Long> alone = orgIds(range, false);
        Set<Long> below = getSubOrgs(withSub, structProject(customParam), (Date) customParam.get(BSED_KEY), (Date) customParam.get(BSLED_KEY));
        withSub.removeAll(below);
        alone.removeAll(below);
        return new AuthorizedOrgResultWithSub(false, new ArrayList<>(withSub), new ArrayList<>(alone));
    }

    /** Every org of the range, with the orgs below those granted with subordinates. */
    public static Set<Long> expandOrgRange(Map<String, Boolean> range, long structProject, Date bsed, Date bsled) {
        Set<Long> orgs = orgIds(range, null);
        orgs.addAll(getSubOrgs(orgIds(range, true), structProject, bsed, bsled));
        return orgs;
    }

    /** The orgs below the roots in the structure project: unfrozen, and effective within the bounds given, else today. */
    private static Set<Long> getSubOrgs(Set<Long> roots, long structProject, Date bsed, Date bsled) {
        if (bsed == null && bsled == null) {
            bsed = DateUtils.truncate(new Date(), Calendar.DATE);
            bsled = bsed;
        }
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("view", "=", structProject), new QFilter("isfreeze", "=", false)));
        if (bsed != null) {
            filters.add(new QFilter("bsled", ">=", bsed));
        }
        if (bsled != null) {
            filters.add(new QFilter("bsed", "<=", bsled));
        }
        DynamicObject[] structures = new HRBaseServiceHelper("bos_org_structure").query("org,parent", filters.toArray(new QFilter[0]));
        Set<Long> below = new TreeSet<>();
        for (Set<Long> level = roots; !level.isEmpty(); ) {
            Set<Long> parents = level;
            // only orgs not met before go on, so a cycle ends
            level = Arrays.stream(structures).filter(structure -> parents.contains(structure.getLong("parent")))
                    .map(structure -> structure.getLong("org")).filter(below::add).collect(Collectors.toSet());
        }
        return below;
    }

    /** Org ids of the range values granted with (true) or without (false) subordinates, or all (null). */
    private static Set<Long> orgIds(Map<String, Boolean> range, Boolean includeSub) {
        return range.entrySet().stream().filter(value -> includeSub == null || includeSub.equals(value.getValue()))
                .map(value -> Long.valueOf(value.getKey())).collect(Collectors.toCollection(TreeSet::new));
    }

    private static long structProject(Map<String, Object> customParam) {
        Object structProject = customParam.get(OrgTeamStructProjectServiceHelper.STRUCT_PROJECT_KEY);
        return structProject == null ? OrgTeamStructProjectServiceHelper.ADMIN_STRUCT_PROJECT : Long.parseLong(structProject.toString());
    }
}
