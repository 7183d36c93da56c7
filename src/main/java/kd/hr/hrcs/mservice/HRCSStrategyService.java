/*
 * Exposes the organisation authorisation-strategy operations as a service, and most methods simply
 * delegate to StrategyServiceHelper or StrategyApiServiceHelper. The three ForExt methods first
 * compute the base result. They then pass it, with the extra parameters, to IStrategyExtService
 * plugins through HRPluginProxy, and return the last non-null plugin answer instead when one
 * exists. Business-type lookups over more than 1000 organisations are split into chunks that run
 * on a shared five-thread pool. Each task copies the caller's RequestContext and appends to one
 * synchronized list.
 */
package kd.hr.hrcs.mservice;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.extpoint.strategy.IStrategyExtService;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hrcs.bussiness.service.StrategyServiceHelper;
import kd.hr.hrcs.bussiness.strategy.StrategyApiServiceHelper;
import kd.hr.hrcs.mservice.api.IHRCSStrategyService;

/**
 * 机构授权身份接口提供者
 */
public class HRCSStrategyService implements IHRCSStrategyService {

    private static final Log LOG = LogFactory.getLog(HRCSStrategyService.class);
    /**
     * Static, so every instance shares it, and capped at five threads; only getHrBuByBusinessType
     * submits work here, so at most five partition lookups run at the same time.
     */
    private static ExecutorService executorService = ThreadPools.newExecutorService("HRCSStrategyService.threadpool", 5);

    /**
     * 启用组织的授权策略
     * @param orgIds 组织ids
     * @return HRMServiceResult
     */
    @Override
    public HRMServiceResult enableStrategy(List<Long> orgIds){
        return StrategyServiceHelper.enableOrgStrategyByOrgTwice(orgIds);
    }

    /**
     * 禁用组织的授权策略
     * @param orgIdList 组织ids
     * @return HRMServiceResult
     */
    @Override
    public HRMServiceResult disableStrategy(List<Long> orgIdList) {
        return StrategyServiceHelper.disableStrategyByOrg(orgIdList);
    }

    /**
     * 组织变更后同步授权策略
     * @param list   组织 key：before value： after
     * @return HRMServiceResult
     */
    @Override
    public HRMServiceResult synStrategyAfterOrgChangedPassCompany(List<Map<Long, DynamicObject>> list){
        return StrategyServiceHelper.synStrategyAfterOrgChangedPassCompany(list);
    }

    /**
     * Looks up the HR business unit through the employee-management strategy, handing orgId and
     * bussinessFieldRelId to the helper and returning its map unchanged.
     */
    @Override
    public Map<String, Object> getHrbuFromManageEmpStrategy(Long orgId, Long personId, Long bussinessFieldRelId, Long perGroupId) {
        return StrategyServiceHelper.getHrbuFromManageEmpStrategy(orgId, bussinessFieldRelId);
    }

    /**
     * The base lookup runs first so that plugins receive it as resultTemp and can either keep it
     * or supply a replacement.
     */
    @Override
    public Map<String, Object> getHRBUFromManageEmpStrategyForExt(Long orgId, Long bussinessFieldRelId,
                                                                  Map<String, Object> extParams) {
        Map<String, Object> resultTemp = StrategyServiceHelper.getHrbuFromManageEmpStrategy(orgId, bussinessFieldRelId);
        // A new proxy is built on every call, with null for the first and last constructor
        // arguments and the extension interface's fully qualified name as its key.
        HRPluginProxy<IStrategyExtService> pluginProxy = new HRPluginProxy<>(null, IStrategyExtService.class,
                "kd.hr.hbp.business.extpoint.strategy.IStrategyExtService", null);
        List<Map<String, Object>> result = pluginProxy.callReplace(ext -> ext.getHRBUFromManageEmpStrategyForExt(orgId,
                bussinessFieldRelId, extParams, resultTemp));
        // Only the last entry of the plugin result list counts, so when several plugins answer the
        // later one wins; e.g. [A, B] returns B, while [A, null], an empty list or null fall back
        // to the base map.
        if (result != null && result.size() > 0 && result.get(result.size() - 1) != null) {
            return result.get(result.size() - 1);
        }
        return resultTemp;
    }

    @Override
    public Map<String, Object> getHRBUFromManageOrgStrategy(Long orgId, Long bussinessFieldRelId) {
        return StrategyServiceHelper.getHRBUFromManageOrgStrategy(orgId, bussinessFieldRelId);
    }

    @Override
    public Map<String, Object> getHRBUFromManageOrgStrategyForExt(Long orgId, Long bussinessFieldRelId,
                                                                  Map<String, Object> extParams) {
        // Same replace-or-keep flow as the employee variant, but the base value comes from the
        // organisation-management strategy.
        Map<String, Object> resultTemp = StrategyServiceHelper.getHRBUFromManageOrgStrategy(orgId, bussinessFieldRelId);
        HRPluginProxy<IStrategyExtService> pluginProxy = new HRPluginProxy<>(null, IStrategyExtService.class,
                "kd.hr.hbp.business.extpoint.strategy.IStrategyExtService", null);
        List<Map<String, Object>> result = pluginProxy.callReplace(ext -> ext.getHRBUFromManageOrgStrategyForExt(orgId,
                bussinessFieldRelId, extParams, resultTemp));
        if (result != null && result.size() > 0 && result.get(result.size() - 1) != null) {
            return result.get(result.size() - 1);
        }
        return resultTemp;
    }

    @Override
    public HRMServiceResult addStrategyByNewOrg(List<DynamicObject> orgList){
        return StrategyServiceHelper.enableOrgStrategyByOrg(orgList);
    }


    @Override
    public HRMServiceResult handleAdminOrgStrategyEntry(Long orgteamId, Long parentOrgteamId){
        return StrategyServiceHelper.handleJuniorAdminOrgStragyByParentOrgId(orgteamId, parentOrgteamId);
    }

    @Override
    public HRMServiceResult batchModifyStrategyByOrg(List<Map<String, Object>> params){
        return StrategyApiServiceHelper.batchModifyStrategyByOrg(params);
    }

    @Override
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType,
                                                         Long businessObjectId) {

        // Maps with at most 1000 keys go straight to the helper; above that the keys are chunked,
        // e.g. 2500 organisations give partitions of 1000, 1000 and 500, each looked up in its own
        // pool task.
        int partition = 1000;
        if (orgId2BusinessType.size() > partition) {
            List<Map<String, Long>> result = Collections
                    .synchronizedList(Lists.newArrayListWithExpectedSize(orgId2BusinessType.size()));
            // The key set is copied into a list so it can be partitioned; each sub-list is later
            // turned back into a map holding only its own organisations before the helper call.
            List<List<Long>> partitionList = Lists.partition(new ArrayList<>(orgId2BusinessType.keySet()), partition);
            // Captured on the calling thread because pool threads do not carry it; each task
            // installs a copy before the helper runs, so the lookup sees the caller's context.
            RequestContext requestContext = RequestContext.get();
            // The parallel stream submits each partition and waits on its future, so the method
            // returns only after every task has finished, and throws when one fails; entries are
            // appended as tasks complete, not in partition order.
            partitionList.parallelStream().forEach(list -> futureGet(executorService.submit(() -> {
                RequestContext.copyAndSet(requestContext);
                result.addAll(StrategyApiServiceHelper.getHrBuByBusinessType(
                    list.stream().collect(Collectors.toMap(Function.identity(), orgId2BusinessType::get)), businessObjectId));
            })));
            return result;
        }
        return StrategyApiServiceHelper.getHrBuByBusinessType(orgId2BusinessType, businessObjectId);
    }

    @Override
    public List<Map<String, Long>> getHRBUByBusinessTypeForExt(Map<Long, Set<Long>> orgId2BusinessType,
                                                               Long businessObjectId, Map<String, Object> extParams) {
        // Goes through the partitioned path above, so plugins receive the combined list even when
        // the input was split into chunks.
        List<Map<String, Long>> resultTemp = getHrBuByBusinessType(orgId2BusinessType, businessObjectId);
        HRPluginProxy<IStrategyExtService> pluginProxy = new HRPluginProxy<>(null, IStrategyExtService.class,
                "kd.hr.hbp.business.extpoint.strategy.IStrategyExtService", null);
        List<List<Map<String, Long>>> result = pluginProxy.callReplace(ext -> ext.getHRBUByBusinessTypeForExt(resultTemp,
                extParams));
        if (result != null && result.size() > 0 && result.get(result.size() - 1) != null) {
            return result.get(result.size() - 1);
        }
        return resultTemp;
    }

    @Override
    public Map<Long, Set<Long>> judgeStrategyExist4HrBu(Map<Long, Set<Long>> hrBuAndBusinessTypes) {
        return StrategyApiServiceHelper.judgeStrategyExist4HrBu(hrBuAndBusinessTypes);
    }

    /**
     * Blocks until the task ends; an interruption (kept on the thread) or task failure is logged
     * and thrown to the caller.
     */
    private <T> void futureGet(Future<T> future) {
        try {
            future.get();
        } catch (InterruptedException | ExecutionException exception) {
            LOG.warn("HRCSStrategyService--futureGet() error:", exception);
            if (exception instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException(exception);
        }
    }
}
