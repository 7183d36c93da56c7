/*
 * Stand-in for the platform's data set: rows held in memory, read once as an iterator, with the
 * join, select and count that the callers use.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<Row> rows = new ArrayList<>();
    private int position;

    public DataSet(List<Map<String, Object>> rows) {
        rows.forEach(values -> this.rows.add(new Row(values)));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(position++);
    }

    /** Rows of this set and the other whose key fields match; see {@link Join}. */
    public Join join(DataSet other) {
        return new Join(this, other);
    }

    /** Number of rows with a value in the field, or of distinct values. */
    public int count(String field, boolean distinct) {
        List<Object> values = new ArrayList<>();
        rows.subList(position, rows.size()).forEach(row -> values.add(row.get(field)));
        values.removeIf(Objects::isNull);
        return distinct ? new HashSet<>(values).size() : values.size();
    }

    @Override
    public void close() {
        position = rows.size();
    }

    public static class Join {
        private final DataSet left;
        private final DataSet right;
        private String leftField;
        private String rightField;
        private String[] fields;

        Join(DataSet left, DataSet right) {
            this.left = left;
            this.right = right;
        }

        public Join on(String leftField, String rightField) {
            this.leftField = leftField;
            this.rightField = rightField;
            return this;
        }

        public Join select(String[] fields) {
            this.fields = fields;
            return this;
        }

        /** Inner join: one row per matching pair, holding the selected fields of either side. */
        public DataSet finish() {
            List<Map<String, Object>> result = new ArrayList<>();
            for (Row l : left) {
                for (Row r : right.rows) {
                    if (l.get(leftField) != null && Objects.equals(l.get(leftField), r.get(rightField))) {
                        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                        row.putAll(r.values());
                        row.putAll(l.values());
                        if (fields != null) {
                            row.keySet().retainAll(selected());
                        }
                        result.add(row);
                    }
                }
            }
            return new DataSet(result);
        }

        private Set<String> selected() {
            Set<String> keep = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (String field : fields) {
                keep.add(field);
            }
            return keep;
        }
    }
}
