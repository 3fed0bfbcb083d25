// Stand-in for Realm's io.realm.RealmAsyncTask: handle of executeTransactionAsync.
package io.realm;

public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
