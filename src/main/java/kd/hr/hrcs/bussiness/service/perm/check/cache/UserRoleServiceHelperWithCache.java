/*
 * A user's grants, kept in the runtime cache.
 */
package kd.hr.hrcs.bussiness.service.perm.check.cache;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.Lists;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.service.perm.HRPermCacheMgr;
import kd.hr.hrcs.bussiness.service.perm.check.PermCheckService;
import kd.hr.hrcs.common.model.UserRoleInfo;

/**
 * Answers from the runtime cache when it can: the first call for a key runs two queries and stores
 * the result as JSON, and later calls only parse that JSON.
 */
public class UserRoleServiceHelperWithCache {

    /** The user's grants valid today of enabled roles that have the permission item on the app's entity. */
    public static List<UserRoleInfo> queryUserRoleSetWithCache(long userId, String appId, String entityNumber, String permItemId) {
        // All four inputs go into the key, so another permission item for the same user and entity
        // gets its own cache entry.
        String key = userId + "|" + appId + "|" + entityNumber + "|" + permItemId;
        String json = HRPermCacheMgr.getCache(HRPermCacheMgr.getType4UserRole(), key);
        if (json == null) {
            // Ids of the perm_roleperm rows for this app, entity and item, used below as the role
            // ids of the grant filter; the set drops duplicates.
            Set<String> roleIds = Arrays.stream(new HRBaseServiceHelper("perm_roleperm").query("id", new QFilter[]{
                    new QFilter("roleperm.bizapp", "=", appId), new QFilter("roleperm.entity", "=", entityNumber),
                    new QFilter("roleperm.permitem", "=", permItemId)})).map(role -> role.getString("id")).collect(Collectors.toSet());
            // With no such role the empty set itself is serialised, so the grant query is skipped
            // and an empty array is cached for the key.
            json = SerializationUtils.toJsonString(roleIds.isEmpty() ? roleIds
                    : PermCheckService.queryGrants(new QFilter("user", "=", userId), new QFilter("role", "in", roleIds)));
            HRPermCacheMgr.putCache(HRPermCacheMgr.getType4UserRole(), key, json);
        }
        // Parsing on every call gives each caller its own list, so changing it leaves the cached
        // JSON untouched.
        return Lists.newArrayList(SerializationUtils.fromJsonString(json, UserRoleInfo[].class));
    }
}
