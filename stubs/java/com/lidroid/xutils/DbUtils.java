// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (not served here): opens the SQLite
// database file dbDir/dbName once per path and hands it out; callers query it themselves.
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> daoMap = new HashMap<>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The DbUtils of the file dbName in the folder dbDir (or in the app's databases folder when
     * dbDir is empty), opening it, or creating an empty one, on first use.
     */
    public static synchronized DbUtils create(Context context, String dbDir, String dbName) {
        File file = dbDir == null || dbDir.isEmpty()
                ? context.getDatabasePath(dbName)
                : new File(dbDir, dbName);
        String path = file.getAbsolutePath();
        DbUtils dao = daoMap.get(path);
        if (dao == null || !dao.database.isOpen()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            dao = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            daoMap.put(path, dao);
        }
        return dao;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        synchronized (DbUtils.class) {
            daoMap.remove(database.getPath());
        }
        database.close();
    }
}
