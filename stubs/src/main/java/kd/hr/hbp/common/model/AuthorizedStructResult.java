/*
 * Stand-in for the HR base platform's result model: a plain bean.
 */
package kd.hr.hbp.common.model;

public class AuthorizedStructResult {

    private final boolean hasAllStructPerm;

    public AuthorizedStructResult(boolean hasAllStructPerm) {
        this.hasAllStructPerm = hasAllStructPerm;
    }

    public boolean isHasAllStructPerm() {
        return hasAllStructPerm;
    }
}
