/*
 * Stand-in for the platform's data object: the values of one entity row by property name, its
 * id under "id". A dotted path ("group.number") reads through a referenced object; a reference
 * read as a scalar gives its id.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class DynamicObject {

    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return type != null && type.getEntries().containsKey(path) ? getDynamicObjectCollection(path) : values.get(path);
        }
        Object head = get(path.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String path) {
        Object value = scalar(get(path));
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = scalar(get(path));
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String path) {
        Object value = scalar(get(path));
        return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
    }

    public LocaleString getLocaleString(String path) {
        return (LocaleString) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name,
                key -> new DynamicObjectCollection(type.getEntries().get(key)));
    }

    /** The value as a column holds it: a referenced object gives its id. */
    public static Object scalar(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
