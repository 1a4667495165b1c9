/*
 * Renames a station on the server by its processor id, passing the new name and an optional
 * Integer value unchanged to renameStation.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.Station;

public class StationRename extends MessageTask
{
	private Station station;
	private String name;
	private Integer value;
	
	public StationRename(ScreenFragment screen, Station station, SetupScreen setup, String name, Integer value, Handler handler)
	{
		super(screen, setup, handler);
		this.name = name;	
		this.value = value;
		this.station = station;
	}

    @Override
	protected Object doWork(String... params) throws Exception
	{
    	// A blank name fails the task with the localized INVALID_NAME message before any server
    	// call is made.
    	if (CommonUtils.isBlank(this.name))
    	{
    		throw new Exception(activity.getString(R.string.INVALID_NAME));
    	}

		// Only the server is told; the Station object's own name is not changed here.
		this.getServerClient().renameStation(Version.getVersionForServer(), station.getSleeptrackerProcessorID(), name, value);
		return 200;
	}

    @Override
	protected int getMessageType()
	{
		return 2030;
	}
}
