/*
 * Checks the data-permission queries of HRCSBizDataPermissionService for three users with distinct
 * grants. User 1 holds a role without custom data and sees everything. User 2 holds custom ranges
 * on orgs 101 and 102, and on 100 with subordinates for hrpi_preworkexp. User 3 holds only a
 * disabled role and sees nothing. Results are compared as id lists, with helpers turning all-org
 * permission into null and a data rule into the employee ids it selects, while date windows and
 * structure projects vary which subordinates count.
 */
package kd.hr.hrcs.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.model.DimValueResultWithSub;

import org.junit.jupiter.api.Test;

class DataPermJobsTest extends ServiceTestBase {

    private static final String EMP = "hrpi_employee";
    private static final String EXP = "hrpi_preworkexp";
    private final HRCSBizDataPermissionService service = new HRCSBizDataPermissionService();

    /**
     * Folds the two result shapes into one value, null when the user has every org and otherwise
     * the granted list, so one assertEquals or assertNull covers both.
     */
    private static List<Long> orgs(AuthorizedOrgResult result) {
        return result.isHasAllOrgPerm() ? null : result.getHasPermOrgs();
    }

    private static List<Long> ids(Long... ids) {
        return Arrays.asList(ids);
    }

    /**
     * Applies a data rule as a filter on hrpi_employee and returns the selected ids, so a rule is
     * checked by its effect rather than its structure.
     */
    private static List<Long> selected(QFilter rule) {
        return Arrays.stream(new HRBaseServiceHelper(EMP).query("id", new QFilter[]{rule}))
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void adminOrgsAreAllOrTheGrantedRangeWithSubordinatesPerSource() {
        // user 2: R1 101 with subordinates, R2 102 alone; user 1: R1 not custom; user 3: only a disabled role
        assertEquals(ids(101L, 102L), orgs(service.getAuthorizedAdminOrgSet(2L, "hrpi", EMP, "VIEW", " org.id ")));
        // User 1 answers null for all orgs, while user 3 answers an empty list, not null, so "no
        // orgs" and "all orgs" stay distinct.
        assertNull(orgs(service.getAuthorizedAdminOrgSet(1L, "A1", EMP, "VIEW", "org")));
        assertEquals(ids(), orgs(service.getAuthorizedAdminOrgSet(3L, "A1", EMP, "VIEW", "org")));
        // The variants with extra boolean flags and the F7 forms agree with the plain call for
        // user 2 on hrpi_employee.
        assertEquals(ids(101L, 102L), orgs(service.getAuthorizedAdminOrgs(2L, "A1", EMP, "VIEW", true, true)));
        assertEquals(ids(101L, 102L), orgs(service.getAuthorizedAdminOrgs(2L, "A1", EMP, "VIEW", true)));
        assertEquals(ids(101L, 102L), orgs(service.getAuthorizedAdminOrgsF7(2L, "A1", EMP, "VIEW", "org")));
        assertEquals(ids(101L, 102L), orgs(service.getAuthorizedAdminOrgsF7(2L, "A1", EMP, "VIEW", "org", true, true)));
        assertEquals(ids(101L, 102L), orgs(service.getAuthorizedAdminOrgsF7(2L, "A1", EMP, "VIEW", "org", true)));
        // hrpi_preworkexp: org is an admin-org range for the list only (F7 entry is structproject);
        // 100 with subordinates (103 frozen, 104's row ended), the expired grant of 103 left out; LOOK maps to QUERY
        assertEquals(ids(100L, 101L, 102L), orgs(service.getUserAdminOrgs(2L, "A1", EXP, "LOOK", "org", null)));
        // Here the F7 form answers all orgs, and the item NONE answers an empty list.
        assertNull(orgs(service.getUserAdminOrgsF7(2L, "A1", EXP, "QUERY", "org", null)));
        assertEquals(ids(), orgs(service.getUserAdminOrgs(2L, "A1", EXP, "NONE", "org", null)));
    }

    @Test
    void datesBoundTheSubordinatesAndStructProjectIsResetOrKept() {
        // In the later window org 100 with subordinates gives 100, 101 and 102; in the earlier
        // window 102 drops out, since it was not below 100 then.
        assertEquals(ids(100L, 101L, 102L), orgs(service.getAuthorizedAdminOrgSetWithDate(2L, "A1", EXP, "QUERY", "org",
                Date.valueOf("2020-06-01"), Date.valueOf("2030-01-01"))));
        assertEquals(ids(100L, 101L), orgs(service.getAuthorizedAdminOrgSetWithDate(2L, "A1", EXP, "QUERY", "org",
                Date.valueOf("2011-01-01"), Date.valueOf("2015-01-01"))));
        // For hrpi_employee the window changes nothing, because 102 is granted on its own rather
        // than reached as a subordinate of 101.
        assertEquals(ids(101L, 102L), orgs(service.getAuthorizedAdminOrgsF7WithDate(2L, "A1", EMP, "VIEW", "org",
                Date.valueOf("2011-01-01"), Date.valueOf("2015-01-01"))));
        // An empty custom-param map is filled with structure project 11 as a side effect; when the
        // caller sets 12, that view is kept and gives 100 and 104.
        Map<String, Object> customParam = new HashMap<>();
        service.getUserAdminOrgs(2L, "A1", EXP, "QUERY", "org", customParam);
        assertEquals(11L, customParam.get("hr_dataperm_structprojectid"));
        customParam.put("hr_dataperm_structprojectid", 12L);
        assertEquals(ids(100L, 104L), orgs(service.getUserAdminOrgs(2L, "A1", EXP, "QUERY", "org", customParam)));
    }

    @Test
    void withSubSplitsTheRangeAndTrimsOrgsBelowAWithSubOrg() {
        // 101 is listed with subordinates, and 102 vanishes from the without-sub list because it
        // already lies below 101.
        AuthorizedOrgResultWithSub emp = service.getAuthorizedAdminOrgsWithSub(2L, "A1", EMP, "VIEW", "org");
        assertEquals(ids(101L), emp.getHasPermOrgsWithSub());
        assertEquals(ids(), emp.getHasPermOrgsWithoutSub());
        // For hrpi_preworkexp the list form gives 100 with subordinates, while the F7 form answers
        // all orgs, as in the plain F7 case.
        AuthorizedOrgResultWithSub exp = service.getUserAdminOrgsWithSub(2L, "A1", EXP, "QUERY", "org", null);
        assertEquals(ids(100L), exp.getHasPermOrgsWithSub());
        assertTrue(service.getAuthorizedAdminOrgsF7WithSubInfo(2L, "A1", EXP, "QUERY", "org").isHasAllOrgPerm());
        assertEquals(ids(101L), service.getAuthorizedAdminOrgsWithSubInfo(2L, "A1", EMP, "VIEW").getHasPermOrgsWithSub());
        assertEquals(ids(101L), service.getAuthorizedAdminOrgsWithSubInfo(2L, "A1", EMP, "VIEW", true).getHasPermOrgsWithSub());
        assertEquals(ids(101L), service.getAuthorizedAdminOrgsF7WithSubInfo(2L, "A1", EMP, "VIEW", "org", true).getHasPermOrgsWithSub());
        // User 1 gets the all-org flag, while user 3 gets neither the flag nor any org, an empty
        // list rather than null.
        assertTrue(service.getUserAdminOrgsF7WithSub(1L, "A1", EMP, "VIEW", "org", null).isHasAllOrgPerm());
        AuthorizedOrgResultWithSub none = service.getUserAdminOrgsWithSub(3L, "A1", EMP, "VIEW", "org", null);
        assertFalse(none.isHasAllOrgPerm());
        assertEquals(ids(), none.getHasPermOrgsWithSub());
    }

    @Test
    void orgTeamsTakeTheDatesAsParameters() {
        // Org teams follow the admin-org ranges: dates narrow the subordinates, and null dates
        // give the undated result.
        AuthorizedOrgTeamResult teams = service.getAuthorizedOrgTeams(2L, "A1", EXP, "QUERY", "org");
        assertEquals(ids(100L, 101L, 102L), teams.getHasPermOrgTeams());
        assertTrue(service.getAuthorizedOrgTeamsF7(2L, "A1", EXP, "QUERY", "org").isHasAllOrgTeamPerm());
        assertEquals(ids(100L, 101L), service.getAuthorizedOrgTeamsWithDate(2L, "A1", EXP, "QUERY", "org",
                Date.valueOf("2011-01-01"), Date.valueOf("2015-01-01")).getHasPermOrgTeams());
        assertEquals(ids(101L, 102L), service.getAuthorizedOrgTeamsF7WithDate(2L, "A1", EMP, "VIEW", "org",
                null, null).getHasPermOrgTeams());
        assertFalse(service.getAuthorizedOrgTeams(3L, "A1", EMP, "VIEW", "org").isHasAllOrgTeamPerm());
    }

    @Test
    void structProjectsAreTheRangeOfStructprojectOnTheProperty() {
        // On hrpi_preworkexp the list form has no struct-project limit while the F7 form narrows
        // to project 11; user 3 gets no all-permission flag.
        assertTrue(service.getUserStructProjects(2L, "A1", EXP, "QUERY", "org", null).isHasAllStructPerm());
        assertEquals(ids(11L), service.getUserStructProjectsF7(2L, "A1", EXP, "QUERY", "org", null).getHasPermStructProjects());
        assertFalse(service.getUserStructProjectsF7(3L, "A1", EMP, "VIEW", "org", null).isHasAllStructPerm());
    }

    @Test
    void allOrgsF7RangeAndIgnoredEntities() {
        // true and false split the five admin orgs four to one, and null returns all five.
        assertEquals(ids(100L, 101L, 102L, 103L), service.getAllAdminOrgs(true));
        assertEquals(ids(104L), service.getAllAdminOrgs(false));
        assertEquals(5, service.getAllAdminOrgs(null).size());
        // F7 ranges reuse the org grants, giving 101 and 102 for user 2, all five orgs for user 1
        // and none for user 3.
        assertEquals(ids(101L, 102L), service.getAuthorizedF7RangeLong(2L, "hrpi", EMP, "VIEW", "org.id"));
        assertEquals(5, service.getAuthorizedF7RangeLong(1L, "A1", EMP, "VIEW", "org").size());
        assertEquals(ids(), service.getAuthorizedF7RangeLong(3L, "A1", EMP, "VIEW", "org"));
        // no control entry on the property: every pk of the referenced entity
        assertEquals(Arrays.asList("R1", "R2", "R3"), service.getAuthorizedF7RangeString(2L, "A1", "hrcs_userrolerelat", "VIEW", "role"));

        // The no-control entity set is shared across service instances, so once a separate
        // HRCSPermManageService adds hrpi_employee this service ignores its data rule; the false
        // check must run before the add.
        assertFalse(service.isIgnoreEntityDataRule("hrpi", EMP));
        new HRCSPermManageService().addNoCtrlPermEntitysToCache(Collections.singletonList(EMP));
        assertTrue(service.isIgnoreEntityDataRule("hrpi", EMP));
        assertFalse(service.isIgnoreEntityDataRule("hrpi", EXP));
    }

    @Test
    void dataRuleFiltersRowsByTheGrantsUnionAndMatchesNothingWithoutGrant() {
        // Row ranges follow the org grants: user 2 sees employees 1001 to 1003, user 1 all four
        // and user 3 none.
        assertEquals(ids(1001L, 1002L, 1003L), service.getAuthorizedDataRangeLong(2L, "hrpi", EMP, "VIEW"));
        assertEquals(ids(1001L, 1002L, 1003L, 1004L), service.getAuthorizedDataRangeLong(1L, "A1", EMP, "VIEW"));
        assertEquals(ids(), service.getAuthorizedDataRangeLong(3L, "A1", EMP, "VIEW"));
        // A null rule means no restriction, for user 1 or when isLookUp is true; for user 2 the
        // rule selects the same rows as the range call.
        assertNull(service.getDataRule(1L, "A1", EMP, "VIEW", null));
        assertEquals(ids(1001L, 1002L, 1003L), selected(service.getDataRule(2L, "A1", EMP, "VIEW", null)));
        assertNull(service.getDataRule(2L, "A1", EMP, "VIEW", Collections.singletonMap("isLookUp", true)));
    }

    @Test
    void aUnionRoleLeavesOutTheDimensionsItDoesNotControl() {
        // for EDIT user 2 holds only R1, a union role controlling adminorgteam but not laborstat
        assertEquals(ids(1001L, 1002L, 1003L), selected(service.getDataRule(2L, "A1", EMP, "EDIT", null)));
        assertEquals(ids(1001L, 1002L, 1003L), service.getAuthorizedDataRangeLong(2L, "A1", EMP, "EDIT"));
        Map<String, Object> props = new HashMap<>();
        props.put("org", 103L);
        props.put("laborrelstatus", 1L);
        // Org 103 lies outside user 2's adminorgteam values, so the check fails although laborstat
        // is uncontrolled; only user 1, whose role is not custom, is listed for 103.
        assertFalse(service.hasDataPermByPropValues(2L, "A1", EMP, "EDIT", props));
        Map<String, List<Object>> dims = new HashMap<>();
        dims.put("adminorgteam", Collections.singletonList(103L));
        dims.put("laborstat", Collections.singletonList(1L));
        assertEquals(ids(1L), service.getUserListByDim("hr_admin", "A1", EMP, dims).get("userIds"));
    }

    @Test
    void anEndedStructureRowMakesNoSubordinateTodayButDoesWithinItsPeriod() {
        // 104 was below 100 in view 11 until 2010
        assertEquals(ids(100L, 101L, 102L), orgs(service.getAuthorizedAdminOrgSet(2L, "A1", EXP, "QUERY", "org")));
        // In the earlier window 104 counts as a subordinate of 100 and 102 does not yet, giving
        // 100, 101 and 104.
        assertEquals(ids(100L, 101L, 104L), orgs(service.getAuthorizedAdminOrgSetWithDate(2L, "A1", EXP, "QUERY", "org",
                Date.valueOf("2005-01-01"), Date.valueOf("2009-12-31"))));
    }

    @Test
    void dimValuesAreAllOrTheValuesSplitByIncludesub() {
        // User 2's values are 101 and 102; user 1, and user 2 on structproject, answer the
        // all-permission flag, while user 3 does not.
        DimValueResult values = service.getEntityDimValue(2L, "A1", EMP, "VIEW", "adminorgteam");
        assertEquals("[101, 102]", values.getValues().toString());
        assertTrue(service.getEntityDimValue(1L, "A1", EMP, "VIEW", "adminorgteam").isHasAllPerm());
        assertTrue(service.getEntityDimValue(2L, "A1", EMP, "VIEW", "structproject").isHasAllPerm());
        assertFalse(service.getEntityDimValue(3L, "A1", EMP, "VIEW", "adminorgteam").isHasAllPerm());
        // Unlike the admin-org with-sub calls, this split keeps 102 under without-sub, since each
        // value goes by its own includesub flag.
        DimValueResultWithSub withSub = service.getEntityDimValueWithSub(2L, "A1", EMP, "VIEW", "adminorgteam");
        assertEquals("[101]", withSub.getValuesWithSub().toString());
        assertEquals("[102]", withSub.getValuesWithoutSub().toString());

        // Page 1 of size 10 keys each user id to its result: all for user 1, the two values for
        // user 2 and an empty list for user 3.
        Map<Long, DimValueResult> page = service.getUserDimValue("hrpi", EMP, "VIEW", "adminorgteam", 1, 10);
        assertTrue(page.get(1L).isHasAllPerm());
        assertEquals("[101, 102]", page.get(2L).getValues().toString());
        assertTrue(page.get(3L).getValues().isEmpty());
        Map<Long, DimValueResult> structs = service.getUserDimValue("hrpi", EXP, "QUERY", "structproject", 1, 10);
        assertEquals("[11]", structs.get(2L).getValues().toString());
        assertTrue(structs.get(1L).isHasAllPerm());
    }

    @Test
    void usersByDimsCoverEveryValueForIntersectionRolesAnyOtherwise() {
        // hr_viewer needs a user to cover every listed value, so user 2 with only 102 drops out
        // once 101 is also asked for; hr_admin accepts any value and keeps users 1 and 2.
        HrApiResponse<Map<String, Object>> viewers = service.getUserListByAdminOrg("hrpi", EMP, "hr_viewer", 102L);
        assertTrue(viewers.isSuccess());
        assertEquals(ids(2L), viewers.getData().get("userIds"));
        assertEquals(ids(1L, 2L), service.getUserListByAdminOrg("A1", EMP, "hr_admin", 102L).getData().get("userIds"));
        Map<String, List<Object>> both = Collections.singletonMap("adminorgteam", Arrays.asList(101L, 102L));
        assertEquals(ids(), service.getUserListByDim("hr_viewer", "A1", EMP, both).get("userIds"));
        assertEquals(ids(1L, 2L), service.getUserListByDim("hr_admin", "A1", EMP, both).get("userIds"));
        // An unknown role and the disabled hr_old both answer "500" with the role number in the
        // message.
        for (String role : Arrays.asList("nope", "hr_old")) {
            HrApiResponse<Map<String, Object>> unknown = service.getUserListByAdminOrg("A1", EMP, role, 102L);
            assertEquals("500", unknown.getCode());
            assertTrue(unknown.getErrorMessage().contains(role));
        }

        // "org.id" is read like "org", and a property with no control entry, such as user, does
        // not restrict, so any value passes.
        assertTrue(service.hasDataPermByPropValues(2L, "A1", EMP, "VIEW", Collections.singletonMap("org.id", 102L)));
        assertFalse(service.hasDataPermByPropValues(2L, "A1", EMP, "VIEW", Collections.singletonMap("org", 103L)));
        assertTrue(service.hasDataPermByPropValues(1L, "A1", EMP, "VIEW", Collections.singletonMap("org", 103L)));
        assertTrue(service.hasDataPermByPropValues(2L, "A1", EMP, "VIEW", Collections.singletonMap("user", 9L)));
        assertFalse(service.hasDataPermByPropValues(3L, "A1", EMP, "VIEW", Collections.singletonMap("org", 100L)));
    }
}
