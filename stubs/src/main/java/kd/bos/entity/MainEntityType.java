/*
 * Stand-in for the platform's entity metadata: one entity (or entry) read from hr-entities.json.
 * A property spec is "type", "type column" or either with "|label"; a type that names another
 * entity makes a reference, stored as its id in column f + name + id.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

public class MainEntityType {

    public static final class Prop {
        public final String name;
        public final String type;
        public final String column;
        public final String label;

        Prop(String name, String spec) {
            String[] labelled = spec.split("\\|", 2);
            String[] parts = labelled[0].trim().split(" +");
            this.name = name;
            this.type = parts[0];
            this.column = parts.length > 1 ? parts[1] : "f" + name + (isScalar(type) ? "" : "id");
            this.label = labelled.length > 1 ? labelled[1] : name;
        }

        private static boolean isScalar(String type) {
            return type.matches("text|long|int|bool|date|locale");
        }
    }

    private final String name;
    private final String table;
    private final boolean stringPk;
    private final String parentColumn;
    private final String mainOrg;
    private final Map<String, Prop> props = new LinkedHashMap<>();
    private final Map<String, MainEntityType> entries = new LinkedHashMap<>();

    MainEntityType(String name, JsonNode node) {
        this.name = name;
        this.table = node.path("table").asText(null);
        this.stringPk = "string".equals(node.path("pk").asText());
        this.parentColumn = node.path("parent").asText(null);
        this.mainOrg = node.path("mainorg").asText(null);
        node.path("props").fields().forEachRemaining(f -> props.put(f.getKey(), new Prop(f.getKey(), f.getValue().asText())));
        if (parentColumn != null) {
            props.put("seq", new Prop("seq", "int fseq"));
        }
        node.path("entries").fields().forEachRemaining(f -> entries.put(f.getKey(), new MainEntityType(f.getKey(), f.getValue())));
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public boolean isStringPk() {
        return stringPk;
    }

    /** Column of an entry table that holds its parent's id; null for a main entity. */
    public String getParentColumn() {
        return parentColumn;
    }

    public String getPkColumn() {
        return parentColumn == null ? "fid" : "fentryid";
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public Map<String, Prop> getProperties() {
        return props;
    }

    public Map<String, MainEntityType> getEntries() {
        return entries;
    }
}
