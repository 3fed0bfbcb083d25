/*
 * Maps each MomentsStatusBean to one SQLite row of nine columns keyed by its String id. Writes go
 * through bindValues, which fills statement slots 1 to 9 in the column order of createTable; reads
 * go through readEntity, which takes cursor columns offset+0 to offset+8 in that same order. The
 * Properties ordinals, the CREATE statement, both bindValues versions and both readEntity versions
 * must stay in step, so adding a column means changing all of them and SCHEMA_VERSION.
 */
package com.norrovel.dating.moments.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norrovel.dating.moments.model.MomentsStatusBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MOMENTS_STATUS_BEAN": the moments waiting to be published. The key is the
 * moment id; the bitmap and the upload progress are kept in memory only.
 */
public class MomentsStatusBeanDao extends AbstractDao<MomentsStatusBean, String> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "MOMENTS_STATUS_BEAN";

    /**
     * Properties of entity MomentsStatusBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index; the fourth marks the primary key, and here only
         * Id has it.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        /**
         * Primitive fields map to NOT NULL columns, since they can never be null.
         */
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property LuxuryCategory = new Property(5, String.class, "luxuryCategory", false, "LUXURY_CATEGORY");
        /**
         * A boolean is stored as INTEGER 0 or 1.
         */
        public final static Property IsLuxuryShow = new Property(6, boolean.class, "isLuxuryShow", false, "IS_LUXURY_SHOW");
        public final static Property PhotoType = new Property(7, int.class, "photoType", false, "PHOTO_TYPE");
        public final static Property MomentTag = new Property(8, int.class, "momentTag", false, "MOMENT_TAG");
    }


    public MomentsStatusBeanDao(DaoConfig config) {
        super(config);
    }

    public MomentsStatusBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS
        // "MOMENTS_STATUS_BEAN", so running it twice is harmless.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MOMENTS_STATUS_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"STATUS\" INTEGER NOT NULL ," + // 2: status
                "\"TYPE\" TEXT," + // 3: type
                "\"TEXT\" TEXT," + // 4: text
                "\"LUXURY_CATEGORY\" TEXT," + // 5: luxuryCategory
                "\"IS_LUXURY_SHOW\" INTEGER NOT NULL ," + // 6: isLuxuryShow
                "\"PHOTO_TYPE\" INTEGER NOT NULL ," + // 7: photoType
                "\"MOMENT_TAG\" INTEGER NOT NULL );"); // 8: momentTag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOMENTS_STATUS_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MomentsStatusBean entity) {
        // Statements are reused and null strings are skipped rather than bound; clearing first
        // makes a skipped slot NULL instead of the previous entity's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Slots count from 1, so each slot is its Property ordinal plus one: id is ordinal 0
            // and slot 1.
            stmt.bindString(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        // Primitive values are always bound, so these slots never need a null check.
        stmt.bindLong(3, entity.getStatus());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }

        String luxuryCategory = entity.getLuxuryCategory();
        if (luxuryCategory != null) {
            stmt.bindString(6, luxuryCategory);
        }
        // true is written as 1, false as 0.
        stmt.bindLong(7, entity.getIsLuxuryShow() ? 1L : 0L);
        stmt.bindLong(8, entity.getPhotoType());
        stmt.bindLong(9, entity.getMomentTag());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MomentsStatusBean entity) {
        // Same binding for the platform statement type; it must match the version above slot by
        // slot.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getStatus());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }

        String luxuryCategory = entity.getLuxuryCategory();
        if (luxuryCategory != null) {
            stmt.bindString(6, luxuryCategory);
        }
        stmt.bindLong(7, entity.getIsLuxuryShow() ? 1L : 0L);
        stmt.bindLong(8, entity.getPhotoType());
        stmt.bindLong(9, entity.getMomentTag());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start later in a wider cursor, as in a joined
        // query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MomentsStatusBean readEntity(Cursor cursor, int offset) {
        // Argument order must follow MomentsStatusBean's constructor; any non-zero IS_LUXURY_SHOW
        // reads as true.
        MomentsStatusBean entity = new MomentsStatusBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.getInt(offset + 2), // status
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // luxuryCategory
                cursor.getShort(offset + 6) != 0, // isLuxuryShow
                cursor.getInt(offset + 7), // photoType
                cursor.getInt(offset + 8) // momentTag
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MomentsStatusBean entity, int offset) {
        // Overwrites every field of an existing entity in place, including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLuxuryCategory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsLuxuryShow(cursor.getShort(offset + 6) != 0);
        entity.setPhotoType(cursor.getInt(offset + 7));
        entity.setMomentTag(cursor.getInt(offset + 8));
    }

    @Override
    protected final String updateKeyAfterInsert(MomentsStatusBean entity, long rowId) {
        // The key is the String id, not the SQLite row id, so rowId is not used and the entity
        // keeps its id.
        return entity.getId();
    }

    @Override
    public String getKey(MomentsStatusBean entity) {
        // A null entity gives a null key instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MomentsStatusBean entity) {
        // An entity with a null id counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets this DAO update existing rows by key.
        return true;
    }

}
