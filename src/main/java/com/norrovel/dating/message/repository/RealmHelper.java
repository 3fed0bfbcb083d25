package com.norrovel.dating.message.repository;

import com.norrovel.dating.lib.app.App;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Opens the message database of the signed-in user: one Realm per account, named by its user id.
 */
public class RealmHelper {

    /**
     * A new instance; the caller closes it.
     */
    public static Realm getInstance() {
        return Realm.getInstance(getConfiguration());
    }

    public static RealmConfiguration getConfiguration() {
        String userId = App.getUser_2() != null ? App.getUser_2().getUsr_id() : null;
        // Example: user id "42" opens "message_42.realm"; with no user signed in,
        // "message_guest.realm". A schema change deletes the stored messages instead of migrating
        // them.
        return new RealmConfiguration.Builder()
                .name("message_" + (userId == null ? "guest" : userId) + ".realm")
                .deleteRealmIfMigrationNeeded()
                .build();
    }
}
