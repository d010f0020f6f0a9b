package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the platform's query filter, evaluated in memory on rows of the store:
 * =, !=, <>, >, >=, <, <=, in, not in, like, is null, is not null, joined left to right with
 * and/or. and/or change this filter and return it, as callers rely on. A numeric literal in the
 * property place is a constant ("1" = 1 is always true, "1" != 1 always false).
 */
public class QFilter implements Serializable {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private final String property;
    private final String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    /** A filter from a simple expression "property op ?" and its parameter. */
    public static QFilter of(String expression, Object... params) {
        java.util.regex.Matcher m = Pattern.compile("\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|like|in)\\s*\\?\\s*")
                .matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        return new QFilter(m.group(1), m.group(2), params.length > 0 ? params[0] : null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new QFilterNest("and", other));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** Puts a joined filter before the others. */
    public QFilter addFirstNest(QFilter other, String op) {
        nests.add(0, new QFilterNest(op, other));
        return this;
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new QFilterNest("or", other));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public List<QFilterNest> getNests(boolean deep) {
        return nests;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (QFilterNest nest : nests) {
            boolean other = nest.getFilter().test(row);
            result = "and".equals(nest.getOp()) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        if (property == null) {
            return true;
        }
        List<Object> actual = NUMBER.matcher(property).matches()
                ? List.of(property) : EntityStore.values(row, property);
        switch (cp) {
            case "!=":
            case "<>":
                return actual.stream().noneMatch(a -> same(a, value));
            case "in":
                return actual.stream().anyMatch(a -> EntityStore.asList(value).stream().anyMatch(v -> same(a, v)));
            case "not in":
                return actual.stream().noneMatch(a -> EntityStore.asList(value).stream().anyMatch(v -> same(a, v)));
            case "is null":
                return actual.stream().anyMatch(QFilter::isBlank);
            case "is not null":
                return actual.stream().anyMatch(a -> !isBlank(a));
            case "like":
                return actual.stream().anyMatch(a -> a != null && like(a.toString(), String.valueOf(value)));
            case "not like":
                return actual.stream().noneMatch(a -> a != null && like(a.toString(), String.valueOf(value)));
            case ">":
                return actual.stream().anyMatch(a -> a != null && compareValues(a, value) > 0);
            case ">=":
                return actual.stream().anyMatch(a -> a != null && compareValues(a, value) >= 0);
            case "<":
                return actual.stream().anyMatch(a -> a != null && compareValues(a, value) < 0);
            case "<=":
                return actual.stream().anyMatch(a -> a != null && compareValues(a, value) <= 0);
            default:
                return actual.stream().anyMatch(a -> same(a, value));
        }
    }

    private static boolean isBlank(Object a) {
        return a == null || a instanceof String && ((String) a).trim().isEmpty();
    }

    private static boolean like(String text, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof kd.bos.dataentity.entity.ILocaleString) {
            return ((kd.bos.dataentity.entity.ILocaleString) v).getLocaleValue();
        }
        if (v instanceof java.time.LocalDate) {
            return Date.from(((java.time.LocalDate) v).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof java.time.LocalDateTime) {
            return Date.from(((java.time.LocalDateTime) v).atZone(java.time.ZoneId.systemDefault()).toInstant());
        }
        return v;
    }

    /** Equality across the representations a stored value and a filter value may take. */
    public static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return isBlank(a) && isBlank(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            return x != null && y != null ? x.compareTo(y) == 0 : a.toString().equals(b.toString());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    private static boolean truth(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = v.toString();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static BigDecimal number(Object v) {
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Orders numbers, dates and texts; nulls first. */
    public static int compareValues(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truth(a), truth(b));
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        for (QFilterNest n : nests) {
            sb.append(' ').append(n.getOp()).append(' ').append(n.getFilter());
        }
        return sb.toString();
    }

    /** One joined filter: its operator ("and"/"or") and the filter. */
    public static class QFilterNest implements Serializable {
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
