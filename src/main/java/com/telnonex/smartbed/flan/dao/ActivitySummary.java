package com.telnonex.smartbed.flan.dao;

/**
 * Entity mapped to table "ACTIVITY_SUMMARY": one day's activity totals of a user.
 */
public class ActivitySummary {

    private Long id;
    private int year;
    private int month;
    private int day;
    private int steps;
    private long summaryTimeSecs;
    private long user;

    public ActivitySummary() {
    }

    public ActivitySummary(Long id, int year, int month, int day, int steps, long summaryTimeSecs, long user) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.steps = steps;
        this.summaryTimeSecs = summaryTimeSecs;
        this.user = user;
    }

    public Long getId() {
        return id;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getSteps() {
        return steps;
    }

    public long getSummaryTimeSecs() {
        return summaryTimeSecs;
    }

    public long getUser() {
        return user;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setSummaryTimeSecs(long summaryTimeSecs) {
        this.summaryTimeSecs = summaryTimeSecs;
    }

    public void setUser(long user) {
        this.user = user;
    }
}
