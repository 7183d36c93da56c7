/*
 * Stand-in for the platform's ORM over the H2 database of DB: an entity's rows are loaded into
 * DynamicObjects (references resolved one level, entries as collections), then filtered, ordered
 * and paged in memory. Save inserts or updates the row and replaces its entry rows.
 */
package kd.bos.orm;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;

public class ORM {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ORM create() {
        return new ORM();
    }

    /** The selected fields (dotted paths allowed) of the objects that pass, ordered, from row start. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys, int start, int limit, WithDistinctable distinct) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject object : query(entityName, filters, orderBys)) {
            Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String field : selectFields.split(",")) {
                row.put(field.trim(), DynamicObject.scalar(object.get(field.trim())));
            }
            rows.add(row);
        }
        if (distinct != null) {
            rows = new ArrayList<>(new LinkedHashSet<>(rows));
        }
        return new DataSet(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
    }

    /** The entity's objects that pass every filter, ordered by "field [desc], ..." when given. */
    public static List<DynamicObject> query(String entityName, QFilter[] filters, String orderBys) {
        List<DynamicObject> objects = read(type(entityName), null, new HashMap<>());
        objects.removeIf(object -> !passes(object, filters));
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String orderBy : orderBys.split(",")) {
                String[] parts = orderBy.trim().split(" +");
                Comparator<DynamicObject> next = Comparator.comparing(object -> (Comparable) DynamicObject.scalar(object.get(parts[0])),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                next = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next;
                order = order == null ? next : order.thenComparing(next);
            }
            objects.sort(order);
        }
        return objects;
    }

    public static DynamicObject loadById(String entityName, Object pk) {
        List<DynamicObject> objects = read(type(entityName), pk, new HashMap<>());
        return objects.isEmpty() ? null : objects.get(0);
    }

    public static void save(DynamicObject object) {
        MainEntityType type = object.getDataEntityType();
        Object id = newIdIfAbsent(object);
        write(type, object, null);
        type.getEntries().forEach((name, entry) -> {
            DB.execute("delete from " + entry.getTable() + " where " + entry.getParentColumn() + " = ?", id);
            List<DynamicObject> rows = object.getDynamicObjectCollection(name);
            for (int i = 0; i < rows.size(); i++) {
                newIdIfAbsent(rows.get(i));
                if (rows.get(i).getLong("seq") == 0) {
                    rows.get(i).set("seq", i + 1);
                }
                write(entry, rows.get(i), id);
            }
        });
    }

    public static void delete(String entityName, List<Object> pks) {
        MainEntityType type = type(entityName);
        if (pks.isEmpty()) {
            return;
        }
        String marks = pks.stream().map(pk -> "?").collect(Collectors.joining(","));
        for (MainEntityType entry : type.getEntries().values()) {
            DB.execute("delete from " + entry.getTable() + " where " + entry.getParentColumn() + " in (" + marks + ")", pks.toArray());
        }
        DB.execute("delete from " + type.getTable() + " where fid in (" + marks + ")", pks.toArray());
    }

    /** A property value from a column or JSON value; refs caches referenced objects by entity. */
    public static Object toValue(MainEntityType.Prop prop, Object raw, Map<String, Map<Object, DynamicObject>> refs) {
        if (raw == null || raw instanceof DynamicObject) {
            return raw;
        }
        switch (prop.type) {
            case "text": return raw.toString();
            case "long": return raw instanceof Number ? ((Number) raw).longValue() : Long.valueOf(raw.toString());
            case "int": return raw instanceof Number ? ((Number) raw).intValue() : Integer.valueOf(raw.toString());
            case "bool": return raw instanceof Boolean ? raw : "1".equals(raw.toString()) || "true".equals(raw.toString());
            case "date": return raw instanceof Date ? raw : MAPPER.convertValue(raw, Date.class);
            case "locale": return raw instanceof String ? readLocale((String) raw) : MAPPER.convertValue(raw, LocaleString.class);
            default:
                MainEntityType refType = EntityMetadataCache.getDataEntityType(prop.type);
                Object id = refType != null && refType.isStringPk() ? raw.toString() : Long.valueOf(raw.toString());
                DynamicObject ref = null;
                if (refs != null && refType != null && refType.getTable() != null) {
                    ref = refs.computeIfAbsent(prop.type, key -> read(refType, null, null).stream()
                            .collect(Collectors.toMap(DynamicObject::getPkValue, o -> o))).get(id);
                }
                if (ref == null) {
                    ref = new DynamicObject(refType);
                    ref.set("id", id);
                }
                return ref;
        }
    }

    public static MainEntityType type(String entityName) {
        return Objects.requireNonNull(EntityMetadataCache.getDataEntityType(entityName), "unknown entity " + entityName);
    }

    private static List<DynamicObject> read(MainEntityType type, Object pk, Map<String, Map<Object, DynamicObject>> refs) {
        String sql = "select * from " + type.getTable() + (pk == null ? "" : " where fid = ?") + " order by fid";
        List<Map<String, Object>> rows = pk == null ? DB.query(sql) : DB.query(sql, pk);
        Map<Object, DynamicObject> objects = new HashMap<>();
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            DynamicObject object = fromRow(type, row, refs);
            objects.put(object.getPkValue(), object);
            result.add(object);
        }
        if (refs == null || result.isEmpty()) {
            return result;
        }
        type.getEntries().forEach((name, entry) -> {
            String entrySql = "select * from " + entry.getTable()
                    + (pk == null ? "" : " where " + entry.getParentColumn() + " = ?") + " order by fseq";
            for (Map<String, Object> row : pk == null ? DB.query(entrySql) : DB.query(entrySql, pk)) {
                DynamicObject parent = objects.get(row.get(entry.getParentColumn()));
                if (parent != null) {
                    parent.getDynamicObjectCollection(name).add(fromRow(entry, row, refs));
                }
            }
        });
        return result;
    }

    private static DynamicObject fromRow(MainEntityType type, Map<String, Object> row, Map<String, Map<Object, DynamicObject>> refs) {
        DynamicObject object = new DynamicObject(type);
        object.set("id", row.get(type.getPkColumn()));
        type.getProperties().values().forEach(prop -> object.set(prop.name, toValue(prop, row.get(prop.column), refs)));
        return object;
    }

    private static boolean passes(DynamicObject object, QFilter[] filters) {
        List<QFilter> given = filters == null ? Collections.emptyList()
                : Arrays.stream(filters).filter(Objects::nonNull).collect(Collectors.toList());
        // a filter on an entry is met by one entry row, all its conditions together
        String entry = given.stream().flatMap(filter -> filter.getProperties().stream())
                .map(path -> path.split("\\.")[0]).filter(object.getDataEntityType().getEntries()::containsKey)
                .findFirst().orElse(null);
        if (entry == null) {
            return given.stream().allMatch(filter -> filter.test(object));
        }
        for (DynamicObject row : object.getDynamicObjectCollection(entry)) {
            DynamicObject view = new DynamicObject(object.getDataEntityType());
            view.set("id", object.getPkValue());
            object.getDataEntityType().getProperties().keySet().forEach(name -> view.set(name, object.get(name)));
            view.getDynamicObjectCollection(entry).add(row);
            if (given.stream().allMatch(filter -> filter.test(view))) {
                return true;
            }
        }
        return false;
    }

    private static Object newIdIfAbsent(DynamicObject object) {
        Object id = object.getPkValue();
        if (id == null || "".equals(id) || id instanceof Number && ((Number) id).longValue() == 0) {
            long next = DB.nextId();
            id = object.getDataEntityType().isStringPk() ? String.valueOf(next) : next;
            object.set("id", id);
        }
        return id;
    }

    private static void write(MainEntityType type, DynamicObject object, Object parentId) {
        List<String> columns = new ArrayList<>(Collections.singletonList(type.getPkColumn()));
        List<Object> values = new ArrayList<>(Collections.singletonList(object.getPkValue()));
        if (parentId != null) {
            columns.add(type.getParentColumn());
            values.add(parentId);
        }
        for (MainEntityType.Prop prop : type.getProperties().values()) {
            if (!columns.contains(prop.column)) {
                columns.add(prop.column);
                values.add(toColumn(object.get(prop.name)));
            }
        }
        DB.execute("merge into " + type.getTable() + " (" + String.join(",", columns) + ") key (" + type.getPkColumn()
                + ") values (" + columns.stream().map(c -> "?").collect(Collectors.joining(",")) + ")", values.toArray());
    }

    private static Object toColumn(Object value) {
        value = DynamicObject.scalar(value);
        if (value instanceof Map) {
            try {
                return MAPPER.writeValueAsString(value);
            } catch (JsonProcessingException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
    }

    private static LocaleString readLocale(String json) {
        try {
            return MAPPER.readValue(json, LocaleString.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
