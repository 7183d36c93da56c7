/*
 * Stand-in for the HR base platform's result model: a plain bean.
 */
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedStructResult {

    private final boolean hasAllStructPerm;
    private final List<Long> hasPermStructProjects;

    public AuthorizedStructResult(boolean hasAllStructPerm) {
        this(hasAllStructPerm, new ArrayList<>());
    }

    public AuthorizedStructResult(boolean hasAllStructPerm, List<Long> hasPermStructProjects) {
        this.hasAllStructPerm = hasAllStructPerm;
        this.hasPermStructProjects = hasPermStructProjects;
    }

    public boolean isHasAllStructPerm() {
        return hasAllStructPerm;
    }

    public List<Long> getHasPermStructProjects() {
        return hasPermStructProjects;
    }
}
