/*
 * Stand-in for the HR base platform's result model: a plain bean.
 */
package kd.hr.hbp.common.model;

import java.util.HashSet;
import java.util.Set;

public class DimValueResult {

    private final boolean hasAllPerm;
    private final Set<String> values;

    public DimValueResult(boolean hasAllPerm) {
        this(hasAllPerm, new HashSet<>());
    }

    public DimValueResult(boolean hasAllPerm, Set<String> values) {
        this.hasAllPerm = hasAllPerm;
        this.values = values;
    }

    public boolean isHasAllPerm() {
        return hasAllPerm;
    }

    public Set<String> getValues() {
        return values;
    }
}
