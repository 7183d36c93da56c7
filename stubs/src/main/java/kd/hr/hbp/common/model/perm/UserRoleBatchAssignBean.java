/*
 * Stand-in for the HR base platform's one assignment of a batch: a plain bean.
 */
package kd.hr.hbp.common.model.perm;

import java.util.Date;
import java.util.Map;

public class UserRoleBatchAssignBean {

    private Long userId;
    private String roleNumber;
    private Date validStart;
    private Date validEnd;
    private boolean customData;
    private Map<Long, UserBucaPermDataParam> bucaPermData;
    private Long creatorId;

    public Long getUserId() {
        return userId;
    }

    public String getRoleNumber() {
        return roleNumber;
    }

    public Date getValidStart() {
        return validStart;
    }

    public Date getValidEnd() {
        return validEnd;
    }

    public boolean isCustomData() {
        return customData;
    }

    public Map<Long, UserBucaPermDataParam> getBucaPermData() {
        return bucaPermData;
    }

    public Long getCreatorId() {
        return creatorId;
    }
}
