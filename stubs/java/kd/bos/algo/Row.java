/* Stand-in for the host platform's data set row: plain, in-memory; not the host's code. */
package kd.bos.algo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class Row {
    final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Row(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object v = values.get(field);
        return v == null ? null : v.toString();
    }

    public Date getDate(String field) {
        Object v = values.get(field);
        if (v instanceof LocalDate) {
            v = ((LocalDate) v).atStartOfDay();
        }
        if (v instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        }
        return (Date) v;
    }
}
