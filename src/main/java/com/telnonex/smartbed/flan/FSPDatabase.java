/*
 * Wraps a greenDAO session over the SQLite file smartbed.db as a process-wide singleton that
 * stores and queries users, sleep data, summaries, buckets, coaching, stations, sensors,
 * recordings, reminders and alarms. The first getInstance call opens the database through
 * DatabaseHelper and builds the DaoMaster and DaoSession. The database methods are all
 * synchronized on the instance and work through that session. Many queries filter by the id of the
 * single user from getUserAccount, which creates a default user and profile when none exists.
 * Methods that return a LazyList raise a static counter, and closeQueryList lowers it when the
 * caller hands the list back. A separate in-memory list of Processor values, built from JSON
 * dictionaries, lives beside the database and is never written to it.
 */
package com.telnonex.smartbed.flan;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;

import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.dao.BedMotionEvents;
import com.telnonex.smartbed.flan.dao.BedMotionEventsDao;
import com.telnonex.smartbed.flan.dao.BedtimeReminder;
import com.telnonex.smartbed.flan.dao.BedtimeReminderDao;
import com.telnonex.smartbed.flan.dao.Coaching;
import com.telnonex.smartbed.flan.dao.CoachingDao;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.CurrentRecordingDao;
import com.telnonex.smartbed.flan.dao.DaoMaster;
import com.telnonex.smartbed.flan.dao.DaoSession;
import com.telnonex.smartbed.flan.dao.DebriefResponses;
import com.telnonex.smartbed.flan.dao.DebriefResponsesDao;
import com.telnonex.smartbed.flan.dao.EnvironmentalData;
import com.telnonex.smartbed.flan.dao.EnvironmentalDataDao;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.SensorDao;
import com.telnonex.smartbed.flan.dao.SleepBucket;
import com.telnonex.smartbed.flan.dao.SleepBucketDao;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepDataDao;
import com.telnonex.smartbed.flan.dao.SleepEvents;
import com.telnonex.smartbed.flan.dao.SleepEventsDao;
import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.smartbed.flan.dao.SleepRecordingDao;
import com.telnonex.smartbed.flan.dao.SleepSlot;
import com.telnonex.smartbed.flan.dao.SleepSlotDao;
import com.telnonex.smartbed.flan.dao.SleepSpan;
import com.telnonex.smartbed.flan.dao.SleepSpanDao;
import com.telnonex.smartbed.flan.dao.SleepSummary;
import com.telnonex.smartbed.flan.dao.SleepSummaryDao;
import com.telnonex.smartbed.flan.dao.SnoreReliefEvents;
import com.telnonex.smartbed.flan.dao.SnoreReliefEventsDao;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.dao.StationDao;
import com.telnonex.smartbed.flan.dao.User;
import com.telnonex.smartbed.flan.dao.UserProfile;
import com.telnonex.support.AppContext;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Construction is private and the instance initializer opens the database, so callers reach the
 * database only through getInstance.
 */
public class FSPDatabase {
	private static final Logger logger = Logger.forClass(FSPDatabase.class);

	/**
	 * Opens the database and creates missing tables on upgrade.
	 */
	private class DatabaseHelper extends DaoMaster.UpgradingOpenHelper {
		DatabaseHelper() {
			super(AppContext.getContext(), "smartbed.db", null);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			super.onCreate(db);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			// The true flag makes createAllTables skip tables that already exist, so only missing
			// ones are added, and this happens before the parent's onUpgrade is called.
			DaoMaster.createAllTables(db, true);
			super.onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * An in-memory record of one processor device backed by a JSON dictionary. Getters read keys
	 * from the dict with defaults, and instances sort so that active ones come first.
	 */
	public static class Processor implements Parcelable, Comparable {

		public @Override int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			// Only the JSON text of dict is written. An unparcelled copy therefore has active
			// false unless its dict carries an active key, and host and ip are null.
			dest.writeString(dict.toJsonString());
		}

		public static final Parcelable.Creator<Processor> CREATOR = new Creator<Processor>() {

			public Processor[] newProcessorArray(final int size) {
				return new Processor[size];
			}

			public Processor fromParcel(final Parcel in) {
				return new Processor(in);
			}

			@SuppressWarnings("unchecked")
			@Override public Processor[] newArray(final int size) {
				return newProcessorArray(size);
			}

			@SuppressWarnings("unchecked")
			@Override public Processor createFromParcel(final Parcel source) {
				return fromParcel(source);
			}
		};

		/**
		 * Counterpart of writeToParcel: rebuilds dict from the single string written there.
		 */
		private Processor(final Parcel in) {
			dict = JsonDict.parse(in.readString());
		}

		@SuppressWarnings("uncheck")
		@Override
		public int compareTo(final Object o) {
			// The cast means comparing with anything that is not a Processor throws
			// ClassCastException.
			return compareActivityTo((Processor)o);
		}

		public int compareActivityTo(final Processor p) {
			// The arguments are swapped, so the order is descending. An active processor reports
			// the current time and an inactive one 0, so for active this and inactive p,
			// compare(0, now) is negative and this sorts first.
			return Long.compare(p.getActiveTimestamp(), getActiveTimestamp());
		}

		public Processor(final JsonDict dict, final boolean active) {
			this.dict = dict;
			this.active = active;
		}

		/**
		 * With an empty dict every getter returns its default, and getId returns -1.
		 */
		public Processor() {
			dict = JsonDict.parse("{}");
		}

		public String getSerialNumber() {
			return dict.getString("processorSerialNumber", "");
		}
		public String getName() {
			return dict.getString("name", "");
		}
		public long getId() {
			// Prefers deviceID, then sleeptrackerID, then -1. upsertProcessor matches on this
			// value, so two processors with neither key share id -1 and replace each other.
			return dict.getLong("deviceID", dict.getLong("sleeptrackerID", Long.valueOf(-1L)));
		}
		public Long getActiveTimestamp() {
			// Not a stored time: an active processor reports the moment of the call, which only
			// drives the ordering in compareActivityTo.
			return isActive() ? System.currentTimeMillis():0L;
		}
		public Boolean isActive() {
			// An "active" key in the dict overrides the field, including the false set by
			// addProcessors.
			return dict.getBoolean("active", active);
		}

		/**
		 * Set by the JSON constructor; isActive lets the dict override it.
		 */
		private boolean active;
		private String host;
		private String ip;
		private JsonDict dict;

		public String toString() {
			// Each part is appended only when its getter returns non-null, and the serial number
			// is labelled id.
			StringBuffer sb = new StringBuffer();
			if (getHost() != null) sb.append("host :" + getHost() + " ");
			if (getIp() != null) sb.append("ip :" + getIp() + " ");
			if (getName() != null) sb.append("name :" + getName() + " ");
			if (getSerialNumber() != null) sb.append("id :" + getSerialNumber() + " ");
			return sb.toString();
		}

		public String getHost() {
			return host;
		}
		public String getIp() {
			return ip;
		}

	}

	private FSPDatabase() {
	}

	/**
	 * Static synchronized, so threads racing on the first call create and open only one instance.
	 */
	public static synchronized FSPDatabase getInstance() {
		if (instance == null) {
			instance = new FSPDatabase();
		}
		return instance;
	}

	/**
	 * Drops every table, with true skipping absent ones, and recreates them empty, erasing all
	 * stored rows. The processor list and the query counter are not touched.
	 */
	public synchronized void rebuildTables() {
		try {
			DaoMaster.dropAllTables(daoMaster.getDatabase(), true);
			DaoMaster.createAllTables(daoMaster.getDatabase(), true);
		}
		catch (final SQLiteException ex) {
			// Failures while rebuilding are ignored.
		}
	}

	/**
	 * Only results of type LazyList are closed, and only they decrement the counter. Null and plain lists
	 * are ignored. Every query method that returns LazyList calls beginQuery, so its result must come
	 * back through here.
	 */
	public static void closeQueryList(final List<?> queryList) {
		// The close releases the cursor that the lazy list holds open.
		if (queryList != null && queryList instanceof LazyList<?>) {
			((LazyList<?>) queryList).close();
			endQuery();
		}
	}

	/**
	 * Resolves the same file name that DatabaseHelper opens, without opening it.
	 */
	public static File getDatabaseFile() {
		return AppContext.getContext().getDatabasePath("smartbed.db");
	}

	/**
	 * Returns the one user account and creates it with a default profile the first time. Most
	 * user-filtered queries call this, so any of them can trigger that insert.
	 */
	public synchronized User getUserAccount() {
		final User user;
		if (daoSession.getUserDao().count() == 0) {
			user = new User();

			final UserProfile profile = new UserProfile();
			profile.setWeightKg(0.0);

			final Calendar bday = Calendar.getInstance();
			bday.get(Calendar.YEAR);
			bday.set(Calendar.MONTH, 0);
			bday.set(Calendar.DAY_OF_MONTH, 0);
			bday.set(Calendar.YEAR, 1900);
			profile.setBirthDate(bday.getTime());
			profile.setBirthDay(0);
			profile.setBirthMonth(0);
			profile.setBirthYear(1900);
			profile.setHeightMeters(0.0);
			profile.setIsFemale(false);
			profile.setGender(-1);
			// 27000 seconds is a 7.5 hour sleep goal (27000 / 3600).
			profile.setSleepGoalSecs(27000);
			profile.setStepGoal(10000);
			// The profile is inserted before the user that refers to it is inserted.
			daoSession.getUserProfileDao().insert(profile);

			user.setUserProfile(profile);
			daoSession.getUserDao().insert(user);
		}
		else {
			// Once any user row exists, the row with key 1 is returned; load gives null if no row
			// has that key.
			user = daoSession.getUserDao().load(1L);
		}
		return user;
	}

	public synchronized SleepRecording getSleepRecording(final long id) {
		// unique returns null when no recording has the id and throws if several match.
		return daoSession.getSleepRecordingDao().queryBuilder().where(SleepRecordingDao.Properties.Id.eq(id)).unique();
	}

	public synchronized Date getLatestSleepDate() {
		// Takes the row with the newest earliestDataGmtMs among rows whose userDays equals the
		// user id. The date returned comes from startTime, not from the sort column.
		final SleepData sleepData = daoSession.getSleepDataDao().queryBuilder()
				.orderDesc(SleepDataDao.Properties.earliestDataGmtMs)
				.where(SleepDataDao.Properties.userDays.eq(getUserAccount().getUserId()))
				.limit(1).unique();

		return sleepData == null ? null: new Date(sleepData.getStartTime());
	}

	public synchronized Date getLatestWakeDate() {
		// Takes the row with the newest mostRecentDataGmtMs for the user and returns its endTime;
		// null when the user has no rows.
		final SleepData sleepData = daoSession.getSleepDataDao().queryBuilder()
				.orderDesc(SleepDataDao.Properties.mostRecentDataGmtMs)
				.where(SleepDataDao.Properties.userDays.eq(getUserAccount().getUserId()))
				.limit(1).unique();

		return sleepData == null ? null: new Date(sleepData.getEndTime());
	}

	public synchronized void deleteSleep(final long sid) {
		// Deletes by primary key; deleteSleepData does the same using an object's session id.
		daoSession.getSleepDataDao().deleteByKey(sid);
	}

	/**
	 * Deletes the sleep summaries and sleep buckets matching the given summary ids.
	 *
	 * @param summaryIds ids of the summaries to delete
	 */
	@Deprecated
	public synchronized void deleteSleepSummaries(final ArrayList<Integer> summaryIds) {
		// Empty input returns at once, so no query runs with an empty IN list.
		if (summaryIds.size() == 0) {
			return;
		}

		// The same ids are matched against yearOfSummary for summaries and YearOfBucket for
		// buckets, not against row keys.
		final Object[] ids = summaryIds.toArray();
		List<SleepSummary> summaries;

		summaries = daoSession.getSleepSummaryDao().queryBuilder()
				.where(SleepSummaryDao.Properties.yearOfSummary.in(ids)).list();
		if (summaries.size() != 0)
		{
			daoSession.getSleepSummaryDao().deleteInTx(summaries);
		}

		List<SleepBucket> buckets;
		buckets = daoSession.getSleepBucketDao().queryBuilder()
				.where(SleepBucketDao.Properties.YearOfBucket.in(ids)).list();
		if (buckets.size() != 0)
		{
			daoSession.getSleepBucketDao().deleteInTx(buckets);
		}
	}

	public synchronized void saveSleepSummary(final SleepSummary summary) {
		/*
		 * Try to retrieve an existing summary with the same key
		 */
		final List<SleepSummary> sleepSummaries = daoSession.getSleepSummaryDao().queryBuilder()
				.where(SleepSummaryDao.Properties.yearOfSummary.eq(summary.getYearOfSummary())).list();

		// Upsert keyed on yearOfSummary. With no match the summary is inserted; otherwise it takes
		// the id of the first match and overwrites that row, leaving any further matches as they
		// are.
		if (sleepSummaries.size() == 0) {
			daoSession.getSleepSummaryDao().insert(summary);
		}
		else {
			summary.setId(sleepSummaries.get(0).getId());
			daoSession.getSleepSummaryDao().update(summary);
		}
	}

	public synchronized void saveSleepBuckets(final List<SleepBucket> buckets) {
		// The same upsert per bucket, keyed on StartDay. Each bucket runs its own query and write,
		// so n buckets cost n queries.
		for (final SleepBucket sb : buckets) {
			List<SleepBucket> bucketList;
			bucketList = daoSession.getSleepBucketDao().queryBuilder()
					.where(SleepBucketDao.Properties.StartDay.eq(sb.getStartDay())).list();
			if (bucketList.size() == 0) {
				daoSession.getSleepBucketDao().insert(sb);
			}
			else {
				sb.setId(bucketList.get(0).getId());
				daoSession.getSleepBucketDao().update(sb);
			}
		}
	}

	public synchronized void saveCoachings(final List<Coaching> coachings) {
		// Plain inserts with no duplicate check. insertCoaching instead updates an existing row
		// for the same summary id and type.
		for (int i=0; i < coachings.size(); i++){
			daoSession.getCoachingDao().insert(coachings.get(i));
		}
	}

	public synchronized void saveSleepData(final SleepData sleepData) {

		//Only updates when sessionID is not null (should be if loaded from DB)
		if (sleepData.getSessionId() == null)
		{
			daoSession.getSleepDataDao().insert(sleepData);
		} else
		{
			daoSession.getSleepDataDao().update(sleepData);
		}
	}

	public synchronized void saveUserProfile(final UserProfile profile) {
		daoSession.getUserProfileDao().update(profile);
	}

	public synchronized void deleteSleepData(final SleepData r) {
		daoSession.getSleepDataDao().deleteByKey(r.getSessionId());
	}

	public synchronized void deleteSleepRecording(final SleepRecording r) {
		daoSession.getSleepRecordingDao().deleteByKey(r.getId());
	}

	public synchronized void saveBedtimeReminder(final BedtimeReminder cr) {
		// A null row id means the reminder was never stored, so it is inserted; otherwise that row
		// is updated.
		if (cr.getRowId() == null) {
			daoSession.getBedtimeReminderDao().insert(cr);
		}
		else {
			daoSession.getBedtimeReminderDao().update(cr);
		}
	}

	public synchronized void insertCoaching(final ArrayList<Coaching> coachings)
	{
		for (final Coaching coaching : coachings){

			/*
			 * Check whether a coaching for this target and type was already saved.
			 */
			final long coachingTargetId = coaching.getSleepSummaryId();
			final String coachingType = coaching.getType();
			// The singleton is this object, so the nested synchronized call re-enters the lock
			// already held.
			final long retrievedId = FSPDatabase.getInstance().getCoachingId(coachingTargetId, coachingType);
			// 0 means "not found", so duplicates already in the table cause one more row to go
			// through insert rather than being updated.
			if (retrievedId != 0L){
				coaching.setId(retrievedId);
				daoSession.getCoachingDao().update(coaching);
			}
			else {
				daoSession.getCoachingDao().insert(coaching);
			}
		}
	}

	public synchronized void deleteBedtimeReminder(final BedtimeReminder ev) {
		// Deletes by row id, the same key that saveBedtimeReminder checks.
		daoSession.getBedtimeReminderDao().deleteByKey(ev.getRowId());
	}

	public synchronized BedtimeReminder getBedtimeReminder(final long id) {
		// Looks up by reminderId, not by row id; unique throws if two reminders share it.
		return daoSession.getBedtimeReminderDao().queryBuilder().where(BedtimeReminderDao.Properties.reminderId.eq(id)).unique();
	}

	public synchronized BedtimeReminder getFirstBedtimeReminder() {
		// The reminder with the lowest reminderId, or null when there are none.
		final List<BedtimeReminder> reminders = daoSession.getBedtimeReminderDao().queryBuilder().orderAsc(BedtimeReminderDao.Properties.reminderId).list();
		if (reminders != null && !reminders.isEmpty()) {
			return reminders.get(0);
		}
		return null;
	}

	public synchronized Station getStationByName(final String name) {
		List<Station> stations;
		// Several stations may share a name; the one with the highest StationId is returned.
		stations = daoSession.getStationDao().queryBuilder()
				.where(StationDao.Properties.Name.eq(name))
				.orderDesc(StationDao.Properties.StationId)
				.list();
		return (stations.size() == 0) ? null:stations.get(0);
	}

	public synchronized Station getStationByStationId(final long dbId) {
		List<Station> stations;
		// The argument is matched against the DeviceId column, and saveStation relies on this to
		// find a stored station for a device.
		stations = daoSession.getStationDao().queryBuilder()
				.where(StationDao.Properties.DeviceId.eq(dbId)).list();
		return (stations.size() == 0) ? null:stations.get(0);
	}

	public synchronized Station getStationByRemoteId(final long remoteId) {
		List<Station> stations;
		// Matched against ProcessorID; the first row is returned when several match.
		stations = daoSession.getStationDao().queryBuilder()
				.where(StationDao.Properties.ProcessorID.eq(remoteId)).list();
		return (stations.size() == 0) ? null:stations.get(0);
	}

	public synchronized List<SleepData> getSleepDataBetween(final Date startTime, final Date endTime) {
		final long st = startTime.getTime();
		final long et = endTime.getTime();

		// Keeps only rows lying wholly inside the range: earliest data at or after start and most
		// recent at or before end, both inclusive. Unlike most queries here, no user filter is
		// applied.
		final List<SleepData> data = daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.earliestDataGmtMs.ge(st), SleepDataDao.Properties.mostRecentDataGmtMs.le(et)).list();
		return data;
	}


	public static synchronized Date truncateDate(
			final Date date,
			final int intervalType) {
		/*
		 * Truncates 'date' to midnight GMT at the start of its month (2),
		 * of its week starting on Sunday (4) or of its day (5).
		 */
		final Calendar full = Calendar.getInstance();
		final Calendar cal = Calendar.getInstance(TimeZone
				.getTimeZone("GMT"));

		full.setTimeInMillis(date.getTime());

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		cal.set(Calendar.ERA, full.get(Calendar.ERA));
		cal.set(Calendar.YEAR, full.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, full.get(Calendar.MONTH));

		// Any other intervalType leaves DAY_OF_MONTH as Calendar.getInstance set it, which is the
		// current GMT day.
		switch (intervalType) {
		case 4:
			// Steps back one day at a time, at most six steps. For example, a Wednesday goes back
			// three steps to the preceding Sunday.
			while (full.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				full.add(Calendar.DAY_OF_MONTH, -1);
			}
			// The Sunday may fall into the previous month or year.
			cal.set(Calendar.ERA, full.get(Calendar.ERA));
			cal.set(Calendar.YEAR, full.get(Calendar.YEAR));
			cal.set(Calendar.MONTH, full.get(Calendar.MONTH));
			cal.set(Calendar.DAY_OF_MONTH, full.get(Calendar.DAY_OF_MONTH));
			break;
		case 2:
			cal.set(Calendar.DAY_OF_MONTH, 1);
			break;
		case 5:
			// Keeps the local day of month, so a local time on the 14th becomes the 14th at 00:00
			// GMT.
			cal.set(Calendar.DAY_OF_MONTH, full.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return cal.getTime();
	}

	public synchronized List<SleepData> getDistinctSleepDataBetween(final Date startTime, final Date endTime)
	{
		// Selects the user's rows whose most recent data time lies in [start, end], both
		// inclusive. Sorting by startDate and then most recent time makes the first row kept for
		// each source the earliest one.
		List<SleepData> sleeps = daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userDays.eq(getUserAccount().getUserId()),
						SleepDataDao.Properties.mostRecentDataGmtMs.between(startTime.getTime(),
								endTime.getTime()))
								.orderAsc(SleepDataDao.Properties.startDate, SleepDataDao.Properties.mostRecentDataGmtMs).list();
		// Keep only the first entry for each total duration
		final Set<Long> sessDur = new HashSet<Long>();
		final List<SleepData> cleanupSleepdata = new ArrayList<SleepData>();

		for (final SleepData sleep : sleeps){
			// HashSet.add returns false for a source already seen, so later rows with it are
			// dropped. For example, sources 7, 7, 9 yield the first 7 and the 9.
			if (sessDur.add(sleep.getSource())) {
				cleanupSleepdata.add(sleep);
			}
		}

		return cleanupSleepdata;

	}
	public synchronized SleepData getLatestSleepData() {
		// The latest row by startDate, with ties broken by mostRecentDataGmtMs; null when the user
		// has none.
		return daoSession.getSleepDataDao().queryBuilder()
				.orderDesc(SleepDataDao.Properties.startDate, SleepDataDao.Properties.mostRecentDataGmtMs)
				.where(SleepDataDao.Properties.userDays.eq(getUserAccount().getUserId()))
				.limit(1).unique();
	}

	public synchronized List<SleepData> getSleepDataSince(final Date date) {
		// Type 5 turns any time on a local day into that day's 00:00 GMT, so whole days are
		// included from that point on.
		final List<SleepData> data = daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userDays.eq(getUserAccount().getUserId()),
						SleepDataDao.Properties.startDate.ge(truncateDate(date, 5)))
						.orderAsc(SleepDataDao.Properties.earliestDataGmtMs).list();
		return data;

	}

	public synchronized void deleteStations(final List<Station> stations) {
		// Each station is saved first, which stamps the user id and, for a station without an id,
		// reuses or creates the row matched by deviceId. The DeviceId query below then finds those
		// rows.
		final List<Long> deviceIds = new ArrayList<Long>();
		for (final Station station : stations) {
			deviceIds.add(station.getDeviceId());
			saveStation(station);
		}
		final List<Station> staleStations = daoSession.getStationDao().queryBuilder()
				.where(StationDao.Properties.DeviceId.in(deviceIds)).list();
		for (final Station staleStation : staleStations) {
			// Each stale station's sensors are deleted before the stations themselves.
			daoSession.getSensorDao().deleteInTx(staleStation.getSensorList());
		}
		daoSession.getStationDao().deleteInTx(staleStations);

		getUserAccount().resetStations();
	}

	public synchronized long countActiveRecordings() {
		// Status is compared with the literal text Active.
		return daoSession.getSleepRecordingDao().queryBuilder()
				.where(SleepRecordingDao.Properties.Status.eq("Active")).count();
	}

	public synchronized long countActiveSleepData() {
		return daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.status.eq("Active")).count();
	}

	public synchronized List<SleepData> getSleepDataByIds(final Object... ids) {
		final QueryBuilder<SleepData> qb = daoSession.getSleepDataDao().queryBuilder();
		// ids are matched against the source column, and rows must also have userDays equal to the
		// user id.
		qb.where(SleepDataDao.Properties.source.in(ids),
				SleepDataDao.Properties.userDays.eq(getUserAccount()
						.getUserId()));
		return qb.list();
	}

	public synchronized List<SleepData> getWeeklySleepData(final Object... ids) {
		final QueryBuilder<SleepData> qb = daoSession.getSleepDataDao().queryBuilder();
		// ids are matched against startDate, and rows must have userWeeks equal to the user id;
		// getMonthlySleepData does the same with userMonths.
		qb.where(SleepDataDao.Properties.startDate.in(ids),
				SleepDataDao.Properties.userWeeks.eq(getUserAccount()
						.getUserId()));
		return qb.list();
	}

	public synchronized List<SleepData> getMonthlySleepData(final Object... ids) {
		final QueryBuilder<SleepData> qb = daoSession.getSleepDataDao().queryBuilder();
		qb.where(SleepDataDao.Properties.startDate.in(ids),
				SleepDataDao.Properties.userMonths.eq(getUserAccount()
						.getUserId()));
		return qb.list();
	}

	public synchronized LazyList<SleepData> queryActiveSleepData() {
		// Counted as open until the caller passes the list to closeQueryList, and the list keeps
		// its cursor until then.
		beginQuery();
		return daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userDays.eq(getUserAccount().getUserId()),
						SleepDataDao.Properties.status.eq("Active"))
						.orderAsc(SleepDataDao.Properties.earliestDataGmtMs).listLazy();
	}

	public synchronized LazyList<SleepData> queryWeeklySleepData() {
		beginQuery();
		// The weekly counterpart, using userWeeks and ordered by startDate; queryMonthlySleepData
		// follows it with userMonths.
		return daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userWeeks.eq(getUserAccount().getUserId()),
						SleepDataDao.Properties.status.eq("Active"))
						.orderAsc(SleepDataDao.Properties.startDate).listLazy();
	}
	public synchronized LazyList<SleepData> queryMonthlySleepData() {
		beginQuery();
		return daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userMonths.eq(getUserAccount().getUserId()),
						SleepDataDao.Properties.status.eq("Active"))
						.orderAsc(SleepDataDao.Properties.startDate).listLazy();
	}
	@Deprecated
	public synchronized LazyList<SleepSummary> querySleepSummaries() {
		beginQuery();
		// notEq(0) leaves out summaries whose yearOfSummary is 0.
		return daoSession.getSleepSummaryDao().queryBuilder()
				.where(SleepSummaryDao.Properties.yearOfSummary.notEq(0))
				.orderAsc(SleepSummaryDao.Properties.startDay).listLazy();
	}

	public synchronized List<SleepEvents> getSleepEvents(final long sid) {
		// Events for one summary id, in order of start time.
		return daoSession.getSleepEventsDao().queryBuilder()
				.where(SleepEventsDao.Properties.SummaryId.eq(sid))
				.orderAsc(SleepEventsDao.Properties.EventStartTimeUtc).list();
	}

	public synchronized List<SnoreReliefEvents> getSnoreReliefEvents(final long sid) {
		return daoSession.getSnoreReliefEventsDao().queryBuilder()
				.where(SnoreReliefEventsDao.Properties.summaryIdColumn.eq(sid))
				.orderAsc(SnoreReliefEventsDao.Properties.timeGmtSecsColumn).list();
	}

	public synchronized List<BedMotionEvents> getBedMotionEvents(final long sid) {
		return daoSession.getBedMotionEventsDao().queryBuilder()
				.where(BedMotionEventsDao.Properties.summaryId.eq(sid))
				.orderAsc(BedMotionEventsDao.Properties.startTimeEpochSecs).list();
	}

	public synchronized List<EnvironmentalData> getEnvironmentalData(final long sid, final int type) {
		// Both the summary id and vType must match; getEnvironmentalDataForSession drops the type
		// filter.
		return daoSession.getEnvironmentalDataDao().queryBuilder()
				.where(EnvironmentalDataDao.Properties.summaryId.eq(sid), EnvironmentalDataDao.Properties.vType.eq(type))
				.orderAsc(EnvironmentalDataDao.Properties.Timestamp).list();
	}

	public synchronized List<EnvironmentalData> getEnvironmentalDataForSession(final long sessionId)
	{
		return daoSession.getEnvironmentalDataDao().queryBuilder()
				.where(EnvironmentalDataDao.Properties.summaryId.eq(sessionId))
				.orderAsc(EnvironmentalDataDao.Properties.Timestamp).list();
	}

	public synchronized LazyList<SleepData> queryActiveSleepDataFrom(final Date start) {
		beginQuery();

		// Applies the same filters as queryActiveSleepData plus startDate at or after start,
		// ordered by startDate instead of earliest data time.
		return daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userDays.eq(getUserAccount().getUserId()),
						SleepDataDao.Properties.status.eq("Active"),
						SleepDataDao.Properties.startDate.ge(start))
						.orderAsc(SleepDataDao.Properties.startDate).listLazy();
	}

	public synchronized LazyList<SleepData> queryWeeklySleepDataFrom(final Date key) {
		beginQuery();

		return daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userWeeks.eq(getUserAccount().getUserId()),
						SleepDataDao.Properties.status.eq("Active"),
						SleepDataDao.Properties.startDate.ge(key))
						.orderAsc(SleepDataDao.Properties.startDate).listLazy();
	}

	public synchronized LazyList<SleepData> queryMonthlySleepDataFrom(final Date key) {
		beginQuery();

		return daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userMonths.eq(getUserAccount().getUserId()),
						SleepDataDao.Properties.status.eq("Active"),
						SleepDataDao.Properties.startDate.ge(key))
						.orderAsc(SleepDataDao.Properties.startDate).listLazy();
	}

	public synchronized LazyList<SleepSummary> querySleepSummariesFrom(final int start) {
		beginQuery();

		// Includes summaries with yearOfSummary at or above start.
		return daoSession.getSleepSummaryDao().queryBuilder()
				.where(SleepSummaryDao.Properties.yearOfSummary.ge(Integer.valueOf(start)))
				.orderAsc(SleepSummaryDao.Properties.startDay).listLazy();
	}

	public synchronized LazyList<SleepBucket> querySleepBuckets(final int start) {
		beginQuery();

		// Includes buckets whose YearOfBucket equals start exactly, not those at or above it.
		return daoSession.getSleepBucketDao().queryBuilder()
				.where(SleepBucketDao.Properties.YearOfBucket.eq(Integer.valueOf(start)))
				.orderAsc(SleepBucketDao.Properties.StartDay).listLazy();
	}

	public synchronized long getCoachingId(final long sleepSessionId, final String type)
	{
		long retrieveId;
		final List<Coaching> coachings;
		coachings = daoSession.getCoachingDao().queryBuilder()
				.where(CoachingDao.Properties.SleepSummaryId.eq(sleepSessionId), CoachingDao.Properties.Type.eq(type))
				.list();
		// An id is returned only when exactly one coaching matches. Zero matches and duplicates
		// both give 0; for example, two rows for summary 5 with the same type return 0.
		if (coachings.size() > 0 && coachings.size() == 1) {
			retrieveId = coachings.get(0).getId();
		}
		else{
			retrieveId = 0;
		}

		return retrieveId;
	}

	public synchronized List<Long> getUnmatchedSleepDataIds(final int limit)
	{
		List<Long> unmatchedSleepDataIds;
		List<SleepData> data;
		List<Coaching> coachings;
		List<Long> sleepDataIds = new ArrayList<Long>(limit);
		List<Long> coachingsSessionIds = new ArrayList<Long>(limit);
		Long currentVal;

		unmatchedSleepDataIds = new ArrayList<Long>(limit);
		// Takes the limit rows with the highest source values and, separately, the limit coachings
		// with the highest SleepSummaryId. Returns null rather than an empty list when either
		// query finds nothing.
		data = daoSession.getSleepDataDao().queryBuilder().orderDesc(SleepDataDao.Properties.source).limit(limit).list();
		if (data == null || data.size() < 1)
			return null;

		for (int i = 0; i < data.size(); i++)
			sleepDataIds.add(data.get(i).getSource());

		coachings = daoSession.getCoachingDao().queryBuilder().orderDesc(CoachingDao.Properties.SleepSummaryId).limit(limit).list();
		if (coachings == null || coachings.size() < 1)
			return null;

		for (int i = 0; i < coachings.size(); i++){
			coachingsSessionIds.add(coachings.get(i).getSleepSummaryId());
		}

		// A source is unmatched when the inner loop reaches the last coaching id without a break.
		// For example, sources 9, 8, 7 against coaching ids 9, 7 give [8]. A null source never
		// breaks, so it is always added.
		for (int i = 0; i < sleepDataIds.size(); i++)
		{
			currentVal = sleepDataIds.get(i);
			for (int j = 0; j < coachingsSessionIds.size(); j++)
			{
				if (currentVal != null && currentVal.equals(coachingsSessionIds.get(j)))
					break;

				if (j == coachingsSessionIds.size() - 1)
					unmatchedSleepDataIds.add(currentVal);
			}
		}

		return unmatchedSleepDataIds;
	}

	public synchronized SleepRecording getLatestRecording() {
		// The newest recording by StartSecs, or null when the table is empty.
		return daoSession.getSleepRecordingDao().queryBuilder()
				.orderDesc(SleepRecordingDao.Properties.StartSecs)
				.limit(1).unique();
	}

	public static void beginQuery() {
		// Every LazyList query method calls this before querying; closeQueryList calls endQuery to
		// undo it.
		activeQueryCount++;
	}

	public static void endQuery() {
		activeQueryCount--;
	}

	public synchronized List<Coaching> getCoachings(final long sleepSessionId) {
		// All coachings for one summary id, sorted by type.
		return daoSession.getCoachingDao().queryBuilder().where(CoachingDao.Properties.SleepSummaryId.eq(sleepSessionId)).orderAsc(CoachingDao.Properties.Type).list();
	}

	// Get latest Coaching data of a specific providerId.
	// If the providerId is null, it will get the latest coaching data of all kinds of coaching.
	public synchronized List<Coaching> getLatestCoaching(final String providerId) {

		// This builder gets its filter below. The separate limit(1) query first finds the highest
		// SleepSummaryId among all coachings.
		final QueryBuilder<Coaching> qb = daoSession.getCoachingDao().queryBuilder().orderDesc(CoachingDao.Properties.SleepSummaryId);
		long currentSleepDataId;
		final List<Coaching> coachings;
		coachings = daoSession.getCoachingDao().queryBuilder().orderDesc(CoachingDao.Properties.SleepSummaryId).limit(1).list();

		if (coachings != null && coachings.size() > 0)
			currentSleepDataId = coachings.get(0).getSleepSummaryId();
		else
			currentSleepDataId = 0;

		// An empty table or a top id of 0 returns null, not an empty list.
		if (currentSleepDataId == 0)
			return null;

		if (providerId != null)
		{
			// With a provider, at most one coaching of that type is returned for the newest
			// summary id.
			qb.where(CoachingDao.Properties.SleepSummaryId.eq(currentSleepDataId), CoachingDao.Properties.Type.eq(providerId));
			return qb.limit(1).list();
		} else
		{
			qb.where(CoachingDao.Properties.SleepSummaryId.eq(currentSleepDataId));
			return qb.list();
		}
	}

	public synchronized void saveStations(final List<Station> stations) {
		// Each station goes through saveStation, so each one reloads the user and resets the
		// user's station list.
		for (final Station station : stations) {
			saveStation(station);
		}
	}

	/**
	 * The summary ids of the user's daily sleep data that started in the last days.
	 */
	public synchronized List<Long> getRecentSleepIds(final int days) {
		// Days are subtracted from the current time in the device's calendar, so days = 7 starts
		// exactly seven days ago at this time of day. Source values are returned, not row keys.
		final Calendar since = Calendar.getInstance();
		since.add(Calendar.DAY_OF_YEAR, -days);
		final List<SleepData> data = daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userDays.eq(getUserAccount().getUserId()),
						SleepDataDao.Properties.startDate.ge(since.getTime())).list();
		final List<Long> ids = new ArrayList<Long>();
		for (final SleepData sleepData : data) {
			ids.add(sleepData.getSource());
		}
		return ids;
	}

	public synchronized void saveStation(final Station station) {
		final User user = getUserAccount();
		// Every saved station is stamped with the current user's id.
		station.setUserId(user.getUserId());

		// A station without a station id is matched to a stored one by deviceId. If one is
		// found, its id is reused. Otherwise the id comes from the value insert returns.
		if (station.getStationId() == null) {
			// getStationByStationId matches on DeviceId, so this finds a stored row for the same
			// device.
			final Station existingStation = getStationByStationId(station.getDeviceId());
			if (existingStation != null) {
				station.setStationId(existingStation.getStationId());
				daoSession.getStationDao().update(station);
			}
			else {
				// insert returns the new row key, which becomes the station id.
				station.setStationId(daoSession.getStationDao().insert(station));
			}
		}
		else {
			// A station that already has an id but a deviceId of 0 is not written. One
			// parsed from the server keeps the server's id, so it is inserted the first time.
			if (station.getDeviceId() != 0) {
				daoSession.getStationDao().insertOrReplace(station);
			}
		}
		// Drops the user's cached station list so the change shows on the next read.
		user.resetStations();
	}

	public synchronized void saveSensor(final Sensor sensor) {
		// A null id means insert; any other id updates that row.
		if (sensor.getId() == null) {
			daoSession.getSensorDao().insert(sensor);
		}
		else {
			daoSession.getSensorDao().update(sensor);
		}
	}

	/**
	 * All stored sensors of the station are removed. Then each given sensor gets a null id, so
	 * saveSensor inserts it as a new row. The station must already have a station id.
	 */
	public synchronized void saveSensors(final Station station, final Sensor... sensors) {
		final List<Sensor> oldSensors = daoSession.getSensorDao().queryBuilder()
				.where(SensorDao.Properties.station.eq(station.getStationId())).list();
		daoSession.getSensorDao().deleteInTx(oldSensors);
		for (final Sensor sensor : sensors) {
			sensor.setStation(station.getStationId());
			sensor.setId(null);
			saveSensor(sensor);
		}
	}

	public synchronized void clearCurrentRecording() {
		// Empties the table, after which getCurrentRecording returns null.
		daoSession.getCurrentRecordingDao().deleteAll();
	}

	public synchronized void saveCurrentRecording(final CurrentRecording cr) {
		if (cr.getId() == null) {
			// Inserting a new recording first clears the table, so at most one row exists after an
			// insert. An update leaves other rows as they are.
			if (daoSession.getCurrentRecordingDao().count() > 0) {
				daoSession.getCurrentRecordingDao().deleteAll(); // Blow away the old one!
			}
			daoSession.getCurrentRecordingDao().insert(cr);
		}
		else {
			daoSession.getCurrentRecordingDao().update(cr);
		}
	}

	public synchronized void replaceDebriefResponses(final List<DebriefResponses> list, final ArrayList<Long> ids)
	{
		List<DebriefResponses> old;

		// Rows whose data column is in ids are deleted first, then the whole list is inserted.
		// Each step is its own transaction and is skipped when its input is empty, and neither
		// argument may be null.
		if (ids.size() != 0)
		{
			//Delete the old saved entries first to avoid resaving.
			final Object[] objItems = ids.toArray();
			old = daoSession.getDebriefResponsesDao().queryBuilder().where(DebriefResponsesDao.Properties.data.in(objItems)).list();
			if (old.size() != 0)
				daoSession.getDebriefResponsesDao().deleteInTx(old);
		}

		if (list.size() != 0)
			daoSession.getDebriefResponsesDao().insertInTx(list);
	}

	/**
	 * The same delete-then-insert for sleep spans, matched on their data column.
	 */
	public synchronized void replaceSleepSpans(final List<SleepSpan> list, final ArrayList<Long> ids)
	{
		List<SleepSpan> old;

		if (ids.size() != 0)
		{
			final Object[] objItems = ids.toArray();
			old = daoSession.getSleepSpanDao().queryBuilder().where(SleepSpanDao.Properties.data.in(objItems)).list();
			if (old.size() != 0)
				daoSession.getSleepSpanDao().deleteInTx(old);
		}

		if (list.size() != 0)
			daoSession.getSleepSpanDao().insertInTx(list);
	}

	public synchronized void replaceSleepSlots(final List<SleepSlot> list, final ArrayList<Long> ids)
	{
		List<SleepSlot> old;

		if (ids.size() != 0)
		{
			//Delete the old saved entries first to avoid resaving.
			final Object[] objItems = ids.toArray();
			// The same delete-then-insert for sleep slots, matched on the Data column.
			old = daoSession.getSleepSlotDao().queryBuilder().where(SleepSlotDao.Properties.Data.in(objItems)).list();
			if (old.size() != 0)
				daoSession.getSleepSlotDao().deleteInTx(old);
		}

		if (list.size() != 0)
			daoSession.getSleepSlotDao().insertInTx(list);
	}

	public synchronized void replaceSleepEvents(final List<SleepEvents> list, final ArrayList<Long> ids)
	{
		List<SleepEvents> old;

		if (ids.size() != 0)
		{
			//Delete the old saved entries first to avoid resaving.
			final Object[] objItems = ids.toArray();
			// Old events are matched on SummaryId before the new list is inserted.
			old = daoSession.getSleepEventsDao().queryBuilder().where(SleepEventsDao.Properties.SummaryId.in(objItems)).list();
			if (old.size() != 0)
				daoSession.getSleepEventsDao().deleteInTx(old);
		}

		if (list.size() != 0)
			daoSession.getSleepEventsDao().insertInTx(list);
	}

	public synchronized void replaceSnoreReliefEvents(final List<SnoreReliefEvents> list, final ArrayList<Long> ids)
	{
		List<SnoreReliefEvents> old;

		if (ids.size() != 0)
		{
			//Delete the old saved entries first to avoid resaving.
			final Object[] objItems = ids.toArray();
			// Old rows are matched on summaryIdColumn.
			old = daoSession.getSnoreReliefEventsDao().queryBuilder().where(SnoreReliefEventsDao.Properties.summaryIdColumn.in(objItems)).list();
			if (old.size() != 0)
				daoSession.getSnoreReliefEventsDao().deleteInTx(old);
		}

		if (list.size() != 0)
			daoSession.getSnoreReliefEventsDao().insertInTx(list);
	}

	public synchronized void replaceBedMotionEvents(final List<BedMotionEvents> list, final ArrayList<Long> ids)
	{
		List<BedMotionEvents> old;

		if (ids.size() != 0)
		{
			//Delete the old saved entries first to avoid resaving.
			final Object[] objItems = ids.toArray();
			// Old rows are matched on summaryId.
			old = daoSession.getBedMotionEventsDao().queryBuilder().where(BedMotionEventsDao.Properties.summaryId.in(objItems)).list();
			if (old.size() != 0)
				daoSession.getBedMotionEventsDao().deleteInTx(old);
		}

		if (list.size() != 0)
			daoSession.getBedMotionEventsDao().insertInTx(list);
	}

	public synchronized void replaceEnvironmentalData(final List<EnvironmentalData> list, final ArrayList<Long> ids)
	{
		List<EnvironmentalData> old;

		if (ids.size() != 0)
		{
			//Delete the old saved entries first to avoid resaving.
			final Object[] objItems = ids.toArray();
			// Old rows are matched on summaryId, so every type of environmental data for those
			// summaries is removed.
			old = daoSession.getEnvironmentalDataDao().queryBuilder().where(EnvironmentalDataDao.Properties.summaryId.in(objItems)).list();
			if (old.size() != 0)
				daoSession.getEnvironmentalDataDao().deleteInTx(old);
		}

		if (list.size() != 0)
			daoSession.getEnvironmentalDataDao().insertInTx(list);
	}

	public synchronized void saveSleepRecordings(final List<SleepRecording> inserted, final List<SleepRecording> updated, final List<SleepRecording> deleted)
	{
		// Deletes run first, then inserts, then updates, each in its own transaction. None of the
		// three lists may be null, and an empty one is skipped.
		if (deleted.size() != 0)
			daoSession.getSleepRecordingDao().deleteInTx(deleted);

		if (inserted.size() != 0)
			daoSession.getSleepRecordingDao().insertInTx(inserted);

		if (updated.size() != 0)
			daoSession.getSleepRecordingDao().updateInTx(updated);
	}

	public synchronized boolean hasRecording(final long recordingId) {
		final List<SleepRecording> recordings;
		// Matched on the Source column, not on the row id.
		recordings = daoSession.getSleepRecordingDao().queryBuilder()
				.where(SleepRecordingDao.Properties.Source.eq(recordingId)).list();
		return recordings.size() > 0;
	}

	public synchronized Station getActiveStation() {
		// Among stations flagged active, returns the most recently active one, or null when there
		// is none.
		final List<Station> cs = daoSession.getStationDao().queryBuilder()
				.where(StationDao.Properties.Active.eq(true))
				.orderDesc(StationDao.Properties.LastActiveTimeGMTSecs)
				.limit(1).list();
		return (cs != null && cs.size() > 0) ? cs.get(0) : null;
	}

	public synchronized List<Station> getStationsByType(final Station.StationType type) {
		// The type is stored as its enum ordinal, so reordering StationType constants changes
		// which rows match.
		return daoSession.getStationDao().queryBuilder()
				.where(StationDao.Properties.TypeCode.eq(type.ordinal()))
				.orderDesc(StationDao.Properties.LastActiveTimeGMTSecs).list();
	}

	public synchronized List<Station> getAllStations() {
		return daoSession.getStationDao().queryBuilder()
				.orderDesc(StationDao.Properties.LastActiveTimeGMTSecs).list();
	}

	public synchronized long countSleepData() {
		// Counts only the current user's daily rows; countAllSleepData counts every row.
		return daoSession.getSleepDataDao().queryBuilder()
				.where(SleepDataDao.Properties.userDays
						.eq(getUserAccount()
								.getUserId())).count();
	}

	public synchronized CurrentRecording getCurrentRecording() {
		// An SQLiteException, for example from a missing table, yields null instead of
		// propagating.
		try {
			return daoSession.getCurrentRecordingDao().queryBuilder()
					.orderDesc(CurrentRecordingDao.Properties.StartSecs)
					.limit(1).unique();
		}
		catch (final SQLiteException e) {
			return null;
		}
	}

	public synchronized void saveAlarms(final List<Alarm> alarms) {
		// The user's alarms are cleared first, then the new list goes in as one transaction, then
		// resetAlarms drops the user's cached alarm list.
		getUserAccount().deleteAllAlarms();
		daoSession.getAlarmDao().insertInTx(alarms);
		getUserAccount().resetAlarms();
	}

	public synchronized void onSensorStatusChanged() {
		// Deletes every stored sensor of the active station and clears its cached sensor list;
		// nothing happens when no station is active.
		final Station station = getActiveStation();
		if (station != null) {
			final List<Sensor> sensors = daoSession.getSensorDao().queryBuilder()
					.where(SensorDao.Properties.station.eq(station.getStationId())).list();
			daoSession.getSensorDao().deleteInTx(sensors);
			station.resetSensorList();
		}
	}

	public synchronized long countAllSleepData() {
		// Counts every row for all users.
		return daoSession.getSleepDataDao().queryBuilder().buildCount().count();
	}

	/**
	 * Kept in memory only and never written to the database.
	 */
	private List<Processor> processors = new ArrayList<Processor>();

	public void addProcessor(final JsonDict dict, final boolean active) {
		upsertProcessor(new Processor(dict,active));
	}

	public void upsertProcessor(final Processor processor) {
		for (final Processor p:processors){
			// The first processor with the same getId is removed and the new one is appended at
			// the end. The break right after remove stops the for-each, which could otherwise
			// throw ConcurrentModificationException. For example, ids 1, 2, 3 with an upsert of 2
			// give 1, 3, 2.
			if (p.getId() == processor.getId()){
				processors.remove(p);
				break;
			}
		}
		processors.add(processor);

	}

	public void addProcessors(final List<JsonDict>processors) {
		// Replaces the whole list, and each entry is inactive unless its dict has an active key.
		// Duplicate ids are kept here, unlike in upsertProcessor.
		this.processors.clear();
		for (final JsonDict dict : processors) {
			this.processors.add(new Processor(dict, false));
		}
	}

	public static class SyncLock {
	}

	private static FSPDatabase instance = null;

	/**
	 * Static and shared by all callers; beginQuery raises it and endQuery lowers it.
	 */
	private static int activeQueryCount = 0;

	/**
	 * Set once by the instance initializer. rebuildTables uses daoMaster for the raw database, and
	 * every other database method works through daoSession.
	 */
	private final DaoMaster daoMaster;
	private final DaoSession daoSession;
	private SyncLock lock = new SyncLock();

	{
		// Runs on construction, before the constructor body. Opening the writable database may
		// create or upgrade the schema through DatabaseHelper, and then the session used by all
		// queries is built.
		final SQLiteDatabase db = new DatabaseHelper().getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
	}
}
