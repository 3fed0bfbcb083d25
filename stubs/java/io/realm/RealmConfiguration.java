// Stand-in for Realm's io.realm.RealmConfiguration: names the in-memory store a Realm opens;
// instances built with the same name share the same objects.
package io.realm;

import android.content.Context;

public class RealmConfiguration {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final String name;
    private final long schemaVersion;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
    }

    public String getRealmFileName() {
        return name;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public static class Builder {
        private String name = DEFAULT_REALM_NAME;
        private long schemaVersion;

        public Builder() {
        }

        public Builder(Context context) {
        }

        public Builder name(String filename) {
            // This stub keeps a null or empty name, whereas Realm's Builder throws
            // IllegalArgumentException for it.
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        // The store lives in memory only, so there is never a migration to skip.
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder inMemory() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
