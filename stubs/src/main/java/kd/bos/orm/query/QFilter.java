/*
 * Stand-in for the platform's query filter, tested in memory against loaded objects. A path reads
 * through references and entry rows (any row may match); a reference compares by its id, numbers
 * and dates by value, anything else by its text. Joined filters are applied left to right.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonValue;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    /** Property paths of this filter and those joined to it. */
    public List<String> getProperties() {
        List<String> paths = new ArrayList<>(Collections.singletonList(property));
        nests.forEach(nest -> paths.addAll(((QFilter) nest[1]).getProperties()));
        return paths;
    }

    public boolean test(DynamicObject object) {
        boolean result = testSelf(object);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(object);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject object) {
        List<Object> candidates = new ArrayList<>();
        collect(object, property, candidates);
        for (Object candidate : candidates) {
            if (matches(candidate)) {
                return !cp.startsWith("not") && !"!=".equals(cp) && !"<>".equals(cp);
            }
        }
        return cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp);
    }

    private boolean matches(Object candidate) {
        switch (cp) {
            case "=": case "!=": case "<>":
                return compare(candidate, value) == 0;
            case "in": case "not in":
                return values().stream().anyMatch(v -> compare(candidate, v) == 0);
            case ">":
                return candidate != null && compare(candidate, value) > 0;
            case ">=":
                return candidate != null && compare(candidate, value) >= 0;
            case "<":
                return candidate != null && compare(candidate, value) < 0;
            case "<=":
                return candidate != null && compare(candidate, value) <= 0;
            // Any operator other than the ones listed throws here, while the platform's QFilter
            // also accepts operators such as like, not like, is null and is not null.
            default:
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof Collection) {
            ((Collection<?>) current).forEach(item -> collect(item, path, out));
        } else if (path.isEmpty()) {
            out.add(DynamicObject.scalar(current));
        } else if (current instanceof DynamicObject) {
            int dot = path.indexOf('.');
            Object next = ((DynamicObject) current).get(dot < 0 ? path : path.substring(0, dot));
            collect(next, dot < 0 ? "" : path.substring(dot + 1), out);
        } else if ("id".equals(path)) {
            out.add(current);
        } else {
            out.add(null);
        }
    }

    private static int compare(Object left, Object right) {
        right = DynamicObject.scalar(right);
        if (left == null || right == null) {
            return left == right ? 0 : -1;
        }
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left instanceof Date && right instanceof Date) {
            return Long.compare(((Date) left).getTime(), ((Date) right).getTime());
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Objects.equals(asBoolean(left), asBoolean(right)) ? 0 : -1;
        }
        return left.toString().compareTo(right.toString());
    }

    private static Boolean asBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equals(value.toString());
    }

    @JsonValue
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        nests.forEach(nest -> text.append(' ').append(nest[0]).append(' ').append(nest[1]));
        return text.append(')').toString();
    }
}
