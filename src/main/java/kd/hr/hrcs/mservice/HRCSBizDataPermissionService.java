/*
 * Answers HR data-permission questions for business callers: which admin orgs, org-team links,
 * dimension values or structure projects a user may see for an entity and permission item, and
 * which users hold a given permission. Nearly every query method runs the same steps in order. It
 * normalizes appId with getAppIdFromSuspectedAppNum and remaps permItemId with
 * convertVirFieldEntityNewPermItem. It then runs the functional checkPermission gate and returns a
 * "no permission" result if that fails, trims propKey, and hands off to a helper with a list or F7
 * method-source code. The scenario map customParam carries state between steps: the wrappers add
 * date bounds, the main methods stamp caller and source keys into it, and resetStructProjectParam
 * adjusts it before the helper reads it. The user-count and user-dimension methods skip that
 * pipeline and query the permission and user-role tables directly.
 */
package kd.hr.hrcs.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.model.AuthorizedStructResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.model.DimValueResultWithSub;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.UserRoleService;
import kd.hr.hrcs.bussiness.service.perm.check.DimService;
import kd.hr.hrcs.bussiness.service.perm.check.PermCheckService;
import kd.hr.hrcs.bussiness.service.perm.check.cache.HREntityIgnorePermServiceHelperWithCache;
import kd.hr.hrcs.bussiness.service.perm.check.cache.UserRoleServiceHelperWithCache;
import kd.hr.hrcs.bussiness.service.perm.check.helper.DynamicFormHelper;
import kd.hr.hrcs.bussiness.service.perm.check.helper.HRAdminOrgServiceHelper;
import kd.hr.hrcs.bussiness.service.perm.check.helper.HRBizPermServiceHelper;
import kd.hr.hrcs.bussiness.service.perm.check.helper.HRDataPermServiceHelper;
import kd.hr.hrcs.bussiness.service.perm.check.helper.HROrgTeamServiceHelper;
import kd.hr.hrcs.bussiness.service.perm.check.helper.HRUserStructProjectServiceHelper;
import kd.hr.hrcs.bussiness.service.perm.check.helper.UserRoleServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.OrgTeamStructProjectServiceHelper;
import kd.hr.hrcs.bussiness.util.PermCheckUtil;
import kd.hr.hrcs.common.constants.MethodSource;
import kd.hr.hrcs.common.constants.perm.HRPermCommonUtil;
import kd.hr.hrcs.common.model.UserRoleInfo;
import kd.hr.hrcs.mservice.api.IHRCSBizDataPermissionService;

/**
 * The class keeps only static members, so the instance carries no per-caller state. Every result
 * comes from the helper calls and database queries each method makes at the time it runs.
 */
public class HRCSBizDataPermissionService implements IHRCSBizDataPermissionService {

    // logger
    private static final Log LOGGER = LogFactory.getLog(HRCSBizDataPermissionService.class);

    /**
     * The single shared instance handed out by getInstance. It has no instance fields, so every
     * caller reaches the same stateless object.
     */
    private static final HRCSBizDataPermissionService INSTANCE = new HRCSBizDataPermissionService();

    public static IHRCSBizDataPermissionService getInstance(){
        return INSTANCE;
    }

    /**
     * 获取用户某个实体的管理组织权限范围（返回结果中包含：用户拥有全部组织/拥有指定组织权限/无组织权限，有部分范围时还会返回指定范围的组织）
     * @param userId 用户
     * @param appId 业务应用
     * @param entityNumber 实体
     * @param permItemId 权限项
     * @param propKey 属性
     * @return
     */
    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgSet(Long userId, String appId, String entityNumber,
                                                        String permItemId, String propKey){
        // Passes a fresh mutable HashMap rather than null or an immutable empty map, because
        // getUserAdminOrgs writes its caller and source keys into customParam before it goes on.
        return getUserAdminOrgs(userId,appId,entityNumber,permItemId,propKey, Maps.newHashMapWithExpectedSize(0));
    }


    /**
     * 获取用户某个实体在某个业务有效时间段内的管理组织权限范围
     * @param userId 用户
     * @param appId 业务应用
     * @param entityNumber 实体
     * @param permItemId 权限项
     * @param propKey 属性
     * @return
     */
    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgSetWithDate(Long userId, String appId, String entityNumber,
                                                                String permItemId, String propKey, Date bsedTime, Date bsledTime){
        // A size of 2 fits the two date entries exactly. These keys are the only way the dates
        // reach getUserAdminOrgs, which has no date parameters. A null date is stored as a null
        // value under its key, since HashMap accepts null values.
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(2);
        customParam.put("hr_dataperm_bsedtime", bsedTime);
        customParam.put("hr_dataperm_bsledtime", bsledTime);
        return getUserAdminOrgs(userId,appId,entityNumber,permItemId,propKey, customParam);
    }

    /**
     * 获取用户对某个人事业务实体的可选范围
     * @param userId 用户
     * @param appId 业务应用
     * @param entityNumber 实体
     * @param permItemId 权限项
     * @param propKey 属性
     * @return
     */
    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String appId, String entityNumber,
                                                        String permItemId, String propKey){
        // Same delegation as getAuthorizedAdminOrgSet but on the F7 path, which stamps source key
        // f7 and METHOD_F7 instead of list and METHOD_LIST.
        return getUserAdminOrgsF7(userId,appId,entityNumber,permItemId,propKey, Maps.newHashMapWithExpectedSize(0));
    }

    /**
     * 获取用户对某个人事业务实体的可选范围（以生效日期、失效日期进行过滤）
     * @param userId 用户
     * @param appId 业务应用
     * @param entityNumber 实体
     * @param permItemId 权限项
     * @param propKey 属性
     * @param bsedTime 生效日期
     * @param bsledTime 失效日期
     * @return
     */
    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7WithDate(Long userId, String appId, String entityNumber,
                                                                String permItemId, String propKey, Date bsedTime, Date bsledTime){
        // Builds the same two date keys as getAuthorizedAdminOrgSetWithDate, so the F7 path
        // receives the effective and expiry bounds through customParam.
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(2);
        customParam.put("hr_dataperm_bsedtime", bsedTime);
        customParam.put("hr_dataperm_bsledtime", bsledTime);
        return getUserAdminOrgsF7(userId,appId,entityNumber,permItemId,propKey, customParam);
    }

    /**
     * 获取用户某个实体的管理组织权限范围，分两部分：1、带下级，2、不带下级（说明：子级不包含父级）
     * @param userId 用户
     * @param appId 业务应用
     * @param entityNumber 实体
     * @param permItemId 权限项
     * @param propKey 属性
     * @return
     */
    @Override
    public AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(Long userId, String appId, String entityNumber,
                                                                    String permItemId, String propKey){
        // Goes through getUserAdminOrgsWithSub, whose helper returns the two-part result with
        // repeats trimmed, using list semantics.
        return getUserAdminOrgsWithSub(userId,appId,entityNumber,permItemId,propKey, Maps.newHashMapWithExpectedSize(0));
    }

    /**
     * 获取用户对某个实体行政组织的可选范围，分两部分：1、带下级，2、不带下级（说明：子级不包含父级）
     *
     * @param userId 用户
     * @param appId 业务应用
     * @param entityNumber 实体
     * @param permItemId 权限项
     * @param propKey 属性
     * @return
     */
    @Override
    public AuthorizedOrgResultWithSub getAuthorizedAdminOrgsF7WithSubInfo(Long userId, String appId, String entityNumber,
                                                                          String permItemId, String propKey){
        // F7 counterpart of getAuthorizedAdminOrgsWithSub. It goes through
        // getUserAdminOrgsF7WithSub, so the source key becomes f7 and METHOD_F7 is used.
        return getUserAdminOrgsF7WithSub(userId,appId,entityNumber,permItemId,propKey, Maps.newHashMapWithExpectedSize(0));
    }


    /**
     * @deprecated use {@link #getUserAdminOrgs(Long, String, String, String, String, Map)}
     */
    @Override
    @Deprecated
    public AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String appId, String entityNumber, String permItemId,boolean isEnabled, boolean checkDimRelat) {
        // Logs the deprecated entry, then forwards only userId, appId, entityNumber and
        // permItemId. propKey is sent as null, so trimDataPermPropKey inside getUserAdminOrgs
        // receives null.
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedAdminOrgs");
        return getUserAdminOrgs(userId,appId,entityNumber,permItemId,null, Maps.newHashMapWithExpectedSize(0));
    }

    /**
     * @deprecated use {@link #getUserAdminOrgs(Long, String, String, String, String, Map)}
     */
    @Override
    @Deprecated
    public AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String appId, String entityNumber, String permItemId,boolean isEnabled) {
        // Same forwarding as the overload above: propKey null and an empty mutable scenario map.
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedAdminOrgs");
        return getUserAdminOrgs(userId,appId,entityNumber,permItemId,null, Maps.newHashMapWithExpectedSize(0));
    }

    /**
     * @deprecated use {@link #getUserAdminOrgsF7(Long, String, String, String, String, Map)}
     */
    @Override
    @Deprecated
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String appId, String entityNumber,
                                                        String permItemId, String propKey, boolean isEnabled, boolean checkDimRelat) {
        // Unlike the non-F7 deprecated overloads, this one forwards propKey, so the F7 path still
        // knows which control property applies.
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedAdminOrgsF7");
        return getUserAdminOrgsF7(userId,appId,entityNumber,permItemId,propKey, Maps.newHashMapWithExpectedSize(0));
    }

    /**
     * @deprecated use {@link #getUserAdminOrgsF7(Long, String, String, String, String, Map)}
     */
    @Deprecated
    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String appId, String entityNumber, String permItemId, String propKey, boolean isEnabled) {
        // Same forwarding as the F7 overload above, keeping propKey and starting with an empty
        // mutable scenario map.
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedAdminOrgsF7");
        return getUserAdminOrgsF7(userId,appId,entityNumber,permItemId,propKey, Maps.newHashMapWithExpectedSize(0));
    }

    /**
     * @deprecated use {@link #getUserAdminOrgsWithSub(Long, String, String, String, String, Map)}
     */
    @Override
    @Deprecated
    public AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSubInfo(Long userId, String appId, String entityNumber, String permItemId, boolean checkDimRelat) {
        // Forwards with propKey null to the with-sub list path. Only the user, app, entity and
        // permission item reach the helper.
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedAdminOrgsWithSubInfo");
        return getUserAdminOrgsWithSub(userId,appId,entityNumber,permItemId,null, Maps.newHashMapWithExpectedSize(0));
    }

    /**
     * @deprecated use {@link #getUserAdminOrgsWithSub(Long, String, String, String, String, Map)}
     */
    @Override
    @Deprecated
    public AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSubInfo(Long userId, String appId, String entityNumber, String permItemId) {
        // Identical forwarding to the overload above, with propKey null and an empty map.
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedAdminOrgsWithSubInfo");
        return getUserAdminOrgsWithSub(userId,appId,entityNumber,permItemId,null, Maps.newHashMapWithExpectedSize(0));
    }

    /**
     * @deprecated use {@link #getUserAdminOrgsF7WithSub(Long, String, String, String, String, Map)}
     */
    @Override
    @Deprecated
    public AuthorizedOrgResultWithSub getAuthorizedAdminOrgsF7WithSubInfo(Long userId, String appId, String entityNumber,
                                                                          String permItemId, String propKey, boolean checkDimRelat) {
        // Forwards propKey to the F7 with-sub path, like the other F7 deprecated overloads.
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedAdminOrgsF7WithSubInfo");
        return getUserAdminOrgsF7WithSub(userId,appId,entityNumber,permItemId,propKey, Maps.newHashMapWithExpectedSize(0));
    }

    /**
     * Returns every admin org id from HRBizPermServiceHelper, filtered only by isEnabled. No user,
     * app or permission check runs on this path.
     */
    @Override
    @Deprecated
    public List<Long> getAllAdminOrgs(Boolean isEnabled) {
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAllAdminOrgs");
        LOGGER.info("HRDataPermService getAllAdminOrgs entry parameter, isEnabled:{}", isEnabled);
        return HRBizPermServiceHelper.getAllAdminOrgs(isEnabled);
    }

    @Override
    @Deprecated
    public List<Long> getAuthorizedF7RangeLong(long userId, String appId, String entityNumber, String permItemId, String propKey) {
        // start is the reference point for the cost_mills figure logged just before returning.
        long start = System.currentTimeMillis();
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedF7RangeLong");
        LOGGER.info("HRDataPermService getAuthorizedF7RangeLong entry parameter, userId:{},appId:{},entityNumber:{},permItemId:{},propKey:{}", userId, appId, entityNumber, permItemId, propKey);
        // appId may arrive as an app number and is normalized to an app id before the range query.
        // propKey is trimmed the same way the non-deprecated methods do it.
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        List<Long> pkLongList = Lists.newArrayListWithExpectedSize(16);
        List<Object> pkObjectList = HRBizPermServiceHelper.getAuthorizedF7Range(userId, appId,entityNumber, permItemId, propKey);
        // Each element is cast to Long, so this variant fits entities whose F7 range holds Long
        // keys. A String key would throw ClassCastException here; getAuthorizedF7RangeString
        // covers that case.
        for(Object pkObject : pkObjectList){
            pkLongList.add((Long)pkObject);
        }
        LOGGER.info("HRDataPermService getAuthorizedF7RangeLong result,cost_mills:{},return:{}", System.currentTimeMillis() - start, pkLongList);
        return pkLongList;
    }


    @Override
    @Deprecated
    public List<String> getAuthorizedF7RangeString(long userId, String appId, String entityNumber, String permItemId, String propKey) {
        long start = System.currentTimeMillis();
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedF7RangeString");
        LOGGER.info("HRDataPermService getAuthorizedF7RangeString entry parameter, userId:{},appId:{},entityNumber:{},permItemId:{},propKey:{}", userId, appId, entityNumber, permItemId, propKey);
        // Same normalization as the Long variant. Only the element cast below differs.
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        List<String> pkStringList = Lists.newArrayListWithExpectedSize(16);
        List<Object> pkObjectList = HRBizPermServiceHelper.getAuthorizedF7Range(userId, appId,entityNumber, permItemId, propKey);
        // Each element is cast to String. A range of Long keys would throw ClassCastException,
        // which is why getAuthorizedF7RangeLong exists separately.
        for(Object pkObject : pkObjectList){
            pkStringList.add((String) pkObject);
        }
        LOGGER.info("HRDataPermService getAuthorizedF7RangeLong result,cost_mills:{},return:{}", System.currentTimeMillis() - start, pkStringList);
        return pkStringList;
    }


    @Override
    @Deprecated
    public boolean isIgnoreEntityDataRule(String appId, String entityNumber) {
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: isIgnoreEntityDataRule");
        LOGGER.info("HRDataPermService isIgnoreEntityDataRule entry parameter, appId:{},entityNumber:{}", appId, entityNumber);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // The answer comes from a cached lookup keyed by entityNumber alone, so repeated calls for
        // the same entity do not query again.
        return HREntityIgnorePermServiceHelperWithCache.isIgnoreEntityDataRuleWithCache(entityNumber);
    }

    @Override
    @Deprecated
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> customParam) {
        long start = System.currentTimeMillis();
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getDataRule");
        LOGGER.info("HRDataPermService hr_getDataRule entry parameter, userId={},appId={},entityNumber={},permItemId={}",
                userId, appId, entityNumber, permItemId);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // A null customParam skips this check. When isLookUp is present and Boolean true, null is
        // returned, meaning no data-rule filter is applied to the look-up. A non-Boolean value
        // under that key would fail the cast.
        if(Objects.nonNull(customParam) && customParam.get("isLookUp")!=null && (Boolean)customParam.get("isLookUp")){
            LOGGER.info("hr_getDataRule isLookUp no control");
            return null;
        }

        // In every other case the user's entry data-rule filter is assembled. customParam is not
        // passed on, so only isLookUp influences this method.
        QFilter dataRuleQFilter = HRBizPermServiceHelper.assembleUserEntryDataRuleQFilter(userId, appId, entityNumber, permItemId);
        LOGGER.info("HRDataPermService hr_getDataRule result,cost_mills:{},return:{}", System.currentTimeMillis() - start, dataRuleQFilter);
        return dataRuleQFilter;
    }

    @Override
    @Deprecated
    public List<Long> getAuthorizedDataRangeLong(long userId, String appId, String entityNumber, String permItemId) {
        long start = System.currentTimeMillis();
        LOGGER.info("invoke HRCSBizDataPermissionService deprecated_method: getAuthorizedDataRangeLong");
        LOGGER.info("HRDataPermService getAuthorizedDataRangeLong entry parameter, userId={},appId={},entityNumber={},permItemId={}", userId, appId, entityNumber, permItemId);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // The source key list is the same value getUserAdminOrgs stamps. The map is local, so the
        // key never reaches the caller.
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(16);
        customParam.put("permMserviceSourceKey", "list");
        QFilter userDataRuleQFilter = PermCheckService.assembleUserPermQFilter(userId, appId, entityNumber, permItemId,customParam);
        LOGGER.info(" HRDataPermService getAuthorizedDataRangeLong qfilter result:{}", userDataRuleQFilter);
        HRBaseServiceHelper userDataRuleHelper = new HRBaseServiceHelper(entityNumber);
        //查询
        DynamicObject[] dynamicObjects = userDataRuleHelper.queryOriginalArray("id", new QFilter[]{userDataRuleQFilter});
        // getLong turns each row's id into the Long list returned to the caller; row order follows
        // the query result.
        List<Long> resultList =  Arrays.stream(dynamicObjects).map(dym -> dym.getLong("id")).collect(Collectors.toList());
        LOGGER.info(" HRDataPermService getAuthorizedDataRangeLong result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, resultList);
        return resultList;
    }

    /**
     * 获取某个实体应当过滤的组织联动组织范围【列表界面】
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      属性
     * @return
     */
    @Override
    public AuthorizedOrgTeamResult getAuthorizedOrgTeams(Long userId, String appId, String entityNumber,
                                                         String permItemId, String propKey) {
        long start = System.currentTimeMillis();
        LOGGER.info("HRDataPermService getAuthorizedOrgTeams entry parameter, userId:{},appId:{},entityNumber:{}," +
                "permItemId:{},propKey:{}", userId, appId, entityNumber, permItemId, propKey);
        // appId is normalized first because both checkPermission and the org-team helper below
        // take the normalized id.
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // The permission item is remapped before checkPermission, so the functional check and the
        // later helper use the same item id.
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        // A user without the functional permission gets AuthorizedOrgTeamResult(false) at once,
        // and the org-team calculation and the propKey trimming are skipped.
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getAuthorizedOrgTeams hasnot_permission,return not data permission.");
            return new AuthorizedOrgTeamResult(false);
        }
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        // METHOD_LIST selects list-page behaviour. The two trailing nulls mean no effective or
        // expiry date is passed to the calculation.
        AuthorizedOrgTeamResult result = HROrgTeamServiceHelper.calAuthorizedOrgTeamsResult(userId, appId,
                entityNumber, permItemId, propKey, MethodSource.METHOD_LIST.getCode(), null, null);
        LOGGER.info("HRDataPermService getAuthorizedOrgTeams result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取某个实体应当过滤的组织联动组织范围【F7界面】
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      属性
     * @return
     */
    @Override
    public AuthorizedOrgTeamResult getAuthorizedOrgTeamsF7(Long userId, String appId, String entityNumber,
                                                           String permItemId, String propKey) {
        long start = System.currentTimeMillis();
        LOGGER.info("HRDataPermService getAuthorizedOrgTeamsF7 entry parameter, userId:{},appId:{},entityNumber:{}," +
                "permItemId:{},propKey:{}", userId, appId, entityNumber, permItemId, propKey);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getAuthorizedOrgTeamsF7 hasnot_permission,return not data permission.");
            return new AuthorizedOrgTeamResult(false);
        }
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        // Same as getAuthorizedOrgTeams except METHOD_F7, so the helper computes the selectable
        // (F7) range rather than the list filter.
        AuthorizedOrgTeamResult result = HROrgTeamServiceHelper.calAuthorizedOrgTeamsResult(userId, appId,
                entityNumber, permItemId, propKey, MethodSource.METHOD_F7.getCode(), null, null);
        LOGGER.info("HRDataPermService getAuthorizedOrgTeamsF7 result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取某个实体在一定时间段下应当过滤的组织联动组织范围【列表界面】
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      属性
     * @param bsedTime     生效日期(起)
     * @param bsledTime    失效日期(止)
     * @return
     */
    @Override
    public AuthorizedOrgTeamResult getAuthorizedOrgTeamsWithDate(Long userId, String appId, String entityNumber,
                                                                 String permItemId, String propKey, Date bsedTime,
                                                                 Date bsledTime) {
        long start = System.currentTimeMillis();
        LOGGER.info("HRDataPermService getAuthorizedOrgTeamsWithDate entry parameter, userId:{},appId:{}," +
                "entityNumber:{},permItemId:{},propKey:{},bsedTime:{},bsledTime:{}", userId, appId,
                entityNumber, permItemId, propKey, bsedTime, bsledTime);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getAuthorizedOrgTeamsWithDate hasnot_permission,return not data permission" +
                    ".");
            return new AuthorizedOrgTeamResult(false);
        }
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        // Unlike getAuthorizedOrgTeams, the dates go straight to the helper as parameters, not
        // through a customParam map.
        AuthorizedOrgTeamResult result = HROrgTeamServiceHelper.calAuthorizedOrgTeamsResult(userId, appId,
                entityNumber, permItemId, propKey, MethodSource.METHOD_LIST.getCode(), bsedTime, bsledTime);
        LOGGER.info("HRDataPermService getAuthorizedOrgTeamsWithDate result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取某个实体在一定时间段下应当过滤的组织联动组织范围【F7界面】
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      属性
     * @param bsedTime     生效日期(起)
     * @param bsledTime    失效日期(止)
     * @return
     */
    @Override
    public AuthorizedOrgTeamResult getAuthorizedOrgTeamsF7WithDate(Long userId, String appId, String entityNumber,
                                                                   String permItemId, String propKey, Date bsedTime,
                                                                   Date bsledTime) {
        long start = System.currentTimeMillis();
        LOGGER.info("HRDataPermService getAuthorizedOrgTeamsF7WithDate entry parameter, userId:{},appId:{}," +
                "entityNumber:{},permItemId:{},propKey:{},bsedTime:{},bsledTime:{}", userId, appId,
                entityNumber, permItemId, propKey, bsedTime, bsledTime);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getAuthorizedOrgTeamsF7WithDate hasnot_permission,return not data " +
                    "permission.");
            return new AuthorizedOrgTeamResult(false);
        }
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        // F7 source with the caller's date bounds passed through unchanged, including null bounds.
        AuthorizedOrgTeamResult result = HROrgTeamServiceHelper.calAuthorizedOrgTeamsResult(userId, appId,
                entityNumber, permItemId, propKey, MethodSource.METHOD_F7.getCode(), bsedTime, bsledTime);
        LOGGER.info("HRDataPermService getAuthorizedOrgTeamsF7WithDate result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取某个实体某种维度的范围
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param dimNumber    维度编码
     * @return
     */
    @Override
    public DimValueResult getEntityDimValue(Long userId, String appId, String entityNumber, String permItemId,
                                            String dimNumber) {
        long start = System.currentTimeMillis();
        LOGGER.info("HRDataPermService getEntityDimValue entry parameter, userId:{},appId:{},entityNumber:{},dimNumber" +
                ":{}", userId, appId, entityNumber, dimNumber);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getEntityDimValue hasnot_permission,return not data permission.");
            return new DimValueResult(false);
        }
        // dimNumber is turned into the dimension id the helper works with. This happens after the
        // permission gate, so a rejected user never triggers the lookup.
        Long dimId = DimService.getDimIdByNumber(dimNumber);
        // The helper receives the normalized appId and the remapped permItemId, the same values
        // that passed checkPermission.
        DimValueResult result = HRBizPermServiceHelper.getEntityDimValue(userId, appId, entityNumber, permItemId, dimId);
        LOGGER.info("HRDataPermService getEntityDimValue result,cost_mills:{},return:{}", System.currentTimeMillis() -
                start, result);
        return result;
    }

    /**
     * 获取某个实体某种维度的范围（含维度下级）
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param dimNumber    维度编码
     * @return
     */
    @Override
    public DimValueResultWithSub getEntityDimValueWithSub(Long userId, String appId, String entityNumber,
                                                          String permItemId, String dimNumber) {
        long start = System.currentTimeMillis();
        LOGGER.info("HRDataPermService getEntityDimValueWithSub entry parameter, userId:{},appId:{},entityNumber:{}," +
                "dimNumber:{}", userId, appId, entityNumber, dimNumber);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getEntityDimValueWithSub hasnot_permission,return not data permission.");
            return new DimValueResultWithSub(false);
        }
        // Same resolution as getEntityDimValue. The with-sub helper then returns values together
        // with their subordinate information.
        Long dimId = DimService.getDimIdByNumber(dimNumber);
        DimValueResultWithSub result
                = HRBizPermServiceHelper.getEntityDimValueWithSub(userId, appId, entityNumber, permItemId, dimId);
        LOGGER.info("HRDataPermService getEntityDimValueWithSub result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取用户某个实体的管理组织权限范围（返回结果中包含：用户拥有全部组织/拥有指定组织权限/无组织权限，有部分范围时还会返回指定范围的组织）
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      控制属性
     * @param customParam  情景参数
     * @return
     */
    @Override
    public AuthorizedOrgResult getUserAdminOrgs(Long userId, String appId, String entityNumber, String permItemId,
                                                String propKey, Map<String, Object> customParam) {
        long start = System.currentTimeMillis();
        // Everything written below goes into the map nullGuard returns, so a null customParam
        // still gets the caller and source keys.
        customParam = PermCheckUtil.nullGuard(customParam);
        // Both keys are set unconditionally and overwrite any values the caller placed under them.
        // Caller-supplied date keys from the WithDate wrappers are left in place.
        customParam.put("permMserviceCallerKey", "biz");
        customParam.put("permMserviceSourceKey", "list");
        LOGGER.info("HRDataPermService getUserAdminOrgs entry parameter, userId:{} ,appId:{},entityNumber:{}," +
                        "permItemId:{},propKey:{},customParam:{}", userId, appId, entityNumber, permItemId, propKey,
                customParam);
        // Normalization happens after the entry log, so the log shows appId as received, possibly
        // an app number.
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getUserAdminOrgs hasnot_permission,return not data permission.");
            return new AuthorizedOrgResult(false);
        }
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        // Runs after trimming because it is given the trimmed propKey, and before the helper so
        // the helper reads the adjusted map. The next log line records the map as adjusted here.
        OrgTeamStructProjectServiceHelper.resetStructProjectParam(customParam, entityNumber, propKey,
                MethodSource.METHOD_LIST.getCode());
        LOGGER.info("HRDataPermService getUserAdminOrgs after resetStructProjectParam,customParam:{}", customParam);
        // The same METHOD_LIST code is passed here and to resetStructProjectParam, keeping both
        // steps on list semantics.
        AuthorizedOrgResult result = HRAdminOrgServiceHelper.getAuthorizedAdminOrgs(userId, appId, entityNumber,
                permItemId, propKey, MethodSource.METHOD_LIST.getCode(), customParam);
        LOGGER.info("HRDataPermService getUserAdminOrgs result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取用户对某个实体管理组织的可选范围（返回结果中包含：用户拥有全部组织/拥有指定组织权限/无组织权限，有部分范围时还会返回指定范围的组织）
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      控制属性
     * @param customParam  情景参数
     * @return
     */
    @Override
    public AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String appId, String entityNumber, String permItemId,
                                                  String propKey, Map<String, Object> customParam) {
        long start = System.currentTimeMillis();
        customParam = PermCheckUtil.nullGuard(customParam);
        customParam.put("permMserviceCallerKey", "biz");
        // The f7 source key, together with METHOD_F7 in both calls below, is the only difference
        // from getUserAdminOrgs.
        customParam.put("permMserviceSourceKey", "f7");
        LOGGER.info("HRDataPermService getUserAdminOrgsF7 entry parameter, userId:{},appId:{},entityNumber:{}," +
                        "permItemId:{},propKey:{},customParam:{}", userId, appId, entityNumber, permItemId, propKey,
                customParam);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getUserAdminOrgsF7 hasnot_permission,return not data permission.");
            return new AuthorizedOrgResult(false);
        }
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        OrgTeamStructProjectServiceHelper.resetStructProjectParam(customParam, entityNumber, propKey,
                MethodSource.METHOD_F7.getCode());
        LOGGER.info("HRDataPermService getUserAdminOrgsF7 after resetStructProjectParam,customParam:{}",
                customParam);
        AuthorizedOrgResult result = HRAdminOrgServiceHelper.getAuthorizedAdminOrgs(userId, appId, entityNumber,
                permItemId, propKey, MethodSource.METHOD_F7.getCode(), customParam);
        LOGGER.info("HRDataPermService getUserAdminOrgsF7 result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取用户某个实体的管理组织权限范围，分两部分：1、带下级，2、不带下级（说明：子级不包含父级）
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      控制属性
     * @param customParam  情景参数
     * @return
     */
    @Override
    public AuthorizedOrgResultWithSub getUserAdminOrgsWithSub(Long userId, String appId, String entityNumber,
                                                              String permItemId, String propKey,
                                                              Map<String, Object> customParam) {
        long start = System.currentTimeMillis();
        // Same preparation as getUserAdminOrgs: non-null map, caller biz, source list.
        customParam = PermCheckUtil.nullGuard(customParam);
        customParam.put("permMserviceCallerKey", "biz");
        customParam.put("permMserviceSourceKey", "list");
        LOGGER.info("HRDataPermService getUserAdminOrgsWithSub entry parameter, userId:{},appId:{},entityNumber:{}," +
                "permItemId:{},propKey:{}", userId, appId, entityNumber, permItemId, propKey);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getUserAdminOrgsWithSub hasnot_permission,return not data permission.");
            return new AuthorizedOrgResultWithSub(false);
        }
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        OrgTeamStructProjectServiceHelper.resetStructProjectParam(customParam, entityNumber, propKey,
                MethodSource.METHOD_LIST.getCode());
        LOGGER.info("HRDataPermService getUserAdminOrgsWithSub after resetStructProjectParam,customParam:{}",
                customParam);
        // The TrimRepeated helper builds the two-part with-sub result from the same stamped and
        // reset customParam.
        AuthorizedOrgResultWithSub result = HRAdminOrgServiceHelper.getAuthorizedAdminOrgsWithSubInfoTrimRepeated(
                userId, appId, entityNumber, permItemId, propKey, MethodSource.METHOD_LIST.getCode(), customParam);
        LOGGER.info("HRDataPermService getUserAdminOrgsWithSub result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取用户对某个实体行政组织的可选范围，分两部分：1、带下级，2、不带下级（说明：子级不包含父级）
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      属性
     * @param customParam  情景参数
     * @return
     */
    @Override
    public AuthorizedOrgResultWithSub getUserAdminOrgsF7WithSub(Long userId, String appId, String entityNumber,
                                                                String permItemId, String propKey,
                                                                Map<String, Object> customParam) {
        long start = System.currentTimeMillis();
        // F7 counterpart of getUserAdminOrgsWithSub. The f7 source key and METHOD_F7 are used in
        // the reset step and in the helper call.
        customParam = PermCheckUtil.nullGuard(customParam);
        customParam.put("permMserviceCallerKey", "biz");
        customParam.put("permMserviceSourceKey", "f7");
        LOGGER.info("HRDataPermService getUserAdminOrgsF7WithSub entry parameter, userId:{},appId:{},entityNumber:{}," +
                        "permItemId:{},propKey:{}", userId, appId, entityNumber, permItemId, propKey);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getUserAdminOrgsF7WithSub hasnot_permission,return not data permission.");
            return new AuthorizedOrgResultWithSub(false);
        }
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        OrgTeamStructProjectServiceHelper.resetStructProjectParam(customParam, entityNumber, propKey,
                MethodSource.METHOD_F7.getCode());
        LOGGER.info("HRDataPermService getUserAdminOrgsF7WithSub after resetStructProjectParam,customParam:{}",
                customParam);
        AuthorizedOrgResultWithSub result = HRAdminOrgServiceHelper.getAuthorizedAdminOrgsWithSubInfoTrimRepeated(
                userId, appId, entityNumber, permItemId, propKey, MethodSource.METHOD_F7.getCode(), customParam);
        LOGGER.info("HRDataPermService getUserAdminOrgsF7WithSub result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取用户对某个实体的业务范围
     *
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      控制属性
     * @param customParam  情景参数
     * @return
     */
    @Override
    public AuthorizedStructResult getUserStructProjects(Long userId, String appId, String entityNumber,
                                                        String permItemId, String propKey,
                                                        Map<String, Object> customParam) {
        long start = System.currentTimeMillis();
        // Stamps the same caller and source keys as the admin-org methods, so the
        // structure-project helper sees the same context markers.
        customParam = PermCheckUtil.nullGuard(customParam);
        customParam.put("permMserviceCallerKey", "biz");
        customParam.put("permMserviceSourceKey", "list");

        LOGGER.info("HRDataPermService getUserStructProjects entry parameter, userId:{} ,appId:{},entityNumber:{}," +
                        "permItemId:{},propKey:{},customParam:{}", userId, appId, entityNumber, permItemId, propKey,
                customParam);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getUserStructProjects hasnot_permission,return not data permission.");
            return new AuthorizedStructResult(false);
        }
        // Unlike the admin-org methods, no resetStructProjectParam step follows. customParam goes
        // to calUserStructProjects exactly as stamped.
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        AuthorizedStructResult result = HRUserStructProjectServiceHelper.calUserStructProjects(userId, appId, entityNumber,
                permItemId, propKey, MethodSource.METHOD_LIST.getCode(), customParam);
        LOGGER.info("HRDataPermService getUserStructProjects result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }


    /**
     * 获取用户对某个实体的业务可选范围
     * @param userId       用户
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @param propKey      控制属性
     * @param customParam  情景参数
     * @return
     */
    @Override
    public AuthorizedStructResult getUserStructProjectsF7(Long userId, String appId, String entityNumber,
                                                        String permItemId, String propKey,
                                                        Map<String, Object> customParam) {
        long start = System.currentTimeMillis();
        customParam = PermCheckUtil.nullGuard(customParam);
        customParam.put("permMserviceCallerKey", "biz");
        customParam.put("permMserviceSourceKey", "f7");
        LOGGER.info("HRDataPermService getUserStructProjectsF7 entry parameter, userId:{} ,appId:{},entityNumber:{}," +
                "permItemId:{},propKey:{},customParam:{}", userId, appId, entityNumber, permItemId, propKey,
                customParam);
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        permItemId = DynamicFormHelper.convertVirFieldEntityNewPermItem(entityNumber, permItemId);
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService getUserStructProjectsF7 hasnot_permission,return not data permission.");
            return new AuthorizedStructResult(false);
        }
        propKey = HRDataPermServiceHelper.trimDataPermPropKey(propKey);
        // F7 counterpart: source key f7 and METHOD_F7, again with no resetStructProjectParam step.
        AuthorizedStructResult result = HRUserStructProjectServiceHelper.calUserStructProjects(userId, appId, entityNumber,
                permItemId, propKey, MethodSource.METHOD_F7.getCode(), customParam);
        LOGGER.info("HRDataPermService getUserStructProjectsF7 result,cost_mills:{},return:{}",
                System.currentTimeMillis() - start, result);
        return result;
    }

    /**
     * 获取拥有权限项的用户数量
     *
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项
     * @return
     */
    @Override
    public int getUserCount(String appId, String entityNumber, String permItemId) {
        // Stays 0 only if the try block ends without assigning, since any exception from the
        // queries propagates after both DataSets are closed.
        int count = 0;
        // Two raw queries: the roles granted this app, entity and permission item from the
        // permission route, and every user-role pair from the hmp route. appId is used as passed,
        // with no getAppIdFromSuspectedAppNum, so it must already match fbizappid.
        try (DataSet permDataSet = DB.queryDataSet(
                "kd.hr.hrcs.mservice.HRCSBizDataPermissionService.getUserCount#perm", DBRoute.permission, "select froleid from t_perm_rolepermdetial where " +
                        "fbizappid=? and fentitytypeid=? and fpermitemid=?", new Object[]{appId, entityNumber, permItemId}); DataSet userRoleSet = DB.queryDataSet(
                "kd.hr.hrcs.mservice.HRCSBizDataPermissionService.getUserCount#userRole", DBRoute.of("hmp"), "select fuserid,froleid from t_hrcs_userrolerelat");) {
            // The join keeps one row per user-role pair whose role carries the permission item;
            // count with true then counts distinct users. Example: U1 holds R1 and R2, U2 holds
            // R1, all granted → rows U1, U1, U2 → count 2.
            count = userRoleSet.join(permDataSet).on("froleid", "froleid")
                    .select(new String[]{"fuserid"})
                    .finish()
                    .count("fuserid", true);
        }
        return count;
    }


    /**
     * 按分页查询拥有权限项的用户，并返回各用户在指定维度上的数据范围
     * @param appId        业务应用
     * @param entityNumber 实体
     * @param permItemId   权限项编码
     * @param dimNumber    维度编码
     * @param page         页码（从1开始）
     * @param pageSize     每页条数
     * @return
     */
    @Override
    public Map<Long, DimValueResult> getUserDimValue(String appId, String entityNumber, String permItemId, String dimNumber, int page, int pageSize){
        // Unlike getUserCount, appId is normalized here, so either an app number or an app id
        // works.
        appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        Long dimId = DimService.getDimIdByNumber(dimNumber);
        HRBaseServiceHelper permServiceHelper = new HRBaseServiceHelper("perm_roleperm");
        // Collects the ids of every role whose permission entries match this app, entity and item.
        // These roles bound the user page below and, in the other branch, the role query.
        Set<String> roleIdSet = permServiceHelper.queryOriginalCollection("roleid.id", new QFilter[]{
                new QFilter("roleperm.bizapp.id", "=", appId),
                new QFilter("roleperm.entity.id", "=", entityNumber),
                new QFilter("roleperm.permitem.id", "=", permItemId)
        }).stream()
                .map(it -> it.getString("roleid.id")).collect(Collectors.toSet());

        Set<Long> userIdSet = new HashSet<>(16);
        // One page of distinct user ids that hold any of those roles, ordered by user.id. Offset
        // is (page - 1) * pageSize: page 3 with pageSize 20 skips 40 rows and reads at most 20.
        // page must be 1 or more for the offset to be non-negative.
        try (DataSet ds = ORM.create().queryDataSet("kd.hr.hrcs.mservice.HRCSBizDataPermissionService.getDimValue#userRoleRelat","hrcs_userrolerelat","user.id", new QFilter[]{
                new QFilter("role.id", "in", roleIdSet)
        }, "user.id", (page - 1) * pageSize, pageSize, WithDistinctable.get())){
            while (ds.hasNext()){
                userIdSet.add(ds.next().getLong("user.id"));
            }
        }

        // An empty page, for example a page past the last user, returns an empty map before any
        // per-user work.
        if(CollectionUtils.isEmpty(userIdSet)) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        // The adminorgteam dimension is answered through the admin-org permission range rather
        // than the generic dimension helper.
        if (HRStringUtils.equals(dimNumber, "adminorgteam")) {
            String propKey = "";
            List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(16);
            qFilters.add(new QFilter("entitytype", "=", entityNumber));
            HRBaseServiceHelper entityCtrlHelper = new HRBaseServiceHelper("hrcs_entityctrl");
            // Reads the entity's control entries to find which property controls the admin-org
            // dimension for this entity.
            DynamicObject[] dyns = entityCtrlHelper.query("entryentity.dimension,entryentity.propkey,entryentity" +
                    ".authrange", HRPermCommonUtil.listToQFilters(qFilters));
            for (DynamicObject dyn : dyns) {
                DynamicObjectCollection entryColl = dyn.getDynamicObjectCollection("entryentity");
                for (DynamicObject dy : entryColl) {
                    String dimensionNumber = dy.getString("dimension.number");
                    String authRange = dy.getString("authrange");
                    // Only an adminorgteam entry whose authrange is 1 or 3 supplies propKey. Other
                    // dimensions and other authrange values are passed over.
                    if (Objects.equals(dimensionNumber, "adminorgteam") && (HRStringUtils.equals(authRange, "1") ||
                            HRStringUtils.equals(authRange, "3"))) {
                        propKey = dy.getString("propkey");
                        // break leaves only the inner loop. If several control rows match, a later
                        // row's match replaces propKey.
                        break;
                    }
                }
            }
            Map<Long, DimValueResult> resultMap = Maps.newHashMapWithExpectedSize(16);
            for (Long userId : userIdSet) {
                // No controlling property found means every paged user is given
                // DimValueResult(true).
                if (HRStringUtils.isEmpty(propKey)) {
                    resultMap.put(userId, new DimValueResult(true));
                } else {
                    // Each user runs the full getAuthorizedAdminOrgSet pipeline, including its own
                    // checkPermission gate, so cost grows with pageSize.
                    AuthorizedOrgResult orgResult = getAuthorizedAdminOrgSet(userId, appId, entityNumber, permItemId, propKey);
                    if (orgResult.isHasAllOrgPerm()) {
                        resultMap.put(userId, new DimValueResult(true));
                    } else {
                        // Org ids are turned into strings because DimValueResult takes a string
                        // set. Example: orgs [100, 200] become {"100", "200"} with hasAll false.
                        List<Long> orgIds = orgResult.getHasPermOrgs();
                        Set<String> orgIdStrs = Sets.newHashSetWithExpectedSize(orgIds.size());
                        for (Long orgId : orgIds) {
                            orgIdStrs.add(orgId.toString());
                        }
                        resultMap.put(userId, new DimValueResult(false, orgIdStrs));
                    }
                }
            }
            return resultMap;
        }
        //不是管理组织维度控制
        DynamicObject[] roles = new HRBaseServiceHelper("hrcs_role").queryOriginalArray("id,isintersection",
                new QFilter[]{new QFilter("id", "in", roleIdSet)});
        // Maps role id to its isintersection flag. If the query returns the same id twice, the
        // merge function keeps the first value.
        Map<String, String> roleIntersectionMap =
                Arrays.stream(roles).collect(Collectors.toMap(role -> role.getString("id"),
                        role -> role.getString("isintersection"), (oldValue, newValue) -> oldValue));
        Map<Long, DimValueResult> resultMap = Maps.newHashMapWithExpectedSize(userIdSet.size());
        for (Long userId : userIdSet) {
            HRBaseServiceHelper userRoleServiceHelper = new HRBaseServiceHelper("hrcs_userrolerelat");
            List<UserRoleInfo> userRoleInfoList =
                 userRoleServiceHelper.queryOriginalCollection("id,role.id,user.id,customenable", new QFilter[]{
                         new QFilter("user.id", "in", Sets.newHashSet(userId)),
                         new QFilter("role.id", "in", roleIdSet)
                 }).stream().map(userRoleRelat->{
                     UserRoleInfo userRoleInfo = new UserRoleInfo();
                     userRoleInfo.setRelatId(userRoleRelat.getLong("id"));
                     userRoleInfo.setRoleId(userRoleRelat.getString("role.id"));
                     userRoleInfo.setUserId(userRoleRelat.getLong("user.id"));
                     userRoleInfo.setCustomenable(userRoleRelat.getBoolean("customenable"));
                     userRoleInfo.setIntersection(roleIntersectionMap.get(userRoleInfo.getRoleId()));
                     return userRoleInfo;
                 }).collect(Collectors.toList());

            // The per-user value comes from the generic dimension helper using dimId resolved once
            // above. No checkPermission gate runs on this path, unlike getEntityDimValue.
            DimValueResult dimValueResult =
                    HRBizPermServiceHelper.getEntityDimValue(userId, appId, entityNumber, permItemId, dimId);
            resultMap.put(userId, dimValueResult);
        }

        return resultMap;
    }

    /**
     * 根据角色以及指定管理组织，查找对应该管理组织范围下的用户
     *
     * @param appId        应用编码
     * @param entityNumber 实体
     * @param roleNumber   角色
     * @param adminOrgId   管理组织
     * @return
     */
    @Override
    public HrApiResponse<Map<String, Object>> getUserListByAdminOrg(String appId, String entityNumber,
                                                                    String roleNumber, Long adminOrgId) {
        try {
            LOGGER.info("HRDataPermService getUserListByAdminOrg entry parameter, appId:{},entityNumber:{},roleNumber" +
                    ":{},adminOrgId:{}", appId, entityNumber, roleNumber, adminOrgId);
            appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
            // The single admin org becomes a one-element list under adminorgteam, the shape
            // getUserListByDim expects for dimension values.
            Map<String, List<Object>> dimValList = Maps.newHashMapWithExpectedSize(1);
            dimValList.put("adminorgteam", Lists.newArrayList(adminOrgId));
            Map<String, Object> hasPermUserResult = getUserListByDim(roleNumber, appId, entityNumber, dimValList);
            // code and msg are copied from the map getUserListByDim returns. That method catches
            // its own exceptions and returns the FAIL code with the exception message.
            String resultCode = (String) hasPermUserResult.get("code");
            HrApiResponse apiResult = new HrApiResponse();
            apiResult.setCode(resultCode);
            apiResult.setErrorMessage((String) hasPermUserResult.get("msg"));
            // userIds is attached only on success. Any other code yields a response carrying just
            // the code and message.
            if (HRStringUtils.equals(resultCode, EnumResponseCode.SUCCESS.getCode())) {
                apiResult.setSuccess(true);
                Map<String, Object> resultData = Maps.newHashMapWithExpectedSize(1);
                resultData.put("userIds", hasPermUserResult.get("userIds"));
                apiResult.setData(resultData);
            }
            LOGGER.info("HRDataPermService getUserListByAdminOrg result success:{},message:{},data:{}",
                    apiResult.isSuccess(), apiResult.getErrorMessage(), apiResult.getData());
            return apiResult;
        } catch (Exception ex) {
            LOGGER.error("microService getUserListByAdminOrg error.", ex);
            return HrApiResponse.fail(EnumResponseCode.FAIL.getCode(), ex.getMessage());
        }
    }


    /**
     * 根据属性值检查用户是否有某个实体某个权限项的数据权限
     *
     * @param userId       用户id
     * @param appId        应用编码
     * @param entityNumber 实体
     * @param permItemId   权限项id
     * @param propValueMap 属性值
     * @return true=有权限、false=无权限
     */
    @Override
    public boolean hasDataPermByPropValues(long userId, String appId, String entityNumber, String permItemId,
                                           Map<String, Object> propValueMap) {
        // propValueMap must be non-null, since toString is called on it in this log line. appId is
        // used as passed, without getAppIdFromSuspectedAppNum.
        LOGGER.info("HRDataPermService hasDataPermByPropValues entry parameter, userId:{},appId:{},entityNumber:{}," +
                "propValueMap:{}", userId, appId, entityNumber, propValueMap.toString());
        // Without the functional permission the answer is false and no role or dimension lookup
        // happens.
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            LOGGER.info("HRDataPermService hasDataPermByPropValues hasnot_permission,return not data permission.");
            return false;
        }
        // Roles come from a cache keyed by user, app, entity and permission item, so repeated
        // checks avoid re-querying.
        List<UserRoleInfo> userRoleInfoList = UserRoleServiceHelperWithCache.queryUserRoleSetWithCache(userId, appId,
                entityNumber, permItemId);
        // A user who passes the functional check but has no matching role records is reported as
        // permitted.
        if (CollectionUtils.isEmpty(userRoleInfoList)) {
            LOGGER.info("HRDataPermService hasDataPermByPropValues result,user have not role,return true.");
            return true;
        }
        // Property values are converted to dimension values. If none of the given properties map
        // to a dimension, nothing can restrict the user and the result is true.
        Map<String, Object> dimValMap = UserRoleService.fieldMap2DimMap(entityNumber, propValueMap);
        if (CollectionUtils.isEmpty(dimValMap)) {
            return true;
        }
        Map<String, List<Object>> dimValList = Maps.newHashMapWithExpectedSize(16);
        // Each dimension value is wrapped in a one-element list to fit the list-valued map that
        // getUserListByDimsAndGivenUsers takes.
        for (Map.Entry<String, Object> paraEntry : dimValMap.entrySet()) {
            dimValList.put(paraEntry.getKey(), Lists.newArrayList(paraEntry.getValue()));
        }
        Set<String> roleIds = userRoleInfoList.stream().map(info -> info.getRoleId()).collect(Collectors.toSet());
        Map<String, String> roleMap = UserRoleServiceHelper.getRoleNumbersByIds(roleIds);
        // Roles are tried one by one with the user as the only candidate, and the first role that
        // returns the user wins. Example: R1 returns [] and R2 returns [userId] → true after the
        // second call.
        for (String roleId : roleIds) {
            String roleNumber = roleMap.get(roleId);
            Map<String, Object> userListResult = UserRoleService.getUserListByDimsAndGivenUsers(appId, entityNumber,
                    roleNumber, dimValList, Lists.newArrayList(userId));
            String resultCode = (String) userListResult.get("code");
            // A non-success code for a role is skipped rather than failing the whole check, so a
            // later role can still grant access.
            if (HRStringUtils.equals(resultCode, EnumResponseCode.SUCCESS.getCode())) {
                List<Long> hasPermUserIds = (List<Long>) userListResult.get("userIds");
                LOGGER.info("HRDataPermService hasDataPermByPropValues roleNumber:{},hasPermUserIds:{}",
                        roleNumber, hasPermUserIds);
                if (hasPermUserIds.contains(userId)) {
                    LOGGER.info("HRDataPermService hasDataPermByPropValues result:true");
                    return true;
                }
            }
        }
        // Reached only when no role returned the user with a success code.
        LOGGER.info("HRDataPermService hasDataPermByPropValues result:false");
        return false;
    }

    /**
     * 根据业务维度值获取有某个角色某个实体的用户列表
     *
     * @param roleNumber   角色
     * @param appId        应用编码
     * @param entityNumber 实体
     * @param dimValList   维度值列表
     * @return
     */
    public Map<String, Object> getUserListByDim(String roleNumber, String appId, String entityNumber,
                                                Map<String, List<Object>> dimValList) {
        try {
            LOGGER.info("HRCSPermManageService getUserListByDim entry parameter, roleNumber:{},appId:{}," +
                            "entityNumber:{},dimValList:{}", roleNumber, appId, entityNumber, dimValList);
            // appId is normalized here as well, so callers may pass either an app number or an app
            // id.
            appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
            // The map returned carries code, msg and, on success, userIds; getUserListByAdminOrg
            // reads exactly those keys.
            Map<String, Object> resultData = UserRoleService.getUserListByDims(appId, entityNumber, roleNumber,
                    dimValList);
            LOGGER.info("HRCSPermManageService getUserListByDim result data:{}", resultData);
            return resultData;
        } catch (Exception ex) {
            LOGGER.error("HRDataPermService microService getUserListByDim error.", ex);
            // Builds a failure map with the same code and msg keys as a normal result, so callers
            // read both cases the same way.
            Map<String, Object> resultData = Maps.newHashMapWithExpectedSize(2);
            resultData.put("code", EnumResponseCode.FAIL.getCode());
            resultData.put("msg", ex.getMessage());
            return resultData;
        }
    }


    @Override
    public String getOrgTreePermPropCfg(String entityNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_orgtreepermpropcfg");
        // Reads only propkey from the first configuration row whose entity type matches
        // entityNumber.
        DynamicObject dynamicObject = helper.queryOriginalOne("propkey", new QFilter("entitytype.id", "=", entityNumber));
        // No configuration for the entity gives null, which callers must treat as "no org-tree
        // permission property".
        if(dynamicObject==null){
            LOGGER.info("getOrgTreePermPropCfg entityNumber:{},not exist", entityNumber);
            return null;
        }
        String propKey = dynamicObject.getString("propkey");
        LOGGER.info("getOrgTreePermPropCfg entityNumber:{},propKey:{}", entityNumber, propKey);
        return propKey;
    }

}
