// Stand-in for Realm's io.realm.exceptions.RealmPrimaryKeyConstraintException: thrown when
// copyToRealm/createObject meets a primary key that is already stored.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
