/*
 * Stand-in for the HR base platform's result model: a plain bean.
 */
package kd.hr.hbp.common.model;

import java.util.HashSet;
import java.util.Set;

public class DimValueResultWithSub {

    private final boolean hasAllPerm;
    private final Set<String> valuesWithSub;
    private final Set<String> valuesWithoutSub;

    public DimValueResultWithSub(boolean hasAllPerm) {
        this(hasAllPerm, new HashSet<>(), new HashSet<>());
    }

    public DimValueResultWithSub(boolean hasAllPerm, Set<String> valuesWithSub, Set<String> valuesWithoutSub) {
        this.hasAllPerm = hasAllPerm;
        this.valuesWithSub = valuesWithSub;
        this.valuesWithoutSub = valuesWithoutSub;
    }

    public boolean isHasAllPerm() {
        return hasAllPerm;
    }

    public Set<String> getValuesWithSub() {
        return valuesWithSub;
    }

    public Set<String> getValuesWithoutSub() {
        return valuesWithoutSub;
    }
}
