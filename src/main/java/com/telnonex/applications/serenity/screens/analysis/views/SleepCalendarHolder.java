/*
 * Builds a calendar grid of nightly sleep scores for SleepAnalysis. The constructor copies the
 * date range, comparison month and summary records from the adapter and calls computeDateRange.
 * For DAY, computeDateRange widens the range so the grid starts on a Sunday before the month, then
 * loadSleepData queries the database, turns the records into a list of per-day scores with
 * sentinel values and inflates one row per seven entries. bind must come after construction,
 * because fillDays only styles rows that already exist. For MONTH, fillDays also shows weekday,
 * weekend and overall averages with comparison arrows.
 */
package com.telnonex.applications.serenity.screens.analysis.views;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.chart.SleepStatUtils;
import com.telnonex.applications.serenity.screens.analysis.AnalysisAdapter;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepCalendarHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	/**
	 * The {@link SleepAnalysis} fragment of this holder.
	 */
	private SleepAnalysis analysis;

	/**
	 * The {@link SummaryPeriod} of this holder.
	 */
	private SummaryPeriod period;

	/**
	 * The date range start of this holder.
	 */
	private LocalDate startDate;

	/**
	 * The date range end of this holder.
	 */
	private LocalDate endDate;

	/**
	 * Comparison range, queried in loadSleepData but only stored for MONTH.
	 */
	private LocalDate monthStart;
	private LocalDate monthEnd;

	/**
	 * List of sleep data between {@link #startDate} and {@link #endDate}.
	 */
	private List<SleepData> sleepData;
	/**
	 * Loaded only for MONTH; computeAverages, which reads it, is also only called for MONTH.
	 */
	private List<SleepData> monthSleepData;

	/**
	 * The index in {@link #dayScores} of the latest scored day.
	 */
	private int latestIndex;

	/**
	 * One entry per grid cell: -1 is a hidden padding cell, -2 is a day without a record, any
	 * other value is that night's score.
	 */
	private List<Integer> dayScores;
	/**
	 * DAY only: the number of cells before the first of the month, drawn with the inactive
	 * background.
	 */
	private int leadingOffset;
	/**
	 * Day of month of the first cell, used to number the leading cells.
	 */
	private int startDayOfMonth;

	/**
	 * Adapter records whose scores and data-day counts feed the overall score comparison.
	 */
	private SleepData firstSleepData;
	private SleepData lastSleepData;

	private ViewGroup calendarGrid;
	private String title;
	private TextView titleView;
	private TextView weekdayScoreView;
	private TextView weekendScoreView;
	private TextView overallScoreView;
	private View gridHeader;
	
	/**
	 * computeDateRange runs here, so the week rows exist in the grid before bind is called.
	 */
	public SleepCalendarHolder(View view, SleepAnalysis analysis, AnalysisAdapter adapter) {
		super(view);
		
		this.analysis = analysis;
		period = analysis.period;
		startDate = adapter.startDate;
		endDate = adapter.endDate;
		monthStart = adapter.monthStart;
		monthEnd = adapter.monthEnd;
		title = adapter.title;
		firstSleepData = adapter.sleepData;
		lastSleepData = adapter.baselineSleepData;
		
		gridHeader = view.findViewById(R.id.grid_header);
		titleView = (TextView) view.findViewById(R.id.textview_center);
		calendarGrid = (ViewGroup) view.findViewById(R.id.calendar_grid);
		weekdayScoreView = (TextView) view.findViewById(R.id.score_weekdays);
		weekendScoreView = (TextView) view.findViewById(R.id.score_weekends);
		overallScoreView = (TextView) view.findViewById(R.id.score_overall);
		
		computeDateRange();
	}


	/**
	 * Week rows are found by their tags "0", "1", … set in addWeekRows.
	 */
	public void bind() {
		fillDays(calendarGrid, dayScores, leadingOffset, startDayOfMonth);
	}
	
	/**
	 * Computes the calendar range that ends at {@link #endDate}, the leading and trailing day offsets,
	 * and loads the sleep data of that range.
	 */
	private void computeDateRange() {
		int trailingDays = 0;

		// ISO weekday values run Monday 1 to Sunday 7, and leadingOffset is the distance from the
		// preceding Sunday to the first of the month. Example: if the last day of the previous
		// month is a Wednesday (3), the first is a Thursday and the offset is 4, so the grid
		// starts on the Sunday before. Saturday gives 0 and Sunday gives 1.
		if (period == SummaryPeriod.DAY) {
			int day = endDate.getDayOfMonth();
			int dayCount = endDate.lengthOfMonth();
			
			if (day == 1) {
				// show the whole previous month
				startDate = endDate.minusMonths(1);
				endDate.minusDays(1);
				
				int dow = startDate.minusDays(day).getDayOfWeek().getValue();
				if (dow != 6) { // not a saturday
					if (dow == 7) {
						leadingOffset = 1;
					} else {
						leadingOffset = dow + 1;
					}
					startDate = startDate.minusDays(leadingOffset);
				}
			} else {
				int dow = endDate.minusDays(day).getDayOfWeek().getValue();
				if (dow != 6) { // not a saturday
					if (dow == 7) {
						leadingOffset = 1;
					} else {
						leadingOffset = dow + 1;
					}
				}
				
				// Example: endDate on the 15th with an offset of 4 gives a start 4 + 14 = 18 days
				// earlier, the Sunday before the 1st.
				startDate = endDate.minusDays(leadingOffset + (day - 1));
				// Early in a month the range can be short, for example day 2 with offset 0 is one
				// day, so a further week of leading cells is added.
				if (ChronoUnit.DAYS.between(startDate, endDate) < 7) {
					leadingOffset += 7;
					startDate = endDate.minusDays(leadingOffset + (day - 1));
				}

				// pad the remaining days of the month
				trailingDays = dayCount - day + 1;
			}
			// Numbers the leading cells from the day they actually fall on, for example 27, 28 and
			// so on for the previous month.
			startDayOfMonth = startDate.getDayOfMonth();
			
			// load sleep data for day with monthly calendar grid
			loadSleepData(startDate, endDate, trailingDays);
			
		} else {
			// WEEK | MONTH | YEAR
			loadSleepData(startDate, endDate, 0);
		}
	}

	private void loadSleepData(final LocalDate startDate, final LocalDate endDate, int trailingDays) {
		titleView.setText(title);

		dayScores = new ArrayList<>();
		Date sTime;
		Date eTime;

		// midnight UTC of each date in epoch milliseconds, computed differently above API level 33
		final boolean fixTimezone = Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU; // TIRAMISU == 33

		// Both branches give the epoch milliseconds of midnight UTC; for example 1970-01-02 yields
		// 86400000 either way.
		if (fixTimezone) {
			sTime = new Date(startDate.toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC) * 1000);
			eTime = new Date(endDate.toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC) * 1000);
		} else {
			sTime = new Date(startDate.atStartOfDay(ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000);
			eTime = new Date(endDate.atStartOfDay(ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000);
		}
		// The loop below only moves trackingDate forward, so records are expected in ascending
		// date order, one per day.
		sleepData = FSPDatabase.getInstance().getDistinctSleepDataBetween(sTime, eTime);

		// then load the month range to compare
		if (fixTimezone) {
			sTime = new Date(monthStart.toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC) * 1000);
			eTime = new Date(monthEnd.toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC) * 1000);
		} else {
			sTime = new Date(monthStart.atStartOfDay(ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000);
			eTime = new Date(monthEnd.atStartOfDay(ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000);
		}
		if (period == SummaryPeriod.MONTH) {
			monthSleepData = FSPDatabase.getInstance().getDistinctSleepDataBetween(sTime, eTime);
		}

		LocalDate trackingDate = startDate;

		// In DAY mode the range already begins on a Sunday, so no hidden padding is needed.
		if (period == SummaryPeriod.DAY) {
			gridHeader.setVisibility(View.GONE);

		} else {
			// pad the first week with hidden cells up to the start day
			int dow = startDate.getDayOfWeek().getValue();
			// Pads the week so that it starts on Sunday: a Monday start adds one hidden cell and a
			// Saturday start adds six.
			if (dow != 7) {
				for (int ii = 0; ii < dow; ++ii) {
					dayScores.add(-1);
				}
			}
		}

		for (SleepData sleep : sleepData) {
			long ts = sleep.getDate().getTime();

			// generically compute date for timestamp
			LocalDate current = LocalDate.ofEpochDay(ts / 86400000);

			// blank unscored days
			while (trackingDate.isBefore(current)) {
				// Example: with trackingDate on the 3rd and a record on the 5th, two -2 cells are
				// added before that record's score.
				dayScores.add(-2);
				trackingDate = trackingDate.plusDays(1);
			}

			dayScores.add(sleep.getSleepScore());
			// Index of the last record's cell, which fillDays highlights.
			latestIndex = dayScores.size() - 1;
			trackingDate = trackingDate.plusDays(1);
		}
		
		// for days with no sleep data
		while (trackingDate.isBefore(endDate)) {
			dayScores.add(-2);
			trackingDate = trackingDate.plusDays(1);
		}
		
		for (int ii = 0; ii < trailingDays; ++ii) {
			dayScores.add(-2);
		}

		// With no cells, no rows are inflated, and fillDays then loops over zero weeks.
		if (dayScores.size() > 0) {
			addWeekRows(calendarGrid, dayScores);
		}
	}


	/**
	 * Computes the number of rows by rounding up, so 31 cells give 4 full weeks plus a remainder
	 * of 3, which makes 5 rows. Each row is tagged with its index for fillDays.
	 */
	private void addWeekRows(ViewGroup parent, List<Integer> dayScores) {
		// 7 days per week
		int remainder = dayScores.size() % 7;
		int weeks = dayScores.size() / 7;
		
		if (remainder != 0) {
			++weeks;
		}

		for (int week = 0; week < weeks; ++week) {
			View weekView = View.inflate(analysis.getHostActivity(), R.layout.sleep_action_calendar, null);
			parent.addView(weekView);
			weekView.setTag(Integer.toString(week));
			weekView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Walks the rows and their seven cells in order, with sleepIndex as a running index into
	 * dayScores; the for-update still advances it when a cell is skipped. A lookup that finds no
	 * row, cell or text view ends the whole pass.
	 */
	private void fillDays(ViewGroup parent, List<Integer> dayScores, int leadingDays, int startDayOfMonth) {
		if (period == SummaryPeriod.MONTH) {
			computeAverages();
		}

		int sleepIndex = 0;
		int weeks = dayScores.size() / 7;
		if (dayScores.size() % 7 != 0) {
			++weeks;
		}

		View weekRow;
		ViewGroup week;
		View day;
		TextView dayNumber;
		TextView dayScore;

		// Theme colors are read once, with white as the fallback, and the array is recycled after
		// reading.
		TypedArray ta = analysis.getContext().obtainStyledAttributes(new int[] {R.attr.takeCDBronze, R.attr.takeCDGold});
		int bronzeColor = ta.getColor(0, Color.WHITE);
		int goldColor = ta.getColor(1, Color.WHITE);
		ta.recycle();
		
		// Day numbers for cells after the leading days start at 1.
		int dayCol = 1;
		for (int rr = 0; rr < weeks; ++rr) {
			// first child is 'week'
			weekRow = analysis.findViewByTag(parent, Integer.toString(rr));
			if (weekRow == null) {
				return;
			}
			
			for (int cc = 0; cc < 7; ++cc, ++sleepIndex) {
				week = (ViewGroup) weekRow;
				day = analysis.findViewByTag(week, Integer.toString(cc));
				if (day == null) {
					return;
				}
				
				int score;

				// use content to locate valid day of data
				if (sleepIndex >= dayScores.size()) {
					// hide unused days, to avoid over scroll bounce effect
					day.setVisibility(View.INVISIBLE);
					continue;

				} else if (dayScores.get(sleepIndex) == -1) {
					// hide padding days
					day.setVisibility(View.INVISIBLE);
					continue;

				} else {
					score = dayScores.get(sleepIndex);
				}
				
				// highlight the latest day, except in the month view
				boolean isGold = sleepIndex == latestIndex;
				// MONTH never marks a gold cell.
				isGold = period == SummaryPeriod.MONTH ? false : isGold;

				// While leadingDays is positive the cell belongs to the previous month; the
				// counter drops by one per leading cell at the -2 branch or after the score text.
				if (leadingDays > 0) {
					day.setBackgroundResource(R.drawable.inactive_calendar_cell_bg);

				} else {
					// Scores above 74 get the gold or bronze background and scores 1 to 74 get
					// blue; 0 and -2 keep the layout's background.
					if (score > 74) {
						day.setBackgroundResource(isGold ? R.drawable.gold_calendar_cell_bg : R.drawable.bronze_calendar_cell_bg);
					} else if (score > 0) {
						day.setBackgroundResource(isGold ? R.drawable.blue_highlight_calendar_cell_bg : R.drawable.blue_calendar_cell_bg);
					}
				}
					
				// day number
				dayNumber = (TextView) analysis.findViewByTag((ViewGroup) day, "0");
				if (dayNumber == null) {
					return;
				}

				if (leadingDays == 0) {
					dayNumber.setText(Integer.toString(dayCol));
					dayCol += 1;
				} else {
					dayNumber.setText(Integer.toString(startDayOfMonth));
					startDayOfMonth += 1;
				}
				
				// A day without a record shows only its number, with no score text or colors.
				if (score == -2) {
					if (leadingDays > 0) {
						leadingDays -= 1;
					}
					continue;
				}
				
				// set the text color of the 'day' text
				if (leadingDays == 0) {
					if (score > 74) {
						dayNumber.setTextColor(goldColor);
					} else if (score > 0) {
						dayNumber.setTextColor(bronzeColor);
					}
				}

				dayScore = (TextView) analysis.findViewByTag((ViewGroup) day, "1");
				if (dayScore == null) {
					return;
				}

				// show the score, or the no-score label for a zero score
				if (score != 0) {
					dayScore.setText(Integer.toString(score));
				} else {
					dayScore.setText(R.string.no_score);
				}

				// set the text color of the 'score' text
				if (leadingDays == 0) {
					if (score > 74) {
						dayScore.setTextColor(goldColor);
					} else if (score > 0) {
						dayScore.setTextColor(bronzeColor);
					}

				} else {
					leadingDays -= 1;
				}

				if (AppConfig.DEBUG) {
					// Day cells only get a click listener and a description tag in debug builds.
					day.setOnClickListener(this);
					day.setTag(R.id.day0, "day is: " + (dayCol - 1) + " score: " + score);
				}
			}
		}
	}

	/**
	 * Index 0 of each array holds weekdays and index 1 holds weekends (Saturday 6, Sunday 7).
	 * Scores of 0 or below are skipped. The sums are divided with integer division, so scores of
	 * 80, 75 and 77 average to 232 / 3 = 77, and a count of zero leaves the average at 0, which
	 * bindScore then skips.
	 */
	private void computeAverages() {
		int weeksAverage[] = {0,0};
		int weeksCount[] = {0,0};
		int monthAverage[] = {0,0};
		int monthCount[] = {0,0};

		// weekday and weekend averages of the shown range
		for (SleepData sleep : sleepData) {
			LocalDate current = LocalDate.ofEpochDay(sleep.getDate().getTime() / 86400000);
			int day = current.getDayOfWeek().getValue();
			int score = sleep.getSleepScore();
			if (score <= 0) continue;

			if (day == 6 || day == 7) {
				weeksAverage[1] += score;
				weeksCount[1] += 1;
			} else {
				weeksAverage[0] += score;
				weeksCount[0] += 1;
			}

		}

		for (SleepData sleep : monthSleepData) {
			LocalDate current = LocalDate.ofEpochDay(sleep.getDate().getTime() / 86400000);
			int day = current.getDayOfWeek().getValue();
			int score = sleep.getSleepScore();
			if (score <= 0) continue;

			if (day == 6 || day == 7) {
				monthAverage[1] += score;
				monthCount[1] += 1;
			} else {
				monthAverage[0] += score;
				monthCount[0] += 1;
			}
		}

		// avoid divide by zero
		if (weeksCount[1] != 0) {
			weeksAverage[1] = weeksAverage[1] / weeksCount[1];
		}
		if (weeksCount[0] != 0) {
			weeksAverage[0] = weeksAverage[0] / weeksCount[0];
		}
		if (monthCount[1] != 0) {
			monthAverage[1] = monthAverage[1] / monthCount[1];
		}
		if (monthCount[0] != 0) {
			monthAverage[0] = monthAverage[0] / monthCount[0];
		}

		// color the first vs current records
		bindScore(weekdayScoreView, weeksAverage[0], monthAverage[0],
				SleepStatUtils.SleepStat.WeekdaySleepScore, weeksCount[0], monthCount[0], 11);

		bindScore(weekendScoreView, weeksAverage[1], monthAverage[1],
				SleepStatUtils.SleepStat.WeekendSleepScore, weeksCount[1], monthCount[1], 5);

		// Overall compares the two adapter summaries, using their data-day counts as the night
		// counts.
		bindScore(overallScoreView, firstSleepData.getSleepScore(), lastSleepData.getSleepScore(),
				SleepStatUtils.SleepStat.SleepScore, firstSleepData.getDaysWithData(), lastSleepData.getDaysWithData(),15);
	}

	/**
	 * Text is set only for a nonzero recorded score, and the arrow only when both scores are
	 * nonzero. The value from comparisonColor is used as the end drawable resource id; below
	 * minCount nights on either side it is asked with a null session id.
	 */
	private void bindScore(TextView view, int recordedScore, int calculatedScore, SleepStatUtils.SleepStat type,
						   int recordedCount, int calculatedCount, int minCount) {
		if (recordedScore != 0) {
			view.setText(String.valueOf(recordedScore));
		}
		if (recordedScore != 0 && calculatedScore != 0) {
			// pass the session id only when both averages cover at least minCount nights
			Long arrowSelected = recordedCount < minCount || calculatedCount < minCount ? null : firstSleepData.getSessionId();
			int arrowColor = SleepStatUtils.comparisonColor(type, recordedScore, calculatedScore, arrowSelected);
			view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, arrowColor, 0);
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the seven day cell ids show the debug toast; any other view is passed on to the
		// fragment.
		if (id == R.id.day0 || id == R.id.day1 || id == R.id.day2 || id == R.id.day3
				|| id == R.id.day4 || id == R.id.day5 || id == R.id.day6) {
			String message = (String) view.getTag(R.id.day0);
			if (message != null && AppConfig.DEBUG) {
				Toast toast = Toast.makeText(analysis.getContext(), message, Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			analysis.onClick(view);
		}
	}
}
