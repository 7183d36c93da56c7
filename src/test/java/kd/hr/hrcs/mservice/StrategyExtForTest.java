/*
 * Test extension for the strategy lookups. Each hook answers only when extParams holds a "hrbu"
 * key: it returns copies of the service's result maps with hrbu replaced, and null otherwise. The
 * org-strategy hook just reuses the employee-strategy one.
 */
package kd.hr.hrcs.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.business.extpoint.strategy.IStrategyExtService;

/** Sets every answer's hrbu to extParams' "hrbu" when given; otherwise keeps the answer (null). */
public class StrategyExtForTest implements IStrategyExtService {

    @Override
    public Map<String, Object> getHRBUFromManageEmpStrategyForExt(Long orgId, Long bussinessFieldRelId,
                                                                  Map<String, Object> extParams, Map<String, Object> result) {
        // The test is containsKey, not a null check, so a "hrbu" key mapped to null still counts
        // and writes null into the copy.
        return extParams == null || !extParams.containsKey("hrbu") ? null : withHrbu(result, extParams.get("hrbu"));
    }

    @Override
    public Map<String, Object> getHRBUFromManageOrgStrategyForExt(Long orgId, Long bussinessFieldRelId,
                                                                  Map<String, Object> extParams, Map<String, Object> result) {
        return getHRBUFromManageEmpStrategyForExt(orgId, bussinessFieldRelId, extParams, result);
    }

    @Override
    public List<Map<String, Long>> getHRBUByBusinessTypeForExt(List<Map<String, Long>> result, Map<String, Object> extParams) {
        // The cast is needed because these rows hold Long values, so a non-Long hrbu throws
        // ClassCastException here.
        return extParams == null || !extParams.containsKey("hrbu") ? null
                : result.stream().map(map -> withHrbu(map, (Long) extParams.get("hrbu"))).collect(Collectors.toList());
    }

    /**
     * Works on a copy, so the caller's map, which may be immutable, is left untouched. For
     * example, {org=100, hrbu=100} with hrbu 55 gives {org=100, hrbu=55}.
     */
    private static <V> Map<String, V> withHrbu(Map<String, V> map, V hrbu) {
        Map<String, V> copy = new HashMap<>(map);
        copy.put("hrbu", hrbu);
        return copy;
    }
}
