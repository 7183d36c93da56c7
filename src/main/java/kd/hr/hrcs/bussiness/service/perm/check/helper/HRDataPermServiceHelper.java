/*
 * Data-permission helpers for the property keys that callers pass.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import org.apache.commons.lang3.StringUtils;

public class HRDataPermServiceHelper {

    /** The property key without surrounding blanks and without a trailing ".id"; null stays null. */
    public static String trimDataPermPropKey(String propKey) {
        return StringUtils.removeEnd(StringUtils.trim(propKey), ".id");
    }
}
