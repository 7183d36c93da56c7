/*
 * Stand-in for the HR base platform's result model: a plain bean.
 */
package kd.hr.hbp.common.model;

public class AuthorizedOrgTeamResult {

    private final boolean hasAllOrgTeamPerm;

    public AuthorizedOrgTeamResult(boolean hasAllOrgTeamPerm) {
        this.hasAllOrgTeamPerm = hasAllOrgTeamPerm;
    }

    public boolean isHasAllOrgTeamPerm() {
        return hasAllOrgTeamPerm;
    }
}
