package com.norrovel.dating.moments.greendao;

import android.content.Context;
import android.util.Log;

import com.norrovel.dating.lib.app.App;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the moments database, one per app. It only holds moments waiting to be published, so an
 * upgrade drops the old tables and starts empty.
 */
public class DBHelper extends DaoMaster.OpenHelper {
    private static final String DB_NAME = "moments.db";

    private static volatile DBHelper sInstance;

    private DBHelper(Context context) {
        super(context, DB_NAME);
    }

    /**
     * Built on first call under the class lock. The volatile field lets later callers skip the
     * lock once it is set. It takes the application context, so no screen is kept alive by the
     * singleton.
     */
    public static DBHelper getInstance() {
        if (sInstance == null) {
            synchronized (DBHelper.class) {
                if (sInstance == null) {
                    sInstance = new DBHelper(App.getInstance().getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Drop first: onCreate creates without IF NOT EXISTS, so the CREATE fails while the old
        // table is still there.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
