// Stand-in for Realm Java's io.realm.Realm: a small in-memory object store. Each Realm instance
// opens the store named by its configuration; queries read it through RealmQuery/RealmResults,
// writes are accepted inside or outside a transaction, and change listeners hear every write.
// As in Realm, an instance on a thread with a looper sees its thread's writes at once and another
// thread's when its looper delivers the change, just before its listeners are called.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final RealmStore store;
    private volatile boolean closed;
    private boolean inTransaction;
    private Map<Class<?>, List<Object>> savedTables;
    private final List<RealmStore.Listener<Realm>> listeners = new ArrayList<>();
    /** Live results of this instance that have listeners. */
    private final List<RealmResults<?>> watchedResults = new ArrayList<>();
    /** This thread's looper (null when it has none), the store version seen and a delivery due. */
    private final Handler handler;
    private volatile long seenVersion;
    private boolean deliveryPending;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.get(configuration.getRealmFileName());
        Looper looper = Looper.myLooper();
        this.handler = looper == null ? null : new Handler(looper);
        this.seenVersion = store.version;
        store.opened(this);
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call builds a new instance, unlike Realm, which caches instances per thread and
        // counts references. Here close() ends only this one instance.
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    /**
     * Drops every object kept under the configuration's name.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // The store is cleared even while instances are open on it, unlike Realm, which throws
        // IllegalStateException when an instance of that file is still open.
        RealmStore store = RealmStore.get(configuration.getRealmFileName());
        store.clear(null);
        return true;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        // Only the configured name is returned, not the absolute file path that Realm gives.
        return configuration.getRealmFileName();
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (inTransaction) {
            inTransaction = false;
            synchronized (store) {
                store.openTransactions--;
            }
        }
        store.closed(this);
        synchronized (this) {
            listeners.clear();
            watchedResults.clear();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEmpty() {
        checkOpen();
        return store.snapshot(null).isEmpty();
    }

    public void refresh() {
        checkOpen();
        seenVersion = store.version;
    }

    /** The store version that this instance's live results show. */
    long visibleVersion() {
        return handler == null || inTransaction ? store.version : seenVersion;
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
        seenVersion = store.version;
        savedTables = store.copyTables();
        synchronized (store) {
            store.openTransactions++;
        }
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        inTransaction = false;
        savedTables = null;
        synchronized (store) {
            store.openTransactions--;
        }
        store.changed();
    }

    /**
     * Puts back the objects that were stored when the transaction began; field changes made to
     * stored objects stay.
     */
    public void cancelTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction.");
        }
        inTransaction = false;
        synchronized (store) {
            store.openTransactions--;
        }
        store.restoreTables(savedTables);
        savedTables = null;
        store.changed();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        return executeTransactionAsync(transaction, null, onError);
    }

    /**
     * Runs the transaction on its own thread with its own Realm, then reports back on this
     * thread's looper (or on the worker thread when this thread has none).
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                                  final Transaction.OnError onError) {
        checkOpen();
        Looper looper = Looper.myLooper();
        // With callbacks on a thread without a looper, Realm throws IllegalStateException. Here
        // the callbacks run on the worker thread instead.
        final Handler handler = looper == null ? null : new Handler(looper);
        final boolean[] cancelled = new boolean[1];
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                Realm bgRealm = Realm.getInstance(configuration);
                try {
                    if (!cancelled[0]) {
                        bgRealm.executeTransaction(transaction);
                    }
                } catch (Throwable e) {
                    error = e;
                } finally {
                    bgRealm.close();
                }
                final Throwable result = error;
                Runnable report = new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled[0]) {
                            return;
                        }
                        if (result == null) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        } else if (onError != null) {
                            onError.onError(result);
                        }
                    }
                };
                if (handler != null) {
                    handler.post(report);
                } else {
                    report.run();
                }
            }
        }, "realm-async-transaction");
        worker.start();
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public boolean isCancelled() {
                return cancelled[0];
            }
        };
    }

    // ---- writes (accepted inside or outside a transaction) ----

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        E object = store.create(clazz, null, false);
        written();
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        E object = store.create(clazz, primaryKeyValue, true);
        written();
        return object;
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        E managed = store.copyIn(object, false);
        written();
        return managed;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkOpen();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store.copyIn(object, false));
        }
        written();
        return managed;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkHasPrimaryKey(object.getClass());
        E managed = store.copyIn(object, true);
        written();
        return managed;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            checkHasPrimaryKey(object.getClass());
            managed.add(store.copyIn(object, true));
        }
        written();
        return managed;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        checkOpen();
        for (RealmModel object : objects) {
            store.copyIn(object, false);
        }
        written();
    }

    public void insertOrUpdate(RealmModel object) {
        checkOpen();
        store.copyIn(object, RealmStore.primaryKeyField(object.getClass()) != null);
        written();
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkOpen();
        for (RealmModel object : objects) {
            store.copyIn(object, RealmStore.primaryKeyField(object.getClass()) != null);
        }
        written();
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        store.clear(clazz);
        written();
    }

    public void deleteAll() {
        checkOpen();
        store.clear(null);
        written();
    }

    // ---- reads ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<E>(this, clazz, null);
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return copyFromRealm(object, Integer.MAX_VALUE);
    }

    public <E extends RealmModel> E copyFromRealm(E object, int maxDepth) {
        checkOpen();
        return RealmStore.detach(object, maxDepth, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        return copyFromRealm(objects, Integer.MAX_VALUE);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects, int maxDepth) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            copies.add(RealmStore.detach(object, maxDepth, done));
        }
        return copies;
    }

    // ---- listeners ----

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        // Realm throws IllegalStateException when a listener is added on a thread without a
        // looper. Here such listeners are called synchronously on whichever thread made the write.
        checkOpen();
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        synchronized (this) {
            listeners.add(new RealmStore.Listener<Realm>(listener));
        }
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        synchronized (this) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).listener == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    public void removeAllChangeListeners() {
        synchronized (this) {
            listeners.clear();
        }
    }

    synchronized void watch(RealmResults<?> results) {
        if (!watchedResults.contains(results)) {
            watchedResults.add(results);
        }
    }

    synchronized void unwatch(RealmResults<?> results) {
        watchedResults.remove(results);
    }

    /**
     * Told of a write to the store: on a looper thread the write is seen (at once when this
     * thread made it) and the listeners are called on the looper, repeated writes merged into one
     * call; without a looper they are called at once.
     */
    void notifyListeners() {
        synchronized (this) {
            if (closed) {
                return;
            }
            if (handler != null && handler.getLooper().isCurrentThread()) {
                seenVersion = store.version;
            }
            if (handler != null) {
                if (deliveryPending) {
                    return;
                }
                deliveryPending = true;
            }
        }
        if (handler == null) {
            deliver();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Realm.this) {
                    deliveryPending = false;
                    if (closed) {
                        return;
                    }
                    seenVersion = store.version;
                }
                deliver();
            }
        });
    }

    private void deliver() {
        List<RealmStore.Listener<Realm>> realmListeners;
        List<RealmResults<?>> results;
        synchronized (this) {
            realmListeners = new ArrayList<>(listeners);
            results = new ArrayList<>(watchedResults);
        }
        for (RealmStore.Listener<Realm> l : realmListeners) {
            l.listener.onChange(this);
        }
        for (RealmResults<?> r : results) {
            r.notifyListeners();
        }
    }

    /** A write outside a transaction is told to the listeners at once. */
    private void written() {
        // Realm throws IllegalStateException for these writes outside a write transaction. Here
        // they are applied at once and announced as a finished write.
        if (!inTransaction) {
            store.changed();
        }
    }

    /**
     * Only closing is checked. Realm also throws when an instance is used from a thread other than
     * the one that opened it, and no thread is checked here.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        if (RealmStore.primaryKeyField(clazz) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.getSimpleName());
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
