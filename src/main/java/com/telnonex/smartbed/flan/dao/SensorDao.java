/*
 * Maps Sensor objects to the SENSOR table with greenDAO. The static methods create, drop and
 * extend the table. bindValues and the two readEntity methods move the seven columns between a
 * Sensor and SQL, using the Properties ordinal order for bind indices (ordinal plus one) and
 * cursor indices (offset plus ordinal). queryStationSensors builds one station filter lazily,
 * caches it in the query field and runs a per-thread copy for each call.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

public class SensorDao extends AbstractDao<Sensor, Long> {

	public static final String TABLENAME = "SENSOR";

	/**
	 * Properties of Sensor, including it's matching database column names.
	 */
	public static class Properties {
		public final static VersionedProperty id =
				new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
		public final static VersionedProperty sensorId =
				new VersionedProperty(1, Long.class, "sensorId", false, "SENSOR_ID", "INTEGER", -1);
		public final static VersionedProperty position =
				new VersionedProperty(2, Integer.class, "position", false, "POSITION", "INTEGER", -1);
		public final static VersionedProperty status =
				new VersionedProperty(3, Integer.class, "status", false, "STATUS", "INTEGER", -1);
		public final static VersionedProperty userId =
				new VersionedProperty(4, Long.class, "userId", false, "USER_ID", "INTEGER", -1);
		public final static VersionedProperty displayName =
				new VersionedProperty(5, String.class, "displayName", false, "DISPLAY_NAME", "TEXT", -1);
		public final static VersionedProperty station =
				new VersionedProperty(6, Long.TYPE, "station", false, "STATION", "INTEGER", -1);

        /**
         * addMissingColumns iterates this array, so a new column has to be listed here to be added
         * on upgrade.
         */
        public final static VersionedProperty[] allColumns = {id, sensorId, position, status, userId, displayName, station};
	}

	/**
	 * Shared by every thread calling queryStationSensors. It is created once under the lock on
	 * this DAO and then reused.
	 */
	private Query<Sensor> query;

	public SensorDao(DaoConfig config, DaoSession daoSession) {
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
		final String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except the key and STATION accepts NULL, matching the boxed Sensor fields
        // that bindValues may leave unbound. STATION is a primitive and is always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"SENSOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SENSOR_ID\" INTEGER," + // 1: sensorId
                "\"POSITION\" INTEGER," + // 2: position
                "\"STATUS\" INTEGER," + // 3: status
                "\"USER_ID\" INTEGER," + // 4: userId
                "\"DISPLAY_NAME\" TEXT," + // 5: displayName
                "\"STATION\" INTEGER NOT NULL );"); // 6: station
	}

    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (VersionedProperty property : Properties.allColumns) {
            // For each column newer than oldVersion, the table's current columns are listed again
            // and compared by name, ignoring case. Only a column absent from that list is added,
            // and it gets its SQL type alone, without a NOT NULL constraint.
            if (property.sinceVersion > oldVersion) {
                Cursor cursor = db.rawQuery("PRAGMA table_info(SENSOR)", null);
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
                    db.execSQL("ALTER TABLE \"SENSOR\" ADD \"" + property.columnName + "\" " + property.sqlType);
                }
            }
        }    }

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SENSOR\"";
		db.execSQL(sql);
	}

	protected void bindValues(SQLiteStatement stmt, Sensor entity) {
		// Null boxed fields are skipped rather than bound. Clearing first is what makes them NULL
		// instead of keeping values from the statement's previous use.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Long sensorId = entity.getSensorId();
		if (sensorId != null) {
			stmt.bindLong(2, sensorId);
		}

		Integer position = entity.getPosition();
		if (position != null) {
			// The int position and status are widened to long for bindLong. readEntity narrows
			// them back with getInt.
			stmt.bindLong(3, position);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(4, status);
		}

		Long userId = entity.getUserId();
		if (userId != null) {
			stmt.bindLong(5, userId);
		}

		String displayName = entity.getDisplayName();
		if (displayName != null) {
			stmt.bindString(6, displayName);
		}
		stmt.bindLong(7, entity.getStation());
	}

	public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	public Long getKey(Sensor entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	public Sensor readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull, so SQL NULL becomes a null field rather than
        // 0. For example, a row with NULL STATUS yields a Sensor whose getStatusEnum is UNKNOWN.
        return new Sensor(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sensorId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // position
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // userId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // displayName
                cursor.getLong(offset + 6));
	}

	@Override
	public void readEntity(Cursor cursor, Sensor entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setSensorId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
		entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
		entity.setDisplayName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setStation(cursor.getLong(offset + 6));
	}

	/**
	 * _id is the INTEGER PRIMARY KEY, so the insert's rowid is the key and is copied onto the
	 * entity.
	 */
	protected Long updateKeyAfterInsert(Sensor entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	public List<Sensor> queryStationSensors(final long station) {
		synchronized (this) {
			if (query == null) {
				QueryBuilder<Sensor> queryBuilder = queryBuilder();
				// eq(null) only creates parameter slot 0, which setParameter fills below.
				queryBuilder.where(Properties.station.eq(null));
				query = queryBuilder.build();
			}
		}
		// forCurrentThread returns a copy bound to the calling thread, so setting the parameter
		// cannot race with another thread's call. For example, queryStationSensors(3) lists every
		// sensor row whose STATION is 3.
		Query<Sensor> query = this.query.forCurrentThread();
		query.setParameter(0, station);
		return query.list();
	}

}
