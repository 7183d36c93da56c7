/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleBatchAssignBean;

import org.apache.commons.lang3.tuple.Triple;

public class UserRoleService {

    public HrApiResponse batchDeleteUserRole(List<Triple<Long, String, Long>> userRoleList) {
        throw new UnsupportedOperationException("not yet written");
    }

    public HrApiResponse batchUserAssignRole(List<UserRoleBatchAssignBean> permList) {
        throw new UnsupportedOperationException("not yet written");
    }

    public HrApiResponse userAssignRole(Long userId, String roleNumber, Date validStart, Date validEnd, boolean isCustomData, Map<Long, UserBucaPermDataParam> bucaPermData, Long creatorId) {
        throw new UnsupportedOperationException("not yet written");
    }

    public HrApiResponse deleteUserRole(long userId, String roleNumber) {
        throw new UnsupportedOperationException("not yet written");
    }

    public HrApiResponse delayUserRoleByRelatId(Long relatId, Date validStart, Date validEnd) {
        throw new UnsupportedOperationException("not yet written");
    }

    public HrApiResponse deleteUserRoleByRelatId(Long relatId) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Map<String, String> getEntityProps(String entityNumber) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static List<String> getPermConfigFields(String entityNumber) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static HrApiResponse syncPermFiles(List<Long> laborrelStatusIds) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Map<String, Object> copyUserRole(long fromUserId, long fromOrgId, long toUserId, long toOrgId, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static List<Long> getRoleDim(Long funcId, String roleId) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Map<String, Object> fieldMap2DimMap(String entityNumber, Map<String, Object> propValueMap) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Map<String, Object> getUserListByDims(String appId, String entityNumber, String roleNumber, Map<String, List<Object>> dimValList) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Map<String, Object> getUserListByDimsAndGivenUsers(String appId, String entityNumber, String roleNumber, Map<String, List<Object>> dimValList, List<Long> userIds) {
        throw new UnsupportedOperationException("not yet written");
    }
}
