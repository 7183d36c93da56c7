/*
 * One grant: a user's role relation, with the role's intersection flag ("1" = intersection role).
 */
package kd.hr.hrcs.common.model;

/**
 * Bean form of a grant: UserRoleServiceHelperWithCache caches lists of it as JSON and reads them
 * back as UserRoleInfo[].
 */
public class UserRoleInfo {

    /**
     * Id of the user-role relation row.
     */
    private long relatId;
    /**
     * Held as text, unlike the long user and relation ids.
     */
    private String roleId;
    private long userId;
    private boolean customenable;
    private String intersection;

    public long getRelatId() {
        return relatId;
    }

    public void setRelatId(long relatId) {
        this.relatId = relatId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isCustomenable() {
        return customenable;
    }

    public void setCustomenable(boolean customenable) {
        this.customenable = customenable;
    }

    public String getIntersection() {
        return intersection;
    }

    public void setIntersection(String intersection) {
        this.intersection = intersection;
    }
}
