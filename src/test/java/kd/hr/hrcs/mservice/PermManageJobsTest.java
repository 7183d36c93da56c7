/*
 * Drives the permission-management service and its map-based test twin through role assignment,
 * deletion, extension and copying, permission-file syncing, metadata lookups, cache maintenance
 * and entity-control creation. After each call the tests re-query the stored relations, dimension
 * rows and caches. A sentinel cache entry shows whether a write cleared the permission cache.
 * Failure tests keep code "501" for rejected input or missing relations apart from "500" for
 * partial batch failures.
 */
package kd.hr.hrcs.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hrcs.bussiness.service.perm.HRPermCacheMgr;
import kd.hr.hrcs.bussiness.service.perm.RoleManageService;
import kd.hr.hrcs.mservice.test.HRCSPermTestService;

import org.junit.jupiter.api.Test;

class PermManageJobsTest extends ServiceTestBase {

    private final HRCSPermManageService manage = new HRCSPermManageService();
    private final HRCSPermTestService test = new HRCSPermTestService();
    private final HRBaseServiceHelper relats = new HRBaseServiceHelper("hrcs_userrolerelat");

    /**
     * Stores a sentinel under the check-function cache type; a write that clears the permission
     * cache removes it, which cacheCleared then reports.
     */
    private static void fillCache() {
        HRPermCacheMgr.putCache(HRPermCacheMgr.getType4CheckFunc(), "k", "1");
    }

    private static boolean cacheCleared() {
        return HRPermCacheMgr.getCache(HRPermCacheMgr.getType4CheckFunc(), "k") == null;
    }

    /**
     * Flattens each dimension row to value, includesub, bucafunc id and dimension id, so
     * "102false11" is value 102 without subordinates, function 1 and dimension 1.
     */
    private static List<String> dims(DynamicObject relat) {
        return relat.getDynamicObjectCollection("dimentry").stream().map(dim -> dim.getString("value")
                + dim.getBoolean("includesub") + dim.getLong("bucafunc") + dim.getLong("dimension")).collect(Collectors.toList());
    }

    /**
     * Builds an unsaved entity-control record whose varargs alternate property key and dimension
     * id, each entry with authrange "1"; an odd count would index past the end.
     */
    private static DynamicObject ctrl(String entity, Object... propKeyDims) {
        DynamicObject ctrl = new HRBaseServiceHelper("hrcs_entityctrl").generateEmptyDynamicObject();
        ctrl.set("entitytype", new HRBaseServiceHelper("bos_entityobject").generateEmptyDynamicObject());
        ((DynamicObject) ctrl.get("entitytype")).set("id", entity);
        for (int i = 0; i < propKeyDims.length; i += 2) {
            DynamicObject entry = ctrl.getDynamicObjectCollection("entryentity").addNew();
            entry.set("propkey", propKeyDims[i]);
            entry.set("dimension", new HRBaseServiceHelper("hrcs_dimension").generateEmptyDynamicObject());
            ((DynamicObject) entry.get("dimension")).set("id", propKeyDims[i + 1]);
            entry.set("authrange", "1");
        }
        return ctrl;
    }

    @Test
    void userAssignRoleStoresDimensionValuesThenUpdatesTheRelation() {
        fillCache();
        // Dimension values arrive as strings under dimValues and dimValuesWithSub and are stored
        // as dimension rows, the without-sub value first.
        HrApiResponse created = test.testUserAssignRole(1L, "hr_viewer", Date.valueOf("2024-01-01"), null, true,
                ImmutableMap.<Long, Map>of(1L, ImmutableMap.of("dimValues", ImmutableMap.of("adminorgteam", Arrays.asList("102")),
                        "dimValuesWithSub", ImmutableMap.of("adminorgteam", Arrays.asList("101")))), 2L);
        assertEquals("200", created.getCode());
        assertTrue(cacheCleared());
        DynamicObject relat = relats.queryOne(created.getData());
        // "1R2100true2" reads as user 1, role R2, org 100, customenable true and creator 2.
        assertEquals("1R2100true2", relat.getString("user") + relat.getString("role") + relat.getString("org")
                + relat.getBoolean("customenable") + relat.getString("creator"));
        assertEquals(Arrays.asList("102false11", "101true11"), dims(relat));

        // Assigning the same role again returns the same relation id, so the relation is updated
        // in place, and with isCustomData false its dimension rows are removed.
        assertEquals(created.getData(), manage.userAssignRole(1L, "hr_viewer", null, null, false, null, null).getData());
        relat = relats.queryOne(created.getData());
        assertFalse(relat.getBoolean("customenable"));
        assertTrue(dims(relat).isEmpty());
    }

    @Test
    void batchUserAssignRoleAssignsEachBean() {
        // Data lists relation ids in input order: the hr_admin bean yields relation 1, which
        // already exists, and the validEnd string is parsed into the stored end date.
        HrApiResponse result = test.testBatchUserAssignRole(Arrays.asList(ImmutableMap.of("userId", 1L, "roleNumber", "hr_admin"),
                ImmutableMap.of("userId", 1L, "roleNumber", "hr_viewer", "validEnd", "2030-12-31")));
        assertEquals("200", result.getCode());
        assertEquals(1L, ((List<?>) result.getData()).get(0));
        DynamicObject viewer = relats.queryOne(((List<?>) result.getData()).get(1));
        assertEquals("R2", viewer.getString("role"));
        assertEquals(Date.valueOf("2030-12-31").getTime(), ((java.util.Date) viewer.get("validend")).getTime());
    }

    @Test
    void batchDeleteUserRoleRemovesRelationsWithTheirDimensions() {
        fillCache();
        // The left, middle and right entries form the Triple of user 2, hr_admin and org 101;
        // relation 2 goes along with its t_hrcs_userroledim rows.
        assertEquals("200", test.testBatchDeleteUserRole(Collections.singletonList(
                ImmutableMap.of("left", 2L, "middle", "hr_admin", "right", 101L))).getCode());
        assertNull(relats.queryOne(2L));
        assertTrue(DB.query("select * from t_hrcs_userroledim where fid = ?", 2L).isEmpty());
        assertTrue(cacheCleared());
    }

    @Test
    void deleteUserRoleRemovesTheUsersRelationsWithTheRole() {
        // Only the user's hr_viewer relation 3 is removed, and relation 2 of the same user stays.
        assertEquals("200", manage.deleteUserRole(2L, "hr_viewer").getCode());
        assertNull(relats.queryOne(3L));
        assertEquals(2L, relats.queryOne(2L).getLong("user"));
    }

    @Test
    void deleteUserRoleByRelatIdRemovesTheRelation() {
        assertEquals("200", manage.deleteUserRoleByRelatId(4L).getCode());
        assertNull(relats.queryOne(4L));
    }

    @Test
    void delayUserRoleByRelatIdSetsTheValidity() {
        fillCache();
        // The new end is stored on relation 1, and the sentinel cache entry is gone.
        assertEquals("200", manage.delayUserRoleByRelatId(1L, Date.valueOf("2025-01-01"), Date.valueOf("2026-01-01")).getCode());
        assertEquals(Date.valueOf("2026-01-01").getTime(), ((java.util.Date) relats.queryOne(1L).get("validend")).getTime());
        assertTrue(cacheCleared());
    }

    @Test
    void getEntityPropsAndPermConfigFieldsReadMetadataAndControl() {
        // Property keys map to display names; only org and laborrelstatus carry control entries,
        // and bos_user has none.
        assertEquals(ImmutableMap.of("personid", "Person", "user", "User", "org", "Organisation", "laborrelstatus",
                "Labor relation status"), manage.getEntityProps("hrpi_employee"));
        assertEquals(Arrays.asList("org", "laborrelstatus"), manage.getPermConfigFields("hrpi_employee"));
        assertTrue(manage.getPermConfigFields("bos_user").isEmpty());
    }

    @Test
    void syncPermFilesCreatesOrReenablesFilesOfEmployeesWithTheStatus() {
        // For labor-relation status 1, file 3000 is enabled again and user 1 gains a file for org
        // 101, while user 3 gets none; the answer is {1, 2}, and a rerun answers an empty set.
        assertEquals(Sets.newHashSet(1L, 2L), manage.syncPermFiles(Collections.singletonList(1L)).getData());
        HRBaseServiceHelper files = new HRBaseServiceHelper("hrcs_userpermfile");
        assertEquals("1", files.queryOne(3000L).getString("permfileenable"));
        assertTrue(files.isExists(new QFilter[]{new QFilter("user", "=", 1L), new QFilter("org", "=", 101L)}));
        assertFalse(files.isExists(new QFilter[]{new QFilter("user", "=", 3L)}));
        assertEquals(Collections.emptySet(), manage.syncPermFiles(Collections.singletonList(1L)).getData());
    }

    @Test
    void copyUserRoleCopiesRolesTheTargetLacks() {
        // User 1 already holds R1, so only R2 is copied, onto org 100 with the source's dimension
        // row; copying from user 3 answers "500".
        Map<String, Object> result = manage.copyUserRole(2L, 101L, 1L, 100L, Date.valueOf("2024-01-01"), null);
        assertEquals("200", result.get("code"));
        List<?> ids = (List<?>) result.get("relatIds");
        assertEquals(1, ids.size());
        DynamicObject copy = relats.queryOne(ids.get(0));
        assertEquals("1R2100true", copy.getString("user") + copy.getString("role") + copy.getString("org") + copy.getBoolean("customenable"));
        assertEquals(Collections.singletonList("102false11"), dims(copy));
        assertEquals("500", manage.copyUserRole(3L, 101L, 1L, 100L, null, null).get("code"));
    }

    @Test
    void getRoleDimsAnswersTheRolesDimensionsOfTheCheckFunction() {
        // roleDim lists dimension ids: hr_admin has 1 on hrpi_employee and 1 and 2 on
        // hrpi_preworkexp, while hr_viewer has none there.
        Map<String, Object> result = manage.getRoleDims("hr_admin", "hrpi", "hrpi_employee");
        assertEquals("200", result.get("code"));
        assertEquals(Collections.singletonList(1L), result.get("roleDim"));
        assertEquals(Arrays.asList(1L, 2L), manage.getRoleDims("hr_admin", "hrpi", "hrpi_preworkexp").get("roleDim"));
        assertTrue(((List<?>) manage.getRoleDims("hr_viewer", "hrpi", "hrpi_preworkexp").get("roleDim")).isEmpty());
    }

    @Test
    void getRoleDimsByRoleNumberListsDimensionsWithFunctions() {
        assertEquals(Collections.singletonList(ImmutableMap.of("number", "adminorgteam", "name", "Admin org",
                "bucafuncNumber", "F_EMP", "bucafuncId", 1L)), manage.getRoleDimsByRoleNumber("hr_viewer").getData());
    }

    @Test
    void ctrlDimensionsOfEntityAsListAndByPropKey() {
        // Each entry carries dimension id, number, name, property key and authRange; the
        // property-keyed mapping returns the same map for org, and user has no entry.
        List<Map<String, Object>> dims = manage.getCtrlDimensionByEntity("hrpi_employee", "org");
        assertEquals(ImmutableMap.of("dimensionId", 1L, "dimensionNumber", "adminorgteam", "dimensionName", "Admin org",
                "propKey", "org", "authRange", "3"), dims.get(0));
        assertTrue(manage.getCtrlDimensionByEntity("hrpi_employee", "user").isEmpty());
        assertEquals(dims.get(0), manage.getPropDimensionMappingByEntity("hrpi_employee").get("org"));
    }

    @Test
    void clearAllPermCacheEmptiesRuntimeAndManageCaches() {
        // Both the sentinel and the no-control set are cleared, the set reading back as null
        // rather than empty.
        fillCache();
        manage.addNoCtrlPermEntitysToCache(Collections.singletonList("a"));
        assertTrue(manage.clearAllPermCache());
        assertTrue(cacheCleared());
        assertNull(RoleManageService.getNoCtrlPermEntitysFromCache());
    }

    @Test
    void addNoCtrlPermEntitysToCacheMergesIntoTheCachedSet() {
        // Adding a, then a and b, leaves {a, b}, and an empty list answers false.
        assertTrue(manage.addNoCtrlPermEntitysToCache(Collections.singletonList("a")));
        assertTrue(manage.addNoCtrlPermEntitysToCache(Arrays.asList("a", "b")));
        assertEquals(Sets.newHashSet("a", "b"), RoleManageService.getNoCtrlPermEntitysFromCache());
        assertFalse(manage.addNoCtrlPermEntitysToCache(Collections.emptyList()));
    }

    @Test
    void createEntityCtrlMergesNewEntriesIntoTheStoredRecord() {
        // Existing entries win: org keeps dimension 1 although the new record maps it to 2, and
        // only user is appended; the entry-level key dimentry.value is accepted.
        assertTrue(manage.createEntityCtrl(new ArrayList<>(Collections.singletonList(ctrl("hrpi_employee", "org", 2L, "user", 2L)))));
        assertEquals(Arrays.asList("org", "laborrelstatus", "user"), manage.getPermConfigFields("hrpi_employee"));
        assertEquals(1L, manage.getPropDimensionMappingByEntity("hrpi_employee").get("org").get("dimensionId"));
        assertTrue(manage.createEntityCtrl(new ArrayList<>(Collections.singletonList(ctrl("hrcs_userrolerelat", "dimentry.value", 1L)))));
        assertEquals(Collections.singletonList("dimentry.value"), manage.getPermConfigFields("hrcs_userrolerelat"));
    }

    @Test
    void assignFailsWithoutEnabledRoleUserPermFileOrDimension() {
        // One failure per precondition: unknown role, disabled role hr_old, unknown user 9, user 2
        // without an enabled permission file, and dimension number nodim; afterwards no R2
        // relation exists for user 1.
        for (HrApiResponse failed : Arrays.asList(manage.userAssignRole(1L, "nope", null, null, false, null, null),
                manage.userAssignRole(1L, "hr_old", null, null, false, null, null),
                manage.userAssignRole(9L, "hr_admin", null, null, false, null, null),
                manage.userAssignRole(2L, "hr_admin", null, null, false, null, null),
                test.testUserAssignRole(1L, "hr_viewer", null, null, true, ImmutableMap.<Long, Map>of(1L,
                        ImmutableMap.of("dimValues", ImmutableMap.of("nodim", Arrays.asList("1")))), null))) {
            assertEquals("501", failed.getCode());
        }
        assertFalse(relats.isExists(new QFilter[]{new QFilter("role", "=", "R2"), new QFilter("user", "=", 1L)}));
        // A failing bean does not stop the batch: code "500" names "2/hr_admin", and the data
        // still holds the other bean's relation id.
        HrApiResponse batch = test.testBatchUserAssignRole(Arrays.asList(ImmutableMap.of("userId", 2L, "roleNumber", "hr_admin"),
                ImmutableMap.of("userId", 1L, "roleNumber", "hr_viewer")));
        assertEquals("500", batch.getCode());
        assertTrue(batch.getErrorMessage().contains("2/hr_admin"));
        assertEquals(1, ((List<?>) batch.getData()).size());
    }

    @Test
    void writesOnMissingRelationsAnswer501AndRoleLookupsFail() {
        // The first triple's relation 4 is deleted even though the second triple is missing; the
        // answer is "501" naming the missing triple.
        HrApiResponse batch = test.testBatchDeleteUserRole(Arrays.asList(ImmutableMap.of("left", 3L, "middle", "hr_old", "right", 100L),
                ImmutableMap.of("left", 2L, "middle", "hr_admin", "right", 100L)));
        assertEquals("501", batch.getCode());
        assertTrue(batch.getErrorMessage().contains("(2,hr_admin,100)"));
        assertNull(relats.queryOne(4L));
        // Missing relations answer "501" for delete by user and role, delete by id and delay.
        assertEquals("501", manage.deleteUserRole(1L, "hr_viewer").getCode());
        assertEquals("501", manage.deleteUserRoleByRelatId(99L).getCode());
        assertEquals("501", manage.delayUserRoleByRelatId(99L, null, null).getCode());

        // hr_old fails the "bos" check; after R2 is removed from t_hrcs_role, hr_viewer fails the
        // "hmp" check, and both answer "501" from getRoleDimsByRoleNumber.
        assertTrue(manage.getRoleDims("hr_old", "A1", "hrpi_employee").get("msg").toString().contains("not exist in bos"));
        DB.execute("delete from t_hrcs_role where fid = ?", "R2");
        assertTrue(manage.getRoleDims("hr_viewer", "A1", "hrpi_employee").get("msg").toString().contains("not exist in hmp"));
        assertEquals("501", manage.getRoleDimsByRoleNumber("hr_viewer").getCode());
        assertEquals("501", manage.getRoleDimsByRoleNumber("hr_old").getCode());
    }

    @Test
    void createEntityCtrlRejectsUnknownPropKeysAndDimensions() {
        // The rejected records use an unknown key, the unknown dimension 9 and the entry-level
        // entryentity.propkey on hrcs_entityctrl, while its top-level bizapp passes.
        for (DynamicObject bad : Arrays.asList(ctrl("hrpi_employee", "nope", 1L), ctrl("hrpi_employee", "user", 9L),
                ctrl("hrcs_entityctrl", "entryentity.propkey", 1L))) {
            assertFalse(manage.createEntityCtrl(new ArrayList<>(Collections.singletonList(bad))));
        }
        assertTrue(manage.createEntityCtrl(new ArrayList<>(Collections.singletonList(ctrl("hrcs_entityctrl", "bizapp", 1L)))));
    }
}
