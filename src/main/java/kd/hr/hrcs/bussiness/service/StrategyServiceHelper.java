/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class StrategyServiceHelper {

    public static HRMServiceResult enableOrgStrategyByOrgTwice(List<Long> orgIds) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static HRMServiceResult disableStrategyByOrg(List<Long> orgIds) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static HRMServiceResult synStrategyAfterOrgChangedPassCompany(List<Map<Long, DynamicObject>> list) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Map<String, Object> getHrbuFromManageEmpStrategy(Long orgId, Long bussinessFieldRelId) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Map<String, Object> getHRBUFromManageOrgStrategy(Long orgId, Long bussinessFieldRelId) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static HRMServiceResult enableOrgStrategyByOrg(List<DynamicObject> orgs) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static HRMServiceResult handleJuniorAdminOrgStragyByParentOrgId(Long orgId, Long parentOrgId) {
        throw new UnsupportedOperationException("not yet written");
    }
}
