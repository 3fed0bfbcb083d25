// Stand-in for Realm Java's io.realm.RealmResults: the live answer of a RealmQuery. It runs its
// query again once its Realm sees a write to the store, and its change listeners hear every write.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    final Realm realm;
    final Class<E> clazz;
    private final RealmQuery<E> query;
    private final String[] sortFields;
    private final Sort[] sortOrders;
    private List<Object> rows;
    private long rowsVersion = -1;
    private final List<RealmStore.Listener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query, String[] sortFields, Sort[] sortOrders) {
        this.realm = query.realm;
        this.clazz = query.clazz;
        this.query = query;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
    }

    private synchronized List<Object> rows() {
        if (realm == null) {
            // Results of a RealmList query are a snapshot of that list.
            if (rows == null) {
                rows = query.run(sortFields, sortOrders);
            }
            return rows;
        }
        if (realm.isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        long version = realm.visibleVersion();
        if (rows == null || version != rowsVersion) {
            rows = query.run(sortFields, sortOrders);
            rowsVersion = version;
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int location) {
        return (E) rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    /**
     * Always true here, because every query runs at once on the calling thread; in Realm, results
     * of an asynchronous query report false until that query has finished.
     */
    public boolean isLoaded() {
        return true;
    }

    public boolean load() {
        return true;
    }

    public boolean isManaged() {
        return realm != null;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<E>(this);
    }

    public RealmResults<E> sort(String field) {
        return sort(new String[]{field}, new Sort[]{Sort.ASCENDING});
    }

    public RealmResults<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    public RealmResults<E> sort(String field1, Sort order1, String field2, Sort order2) {
        return sort(new String[]{field1, field2}, new Sort[]{order1, order2});
    }

    public RealmResults<E> sort(String[] fields, Sort[] orders) {
        return new RealmQuery<E>(this).findAllSorted(fields, orders);
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }

    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(size() - 1);
    }

    public E last(E defaultValue) {
        return isEmpty() ? defaultValue : get(size() - 1);
    }

    /**
     * There is no transaction check in this stub: Realm throws IllegalStateException when results
     * are deleted outside a write transaction, while here the rows go at once and
     * RealmStore.delete tells listeners straight away when no transaction is open.
     */
    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(this);
        for (E e : all) {
            realm.store.delete(e);
        }
        return !all.isEmpty();
    }

    public void deleteFromRealm(int location) {
        realm.store.delete(get(location));
    }

    public boolean deleteFirstFromRealm() {
        if (isEmpty()) {
            return false;
        }
        realm.store.delete(get(0));
        return true;
    }

    public boolean deleteLastFromRealm() {
        if (isEmpty()) {
            return false;
        }
        realm.store.delete(get(size() - 1));
        return true;
    }

    /**
     * Values that are not numbers are skipped, so a non-numeric field gives null here for max and
     * min, and 0 for sum; Realm throws IllegalArgumentException for an aggregate on a field that
     * is not numeric.
     */
    public Number max(String field) {
        return aggregate(rows(), field, 1);
    }

    public Number min(String field) {
        return aggregate(rows(), field, -1);
    }

    public Number sum(String field) {
        return aggregate(rows(), field, 0);
    }

    // ---- listeners ----

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // Realm also throws IllegalStateException when a listener is added on a thread without a
        // Looper; this stub makes no thread check.
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (realm == null) {
            throw new IllegalStateException("Listeners can only be added to managed results.");
        }
        synchronized (this) {
            listeners.add(new RealmStore.Listener<RealmResults<E>>(listener));
        }
        realm.watch(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        boolean none;
        synchronized (this) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).listener == listener) {
                    listeners.remove(i);
                }
            }
            none = listeners.isEmpty();
        }
        if (none && realm != null) {
            realm.unwatch(this);
        }
    }

    public void removeChangeListeners() {
        removeAllChangeListeners();
    }

    public void removeAllChangeListeners() {
        synchronized (this) {
            listeners.clear();
        }
        if (realm != null) {
            realm.unwatch(this);
        }
    }

    void notifyListeners() {
        List<RealmStore.Listener<RealmResults<E>>> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (RealmStore.Listener<RealmResults<E>> l : copy) {
            l.listener.onChange(this);
        }
    }

    // ---- helpers shared with RealmQuery ----

    static void sortRows(List<Object> rows, final String[] fields, final Sort[] orders) {
        Collections.sort(rows, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                for (int i = 0; i < fields.length; i++) {
                    Object va = RealmStore.read(a, fields[i]);
                    Object vb = RealmStore.read(b, fields[i]);
                    int c;
                    if (va == null || vb == null) {
                        // Nulls come first in ascending order.
                        c = va == vb ? 0 : (va == null ? -1 : 1);
                    } else {
                        c = RealmQuery.compare(va, vb);
                    }
                    if (orders != null && i < orders.length && orders[i] == Sort.DESCENDING) {
                        c = -c;
                    }
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
    }

    /** kind 1: largest, -1: smallest, 0: sum. Empty rows give null for max/min and 0 for sum. */
    static Number aggregate(List<Object> rows, String field, int kind) {
        Number best = null;
        double sum = 0;
        boolean decimal = false;
        for (Object row : rows) {
            Object v = RealmStore.read(row, field);
            if (!(v instanceof Number)) {
                continue;
            }
            Number n = (Number) v;
            if (n instanceof Double || n instanceof Float) {
                decimal = true;
            }
            sum += n.doubleValue();
            if (best == null || (kind > 0 && n.doubleValue() > best.doubleValue())
                    || (kind < 0 && n.doubleValue() < best.doubleValue())) {
                best = n;
            }
        }
        if (kind == 0) {
            return decimal ? (Number) sum : (Number) (long) sum;
        }
        return best;
    }
}
