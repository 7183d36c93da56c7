/*
 * Stand-in for the platform's entry rows of one object.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final MainEntityType type;

    public DynamicObjectCollection(MainEntityType type) {
        this.type = type;
    }

    /** Adds and returns a new, empty row of the entry. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
