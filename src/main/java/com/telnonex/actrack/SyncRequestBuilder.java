/*
 * Builds the sync and events request bodies, reusing the writeHeader helper inherited from
 * ActrackRequestWriter. writeSyncRequest opens the object, then writes the header with initiating
 * device id -1, the clientDevices array, an optional clientUser object and the
 * fetchForExternalDevices flag. writeClientDevices writes external-service token entries first,
 * then the known devices except this one, and last an entry describing this device. That final
 * entry takes its provider id and priority from the skipped entry. writeEventsRequest writes its
 * own header fields instead of calling writeHeader.
 */
package com.telnonex.actrack;

import android.util.JsonWriter;

import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.UserProfile;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class SyncRequestBuilder extends ActrackRequestWriter {
	
	private static Logger logger = Logger.forClass(SyncRequestBuilder.class);
	
	/**
	 * Must be called inside an open object. deviceUUID is compared with each device's uuid, so it
	 * must be non-null whenever devices has entries.
	 */
	private static void writeClientDevices(JsonWriter j, String deviceUUID, String deviceNotificationToken,
			Map<String, String> userTokens, ActrackClientBase.Device[] devices,
			String deviceProviderId, String androidOsVersion) throws IOException {
		
		j.name("clientDevices");
		j.beginArray();
		{
			// provider id and priority of this device, taken from its own entry in devices when present
			String specificProviderId = deviceProviderId;
			// Stays 0 unless devices contains an entry with this device's uuid.
			long specificPriority = 0;
			
			if (userTokens != null) {
				{ // Jawbone special
					// A Jawbone entry is written only when both the token and its scope are
					// present; having just one of the two keys writes nothing.
					if ( userTokens.containsKey("up") && userTokens.containsKey("upTokenScope")) {
						j.beginObject();
						{
							j.name("providerId"); j.value("jawbone_up");
							j.name("manufacturer"); j.value("jawbone_up");
							j.name("priority"); j.value(0);
							j.name("token"); j.value(userTokens.get("up"));
							j.name("tokenScope"); j.value(userTokens.get("upTokenScope"));
							j.name("status"); j.value("Active");
							j.name("serialNumber"); j.value("0");
							j.name("uuid"); j.value("0");
							j.name("type"); j.value("External Data Source");
						}
						j.endObject();
					}
					
					// Fitbit needs all three keys: the token, its scope and the refresh token.
					if ( userTokens.containsKey("fitbit") 
							&& userTokens.containsKey("fitbitTokenScope") 
							&& userTokens.containsKey("fitbitTokenRefresh")) {
						j.beginObject();
						{
							j.name("providerId"); j.value("Fitbit");
							j.name("manufacturer"); j.value("Fitbit");
							j.name("priority"); j.value(0);
							j.name("token"); j.value(userTokens.get("fitbit"));
							j.name("tokenScope"); j.value(userTokens.get("fitbitTokenScope"));
							j.name("tokenRefresh"); j.value(userTokens.get("fitbitTokenRefresh"));
							j.name("status"); j.value("Active");
							j.name("serialNumber"); j.value("0");
							j.name("uuid"); j.value("0");
							j.name("type"); j.value("External Data Source");
						}
						j.endObject();
					}
				}
			} 
			
			if (devices != null) {
				for(ActrackClientBase.Device device : devices) {
					// we may have been given our own details to append, so ignore that
					if (deviceUUID.equals(device.uuid)) {
						specificProviderId = (device.providerId != null) ? device.providerId : specificProviderId;
						specificPriority = device.priority;
						continue;
					}
					
					j.beginObject();
					{
						j.name("deviceId");	j.value(device.deviceId);
						if (device.manufacturer != null) {
							j.name("manufacturer"); j.value(device.manufacturer);
						}
						if (device.model != null) {
							j.name("model"); j.value(device.model);
						}

						// serialNumber, barcode, priority and hardwareVersion are written
						// unconditionally, while manufacturer, model, status, softwareVersion and
						// providerId are skipped when null.
						j.name("serialNumber"); j.value(device.serialNumber);
						j.name("barcode"); j.value(device.barcode);
						
						if (device.token != null) {
							j.name("token"); j.value(device.token);
							j.name("tokenScope"); j.value(device.tokenScope);
							j.name("tokenSecret"); j.value(device.tokenSecret);
						}
						if (device.status != null) {
							j.name("status"); j.value(device.status);
						}
						j.name("priority"); j.value(device.priority);
						j.name("hardwareVersion"); j.value(device.hardwareVersion);
						if (device.softwareVersion != null) {
							j.name("softwareVersion"); j.value(device.softwareVersion);
						}
						if (device.providerId != null) {
							j.name("providerId"); j.value(device.providerId);
						}
						j.name("uuid"); j.value(device.uuid);
					}
					j.endObject();
				}
			}
			
			// append us last
			j.beginObject();
			{
				if (deviceNotificationToken != null) {
					j.name("deviceNotificationToken");
					// Three cases: null leaves the key out, an empty string sends JSON null, and
					// any other value is sent as is.
					if (deviceNotificationToken.isEmpty()) {
						j.nullValue();
					}
					else {
						j.value(deviceNotificationToken);
					}
				}
				// deviceId 0 with isInitiatingDevice true marks this entry as the requesting
				// device. The uuid also serves as its serial number.
				j.name("deviceId");	j.value(0);
				j.name("isInitiatingDevice"); j.value(true);
				
				j.name("manufacturer"); j.value(android.os.Build.MANUFACTURER);
				j.name("model"); j.value(android.os.Build.MODEL);
				j.name("priority"); j.value(specificPriority);
				j.name("providerId"); j.value(specificProviderId);
				j.name("uuid"); j.value(deviceUUID);
				j.name("serialNumber"); j.value(deviceUUID);
				
				if (androidOsVersion != null) {
					j.name("softwareVersion"); j.value(androidOsVersion);
				}
			}
			j.endObject();
		}
		j.endArray();
	}
	
	private static void writeClientUser(JsonWriter j, UserProfile profile, String userEmailAddress, 
			String userId, String siteId, Long maxLegacy, 
			ActrackClientBase.NotifySettings notifySettings) throws IOException {

		// user details are sent as an empty object
		j.name("clientUser");
		j.beginObject();
		j.endObject();
	}


	
/**
 * db is read only when includeUserDetails is true. softwareVersion becomes this device's entry
 * softwareVersion and is separate from the shared clientVersion in the header.
 */
public static void writeSyncRequest(JsonWriter j, String uuid, int notificationState, String deviceNotificationToken,
		Map<String, String> userTokens, String userEmailAddress, String userId, String siteId, long maxLegacy,
		FSPDatabase db, ActrackClientBase.Device[] devices, boolean fetchForExternalDevices, boolean includeUserDetails,
		String deviceProviderId, ActrackClientBase.NotifySettings notifySettings,
		String softwareVersion) throws IOException {
	
		j.beginObject();
		{
			writeHeader(j, Long.valueOf(-1L));
			writeClientDevices(j, uuid, deviceNotificationToken, userTokens, devices, deviceProviderId, softwareVersion);
			if (includeUserDetails) {
				UserProfile profile = db.getUserAccount().getUserProfile();
				writeClientUser(j, profile, userEmailAddress, userId, siteId, Long.valueOf(maxLegacy), notifySettings);
			}
			j.name("fetchForExternalDevices"); j.value(fetchForExternalDevices);
		}
		j.endObject();
	}
	
	public static void writeEventsRequest(JsonWriter j, JsonDict source,
			List<JsonDict> events, String androidOsVersion, String uuid) throws IOException {
		
		j.beginObject();
		{
			// Writes its own header instead of calling writeHeader. clientVersion here comes from
			// the androidOsVersion argument, not from the static field, and no initiatingDeviceId
			// is written.
			j.name("clientID"); j.value(uuid);
			j.name("clientVersion"); j.value(androidOsVersion);
			// The id is the literal prefix followed by the current time in milliseconds, so two
			// requests built in the same millisecond share an id.
			j.name("id"); j.value ("examplecorp"+System.currentTimeMillis());
			j.name("version"); j.value("v2");

			j.name("source");
			// source must be non-null and writes its own complete object as the value; events are
			// then written in list order.
			source.writeJson(j);

			j.name("events");
			j.beginArray();
			{
				for (JsonDict event : events) {
					event.writeJson(j);
				}
			}
			j.endArray();
		}
		j.endObject();
	}

}
