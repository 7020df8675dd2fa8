/* Stand-in for the host platform's data set: plain, in-memory; not the host's code. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Rows of named values, iterated once or many times. */
public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<Map<String, Object>> rows) {
        rows.forEach(r -> this.rows.add(new Row(r)));
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /**
     * Closing does nothing in this stub, so rows stay readable afterwards; the platform's DataSet
     * frees its resources when closed.
     */
    @Override
    public void close() {
    }

    public Join join(DataSet right, JoinType type) {
        return new Join(this, right, type);
    }

    /** Sorts by fields like "modifydate desc" (asc when not said); nulls first. */
    public DataSet orderBy(String[] fields) {
        List<Row> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> {
            for (String spec : fields) {
                String[] parts = spec.trim().split("\\s+");
                int c = compare(a.get(parts[0]), b.get(parts[0]));
                if (c != 0) {
                    return parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? -c : c;
                }
            }
            return 0;
        });
        List<Map<String, Object>> out = new ArrayList<>();
        sorted.forEach(r -> out.add(r.values));
        return new DataSet(out);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object x, Object y) {
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        return x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable) x).compareTo(y) : x.toString().compareTo(y.toString());
    }

    /** join(...).on(left, right).select(leftFields, rightFields).finish(); keys match by their text. */
    public static class Join {
        private final DataSet left;
        private final DataSet right;
        private final JoinType type;
        private String leftKey;
        private String rightKey;
        private String[] leftFields;
        private String[] rightFields;

        Join(DataSet left, DataSet right, JoinType type) {
            this.left = left;
            this.right = right;
            this.type = type;
        }

        public Join on(String leftField, String rightField) {
            leftKey = leftField;
            rightKey = rightField;
            return this;
        }

        public Join select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        public DataSet finish() {
            List<Map<String, Object>> out = new ArrayList<>();
            Map<Row, Boolean> matched = new IdentityHashMap<>();
            for (Row l : left.rows) {
                boolean any = false;
                for (Row r : right.rows) {
                    Object lv = l.get(leftKey);
                    Object rv = r.get(rightKey);
                    if (lv != null && rv != null && Objects.equals(lv.toString(), rv.toString())) {
                        out.add(merge(l, r));
                        matched.put(r, true);
                        any = true;
                    }
                }
                if (!any && (type == JoinType.LEFT || type == JoinType.FULL)) {
                    out.add(merge(l, null));
                }
            }
            if (type == JoinType.RIGHT || type == JoinType.FULL) {
                right.rows.stream().filter(r -> !matched.containsKey(r)).forEach(r -> out.add(merge(null, r)));
            }
            return new DataSet(out);
        }

        private Map<String, Object> merge(Row l, Row r) {
            Map<String, Object> m = new LinkedHashMap<>();
            Arrays.stream(leftFields).forEach(f -> m.put(f, l == null ? null : l.get(f)));
            Arrays.stream(rightFields).forEach(f -> m.put(f, r == null ? null : r.get(f)));
            return m;
        }
    }
}
