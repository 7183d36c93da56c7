/*
 * The data-permission rules the helpers share: a user's grants, their range in a dimension, the
 * entity control per source, and the row filter they make.
 */
package kd.hr.hrcs.bussiness.service.perm.check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.service.perm.UserRoleService;
import kd.hr.hrcs.bussiness.service.perm.check.cache.DimServiceWithCache;
import kd.hr.hrcs.bussiness.service.perm.check.cache.UserRoleServiceHelperWithCache;
import kd.hr.hrcs.bussiness.service.perm.check.helper.HRAdminOrgServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.OrgTeamStructProjectServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.dimension.EntityCtrlServiceHelper;
import kd.hr.hrcs.bussiness.util.PermCheckUtil;
import kd.hr.hrcs.common.constants.MethodSource;
import kd.hr.hrcs.common.model.UserRoleInfo;

public class PermCheckService {

    public static final String ADMIN_ORG_DIM = "adminorgteam";

    /**
     * Rows the user may see for the source in customParam: per custom grant one "in" filter per
     * property whose dimension the role controls, joined with and for an intersection role, else or;
     * grants joined with or. Null when a grant restricts nothing (not custom, or no such property);
     * a filter matching nothing when there is no grant.
     */
    public static QFilter assembleUserPermQFilter(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> customParam) {
        Object source = PermCheckUtil.nullGuard(customParam).get("permMserviceSourceKey");
        List<Map<String, Object>> dims = getCtrlDims(entityNumber, null, source == null ? MethodSource.METHOD_LIST.getCode() : source.toString());
        Long funcId = DimServiceWithCache.getCheckFuncIdWithCache(appId, entityNumber);
        QFilter result = null;
        for (UserRoleInfo grant : UserRoleServiceHelperWithCache.queryUserRoleSetWithCache(userId, appId, entityNumber, permItemId)) {
            boolean and = "1".equals(grant.getIntersection());
            QFilter grantFilter = null;
            List<Long> roleDims = getGrantDims(grant, funcId);
            for (Map<String, Object> dim : dims) {
                if (roleDims.contains(dim.get("dimensionId"))) {
                    QFilter filter = getDimFilter((String) dim.get("propKey"), dim, getGrantRange(grant, funcId, (Long) dim.get("dimensionId")));
                    grantFilter = grantFilter == null ? filter : and ? grantFilter.and(filter) : grantFilter.or(filter);
                }
            }
            if (grantFilter == null) {
                return null;
            }
            result = result == null ? grantFilter : result.or(grantFilter);
        }
        return result == null ? new QFilter("id", "in", Collections.emptyList()) : result;
    }

    /** Relations valid today (and passing the filters) of enabled roles, with the role's intersection flag. */
    public static List<UserRoleInfo> queryGrants(QFilter... filters) {
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(new QFilter("role.enable", "=", "1"));
        all.add(new QFilter("validstart", "<=", new Date()).or(new QFilter("validstart", "=", null)));
        all.add(new QFilter("validend", ">=", DateUtils.truncate(new Date(), Calendar.DATE)).or(new QFilter("validend", "=", null)));
        DynamicObject[] relats = new HRBaseServiceHelper("hrcs_userrolerelat").query("id,user,role,customenable", all.toArray(new QFilter[0]));
        Set<String> roleIds = Arrays.stream(relats).map(relat -> relat.getString("role")).collect(Collectors.toSet());
        Map<String, String> intersections = Arrays.stream(new HRBaseServiceHelper("hrcs_role").query("id,isintersection",
                new QFilter[]{new QFilter("id", "in", roleIds)})).collect(Collectors.toMap(role -> role.getString("id"), role -> role.getString("isintersection")));
        List<UserRoleInfo> grants = new ArrayList<>();
        for (DynamicObject relat : relats) {
            UserRoleInfo grant = new UserRoleInfo();
            grant.setRelatId(relat.getLong("id"));
            grant.setRoleId(relat.getString("role"));
            grant.setUserId(relat.getLong("user"));
            grant.setCustomenable(relat.getBoolean("customenable"));
            grant.setIntersection(intersections.get(grant.getRoleId()));
            grants.add(grant);
        }
        return grants;
    }

    /** The user's range in the dimension that controls the property for the source; null (ALL) when none does. */
    public static Map<String, Boolean> getPropRange(long userId, String appId, String entityNumber, String permItemId, String propKey, String methodSource, String dimNumber) {
        for (Map<String, Object> dim : getCtrlDims(entityNumber, propKey, methodSource)) {
            if (dimNumber.equals(dim.get("dimensionNumber"))) {
                return getUserDimRange(userId, appId, entityNumber, permItemId, (Long) dim.get("dimensionId"));
            }
        }
        return null;
    }

    public static Map<String, Boolean> getUserDimRange(long userId, String appId, String entityNumber, String permItemId, Long dimId) {
        return getDimRange(UserRoleServiceHelperWithCache.queryUserRoleSetWithCache(userId, appId, entityNumber, permItemId),
                DimServiceWithCache.getCheckFuncIdWithCache(appId, entityNumber), dimId);
    }

    /**
     * The grants' range in a dimension: value to includesub, the union over the grants; null (ALL)
     * when a grant is not custom or its role does not control the dimension for the check function.
     */
    public static Map<String, Boolean> getDimRange(List<UserRoleInfo> grants, Long funcId, Long dimId) {
        Map<String, Boolean> range = new HashMap<>();
        for (UserRoleInfo grant : grants) {
            if (!getGrantDims(grant, funcId).contains(dimId)) {
                return null;
            }
            getGrantRange(grant, funcId, dimId).forEach((value, includeSub) -> range.merge(value, includeSub, Boolean::logicalOr));
        }
        return range;
    }

    /** The dimensions the grant's role controls for the check function; none when the grant is not custom. */
    public static List<Long> getGrantDims(UserRoleInfo grant, Long funcId) {
        return grant.isCustomenable() ? UserRoleService.getRoleDim(funcId, grant.getRoleId()) : Collections.emptyList();
    }

    /** The values the grant's relation holds in the dimension for the check function: value to includesub. */
    public static Map<String, Boolean> getGrantRange(UserRoleInfo grant, Long funcId, Long dimId) {
        Map<String, Boolean> range = new HashMap<>();
        for (DynamicObject value : new HRBaseServiceHelper("hrcs_userrolerelat").queryOne(grant.getRelatId()).getDynamicObjectCollection("dimentry")) {
            if (funcId == value.getLong("bucafunc") && dimId == value.getLong("dimension")) {
                range.merge(value.getString("value"), value.getBoolean("includesub"), Boolean::logicalOr);
            }
        }
        return range;
    }

    /** The entity's control entries (only propKey's when given) that apply to the source: list 1 or 3, F7 2 or 3. */
    public static List<Map<String, Object>> getCtrlDims(String entityNumber, String propKey, String methodSource) {
        List<String> authRanges = MethodSource.METHOD_F7.getCode().equals(methodSource) ? Arrays.asList("2", "3") : Arrays.asList("1", "3");
        return EntityCtrlServiceHelper.getCtrlDimensionByEntity(entityNumber, propKey).stream()
                .filter(dim -> authRanges.contains(dim.get("authRange"))).collect(Collectors.toList());
    }

    /** The values of a range; admin orgs with their subordinates in the admin structure. */
    public static Set<String> getRangeValues(String dimNumber, Map<String, Boolean> range) {
        if (!ADMIN_ORG_DIM.equals(dimNumber)) {
            return range.keySet();
        }
        return HRAdminOrgServiceHelper.expandOrgRange(range, OrgTeamStructProjectServiceHelper.ADMIN_STRUCT_PROJECT, null, null)
                .stream().map(String::valueOf).collect(Collectors.toSet());
    }

    /** An "in" filter on path for a range in a control entry's dimension, null when it is ALL. */
    public static QFilter getDimFilter(String path, Map<String, Object> dim, Map<String, Boolean> range) {
        return range == null ? null : new QFilter(path, "in", getRangeValues((String) dim.get("dimensionNumber"), range));
    }
}
