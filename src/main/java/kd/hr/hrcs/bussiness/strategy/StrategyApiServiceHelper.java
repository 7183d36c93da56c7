/*
 * Strategy look-ups and batch edits by org and HR business unit, over the enabled
 * hrcs_orgstrategy of StrategyServiceHelper.
 */
package kd.hr.hrcs.bussiness.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hrcs.bussiness.service.StrategyServiceHelper;

/**
 * Loads the strategies of the orgs concerned once, then matches their entries by strategy type,
 * business type and business object through StrategyServiceHelper.findEntry.
 */
public class StrategyApiServiceHelper {

    /**
     * Keys that each parameter map must hold with a non-null value; businessobject may be absent
     * and then reads as 0.
     */
    private static final List<String> KEYS = Arrays.asList("org", "strategytype", "businesstype", "hrbu");

    /** Each map (org, strategytype, businesstype, hrbu, optional businessobject) sets that entry; all or none. */
    public static HRMServiceResult batchModifyStrategyByOrg(List<Map<String, Object>> params) {
        // Every org of the batch is loaded in one call, keyed by org id; a map without org looks
        // up key 0.
        Map<Long, DynamicObject> strategies = StrategyServiceHelper.findStrategies(
                params.stream().map(param -> toLong(param.get("org"))).collect(Collectors.toSet()), true);
        List<String> errors = new ArrayList<>();
        for (Map<String, Object> param : params) {
            // Missing keys are gathered first, in KEYS order, so one message names them all, e.g.
            // "missing [org, hrbu]".
            List<String> missing = KEYS.stream().filter(key -> param.get(key) == null).collect(Collectors.toList());
            DynamicObject strategy = strategies.get(toLong(param.get("org")));
            if (!missing.isEmpty() || strategy == null) {
                // A map with missing keys reports only those; a complete map whose org has no
                // loaded strategy reports the org instead.
                errors.add(missing.isEmpty() ? "org " + param.get("org") + " has no enabled strategy" : "missing " + missing);
                continue;
            }
            String type = param.get("strategytype").toString();
            long businessObject = toLong(param.get("businessobject"));
            DynamicObject entry = StrategyServiceHelper.findEntry(strategy, type, toLong(param.get("businesstype")), businessObject);
            // findEntry may return an entry with another business object; only an exact
            // business-object match is overwritten, otherwise a new entry is added to the
            // strategy.
            if (entry == null || entry.getLong("businessobject") != businessObject) {
                entry = strategy.getDynamicObjectCollection("entryentity").addNew();
            }
            // Edits change only the loaded objects in memory; nothing is saved while any map is
            // still unchecked.
            entry.set("strategytype", type);
            entry.set("businesstype", toLong(param.get("businesstype")));
            entry.set("businessobject", businessObject);
            entry.set("hrbu", toLong(param.get("hrbu")));
        }
        // Errors from every map are joined with "; " into one failure, and the save below is
        // skipped.
        if (!errors.isEmpty()) {
            return HRMServiceResult.fail(String.join("; ", errors));
        }
        // Each loaded strategy is saved, including those that no map changed.
        strategies.values().forEach(StrategyServiceHelper.STRATEGY::saveOne);
        return HRMServiceResult.success(null);
    }

    /** Per org and business type with a manage-employee entry: org, businesstype, hrbu. */
    public static List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
        List<Map<String, Long>> result = new ArrayList<>();
        Map<Long, DynamicObject> strategies = StrategyServiceHelper.findStrategies(orgId2BusinessType.keySet(), true);
        orgId2BusinessType.forEach((orgId, businessTypes) -> {
            // An org without a loaded strategy iterates an empty set, so it adds no rows.
            for (Long businessType : strategies.containsKey(orgId) ? businessTypes : new HashSet<Long>()) {
                // A null businessObjectId is looked up as business object 0.
                DynamicObject entry = StrategyServiceHelper.findEntry(strategies.get(orgId), "1", businessType, toLong(businessObjectId));
                if (entry != null) {
                    result.add(ImmutableMap.of("org", orgId, "businesstype", businessType, "hrbu", entry.getLong("hrbu")));
                }
            }
        });
        return result;
    }

    /** Per HR business unit asked, those of its business types that an enabled strategy gives it. */
    public static Map<Long, Set<Long>> judgeStrategyExist4HrBu(Map<Long, Set<Long>> hrBuAndBusinessTypes) {
        Map<Long, Set<Long>> result = new HashMap<>();
        // Every asked unit gets an empty set up front, so a unit that no strategy serves still
        // appears in the result.
        hrBuAndBusinessTypes.keySet().forEach(hrbu -> result.put(hrbu, new HashSet<>()));
        for (DynamicObject strategy : StrategyServiceHelper.findStrategies(null, true).values()) {
            for (DynamicObject entry : strategy.getDynamicObjectCollection("entryentity")) {
                // Entries for units or types not asked are skipped, e.g. asking {7=[1,2]} against
                // one entry with hrbu 7 and business type 2 gives {7=[2]}.
                Set<Long> asked = hrBuAndBusinessTypes.get(entry.getLong("hrbu"));
                if (asked != null && asked.contains(entry.getLong("businesstype"))) {
                    result.get(entry.getLong("hrbu")).add(entry.getLong("businesstype"));
                }
            }
        }
        return result;
    }

    private static long toLong(Object value) {
        // Null becomes 0; otherwise the value's text is parsed, so non-numeric text throws
        // NumberFormatException.
        return value == null ? 0L : Long.parseLong(value.toString());
    }
}
