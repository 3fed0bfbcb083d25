// Stand-in for Realm Java's io.realm.RealmQuery: conditions on the fields of stored objects
// (read by reflection, "a.b" follows a link), joined with AND unless or() is put between them,
// grouped with beginGroup()/endGroup(); findAll* give live RealmResults.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    interface Condition {
        boolean test(Object row);
    }

    /** A group of AND-ed conditions, OR-ed with the groups next to it. */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        @Override
        public boolean test(Object row) {
            for (List<Condition> all : alternatives) {
                boolean ok = true;
                for (Condition c : all) {
                    if (!c.test(row)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    return true;
                }
            }
            return false;
        }
    }

    final Realm realm;
    final Class<E> clazz;
    /** Rows to query instead of the class's table (a RealmList, or the rows of other results). */
    private final List<Object> fixedRows;
    private final RealmResults<E> parent;
    private final Group root = new Group();
    private final List<Group> open = new ArrayList<>();
    private boolean negateNext;
    private String[] sortFields;
    private Sort[] sortOrders;

    RealmQuery(Realm realm, Class<E> clazz, List<Object> fixedRows) {
        this.realm = realm;
        this.clazz = clazz;
        this.fixedRows = fixedRows;
        this.parent = null;
        open.add(root);
    }

    RealmQuery(RealmResults<E> parent) {
        this.realm = parent.realm;
        this.clazz = parent.clazz;
        this.fixedRows = null;
        this.parent = parent;
        open.add(root);
    }

    /** The rows this query starts from, before its conditions. */
    List<Object> sourceRows() {
        if (parent != null) {
            return new ArrayList<Object>(parent);
        }
        if (fixedRows != null) {
            return fixedRows;
        }
        return realm.store.snapshot(clazz);
    }

    /**
     * Nothing here checks that the Realm is open, so findFirst, count, max, min and sum still read
     * the store after close(), where Realm throws IllegalStateException for a closed instance.
     */
    List<Object> run(String[] fields, Sort[] orders) {
        List<Object> rows = new ArrayList<>();
        for (Object row : sourceRows()) {
            if (root.test(row)) {
                rows.add(row);
            }
        }
        String[] f = fields != null ? fields : sortFields;
        Sort[] o = fields != null ? orders : sortOrders;
        if (f != null) {
            RealmResults.sortRows(rows, f, o);
        }
        return rows;
    }

    private RealmQuery<E> add(Condition condition) {
        if (negateNext) {
            final Condition inner = condition;
            condition = new Condition() {
                @Override
                public boolean test(Object row) {
                    return !inner.test(row);
                }
            };
            negateNext = false;
        }
        Group current = open.get(open.size() - 1);
        current.alternatives.get(current.alternatives.size() - 1).add(condition);
        return this;
    }

    /** Values of a field on a row; a path through a list of links gives every element's value. */
    private static List<Object> values(Object row, String field) {
        Object v = RealmStore.read(row, field);
        if (v instanceof List && field.contains(".")) {
            return new ArrayList<Object>((List<?>) v);
        }
        List<Object> one = new ArrayList<>();
        one.add(v);
        return one;
    }

    private interface Match {
        boolean match(Object value);
    }

    private RealmQuery<E> field(final String field, final Match match) {
        return add(new Condition() {
            @Override
            public boolean test(Object row) {
                for (Object v : values(row, field)) {
                    if (match.match(v)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    static boolean same(Object a, Object b, Case casing) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        if (a instanceof String && b instanceof String && casing == Case.INSENSITIVE) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Values of this field cannot be compared: " + a);
    }

    private RealmQuery<E> is(final String field, final Object value, final Case casing) {
        return field(field, new Match() {
            @Override
            public boolean match(Object v) {
                return same(v, value, casing);
            }
        });
    }

    private RealmQuery<E> isNot(final String field, final Object value, final Case casing) {
        return field(field, new Match() {
            @Override
            public boolean match(Object v) {
                return !same(v, value, casing);
            }
        });
    }

    /** sign: the wanted sign of compare(field, value); orEqual lets 0 through. */
    private RealmQuery<E> order(final String field, final Object value, final int sign, final boolean orEqual) {
        return field(field, new Match() {
            @Override
            public boolean match(Object v) {
                if (v == null || value == null) {
                    return false;
                }
                int c = compare(v, value);
                return (orEqual && c == 0) || Integer.signum(c) == sign;
            }
        });
    }

    private interface Text {
        boolean match(String v, String value);
    }

    private RealmQuery<E> text(final String field, final String value, final Case casing, final Text text) {
        return field(field, new Match() {
            @Override
            public boolean match(Object v) {
                if (!(v instanceof String) || value == null) {
                    return false;
                }
                String s = (String) v;
                String t = value;
                if (casing == Case.INSENSITIVE) {
                    s = s.toLowerCase();
                    t = t.toLowerCase();
                }
                return text.match(s, t);
            }
        });
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String field, String value) {
        return is(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return is(field, value, casing);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return is(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return is(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Short value) {
        return is(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Double value) {
        return is(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Float value) {
        return is(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return is(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return is(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return isNot(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, String value, Case casing) {
        return isNot(field, value, casing);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return isNot(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return isNot(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return isNot(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String field, String[] values) {
        return in(field, (Object[]) values);
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return in(field, (Object[]) values);
    }

    public RealmQuery<E> in(String field, Long[] values) {
        return in(field, (Object[]) values);
    }

    private RealmQuery<E> in(final String field, final Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return field(field, new Match() {
            @Override
            public boolean match(Object v) {
                for (Object value : Arrays.asList(values)) {
                    if (same(v, value, Case.SENSITIVE)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return order(field, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String field, double value) {
        return order(field, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return order(field, value, 1, false);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return order(field, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, double value) {
        return order(field, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return order(field, value, 1, true);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return order(field, value, -1, false);
    }

    public RealmQuery<E> lessThan(String field, double value) {
        return order(field, value, -1, false);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return order(field, value, -1, false);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return order(field, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, double value) {
        return order(field, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return order(field, value, -1, true);
    }

    public RealmQuery<E> between(String field, long from, long to) {
        return greaterThanOrEqualTo(field, from).lessThanOrEqualTo(field, to);
    }

    public RealmQuery<E> between(String field, double from, double to) {
        return greaterThanOrEqualTo(field, from).lessThanOrEqualTo(field, to);
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return text(field, value, casing, new Text() {
            @Override
            public boolean match(String v, String value) {
                return v.contains(value);
            }
        });
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return beginsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        return text(field, value, casing, new Text() {
            @Override
            public boolean match(String v, String value) {
                return v.startsWith(value);
            }
        });
    }

    public RealmQuery<E> endsWith(String field, String value) {
        return endsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String field, String value, Case casing) {
        return text(field, value, casing, new Text() {
            @Override
            public boolean match(String v, String value) {
                return v.endsWith(value);
            }
        });
    }

    public RealmQuery<E> isNull(String field) {
        return field(field, new Match() {
            @Override
            public boolean match(Object v) {
                return v == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(String field) {
        return field(field, new Match() {
            @Override
            public boolean match(Object v) {
                return v != null;
            }
        });
    }

    public RealmQuery<E> isEmpty(String field) {
        return field(field, new Match() {
            @Override
            public boolean match(Object v) {
                // An empty byte[] field does not match here, though Realm's isEmpty accepts binary
                // fields. A field of any other type simply gives false, where Realm throws
                // IllegalArgumentException.
                return (v instanceof String && ((String) v).isEmpty()) || (v instanceof List && ((List<?>) v).isEmpty());
            }
        });
    }

    public RealmQuery<E> isNotEmpty(String field) {
        return field(field, new Match() {
            @Override
            public boolean match(Object v) {
                return (v instanceof String && !((String) v).isEmpty()) || (v instanceof List && !((List<?>) v).isEmpty());
            }
        });
    }

    // ---- grouping ----

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        add(group);
        open.add(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (open.size() == 1) {
            throw new IllegalStateException("endGroup() without a matching beginGroup().");
        }
        open.remove(open.size() - 1);
        return this;
    }

    public RealmQuery<E> or() {
        Group current = open.get(open.size() - 1);
        current.alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    // ---- sorting ----

    public RealmQuery<E> sort(String field) {
        return sort(new String[]{field}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    public RealmQuery<E> sort(String[] fields, Sort[] orders) {
        // The two arrays are stored without comparing their lengths, where Realm throws
        // IllegalArgumentException when they differ.
        sortFields = fields;
        sortOrders = orders;
        return this;
    }

    // ---- results ----

    public RealmResults<E> findAll() {
        return new RealmResults<E>(this, null, null);
    }

    public RealmResults<E> findAllAsync() {
        // Evaluated at once on the calling thread, so the results are already loaded, unlike
        // Realm, where findAllAsync returns at once, loads on a background thread and throws
        // IllegalStateException on a thread without a looper.
        return findAll();
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String field, Sort order) {
        return new RealmResults<E>(this, new String[]{field}, new Sort[]{order});
    }

    public RealmResults<E> findAllSorted(String field1, Sort order1, String field2, Sort order2) {
        return new RealmResults<E>(this, new String[]{field1, field2}, new Sort[]{order1, order2});
    }

    public RealmResults<E> findAllSorted(String[] fields, Sort[] orders) {
        return new RealmResults<E>(this, fields, orders);
    }

    public RealmResults<E> findAllSortedAsync(String field, Sort order) {
        // Also runs at once, unlike Realm's background load.
        return findAllSorted(field, order);
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        List<Object> rows = run(null, null);
        return rows.isEmpty() ? null : (E) rows.get(0);
    }

    public long count() {
        return run(null, null).size();
    }

    public Number max(String field) {
        return RealmResults.aggregate(run(null, null), field, 1);
    }

    public Number min(String field) {
        return RealmResults.aggregate(run(null, null), field, -1);
    }

    public Number sum(String field) {
        return RealmResults.aggregate(run(null, null), field, 0);
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }
}
