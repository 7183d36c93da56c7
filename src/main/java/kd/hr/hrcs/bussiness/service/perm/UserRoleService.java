/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleBatchAssignBean;
import kd.hr.hrcs.bussiness.service.perm.check.DimService;
import kd.hr.hrcs.bussiness.service.perm.check.PermCheckService;
import kd.hr.hrcs.bussiness.service.perm.check.UserAdminOrgService;
import kd.hr.hrcs.bussiness.service.perm.check.cache.DimServiceWithCache;
import kd.hr.hrcs.bussiness.service.perm.check.helper.HRDataPermServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.dimension.EntityCtrlServiceHelper;
import kd.hr.hrcs.common.model.UserRoleInfo;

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

    /** Property values as values of the dimensions that control those properties (entity control). */
    public static Map<String, Object> fieldMap2DimMap(String entityNumber, Map<String, Object> propValueMap) {
        Map<String, Map<String, Object>> propDims = EntityCtrlServiceHelper.getPropDimensionMappingByEntity(entityNumber);
        Map<String, Object> dimValMap = new HashMap<>();
        propValueMap.forEach((propKey, value) -> {
            Map<String, Object> dim = propDims.get(HRDataPermServiceHelper.trimDataPermPropKey(propKey));
            if (dim != null) {
                dimValMap.put((String) dim.get("dimensionNumber"), DynamicObject.scalar(value));
            }
        });
        return dimValMap;
    }

    public static Map<String, Object> getUserListByDims(String appId, String entityNumber, String roleNumber, Map<String, List<Object>> dimValList) {
        return getUserListByDimsAndGivenUsers(appId, entityNumber, roleNumber, dimValList, null);
    }

    /**
     * Users (of userIds when given) holding the role today whose range covers every given dimension
     * value (intersection role) or any of them (other roles): code, msg and userIds.
     */
    public static Map<String, Object> getUserListByDimsAndGivenUsers(String appId, String entityNumber, String roleNumber, Map<String, List<Object>> dimValList, List<Long> userIds) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject role = UserAdminOrgService.getSysRoleDyna(roleNumber);
        if (role == null) {
            result.put("code", EnumResponseCode.FAIL.getCode());
            result.put("msg", "role " + roleNumber + " does not exist or is disabled");
            return result;
        }
        Long funcId = DimServiceWithCache.getCheckFuncIdWithCache(appId, entityNumber);
        Set<Long> users = new TreeSet<>();
        for (UserRoleInfo grant : PermCheckService.queryGrants(new QFilter("role", "=", role.getString("id")),
                userIds == null ? null : new QFilter("user", "in", userIds))) {
            Stream<Boolean> covered = dimValList.entrySet().stream().flatMap(dimVals -> {
                Map<String, Boolean> range = PermCheckService.getDimRange(Collections.singletonList(grant), funcId,
                        DimService.getDimIdByNumber(dimVals.getKey()));
                Set<String> values = range == null ? null : PermCheckService.getRangeValues(dimVals.getKey(), range);
                return dimVals.getValue().stream().map(value -> values == null || values.contains(String.valueOf(value)));
            });
            if ("1".equals(grant.getIntersection()) ? covered.allMatch(Boolean::booleanValue) : covered.anyMatch(Boolean::booleanValue)) {
                users.add(grant.getUserId());
            }
        }
        result.put("code", EnumResponseCode.SUCCESS.getCode());
        result.put("msg", "success");
        result.put("userIds", new ArrayList<>(users));
        return result;
    }
}
