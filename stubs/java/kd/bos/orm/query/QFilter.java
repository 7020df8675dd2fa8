/* Stand-in for the host platform's query filter: plain, in-memory; not the host's code. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** property op value, with "=", "in", ">=", "<="; and/or join further filters left to right. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nexts = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nexts.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nexts.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    /** Whether the row passes: this condition, then each joined filter in the order added. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] next : nexts) {
            QFilter f = (QFilter) next[1];
            result = (Boolean) next[0] ? result && f.test(row) : result || f.test(row);
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        Object v = plain(row.get(property));
        switch (cp) {
            case "=":
                return same(v, plain(value));
            case "in":
                Collection<?> list = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of();
                return list.stream().anyMatch(x -> same(v, plain(x)));
            case ">=":
                return v != null && compare(v, plain(value)) >= 0;
            case "<=":
                return v != null && compare(v, plain(value)) <= 0;
            // Only "=", "in", ">=" and "<=" are handled here, and any other operator throws, while
            // the host's QFilter also accepts others such as ">", "<" and "like".
            default:
                throw new IllegalArgumentException("Unsupported filter operator: " + cp);
        }
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    /** Numbers by value, dates as points in time (a LocalDate is the start of its day), anything else by its text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof LocalDate || b instanceof LocalDate || a instanceof LocalDateTime || b instanceof LocalDateTime) {
            return time(a).compareTo(time(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static LocalDateTime time(Object v) {
        if (v instanceof java.sql.Date) {
            return ((java.sql.Date) v).toLocalDate().atStartOfDay();
        }
        if (v instanceof Date) {
            return ((Date) v).toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        }
        if (v instanceof LocalDate) {
            return ((LocalDate) v).atStartOfDay();
        }
        return v instanceof LocalDateTime ? (LocalDateTime) v : LocalDate.parse(v.toString().substring(0, 10)).atStartOfDay();
    }
}
