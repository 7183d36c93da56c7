/*
 * Data-permission service: the admin orgs, org teams, dimension values, structure projects and
 * rows that a user may see for an entity and permission item, and the users that hold a range.
 */
package kd.hr.hrcs.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.model.AuthorizedStructResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.model.DimValueResultWithSub;

/**
 * Results flagged true carry no value list; the shown helpers build them with true when the range
 * look-up returns null, and with false plus the values otherwise.
 */
public interface IHRCSBizDataPermissionService {

    AuthorizedOrgResult getAuthorizedAdminOrgSet(Long userId, String appId, String entityNumber, String permItemId, String propKey);

    /**
     * bsedTime and bsledTime are a pair of date bounds, the same pair that
     * HROrgTeamServiceHelper.calAuthorizedOrgTeamsResult takes; in getSubOrgs, structure rows must
     * end on or after the first and start on or before the second.
     */
    AuthorizedOrgResult getAuthorizedAdminOrgSetWithDate(Long userId, String appId, String entityNumber, String permItemId, String propKey, Date bsedTime, Date bsledTime);

    AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String appId, String entityNumber, String permItemId, String propKey);

    AuthorizedOrgResult getAuthorizedAdminOrgsF7WithDate(Long userId, String appId, String entityNumber, String permItemId, String propKey, Date bsedTime, Date bsledTime);

    /**
     * AuthorizedOrgResultWithSub holds orgs granted with subordinates apart from orgs granted
     * alone, as HRAdminOrgServiceHelper builds it.
     */
    AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(Long userId, String appId, String entityNumber, String permItemId, String propKey);

    AuthorizedOrgResultWithSub getAuthorizedAdminOrgsF7WithSubInfo(Long userId, String appId, String entityNumber, String permItemId, String propKey);

    /**
     * The deprecated overloads take isEnabled or checkDimRelat flags, and several of them take no
     * propKey.
     */
    @Deprecated
    AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String appId, String entityNumber, String permItemId,boolean isEnabled, boolean checkDimRelat);

    @Deprecated
    AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String appId, String entityNumber, String permItemId,boolean isEnabled);

    @Deprecated
    AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String appId, String entityNumber, String permItemId, String propKey, boolean isEnabled, boolean checkDimRelat);

    @Deprecated
    AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String appId, String entityNumber, String permItemId, String propKey, boolean isEnabled);

    @Deprecated
    AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSubInfo(Long userId, String appId, String entityNumber, String permItemId, boolean checkDimRelat);

    @Deprecated
    AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSubInfo(Long userId, String appId, String entityNumber, String permItemId);

    @Deprecated
    AuthorizedOrgResultWithSub getAuthorizedAdminOrgsF7WithSubInfo(Long userId, String appId, String entityNumber, String permItemId, String propKey, boolean checkDimRelat);

    /**
     * HRBizPermServiceHelper.getAllAdminOrgs has this signature; there a null isEnabled builds no
     * enable condition.
     */
    @Deprecated
    List<Long> getAllAdminOrgs(Boolean isEnabled);

    /**
     * The Long and String variants of the F7 range differ only in the element type of the list.
     */
    @Deprecated
    List<Long> getAuthorizedF7RangeLong(long userId, String appId, String entityNumber, String permItemId, String propKey);

    @Deprecated
    List<String> getAuthorizedF7RangeString(long userId, String appId, String entityNumber, String permItemId, String propKey);

    @Deprecated
    boolean isIgnoreEntityDataRule(String appId, String entityNumber);

    @Deprecated
    QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> customParam);

    @Deprecated
    List<Long> getAuthorizedDataRangeLong(long userId, String appId, String entityNumber, String permItemId);

    AuthorizedOrgTeamResult getAuthorizedOrgTeams(Long userId, String appId, String entityNumber, String permItemId, String propKey);

    AuthorizedOrgTeamResult getAuthorizedOrgTeamsF7(Long userId, String appId, String entityNumber, String permItemId, String propKey);

    AuthorizedOrgTeamResult getAuthorizedOrgTeamsWithDate(Long userId, String appId, String entityNumber, String permItemId, String propKey, Date bsedTime, Date bsledTime);

    AuthorizedOrgTeamResult getAuthorizedOrgTeamsF7WithDate(Long userId, String appId, String entityNumber, String permItemId, String propKey, Date bsedTime, Date bsledTime);

    /**
     * The dimension is named by number here, while HRBizPermServiceHelper.getEntityDimValue takes
     * a dimension id.
     */
    DimValueResult getEntityDimValue(Long userId, String appId, String entityNumber, String permItemId, String dimNumber);

    DimValueResultWithSub getEntityDimValueWithSub(Long userId, String appId, String entityNumber, String permItemId, String dimNumber);

    /**
     * HRAdminOrgServiceHelper reads from such a customParam the structure project under
     * hr_dataperm_structprojectid, falling back to the admin structure when it is absent, and the
     * date bounds under hr_dataperm_bsedtime and hr_dataperm_bsledtime.
     */
    AuthorizedOrgResult getUserAdminOrgs(Long userId, String appId, String entityNumber, String permItemId, String propKey, Map<String, Object> customParam);

    AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String appId, String entityNumber, String permItemId, String propKey, Map<String, Object> customParam);

    AuthorizedOrgResultWithSub getUserAdminOrgsWithSub(Long userId, String appId, String entityNumber, String permItemId, String propKey, Map<String, Object> customParam);

    AuthorizedOrgResultWithSub getUserAdminOrgsF7WithSub(Long userId, String appId, String entityNumber, String permItemId, String propKey, Map<String, Object> customParam);

    /**
     * AuthorizedStructResult lists structure project ids; HRUserStructProjectServiceHelper sorts
     * them by number.
     */
    AuthorizedStructResult getUserStructProjects(Long userId, String appId, String entityNumber, String permItemId, String propKey, Map<String, Object> customParam);

    AuthorizedStructResult getUserStructProjectsF7(Long userId, String appId, String entityNumber, String permItemId, String propKey, Map<String, Object> customParam);

    int getUserCount(String appId, String entityNumber, String permItemId);

    /**
     * page and pageSize select a slice of the results.
     */
    Map<Long, DimValueResult> getUserDimValue(String appId, String entityNumber, String permItemId, String dimNumber, int page, int pageSize);

    HrApiResponse<Map<String, Object>> getUserListByAdminOrg(String appId, String entityNumber, String roleNumber, Long adminOrgId);

    /**
     * propValueMap maps property keys to the values to be checked.
     */
    boolean hasDataPermByPropValues(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> propValueMap);

    String getOrgTreePermPropCfg(String entityNumber);
}
