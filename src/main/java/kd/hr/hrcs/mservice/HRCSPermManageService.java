/*
 * Exposes the HR permission microservice operations. Many calls go straight to UserRoleService.
 * The rest look up roles and their dimensions, create or re-enable user permission files, manage
 * the cached set of entities without permission control, and validate then merge entity-control
 * records before saving them. Results come back either as an HrApiResponse or as a map keyed by
 * "code" plus "msg" or data. Apart from the static logger there is no shared state, since each
 * call builds its own helpers. createEntityCtrl depends on checkEntityCtrl passing for every
 * record before anything is loaded or saved.
 */
package kd.hr.hrcs.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleBatchAssignBean;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.ChoiceFieldPageCustomQueryService;
import kd.hr.hrcs.bussiness.service.perm.HRPermCacheMgr;
import kd.hr.hrcs.bussiness.service.perm.RoleManageService;
import kd.hr.hrcs.bussiness.service.perm.UserRoleService;
import kd.hr.hrcs.bussiness.service.perm.check.UserAdminOrgService;
import kd.hr.hrcs.bussiness.service.perm.check.cache.DimServiceWithCache;
import kd.hr.hrcs.bussiness.servicehelper.perm.OrgTeamStructProjectServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.dimension.EntityCtrlServiceHelper;
import kd.hr.hrcs.mservice.api.IHRCSPermManageService;

import org.apache.commons.lang3.tuple.Triple;

/**
 * <p>
 *  HR微服务提供的权限模块服务
 * </p>
 */
public class HRCSPermManageService implements IHRCSPermManageService {

    private static final Log LOGGER = LogFactory.getLog(HRCSPermManageService.class);

    /**
     * Each delegating method builds a fresh UserRoleService and adds no validation or exception
     * handling, so the service's response or any exception it throws reaches the caller unchanged.
     */
    @Override
    public HrApiResponse batchDeleteUserRole(List<Triple<Long, String, Long>> userRoleList) {
        return new UserRoleService().batchDeleteUserRole(userRoleList);
    }

    @Override
    public HrApiResponse batchUserAssignRole(List<UserRoleBatchAssignBean> permList) {
        return new UserRoleService().batchUserAssignRole(permList);
    }

    @Override
    public HrApiResponse userAssignRole(Long userId, String roleNumber, Date validStart, Date validEnd, boolean isCustomData, Map<Long, UserBucaPermDataParam> bucaPermData, Long creatorId) {
        return new UserRoleService().userAssignRole(userId, roleNumber, validStart, validEnd, isCustomData, bucaPermData, creatorId);
    }

    @Override
    public HrApiResponse deleteUserRole(long userId, String roleNumber) {
        return new UserRoleService().deleteUserRole(userId,roleNumber);
    }

    /**
     * getEntityProps, getPermConfigFields, syncPermFiles and copyUserRole call static
     * UserRoleService methods, so no instance is created for them.
     */
    @Override
    public Map<String, String> getEntityProps(String entityNumber) {
        return UserRoleService.getEntityProps(entityNumber);
    }

    @Override
    public List<String> getPermConfigFields(String entityNum) {
        return UserRoleService.getPermConfigFields(entityNum);
    }

    @Override
    public HrApiResponse syncPermFiles(List<Long> laborrelStatusIds) {
        return UserRoleService.syncPermFiles(laborrelStatusIds);
    }

    @Override
    public Map<String, Object> copyUserRole(long fromUserId, long fromOrgId, long toUserId, long toOrgId, Date startDate, Date endDate) {
        return UserRoleService.copyUserRole(fromUserId, fromOrgId, toUserId, toOrgId, startDate,endDate);
    }

    /**
     * Always answers with a map holding "code". On failure it also holds "msg"; on success it
     * holds "roleDim" with the dimension ids found for the role under the entity's check function.
     * Exceptions are caught and turned into a FAIL map.
     */
    @Override
    public Map<String, Object> getRoleDims(String roleNumber, String appId, String entityNumber) {
        LOGGER.info("HRCSPermManageService getRoleDims entry parameter, roleNumber:{},appId:{},entityNumber:{}", roleNumber,appId,entityNumber);
        try {
            Map<String,Object> resultData = Maps.newHashMapWithExpectedSize(2);
            // The incoming appId is replaced with the helper's result before the function lookup.
            // The lookup must therefore use the reassigned value, not the raw argument.
            appId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
            // 获取权限实体对应的功能ID
            Long funcId = DimServiceWithCache.getCheckFuncIdWithCache(appId, entityNumber);
            // The role has to be found in two places in order: first the platform role by number,
            // then the centre-library record keyed by that role's id. A null at either step
            // returns FAIL with a message naming the role number.
            DynamicObject sysRoleDyn = UserAdminOrgService.getSysRoleDyna(roleNumber);
            if(sysRoleDyn == null){
                String msg = String.format("role number:%s not exist in bos or disabled.",roleNumber);
                resultData.put("code",EnumResponseCode.FAIL.getCode());
                resultData.put("msg",msg);
                return resultData;
            }
            String roleId = sysRoleDyn.getString("id");
            //在中心库中查询是否存在这个角色
            DynamicObject hmpRoleDyn = UserAdminOrgService.getHmpRoleDyna(roleId);
            if(hmpRoleDyn == null){
                String msg = String.format("role number:%s not exist in hmp.",roleNumber);
                resultData.put("code",EnumResponseCode.FAIL.getCode());
                resultData.put("msg",msg);
                return resultData;
            }
            // Only reached when both role records exist. The id is passed as the String read from
            // the platform role, not as a long.
            List<Long> roleDim = UserRoleService.getRoleDim(funcId, roleId);
            resultData.put("code",EnumResponseCode.SUCCESS.getCode());
            resultData.put("roleDim",roleDim);
            LOGGER.info("HRCSPermManageService getRoleDims result data:{}",roleDim);
            return resultData;
        }catch (Exception ex){
            LOGGER.error("HRCSPermManageService microService getRoleDims error.", ex);
            Map<String,Object> resultData = Maps.newHashMapWithExpectedSize(2);
            resultData.put("code",EnumResponseCode.FAIL.getCode());
            resultData.put("msg",ex.getMessage());
            return resultData;
        }
    }

    @Override
    public List<Map<String, Object>> getCtrlDimensionByEntity(String entityNumber, String propKey) {
        LOGGER.info("HRCSPermManageService.getCtrlDimensionByEntity entry,entityNumber:{},propKey:{}", entityNumber, propKey);
        List<Map<String, Object>> result = EntityCtrlServiceHelper.getCtrlDimensionByEntity(entityNumber, propKey);
        LOGGER.info("HRCSPermManageService.getCtrlDimensionByEntity result:{} ", result);
        return result;
    }

    @Override
    public Map<String, Map<String, Object>> getPropDimensionMappingByEntity(String entityNumber) {
        LOGGER.info("HRCSPermManageService.getPropDimensionMappingByEntity entry,entityNumber:{}", entityNumber);
        Map<String, Map<String, Object>> result = EntityCtrlServiceHelper.getPropDimensionMappingByEntity(entityNumber);
        LOGGER.info("HRCSPermManageService.getPropDimensionMappingByEntity result:{} ", result);
        return result;
    }

    /**
     * Returns one page of perm_role rows as simple maps. Paging arrives as strings; an empty or
     * null value falls back to page index 0 and size 20.
     */
    @Override
    public HrApiResponse getRoleList(String pageIndex, String pageSize, String enable) {
        HrApiResponse apiResult = new HrApiResponse();
        QFilter[] qFilters = null;
        // Without an enable value the filter array stays null, so roles are loaded whatever their
        // enable state. When a value is given, it is compared to the field as the raw string.
        if (HRStringUtils.isNotEmpty(enable)) {
            qFilters = new QFilter[] { new QFilter("enable", "=", enable) };
        }
        try {
            List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(16);
            // Defaults are applied inside the try because Integer.parseInt below throws on
            // non-numeric text such as "abc". That exception lands in the catch and yields a FAIL
            // response rather than propagating.
            if(HRStringUtils.isEmpty(pageIndex)){
                pageIndex = "0";
            }
            if(HRStringUtils.isEmpty(pageSize)){
                pageSize = "20";
            }
            // Rows come back in whatever order the load returns, with no explicit sort. For
            // example, pageIndex "2" and pageSize "20" pass 2 and 20 straight to the load call.
            DynamicObject[] roleDys = BusinessDataServiceHelper.load("perm_role", "id,number,name,group,group.number,remark,enable", qFilters,null,Integer.parseInt(pageIndex),Integer.parseInt(pageSize));

            for (DynamicObject role : roleDys) {
                Map<String, Object> roleMap = Maps.newHashMapWithExpectedSize(16);
                roleMap.put("number",role.getString("number"));
                // Name and remark are stored as LocaleString objects, not plain strings, so the
                // caller receives every language value.
                roleMap.put("name",role.getLocaleString("name"));
                roleMap.put("remark",role.getLocaleString("remark"));
                roleMap.put("groupNumber",role.getString("group.number"));
                roleMap.put("groupName",role.getString("group.name"));
                roleMap.put("enable",role.getString("enable"));
                result.add(roleMap);
            }
            // An empty page still counts as success, with an empty list as data.
            apiResult.setSuccess(true);
            apiResult.setCode(EnumResponseCode.SUCCESS.getCode());
            apiResult.setData(result);
        }catch (Exception ex){
            apiResult.setSuccess(false);
            LOGGER.error("HRCSPermManageService getRoleDimsByRoleNumber getRoleDims error.", ex);
            apiResult.setErrorMessage(ex.getMessage());
            apiResult.setCode(EnumResponseCode.FAIL.getCode());
        }
        return  apiResult;
    }

    /**
     * Unlike getRoleDims, this method uses FAIL_501 when the role is missing in either store and
     * plain FAIL only for exceptions. The two cases can be told apart by code.
     */
    @Override
    public HrApiResponse getRoleDimsByRoleNumber(String roleNumber){
        LOGGER.info("getRoleDimsByRoleNumber parameter, roleNumber:{}",roleNumber);
        HrApiResponse apiResult = new HrApiResponse();
        try {
            DynamicObject sysRoleDyn = UserAdminOrgService.getSysRoleDyna(roleNumber);
            String msg;
            if(sysRoleDyn == null){
                msg = String.format("role number:%s not exist in bos or disabled.",roleNumber);
                apiResult.setErrorMessage(msg);
                apiResult.setSuccess(false);
                apiResult.setCode(EnumResponseCode.FAIL_501.getCode());
                return apiResult;
            }
            String roleId = sysRoleDyn.getString("id");
            //在中心库中查询是否存在这个角色
            DynamicObject hmpRoleDyn = UserAdminOrgService.getHmpRoleDyna(roleId);
            if(hmpRoleDyn == null){
                msg = String.format("role number:%s not exist in hmp.",roleNumber);
                apiResult.setErrorMessage(msg);
                apiResult.setSuccess(false);
                apiResult.setCode(EnumResponseCode.FAIL_501.getCode());
                return apiResult;
            }
            // Reads every role-dimension row for the role id with no function filter. A role with
            // dimensions under several functions therefore yields one map per row, each tagged
            // with its function number and id.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_roledimension");
            DynamicObject[] dims =  serviceHelper.queryOriginalArray("dimension.number,dimension.name,bucafunc,bucafunc.fnumber",
                    new QFilter[] { new QFilter("role", "=", roleId) });

            List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(16);
            for (DynamicObject dim : dims) {
                Map<String, Object> roleMap = Maps.newHashMapWithExpectedSize(16);
                roleMap.put("number",dim.getString("dimension.number"));
                roleMap.put("name",dim.getString("dimension.name"));
                roleMap.put("bucafuncNumber",dim.getString("bucafunc.fnumber"));
                // The function id is read with getLong, while the other three values are read as
                // strings.
                roleMap.put("bucafuncId",dim.getLong("bucafunc"));
                result.add(roleMap);
            }

            apiResult.setSuccess(true);
            apiResult.setCode(EnumResponseCode.SUCCESS.getCode());
            apiResult.setData(result);
            LOGGER.info("HRCSPermManageService getRoleDimsByRoleNumber result data:{}",result);
            return apiResult;

        }catch (Exception ex){
            LOGGER.error("HRCSPermManageService getRoleDimsByRoleNumber getRoleDims error.", ex);
            apiResult.setErrorMessage(ex.getMessage());
            apiResult.setSuccess(false);
            apiResult.setCode(EnumResponseCode.FAIL.getCode());
            return apiResult;

        }
    }

    /**
     * Validates in order: both ids present, user exists, org active, description length. Each
     * failure returns FAIL_501 before any write. These checks sit outside the try, so an exception
     * from the user or org queries propagates to the caller.
     */
    @Override
    public HrApiResponse createPermFile(Long userId, Long orgId, LocaleString description) {

        HrApiResponse apiResult = new HrApiResponse();
        if(userId == null || orgId == null){
            apiResult.setSuccess(false);
            apiResult.setErrorMessage("userId  or orgId is null");
            apiResult.setCode(EnumResponseCode.FAIL_501.getCode());
            return apiResult;
        }

        HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");
        DynamicObject user = userHelper.queryOne(userId);
        if(user == null){
            String msg = String.format("userId :%s not exist",userId);
            apiResult.setErrorMessage(msg);
            apiResult.setSuccess(false);
            apiResult.setCode(EnumResponseCode.FAIL_501.getCode());
            return apiResult;
        }
        HRBaseServiceHelper orgStructureHelper = new HRBaseServiceHelper("bos_org_structure");
        // The org must appear in bos_org_structure under the admin view and must not be frozen. An org
        // that exists only in other views is rejected.
        if(!orgStructureHelper.isExists(new QFilter[] { new QFilter("org", "=", orgId),new QFilter("view", "=", OrgTeamStructProjectServiceHelper.ADMIN_STRUCT_PROJECT),
                new QFilter("isfreeze","=",false)})){
            String msg = String.format("orgId :%s not exist or isfreeze",orgId);
            apiResult.setErrorMessage(msg);
            apiResult.setSuccess(false);
            apiResult.setCode(EnumResponseCode.FAIL_501.getCode());
            return apiResult;

        }
        // The limit is measured on description.toString(), so the 255-character check applies to
        // that single rendered string.
        if(description != null && description.toString().length() > 255){
            apiResult.setErrorMessage("description.length > 255");
            apiResult.setSuccess(false);
            apiResult.setCode(EnumResponseCode.FAIL_501.getCode());
            return apiResult;
        }

        try {
            HRBaseServiceHelper permFileHelper = new HRBaseServiceHelper("hrcs_userpermfile");

            //判断是否存在相同的user和org的权限档案
            DynamicObject dynamicObject = permFileHelper.queryOne("user,org,permfileenable,username,description", new QFilter[] { new QFilter("user", "=", userId),
                    new QFilter("org", "=", orgId)});
            if(dynamicObject != null) {
                // An already enabled file is reported as FAIL_502, so callers can tell a duplicate
                // from a validation failure.
                if(HRStringUtils.equals(dynamicObject.getString("permfileenable"),"1")) {
                    String msg = String.format("userpermfile :%s exist", user.getString("name"));
                    apiResult.setErrorMessage(msg);
                    apiResult.setSuccess(false);
                    apiResult.setCode(EnumResponseCode.FAIL_502.getCode());
                    return apiResult;
                }else {
                    dynamicObject.set("permfileenable","1");
                    // A null description, or one whose current-locale value is empty, leaves the
                    // stored description untouched rather than clearing it.
                    if(description!=null && HRStringUtils.isNotEmpty(description.getLocaleValue())){
                        dynamicObject.set("description",description);
                    }
                    // Reactivation saves the loaded record, so its existing user, org and username
                    // are kept.
                    permFileHelper.saveOne(dynamicObject);
                    apiResult.setCode(EnumResponseCode.SUCCESS.getCode());
                    apiResult.setSuccess(true);
                }
            }
            else{

                DynamicObject permFileDy =permFileHelper.generateEmptyDynamicObject();

                permFileDy.set("user", userId);
                if(description!=null && HRStringUtils.isNotEmpty(description.getLocaleValue())){
                    permFileDy.set("description",description);
                }
                permFileDy.set("permfileenable","1");
                permFileDy.set("org", orgId);
                // The username is copied from the user's name when the file is created. It is not
                // refreshed on reactivation.
                permFileDy.set("username",user.get("name"));
                permFileHelper.saveOne(permFileDy);
                apiResult.setSuccess(true);
                apiResult.setCode(EnumResponseCode.SUCCESS.getCode());
            }
            // Both success paths return the userId as data. The duplicate path has already
            // returned, so it never sets data.
            apiResult.setData(userId);

        } catch (Exception ex) {
            apiResult.setSuccess(false);
            apiResult.setErrorMessage(ex.getMessage());
            apiResult.setCode(EnumResponseCode.FAIL.getCode());
            LOGGER.error("syncPermFiles-execute-fail-errorInfo：",ex);
        }
        return apiResult;

    }

    @Override
    public HrApiResponse delayUserRoleByRelatId(Long relatId,Date validStart, Date validEnd) {
        return new UserRoleService().delayUserRoleByRelatId(relatId, validStart, validEnd);
    }

    @Override
    public HrApiResponse deleteUserRoleByRelatId(Long relatId) {
        return new UserRoleService().deleteUserRoleByRelatId(relatId);
    }

    /**
     * Clears both the general and the management permission caches, then always returns true; any
     * exception from the cache manager propagates.
     */
    @Override
    public boolean clearAllPermCache() {
        LOGGER.info("HRCSPermManageService clearAllPermCache entry");
        HRPermCacheMgr.clearAllCache();
        HRPermCacheMgr.clearAllManageCache();
        return true;
    }

    /**
     * Reads the cached set, merges the new entity numbers into it, and writes the whole set back
     * as JSON under one fixed key. An empty or null input returns false.
     */
    @Override
    public boolean addNoCtrlPermEntitysToCache(List<String> toAddNoCtrlPermEntitys) {
        LOGGER.info("HRCSPermManageService addNoCtrlPermEntitysToCache entry,toAddNoCtrlPermEntitys is {}", toAddNoCtrlPermEntitys);
        if(CollectionUtils.isEmpty(toAddNoCtrlPermEntitys)){
            LOGGER.info("HRCSPermManageService addNoCtrlPermEntitys fail,toAddNoCtrlPermEntitys is empty");
            return false;
        }
        Set<String> noCtrlPermEntitys = RoleManageService.getNoCtrlPermEntitysFromCache();
        // A missing cache entry starts from an empty set, so the first call creates the entry.
        if(Objects.isNull(noCtrlPermEntitys)){
            noCtrlPermEntitys = Sets.newHashSetWithExpectedSize(16);
        }
        boolean addResult = noCtrlPermEntitys.addAll(toAddNoCtrlPermEntitys);
        // addAll returns false only when every given entity is already present. In that case
        // nothing is written and the call still reports true.
        if(!addResult){
            LOGGER.info("HRCSPermManageService addNoCtrlPermEntitysToCache has contain toAddNoCtrlPermEntitys,not to add,noCtrlPermEntity size:{}",noCtrlPermEntitys.size());
            return true;
        }
        String cacheType = HRPermCacheMgr.getType4NoCtrlPermEntitys();
        String cacheKey = "ALL_NO_CTRL_PERM_ENTITYS";
        HRPermCacheMgr.putCache(cacheType,cacheKey,SerializationUtils.toJsonString(noCtrlPermEntitys));
        LOGGER.info("HRCSPermManageService addNoCtrlPermEntitysToCache result noCtrlPermEntity size:{}",noCtrlPermEntitys.size());
        return true;
    }

    /**
     * Returns false when checkEntityCtrl rejects any record, and true otherwise. The list is
     * changed in place: records whose entries are all duplicates are removed, and merged records
     * replace their originals.
     */
    @Override
    public boolean createEntityCtrl(List<DynamicObject> entityCtrlList) {
        if (checkEntityCtrl(entityCtrlList)) {
            // Entity types are collected as primary keys, giving the id when the field holds an
            // object. Only control records already stored for these types are loaded.
            List<Object> entityTypeList = entityCtrlList.stream()
                    .map(dynamicObject -> getDynamicObjectPk(dynamicObject.get("entitytype")))
                    .collect(Collectors.toList());
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_entityctrl");
            DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{
                    new QFilter("entitytype", "in", entityTypeList)
            });
            // Existing records are keyed by entity type id. Collectors.toMap throws
            // IllegalStateException if two loaded records share the same entity type id.
            Map<String, DynamicObject> existEntityTypes = Arrays.stream(dynamicObjects)
                    .collect(Collectors.toMap(dy -> dy.getString("entitytype.id"), dy -> dy));
            // index is the list position of the current element. It advances only for elements that
            // stay, so after an iterator.remove the next element's position is still index. Example:
            // for [A, B] where A is removed, B sits at position 0 and index is still 0 when B is
            // processed.
            int index = 0;
            Iterator<DynamicObject> iterator = entityCtrlList.iterator();
            while (iterator.hasNext()) {
                DynamicObject dynamicObject = iterator.next();
                // bizapp is copied from the entity type object's bizappid. This cast requires the
                // entitytype field to hold a DynamicObject.
                dynamicObject.set("bizapp", ((DynamicObject)dynamicObject.get("entitytype")).get("bizappid"));
                // The key is cast to String to match the map keys, which were read with
                // getString("entitytype.id").
                String entityType = (String)getDynamicObjectPk(dynamicObject.get("entitytype"));
                if (existEntityTypes.containsKey(entityType)) {
                    DynamicObject existDy = existEntityTypes.get(entityType);
                    List<String> existPropKeys = existDy.getDynamicObjectCollection("entryentity").stream()
                            .map(dy -> dy.getString("propkey"))
                            .collect(Collectors.toList());
                    DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection("entryentity");
                    // Incoming entries whose propkey is already on the stored record are dropped,
                    // so existing property mappings are never overwritten or duplicated.
                    entryColl.removeIf(entryDy -> existPropKeys.contains(entryDy.getString("propkey")));
                    if (entryColl.isEmpty()) {
                        // When every incoming entry was already stored, nothing new remains and
                        // the record is removed from the batch without advancing index.
                        iterator.remove();
                        // removed element no longer occupies an index in the list
                        continue;
                    } else {
                        // The remaining new entries are appended to the stored record, and that
                        // stored record takes the incoming one's place in the list. The save then
                        // updates the existing row and keeps its old entries.
                        DynamicObjectCollection existEntryColl = existDy.getDynamicObjectCollection("entryentity");
                        for (int i = 0; i < entryColl.size(); i++) {
                            existEntryColl.add(entryColl.get(i));
                        }
                        dynamicObject = existDy;
                        entityCtrlList.set(index, existDy);
                    }
                }
                // seq is renumbered from 1 across the whole entry collection, merged entries
                // included. For example, two stored entries plus one new one become seq 1, 2, 3.
                DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
                for (int i = 0; i < collection.size(); i++) {
                    collection.get(i).set("seq", i + 1);
                }
                index++;
            }
            // If every record was removed as a duplicate, no save runs and the method still
            // returns true.
            if (!entityCtrlList.isEmpty()) {
                DynamicObject[] dataEntities = entityCtrlList.toArray(new DynamicObject[]{});
                // The save operation's result is not inspected, so true only means validation
                // passed and the save was issued.
                OperationServiceHelper.executeOperate("save", "hrcs_entityctrl", dataEntities, OperateOption.create());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false at the first record that fails a rule, and also for any exception, which is
     * logged. Each record needs an entity type with an id, at least one entry, and per entry a
     * propkey, a dimension with an id and an authrange. Every propkey must be a field of the
     * entity and every dimension must exist.
     */
    private boolean checkEntityCtrl(List<DynamicObject> entityCtrlList) {
        try {
            if (CollectionUtils.isEmpty(entityCtrlList)) {
                LOGGER.info("HRCSPermManageService createEntityCtrl fail,entityCtrlList is empty");
                return false;
            }
            for (DynamicObject dynamicObject : entityCtrlList) {
                if (dynamicObject.get("entitytype") == null || HRStringUtils.isEmpty(dynamicObject.getString("entitytype.id"))) {
                    LOGGER.info("HRCSPermManageService createEntityCtrl fail,entityType is empty");
                    return false;
                }
                DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(entryEntity) || entryEntity.size() == 0) {
                    LOGGER.info("HRCSPermManageService createEntityCtrl fail,entryEntity is empty");
                    return false;
                }
                for (DynamicObject entryDy : entryEntity) {
                    if (HRStringUtils.isEmpty(entryDy.getString("propkey")) || null == entryDy.get("dimension") || HRStringUtils.isEmpty(entryDy.getString("dimension.id"))
                            || HRStringUtils.isEmpty(entryDy.getString("authrange"))) {
                        LOGGER.info("HRCSPermManageService createEntityCtrl fail,entryEntity field is empty");
                        return false;
                    }
                }
                List<String> propKeys = entryEntity.stream()
                        .map(entryDy -> entryDy.getString("propkey"))
                        .collect(Collectors.toList());
                // The entity type's primary key serves as the entity number. It is used for both
                // the metadata lookup and the bos_entityobject load.
                String entityNumber = (String)getDynamicObjectPk(dynamicObject.get("entitytype"));
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                if (mainEntityType == null) {
                    LOGGER.info("HRCSPermManageService createEntityCtrl fail,entityType is not exist");
                    return false;
                }
                HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_entityobject");
                DynamicObject dy = helper.loadSingle(entityNumber);
                // Whether the entity is dynamic or virtual is passed to the property parser.
                // Together with the flag to include child-entity properties, this determines which
                // field ids count as valid propkeys.
                boolean dynOrVir = EntityCtrlServiceHelper.isDynOrVir(dy);
                Map<String, Object> customParams = new HashMap<>();
                customParams.put("paramEntityName", entityNumber);
                customParams.put("isDynamicFormType", dynOrVir);
                customParams.put("param_ifShowSonEntityProp", String.valueOf(Boolean.TRUE));
                customParams.put("mainorgfield", mainEntityType.getMainOrg());
                // The "1=1" filter and an empty list mean no extra restriction on the parsed
                // properties. An empty result rejects the record outright.
                List<Map<String, String>> propertyMapInEntity = new ChoiceFieldPageCustomQueryService().parsePropertySub(mainEntityType, null, customParams, "1=1", new ArrayList<>(10));
                if (CollectionUtils.isEmpty(propertyMapInEntity)) {
                    LOGGER.info("HRCSPermManageService createEntityCtrl fail,entryEntity propKey is not exist");
                    return false;
                }
                List<String> propKeyList = propertyMapInEntity.stream()
                        .map(map -> map.get("field_id"))
                        .collect(Collectors.toList());
                // Every submitted propkey must appear among the parsed field ids. For example, a
                // propkey of a field not returned by the parser fails here.
                if (!propKeyList.containsAll(propKeys)) {
                    LOGGER.info("HRCSPermManageService createEntityCtrl fail,entryEntity propKey is not exist");
                    return false;
                }
                List<Long> dimensions = entryEntity.stream()
                        .map(entryDy -> (Long)getDynamicObjectPk(entryDy.get("dimension")))
                        .collect(Collectors.toList());
                HRBaseServiceHelper dimensionHelper = new HRBaseServiceHelper("hrcs_dimension");
                DynamicObjectCollection collection = dimensionHelper.queryOriginalCollection("id",new QFilter[] { new QFilter("id", "in", dimensions) });
                List<Long> dimensionIds = collection.stream()
                        .map(dimensionDy -> dimensionDy.getLong("id"))
                        .collect(Collectors.toList());
                // Repeated dimension ids in the entries are allowed, since containsAll only checks
                // membership against the ids found in hrcs_dimension.
                if (!dimensionIds.containsAll(dimensions)) {
                    LOGGER.info("HRCSPermManageService createEntityCtrl fail,entryEntity dimension is not exist");
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.error("checkEntityCtrl error:", e);
            return false;
        }
    }

    /**
     * Returns the "id" of a DynamicObject. Any other value, including a raw id or null, is
     * returned unchanged.
     */
    private Object getDynamicObjectPk(Object dynamicObject) {
        return dynamicObject instanceof DynamicObject ? ((DynamicObject) dynamicObject).get("id") : dynamicObject;
    }
}
