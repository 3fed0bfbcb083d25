// Part of the Realm stand-in (io.realm): the in-memory tables behind every Realm opened with one
// configuration name, the reflection that copies model objects, and the change notifications.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike Realm, which keeps objects in a native database file and hands out generated proxy
 * subclasses, this store keeps the plain model objects themselves in Java memory, one store per
 * configuration name, so stored data lasts only while the process runs.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    /** Every managed object and the store that holds it. */
    private static final Map<Object, RealmStore> MANAGED = Collections.synchronizedMap(new IdentityHashMap<Object, RealmStore>());
    private static final Set<Object> DELETED = Collections.newSetFromMap(Collections.synchronizedMap(new IdentityHashMap<Object, Boolean>()));
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final String name;
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    /** Bumped on every write, so live results know when to run their query again. */
    volatile long version;
    private final List<Realm> openRealms = new ArrayList<>();
    /** Write transactions now open on this store; a write made outside one is told at once. */
    int openTransactions;

    private RealmStore(String name) {
        this.name = name;
    }

    static synchronized RealmStore get(String name) {
        RealmStore store = STORES.get(name);
        if (store == null) {
            store = new RealmStore(name);
            STORES.put(name, store);
        }
        return store;
    }

    static RealmStore storeOf(Object object) {
        return object == null ? null : MANAGED.get(object);
    }

    static boolean isDeleted(Object object) {
        return DELETED.contains(object);
    }

    synchronized void opened(Realm realm) {
        openRealms.add(realm);
    }

    synchronized void closed(Realm realm) {
        openRealms.remove(realm);
    }

    // ---- tables ----

    synchronized List<Object> snapshot(Class<?> clazz) {
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
            if (clazz == null || clazz.isAssignableFrom(e.getKey())) {
                rows.addAll(e.getValue());
            }
        }
        return rows;
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        return rows;
    }

    synchronized Map<Class<?>, List<Object>> copyTables() {
        Map<Class<?>, List<Object>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return copy;
    }

    /**
     * Only the set of objects each table holds is restored, because copyTables copies the lists
     * but not the objects; field values written to those same objects since the copy stay changed,
     * whereas Realm's cancelTransaction discards every change made in the transaction.
     */
    synchronized void restoreTables(Map<Class<?>, List<Object>> saved) {
        for (List<Object> rows : tables.values()) {
            for (Object o : rows) {
                MANAGED.remove(o);
            }
        }
        tables.clear();
        tables.putAll(saved);
        for (List<Object> rows : tables.values()) {
            for (Object o : rows) {
                MANAGED.put(o, this);
                DELETED.remove(o);
            }
        }
        version++;
    }

    synchronized <E> E create(Class<E> clazz, Object primaryKey, boolean hasKey) {
        E object = newInstance(clazz);
        if (hasKey) {
            Field pk = primaryKeyField(clazz);
            if (pk == null) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field.");
            }
            if (findByKey(clazz, pk, primaryKey) != null) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + primaryKey);
            }
            set(pk, object, primaryKey);
        }
        add(object);
        return object;
    }

    private void add(Object object) {
        table(object.getClass()).add(object);
        MANAGED.put(object, this);
        DELETED.remove(object);
        version++;
    }

    synchronized void remove(Object object) {
        List<Object> rows = tables.get(object.getClass());
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    break;
                }
            }
        }
        MANAGED.remove(object);
        DELETED.add(object);
        version++;
    }

    /** Removes an object that was deleted through the object itself or a list of results. */
    void delete(Object object) {
        boolean tell;
        synchronized (this) {
            remove(object);
            // A delete outside a write transaction is allowed here, and open Realms are told at
            // once; Realm throws IllegalStateException for a delete made outside a transaction.
            tell = openTransactions == 0;
        }
        if (tell) {
            changed();
        }
    }

    synchronized void clear(Class<?> clazz) {
        for (Object o : snapshot(clazz)) {
            remove(o);
        }
    }

    /**
     * Stores a copy of the object (and of the model objects it links to) and returns the stored
     * copy. With update, an object whose primary key is already stored is overwritten in place.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyIn(E object, boolean update) {
        // No transaction check is made here; Realm throws IllegalStateException when an object is
        // copied in outside a write transaction.
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (MANAGED.get(object) == this) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field pk = primaryKeyField(clazz);
        E target = null;
        if (pk != null) {
            Object key = get(pk, object);
            target = (E) findByKey(clazz, pk, key);
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + key);
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
            add(target);
        }
        for (Field f : fields(clazz)) {
            set(f, target, manageValue(get(f, object), update));
        }
        version++;
        return target;
    }

    @SuppressWarnings("unchecked")
    private Object manageValue(Object value, boolean update) {
        if (value instanceof RealmModel) {
            return copyIn(value, update);
        }
        if (value instanceof RealmList) {
            RealmList<RealmModel> list = new RealmList<>();
            for (Object item : (RealmList<RealmModel>) value) {
                list.add((RealmModel) copyIn(item, update));
            }
            return list;
        }
        return value;
    }

    private Object findByKey(Class<?> clazz, Field pk, Object key) {
        List<Object> rows = tables.get(clazz);
        if (rows == null) {
            return null;
        }
        for (Object row : rows) {
            Object k = get(pk, row);
            if (k == null ? key == null : k.equals(key)) {
                return row;
            }
        }
        return null;
    }

    // ---- notifications ----

    /**
     * Tells every open Realm of this store (and the live results with listeners) that it was
     * written to; each Realm calls its listeners on its own thread.
     */
    void changed() {
        List<Realm> realms;
        synchronized (this) {
            version++;
            realms = new ArrayList<>(openRealms);
        }
        for (Realm realm : realms) {
            realm.notifyListeners();
        }
    }

    /** A listener of a Realm or of live results. */
    static final class Listener<T> {
        final RealmChangeListener<T> listener;

        Listener(RealmChangeListener<T> listener) {
            this.listener = listener;
        }
    }

    // ---- reflection ----

    static List<Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> list = FIELDS.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                                || f.isAnnotationPresent(Ignore.class)) {
                            continue;
                        }
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
                FIELDS.put(clazz, list);
            }
            return list;
        }
    }

    static Field primaryKeyField(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName() + ".");
    }

    /**
     * Reads a field, or a linked field such as "imUser.userid"; through a list of links the
     * values of every element are returned as a list.
     */
    static Object read(Object object, String path) {
        Object value = object;
        for (String part : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            if (value instanceof List) {
                List<Object> values = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    if (item != null) {
                        values.add(get(field(item.getClass(), part), item));
                    }
                }
                value = values;
            } else {
                value = get(field(value.getClass(), part), value);
            }
        }
        return value;
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " needs a no-argument constructor.", e);
        }
    }

    /**
     * An unmanaged copy of a stored object, following links down to maxDepth.
     */
    @SuppressWarnings("unchecked")
    static <E> E detach(E object, int depth, Map<Object, Object> done) {
        if (object == null) {
            return null;
        }
        Object seen = done.get(object);
        if (seen != null) {
            return (E) seen;
        }
        E copy = (E) newInstance(object.getClass());
        done.put(object, copy);
        for (Field f : fields(object.getClass())) {
            Object value = get(f, object);
            if (value instanceof RealmModel) {
                value = depth > 0 ? detach(value, depth - 1, done) : null;
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                if (depth > 0) {
                    for (Object item : (RealmList<?>) value) {
                        list.add((RealmModel) detach(item, depth - 1, done));
                    }
                }
                value = list;
            }
            set(f, copy, value);
        }
        return copy;
    }
}
