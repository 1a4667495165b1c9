package com.telnonex.payload.session;

import android.os.SystemClock;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.telnonex.support.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sends JSON requests and retries transport failures after a fixed delay. It attaches the session
 * manager's bearer token, and on 401/419 it re-runs the request with a fresh token.
 */
public class SessionHttpClient
{
	private static final Logger log = Logger.forClass(SessionHttpClient.class);

	private static final Object lock = new Object();
	private static boolean initialized = false;

	private final int bufferSize = 3072;
	private final int chunkSize = 3072;
	private boolean allowAllHostnames = false;
	/**
	 * Zero means no timeout for HttpURLConnection, so by default a stalled connect or read blocks
	 * until cancel() disconnects it.
	 */
	private int connectTimeout = 0;
	private int readTimeout = 0;
	/**
	 * With the defaults, a failing request makes up to 6 attempts (retryCount 0 to 5) with 5
	 * one-second sleeps between them.
	 */
	private int maxRetries = 5;
	private long retryDelay = 1000;
	private volatile boolean cancelled = false;
	private boolean reauthorizing = false;
	private SSLContext sslContext = null;
	private HttpURLConnection currentConnection = null;
	private boolean bufferRequest = false;
	private boolean defaultDoOutput = true;
	private String username;
	private String password;
	private String appKey;
	private String appSecret;
	private String deviceId;
	private String deviceKey;
	private boolean trustAllCertificates = false;
    private String authorization;
	private SessionManager sessionManager;

	/**
	 * Gzips both request and response bodies and binds to the ACTRACK session manager. Setting the
	 * log level here affects the whole process.
	 */
	public SessionHttpClient()
	{
		Logger.setGlobalLevel(Logger.LogLevel.LOG_LEVEL_VERBOSE);
		gzipRequest = true;
		gzipResponse = true;
		sessionManager = SessionManager.getInstance(SessionManagerType.ACTRACK);
	}

	public SessionHttpClient(String username, String password, String appKey, String appSecret)
	{
		this();
		// Unlike the default constructor, request bodies go out uncompressed while gzip responses
		// are still accepted.
		this.gzipRequest = false;
		this.gzipResponse = true;
		this.username = username;
		this.appSecret = appSecret;
		this.password = password;
		this.appKey = appKey;
		deviceId = deviceId;
		deviceKey = deviceKey;
	}

	/**
	 * Incremented once per executeRequest call, including the nested call made after a 401/419.
	 */
	int requestCount = 0;

	private <T> T executeRequest(URL url, RequestBody requestBody, ResponseHandler<T> responseHandler, boolean defaultDoOutput)
		throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
	{
		try
		{
			requestCount++;
			// Reset on entry of a top-level request, so a cancel() issued between requests does
			// not affect the next one.
			if (!reauthorizing)
				cancelled = false;
			OutputStream out = null;
			InputStream in = null;
			HttpURLConnection conn = null;
			// retries until the request is cancelled or a failure happens after maxRetries retries
			for (int retryCount = 0; ; retryCount++)
			{
				try
				{
					T result = null;
					in = null;
					if (cancelled)
						throw new InterruptedException("Request Cancelled");
					conn = (HttpURLConnection)url.openConnection();
					// Kept so that cancel() on another thread can disconnect the request in
					// flight.
					currentConnection = conn;

					String urlString = url.toString();
					// URLs on port 7600 never carry an Authorization header.
					boolean protobufs = urlString.contains(":7600");
					// These endpoints obtain or create a session and get no bearer token. For
					// them, any header set earlier, for example by postAuthorized, is reused.
					if (!protobufs && !urlString.endsWith("/app/user/session") && !urlString.endsWith("/user/createUser") && !urlString.endsWith("validateActivationCode") && !urlString.endsWith("sendResetPasswordEmail") && !urlString.endsWith("redeemToken"))
					{
	                    if (sessionManager.hasCredentials()) {
	                        authorization = "Bearer " + sessionManager.getToken();
	                    }
					}
					// Without credentials the header is always dropped, even one passed to
					// postAuthorized.
					if (!sessionManager.hasCredentials() || protobufs)
					{
						authorization = null;
					}

					// Later attempts ask the server to close the connection, so a failed
					// keep-alive connection is not picked up again.
					if (retryCount > 0 && retryCount < maxRetries)
						conn.setRequestProperty("Connection", "close");

					configureConnection(conn, defaultDoOutput);
					// Chunked mode streams the body without knowing its length. 0 selects the
					// default chunk size.
					if (defaultDoOutput && !bufferRequest)
						conn.setChunkedStreamingMode(0);

					conn.addRequestProperty("Content-Type", "application/json");
					if (authorization != null)
						conn.addRequestProperty("Authorization", authorization);
					if (gzipResponse)
						conn.addRequestProperty("Accept-Encoding", "gzip");
					// Must stay in step with the GZIPOutputStream wrapping below, or the server
					// receives a body that does not match its declared encoding.
					if (gzipRequest)
						conn.addRequestProperty("Content-Encoding", "gzip");

					Map<String, List<String>> headers = requestBody.getHeaders();
					if (headers != null)
					{
						for (Map.Entry<String, List<String>> entry : headers.entrySet())
						{
							for (String value : entry.getValue())
							{
								conn.addRequestProperty(entry.getKey(), value);
							}
						}
					}

					if (defaultDoOutput)
					{
						try
						{
							out = null;
							// The body is serialized once in memory only to measure it, then
							// written again to the connection. RequestBody.write must therefore
							// produce identical output on both calls, or the fixed length will not
							// match.
							if (bufferRequest)
							{
								ByteArrayOutputStream fallbackOut = new ByteArrayOutputStream();
								out = new BufferedOutputStream(fallbackOut);
								if (gzipRequest)
									out = new GZIPOutputStream(out);
								OutputStreamWriter fallbackWriter = new OutputStreamWriter(out, "UTF-8");
								requestBody.write(new JsonWriter(fallbackWriter));
								fallbackWriter.flush();
								fallbackWriter.close();
								byte[] bytes = fallbackOut.toByteArray();
								conn.addRequestProperty("Content-Length", String.valueOf(bytes.length));
								conn.setFixedLengthStreamingMode(bytes.length);
							}
							out = conn.getOutputStream();
							if (gzipRequest)
								out = new GZIPOutputStream(out);
							JsonWriter writer = new JsonWriter(new OutputStreamWriter(new BufferedOutputStream(out), "UTF-8"));
							requestBody.write(writer);
							// The flush does not end the gzip stream. The trailer is written when
							// out is closed in the finally block below.
							writer.flush();
						}
						catch (UnknownHostException e)
						{
							// Transport errors while sending are retried until cancel() is called
							// or maxRetries is reached, then rethrown to the caller.
							if (cancelled || retryCount >= maxRetries)
								throw e;
							try
							{
								conn.disconnect();
							}
							catch (Exception disconnectError)
							{
								disconnectError.printStackTrace();
							}
							backoff();
							// The continue still runs the outer finally, which disconnects and
							// notifies a waiting cancel().
							continue;
						}
						catch (SSLException e)
						{
							if (cancelled || retryCount >= maxRetries)
								throw e;
							try
							{
								conn.disconnect();
							}
							catch (Exception disconnectError)
							{
								disconnectError.printStackTrace();
							}
							backoff();
							continue;
						}
						catch (SocketException e)
						{
							if (cancelled || retryCount >= maxRetries)
								throw e;
							try
							{
								conn.disconnect();
							}
							catch (Exception disconnectError)
							{
								disconnectError.printStackTrace();
							}
							backoff();
							continue;
						}
						catch (SocketTimeoutException e)
						{
							if (cancelled || retryCount >= maxRetries)
								throw e;
							try
							{
								conn.disconnect();
							}
							catch (Exception disconnectError)
							{
								disconnectError.printStackTrace();
							}
							backoff();
							continue;
						}
						finally
						{
							if (out != null)
							{
								try
								{
									out.close();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}

					if (cancelled)
						throw new InterruptedException("Request Cancelled");

					try
					{
						// Here the request is completed and the status read, so connection
						// failures surface at this point.
						int responseCode = conn.getResponseCode();
						boolean initialAuth = url.toString().endsWith("/app/user/session");
						// Any URL except the login one clears the cached session and re-runs the
						// whole request once with a new token. A non-null nested result skips reading
						// this response. If there is no token, the 401/419 body is read as normal.
						if ((responseCode == 401 || responseCode == 419) && !initialAuth && !reauthorizing)
						{
							sessionManager.clearSessionData();
							String token = sessionManager.getToken();
							if (token != null) {
								authorization = "Bearer " + token;
								reauthorizing = true;
								try {
									result = executeRequest(url, requestBody, responseHandler, defaultDoOutput);
								} finally {
									reauthorizing = false;
								}
								if (result != null)
									return result;
							}
						}
					}
					catch (EOFException e)
					{
						if (cancelled || retryCount >= maxRetries)
							throw e;
						if (conn != null)
							conn.disconnect();
						backoff();
						continue;
					}
					catch (ConnectException e)
					{
						if (cancelled || retryCount >= maxRetries)
							throw e;
						if (conn != null)
							conn.disconnect();
						backoff();
						continue;
					}
					catch (UnknownHostException e)
					{
						if (cancelled || retryCount >= maxRetries)
							throw e;
						if (conn != null)
							conn.disconnect();
						backoff();
						continue;
					}
					catch (SSLException e)
					{
						if (cancelled || retryCount >= maxRetries)
							throw e;
						if (conn != null)
							conn.disconnect();
						backoff();
						continue;
					}
					catch (SocketTimeoutException e)
					{
						if (cancelled || retryCount >= maxRetries)
							throw e;
						if (conn != null)
							conn.disconnect();
						backoff();
						continue;
					}
					catch (IOException e)
					{
						// Other IOExceptions are not retried. The handler gets the status code,
						// and the error body is read instead; none reads as an empty body.
						responseHandler.onError(conn.getResponseCode());
						in = errorBody(conn);
					}

					if (cancelled)
						throw new InterruptedException("Request Cancelled");

					// getInputStream throws for error statuses, so the handler is notified and the
					// error stream is parsed in its place.
					if (in == null)
					{
						try
						{
							in = new BufferedInputStream(conn.getInputStream());
						}
						catch (IOException e)
						{
							responseHandler.onError(conn.getResponseCode());
							in = errorBody(conn);
						}
					}

					// Decompression depends on the server's Content-Encoding, not on gzipResponse.
					if ("gzip".equals(conn.getContentEncoding()))
						in = new GZIPInputStream(in);

					if (result == null)
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						// A failure while reading the body is retried like other transport errors.
						String body;
						try
						{
							body = readAll(reader);
						}
						catch (Exception e)
						{
							if (cancelled || retryCount >= maxRetries)
								throw e;
							backoff();
							continue;
						}
						result = responseHandler.read(body);
					}

					return result;
				}
				finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if (conn != null)
						conn.disconnect();
					synchronized(this)
					{
						// Wakes a cancel() caller blocked in wait(1000) on this object.
						notify();
					}
				}
			}
		}
		catch (Throwable t)
		{
			// Checked exceptions, including the InterruptedException raised by cancellation, reach
			// the caller unchecked.
			throw sneakyThrow(t);
		}
	}

	// rethrows checked exceptions such as InterruptedException without declaring them
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E
	{
		throw (E) t;
	}

	private static InputStream errorBody(HttpURLConnection conn)
	{
		InputStream error = conn.getErrorStream();
		return new BufferedInputStream(error != null ? error : new ByteArrayInputStream(new byte[0]));
	}

	/**
	 * Reads the whole body in 4096-char chunks. An IOException discards any partial text and is
	 * rethrown.
	 */
	private String readAll(Reader r)
	{
		StringBuilder b = new StringBuilder();
		char[] cbuf = new char[4096];
		int length = 0;
		try
		{
			while ((length = r.read(cbuf)) != -1)
				b.append(cbuf, 0, length);
		}
		catch (IOException e)
		{
			throw sneakyThrow(e);
		}
		return b.toString();
	}

	private void configureConnection(HttpURLConnection conn, boolean defaultDoOutput)
	{
		if (conn instanceof HttpsURLConnection)
		{
			// A custom socket factory is used only after setCertificate; otherwise the platform
			// default trust applies.
			if (sslContext != null && sslContext.getSocketFactory() != null)
				((HttpsURLConnection)conn).setSSLSocketFactory(sslContext.getSocketFactory());
		}
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setDoInput(true);
		conn.setDoOutput(defaultDoOutput);
	}

	private void backoff()
	{
		SystemClock.sleep(retryDelay);
	}

	/**
	 * Trusts only the single X.509 certificate in pem as CA. A null argument restores the platform
	 * default.
	 */
	public SessionHttpClient setCertificate(byte[] pem) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		if (pem == null)
		{
			sslContext = null;
			return this;
		}
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		Certificate cert = factory.generateCertificate(new ByteArrayInputStream(pem));
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty key store, which is required before
		// setCertificateEntry.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", cert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		sslContext = context;
		return this;
	}

	public void cancel()
	{
		// signal cancel, disconnect current request
		if (currentConnection != null)
		{
			cancelled = true;
			synchronized(this)
			{
				try
				{
					currentConnection.disconnect();
					// Waits up to 1 s for the request thread's finally block to notify.
					wait(1000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public SessionHttpClient setConnectTimeout(int connectTimeout)
	{
		this.connectTimeout = connectTimeout;
		return this;
	}

	public SessionHttpClient setRetryDelay(long retryDelay)
	{
		this.retryDelay = retryDelay;
		return this;
	}

	public SessionHttpClient setAllowAllHostnames(boolean allowAllHostnames)
	{
		this.allowAllHostnames = allowAllHostnames;
		return this;
	}

	public SSLContext getSslContext()
	{
		return sslContext;
	}

	public SessionHttpClient setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
		return this;
	}

	private boolean gzipRequest;

	public SessionHttpClient setGzipRequest(boolean gzipRequest)
	{
		this.gzipRequest = gzipRequest;
		return this;
	}

	public SessionHttpClient setMaxRetries(int maxRetries)
	{
		this.maxRetries = maxRetries;
		return this;
	}

	private boolean gzipResponse;

	public SessionHttpClient setGzipResponse(boolean gzipResponse)
	{
		this.gzipResponse = gzipResponse;
		return this;
	}

	public SessionHttpClient setBufferRequest(boolean bufferRequest)
	{
		this.bufferRequest = bufferRequest;
		return this;
	}

	public SessionHttpClient setTrustAllCertificates(boolean trustAllCertificates)
	{
		this.trustAllCertificates = trustAllCertificates;
		return this;
	}

	public interface ResponseHandler<T>
	{
		void onError(int statusCode);
		T read(JsonReader reader) throws IOException;
		default T read(String json) throws IOException { return read(new JsonReader(new StringReader(json))); }
	}

	public interface RequestBody
	{
		void write(JsonWriter writer) throws IOException;

		/**
		 * May return null. Every value in a list is sent as a separate header with the same name.
		 */
		Map<String, List<String>> getHeaders();
	}

	public <T> T get(URL url, RequestBody requestBody, ResponseHandler<T> responseHandler)
			throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
	{
		// No body is written for GET, but getHeaders() is still applied.
		return executeRequest(url, requestBody, responseHandler, false);
	}

	public <T> T postAuthorized(URL url, String authorization, RequestBody requestBody, ResponseHandler<T> responseHandler)
			throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
	{
		// Stored in a field, so it persists into later calls. It is replaced or cleared by the
		// bearer-token logic in executeRequest.
		this.authorization = authorization;
		return executeRequest(url, requestBody, responseHandler, true);
	}

	public <T> T post(URL url, RequestBody requestBody, ResponseHandler<T> responseHandler)
			throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
	{
		return executeRequest(url, requestBody, responseHandler, true);
	}
}
