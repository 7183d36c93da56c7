/*
 * Stand-in for the HR base platform's dimension values of one check function in a user-role
 * assignment: a plain bean. Values by dimension number, without and with subordinates.
 */
package kd.hr.hbp.common.model.perm;

import java.util.List;
import java.util.Map;

public class UserBucaPermDataParam {

    private Map<String, List<String>> dimValues;
    private Map<String, List<String>> dimValuesWithSub;

    public Map<String, List<String>> getDimValues() {
        return dimValues;
    }

    public Map<String, List<String>> getDimValuesWithSub() {
        return dimValuesWithSub;
    }
}
