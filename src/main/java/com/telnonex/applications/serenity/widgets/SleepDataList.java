package com.telnonex.applications.serenity.widgets;

import de.greenrobot.dao.query.LazyList;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepBucket;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepSummary;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.support.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds the query result for one summary period. DAY lists are also padded with empty nights.
 */
public  class SleepDataList {
	private Logger 						logger		= Logger.forClass(getClass());
	private final SummaryPeriod 		period;
	private LazyList<SleepData>	sleepData; // 1 entry per night
	private LazyList<SleepSummary>	summaries; // 1 entry per summary for aggregated data
	private LazyList<SleepBucket>	buckets;
	private int dbIndex = -1; // max index from the db. Entries past this will be padding data
	private List<SleepData> paddingData; // This will be used for padding the sleepData list at the beginning.



	// Pads the beginning of a sleepData list with empty entries up to numberOfDaysCount
	// The paddingData begins after the dbIndex and all padding data has a date at midnight and no session id,
	// which marks a day without data.
	public SleepDataList(SummaryPeriod period){
		this(period,0);
	}

	/**
	 * weeksBack of 0 or less queries everything; larger values query from a computed start date.
	 */
	public SleepDataList(SummaryPeriod period, int weeksBack)
	{
		this.period= period;
		switch (period)
		{
			case DAY:
				if (weeksBack <= 0) sleepData= FSPDatabase.getInstance().queryActiveSleepData();
				else {
					Date startDate = CommonUtils.getWeekStartDate(weeksBack);
					sleepData=FSPDatabase.getInstance().queryActiveSleepDataFrom(startDate);
				}

				this.paddingData = new ArrayList<>();
				// With no rows, dbIndex is -1 and the loop below never runs, so there is no
				// padding and the count is 0.
				this.dbIndex = sleepData.size() -1;

				// Counts down from now
				LocalDate onNow = LocalDate.now();
				int numberOfDaysCount = ConfigManager.getDayCount();
				// This is the first day that we want to check for data on or after
				// By subtracting 1 from numberOfDaysCount the xAxis labels stay consistent with
				// The numbers of days being displayed.  Eg. if we want 7 days, subtracting 1
				// Results in 6 days prior so that after counting for 6 dates prior we get
				// 7 bars.
				LocalDate backBy = onNow.minusDays(Math.max(numberOfDaysCount-1, 0));
				// Sleep data is stored most recent at the bottom of the list.
				// we don't want to add the datapoints that already exist
				for (int i = sleepData.size()-1; i >= 0; i--) {
					SleepData currentSleepData = sleepData.get(i);
					// The night's calendar day is taken in UTC.
					LocalDate sleepDate = LocalDateTime.ofEpochSecond(currentSleepData.getDate().getTime() / 1000, 0, ZoneOffset.UTC).toLocalDate();
					boolean onGrtrThanCutoff = onNow.isAfter(backBy.minusDays(1));
					boolean onGrtrThanSleepData = onNow.isAfter(sleepDate);
					// add an empty entry for each day without data between onNow and the sleep date, down to the cutoff
					while(onGrtrThanSleepData && onGrtrThanCutoff){
						// Instead of rebuilding the paddingData array everytime we keep track of the indices
						// that need to go in paddingData and build it once we hit a current date.
						// after doing this we know that i is the lower bounds still in our interval
						for (int j = dbIndex; j > i; j--) {
							paddingData.add(0,sleepData.get(j));
						}
						dbIndex = i;

						SleepData tmpSleep = new SleepData();
						ZonedDateTime zonedDateTime = ZonedDateTime.now();
						zonedDateTime = zonedDateTime.toLocalDate().atStartOfDay(zonedDateTime.getZone());
						// make sure the empty sleeps that are filled in reflect the correct index if more than 1
						// day has been skipped.
						if (paddingData.size() < numberOfDaysCount){
							int emptyDaysMax = (numberOfDaysCount - paddingData.size());
							int minusBy = numberOfDaysCount - emptyDaysMax;
							zonedDateTime = zonedDateTime.minusDays(minusBy);
						}

						// The padding date is the instant of local midnight. Start and end time hold its
						// epoch milliseconds.
						ZonedDateTime changeToGMT = zonedDateTime.withZoneSameInstant(ZoneId.of("GMT"));
						Date emptyZonedDate = Date.from(changeToGMT.toInstant());
						tmpSleep.setDate(emptyZonedDate);
						tmpSleep.setStartTime(emptyZonedDate.getTime());
						tmpSleep.setEndTime(emptyZonedDate.getTime());
						tmpSleep.setGoalPercentage(0); // empty like the entry's other stats, which compare as 0
						tmpSleep.setSleepRecordingStartSecsGmtOffset(0);
						paddingData.add(0,tmpSleep);
						onNow = onNow.minusDays(1);
						onGrtrThanSleepData = onNow.isAfter(sleepDate);
						onGrtrThanCutoff = onNow.isAfter(backBy.minusDays(1));
					}
					// The next search starts the day before this night. Scanning stops once a
					// night falls on or before backBy.
					onNow = sleepDate.minusDays(1);
					if (onNow.isBefore(backBy) || !sleepDate.isAfter(backBy)) {
						break;
					}
				}
				break;
			case WEEK:
				if (weeksBack <=0)sleepData=FSPDatabase.getInstance().queryWeeklySleepData();
				else {
					Date startDate = CommonUtils.getWeekStartDate(weeksBack);
					sleepData=FSPDatabase.getInstance().queryWeeklySleepDataFrom(startDate);
				}
				break;
			case MONTH:
				if(weeksBack<=0)sleepData=FSPDatabase.getInstance().queryMonthlySleepData();
				else {
					Date startDate = CommonUtils.getMonthStartDate(weeksBack);
					sleepData = FSPDatabase.getInstance().queryMonthlySleepDataFrom(startDate);
				}
				break;
			case YEAR:
				if(weeksBack<=0)summaries=FSPDatabase.getInstance().querySleepSummaries();
				else {
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
					// For YEAR, weeksBack is subtracted as days to choose the starting year.
					calendar.add(Calendar.DAY_OF_YEAR, weeksBack*-1);
					summaries = FSPDatabase.getInstance().querySleepSummariesFrom(Integer.parseInt(yearSdf.format(calendar.getTime())));
				}
				break;
			default:
				break;
		}


		}



	/**
	 * Builds a SleepData from the YEAR summary at idx. An unparseable start day leaves the date
	 * null.
	 */
	private SleepData toSleepData(int idx)
	{
		SleepData data= new SleepData();

		//convert sleep_summary to sleepData

		//0.
		String startDateStr = getSummary(idx).getStartDay();
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
		Date startDate = null;
		try {
			startDate = ft.parse(startDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		data.setDate(startDate);
		//1. nights
		data.setDaysWithData(getSummary(idx).getDaysWithData());

		//2. sessionID/key
		data.setSessionId(getSummary(idx).getId());

		//3. sleep score
		data.setSleepScore(getSummary(idx).getSleepScoreAvg());

		//4. light sleep duration
		data.setLightTotal(getSummary(idx).getLightSleepSecsAvg());

		//5. deep sleep duration
		data.setDeepTotal(getSummary(idx).getDeepSleepSecsAvg());

		//6. REM sleep duration
		data.setRemTotal(getSummary(idx).getRemSleepSecsAvg());

		//7. sleep goal percent
		data.setGoalPercentage((int)getSummary(idx).getSleepGoalPercentageAvg());

		//8. sleep efficiency
		data.setSleepEfficiency((int) getSummary(idx).getSleepEfficiencyAvg());

		//9. wake-ups
		data.setAwakeCount(getSummary(idx).getWakeupsAvg());

		//10. average time awake
		data.setAwakeTotal(getSummary(idx).getTotalAwakeSecsAvg());

		//11. average time asleep
		data.setSleepTotal(getSummary(idx).getTotalSleepSecsAvg());

		//12. average time to fall asleep
		data.setTimeToSleepTotal(getSummary(idx).getTimeToSleepAvg());

		//13. hrRateAvg
		data.setHrAvg((double) (int)getSummary(idx).getHrAvg());

		//14. rrRateAvg
		data.setRrAvg(getSummary(idx).getRrAvg());

		//15. sleep score
		data.setSleepScore(getSummary(idx).getSleepScoreAvg());

		//16. first asleep time since midnight
		data.setFirstAsleepTimeSinceMidnightMinsAvg(getSummary(idx).getFirstAsleepTimeSinceMidnightMinsAvg());

		return data;



	}
	@Override
	protected void finalize() throws Throwable
	{
		FSPDatabase.closeQueryList(sleepData);
		FSPDatabase.closeQueryList(summaries);
		FSPDatabase.closeQueryList(buckets);
		sleepData= null;
		summaries= null;
		buckets= null;
		super.finalize();
	}

	public SleepData getSleepData(int index)
	{
		// Out-of-range indices return null; debug builds also print a stack trace.
		if(index<0 || index>=getCount()){
			if (AppConfig.DEBUG) new Exception().printStackTrace();
			return null;
		}
		else switch(period){
			case DAY:

				if (index <= dbIndex){
					return sleepData.get(index);
				}
				else{
					// Example: index dbIndex + 1 maps to paddingData entry 0.
					return paddingData.get(index - (dbIndex+1)); // The indices will need to offset
				}

			case WEEK:
			case MONTH:
				return sleepData.get(index);
			case YEAR:
					return toSleepData(index);
		}

		return null;
	}

	public SleepSummary getSummary(int index)
	{
		return summaries.get(index);
	}
	
	public int getCount()
	{
		switch(period){
			case DAY:
				return (dbIndex + 1) + paddingData.size();
			case WEEK:
			case MONTH:
				return sleepData.size();
			case YEAR:
				return summaries.size();
		}
		// Reached only for periods not handled above.
		return -1;
	}

	/**
	 * Only sleepData is closed here; summaries and buckets stay open until finalize.
	 */
	public void releaseData(){
		FSPDatabase.closeQueryList(sleepData);
		sleepData = null;
	}

	public boolean isEmpty(){
		// Only sleepData is consulted; summaries are not.
		return sleepData == null || sleepData.isClosed();
	}

}
