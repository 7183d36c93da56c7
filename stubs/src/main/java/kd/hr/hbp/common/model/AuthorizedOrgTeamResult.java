/*
 * Stand-in for the HR base platform's result model: a plain bean.
 */
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgTeamResult {

    private final boolean hasAllOrgTeamPerm;
    private final List<Long> hasPermOrgTeams;

    public AuthorizedOrgTeamResult(boolean hasAllOrgTeamPerm) {
        this(hasAllOrgTeamPerm, new ArrayList<>());
    }

    public AuthorizedOrgTeamResult(boolean hasAllOrgTeamPerm, List<Long> hasPermOrgTeams) {
        this.hasAllOrgTeamPerm = hasAllOrgTeamPerm;
        this.hasPermOrgTeams = hasPermOrgTeams;
    }

    public boolean isHasAllOrgTeamPerm() {
        return hasAllOrgTeamPerm;
    }

    public List<Long> getHasPermOrgTeams() {
        return hasPermOrgTeams;
    }
}
