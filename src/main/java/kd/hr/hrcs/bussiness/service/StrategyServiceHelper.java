/*
 * Organisation authorisation strategies (hrcs_orgstrategy): one per org, enabled or not, whose
 * entries give the HR business unit (hrbu) per strategy type ("1" manage employees, "2" manage
 * orgs), business type and optional business object. A new strategy copies its parent org's
 * entries, the parent taken from the admin structure.
 */
package kd.hr.hrcs.bussiness.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hrcs.bussiness.servicehelper.perm.OrgTeamStructProjectServiceHelper;

/**
 * Each org has its strategy saved by its own saveOne call. The public write methods return
 * success(null) once their loop finishes, so the result carries nothing about individual orgs.
 */
public class StrategyServiceHelper {

    /**
     * Public because callers outside this class read hrcs_orgstrategy through it. Every query and
     * save here goes through this one helper.
     */
    public static final HRBaseServiceHelper STRATEGY = new HRBaseServiceHelper("hrcs_orgstrategy");
    /**
     * These are the only entry fields carried from a parent's entries into a child's new entries.
     * Any other entry field is left at its default on the copy.
     */
    private static final List<String> ENTRY_PROPS = Arrays.asList("strategytype", "businesstype", "businessobject", "hrbu");

    public static HRMServiceResult enableOrgStrategyByOrgTwice(List<Long> orgIds) {
        // Fetched once for all orgs, disabled strategies included, so an org that already has a
        // strategy is only re-enabled and keeps its own entries.
        Map<Long, DynamicObject> strategies = findStrategies(orgIds, false);
        for (Long orgId : orgIds) {
            if (strategies.containsKey(orgId)) {
                save(strategies.get(orgId), "1");
            } else {
                // parentOf gives 0 when the org has no row in the admin structure. Unless a
                // strategy is stored for org 0, the new strategy is then saved enabled with no
                // entries.
                copyFromParent(orgId, parentOf(orgId), "1");
            }
        }
        return HRMServiceResult.success(null);
    }

    /**
     * Only orgs that already have a strategy are touched. Their entries stay, and no strategy is
     * created for the others.
     */
    public static HRMServiceResult disableStrategyByOrg(List<Long> orgIds) {
        findStrategies(orgIds, false).values().forEach(strategy -> save(strategy, "0"));
        return HRMServiceResult.success(null);
    }

    /** Each map: org id to the org's bos_org_structure after the change. */
    public static HRMServiceResult synStrategyAfterOrgChangedPassCompany(List<Map<Long, DynamicObject>> list) {
        // The parent comes from the given structure rather than from parentOf. Because enable is
        // null, an existing strategy keeps its flag, while a newly created one starts enabled.
        list.forEach(map -> map.forEach((orgId, structure) -> copyFromParent(orgId, structure.getLong("parent"), null)));
        return HRMServiceResult.success(null);
    }

    /**
     * Type "1" is the manage-employees entry. Only an enabled strategy and an entry that names no
     * business object can give a result.
     */
    public static Map<String, Object> getHrbuFromManageEmpStrategy(Long orgId, Long bussinessFieldRelId) {
        return hrbuOf(orgId, bussinessFieldRelId, "1");
    }

    /**
     * Same look-up as the employee variant, but on the type "2" (manage orgs) entries.
     */
    public static Map<String, Object> getHRBUFromManageOrgStrategy(Long orgId, Long bussinessFieldRelId) {
        return hrbuOf(orgId, bussinessFieldRelId, "2");
    }

    public static HRMServiceResult enableOrgStrategyByOrg(List<DynamicObject> orgs) {
        // Unlike enableOrgStrategyByOrgTwice, every org's entries are rebuilt from its parent,
        // even when the org already has a strategy, and the result is saved enabled.
        orgs.forEach(org -> copyFromParent(org.getLong("id"), parentOf(org.getLong("id")), "1"));
        return HRMServiceResult.success(null);
    }

    public static HRMServiceResult handleJuniorAdminOrgStragyByParentOrgId(Long orgId, Long parentOrgId) {
        // Replaces the org's entries with the given parent's entries. The enable flag of an
        // existing strategy is kept.
        copyFromParent(orgId, parentOrgId, null);
        return HRMServiceResult.success(null);
    }

    /** Strategies by org id, of the given orgs (all when null), only enabled ones when asked. */
    public static Map<Long, DynamicObject> findStrategies(Collection<Long> orgIds, boolean enabledOnly) {
        Map<Long, DynamicObject> strategies = new HashMap<>();
        for (DynamicObject strategy : STRATEGY.query("org,enable,entryentity", new QFilter[]{
                orgIds == null ? null : new QFilter("org", "in", orgIds), enabledOnly ? new QFilter("enable", "=", "1") : null})) {
            // Keyed by org. If two strategies share an org, the one read later replaces the
            // earlier one in the map.
            strategies.put(strategy.getLong("org"), strategy);
        }
        return strategies;
    }

    /** The entry of that type and business type naming businessObject, else the one naming none (0). */
    public static DynamicObject findEntry(DynamicObject strategy, String type, long businessType, long businessObject) {
        DynamicObject found = null;
        for (DynamicObject entry : strategy.getDynamicObjectCollection("entryentity")) {
            if (type.equals(entry.getString("strategytype")) && entry.getLong("businesstype") == businessType) {
                // An exact business-object match returns at once. For example, with entries (type
                // "1", business type 5, object 7) and (type "1", business type 5, object 0),
                // asking for object 7 gives the first entry, and asking for object 9 gives the
                // second.
                if (entry.getLong("businessobject") == businessObject) {
                    return entry;
                }
                // A fallback that names no object is kept but the scan goes on, in case an exact
                // match follows. When several entries name object 0, the last one seen is
                // returned.
                found = entry.getLong("businessobject") == 0 ? entry : found;
            }
        }
        return found;
    }

    private static Map<String, Object> hrbuOf(Long orgId, Long businessType, String type) {
        Map<String, Object> result = new HashMap<>();
        // Disabled strategies are ignored, so an org whose strategy is disabled gets an empty map.
        DynamicObject strategy = findStrategies(Collections.singleton(orgId), true).get(orgId);
        // The null check is needed because findEntry takes a primitive long, and unboxing a null
        // businessType would throw. Passing 0L asks only for the entry that names no business
        // object.
        DynamicObject entry = strategy == null || businessType == null ? null : findEntry(strategy, type, businessType, 0L);
        // Example: org 100 has an enabled strategy with a type "2" entry for business type 3 and
        // hrbu 55. getHRBUFromManageOrgStrategy(100, 3) then gives {hrbu=55, org=100,
        // businesstype=3}. With no match the map is empty, not null.
        if (entry != null) {
            result.put("hrbu", entry.getLong("hrbu"));
            result.put("org", orgId);
            result.put("businesstype", businessType);
        }
        return result;
    }

    /** The org's strategy (created enabled if absent) gets copies of the parent's entries; enable set when given. */
    private static void copyFromParent(Long orgId, long parentId, String enable) {
        DynamicObject strategy = findStrategies(Collections.singleton(orgId), false).get(orgId);
        if (strategy == null) {
            strategy = STRATEGY.generateEmptyDynamicObject();
            strategy.set("org", orgId);
            // A strategy created here starts enabled, so callers that pass a null enable still
            // create an enabled strategy.
            strategy.set("enable", "1");
        }
        DynamicObjectCollection entries = strategy.getDynamicObjectCollection("entryentity");
        // The child's own entries are dropped before copying. If the parent has no strategy, the
        // child ends up with no entries at all.
        entries.clear();
        DynamicObject parent = findStrategies(Collections.singleton(parentId), false).get(parentId);
        if (parent != null) {
            for (DynamicObject from : parent.getDynamicObjectCollection("entryentity")) {
                DynamicObject to = entries.addNew();
                ENTRY_PROPS.forEach(prop -> to.set(prop, from.get(prop)));
            }
        }
        save(strategy, enable);
    }

    private static long parentOf(long orgId) {
        DynamicObject structure = new HRBaseServiceHelper("bos_org_structure").queryOne("parent", new QFilter[]{
                new QFilter("org", "=", orgId), new QFilter("view", "=", OrgTeamStructProjectServiceHelper.ADMIN_STRUCT_PROJECT)});
        // Only the admin structure view is searched. An org without a row there has parent 0L.
        return structure == null ? 0L : structure.getLong("parent");
    }

    private static void save(DynamicObject strategy, String enable) {
        // A null enable leaves the stored flag unchanged. saveOne writes the whole strategy, its
        // entries included.
        if (enable != null) {
            strategy.set("enable", enable);
        }
        STRATEGY.saveOne(strategy);
    }
}
