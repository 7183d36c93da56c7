/*
 * Stand-in for the HR base platform's result model: a plain bean.
 */
package kd.hr.hbp.common.model;

public class DimValueResultWithSub {

    private final boolean hasAllPerm;

    public DimValueResultWithSub(boolean hasAllPerm) {
        this.hasAllPerm = hasAllPerm;
    }

    public boolean isHasAllPerm() {
        return hasAllPerm;
    }
}
