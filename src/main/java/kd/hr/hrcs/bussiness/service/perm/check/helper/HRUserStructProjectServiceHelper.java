/*
 * Structure projects a user may use: the range of dimension structproject on the property.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.common.model.AuthorizedStructResult;
import kd.hr.hrcs.bussiness.service.perm.check.PermCheckService;

public class HRUserStructProjectServiceHelper {

    public static AuthorizedStructResult calUserStructProjects(Long userId, String appId, String entityNumber, String permItemId, String propKey, String methodSource, Map<String, Object> customParam) {
        // Range of the structproject dimension, read the same way as the admin-org ranges but with
        // no widening to subordinates.
        Map<String, Boolean> range = PermCheckService.getPropRange(userId, appId, entityNumber, permItemId, propKey, methodSource, "structproject");
        // Keys are parsed as Long and sorted by number, e.g. "12" and "3" give [3, 12]; a key that
        // is not a number throws NumberFormatException.
        return range == null ? new AuthorizedStructResult(true) : new AuthorizedStructResult(false,
                range.keySet().stream().map(Long::valueOf).sorted().collect(Collectors.toList()));
    }
}
