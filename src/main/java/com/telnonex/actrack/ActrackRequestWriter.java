/*
 * Builds JSON request bodies with static methods. Each method writes one complete object into a
 * caller-supplied Android JsonWriter, which must be positioned where a value may start. Every
 * public writer here first calls writeHeader, either directly or through writeQuery. As a result,
 * each body starts with the version tag, the optional initiating device id and the shared
 * clientVersion. It then adds the command, the dataClass and the fields specific to that request.
 * writeQuery adds the optional query filters and turns second-based timestamps into day strings.
 * No method flushes or closes the writer; the caller keeps that duty.
 */
package com.telnonex.actrack;

import android.util.JsonWriter;

import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Holds no state apart from clientVersion; SyncRequestBuilder extends it so it can reuse the
 * protected writeHeader and writeQuery helpers.
 */
public class ActrackRequestWriter {
	
	private static Logger logger = Logger.forClass(ActrackRequestWriter.class);
	
	/**
	 * Process-wide value that goes into every header while it is non-null, and each write reads it
	 * at call time. Set it before building requests; null leaves the clientVersion key out.
	 */
	public static String clientVersion = null;
	
	/**
	 * Writes only name/value pairs, so the caller must already have opened the object with
	 * beginObject. version is always v2. A null deviceId omits initiatingDeviceId, while any
	 * non-null value, including the -1 that the sync request passes, is written as is.
	 */
	protected static void writeHeader(JsonWriter j, Long deviceId) throws IOException {
		j.name("version");	j.value("v2");
		
		if (deviceId != null) {
			j.name("initiatingDeviceId"); j.value(deviceId);
		}
		
		if (clientVersion != null) {
			j.name("clientVersion"); j.value(clientVersion);
		}
	}

	/**
	 * Calls writeHeader, then writes command and dataClass unconditionally, then writes each
	 * filter only when its argument is non-null. Callers therefore pass null for filters they
	 * write themselves or want absent. Like writeHeader, it expects an object that is already
	 * open.
	 */
	protected static void writeQuery(JsonWriter j,
			Long deviceId, Long startDayGmtSecs, Long modAfterGmtSecs, Long endDayGmtSecs,
			Integer resultLimitSize, String paginationToken,
			String command, String dataClass) throws IOException {
		writeHeader(j, deviceId);
        j.name("command");
        j.value(command);
		
		j.name("dataClass");
		j.value(dataClass);
		
		if (startDayGmtSecs != null) {
			// The seconds are unboxed to long before the multiply by 1000, so the product is long
			// arithmetic; for example, 86400 seconds becomes 86400000 ms. The %tY%tm%td pattern
			// then renders a four-digit year, a two-digit month and a two-digit day, worked out in
			// the JVM's default time zone rather than in GMT.
			long millis = 1000*(long)startDayGmtSecs;
			String formatted = String.format("%1$tY%1$tm%1$td", millis);
	        j.name("startDayYYYYMMDD");
	        j.value(formatted);
		}
		if (modAfterGmtSecs != null) {
			j.name("modAfterGmtSecs"); j.value(modAfterGmtSecs);
		}
		// Same conversion as the start day: seconds times 1000, formatted as an eight-digit day in
		// the default time zone.
		if (endDayGmtSecs != null) {
			long millis = 1000*(long)endDayGmtSecs;
			String formatted = String.format("%1$tY%1$tm%1$td", millis);
	        j.name("endDayYYYYMMDD");
	        j.value(formatted);
		}
		if (resultLimitSize != null) {
			// The Long count is unboxed and written as an int.
			j.name("resultLimitSize"); j.value(resultLimitSize.intValue());
		}
		// The token is written only when non-null, so a first page omits the key entirely.
		if (paginationToken != null) {
			j.name("paginationToken"); j.value(paginationToken);
		}
	}

    /**
     * Passes null for every writeQuery filter and writes startDayYYYYMMDD and endDayYYYYMMDD
     * itself from the primitive arguments, so both keys are always present. The seed passes
     * straight through, while extraRecordings and deleteOldData are fixed at 0 and false.
     */
    public static void writeDebugRareSleepsUpdate(JsonWriter j, 
    		long seed,
    		long startTimeGmtSecs, long endTimeGmtSecs) throws IOException {
    	
    	// {
//   "version": "v2",
//    "command": "update",
//    "dataClass": "debugraresleeps",
//    "randomSeed": 1367831124,
//    "extraRecordings": 0,
//    "deleteOldData": false,
//    "startDayYYYYMMDD": "20150513",
//    "endDayYYYYMMDD": "20150523",
//    "includeSleepsDailySummaryDeletedAndPendingRecordings": true
//}

		j.beginObject();
		{
			writeQuery(j, null, null, null, null, null, null, "update", "debugraresleeps");
			
			j.name("randomSeed"); j.value(seed);
			j.name("extraRecordings"); j.value(0);
			j.name("deleteOldData"); j.value(false);
			
	        // Seconds become milliseconds in long arithmetic, and the day is formatted in the
	        // default time zone, just as writeQuery does it.
	        long startTimeMillis = 1000 * startTimeGmtSecs;
	        String startDate = String.format("%1$tY%1$tm%1$td", startTimeMillis);
	        j.name("startDayYYYYMMDD");
			j.value(startDate);
	        
			long endTimeMillis = 1000 * endTimeGmtSecs;
	        String endDate = String.format("%1$tY%1$tm%1$td", endTimeMillis);
	        j.name("endDayYYYYMMDD");
			j.value(endDate);
			
			j.name("includeSleepsDailySummaryDeletedAndPendingRecordings"); j.value(true);
		}
		j.endObject();
    }
    
    /**
     * Asks for daily, weekly and monthly sleep summaries, sleep failures and coaching messages in
     * one activities fetch. modAfterGmtSecs goes to writeQuery as null and is written further down
     * instead. So the key appears exactly once and is always present, even when it is 0.
     */
    public static void writeSleepsFetch(JsonWriter j, long startDate, long endDate, 
            long modAfterGmtSecs, Integer resultLimitSize, String paginationToken, boolean newestToOldest) throws IOException {

        j.beginObject();
        {
            writeQuery(j, null, null, null, null, resultLimitSize, paginationToken, "fetch", "activities");
           
            
        	j.name("returnEmptySummaryFlag"); j.value(false);

        	// Both day strings are computed once and reused for all three summary ranges and for
        	// the coaching-message range, so every range shares the same start and end day.
        	long startTime = 1000 * startDate;
        	String startDateString = String.format("%1$tY%1$tm%1$td", startTime);
        	long endTime = 1000 * endDate;
        	String endDateString = String.format("%1$tY%1$tm%1$td", endTime);

        	String[] dataTypes = {"Daily", "Weekly", "Monthly"}; 
        	// Expands into three groups of keys. For Daily it writes includeSleepsDailySummary,
        	// sleepsDailyStartDayYYYYMMDD and sleepsDailyEndDayYYYYMMDD, and the same for Weekly
        	// and Monthly.
        	for (String dataType : dataTypes) {
        		j.name("includeSleeps" + dataType + "Summary"); j.value(true);
        		j.name("sleeps" + dataType + "StartDayYYYYMMDD"); j.value(startDateString);
        		j.name("sleeps" + dataType + "EndDayYYYYMMDD"); j.value(endDateString);
        	}
        	j.name("sleepZSleepsSummaries"); j.value(true);
    
            j.name("currentRecordingStatus"); j.value(true);
            
            j.name("modAfterGmtSecs"); j.value(modAfterGmtSecs);

            j.name("includeSleepFailures"); j.value(true);
            // The failure range uses fixed literals and does not follow the startDate and endDate
            // arguments.
            j.name("sleepFailuresStartDayYYYYMMDD"); j.value("20100101");
            j.name("sleepFailuresEndDayYYYYMMDD"); j.value("20380101");

            j.name("includeSleepsDailySummaryDeletedAndPendingRecordings"); j.value(true);

            j.name("includeCoachingMessages"); j.value(true);

        	j.name("coachingMessagesStartDayYYYYMMDD"); j.value(startDateString);
        	j.name("coachingMessagesEndDayYYYYMMDD"); j.value(endDateString);
            
        	// Written as a JSON boolean straight from the argument.
        	j.name("newestToOldest"); j.value(newestToOldest);
        }
        j.endObject();
    }
    
    /**
     * Writes one event object with no command or dataClass. The optional primitive fields use 0 to
     * mean absent: endTimeGmtSecs, probableStartTimeGmtSecs and alarmTimeGmtSecs are left out when
     * 0. sleepRecordingId is left out unless it is positive, so negative ids are dropped as well.
     */
    public static void writeEvent(JsonWriter j,
            long timeGmtSecs, long endTimeGmtSecs, int gmtOffsetToDeviceLocal, String eventType, String eventDetail,
            long deviceId, long probableStartTimeGmtSecs, long alarmTimeGmtSecs, long alarmWindowSecs,
            long sleepRecordingId)
        throws IOException {
        
        j.beginObject();
        {
            writeHeader(j, (Long)null);
            
            j.name("timeGmtSecs"); j.value(timeGmtSecs);
            if (endTimeGmtSecs != 0) {
                j.name("endTimeGmtSecs"); j.value(endTimeGmtSecs);
            }
            // The offset is always written, even when it is 0.
            j.name("gmtOffsetToDeviceLocal"); j.value(gmtOffsetToDeviceLocal);
            
            j.name("eventType");
            j.value(eventType);
            j.name("eventDetail");
            // eventDetail is always present; a null detail is sent as an empty string rather than
            // JSON null.
            if (eventDetail != null) {
                j.value(eventDetail);
            } else {
                j.value("");
            }
            
            j.name("deviceId");
            j.value(deviceId);
            
            if (probableStartTimeGmtSecs != 0L) { 
                j.name("probableStartTimeGmtSecs"); j.value(probableStartTimeGmtSecs); 
            }
            // alarmWindowMins is written only together with an alarm time, so a window given
            // without an alarm time is dropped.
            if (alarmTimeGmtSecs != 0L) {
                j.name("alarmTimeGmtSecs"); j.value(alarmTimeGmtSecs);
                // Integer division truncates: 1800 seconds gives 30, 90 gives 1, and anything
                // under 60 gives 0.
                j.name("alarmWindowMins"); j.value(alarmWindowSecs / 60);
            }
            
            if (sleepRecordingId > 0) {
                j.name("sleepRecordingId"); j.value(sleepRecordingId);
            }
        }
        j.endObject();
    }

    /**
     * Writes userName, password and changeToNamed unconditionally after the header. Android's
     * JsonWriter writes a null string as JSON null rather than skipping the key.
     */
    public static void writeAccountCredentials(JsonWriter j, String userName, String password, boolean changeToNamed) throws IOException {
		// {
	    //     "version": "v2",
	    //     "password": "{strongNewPassword}",
	    //     "changeToNamed": false
	    //     "userName": "{newUserName}"
		// }
		
        j.beginObject();
        {
        	writeHeader(j, (Long)null);
            j.name("userName");	j.value(userName);
            j.name("password");	j.value(password);
            j.name("changeToNamed"); j.value(changeToNamed);
        }
		j.endObject();
	}

    /**
     * oldUserName is written even when it is null; the key then carries JSON null rather than
     * being left out.
     */
    public static void writeUserNameChange(JsonWriter j, String oldUserName, String userName, boolean changeToNamed) throws IOException {
        // {
        //     "version": "v2",
        //     "changeToNamed": false
        //     "userName": "{newUserName}"
        //     "oldUserName": "{oldUserName}" (optional)
        // }
        
        j.beginObject();
        {
            writeHeader(j, (Long)null);
            j.name("userName"); j.value(userName);
            j.name("oldUserName"); j.value(oldUserName);
            j.name("changeToNamed"); j.value(changeToNamed);
        }
        j.endObject();
    }
    
	/**
	 * Takes no input besides the writer, so the body is always the same: header, fetch command,
	 * urlparams data class and optin subclass.
	 */
	public static void writeUrlParamsFetch(JsonWriter j) throws IOException {
//		Body:
//			{
//				"version" : "v2"
//				"command": "fetch"
//				"dataClass": "urlparams"
//				"dataSubClass" : "optin"
//			}

		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("command");	j.value("fetch");
			j.name("dataClass"); j.value("urlparams");
			j.name("dataSubClass"); j.value("optin");
		}
		j.endObject();
	}

	/**
	 * id is written as given, so a null id becomes JSON null. sleepGoalMins is written
	 * unconverted, for example 480.
	 */
	public static void writeSleepGoalUpdate(JsonWriter j, String id, int sleepGoalMins) throws IOException {
//		Body:
//			{
//				"version" : "v2"
//				"id": "{id} or empty"
//				"command": "update"
//				"dataClass": "usersleepgoal"
//				"sleepGoalMins" : 480
//			}

		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("id");	j.value(id);
			j.name("command");	j.value("update");
			j.name("dataClass"); j.value("usersleepgoal");
			j.name("sleepGoalMins"); j.value(sleepGoalMins);
		}
		j.endObject();
	}


	/**
	 * deviceId is boxed on its way into writeQuery, so initiatingDeviceId is always present here.
	 * sleepRecordingDeviceId is left out when it is 0.
	 */
	public static void writeSleepRecordingDelete(JsonWriter j, long deviceId,
			long sleepRecordingId, long sleepRecordingDeviceId) throws IOException {
//		{
//			"version" : "v2",
//			"initiatingDeviceId" : -1,
//			"command": "delete",
//			"dataClass": "sleeprecording",
//			"sleepRecordingId": -1,
//			"sleepRecordingDeviceId": -1
//		}
		
		j.beginObject();
		{
			writeQuery(j, deviceId, null, null, null, null, null, "delete", "sleeprecording");
			j.name("sleepRecordingId"); j.value(sleepRecordingId);
			if (sleepRecordingDeviceId != 0) { 
				j.name("sleepRecordingDeviceId"); j.value(sleepRecordingDeviceId); 
			}
		}
		j.endObject();
	}

	/**
	 * startTime and endTime are written unconverted under sleepRecordingStartSecs and
	 * sleepRecordingStopSecs. The initiating device id is always present because deviceId is boxed
	 * into writeQuery.
	 */
	public static void writeSleepRecordingUpdate(JsonWriter j, long deviceId, long sleepRecordingId,
		long startTime, long endTime) throws IOException {
		
//			Body:
//			{
//				"version" : "v2",
//				"command": "update",
//				"dataClass": "sleeprecording",
//				"sleepRecordingId": 1354624968064,
//				"sleepRecordingStartSecs": 1354532700,
//				"sleepRecordingStopSecs": 1354560123,
//			    "initiatingDeviceId" : 96403
//			}

		j.beginObject();
		{
			writeQuery(j, deviceId, null, null, null, null, null, "update", "sleeprecording");
			j.name("sleepRecordingId"); j.value(sleepRecordingId);
			j.name("sleepRecordingStartSecs"); j.value(startTime);
			j.name("sleepRecordingStopSecs"); j.value(endTime);
		}
		j.endObject();
	}
	
	/**
	 * Carries two device ids: initiatingDeviceId in the header comes from the first argument, and
	 * a separate deviceId field comes from the second.
	 */
	public static void writeSleepFailureUpdate(JsonWriter j, long initiatingDeviceId, long deviceId, long sleepFailureId) throws IOException {
		
//		{
//		    "version": "v2",
//		    "initiatingDeviceId": 1,
//		    "command": "update",
//		    "dataClass": "sleepfailure",
//		    "deviceId": 1,
//		    "sleepFailureId": 1
//		}
		
		j.beginObject();
		{
			writeQuery(j, initiatingDeviceId, null, null, null, null, null, "update", "sleepfailure");
			j.name("deviceId"); j.value(deviceId);
			j.name("sleepFailureId"); j.value(sleepFailureId);
		}
		j.endObject();
	}
	
	/**
	 * Takes no arguments; every field, including id, is a fixed literal.
	 */
	public static void writeEmailGenerate(JsonWriter j) throws IOException {
//		Body:
//			{
//				"version": "v2",
//			    "id": "TEST_Generate_email_req",
//			    "command": "generate",
//			    "dataClass": "email"
//				
//			}
		
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("id"); j.value("TEST_Generate_email_req");
			j.name("command"); j.value("generate");
			j.name("dataClass"); j.value("email");
		}
		j.endObject();
	}
	
	public static void writeSurveyQuestionFetch(JsonWriter j) throws IOException {
//		Body:
//			{
//				"version": "v2",
//			    "command": "fetch",
//			    "dataClass": "surveyquestion"
//			}
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("command");	j.value("fetch");
			j.name("dataClass"); j.value("surveyquestion");
		}
		j.endObject();
	}
	
	/**
	 * Each JsonDict writes its own complete value into the open array, in list order. An empty
	 * list gives an empty array. A null list makes the for-each throw NullPointerException before
	 * endArray.
	 */
	public static void writeSurveyResponsesUpdate(JsonWriter j, 
			List<JsonDict>surveyResponses) throws IOException {
//		Body:
//			{
//			    "version": "v2",
//			    "command": "update",
//			    "dataClass": "surveyquestion",
//			    surveyResponses: [
//				       {'surveyQuestionId':'1','response':'Yes'},
//				       {'surveyQuestionId':'2','response':'Yes'},
//				       {'surveyQuestionId':'3','response':''}
//				]			}
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("command");	j.value("update");
			j.name("dataClass"); j.value("surveyquestion");
			j.name("surveyResponses"); j.beginArray();
			{
				for (JsonDict r : surveyResponses) {
					r.writeJson(j);
				}
			}
			j.endArray();
		}
		j.endObject();
	}
	
	/**
	 * The varargs ids are written as an array in argument order. Calling with no ids still writes
	 * sleepRecordingIds, as an empty array.
	 */
	public static void writeDebriefQuestionFetch(JsonWriter j, int ...sleepRecordingIds) throws IOException {
//		Body:
//			{
//				"version": "v2",
//			    "command": "fetch",
//			    "dataClass": "debriefquestion",
//				"sleepRecordingIds": [561]
//			}
		
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("command"); j.value("fetch");
			j.name("dataClass"); j.value("debriefquestion");
			j.name("sleepRecordingIds"); j.beginArray();
			for (int id : sleepRecordingIds) {
				j.value(id);
			}
			j.endArray();
		}
		j.endObject();
	}
	
	/**
	 * Writes a top-level deviceId as well as the header. The responses come from
	 * debrief.buildResponses and the optional note from debrief.toNoteJson. sleepRecordingNotes is
	 * written only when a note exists, and then as a one-element array.
	 */
	@Deprecated
	public static void writeDebriefResponseUpdate(JsonWriter j, Debrief debrief, long deviceId) throws IOException {
//		Body:
//			{
//				"version": "v2",
//			    "command": "update",
//			    "dataClass": "debriefquestion",
//			    "dataSubClass" : "response",
//			    "debriefResponses": [
//			        {
//			            "debriefQuestionId": 1,
//			            "response": "1hour",
//			            "deviceId": 193662
//			        },
//			        {
//			            "debriefQuestionId": 2,
//			            "response": "1",
//			            "deviceId": 193662
//			        },
//			        {
//			            "debriefQuestionId": 3,
//			            "response": "1",
//			            "deviceId": 193662
//			        }
//			    ],
//			    "sleepRecordingNotes": [
//			        {
//			            "id": 0,
//			            "deviceId": 193652,
//			            "timeGmtSecs": 1421675911,
//			            "noteType": "Medication",
//			            "noteDetail": [
//			                "Eszopiclone"
//			            ],
//			            "score": 0
//			        }
//			    ]
//			}
		
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("command");	j.value("update");
			j.name("dataClass"); j.value("debriefquestion");
			j.name("dataSubClass"); j.value("response");
			j.name("deviceId"); j.value(deviceId);
			
			j.name("debriefResponses"); j.beginArray(); 
			{
				for (JsonDict response : debrief.buildResponses()) {
					response.writeJson(j);
				}
			}
			j.endArray();
			JsonDict note = debrief.toNoteJson();
			if (note != null) {
				j.name("sleepRecordingNotes"); j.beginArray(); 
				{
					note.writeJson(j);
				}
				j.endArray();
			}
		}
		j.endObject();
	}
	
	/**
	 * Same layout as writeDebriefResponseUpdate, but it reads debrief.getDebriefResponses and
	 * debrief.getSleepRecordingNotes. The body therefore reflects whatever those getters hold at
	 * call time.
	 */
	public static void writeDebriefResponseUpdateAlt(JsonWriter j, Debrief debrief, long deviceId) throws IOException {
//		Body:
//			{
//				"version": "v2",
//			    "command": "update",
//			    "dataClass": "debriefquestion",
//			    "dataSubClass" : "response",
//			    "debriefResponses": [
//			        {
//			            "debriefQuestionId": 1,
//			            "response": "1hour",
//			            "deviceId": 193662
//			        },
//			        {
//			            "debriefQuestionId": 2,
//			            "response": "1",
//			            "deviceId": 193662
//			        },
//			        {
//			            "debriefQuestionId": 3,
//			            "response": "1",
//			            "deviceId": 193662
//			        }
//			    ],
//			    "sleepRecordingNotes": [
//			        {
//			            "id": 0,
//			            "deviceId": 193652,
//			            "timeGmtSecs": 1421675911,
//			            "noteType": "Medication",
//			            "noteDetail": [
//			                "Eszopiclone"
//			            ],
//			            "score": 0
//			        }
//			    ]
//			}
		
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("command");	j.value("update");
			j.name("dataClass"); j.value("debriefquestion");
			j.name("dataSubClass"); j.value("response");
			j.name("deviceId"); j.value(deviceId);
			
			j.name("debriefResponses"); j.beginArray(); 
			{
				for (JsonDict response : debrief.getDebriefResponses()) {
					response.writeJson(j);
				}
			}
			j.endArray();
			JsonDict note = debrief.getSleepRecordingNotes();
			if (note != null) {
				j.name("sleepRecordingNotes"); j.beginArray(); 
				{
					note.writeJson(j);
				}
				j.endArray();
			}
		}
		j.endObject();
	}

	
	/**
	 * The header gets null, so initiatingDeviceId is absent and the device is named only by the
	 * deviceId field. appId and ostype are fixed literals.
	 */
	public static void writeProductIdFetch(JsonWriter j, long deviceId) throws IOException {
//		Body:
//		{
//			"version":"v2",
//			"command": "fetch",
//			"dataClass": "subscription",
//			"dataSubClass": "productid",
//			"deviceId": 57005,
//			"appId": "FSP_TEST",
//			"ostype":"ANDROID"
//		}
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("appId");	j.value("FSP_TEST");
			j.name("command");	j.value("fetch");
			j.name("dataClass"); j.value("subscription");
			j.name("dataSubClass"); j.value("productid");
			j.name("deviceId"); j.value(deviceId);
			j.name("ostype");	j.value("ANDROID");
		}
		j.endObject();
	}
	
	/**
	 * Same as writeProductIdFetch except for the subscription subclass and a fixed resultLimitSize
	 * of 100.
	 */
	public static void writeSubscriptionFetch(JsonWriter j, long deviceId) throws IOException {
//		Body:
//		{
//			"appId": "FSP_TEST",
//			"command":"fetch",
//			"dataClass":"subscription",
//			"dataSubClass":"subscription",
//			"deviceId": 0xDEAD,
//			"ostype":"ANDROID",
//			"resultLimitSize":100,
//			"version":"v2"
//		}
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("appId");	j.value("FSP_TEST");
			j.name("command");	j.value("fetch");
			j.name("dataClass"); j.value("subscription");
			j.name("dataSubClass"); j.value("subscription");
			j.name("deviceId"); j.value(deviceId);
			j.name("ostype");	j.value("ANDROID");
			j.name("resultLimitSize"); j.value(100);
		}
		j.endObject();
	}

	/**
	 * Sends exactly one purchase in storeProducts, built from receipt, purchasedTimeGmtSecs and
	 * txid. All remaining fields, including id and an empty paginationToken, are fixed literals.
	 */
	public static void writePurchase(JsonWriter j, 
			String receipt, 
			long purchasedTimeGmtSecs, 
			String txid, long deviceId) throws IOException {
//		Body:
//		{
//		    "version": "v2",
//		    "deviceId": 57005,
//		    "appId": "FSP_TEST",
//		    "id": ".KJVSLDKHV;SHDV;ASHDV;",
//		    "command": "purchase",
//		    "dataClass": "subscription",
//		    "dataSubClass": "subscription",
//		    "ostype": "ANDROID",
//		    "paginationToken": "",
//		    "resultLimitSize": 100
//			"storeProducts": [
//			    {
//			        "txid": "req a t",
//			        "purchasedTimeGmtSecs": 1469733375,
//			        "receipt": "{json b 64}"
//			    }
//			]
//		}
				
		j.beginObject();
		{
			writeHeader(j, (Long)null);

			j.name("appId");	j.value("FSP_TEST");
			j.name("command");	j.value("purchase");
			j.name("dataClass"); j.value("subscription");
			j.name("dataSubClass"); j.value("subscription");
			j.name("deviceId"); j.value(deviceId);
			j.name("id"); j.value(".KJVSLDKHV;SHDV;ASHDV;");
			j.name("ostype");	j.value("ANDROID");
			j.name("paginationToken"); j.value("");
			j.name("resultLimitSize"); j.value(100);
			
			{ 
				j.name("storeProducts"); 
				j.beginArray();
				{
					j.beginObject();
					{ 
						// we only support one purchase at a time
						j.name("purchasedTimeGmtSecs");	j.value(purchasedTimeGmtSecs);
						j.name("receipt"); j.value(receipt);
						j.name("txid"); j.value(txid);
					}
					j.endObject();
				}
				j.endArray();
			}
		}
		j.endObject();
	}
	
	/**
	 * Unlike writeSleepsFetch, modAfterGmtSecs goes through writeQuery, which boxes it, so the key
	 * is always written. writeQuery's day filters stay null; the steps range is formatted here
	 * instead.
	 */
	public static void writeStepsFetch(JsonWriter j, long startDate, long endDate, 
            long modAfterGmtSecs, Integer resultLimitSize, String paginationToken) throws IOException {
        // Activity/Steps
//        {
//            "version": "v2",
//            "command": "fetch",
//            "dataClass": "activities",
//            "modAfterGmtSecs" : "0",
//            "paginationToken": null or "pagetoken", (filled in as provided by initial call when available)
//            "resultLimitSize": null or "size", <<optional
//            "includeStepsSummary" : true,
//            "stepsStartDayYYYYMMDD" : "20080711",
//            "stepsEndDayYYYYMMDD" : "20160711"
//         }
        j.beginObject();
        {
            writeQuery(j, null, null, modAfterGmtSecs, null, resultLimitSize, paginationToken, "fetch", "activities");
          
            // 1000 * startDate is long arithmetic because startDate is a long, and the day is
            // formatted in the default time zone.
            String startDateString = String.format("%1$tY%1$tm%1$td", 1000 * startDate);
            String endDateString = String.format("%1$tY%1$tm%1$td", 1000 * endDate);

            j.name("includeStepsSummary"); j.value(true);
            j.name("stepsStartDayYYYYMMDD"); j.value(startDateString);
            j.name("stepsEndDayYYYYMMDD"); j.value(endDateString);
        }
        j.endObject();
    }
	
	public static void writeOptInFetch(JsonWriter j) throws IOException {
//		Body:
//		{
//		  "version": "v2",
//		  "command": "fetch",
//		  "dataClass": "useroptin"
//		}
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("command");	j.value("fetch");
			j.name("dataClass"); j.value("useroptin");
		}
		j.endObject();
	}

	/**
	 * Each flag is tri-state: null leaves the key out, true sends the string T and false sends F.
	 * This lets a caller update just a subset of the flags.
	 */
	public static void writeOptInUpdate(JsonWriter j, 
			Boolean primaryOptIn, Boolean thirdPartyOptIn, Boolean sendPremiumEmail, 
			Boolean bedtimeRemindersFlag, Boolean coachingMessagesFlag,
			Boolean autosleepEnabled) throws IOException {
//		Body:
//		{
//		    "autosleepEnabled": "T",
//		    "bedtimeRemindersFlag": "F",
//		    "coachingMessagesFlag": "F",
//		    "command": "update",
//		    "dataClass": "useroptin",
//		    "primaryOptInFlag": "T",
//		    "sendPremiumEmailFlag": "T",
//		    "thirdPartyOptInFlag": "F",
//		    "version": "v2"
//		}
		
		j.beginObject();
		{
			writeHeader(j, (Long)null);
			j.name("command");	j.value("update");
			j.name("dataClass"); j.value("useroptin");
			
			if (primaryOptIn != null) {
				j.name("primaryOptInFlag"); j.value(primaryOptIn ? "T" : "F");
			}
			if (thirdPartyOptIn != null) {
				j.name("thirdPartyOptInFlag"); j.value(thirdPartyOptIn ? "T" : "F");
			}
			if (sendPremiumEmail != null) {
				j.name("sendPremiumEmailFlag"); j.value(sendPremiumEmail ? "T" : "F");
			}
			if (bedtimeRemindersFlag != null) {
				j.name("bedtimeRemindersFlag"); j.value(bedtimeRemindersFlag ? "T" : "F");
			}
			if (coachingMessagesFlag != null) {
				j.name("coachingMessagesFlag"); j.value(coachingMessagesFlag ? "T" : "F");
			}
			if (autosleepEnabled != null) {
				j.name("autosleepEnabled"); j.value(autosleepEnabled ? "T" : "F");
			}
		}
		j.endObject();
	}
	
}
