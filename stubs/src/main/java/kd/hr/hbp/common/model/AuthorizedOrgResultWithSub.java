/*
 * Stand-in for the HR base platform's result model: a plain bean.
 */
package kd.hr.hbp.common.model;

public class AuthorizedOrgResultWithSub {

    private final boolean hasAllOrgPerm;

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }
}
