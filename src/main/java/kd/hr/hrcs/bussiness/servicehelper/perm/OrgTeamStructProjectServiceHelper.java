/*
 * The structure project (bos_org_structure view) that admin-org ranges are read in.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm;

import java.util.Map;

public class OrgTeamStructProjectServiceHelper {

    public static final String STRUCT_PROJECT_KEY = "hr_dataperm_structprojectid";
    /** The admin structure. */
    public static final long ADMIN_STRUCT_PROJECT = 11L;

    /** Names the admin structure in customParam when the caller named no structure project. */
    public static void resetStructProjectParam(Map<String, Object> customParam, String entityNumber, String propKey, String methodSource) {
        if (customParam.get(STRUCT_PROJECT_KEY) == null) {
            customParam.put(STRUCT_PROJECT_KEY, ADMIN_STRUCT_PROJECT);
        }
    }
}
