/*
 * Converts loosely typed test input into the typed beans that HRCSPermManageService expects, then
 * forwards each call to a new instance of that service. Maps become UserBucaPermDataParam or
 * UserRoleBatchAssignBean objects through Jackson's convertValue. Delete requests are rebuilt as
 * Long, String, Long triples.
 */
package kd.hr.hrcs.mservice.test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleBatchAssignBean;
import kd.hr.hrcs.mservice.HRCSPermManageService;
import kd.hr.hrcs.mservice.api.IHRCSPermTestService;
import kd.sdk.annotation.SdkInternal;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Triple;

public class HRCSPermTestService implements IHRCSPermTestService {

    @SdkInternal
    @Deprecated
    @Override
    public HrApiResponse<Map<String, Object>> testUserAssignRole(Long userId, String roleNumber, Date validStart,
                                                                 Date validEnd, boolean isCustomData, Map<Long, Map> bucaPermData, Long creatorId) {
        Map<Long, UserBucaPermDataParam> newBucaPermData = Maps.newHashMapWithExpectedSize(16);
        // Null or empty permission data yields an empty map rather than null, so the assignment
        // still goes ahead with no bucaPermData entries.
        if (MapUtils.isNotEmpty(bucaPermData)) {
            ObjectMapper mapper = new ObjectMapper();
            for (Map.Entry<Long, Map> entry : bucaPermData.entrySet()) {
                Long key = entry.getKey();
                Map value = entry.getValue();
                // convertValue maps each entry's keys onto the bean's properties; because the
                // mapper uses default settings, a key the bean does not know makes Jackson throw.
                UserBucaPermDataParam userBucaPermDataParam = mapper.convertValue(value, UserBucaPermDataParam.class);
                newBucaPermData.put(key, userBucaPermDataParam);
            }

        }

        return new HRCSPermManageService().userAssignRole(userId, roleNumber, validStart, validEnd,
                isCustomData, newBucaPermData, creatorId);
    }

    @SdkInternal
    @Deprecated
    @Override
    public HrApiResponse testBatchUserAssignRole(List<Map> permDataList) {
        // Each map becomes one UserRoleBatchAssignBean in input order; a null or empty list
        // forwards an empty list.
        List<UserRoleBatchAssignBean> newPermList = Lists.newArrayListWithExpectedSize(16);
        if (CollectionUtils.isNotEmpty(permDataList)) {
            ObjectMapper mapper = new ObjectMapper();
            for(Map permData : permDataList) {
                UserRoleBatchAssignBean userRoleBatchAssignBean = mapper.convertValue(permData, UserRoleBatchAssignBean.class);
                newPermList.add(userRoleBatchAssignBean);
            }

        }
        return new HRCSPermManageService().batchUserAssignRole(newPermList);
    }

    @SdkInternal
    @Deprecated
    @Override
    public HrApiResponse testBatchDeleteUserRole(List<Map> userRoleListData) {
        List<Triple<Long, String, Long>> newUserRoleList = Lists.newArrayListWithExpectedSize(16);
        if (CollectionUtils.isNotEmpty(userRoleListData)) {
            for(Map userRoleData: userRoleListData) {
                // Each map must hold "left", "middle" and "right" already typed as Long, String
                // and Long; a number stored as Integer fails the cast with ClassCastException, and
                // a missing key becomes null inside the triple.
                Triple<Long, String, Long> userRole = Triple.of((Long)userRoleData.get("left"),
                        (String)userRoleData.get("middle"),(Long)userRoleData.get("right"));
                newUserRoleList.add(userRole);
            }
        }
        // The triples are passed on in the same order as the input maps.
        return new HRCSPermManageService().batchDeleteUserRole(newUserRoleList);
    }
}
