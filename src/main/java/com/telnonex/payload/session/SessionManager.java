package com.telnonex.payload.session;

import com.telnonex.reminder.HttpException;
import com.telnonex.reminder.ServerException;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.EnumMap;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * One cached instance per SessionManagerType. Token and session reads block while any refresh is
 * running.
 */
public abstract class SessionManager
{
    private Logger log = Logger.forClass(getClass());
    private static final Map<SessionManagerType, SessionManager> sessionManagers = new EnumMap<>(SessionManagerType.class);
    /**
     * Static, so a refresh in one manager blocks readers of every manager.
     */
    private static boolean refreshing;
    private static final Object refreshLock = new Object();
    protected JsonDict sessionData;

    protected boolean initialized;

    public JsonDict getSessionData() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException, HttpException, ServerException, InterruptedException {
        checkInitialized();
        synchronized (refreshLock) {
            // Keeps waiting if interrupted. Returns only after the running refresh clears the
            // flag.
            while (refreshing) try { refreshLock.wait(); } catch (InterruptedException e) {}
            // The return value is ignored and the sessionData field is returned. Implementations
            // must therefore assign the field.
            loadSessionData();
            return sessionData;
        }
    }

    public String getToken() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        checkInitialized();
        synchronized (refreshLock) {
            while (refreshing) try { refreshLock.wait(); } catch (InterruptedException e) {}
            return loadToken();
        }
    }

    public void clearSessionData() {
        checkInitialized();
        synchronized (refreshLock) {
            if (sessionData != null) {
                sessionData = null;
            }
        }
    }

    /**
     * Creates the instance through its no-argument constructor. If construction fails, null is
     * returned and nothing is cached, so the next call tries again.
     */
    public static SessionManager getInstance(SessionManagerType type)
    {
        SessionManager sm = sessionManagers.get(type);
        if (sm == null)
        {
            String classString = type.getClassName();
            Class<?> smClass = null;
            try
            {
                smClass = Class.forName(classString);
            }
            catch (ClassNotFoundException ignored)
            { }
            try
            {
                Constructor<?> constructor = smClass.getDeclaredConstructor();
                sm = (SessionManager) constructor.newInstance();
            }
            catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException ignored)
            {
                return sm;
            }
            sessionManagers.put(type, sm);
        }
        return sm;
    }

    protected void refreshSession() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // Rejects the call only when both username and password are null.
        if (username == null && password == null) {
            throw new IllegalStateException("Session manager credentials are null");
        }
        synchronized (refreshLock) {
            // A caller arriving during another thread's refresh waits for it and returns without
            // authenticating itself.
            if (refreshing) {
                try {
                    refreshLock.wait();
                } catch (InterruptedException ignored) {}
            } else {
                refreshing = true;
                try
                {
                    authenticate();
                }
                catch (Throwable e)
                {
                    // The flag is cleared on failure too; otherwise waiting threads would block
                    // forever.
                    refreshing = false;
                    refreshLock.notifyAll();
                    throw e;
                }
                refreshing = false;
                refreshLock.notifyAll();
            }
        }
    }

    /**
     * The first two arguments are username and password. The rest go to applyExtras; for example,
     * 4 arguments give 2 extras, and exactly 2 give an empty array.
     */
    public void setCredentials(String... credentials)
    {
        Logger.setGlobalLevel(Logger.LogLevel.LOG_LEVEL_VERBOSE);

        checkInitialized();

        if (credentials.length < 2)
            throw new IllegalArgumentException("Need at least two credential arguments, username and password");

        this.username = credentials[0];
        this.password = credentials[1];

        int length = credentials.length - 2;
        String[] extra = new String[length];
        System.arraycopy(credentials, 2, extra, 0, length);
        applyExtras(extra);

        //refresh session
        clearSessionData();
    }

    /**
     * Every public accessor throws until a subclass sets initialized.
     */
    protected void checkInitialized()
    {
        if (!initialized)
            throw new IllegalStateException("Session manager was not initialized");
    }

    protected abstract JsonDict loadSessionData() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException;

    public abstract void configure(String... arguments);

    protected abstract String loadToken() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException;

    protected abstract void applyExtras(String... extras);

    protected abstract void authenticate() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException;

    protected String username;
    protected String password;

    public boolean hasCredentials() {
        return username != null && password != null;
    }
}
