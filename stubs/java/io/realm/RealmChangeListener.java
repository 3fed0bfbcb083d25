// Stand-in for Realm's io.realm.RealmChangeListener: told, on the thread it was added on, that
// the Realm or the results it watches were written to.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
