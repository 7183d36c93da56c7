/*
 * Stand-in for the HR base platform's result model: a plain bean.
 */
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResultWithSub {

    private final boolean hasAllOrgPerm;
    private final List<Long> hasPermOrgsWithSub;
    private final List<Long> hasPermOrgsWithoutSub;

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm) {
        this(hasAllOrgPerm, new ArrayList<>(), new ArrayList<>());
    }

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm, List<Long> hasPermOrgsWithSub, List<Long> hasPermOrgsWithoutSub) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgsWithSub = hasPermOrgsWithSub;
        this.hasPermOrgsWithoutSub = hasPermOrgsWithoutSub;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgsWithSub() {
        return hasPermOrgsWithSub;
    }

    public List<Long> getHasPermOrgsWithoutSub() {
        return hasPermOrgsWithoutSub;
    }
}
