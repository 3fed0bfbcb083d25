// Stand-in for Realm's io.realm.RealmList: a plain list of model objects that can be queried.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E extends RealmModel> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    public boolean isManaged() {
        // Fixed false even for a list read from a stored object, unlike Realm, where such a list
        // is managed.
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isLoaded() {
        return true;
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(size() - 1);
    }

    /**
     * Queries the objects now in this list.
     */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        Class<E> clazz = isEmpty() ? null : (Class<E>) get(0).getClass();
        return new RealmQuery<E>(null, clazz, new ArrayList<Object>(this));
    }

    public void deleteAllFromRealm() {
        for (E e : new ArrayList<E>(this)) {
            RealmStore store = RealmStore.storeOf(e);
            if (store != null) {
                store.delete(e);
            }
        }
        clear();
    }
}
