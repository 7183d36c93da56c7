/*
 * Stand-in for the HR base platform's extension point of the strategy service; an extension may
 * replace a computed answer by returning its own, or keep it by returning null.
 */
package kd.hr.hbp.business.extpoint.strategy;

import java.util.List;
import java.util.Map;

public interface IStrategyExtService {

    Map<String, Object> getHRBUFromManageEmpStrategyForExt(Long orgId, Long bussinessFieldRelId,
                                                           Map<String, Object> extParams, Map<String, Object> result);

    Map<String, Object> getHRBUFromManageOrgStrategyForExt(Long orgId, Long bussinessFieldRelId,
                                                           Map<String, Object> extParams, Map<String, Object> result);

    List<Map<String, Long>> getHRBUByBusinessTypeForExt(List<Map<String, Long>> result, Map<String, Object> extParams);
}
