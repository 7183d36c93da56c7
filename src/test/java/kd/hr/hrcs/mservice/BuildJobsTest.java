/*
 * Checks role paging, permission-file creation, per-item user counting, the org-tree property
 * lookup and an abroad-experience filter against the records the tests expect to find in storage.
 * Each test reads results from the response data or re-queries the stored rows, so a change in
 * codes, paging or stored fields fails an assertion.
 */
package kd.hr.hrcs.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

class BuildJobsTest extends ServiceTestBase {

    private final HRCSPermManageService manage = new HRCSPermManageService();

    @Test
    void getRoleListPagesRolesWithGroupAndLocaleName() {
        // With no page index, size or enable flag all three roles come back with hr_admin first;
        // its name is a LocaleString and the entry also carries its group's number and name.
        List<Map<String, Object>> all = (List<Map<String, Object>>) manage.getRoleList(null, null, null).getData();
        assertEquals(3, all.size());
        Map<String, Object> admin = all.get(0);
        assertEquals("hr_admin", admin.get("number"));
        assertEquals("HR admin", ((LocaleString) admin.get("name")).get("en"));
        assertEquals("G1", admin.get("groupNumber"));
        assertEquals("HR roles", admin.get("groupName"));

        // Page index "1" with size "1" over enabled roles yields hr_viewer, so the index is
        // zero-based; the flag "0" yields the single disabled role.
        List<Map<String, Object>> enabledSecondPage = (List<Map<String, Object>>) manage.getRoleList("1", "1", "1").getData();
        assertEquals("hr_viewer", enabledSecondPage.get(0).get("number"));
        assertEquals(1, enabledSecondPage.size());
        assertEquals(1, ((List<?>) manage.getRoleList("0", "5", "0").getData()).size());

        // A page index that is not a number answers "500" with success false instead of throwing.
        HrApiResponse bad = manage.getRoleList("abc", "5", null);
        assertFalse(bad.isSuccess());
        assertEquals("500", bad.getCode());
    }

    @Test
    void createPermFileCreatesReenablesAndRejects() {
        LocaleString description = new LocaleString();
        description.put("zh_CN", "档案");
        // User 3 has no file for org 101 yet, so an enabled file holding the user name and
        // description is stored; the data is 3.
        HrApiResponse created = manage.createPermFile(3L, 101L, description);
        assertEquals("200", created.getCode());
        assertEquals(3L, created.getData());
        DynamicObject newFile = new HRBaseServiceHelper("hrcs_userpermfile").queryOne("", new QFilter[]{
                new QFilter("user", "=", 3L)});
        assertEquals("Carol", newFile.getString("username"));
        assertEquals("档案", newFile.getLocaleString("description").getLocaleValue());
        assertEquals("1", newFile.getString("permfileenable"));

        // User 2's existing file ends enabled, while user 1 at org 100 answers "502", a code kept
        // apart from the "501" validation failures below.
        assertEquals("200", manage.createPermFile(2L, 101L, null).getCode());
        assertEquals("1", new HRBaseServiceHelper("hrcs_userpermfile").queryOne(2L).getString("permfileenable"));
        assertEquals("502", manage.createPermFile(1L, 100L, null).getCode());

        // The "501" cases are a null user, unknown user 9, org 103 and a 256-character
        // description; all four calls run before the loop checks them.
        description.put("zh_CN", StringUtils.repeat('x', 256));
        for (HrApiResponse rejected : Arrays.asList(manage.createPermFile(null, 100L, null),
                manage.createPermFile(9L, 100L, null), manage.createPermFile(1L, 103L, null),
                manage.createPermFile(1L, 101L, description))) {
            assertEquals("501", rejected.getCode());
            assertFalse(rejected.isSuccess());
        }
    }

    @Test
    void getUserCountCountsDistinctUsersWithTheItem() {
        HRCSBizDataPermissionService service = new HRCSBizDataPermissionService();
        // For app A1 on hrpi_employee three distinct users hold VIEW and two hold EDIT; nobody
        // holds VIEW on hrpi_preworkexp, which answers 0 rather than failing.
        assertEquals(3, service.getUserCount("A1", "hrpi_employee", "VIEW"));
        assertEquals(2, service.getUserCount("A1", "hrpi_employee", "EDIT"));
        assertEquals(0, service.getUserCount("A1", "hrpi_preworkexp", "VIEW"));
    }

    @Test
    void getOrgTreePermPropCfgReadsTheEntityConfiguration() {
        HRCSBizDataPermissionService service = new HRCSBizDataPermissionService();
        // hrpi_employee has "org" as its org-tree property, while hrpi_preworkexp has none and
        // answers null.
        assertEquals("org", service.getOrgTreePermPropCfg("hrpi_employee"));
        assertNull(service.getOrgTreePermPropCfg("hrpi_preworkexp"));
    }

    @Test
    void findMatchPksKeepsEmployeesWithCurrentAbroadExperience() {
        LabelOverseasService service = new LabelOverseasService();
        // Of employees 1001 to 1004 only 1001 passes, and an empty id list answers an empty
        // result.
        assertEquals(Collections.singletonList(1001L),
                service.findMatchPks("hrpi_employee", null, null, Arrays.asList(1001L, 1002L, 1003L, 1004L)));
        assertTrue(service.findMatchPks("hrpi_employee", null, null, Collections.emptyList()).isEmpty());
    }
}
