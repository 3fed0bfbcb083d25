package com.norrovel.dating.lib.mustache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrovel.dating.lib.app.App;
import com.lidroid.xutils.DbUtils;

/**
 * Reads countries and states from the bundled country database (raw/msgeonames, copied and
 * opened by App). Tables: country(id, name, short_name) and state(id, country_id, name,
 * short_name, level). Until App has opened the database every query answers nothing.
 */
public class LocationDao {

    private Context mContext;

    public LocationDao(Context context) {
        this.mContext = context;
    }

    public MustacheBean[] queryAllCountry() {
        return query("SELECT id, name FROM country ORDER BY name");
    }

    /**
     * States of a country at the given division level (1 = first-level division).
     */
    public MustacheBean[] queryStatesByCountryID(String countryId, int level) {
        // A null id is bound as "", which matches no row, because SQLite bind arguments may not be
        // null.
        return query("SELECT id, name FROM state WHERE country_id = ? AND level = ? ORDER BY name",
                countryId == null ? "" : countryId, String.valueOf(level));
    }

    /**
     * Never null: an unknown id gives a bean with an empty name.
     */
    public MustacheBean queryCountryByID(String countryId) {
        return first(query("SELECT id, name FROM country WHERE id = ?", countryId == null ? "" : countryId));
    }

    public MustacheBean queryStateByID(String stateId) {
        return first(query("SELECT id, name FROM state WHERE id = ?", stateId == null ? "" : stateId));
    }

    /**
     * Runs a query whose first two columns are the key and the label.
     */
    MustacheBean[] query(String sql, String... args) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return new MustacheBean[0];
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            // Sized from the row count, so the loop fills every slot and i never passes the end.
            MustacheBean[] beans = new MustacheBean[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                MustacheBean bean = new MustacheBean();
                bean.setKey(cursor.getString(0));
                bean.setValue(cursor.getString(1));
                beans[i++] = bean;
            }
            return beans;
        } catch (Exception e) {
            e.printStackTrace();
            return new MustacheBean[0];
        } finally {
            // Runs after either return above, so the cursor never stays open.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Turns an empty result into a bean with an empty key and name, so callers can read it without
     * a null check.
     */
    private MustacheBean first(MustacheBean[] beans) {
        if (beans.length > 0) {
            return beans[0];
        }
        MustacheBean empty = new MustacheBean();
        empty.setKey("");
        empty.setValue("");
        return empty;
    }

    private SQLiteDatabase getDatabase() {
        App app = (App) mContext.getApplicationContext();
        // Null until App has opened the country database; query then answers an empty array.
        DbUtils dbUtils = app == null ? null : app.countryDbUtils;
        return dbUtils == null ? null : dbUtils.getDatabase();
    }
}
