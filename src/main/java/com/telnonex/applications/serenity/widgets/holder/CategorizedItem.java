/*
 * Pairs a display title with a Topic value; both are set once in the constructor and then only
 * read through getters.
 */
package com.telnonex.applications.serenity.widgets.holder;

public class CategorizedItem
{
    public enum Topic
    {
        BEDROOM_ENVIRONMENT, SLEEP_METRICS, SLEEP_SCHEDULE, SLEEP_SCORE_ANALYSIS, COACHING, BEHAVIORAL_INSIGHTS, ALMANAC,
        SLEEP_REPORT, CHEMICAL, CO2, HUMIDITY, TEMPERATURE
    }

    private String title;
    private Topic topic;


    public CategorizedItem(String title, Topic topic)
    {
        this.title = title;
        this.topic = topic;
    }


    public Topic getTopic()
    {
        return topic;
    }


    public String getTitle()
    {
        return title;
    }


}
