/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm;

import java.util.Map;

public class OrgTeamStructProjectServiceHelper {

    public static void resetStructProjectParam(Map<String, Object> customParam, String entityNumber, String propKey, String methodSource) {
        throw new UnsupportedOperationException("not yet written");
    }
}
