/*
 * Maps H5StorageBean to the H5_STORAGE_BEAN table for greenDAO. It defines the table, binds entity
 * fields into insert and update statements, reads rows back from cursors, and manages the id key.
 * Column order is fixed, with index 0 for the id and index 1 for the value; the property ordinals,
 * the bind positions (ordinal plus one) and the cursor offsets all follow it.
 */
package com.music.xxzy.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "H5_STORAGE_BEAN"（按 greenDAO 生成代码的写法手写）
 */
public class H5StorageBeanDao extends AbstractDao<H5StorageBean, Long> {

    public static final String TABLENAME = "H5_STORAGE_BEAN";

    /**
     * Properties of entity H5StorageBean. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, the usual Android name for a row id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }

    public H5StorageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so inserting with no id assigns the next
        // row id.
        db.execSQL("CREATE TABLE " + constraint + "\"H5_STORAGE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VALUE\" TEXT);"); // 1: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"H5_STORAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, H5StorageBean entity) {
        // Statements are reused, so clearing first turns a null field into SQL NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, H5StorageBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity columns start partway into a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public H5StorageBean readEntity(Cursor cursor, int offset) {
        return new H5StorageBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // value
        );
    }

    @Override
    public void readEntity(Cursor cursor, H5StorageBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(H5StorageBean entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity; this is how a bean inserted with
        // a null id gets its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(H5StorageBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(H5StorageBean entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
