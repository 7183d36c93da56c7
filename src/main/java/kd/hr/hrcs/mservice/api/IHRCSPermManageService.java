/*
 * Permission-management service: user-role assignments, permission files, role dimensions,
 * entity control and the permission caches.
 */
package kd.hr.hrcs.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleBatchAssignBean;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Declares the operations for creating, copying, extending and removing user-role relations,
 * reading entity properties and control dimensions, listing roles, creating and syncing permission
 * files, and maintaining permission caches and entity-control records. Ten operations answer with
 * an HrApiResponse whose code and data carry the outcome. copyUserRole and getRoleDims answer with
 * a plain map, the three cache and entity-control operations with a boolean, and the metadata
 * lookups with maps or lists. A relation can be reached by user and role number or by its relation
 * id, and batch deletion names each relation by a Triple of a Long, a String and a Long.
 */
public interface IHRCSPermManageService {

    HrApiResponse batchDeleteUserRole(List<Triple<Long, String, Long>> userRoleList);

    HrApiResponse batchUserAssignRole(List<UserRoleBatchAssignBean> permList);

    HrApiResponse userAssignRole(Long userId, String roleNumber, Date validStart, Date validEnd, boolean isCustomData, Map<Long, UserBucaPermDataParam> bucaPermData, Long creatorId);

    HrApiResponse deleteUserRole(long userId, String roleNumber);

    Map<String, String> getEntityProps(String entityNumber);

    List<String> getPermConfigFields(String entityNum);

    HrApiResponse syncPermFiles(List<Long> laborrelStatusIds);

    Map<String, Object> copyUserRole(long fromUserId, long fromOrgId, long toUserId, long toOrgId, Date startDate, Date endDate);

    Map<String, Object> getRoleDims(String roleNumber, String appId, String entityNumber);

    List<Map<String, Object>> getCtrlDimensionByEntity(String entityNumber, String propKey);

    Map<String, Map<String, Object>> getPropDimensionMappingByEntity(String entityNumber);

    HrApiResponse getRoleList(String pageIndex, String pageSize, String enable);

    HrApiResponse getRoleDimsByRoleNumber(String roleNumber);

    HrApiResponse createPermFile(Long userId, Long orgId, LocaleString description);

    HrApiResponse delayUserRoleByRelatId(Long relatId, Date validStart, Date validEnd);

    HrApiResponse deleteUserRoleByRelatId(Long relatId);

    boolean clearAllPermCache();

    boolean addNoCtrlPermEntitysToCache(List<String> toAddNoCtrlPermEntitys);

    boolean createEntityCtrl(List<DynamicObject> entityCtrlList);
}
