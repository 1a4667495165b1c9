/*
 * Maps EnvironmentalData objects to the ENVIRONMENTAL_DATA table with greenDAO. Static helpers
 * create, drop and extend the table, bindValues writes an entity into a statement, and the two
 * readEntity methods rebuild one from a cursor. All of them rely on the same column order: id,
 * summary id, timestamp, value and type. This is also the ordinal order of Properties and of
 * allColumns.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ENVIRONMENTAL_DATA".
 */
public class EnvironmentalDataDao extends AbstractDao<EnvironmentalData, Long> {

    public static final String TABLENAME = "ENVIRONMENTAL_DATA";

	/**
	 * Ordinals equal the column positions used below. addMissingColumns checks allColumns in this
	 * order.
	 */
	public static class Properties {
		public final static VersionedProperty Id =
				new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty summaryId =
                new VersionedProperty(1, Long.TYPE, "summaryId", false, "SUMMARY_ID", "INTEGER", -1);
		public final static VersionedProperty Timestamp =
                new VersionedProperty(2, Long.TYPE, "timestamp", false, "TIMESTAMP", "INTEGER", -1);
		public final static VersionedProperty Value = new VersionedProperty(3, String.class, "value", false, "VALUE", "TEXT", -1);
		public final static VersionedProperty vType = new VersionedProperty(4, int.class, "type", false, "TYPE", "INTEGER", -1);
		public final static VersionedProperty[] allColumns = {Id, summaryId, Timestamp, Value, vType};
	}

	public EnvironmentalDataDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Besides the key, only VALUE may be NULL. The other columns are NOT NULL, which is why
        // bindValues binds them unconditionally and readEntity reads them without isNull checks.
        db.execSQL("CREATE TABLE " + constraint + "\"ENVIRONMENTAL_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SUMMARY_ID\" INTEGER NOT NULL ," + // 1: SummaryId
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 2: Timestamp
                "\"VALUE\" TEXT," + // 3: Value
                "\"TYPE\" INTEGER NOT NULL );"); // 4: type
	}

    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (VersionedProperty property : Properties.allColumns) {
            if (property.sinceVersion > oldVersion) {
                Cursor cursor = db.rawQuery("PRAGMA table_info(ENVIRONMENTAL_DATA)", null);
                boolean hasColumn = false;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (property.columnName.equalsIgnoreCase(
                                cursor.getString(cursor.getColumnIndex("name")))) {
                            hasColumn = true;
                            break;
                        }
                    }
                    cursor.close();
                }
                if (!hasColumn) {
                    db.execSQL("ALTER TABLE \"ENVIRONMENTAL_DATA\" ADD \"" + property.columnName + "\" " + property.sqlType);
                }
            }
        }
    }

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENVIRONMENTAL_DATA\"";
		db.execSQL(sql);
	}

	protected void bindValues(SQLiteStatement stmt, EnvironmentalData entity) {
		// Clearing first makes an unbound null id or value go in as NULL, rather than a value left
		// over from the previous entity bound to this statement.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
        // Bind indices are ordinal plus one: summaryId 2, timestamp 3, value 4, type 5.
        stmt.bindLong(2, entity.getSummaryId());
		stmt.bindLong(3, entity.getTimestamp());

		String Value = entity.getValue();
		if (Value != null) {
			stmt.bindString(4, Value);
		}
		stmt.bindLong(5, entity.getType());
	}

	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	public Long getKey(EnvironmentalData entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	public EnvironmentalData readEntity(Cursor cursor, int offset) {
		// Cursor indices are offset plus ordinal. With offset 0, the timestamp comes from column 2
		// and the type from column 4.
		EnvironmentalData entity = new EnvironmentalData(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // summaryId
                cursor.getLong(0 + offset + 2), // Timestamp
				cursor.isNull(offset + 3) ? null : cursor.getString(3 + offset), // Value
				cursor.getInt(offset + 4)); // type
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, EnvironmentalData entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setSummaryId(cursor.getLong(offset + 1));
		entity.setTimestamp(cursor.getLong(0 + offset + 2));
		entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(3 + offset));
		entity.setType(cursor.getInt(offset + 4));
	}

	/**
	 * _id is the table's INTEGER PRIMARY KEY, so the rowid returned by the insert becomes the id.
	 */
	protected Long updateKeyAfterInsert(EnvironmentalData entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}
}
