/*
 * Talks to a bed controller's HTTPS JSON interface on port 7600 and turns its replies into typed
 * objects. The get and post wrappers reset the shared httpErrorCode to 200, hand a body writer and
 * a response handler to the SessionHttpClient, and throw when a handler's onError has stored
 * another code. Firmware uploads run on their own thread: a first pass over the file yields its
 * size and MD5, those go into the URL, and a second pass streams the bytes with retries while a
 * listener gets progress and the result. The nested classes read device information with defaults
 * and write the configuration pushed to config/all.
 */
package com.telnonex.smartbed.flan;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.telnonex.payload.session.SessionHttpClient;
import com.telnonex.support.AppContext;
import com.telnonex.support.ChecksumInputStream;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each instance targets one host, and all its JSON requests go through the single client built in
 * the constructor.
 */
public class FLANManager {
	/** The bed's host address followed by the fixed port 7600. */
	private String hostPort;
	/**
	 * Certificate material that the constructor passes to the client's setCertificate.
	 */
	private byte[] keyData;
	private final SessionHttpClient client;
	private final static Logger logger = Logger.forClass(FLANManager.class); 
	
	/** The HTTP error code reported by the last request. */
	private int httpErrorCode = 0;
	
	/**
	 * Chooses the upload URL: FULL_INSTALL and FULL use the firmware install and update paths with
	 * the version, while PATCH and PARTIAL share the package update path, which has no version.
	 */
	public static enum FirmwareType {
	    FULL,
	    PARTIAL,
	    PATCH,
	    FULL_INSTALL;
	}
	
	/**
	 * Listener for firmware update progress and results.
	 */
	public static interface FirmwareUpdateListener {
	    /**
	     * Upload progress.
	     * @param uploadProgressBytes number of bytes sent.  Zero once the upload has ended
	     * @param uploadLengthBytes total number of bytes to send.  Zero once the upload has ended
	     */
	    public void onProgress(long uploadProgressBytes, long uploadLengthBytes);
	    
	    /**
	     * Update complete - serverResponse == 200 if success.
	     * @param serverResponse HTTP response code
	     * @param message response message, if any
	     */
		public void onUpdateComplete(int serverResponse, String message);
		
		/**
		 * @param error the exception that stopped the update
		 */
		public void onUpdateError(Exception error);
	}
	
	/**
	 * Request body that writes nothing and adds no headers, used for the GET commands.
	 */
	private final SessionHttpClient.RequestBody emptyWriter = new SessionHttpClient.RequestBody() {
	    public Map<String, List<String>> getHeaders() { return null; }
		@Override
		public void write(JsonWriter writer) throws IOException {	
		}
	};
	
	/**
	 * Request body that writes one JsonDict as the JSON payload.
	 */
	private class SimpleWriter implements SessionHttpClient.RequestBody {
		private final JsonDict dict;
		
		SimpleWriter(JsonDict dict) {
			this.dict = dict;
		}
		
		/**
		 * The conversion happens here, at construction, so an encoding failure surfaces before any
		 * request is sent.
		 */
		SimpleWriter(JsonDict.DictConvertible converable) throws UnsupportedEncodingException {
			this.dict = converable.toDict();
		}

		public Map<String, List<String>> getHeaders() { return null; }
		@Override
		public void write(JsonWriter writer) throws IOException {	
			dict.writeJson(writer);
		}
	};
	
	/**
	 * Ignores the response body and only records a failing HTTP status for the calling wrapper.
	 */
	private final SessionHttpClient.ResponseHandler<Void> voidReader = new SessionHttpClient.ResponseHandler<Void>() {
		@Override
		public Void read(JsonReader reader) throws IOException {
			return null;
		}
		@Override
		public void onError(int httpResponseCode) {
			httpErrorCode = httpResponseCode;
		}
	};
	
	/**
	 * Inner rather than static so that onError can set the enclosing manager's httpErrorCode; read
	 * delegates to readList with the array key and the element class.
	 */
	private class ListReader<T> implements SessionHttpClient.ResponseHandler<List<T>> {
		private final String name;
		private final Class<T> clazz;
		
		public ListReader(String name, Class<T> clazz) {
			this.name = name;
			this.clazz = clazz;
		}

		@Override
		public List<T> read(JsonReader reader) throws IOException {
			return readList(reader, name, clazz);
		}

		@Override
		public void onError(int httpResponseCode) {
			httpErrorCode = httpResponseCode;
		}
	};
	
	/**
	 * Besides the HTTP status, this handler checks the body's own "response" field. A missing
	 * field counts as 200. Otherwise the message comes from "error", then "message", then "no
	 * message"; for example {"response":404,"message":"x"} throws IOException "Error 404 x".
	 */
	private final SessionHttpClient.ResponseHandler<JsonDict> dictReader = new SessionHttpClient.ResponseHandler<JsonDict>() {
		@Override
		public JsonDict read(JsonReader reader) throws IOException {
			JsonDict dict = JsonDict.readDict(reader);
			
			final int responseCode = dict.getInt("response", 200); 
			if(responseCode != 200) {
				String errorMessage = dict.getString("error", null);
				if(errorMessage == null) {
					errorMessage = dict.getString("message", "no message");
				}
				throw new IOException("Error " + responseCode + " " + errorMessage);
			}
			
			return dict;
		}
		@Override
		public void onError(int httpResponseCode) {
			httpErrorCode = httpResponseCode;
		}
	};
	
	/**
	 * Handle returned by startFirmwareUpdate so the caller can stop an upload from another thread.
	 */
	public static interface CancelListener {
	    public void cancel();
	}
	
	/**
	 * The fields are volatile because cancel() runs on the caller's thread while run() uses the
	 * same streams and connection on this one.
	 */
	private class UpdateFirmwareThread extends Thread implements CancelListener {
		private volatile boolean cancelled;
		private volatile OutputStream out;
		private volatile InputStream is;
		private volatile HttpURLConnection conn;
		private String responseMessage;
		final String fileName;
		final String version;
		final FirmwareUpdateListener progress;
		final FirmwareType type;
		/**
		 * Set when the lookup reaches the cache directory; after an upload whose JSON response is
		 * 200, that cache file is deleted.
		 */
		private File fileToDeletOnSuccess = null;
		
		public UpdateFirmwareThread(FirmwareType type, String fileName, String version, FirmwareUpdateListener progress) {
			this.fileName = fileName;
			this.version = version;
			this.progress = progress;
			this.type = type;
		}
		
		/**
		 * The flag is set before the streams are closed, so the exception this causes inside run()
		 * is seen as a cancel and ends the thread with no retry and no callback.
		 */
		public void cancel() {
			cancelled = true;
			close();
		}
		
		/**
		 * Each close is in its own try so a null or failing member does not stop the others; the
		 * catch also absorbs the NullPointerException from members not yet opened.
		 */
		void close() {
			try { out.close(); } catch(Exception e) { }
			try { is.close(); } catch(Exception e) { }
			try { conn.disconnect(); } catch(Exception e) { }
			conn = null;
			is = null;
			out = null;
		}
		
	    /**
	     * Lookup order for this.fileName: a plain file path, then the same name under the app
	     * cache directory, then an app asset. Called once for hashing and again for the upload,
	     * because each pass closes the stream.
	     */
	    private void openFile(final String fileName) throws IOException {
	        try {
	            is = new FileInputStream(new File(this.fileName));
	        }
	        catch (FileNotFoundException fnf) {
	            try {
	                fileToDeletOnSuccess = new File(AppContext.getCacheDir(),this.fileName);
	                is = new FileInputStream(fileToDeletOnSuccess);
	            }
	            catch (FileNotFoundException fnf2) {
	                is = AppContext.openAsset(this.fileName);
	            }
	        }
	    }
	    
		/**
		 * Uploads the firmware file to the bed and reports the result to the listener.
		 */
		public void run() {
			// Stays 500 unless an attempt reads an HTTP status, so a run that never gets a
			// response reports 500.
			int serverResponse = 500;
			Exception error = null;

			final byte buffer[] = new byte[4096];
			
			// A loop that runs once, so that break can jump from any failure straight to the
			// reporting code at the end.
			do {
				URL url;
				// Byte count from the hashing pass; the fixed-length streaming mode and the
				// progress total both use it.
				long fsize = -1;

				try {
					openFile(fileName);
					final MessageDigest digest = MessageDigest.getInstance("MD5");

					int b;
					long filesize = 0;
					try {
						while ((b = is.read(buffer)) >= 0) {
							filesize += b;
							digest.update(buffer, 0, b);
						}
					}
					finally {
						is.close();
					}

					fsize = filesize;
					// BigInteger with signum 1 treats the digest as positive, but toString(16)
					// drops leading zeros; a digest whose first byte is 0x0a gives 31 hex digits,
					// and the loop below pads it back to 32.
					final String md5 = new BigInteger(1, digest.digest()).toString(16);

					String md5str = md5;
					while(md5str.length() < 32) {
						md5str = "0" + md5str;
					}

					// The size and hash go into the URL path; for FULL with version v this gives
					// config/firmware/update/v/size/md5.
					switch(type) {
					case FULL_INSTALL:
						url = buildUrl("config/firmware/install/" + version + "/" + filesize + "/" + md5str);
						break;
					case FULL:
						url = buildUrl("config/firmware/update/" + version + "/" + filesize + "/" + md5str);
						break;
					case PATCH:
					case PARTIAL:
						url = buildUrl("config/package/update/" + filesize + "/" + md5str);
						break;
					default:
						url = null;
					}
				}
				catch(Exception e) {
					error = e;
					break;
				}

				// The upload is retried a limited number of times
				final int MAX_TRIES = 3;
				// Incremented before each attempt. Failures on attempts 1 to 3 are swallowed and
				// retried, and a failure on attempt 4 is rethrown, so a run makes at most four
				// attempts.
				int tries = 0;

				for(;;) {

					if(cancelled) {
						break;
					}

					++tries;

					try {
						// Each attempt opens a new connection, which the finally block below
						// disconnects.
						conn = (HttpURLConnection)url.openConnection();

						// For HTTPS the socket factory comes from the client's SSL context, so
						// uploads use the same certificate setup as the JSON requests.
						if(conn instanceof HttpsURLConnection) {
							final HttpsURLConnection httpsConn = (HttpsURLConnection)conn;
							httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
							if(client.getSslContext().getSocketFactory() != null) {
								httpsConn.setSSLSocketFactory(client.getSslContext().getSocketFactory());
							}
						}

						conn.setRequestMethod("POST");
						// Set to 3 minutes
						final int minute = 60 * 1000;
						conn.setConnectTimeout(3 * minute);
						conn.setReadTimeout(3 * minute);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						// Streams without buffering the whole body, and the body written must be
						// exactly fsize bytes; a file that changes size between the two passes
						// makes the upload fail.
						conn.setFixedLengthStreamingMode(fsize);
						conn.addRequestProperty("Content-Type", "application/octet-stream");

						try {
							conn.connect();
							// The hashing pass closed the stream, so the file is opened again from
							// the start.
							openFile(this.fileName);

							try {
								final OutputStream stream = new BufferedOutputStream(conn.getOutputStream(), 8192);
								try {
									int totalLength = 0;
									int len;

									// Checking cancelled stops writing between chunks; a write or
									// read already in progress is ended by cancel() closing the
									// streams.
									while(!cancelled && (len = is.read(buffer)) >= 0) {
										stream.write(buffer, 0, len);
										stream.flush();
										totalLength += len;
										if(progress != null) {
											progress.onProgress(totalLength, fsize);
										}
									}

									if(progress != null) {
										// Sent even when the loop stopped because of a cancel.
										progress.onProgress(0, 0);
									}

								} finally {
									stream.close();
								}
							} finally {
								is.close();
							}

							final JsonReader reader = new JsonReader(new InputStreamReader(new ChecksumInputStream(conn.getInputStream())));
							try {
								JsonDict dict = JsonDict.readDict(reader);
								// A missing "response" field defaults to 999 here, so unlike
								// dictReader an absent field counts as failure and triggers a
								// retry.
								final int jsonResponseCode = dict.getInt("response", 999);
								if(jsonResponseCode != 200) {
									throw new IOException("JSON Response: " + jsonResponseCode + ": " + dict.toString());
								}
								
								if(fileToDeletOnSuccess != null) {
								    fileToDeletOnSuccess.delete();
								}
							}
							finally {
								reader.close();
							}

							// Read only after the JSON response was 200; a non-200 HTTP status
							// here still causes a retry below.
							serverResponse = conn.getResponseCode();
						}
						catch(Exception e) {
							// A cancel makes the in-flight attempt fail, and returning here skips
							// the retries and both final callbacks.
							if(cancelled) {
								return;
							}
							if(tries > MAX_TRIES) {
								throw e;
							}
						}
						finally {
							conn.disconnect();
						}

						// After a swallowed exception serverResponse is still not 200, so this
						// branch retries; once a try is over the limit the exception was already
						// rethrown.
						if(serverResponse != 200 && tries <= MAX_TRIES) {
							continue;
						}
						break;
					}
					catch(Exception e) {
						error = e;
						break;
					}

					
				}

			} while(false);

			// Setting cancelled after reporting an error suppresses onUpdateComplete, so the
			// listener receives one of the two outcomes, and neither once the upload was
			// cancelled.
			if(!cancelled) {
				if(error != null) {
					if(progress != null) {
						progress.onUpdateError(error);
					}
					cancelled = true;
				} 
			}

			if(!cancelled && progress != null) {
				progress.onUpdateComplete(serverResponse, responseMessage);
			}

		}
	};
	
	
	/**
	 * hostPort is set before the client exists, since buildUrl needs it. The read timeout of 30000
	 * ms and the 3 retries set here are the values pushConfig restores afterwards.
	 */
	public FLANManager(String host, byte[] keyData) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		this.keyData = keyData;
		setHost(host);
		client = new SessionHttpClient()
			.setConnectTimeout(10000)
			.setMaxRetries(3)
			.setReadTimeout(30000)
			.setRetryDelay(1000L)
			.setCertificate(keyData)
			.setBufferRequest(true)
			.setGzipRequest(false)
			.setGzipResponse(false)
			.setTrustAllCertificates(true)
		;
	}
	
	public void setHost(String host) {
		// A host h becomes "h:7600"; URLs are built from this on each request, so a new host
		// applies to later calls.
		hostPort = String.format("%s:%d", host, 7600);
	}
	
	/**
	 * Synchronized because httpErrorCode is shared: a concurrent call could otherwise reset or
	 * overwrite it between this call's request and its check.
	 */
	private synchronized <T> T post(final String command, final SessionHttpClient.RequestBody writer, final SessionHttpClient.ResponseHandler<T> reader) throws IOException {
	    httpErrorCode = 200;
		final T result = client.post(buildUrl(command), writer, reader);
		if(httpErrorCode != 200) {
		    throw new IOException("Http error code: " + httpErrorCode);
		}
		return result;
	}
	
	/**
	 * Same flow as post, using the client's GET; a body writer is still passed through.
	 */
	private synchronized <T> T get(final String command, final SessionHttpClient.RequestBody writer, final SessionHttpClient.ResponseHandler<T> reader) throws IOException {
        httpErrorCode = 200;
        final T result = client.get(buildUrl(command), writer, reader);
        if(httpErrorCode != 200) {
            throw new IOException("Http error code: " + httpErrorCode);
        }
        return result;
    }
	
	private URL buildUrl(final String command) throws MalformedURLException {
		return new URL("https://" + hostPort + "/" + command);
	}

	/**
	 * Returns an empty list for an empty document or when the named key is missing. getConstructor
	 * finds only public constructors, so T needs a public constructor taking a JsonDict, which
	 * FLANWifiAccessPoint has.
	 */
	private <T> List<T> readList(JsonReader reader, String name, Class<T> clazz) throws IOException {
		final List<T> list = new ArrayList<T>();
		
		if(reader.hasNext()) {
			reader.beginObject();
			
			// Keys before the wanted one are skipped; when the loop ends with no match, hasNext is
			// false and the array step below is passed over.
			while(reader.hasNext()) {
				if(reader.nextName().equals(name)) {
					break;
				}
				reader.skipValue();
			}
			
			if(reader.hasNext()) {
				reader.beginArray();
				
				while(reader.hasNext()) {
					// Each element's object is opened here and closed after readDict, so readDict
					// is given the reader positioned inside it.
					reader.beginObject();
					try {
						list.add(clazz.getConstructor(JsonDict.class).newInstance(JsonDict.readDict(reader)));
					}		
					catch(InvocationTargetException e) {
						// Unwrapping gives the element constructor's own exception as the cause,
						// rather than the reflection wrapper.
						throw new IOException(e.getCause());
					}
					catch(Exception e) {
						throw new IOException(e);
					}
					reader.endObject();
				}
				
				reader.endArray();
			}
			
			// Keys after the array are skipped so that endObject finds the reader at the object's
			// end.
			while(reader.hasNext()) {
				reader.skipValue();
			}
			
			reader.endObject();
		}
		
		return list;
	}

	public FSPInformation getInformation() throws IOException {
	    // The body's response field is checked by dictReader as well as the HTTP status.
	    return new FSPInformation(get("hello", emptyWriter, dictReader));
	}
	
	/**
	 * Returns at once; the listener's callbacks run on the new thread, not the caller's.
	 */
	public CancelListener startFirmwareUpdate(FirmwareType type,String fileName, String version, FirmwareUpdateListener progress) {
		final UpdateFirmwareThread thd = new UpdateFirmwareThread(type, fileName, version, progress);
		thd.start();
		return thd;
	}

	public void flushRareData() throws IOException {
		// Posts an empty JSON object and ignores the body, so only a failing HTTP status raises an
		// error.
		post("command/flush/rare_data", new SimpleWriter(new JsonDict()), voidReader);
	}
	
	public List<FLANWifiAccessPoint> listWifiAccessPoints() throws IOException {
		// The access points are read from the "wifi_survey" array of the reply.
		return get("wifi/list", emptyWriter, new ListReader<FLANWifiAccessPoint>("wifi_survey", FLANWifiAccessPoint.class));
	}

	/**
	 * Synchronized on the same monitor as get and post, so the lowered timeout and zero retries
	 * reach no other request from this manager; the finally block restores the constructor's
	 * values even when the push throws.
	 */
	public synchronized JsonDict pushConfig(SleepZConfig config, int timeoutMillis) throws IOException {
		client.setReadTimeout(timeoutMillis);
		client.setMaxRetries(0);
		try {
		return post("config/all", new SimpleWriter(config.toDict()), new SessionHttpClient.ResponseHandler<JsonDict>() {
			// Kept in the handler itself rather than in httpErrorCode, and read throws when it is
			// not 200.
			int httpResponseCode = 200;
			
			@Override
			public JsonDict read(JsonReader reader) throws IOException {
				if(httpResponseCode != 200) {
					throw new IOException("Http Error " + httpResponseCode);
				}
				
				JsonDict result = JsonDict.readDict(reader);
				
				// A missing "success" counts as success; on failure the bed's flareCode is mapped
				// to a FlareCode and thrown.
				if(result.getBoolean("success", true) == false) {
					final JsonDict errorInfo = result.getDict("errorInfo");
					
					if(errorInfo == null) {
						throw new FlareException(FlareCode.UNSPECIFIED, "Missing Error Info");
					}
					
					final int flareCode = errorInfo.getInt("flareCode", 0);
					final String message = errorInfo.getString("message", "");

					// The first constant with a matching code wins, so -6002 maps to
					// BAD_LAN_NO_IP, which is declared before BAD_LAN_GATEWAY. An unknown code or
					// a missing flareCode, which defaults to 0, gives UNSPECIFIED.
					for(FlareCode code : FlareCode.values()) {
						if(code.getCode() == flareCode) {
							throw new FlareException(code, message);
						}
					}
					
					throw new FlareException(FlareCode.UNSPECIFIED, message);
				}
				
				return result;
			}
			
			@Override
			public void onError(int httpResponseCode) {
				this.httpResponseCode = httpResponseCode;
			}

		});
		} finally {
			client.setReadTimeout(30000);
			client.setMaxRetries(3);
		}
	}
	
	/**
	 * Cancels the transfers in progress.
	 */
    public void shutdown() {
        // This cancels requests on the shared client; firmware threads use their own connections
        // and are stopped through their CancelListener.
        getClient().cancel();
    }

    public final SessionHttpClient getClient() {
        return client;
    }
	
	public static final class FLANResponse {
		public final int code;
		public final String msg;
		
		FLANResponse(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
	}
	
	/**
	 * Values are read with getInt, so they are limited to int range although the fields are long;
	 * toDict writes the same keys, so a dict round-trips.
	 */
	public static final class FLANTime implements JsonDict.DictConvertible {
		public final long gmtOffsetSecs;
		public final long timeGmtSecs;
		public final String timeZone;
		
		FLANTime(JsonDict dict) {
			this.gmtOffsetSecs = dict.getInt("gmtOffsetSecs", 0);
			this.timeGmtSecs = dict.getInt("timeGmtSecs", 0);
			this.timeZone = dict.getString("timezone", "???");
		}

		public FLANTime(long gmtOffsetSecs, long timeGmtSecs, String timeZone) {
			this.gmtOffsetSecs = gmtOffsetSecs;
			this.timeGmtSecs = timeGmtSecs;
			this.timeZone = timeZone;
			
		}

		@Override
		public JsonDict toDict() {
			return new JsonDict()
			.put("gmtOffsetSecs", gmtOffsetSecs)
			.put("timeGmtSecs", timeGmtSecs)
			.put("timezone", timeZone)
			;
		}
	}
	
	public static final class FLANWifiAccessPoint implements Comparable<FLANWifiAccessPoint> {
	    public final String SSID; 
	    public final int signal;
	    public final String BSSID;
	    public final int channel;
	    public final String mode;
	    public final String security;
	    
	    public FLANWifiAccessPoint(String SSID, String BSSID, int signal, int channel, String mode, String security) {
	    	this.SSID = SSID;
	    	this.signal = signal;
	    	this.BSSID = BSSID;
	    	this.channel = channel;
	    	this.mode = mode;
	    	this.security = security;
	    }
	    
	    /**
	     * The device uses capitalized keys; a missing Security stays null, which isSecure treats
	     * as open.
	     */
	    public FLANWifiAccessPoint(JsonDict dict) {
	    	this.SSID = dict.getString("SSID", "???");
	    	this.signal = dict.getInt("Signal", 0);
	    	this.BSSID = dict.getString("BSSID", "???");
	    	this.channel = dict.getInt("Channel", 0);
	    	this.mode = dict.getString("Mode", "???");
	    	this.security = dict.getString("Security", null);
	    }

		@Override
		public int compareTo(FLANWifiAccessPoint another) {
			// Sorts strongest first: with signals -40 and -70, -70 - (-40) is -30, so the -40
			// network comes first.
			return another.signal - this.signal;
		}
		@Override
		public String toString() {
			return "SSID=" + SSID + " signal=" + signal + " security=" + security;
		}
		
		public boolean isSecure() {
			// A network is open when security is null or "none" in any case; any other value
			// counts as secured.
			return this.security != null && !this.security.equalsIgnoreCase("none");
		}
	}
	
	/**
	 * Keeps the raw dict so that parceling writes it as one JSON string; CREATOR parses it back
	 * through the same constructor, which applies the same defaults.
	 */
	public final static class FSPInformation implements Parcelable {
	    public final String fspVersion;
	    public final String hardware;
	    public final String serial;
	    public final boolean serverConnectivity;
	    public final boolean networkConnectivity;
	    public final int    sensorBoardFirmware;
	    public final String osVersion;
	    public final String systemType;
	    
	    
	    public final FSPSensor leftSensor;
	    public final FSPSensor rightSensor;
	    public final String product;
	    public final String macAddress;
	    public final FSPEnvironment environment;
	    public final boolean failSafeMode;
	    public final String serverConfigUrl;
	    public final List<String> productFeatures;
		public final String productModel;
		public final String operatingMode;
		public final String fSOSVersion;

		private final JsonDict dict;
		
		public FSPInformation(JsonDict dict) {
			this.dict = dict;
			this.fspVersion = dict.getString("FSPVersion", "???");
			this.hardware = dict.getString("Hardware", "???");
			this.serial = dict.getString("Serial", "???");
			this.serverConnectivity = dict.getBoolean("ServerConnectivity", false);
			this.networkConnectivity = dict.getBoolean("NetworkConnectivity", false);
			this.sensorBoardFirmware = dict.getInt("SensorBoardFirmware", -1);
			this.osVersion = dict.getString("SleepTrackerOS", "???");
			this.systemType = dict.getString("SystemType", "???");
			// A sensor missing from the reply stays null, which getNumConnectedSensors allows for.
			JsonDict l = dict.getDict("leftSensor");
			if (l != null)
			   this.leftSensor = new FSPSensor(l);
			else
			   this.leftSensor = null;

			JsonDict r = dict.getDict("rightSensor");
			if (r != null)
			   this.rightSensor = new FSPSensor(r);
			else
			   this.rightSensor = null;

			this.product = dict.getString("product", "ergoz");
			this.macAddress = dict.getString("macAddress",null);
			// An environment name that is missing or not matched falls back to unknown.
			this.environment = FSPEnvironment.valueOfSafe(dict.getString("environment",  FSPEnvironment.unknown.name()));
			this.failSafeMode = dict.getBoolean("FailsafeMode",false);
			this.serverConfigUrl = dict.getString("server_config_url",null);
			this.productFeatures = dict.getStringList("productFeatures");
			this.productModel = dict.getString("productModel","");
			this.operatingMode = dict.getString("OperatingMode","");
			this.fSOSVersion = dict.getString("FSOSVersion","");
		}
		
		public int getNumConnectedSensors() {
			return getNumConnectedSensors(true);
		}
		
		/**
		 * With the flag set and isSleepZ() true, a connected right sensor counts only if the left
		 * one is connected as well: right-only gives 0 with the flag and 1 without it.
		 */
		public int getNumConnectedSensors(boolean countRightOnlyWithLeft) {
			int count = 0;
			if (leftSensor != null && leftSensor.isConnected()) {
				++count;
			}
			
			// On a SleepZ the right sensor may only count when the left one is connected
			if (rightSensor != null && rightSensor.isConnected()) {
				if(!countRightOnlyWithLeft || !isSleepZ() || count > 0 ) {
					++count;
				}
			}
			return count;
		}
		
		public boolean isSleepZ() {
			// True for the one product name, matched ignoring case, or whenever fail-safe mode is
			// reported.
			return this.product.equalsIgnoreCase("sleeptracker") || this.failSafeMode;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(dict.toJsonString());
		}

	    public static final Parcelable.Creator<FSPInformation> CREATOR = new Parcelable.Creator<FSPInformation>() {
 
	         public FSPInformation createFromParcel(Parcel in) {
	             return new FSPInformation(JsonDict.parse(in.readString()));
	         }
	 
	         public FSPInformation[] newArray(int size) {
	             return new FSPInformation[size];
	         }
	     };

	   /**
	     * @return the jsonDict
	     */
	    public JsonDict getDict() {
	        return dict;
	    }
	   
	}
	
	public static enum FSPEnvironment {
		production, stage, development, development_prime, alpha, unknown;
		/**
		 * Enum.valueOf is case-sensitive, so "Production" gives unknown; null throws
		 * NullPointerException, which is caught here as well.
		 */
		public static FSPEnvironment valueOfSafe(String environment) {
			try {
				return FSPEnvironment.valueOf(environment);
			} catch (Throwable th) {
				th.printStackTrace();
				return unknown;
			}
		}
	}
	
	/**
	 * Extends IOException so it passes through the IOException signatures of post and pushConfig;
	 * the message starts with the code name, for example "BUSY " followed by the device's text.
	 */
	public static class FlareException extends IOException {
		private static final long serialVersionUID = -2073542204690294529L;
		public final FlareCode code;
		
		public FlareException(FlareCode code, String string) {
			super(code.name() + " " + string);
			this.code = code;
		}
	}
	
	

	   
	/**
	 * Uses the same parcel approach as FSPInformation: the raw dict is written as a JSON string
	 * and parsed again on read.
	 */
	public static final class FSPSensor implements Parcelable {
	    public final int massagers_bitfield;
	    public final int motors_bitfield;
	    public final int sample_range;
	    public final String status;
	    private final JsonDict dict;
	    
	    FSPSensor(JsonDict dict) {
	       this.dict = dict;
	       this.massagers_bitfield = dict.getInt("massagers_bitfield", 0);
	       this.motors_bitfield = dict.getInt("motors_bitfield", 0);
	       this.sample_range = dict.getInt("sample_range", 0);
	       this.status = dict.getString("status", "???");
	    }

		/**
		 * Status is compared ignoring case; any value other than connected and disconnected, such
		 * as the default "???", makes both checks false.
		 */
		public boolean isConnected() {
			return "connected".equalsIgnoreCase(this.status);
		}
		
		public boolean isDisconnected() {
		    return "disconnected".equalsIgnoreCase(this.status);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(dict.toJsonString()); 
		}

	    public static final Parcelable.Creator<FSPSensor> CREATOR = new Parcelable.Creator<FSPSensor>() {
	        
	         public FSPSensor createFromParcel(Parcel in) {
	             return new FSPSensor(JsonDict.parse(in.readString()));
	        }
	 
	         public FSPSensor[] newArray(int size) {
	             return new FSPSensor[size];
	         }
	     };
	    
	   
	}
	
	/** Error codes reported by the bed in errorInfo.flareCode. */
	public enum FlareCode {        
		UNSPECIFIED                  ( 0),   
		DB                           (-203),
		NOMEM                        (-8),                    
		BUSY                         (-14),
		INTERNAL_ERROR               (-15),
		PARSE_ERROR                  (-32),
		UNCAUGHT_EXCEPTION           (-26),
		UNSUPPORTED                  (-31),
		BAD_CHILD_RESULT             (-2000),                 
		BAD_PROPERTY_VALUE           (-2001),
		BAD_SENSOR_TAG               (-2002),                 
		BAD_SERVER_ENVIRONMENT_OPERATION  (-2003),                 
		BAD_SETTING_TYPE             (-2004),
		CHILD_WRITE_FAIL             (-2005),
		CLIB_ERROR                   (-2006),
		CONFIG_FETCH_ERROR           (-2007),
		COULD_NOT_DISPATCH_REQUEST   (-2008),                 
		EXEC_FAIL                    (-2009),                 
		MISSING_PROPERTY             (-2010),
		MISSING_QUERY_PARAM          (-2011),                 
		NAKED_STRING_EXCEPTION       (-2012),
		NETWORK_CONFIG               (-2013),
		SERVER_APP_MISMATCH          (-2014),
		SETTING_WRITE_PROTECTED      (-2015),
		BAD_APPEVENT                 (-2016),                 
		BAD_ALARM_PARAM              (-3000),                 
		BAD_ALARM_TAG                (-3001),                 
		BAD_ALARM_XACT               (-3002),                 
		NO_ALARM_FROM_JSON           (-3003),                
		SAMPLE_HOSE_CONFIG_FAIL      (-4000),                 
		FLUSH_RARE_DATA_FAIL         (-4001),                 
		BAD_LED_BRIGHTNESS           (-5000),                 
		BAD_LAN_KEY                  (-6000),
		BAD_LAN_SSID                 (-6001),
		BAD_LAN_NO_IP                (-6002),
		BAD_LAN_GATEWAY              (-6002),
		BAD_LAN_NO_FCS               (-6003),
		BAD_LAN_JOIN                 (-6004),
		BAD_LAN_WIFI_DOWN            (-6004),
		BAD_LAN_NO_GATEWAY_IP        (-6005),                 
		BAD_LAN_GATEWAY_UNREACHABLE  (-6006),                 
		SETUP_UNKNOWN                (-7000),
		SETUP_FAILURE                (-7001),                 
		SETUP_NO_INTF                (-7002),                 
		SETUP_IN_PROCESS             (-7003),                 
		SETUP_BAD_TIMEZONE           (-7004);   
		
		/**
		 * The number the device sends in errorInfo.flareCode; pushConfig matches on it.
		 */
		final int code;
		
		FlareCode(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
	}
	
	/**
	 * Fields are public and mutable, and toDict reads them when it is called.
	 */
	public static class SleepZConfig implements JsonDict.DictConvertible {
		public String lanEncryptionType;
		public String lanKey;
		public String lanSSID;
		public boolean replacementBed = false;
		public boolean isSplitKing = false;
		public String oathToken;
		public String oathTokenRefresh;
		public String serverConfigURL;
		public String serverEnvironment;
		public String skuModel;
		public String skuPart;
		public int skuSensorCount;
		public String skuSerial;
		public long timeGMTSecs;
		public String timeZone;
		public String countryCode;
		public boolean isUnsynchronized;

		/* (non-Javadoc)
		 * @see com.telnonex.support.JsonDict.DictConvertible#toDict()
		 */
		@Override
		public JsonDict toDict() throws UnsupportedEncodingException {
			// The key and SSID are sent as Base64 of their UTF-8 bytes without line breaks, and
			// the SSID goes out under both lan_essid_b64 and lan_ssid_b64; the other fields are
			// put as they are.
			final JsonDict dict = new JsonDict()
			.put("lan_encryption_type", lanEncryptionType)
			.put("lan_key_b64", Base64.encodeToString(lanKey.getBytes("UTF-8"),Base64.NO_WRAP))
			.put("lan_essid_b64", Base64.encodeToString(lanSSID.getBytes("UTF-8"),Base64.NO_WRAP))
			.put("lan_ssid_b64", Base64.encodeToString(lanSSID.getBytes("UTF-8"),Base64.NO_WRAP))
			.put("replacement_bed", replacementBed)
			.put("oauth_token",  oathToken)
			.put("oauth_token_refresh", oathTokenRefresh)
			.put("server_config_url", serverConfigURL)
			.put("sku_model_string", skuModel)
			.put("sku_part_string", skuPart)
			.put("sku_sensor_count", skuSensorCount)
			.put("sku_serial_string", skuSerial)
			.put("time_gmt_secs", timeGMTSecs)
			.put("tz_setting", timeZone)
			.put("country_code",  countryCode)
			.put("smart_cable_unsynchronized",  isUnsynchronized)
			;
			return dict;
		}
	}
}
