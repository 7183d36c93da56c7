/*
 * Organisation authorisation-strategy service.
 */
package kd.hr.hrcs.mservice.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * Declares operations that enable and disable authorisation strategies for lists of org ids, keep
 * them in step when orgs are added or changed, and look up the HR business unit serving an org.
 * Changes answer with an HRMServiceResult, and lookups answer with maps or lists of maps. Three
 * lookups have a ForExt twin that takes an extParams map, and the employee-strategy twin drops the
 * person and group ids in exchange for it.
 */
public interface IHRCSStrategyService {

    HRMServiceResult enableStrategy(List<Long> orgIds);

    HRMServiceResult disableStrategy(List<Long> orgIdList);

    HRMServiceResult synStrategyAfterOrgChangedPassCompany(List<Map<Long, DynamicObject>> list);

    Map<String, Object> getHrbuFromManageEmpStrategy(Long orgId, Long personId, Long bussinessFieldRelId, Long perGroupId);

    Map<String, Object> getHRBUFromManageEmpStrategyForExt(Long orgId, Long bussinessFieldRelId, Map<String, Object> extParams);

    Map<String, Object> getHRBUFromManageOrgStrategy(Long orgId, Long bussinessFieldRelId);

    Map<String, Object> getHRBUFromManageOrgStrategyForExt(Long orgId, Long bussinessFieldRelId, Map<String, Object> extParams);

    HRMServiceResult addStrategyByNewOrg(List<DynamicObject> orgList);

    HRMServiceResult handleAdminOrgStrategyEntry(Long orgteamId, Long parentOrgteamId);

    HRMServiceResult batchModifyStrategyByOrg(List<Map<String, Object>> params);

    List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId);

    List<Map<String, Long>> getHRBUByBusinessTypeForExt(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId, Map<String, Object> extParams);

    Map<Long, Set<Long>> judgeStrategyExist4HrBu(Map<Long, Set<Long>> hrBuAndBusinessTypes);
}
