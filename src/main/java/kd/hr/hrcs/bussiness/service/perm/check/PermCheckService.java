/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class PermCheckService {

    public static QFilter assembleUserPermQFilter(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> customParam) {
        throw new UnsupportedOperationException("not yet written");
    }
}
