/*
 * Data-permission answers for business callers: all admin orgs, the F7 range of a property, the
 * list row filter and the user's range in a dimension.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.model.DimValueResultWithSub;
import kd.hr.hrcs.bussiness.service.perm.check.PermCheckService;
import kd.hr.hrcs.bussiness.service.perm.check.cache.DimServiceWithCache;
import kd.hr.hrcs.bussiness.service.perm.check.cache.UserRoleServiceHelperWithCache;
import kd.hr.hrcs.common.constants.MethodSource;
import kd.hr.hrcs.common.model.UserRoleInfo;

/**
 * The F7 range starts from the user's grants and the check function; the dimension answers start
 * from a range map that ties each value to its with-subordinates flag, as PermCheckService returns
 * it.
 */
public class HRBizPermServiceHelper {

    /** bos_org ids in that enable state, all when null. */
    public static List<Long> getAllAdminOrgs(Boolean isEnabled) {
        // true is matched as the stored text "1" and false as "0"; null builds no enable
        // condition.
        QFilter filter = isEnabled == null ? null : new QFilter("enable", "=", isEnabled ? "1" : "0");
        return Arrays.stream(new HRBaseServiceHelper("bos_org").query("id", new QFilter[]{filter}))
                .map(org -> org.getLong("id")).collect(Collectors.toList());
    }

    /** Pks of the entity that propKey references which the user may pick, by the property's F7 control entries. */
    public static List<Object> getAuthorizedF7Range(long userId, String appId, String entityNumber, String permItemId, String propKey) {
        // Grants and the check function id both come from the runtime cache; funcId is null when
        // the entity has no check function.
        List<UserRoleInfo> grants = UserRoleServiceHelperWithCache.queryUserRoleSetWithCache(userId, appId, entityNumber, permItemId);
        Long funcId = DimServiceWithCache.getCheckFuncIdWithCache(appId, entityNumber);
        // One filter per control entry of propKey for the F7 source, each putting that dimension's
        // range, taken from the grants under the check function, on the id field; all filters go
        // into one query.
        QFilter[] filters = PermCheckService.getCtrlDims(entityNumber, propKey, MethodSource.METHOD_F7.getCode()).stream()
                .map(dim -> PermCheckService.getDimFilter("id", dim, PermCheckService.getDimRange(grants, funcId, (Long) dim.get("dimensionId")))).toArray(QFilter[]::new);
        // The referenced entity is the property's type in the entity metadata, so propKey must
        // name a property of entityNumber.
        String refEntity = EntityMetadataCache.getDataEntityType(entityNumber).getProperties().get(propKey).type;
        // Pk values are returned as they are, so their type follows the referenced entity.
        return Arrays.stream(new HRBaseServiceHelper(refEntity).query("id", filters)).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /** The user's row filter on the list. */
    public static QFilter assembleUserEntryDataRuleQFilter(long userId, String appId, String entityNumber, String permItemId) {
        // The list source code is passed as permMserviceSourceKey in a one-entry, read-only map.
        return PermCheckService.assembleUserPermQFilter(userId, appId, entityNumber, permItemId,
                Collections.singletonMap("permMserviceSourceKey", MethodSource.METHOD_LIST.getCode()));
    }

    public static DimValueResult getEntityDimValue(Long userId, String appId, String entityNumber, String permItemId, Long dimId) {
        Map<String, Boolean> range = PermCheckService.getUserDimRange(userId, appId, entityNumber, permItemId, dimId);
        // A null range gives the unrestricted result (true); otherwise the values are sorted as
        // strings, e.g. "10" comes before "9".
        return range == null ? new DimValueResult(true) : new DimValueResult(false, new TreeSet<>(range.keySet()));
    }

    /** The range split into values granted with subordinates and values granted alone. */
    public static DimValueResultWithSub getEntityDimValueWithSub(Long userId, String appId, String entityNumber, String permItemId, Long dimId) {
        Map<String, Boolean> range = PermCheckService.getUserDimRange(userId, appId, entityNumber, permItemId, dimId);
        // Each value lands in one of the two sets by its flag, e.g. {"5"=true, "7"=false} gives
        // [5] with subordinates and [7] alone.
        return range == null ? new DimValueResultWithSub(true) : new DimValueResultWithSub(false, values(range, true), values(range, false));
    }

    private static Set<String> values(Map<String, Boolean> range, boolean includeSub) {
        // The stored flag is unboxed and compared with the primitive, and the kept values stay in
        // string order.
        return range.entrySet().stream().filter(value -> value.getValue() == includeSub).map(Map.Entry::getKey)
                .collect(Collectors.toCollection(TreeSet::new));
    }
}
