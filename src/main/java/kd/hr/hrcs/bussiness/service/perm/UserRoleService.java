/*
 * User-role administration: assigns roles to users (hrcs_userrolerelat with the dimension values
 * of its dimentry), removes, delays and copies assignments, syncs permission files, and reads
 * entity properties and role dimensions.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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
import kd.hr.hrcs.mservice.HRCSPermManageService;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Every method here that saves or deletes user-role relations clears the runtime permission caches
 * once the write is done, so permission checks that read them reload. Early failure returns come
 * before any write and clear nothing.
 */
public class UserRoleService {

    /**
     * The user-role relation entity: one row per user, role and org, with a dimentry collection of
     * dimension values.
     */
    private static final String RELAT = "hrcs_userrolerelat";

    /** Triples of user id, role number, org id; each removed on its own, FAIL_501 names those with nothing to remove. */
    public HrApiResponse batchDeleteUserRole(List<Triple<Long, String, Long>> userRoleList) {
        List<Object> ids = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for (Triple<Long, String, Long> userRole : userRoleList) {
            // Matches the role by its number through the role.number path. A triple may match
            // several relations, and all of them are removed.
            List<Object> found = relatIds(new QFilter("user", "=", userRole.getLeft()),
                    new QFilter("role.number", "=", userRole.getMiddle()), new QFilter("org", "=", userRole.getRight()));
            if (found.isEmpty()) {
                failed.add(userRole.toString());
            }
            // Relations found for the other triples are still deleted when some triples fail. For
            // example, with two triples where only the first matches relation 7, relation 7 is
            // deleted and the answer is FAIL_501 naming the second triple.
            ids.addAll(found);
        }
        return delete(ids, failed.isEmpty() ? null : "user role not exist: " + failed);
    }

    /** Each bean assigned on its own; FAIL names those that failed, data holds the relation ids saved. */
    public HrApiResponse batchUserAssignRole(List<UserRoleBatchAssignBean> permList) {
        List<Object> ids = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for (UserRoleBatchAssignBean bean : permList) {
            // Each bean is saved and clears the cache on its own, so earlier successes stay saved
            // when a later bean fails.
            HrApiResponse result = userAssignRole(bean.getUserId(), bean.getRoleNumber(), bean.getValidStart(),
                    bean.getValidEnd(), bean.isCustomData(), bean.getBucaPermData(), bean.getCreatorId());
            if (result.isSuccess()) {
                ids.add(result.getData());
            } else {
                failed.add(bean.getUserId() + "/" + bean.getRoleNumber() + ": " + result.getErrorMessage());
            }
        }
        HrApiResponse response = failed.isEmpty() ? ok(ids)
                : HrApiResponse.fail(EnumResponseCode.FAIL.getCode(), "assign fail: " + failed);
        // Set after the fail answer is built, so a FAIL response still carries the relation ids
        // that were saved.
        response.setData(ids);
        return response;
    }

    /** Creates or updates the user's relation with the role in the org of the user's enabled permission file. */
    public HrApiResponse userAssignRole(Long userId, String roleNumber, Date validStart, Date validEnd, boolean isCustomData, Map<Long, UserBucaPermDataParam> bucaPermData, Long creatorId) {
        DynamicObject role = UserAdminOrgService.getSysRoleDyna(roleNumber);
        if (role == null) {
            return fail501("role number:%s not exist in bos or disabled.", roleNumber);
        }
        if (!new HRBaseServiceHelper("bos_user").isExists(new QFilter[]{new QFilter("id", "=", userId)})) {
            return fail501("userId :%s not exist", userId);
        }
        // The org is not a parameter: the relation is placed in the org of the user's enabled
        // permission file.
        DynamicObject permFile = new HRBaseServiceHelper("hrcs_userpermfile").queryOne("org", new QFilter[]{
                new QFilter("user", "=", userId), new QFilter("permfileenable", "=", "1")});
        if (permFile == null) {
            return fail501("userId :%s has no enabled userpermfile", userId);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(RELAT);
        // Looked up by user, role and org so that a repeated assignment updates the existing
        // relation instead of adding a second one.
        DynamicObject relat = helper.queryOne("id", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("role", "=", role.getPkValue()), new QFilter("org", "=", permFile.get("org"))});
        if (relat == null) {
            relat = helper.generateEmptyDynamicObject();
            relat.set("user", userId);
            relat.set("role", role.getPkValue());
            relat.set("org", permFile.get("org"));
        }
        relat.set("validstart", validStart);
        relat.set("validend", validEnd);
        // Validity, creator and custom flag are overwritten on every call, on an existing relation
        // too.
        relat.set("creator", creatorId);
        relat.set("customenable", isCustomData);
        DynamicObjectCollection dims = relat.getDynamicObjectCollection("dimentry");
        // Old dimension values are always dropped. A non-custom assignment, or one with null
        // bucaPermData, is saved with no dimension rows.
        dims.clear();
        if (isCustomData && bucaPermData != null) {
            // Maps every dimension number to its id. Collectors.toMap throws IllegalStateException
            // if two dimensions share a number.
            Map<String, Object> dimIds = Arrays.stream(new HRBaseServiceHelper("hrcs_dimension").query("id,number", null))
                    .collect(Collectors.toMap(dim -> dim.getString("number"), DynamicObject::getPkValue));
            for (Map.Entry<Long, UserBucaPermDataParam> data : bucaPermData.entrySet()) {
                // Two passes per check function: first the plain values with includesub false,
                // then the values with subordinates with includesub true. For example, function 9
                // with dimValues {adminorgteam:[100]} and withSub {adminorgteam:[200]} gives rows
                // (9, id, "100", false) and (9, id, "200", true).
                for (boolean sub : new boolean[]{false, true}) {
                    Map<String, List<String>> values = sub ? data.getValue().getDimValuesWithSub() : data.getValue().getDimValues();
                    for (Map.Entry<String, List<String>> dim : MapUtils.emptyIfNull(values).entrySet()) {
                        if (!dimIds.containsKey(dim.getKey())) {
                            // Returns before saveOne, so nothing is stored, the changes made in
                            // memory are discarded and the cache is left as it was.
                            return fail501("dimension number:%s not exist", dim.getKey());
                        }
                        for (String value : dim.getValue()) {
                            DynamicObject row = dims.addNew();
                            row.set("bucafunc", data.getKey());
                            row.set("dimension", dimIds.get(dim.getKey()));
                            row.set("value", value);
                            row.set("includesub", sub);
                        }
                    }
                }
            }
        }
        helper.saveOne(relat);
        HRPermCacheMgr.clearAllCache();
        return ok(relat.getPkValue());
    }

    public HrApiResponse deleteUserRole(long userId, String roleNumber) {
        // No org condition, so the role is removed from the user in every org.
        List<Object> ids = relatIds(new QFilter("user", "=", userId), new QFilter("role.number", "=", roleNumber));
        return delete(ids, ids.isEmpty() ? String.format("user:%s has no role:%s", userId, roleNumber) : null);
    }

    public HrApiResponse delayUserRoleByRelatId(Long relatId, Date validStart, Date validEnd) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(RELAT);
        // Only the id is queried before the dates are set and the relation is saved.
        DynamicObject relat = helper.queryOne("id", new QFilter[]{new QFilter("id", "=", relatId)});
        if (relat == null) {
            return fail501("user role relation:%s not exist", relatId);
        }
        relat.set("validstart", validStart);
        relat.set("validend", validEnd);
        helper.saveOne(relat);
        HRPermCacheMgr.clearAllCache();
        return ok(relatId);
    }

    public HrApiResponse deleteUserRoleByRelatId(Long relatId) {
        // The answer is FAIL_501 when the id matches no relation. delete still runs, with an empty
        // list.
        List<Object> ids = relatIds(new QFilter("id", "=", relatId));
        return delete(ids, ids.isEmpty() ? String.format("user role relation:%s not exist", relatId) : null);
    }

    /** Property key to display name, from the entity metadata. */
    public static Map<String, String> getEntityProps(String entityNumber) {
        // LinkedHashMap keeps the metadata's property order. An unknown entity gives an empty map.
        Map<String, String> props = new LinkedHashMap<>();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        if (type != null) {
            type.getProperties().values().forEach(prop -> props.put(prop.name, prop.label));
        }
        return props;
    }

    /** The propkeys of the entity's control entries. */
    public static List<String> getPermConfigFields(String entityNumber) {
        // A null propKey asks for all of the entity's control entries. distinct drops propKeys
        // that several dimensions share and keeps first-seen order.
        return EntityCtrlServiceHelper.getCtrlDimensionByEntity(entityNumber, null).stream()
                .map(dim -> (String) dim.get("propKey")).distinct().collect(Collectors.toList());
    }

    /** Creates or re-enables the permission file of each employee's user and org; data = the user ids touched. */
    public static HrApiResponse syncPermFiles(List<Long> laborrelStatusIds) {
        // A LinkedHashSet keeps one entry per user in query order, even when several employee rows
        // share a user. Users whose createPermFile call is not a success are left out without any
        // error.
        Set<Long> userIds = new LinkedHashSet<>();
        HRCSPermManageService manageService = new HRCSPermManageService();
        for (DynamicObject employee : new HRBaseServiceHelper("hrpi_employee").query("user,org", new QFilter[]{
                new QFilter("laborrelstatus", "in", laborrelStatusIds), new QFilter("user", "!=", null)})) {
            if (manageService.createPermFile(employee.getLong("user"), employee.getLong("org"), null).isSuccess()) {
                userIds.add(employee.getLong("user"));
            }
        }
        return ok(userIds);
    }

    /** Copies the from user's relations in fromOrg, dimension values included, to the to user in toOrg. */
    public static Map<String, Object> copyUserRole(long fromUserId, long fromOrgId, long toUserId, long toOrgId, Date startDate, Date endDate) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(RELAT);
        DynamicObject[] relats = helper.query("role,customenable,creator,dimentry", new QFilter[]{
                new QFilter("user", "=", fromUserId), new QFilter("org", "=", fromOrgId)});
        Map<String, Object> result = new HashMap<>();
        // Without source relations the map holds only code FAIL and msg, with no relatIds key.
        if (relats.length == 0) {
            result.put("code", EnumResponseCode.FAIL.getCode());
            result.put("msg", String.format("user:%s has no user role in org:%s", fromUserId, fromOrgId));
            return result;
        }
        // Roles that the target user already holds in toOrg are skipped, so the copy never adds a
        // second relation for the same user, role and org.
        Set<String> heldRoles = Arrays.stream(helper.query("role", new QFilter[]{new QFilter("user", "=", toUserId),
                new QFilter("org", "=", toOrgId)})).map(relat -> relat.getString("role")).collect(Collectors.toSet());
        List<Object> ids = new ArrayList<>();
        for (DynamicObject relat : relats) {
            if (heldRoles.contains(relat.getString("role"))) {
                continue;
            }
            DynamicObject copy = helper.generateEmptyDynamicObject();
            // Every property of the loaded relation is copied first. user, org and the validity
            // dates are then overwritten, which is why that order matters.
            relat.getDataEntityType().getProperties().keySet().forEach(prop -> copy.set(prop, relat.get(prop)));
            copy.set("user", toUserId);
            copy.set("org", toOrgId);
            copy.set("validstart", startDate);
            copy.set("validend", endDate);
            // Dimension rows are copied field by field into new rows of the copy, so the target
            // gets the same custom values.
            for (DynamicObject dim : relat.getDynamicObjectCollection("dimentry")) {
                DynamicObject row = copy.getDynamicObjectCollection("dimentry").addNew();
                dim.getDataEntityType().getProperties().keySet().forEach(prop -> row.set(prop, dim.get(prop)));
            }
            // Each copy is saved separately. relatIds lists only the new relations, so it is an
            // empty list with SUCCESS when every role was already held.
            helper.saveOne(copy);
            ids.add(copy.getPkValue());
        }
        HRPermCacheMgr.clearAllCache();
        result.put("code", EnumResponseCode.SUCCESS.getCode());
        result.put("msg", "success");
        result.put("relatIds", ids);
        return result;
    }

    /** Dimension ids the role controls under the check function. */
    public static List<Long> getRoleDim(Long funcId, String roleId) {
        // The role is matched by its id as a string. distinct removes a dimension listed twice.
        return Arrays.stream(new HRBaseServiceHelper("hrcs_roledimension").query("dimension", new QFilter[]{
                new QFilter("role", "=", roleId), new QFilter("bucafunc", "=", funcId)}))
                .map(roleDim -> roleDim.getLong("dimension")).distinct().collect(Collectors.toList());
    }

    private static List<Object> relatIds(QFilter... filters) {
        return Arrays.stream(new HRBaseServiceHelper(RELAT).query("id", filters))
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /** Deletes the relations; failMsg (when set) makes the answer FAIL_501. */
    private static HrApiResponse delete(List<Object> ids, String failMsg) {
        // Deletion runs even when failMsg is set, so the ids that were found are removed and the
        // cache is cleared anyway.
        new HRBaseServiceHelper(RELAT).delete(ids);
        HRPermCacheMgr.clearAllCache();
        return failMsg == null ? ok(ids) : HrApiResponse.fail(EnumResponseCode.FAIL_501.getCode(), failMsg);
    }

    /**
     * The success answer used throughout: success true, code SUCCESS, and the given data.
     */
    private static HrApiResponse ok(Object data) {
        HrApiResponse response = new HrApiResponse();
        response.setSuccess(true);
        response.setCode(EnumResponseCode.SUCCESS.getCode());
        response.setData(data);
        return response;
    }

    private static HrApiResponse fail501(String format, Object... args) {
        return HrApiResponse.fail(EnumResponseCode.FAIL_501.getCode(), String.format(format, args));
    }

    /** Property values as values of the dimensions that control those properties (entity control). */
    public static Map<String, Object> fieldMap2DimMap(String entityNumber, Map<String, Object> propValueMap) {
        // Property keys are passed through trimDataPermPropKey before the look-up. Properties with
        // no controlling dimension are dropped, and when two properties map to the same dimension,
        // the one iterated later wins.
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
        // A null userIds applies no user restriction to the grants.
        return getUserListByDimsAndGivenUsers(appId, entityNumber, roleNumber, dimValList, null);
    }

    /**
     * Users (of userIds when given) holding the role today whose range covers every given value of the
     * dimensions the role controls (intersection role) or any of them (other roles); a grant that is
     * not custom or controls none of the dimensions covers all: code, msg and userIds.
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
        Map<String, Long> dimIds = new HashMap<>();
        // An unknown dimension number maps to null. No grant's dimension list holds null, so such
        // a dimension is ignored.
        dimValList.keySet().forEach(dimNumber -> dimIds.put(dimNumber, DimService.getDimIdByNumber(dimNumber)));
        // A TreeSet gives ascending user ids with one entry per user, even when a user has several
        // grants.
        Set<Long> users = new TreeSet<>();
        for (UserRoleInfo grant : PermCheckService.queryGrants(new QFilter("role", "=", role.getString("id")),
                userIds == null ? null : new QFilter("user", "in", userIds))) {
            List<Long> roleDims = PermCheckService.getGrantDims(grant, funcId);
            // One boolean per requested value, counting only the dimensions that this grant's role
            // controls.
            List<Boolean> covered = dimValList.entrySet().stream().filter(dimVals -> roleDims.contains(dimIds.get(dimVals.getKey())))
                    .flatMap(dimVals -> {
                        Set<String> values = PermCheckService.getRangeValues(dimVals.getKey(),
                                PermCheckService.getGrantRange(grant, funcId, dimIds.get(dimVals.getKey())));
                        // Values are compared as strings. For adminorgteam, getRangeValues has
                        // already added the subordinates, so a child org of a granted org counts
                        // as covered.
                        return dimVals.getValue().stream().map(value -> values.contains(String.valueOf(value)));
                    }).collect(Collectors.toList());
            // Example: for an intersection role with request {A:[1,2]} and range A {1}, covered is
            // [true,false], so the user is left out; any other role lets the user in. An empty
            // covered list admits the user.
            if (covered.isEmpty() || ("1".equals(grant.getIntersection()) ? !covered.contains(false) : covered.contains(true))) {
                users.add(grant.getUserId());
            }
        }
        result.put("code", EnumResponseCode.SUCCESS.getCode());
        result.put("msg", "success");
        result.put("userIds", new ArrayList<>(users));
        return result;
    }
}
