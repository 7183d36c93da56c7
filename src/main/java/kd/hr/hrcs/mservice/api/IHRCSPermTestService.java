/*
 * Test entry to the permission-management service that takes plain maps.
 */
package kd.hr.hrcs.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.api.HrApiResponse;

/**
 * Declares three deprecated, map-based forms of single role assignment, batch assignment and batch
 * deletion, taking raw Map values where the typed interface takes UserBucaPermDataParam values,
 * beans and triples.
 */
public interface IHRCSPermTestService {

    @Deprecated
    HrApiResponse<Map<String, Object>> testUserAssignRole(Long userId, String roleNumber, Date validStart, Date validEnd, boolean isCustomData, Map<Long, Map> bucaPermData, Long creatorId);

    @Deprecated
    HrApiResponse testBatchUserAssignRole(List<Map> permDataList);

    @Deprecated
    HrApiResponse testBatchDeleteUserRole(List<Map> userRoleListData);
}
