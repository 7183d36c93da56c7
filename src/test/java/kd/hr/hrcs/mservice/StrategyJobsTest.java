/*
 * Exercises HRCSStrategyService on the seeded data: each test calls one service method and checks
 * the outcome through the lookups, mostly the employee-strategy lookup wrapped by empHrbu. The
 * base class gives each test a fresh database, so changes made by enable, disable, batch or sync
 * calls stay inside that test. The ForExt test expects an extension to replace the hrbu with 55,
 * as StrategyExtForTest does.
 */
package kd.hr.hrcs.mservice;

import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

import org.junit.jupiter.api.Test;

class StrategyJobsTest extends ServiceTestBase {

    private final HRCSStrategyService service = new HRCSStrategyService();

    /**
     * A miss must still return a map, since get is called on it; a missing hrbu then reads as
     * null.
     */
    private Object empHrbu(long orgId, long businessType) {
        return service.getHrbuFromManageEmpStrategy(orgId, null, businessType, null).get("hrbu");
    }

    @Test
    void enableStrategyReenablesOrCopiesTheParents() {
        // Org 101 has no type-8 answer until enableStrategy runs; afterwards both 101 and 102
        // resolve type 8 to hrbu 101.
        assertNull(empHrbu(101, 8));
        assertTrue(service.enableStrategy(Arrays.asList(101L, 102L)).isSuccess());
        assertEquals(101L, empHrbu(101, 8));
        assertEquals(101L, empHrbu(102, 8));
    }

    @Test
    void disableStrategyHidesTheOrgsEntries() {
        assertEquals("200", service.disableStrategy(singletonList(100L)).getCode());
        assertNull(empHrbu(100, 7));
    }

    @Test
    void addStrategyByNewOrgCopiesTheParents() {
        DynamicObject org = new HRBaseServiceHelper("bos_org").queryOne(103L);
        assertTrue(service.addStrategyByNewOrg(singletonList(org)).isSuccess());
        assertEquals(100L, empHrbu(103, 7));
        // The two lookups read different entries: for org 103 and type 7, the employee strategy
        // gives 100 and the org strategy gives 101.
        assertEquals(101L, service.getHRBUFromManageOrgStrategy(103L, 7L).get("hrbu"));
    }

    @Test
    void handleAdminOrgStrategyEntryReplacesTheEntries() {
        service.enableStrategy(singletonList(101L));
        // Enabling gives 101 a type-8 answer; replacing its entries from org 100 drops that answer
        // and brings in 100's type-7 hrbu, 100.
        assertTrue(service.handleAdminOrgStrategyEntry(101L, 100L).isSuccess());
        assertNull(empHrbu(101, 8));
        assertEquals(100L, empHrbu(101, 7));
    }

    @Test
    void synStrategyCopiesFromTheNewParent() {
        DynamicObject structure = new HRBaseServiceHelper("bos_org_structure").queryOne(3L);
        structure.set("parent", 100L);
        assertTrue(service.synStrategyAfterOrgChangedPassCompany(singletonList(singletonMap(102L, structure))).isSuccess());
        assertEquals(100L, empHrbu(102, 7));
        assertNull(empHrbu(102, 8));
    }

    @Test
    void lookupsReadTheEntryOfTheirType() {
        assertEquals(ImmutableMap.of("hrbu", 100L, "org", 100L, "businesstype", 7L),
                service.getHrbuFromManageEmpStrategy(100L, 1L, 7L, 2L));
        assertEquals(101L, service.getHRBUFromManageOrgStrategy(100L, 7L).get("hrbu"));
    }

    @Test
    void batchModifyStrategyByOrgUpdatesOrAddsEntries() {
        // Strategy type "1" entries feed the employee lookup and type "2" entries feed the org
        // lookup. The first map moves 100/7 from 100 to 103, and the second makes 100/10 answer
        // 104.
        assertTrue(service.batchModifyStrategyByOrg(Arrays.asList(
                ImmutableMap.of("org", 100L, "strategytype", "1", "businesstype", 7L, "hrbu", 103L),
                ImmutableMap.of("org", 100L, "strategytype", "2", "businesstype", 10L, "hrbu", 104L))).isSuccess());
        assertEquals(103L, empHrbu(100, 7));
        assertEquals(104L, service.getHRBUFromManageOrgStrategy(100L, 10L).get("hrbu"));
        assertEquals(4, new HRBaseServiceHelper("hrcs_orgstrategy").queryOne(5001L).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void getHrBuByBusinessTypePrefersTheBusinessObjectAndPartitions() {
        Map<Long, Set<Long>> asked = new HashMap<>();
        asked.put(100L, ImmutableSet.of(7L, 8L));
        asked.put(101L, ImmutableSet.of(8L));
        // With business object 9, only org 100's type 7 yields a row (hrbu 102); with 5, the first
        // row gives 100.
        assertEquals(singletonList(ImmutableMap.of("org", 100L, "businesstype", 7L, "hrbu", 102L)), service.getHrBuByBusinessType(asked, 9L));
        assertEquals(100L, service.getHrBuByBusinessType(asked, 5L).get(0).get("hrbu"));

        // Adds 1200 enabled strategies for orgs 10001 to 11200. Each has one type "1" entry for
        // business type 7, with hrbu equal to the org id minus 10000, so 1 to 1200.
        DB.execute("insert into t_hrcs_orgstrategy (fid, forgid, fenable) select x, x, '1' from system_range(10001, 11200)");
        DB.execute("insert into t_hrcs_orgstrategyentry (fentryid, fid, fstrategytype, fbusinesstype, fhrbuid, fseq)"
                + " select x, x, '1', 7, x - 10000, 1 from system_range(10001, 11200)");
        // Copied into a HashMap so that a key with a null value can be added below.
        Map<Long, Set<Long>> many = new HashMap<>(LongStream.rangeClosed(10001, 11200).boxed()
                .collect(Collectors.toMap(id -> id, id -> singleton(7L))));
        List<Map<String, Long>> all = service.getHrBuByBusinessType(many, null);
        assertEquals(1200, all.size());
        // The right side is a primitive long, so the Long on the left is unboxed and compared by
        // value. For example, org 10001 must give hrbu 1.
        assertTrue(all.stream().allMatch(map -> map.get("hrbu") == map.get("org") - 10000));
        many.put(100L, null);
        // A null set of business types for any org makes the whole call fail.
        assertThrows(IllegalStateException.class, () -> service.getHrBuByBusinessType(many, null));
    }

    @Test
    void forExtVariantsTakeTheExtensionsAnswerWhenItGivesOne() {
        Map<String, Object> ext = singletonMap("hrbu", 55L);
        // With null extParams the extension gives nothing and the service's own hrbu 100 stands.
        assertEquals(100L, service.getHRBUFromManageEmpStrategyForExt(100L, 7L, null).get("hrbu"));
        assertEquals(55L, service.getHRBUFromManageEmpStrategyForExt(100L, 7L, ext).get("hrbu"));
        assertEquals(55L, service.getHRBUFromManageOrgStrategyForExt(100L, 7L, ext).get("hrbu"));
        Map<Long, Set<Long>> asked = singletonMap(100L, singleton(7L));
        assertEquals(100L, service.getHRBUByBusinessTypeForExt(asked, null, null).get(0).get("hrbu"));
        assertEquals(55L, service.getHRBUByBusinessTypeForExt(asked, null, ext).get(0).get("hrbu"));
    }

    @Test
    void judgeStrategyExist4HrBuCountsEnabledStrategiesOnly() {
        Map<Long, Set<Long>> asked = new HashMap<>();
        asked.put(100L, ImmutableSet.of(7L, 8L));
        asked.put(101L, ImmutableSet.of(7L, 8L));
        // Both orgs ask for types 7 and 8 and get only 7 back.
        Map<Long, Set<Long>> exist = service.judgeStrategyExist4HrBu(asked);
        assertEquals(singleton(7L), exist.get(100L));
        assertEquals(singleton(7L), exist.get(101L));
    }

    @Test
    void failuresNameTheOrgOrKeyAndSaveNothingAndMissesGiveNothing() {
        HRMServiceResult failed = service.batchModifyStrategyByOrg(Arrays.asList(
                ImmutableMap.of("org", 100L, "strategytype", "1", "businesstype", 7L, "hrbu", 103L),
                ImmutableMap.of("org", 101L, "strategytype", "1", "businesstype", 8L, "hrbu", 103L),
                ImmutableMap.of("org", 100L, "strategytype", "1", "businesstype", 8L)));
        assertFalse(failed.isSuccess());
        assertEquals("500", failed.getCode());
        // The message must name org 101 from the second map and the [hrbu] key that the third map
        // lacks.
        assertTrue(failed.getMessage().contains("org 101") && failed.getMessage().contains("[hrbu]"), failed.getMessage());
        // Nothing was saved: the first map's valid change to 103 is absent.
        assertEquals(100L, empHrbu(100, 7));
        // Misses give empty results, not null: an empty map here and an empty list for org 102.
        assertTrue(service.getHRBUFromManageOrgStrategy(100L, 8L).isEmpty());
        assertTrue(service.getHrBuByBusinessType(singletonMap(102L, singleton(7L)), null).isEmpty());
    }
}
