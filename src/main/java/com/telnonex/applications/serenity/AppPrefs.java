/*
 * Stores the app's settings and small pieces of persistent state in the default SharedPreferences,
 * with each value keyed by the name of a PrefKey constant. init must run before any other call: it
 * captures the context and preferences, registers one framework listener that passes change events
 * on to the PrefListener objects registered per key, stamps a creation time once, and picks metric
 * or imperial units once by locale. Getters pass their own defaults for absent keys, and most
 * setters write asynchronously with apply. Some values are stored in encoded form: the password as
 * cipher hex, music choices as "$$$"-joined strings in index-aligned key pairs, and structured
 * data as JSON strings. clearResettableKeys removes every key whose PrefKey is flagged
 * clearOnReset and leaves the others in place.
 */
package com.telnonex.applications.serenity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.telnonex.actrack.Debrief;
import com.telnonex.crypto.AesCipher;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * All members are static, so the class works as one process-wide store, and every method reads
 * prefs as set by init.
 */
public final class AppPrefs {

	private static Logger log = Logger.forClass(AppPrefs.class);

	/**
	 * Kept from init and read only in getSavedLocale, which uses the current configuration locale
	 * as its default.
	 */
	private static Context context;
    
	private static SharedPreferences prefs;
	/**
	 * Held in a static field because SharedPreferences keeps registered listeners only weakly;
	 * without this reference the listener could be garbage collected and change events would stop
	 * arriving.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener changeListener;
	// Parallel lists: listeners.get(i) is notified for keys.get(i); both guarded by keys
	private static final ArrayList<PrefListener> listeners = new ArrayList<>();
	/**
	 * Duplicate keys are allowed, and each registered pair is notified on its own.
	 */
	private static final ArrayList<PrefKey> keys = new ArrayList<>();

	public static void init(Context ctx) {
		context = ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Runs on every key write. It walks all registered pairs under the keys lock and calls
		// each listener whose PrefKey name equals the changed key, so registration changes from
		// other threads wait until dispatch ends.
		changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				synchronized (keys) {
					int size = keys.size();
					for(int i=0; i<size; i++) {
						PrefKey prefKey = keys.get(i);
						// A null key compares unequal to every name, so a null key notifies no
						// listener.
						if (prefKey.name().equals(key)) {
							listeners.get(i).onPrefChanged(prefKey);
						}
					}
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(changeListener);

		// Written only when absent, so the time from the first init stays, in whole seconds since
		// the epoch; for example 1,700,000,123,456 ms is stored as 1,700,000,123. The key is not
		// cleared on reset.
		if (!prefs.contains(PrefKey.CREATE_TIME_UTC_SECS.name())) {
			prefs.edit().putLong(PrefKey.CREATE_TIME_UTC_SECS.name(), System.currentTimeMillis()/1000).apply();
		}

		// Must come after prefs is assigned, because initMetricUnits both reads and writes it.
		initMetricUnits();
	}
	public static String getTheme() {
		return prefs.getString(PrefKey.THEME.name(), "Base");
	}
	public static boolean isThemeNeedsUpdate() {
		return prefs.getBoolean(PrefKey.THEME_NEEDS_UPDATE.name(), false);
	}
	/**
	 * Both-null and equal values return early, so THEME_NEEDS_UPDATE is raised only by a real
	 * change. With "Base" stored, setTheme("Base") writes nothing, while setTheme(null) removes
	 * THEME and raises the flag.
	 */
	public static void setTheme(String theme) {
		// Ignore unless changed
		String currentTheme = prefs.getString(PrefKey.THEME.name(), null);
		if (currentTheme == null && theme == null) {
			return;
		}
		if (currentTheme != null && currentTheme.equals(theme)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		if (theme == null) {
			editor.remove(PrefKey.THEME.name());
		} else {
			editor.putString(PrefKey.THEME.name(), theme);
		}
		// The flag goes in the same editor batch as the theme, so a reader never sees the new
		// theme without the flag; applyTheme clears it again.
		editor.putBoolean(PrefKey.THEME_NEEDS_UPDATE.name(), true).apply();
	}
	public static void applyTheme(Activity activity) {
		// The flag is cleared before the lookup, so a failed lookup still counts as applied.
		prefs.edit().remove(PrefKey.THEME_NEEDS_UPDATE.name()).apply();

		try {
			// Use java reflection to dynamically find theme based on preference stored name
			Field field = AppResources.Styles.class.getField(prefs.getString(PrefKey.THEME.name(), AppConfig.SKIP_ACTIVATION ? "Tempur" : "Base"));
			int value = field.getInt(null);
			activity.setTheme(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void applyDefaultTheme(ActivityBase activity) {
		// When the debug theme picker is on, the chosen theme is left alone.
		if (isUseDebugThemePicker()) {
			return;
		}
		// setTheme raises THEME_NEEDS_UPDATE only if this name differs from the stored one.
		if (AppConfig.SKIP_ACTIVATION) {
			setTheme("Tempur");
		} else {
			setTheme("Base");
		}
	}

	public static boolean isMetricHeight() {
		return prefs.getBoolean(PrefKey.METRIC_HEIGHT.name(), true);
	}
	public static void setMetricHeight(boolean value) {
		prefs.edit().putBoolean(PrefKey.METRIC_HEIGHT.name(), value).apply();
	}
	public static boolean isMetricWeight() {
		return prefs.getBoolean(PrefKey.METRIC_WEIGHT.name(), true);
	}
	public static void setMetricWeight(boolean value) {
		prefs.edit().putBoolean(PrefKey.METRIC_WEIGHT.name(), value).apply();
	}

	public static boolean isWizardDone() {
		return prefs.getBoolean(PrefKey.WIZARD.name(), false);
	}
	public static void markWizardDone() {
		prefs.edit().putBoolean(PrefKey.WIZARD.name(), true).apply();
		// Passing null to putString removes the key, so the saved intro position is dropped once
		// the wizard is marked done.
		setIntroLastScreen(null);
	}
	private static void initMetricUnits() {
		// Runs only until METRIC_INITIALIZED is stored. That flag is written in the same batch as
		// the units and is not cleared on reset, so a unit choice made later by the user is not
		// overwritten.
		if (prefs.getBoolean(PrefKey.METRIC_INITIALIZED.name(), false)) {
			return;
		}
		// Only the default locale's country is compared. A device locale of en_US or es_US gets
		// imperial height and weight, and any other country, including an empty one, gets metric.
		if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
			prefs.edit()
					.putBoolean(PrefKey.METRIC_HEIGHT.name(), false)
					.putBoolean(PrefKey.METRIC_WEIGHT.name(), false)
					.putBoolean(PrefKey.METRIC_INITIALIZED.name(), true)
					.apply();
		} else {
			prefs.edit()
					.putBoolean(PrefKey.METRIC_HEIGHT.name(), true)
					.putBoolean(PrefKey.METRIC_WEIGHT.name(), true)
					.putBoolean(PrefKey.METRIC_INITIALIZED.name(), true)
					.apply();
		}
	}


    public static void setUserName(String firstName, String lastName) {
        prefs.edit().putString(PrefKey.USER_NAME_FIRST.name(), firstName)
                .putString(PrefKey.USER_NAME_LAST.name(), lastName)
                .apply();
    }
	public static void setUserEmail(String email) {
		prefs.edit().putString(PrefKey.USER_EMAIL.name(), email).apply();
	}
	public static void setUserPassword(String password) {
		// If encryption throws, nothing is written, and the earlier stored value and flag stay as
		// they were.
		AesCipher cipher = new AesCipher();
		try {
			String encryptedPassword = cipher.encryptToHex(password);
			prefs.edit()
					.putString(PrefKey.USER_PASSOWRD.name(), encryptedPassword)
					.putBoolean(PrefKey.USER_PASSWORD_ENCRYPTED.name(), true).apply();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static String getUserIdToken() {
		return prefs.getString(PrefKey.USER_ID_TOKEN.name(), null);
	}
	public static void setUserIdToken(String token) {
		prefs.edit().putString(PrefKey.USER_ID_TOKEN.name(), token).apply();
	}
	public static String getExternalUserIdToken() {
		return prefs.getString(PrefKey.EXTERNAL_USER_ID_TOKEN.name(), null);
	}
	public static void setExternalUserIdToken(String token) {
		prefs.edit().putString(PrefKey.EXTERNAL_USER_ID_TOKEN.name(), token).apply();
	}
	public static String getUserFirstName() {
		return prefs.getString(PrefKey.USER_NAME_FIRST.name(), "");
	}
	public static String getUserLastName() {
		return prefs.getString(PrefKey.USER_NAME_LAST.name(), "");
	}
	public static String getUserEmail() {
		return prefs.getString(PrefKey.USER_EMAIL.name(), "");
	}

		public static String getUserPassword() {
			String password = prefs.getString(PrefKey.USER_PASSOWRD.name(), null);
			// Only with SKIP_WELCOME does a blank value under the enum key fall back to the
			// differently spelled key "USER_PASSWORD". That key is deleted after reading, whether
			// or not it held anything.
			if (AppConfig.SKIP_WELCOME && CommonUtils.isBlank(password)) {
				password = prefs.getString("USER_PASSWORD", null);
				prefs.edit().remove("USER_PASSWORD").apply();
			}
			// Blank covers both absent and empty values, so the caller always gets a non-null
			// string.
			if (CommonUtils.isBlank(password)) {
				return "";
			}
			AesCipher cipher = new AesCipher();
			boolean encrypted = prefs.getBoolean(PrefKey.USER_PASSWORD_ENCRYPTED.name(), false);
			if (encrypted) {
				try {
					// A decryption failure is printed and yields "", not the stored cipher text.
					String decoded = cipher.decrypt(password);
					return decoded;
				} catch (Exception ex) {
					ex.printStackTrace();
					return "";
				}
			} else {
				// Stored plain text is returned as it is, and is also re-stored encrypted with the
				// flag set, so the next read takes the decrypt branch. If encryption throws, the
				// plain value stays stored.
				try {
					String encryptedPassword = cipher.encryptToHex(password);
					prefs.edit()
							.putString(PrefKey.USER_PASSOWRD.name(), encryptedPassword)
							.putBoolean(PrefKey.USER_PASSWORD_ENCRYPTED.name(), true).apply();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return password;
			}
		}

	public static boolean isUserReceiveEmails() {
		return prefs.getBoolean(PrefKey.USER_RECEIVE_EMAILS.name(), false);
	}
	public static void setUserReceiveEmails(boolean receive) {
		prefs.edit().putBoolean(PrefKey.USER_RECEIVE_EMAILS.name(), receive).apply();
	}

	public static long getLastServerSummaryTimeMs() {
        // Returns 0 when absent; markDataReset relies on this by removing the key.
        return prefs.getLong(PrefKey.LAST_SERVER_SUMMARY_TIME_MS.name(), 0);
	}
    public static void setLastServerSummaryTimeMs(long ms) {
        prefs.edit().putLong(PrefKey.LAST_SERVER_SUMMARY_TIME_MS.name(), ms).apply();
    }
	public static void clearLastServerSummaryTimeMs() {
        prefs.edit().remove(PrefKey.LAST_SERVER_SUMMARY_TIME_MS.name()).apply();
    }
	/**
	 * A null token removes the key, so getPaginationToken returns null afterwards.
	 */
	public static void setPaginationToken(String token) {
		if (token != null) {
			prefs.edit().putString(PrefKey.PAGINATION_TOKEN_STR.name(), token).apply();
		} else {
			prefs.edit().remove(PrefKey.PAGINATION_TOKEN_STR.name()).apply();
		}
	}
	public static String getPaginationToken() {
		return prefs.getString(PrefKey.PAGINATION_TOKEN_STR.name(), null);
	}
	public static String getSavedLocale() {
		// Without a saved value, the locale of the current resource configuration is used, for
		// example "en_US". This needs the context stored by init.
		return prefs.getString(PrefKey.SAVED_LOCALE.name(), context.getResources().getConfiguration().locale.toString());
	}

	public static void setSavedLocale(String locale) {
		prefs.edit().putString(PrefKey.SAVED_LOCALE.name(), locale).apply();
	}
	public static String getSavedTimezone() {
		// Defaults to the ID of the device's current zone, for example "Europe/Paris".
		return prefs.getString(PrefKey.SAVED_TIMEZONE.name(), TimeZone.getDefault().getID());
	}
	public static void setSavedTimezone(String timezone) {
		prefs.edit().putString(PrefKey.SAVED_TIMEZONE.name(), timezone).apply();
	}

	/**
	 * Reads the enum by name. Any stored text that is not a constant name makes valueOf throw, so
	 * the key is removed and NONE is returned; for example, a stored "PREMIUM" reads as NONE and
	 * is erased.
	 */
	private static AccountType getAccountType() {
		try {
			String mode = prefs.getString(PrefKey.ACCOUNT_TYPE.name(), AccountType.NONE.name());
			return AccountType.valueOf(mode);
		} catch (Exception ex) {
			prefs.edit().remove(PrefKey.ACCOUNT_TYPE.name()).apply();
			return AccountType.NONE;
		}
	}
	private static void setAccountType(AccountType type) {
		prefs.edit().putString(PrefKey.ACCOUNT_TYPE.name(), type.name()).apply();
	}
	public static boolean isAccountNormal() {
		return (getAccountType() == AccountType.NORMAL);
	}
	public static void setAccountNormal(boolean complete) {
		// Passing false stores NONE rather than removing the key.
		setAccountType(complete ? AccountType.NORMAL : AccountType.NONE);
	}
	/**
	 * Signed in: a normal account with a stored e-mail.
	 */
	public static boolean isLoggedIn() {
		return isAccountNormal() && !getUserEmail().isEmpty();
	}
	/**
	 * Set once the first start-up after signing in has downloaded the sleep data.
	 */
	public static void setStartupCompleted() {
		prefs.edit().putBoolean(PrefKey.STARTUP_COMPLETED.name(), true).apply();
	}
	public static boolean isStartupCompleted() {
		return prefs.getBoolean(PrefKey.STARTUP_COMPLETED.name(), false);
	}
	public static boolean isDataResetPending() {
		return prefs.getBoolean(PrefKey.DATA_RESET_PENDING.name(), false);
	}
	public static void clearDataResetPending() {
		prefs.edit().remove(PrefKey.DATA_RESET_PENDING.name()).apply();
	}
	/**
	 * After the local data was wiped: the next sync downloads everything again, and the next
	 * start-up waits for it.
	 */
	public static void markDataReset() {
		// Removing the summary time makes getLastServerSummaryTimeMs fall back to 0, and the null
		// token removes the pagination key.
		clearLastServerSummaryTimeMs();
		setPaginationToken(null);
		// DATA_RESET_PENDING is left unchanged here; clearDataResetPending removes it separately.
		prefs.edit().remove(PrefKey.STARTUP_COMPLETED.name()).apply();
	}
	public static boolean isUseDebugThemePicker() {
		return prefs.getBoolean(PrefKey.USE_DEBUG_THEME_PICKER.name(), false);
	}
	public static void setUseDebugThemePicker(boolean use) {
		prefs.edit().putBoolean(PrefKey.USE_DEBUG_THEME_PICKER.name(), use).apply();
	}
	public static void setFirmwareTestMode(boolean isTest) {
		prefs.edit().putBoolean(PrefKey.FIRMWARE_TEST_MODE.name(), isTest).apply();
	}
	public static boolean isFirmwareTestMode() {
		return prefs.getBoolean(PrefKey.FIRMWARE_TEST_MODE.name(), false);
	}

	public static void setHasSeenQuickTips(boolean quickTipsSeen) {
		prefs.edit().putBoolean(PrefKey.HAS_SEEN_QUICK_TIPS.name(), quickTipsSeen).apply();
	}
	public static boolean hasSeenQuickTips() {
		return prefs.getBoolean(PrefKey.HAS_SEEN_QUICK_TIPS.name(), false);
	}

	public static boolean isBugMeNot() {
		// Outside debug builds this is always false, whatever value is stored.
		return (AppConfig.DEBUG && prefs.getBoolean(PrefKey.BUG_ME_NOT.name(), false));
	}
	public static void setBugMeNot(boolean value) {
		prefs.edit().putBoolean(PrefKey.BUG_ME_NOT.name(), value).apply();
	}

	public static boolean isShowPw() {
		return prefs.getBoolean(PrefKey.SHOW_PW.name(), false);
	}
	public static void setShowPw(boolean value) {
		prefs.edit().putBoolean(PrefKey.SHOW_PW.name(), value).apply();
	}

	public static String getMessagingToken() {
		// There are three outcomes: "" when ModeFlags does not allow it, null when it is allowed
		// but no token is stored, and otherwise the stored token.
		if (ModeFlags.isAllowed()) {
			return prefs.getString(PrefKey.MESSAGING_TOKEN.name(), null);
		} else {
			return "";
		}
	}
	public static void setMessagingToken(String token) {
		prefs.edit().putString(PrefKey.MESSAGING_TOKEN.name(), token).apply();
	}
	public static long getRecordingStartMs() {
		// Returns -1 when nothing is stored.
		return prefs.getLong(PrefKey.RECORDING_START_MS.name(), -1);
	}
	public static void setRecordingStartMs(long ms) {
		prefs.edit().putLong(PrefKey.RECORDING_START_MS.name(), ms).apply();
	}

	public static Set<String> getPendingRecoverSleeps() {
		Set<String> sleeps = new HashSet<>();
		// The set returned by getStringSet must not be modified, so it is copied into a new
		// HashSet that the caller may change.
		sleeps.addAll(prefs.getStringSet(PrefKey.PENDING_RECOVER_SLEEPS.name(), new HashSet<>()));
		return sleeps;
	}
	public static void setPendingRecoverSleeps(Set<String> sleeps) {
		prefs.edit().putStringSet(PrefKey.PENDING_RECOVER_SLEEPS.name(), sleeps).apply();
	}

	public static int getAlarmOldWindow() {
		// The default is 30*60 = 1800 seconds.
		int sec = prefs.getInt(PrefKey.ALARM_OLD_WINDOW.name(), 30*60);
		return sec;
	}
	public static void setAlarmOldWindow(int sec) {
		prefs.edit().putInt(PrefKey.ALARM_OLD_WINDOW.name(), sec).apply();
	}

	private static Boolean uriExists(String strUri) {
		// Resource URIs under this app's package are treated as present without checking any file.
		if (strUri.contains("android.resource://com.telnonex.applications.serenity")) {
			return true;
		}

		String path = Uri.parse(strUri).toString().substring("file://".length());
		try {
			// URLDecoder turns %20 and '+' into spaces, giving "/sdcard/My Song.mp3". If decoding
			// fails, the undecoded path is checked instead.
			path = URLDecoder.decode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File exists = new File(path);
		return exists.exists();
	}

	public static Uri getAlarmSoundUri() {
		String strUri = prefs.getString(PrefKey.ALARM_SOUND_RESOURCE_URI.name(), null);
		// If the stored URI's file is gone, the default sound is returned, but the stored key is
		// kept.
		if (strUri != null && uriExists(strUri)) {
			return Uri.parse(strUri);
		} else {
			return CommonUtils.getDefaultSoundUri();
		}
	}

	public static void setAlarmSound(Uri uri, String name) {
		SharedPreferences.Editor editor = prefs.edit();
		// A null URI removes both the URI and its display name together; otherwise both are
		// written in one batch.
		if (uri == null) {
			editor.remove(PrefKey.ALARM_SOUND_RESOURCE_URI.name())
			.remove(PrefKey.ALARM_SOUND_RESOURCE_DISPLAY_NAME.name())
			.apply();
		} else {
			editor.putString(PrefKey.ALARM_SOUND_RESOURCE_URI.name(), uri.toString())
			.putString(PrefKey.ALARM_SOUND_RESOURCE_DISPLAY_NAME.name(), name)
			.apply();
		}
	}

	public static String getAlarmSoundDisplayName() {
		// Without a stored name, the first entry of the alarm sound names array resource is
		// returned.
		return prefs.getString(PrefKey.ALARM_SOUND_RESOURCE_DISPLAY_NAME.name(), SleepzApplication.getInstance().getResources().getStringArray(AppResources.ArrayIds.ALARM_SOUND_NAMES)[0]);
	}

	public static List<String> getMyMusicAlarmNames() {
		// Names and URIs live under two keys as strings joined by "$$$" and are aligned by index:
		// the i-th name belongs to the i-th URI.
		String res = prefs.getString(PrefKey.MYMUSIC_ALARM_NAMES2.name(), null);
		if (res != null) {
			// Pruning runs first so that entries whose files no longer exist are dropped from both
			// keys. The value is then read again with "" as the default.
			pruneMyMusicAlarms();
			res = prefs.getString(PrefKey.MYMUSIC_ALARM_NAMES2.name(), "");

			List<String> list = CommonUtils.splitOn(res, "$$$");
			return list;
		} else {
			List<String> list = new ArrayList<>();
			return list;
		}
	}

	public static void pruneMyMusicAlarms() {
		// Both keys must be present and hold equal counts: a null string fails in the
		// StringTokenizer constructor, and fewer URIs than names makes nextToken throw. The two
		// getters call this only after finding a stored value.
		String res = prefs.getString(PrefKey.MYMUSIC_ALARM_NAMES2.name(), null);
		String resUris = prefs.getString(PrefKey.MYMUSIC_ALARM_URIS2.name(), null);
		StringBuilder filteredNames = new StringBuilder();
		StringBuilder filteredUris = new StringBuilder();
		// StringTokenizer reads "$$$" as a set of delimiter characters, so every run of one or
		// more '$' separates tokens and no empty tokens are returned.
		StringTokenizer tNames = new StringTokenizer(res, "$$$");
		StringTokenizer tUris = new StringTokenizer(resUris, "$$$");
		while (tNames.hasMoreElements()) {
			String name = tNames.nextToken();
			String uri = tUris.nextToken();
			if (uriExists(uri)) {
				filteredNames.append(name);
				filteredNames.append("$$$");
				filteredUris.append(uri);
				filteredUris.append("$$$");
			}
		}
		// Each kept pair added a trailing "$$$", so the last three characters are cut from both
		// builders. If nothing survived, both keys are stored as empty strings.
		if (filteredNames.length() != 0) {
			filteredNames.delete(filteredNames.length()-3, filteredNames.length());
			filteredUris.delete(filteredUris.length()-3, filteredUris.length());
		}
		prefs.edit().putString(PrefKey.MYMUSIC_ALARM_NAMES2.name(), filteredNames.toString()).apply();
		prefs.edit().putString(PrefKey.MYMUSIC_ALARM_URIS2.name(), filteredUris.toString()).apply();
	}

	public static List<String> getMyMusicAlarmUris() {
		String res = prefs.getString(PrefKey.MYMUSIC_ALARM_URIS2.name(), null);
		if (res != null) {
			pruneMyMusicAlarms();
			res = prefs.getString(PrefKey.MYMUSIC_ALARM_URIS2.name(), "");

			List<String> list = CommonUtils.splitOn(res, "$$$");
			return list;
		} else {
			List<String> list = new ArrayList<>();
			return list;
		}
	}

	public static void putMyMusicAlarm(String name, Uri uri) {
		List<String> names = getMyMusicAlarmNames();
		List<String> uris = getMyMusicAlarmUris();
		// Matching is by exact name. An existing name keeps its place and only the URI at the same
		// index is replaced; a new name is appended to both lists.
		int index = names.indexOf(name);
		if (index >= 0) {
			uris.remove(index);
			uris.add(index, uri.toString());
		} else {
			names.add(name);
			uris.add(uri.toString());
		}
		// Both joined strings are written in one batch so that the two lists stay the same length.
		prefs.edit().putString(PrefKey.MYMUSIC_ALARM_NAMES2.name(), CommonUtils.join(names, "$$$"))
				.putString(PrefKey.MYMUSIC_ALARM_URIS2.name(), CommonUtils.join(uris, "$$$")).apply();
	}

	public static void setAlarmSnoozeTimeInSec(int seconds) {
		prefs.edit().putInt(PrefKey.ALARM_SNOOZE_TIME_IN_SEC.name(), seconds).apply();
	}

	public static int getAlarmSnoozeTimeInSec() {
		// The default is 9*60 = 540 seconds.
		return prefs.getInt(PrefKey.ALARM_SNOOZE_TIME_IN_SEC.name(), 9*60);
	}

	public static Uri getWhiteNoiseUri() {
		String res = prefs.getString(PrefKey.WHITE_NOISE_RESOURCE_URI.name(), null);
		if (res != null) {
			return Uri.parse(res);
		} else {
			// Returns null when no white noise URI is stored.
			return null;
		}
	}

	public static String getWhiteNoiseName() {
		// Without a stored name, the first entry of the white noise names array resource is
		// returned.
		return prefs.getString(PrefKey.WHITE_NOISE_NAME.name(), SleepzApplication.getInstance().getResources().getStringArray(AppResources.ArrayIds.WHITE_NOISE_NAMES)[0]);
	}

	public static void setWhiteNoise(Uri uri, String name) {
		SharedPreferences.Editor editor = prefs.edit();
		if (uri == null) {
			editor.remove(PrefKey.WHITE_NOISE_RESOURCE_URI.name())
					.remove(PrefKey.WHITE_NOISE_NAME.name())
					.apply();
		} else {
			editor.putString(PrefKey.WHITE_NOISE_RESOURCE_URI.name(), uri.toString())
					.putString(PrefKey.WHITE_NOISE_NAME.name(), name)
					.apply();
		}
	}

	public static List<String> getMyMusicWhiteNoiseNames() {
		// Unlike the alarm lists, these lists are returned without pruning entries whose files are
		// missing.
		String res = prefs.getString(PrefKey.MYMUSIC_WHITE_NOISE_NAMES2.name(), null);
		if (res != null) {
			List<String> list = CommonUtils.splitOn(res, "$$$");
			return list;
		} else {
			List<String> list = new ArrayList<>();
			return list;
		}
	}
	public static List<String> getMyMusicWhiteNoiseUris() {
		String res = prefs.getString(PrefKey.MYMUSIC_WHITE_NOISE_URIS2.name(), null);
		if (res != null) {
			List<String> list = CommonUtils.splitOn(res, "$$$");
			return list;
		} else {
			List<String> list = new ArrayList<>();
			return list;
		}
	}

	public static void putMyMusicWhiteNoise(String name, Uri uri) {
		List<String> names = getMyMusicWhiteNoiseNames();
		List<String> uris = getMyMusicWhiteNoiseUris();
		// Same pairing rule as putMyMusicAlarm: a known name has its URI replaced in place, and a
		// new name is appended to both lists in one batch.
		int index = names.indexOf(name);
		if (index >= 0) {
			uris.remove(index);
			uris.add(index, uri.toString());
		} else {
			names.add(name);
			uris.add(uri.toString());
		}
		prefs.edit().putString(PrefKey.MYMUSIC_WHITE_NOISE_NAMES2.name(), CommonUtils.join(names, "$$$"))
				.putString(PrefKey.MYMUSIC_WHITE_NOISE_URIS2.name(), CommonUtils.join(uris, "$$$")).apply();
	}

	public static int getWhiteNoiseDurationType() {
		return prefs.getInt(PrefKey.WHITE_NOISE_DURATION_TYPE.name(), 0);
	}
	public static void setWhiteNoiseDurationType(int value) {
		prefs.edit().putInt(PrefKey.WHITE_NOISE_DURATION_TYPE.name(), value).apply();
	}

	public static int getWhiteNoiseFixedDuration() {
		return prefs.getInt(PrefKey.WHITE_NOISE_FIXED_DURATION.name(), 0);
	}
	public static void setWhiteNoiseFixedDuration(int value) {
		prefs.edit().putInt(PrefKey.WHITE_NOISE_FIXED_DURATION.name(), value).apply();
	}

	public static int getWhiteNoiseAfterAsleepDuration() {
		return prefs.getInt(PrefKey.WHITE_NOISE_AFTER_ASLEEP_DURATION.name(), 0);
	}
	public static void setWhiteNoiseAfterAsleepDuration(int value) {
		prefs.edit().putInt(PrefKey.WHITE_NOISE_AFTER_ASLEEP_DURATION.name(), value).apply();
	}

	public static long getWhiteNoiseStopTimeMs() {
		// Returns -1 when nothing is stored.
		return prefs.getLong(PrefKey.WHITE_NOISE_STOP_TIME_MS.name(), -1);
	}
	public static void setWhiteNoiseStopTimeMs(long ms) {
		prefs.edit().putLong(PrefKey.WHITE_NOISE_STOP_TIME_MS.name(), ms).apply();
	}

	public static void setWhiteNoisePlayInRecording(boolean value) {
		prefs.edit().putBoolean(PrefKey.WHITE_NOISE_PLAY_IN_RECORDING.name(), value).apply();
	}
	public static boolean isWhiteNoisePlayInRecording() {
		return prefs.getBoolean(PrefKey.WHITE_NOISE_PLAY_IN_RECORDING.name(), false);
	}

	public static void markDbIntegrityChecked() {
		// APP_DB_INTEGRITY_CHECK is compared against 24. An absent key reads as 0, so a check is
		// needed until this method writes 24. The key is not cleared on reset, so a reset does not
		// make the check needed again.
		prefs.edit().putInt(PrefKey.APP_DB_INTEGRITY_CHECK.name(), 24).apply();
	}
	public static boolean isDbIntegrityCheckNeeded() {
		return (24 > prefs.getInt(PrefKey.APP_DB_INTEGRITY_CHECK.name(), 0));
	}

	public static void clearResettableKeys() {
		SharedPreferences.Editor editor = prefs.edit();
		// values() covers every constant, so any PrefKey, including a newly added one, is removed
		// here exactly when its constructor argument is true. Keys that no PrefKey names, such as
		// "USER_PASSWORD", are never touched.
		for(PrefKey key : PrefKey.values()) {
			if (key.clearOnReset) {
				editor.remove(key.name());
			}
		}
		// commit writes synchronously, unlike the apply used elsewhere, so the removals are stored
		// by the time this returns; its boolean result is ignored.
		editor.commit();
	}

	public static String getIconsVersion() {
		String res = prefs.getString(PrefKey.ICONS_VERSION.name(), null);
		return res;
	}
	public static void setIconsVersion(String version) {
		prefs.edit().putString(PrefKey.ICONS_VERSION.name(), version).apply();
	}

	public static long getMyDeviceId() {
		// Returns 0 when no device ID is stored.
		return prefs.getLong(PrefKey.PREF_MY_DEVICE_ID.name(), 0);
	}
	public static void setMyDeviceId(long id) {
		prefs.edit().putLong(PrefKey.PREF_MY_DEVICE_ID.name(), id).apply();
	}
	public static int getLastSurveyVersion() {
		return prefs.getInt(PrefKey.PREF_LAST_SURVEY_VERSION.name(), 0);
	}
	public static void markSurveyVersion() {
		prefs.edit().putInt(PrefKey.PREF_LAST_SURVEY_VERSION.name(), ConfigManager.getSurveyVersion()).apply();
	}
	public static void setSurveyChanged(boolean changed) {
		prefs.edit().putBoolean(PrefKey.PREF_SURVEY_CHANGED.name(), changed).apply();
	}
	public static boolean isSurveyChanged() {
		return prefs.getBoolean(PrefKey.PREF_SURVEY_CHANGED.name(), false);
	}

	public static void setOptinEmailPrimary(boolean optin) {
		prefs.edit().putBoolean(PrefKey.OPTIN_EMAIL_PRIMARY.name(), optin).apply();
	}

	public static void setOptinEmailThirdParty(boolean optin) {
		prefs.edit().putBoolean(PrefKey.OPTIN_EMAIL_THIRD_PARTY.name(), optin).apply();
	}

	public static void setOptinEmailSendPremium(boolean optin) {
		prefs.edit().putBoolean(PrefKey.OPTIN_EMAIL_SEND_PREMIUM.name(), optin).apply();
	}

	public static void setOptinBedtimeReminder(boolean optin) {
		prefs.edit().putBoolean(PrefKey.OPTIN_NOTIFICATION_BEDTIME_REMINDER.name(), optin).apply();
	}

	public static void setOptinCoachReminder(boolean optin) {
		prefs.edit().putBoolean(PrefKey.OPTIN_NOTIFICATION_COACH_REMINDER.name(), optin).apply();
	}

	public static boolean isOptinEmailThirdParty() {
		return prefs.getBoolean(PrefKey.OPTIN_EMAIL_THIRD_PARTY.name(), false);
	}

	public static boolean isOptinEmailSendPremium() {
		return prefs.getBoolean(PrefKey.OPTIN_EMAIL_SEND_PREMIUM.name(), false);
	}

	public static boolean isOptinCoachReminder() {
		return prefs.getBoolean(PrefKey.OPTIN_NOTIFICATION_COACH_REMINDER.name(), false);
	}

	public static void setOptinAutosleepEnabled(boolean optin) {
		prefs.edit().putBoolean(PrefKey.OPTIN_AUTOSLEEP_ENABLED.name(), optin).apply();
	}
	public static boolean isOptinAutosleepEnabled() {
		// Defaults to true, so autosleep counts as enabled until it is set to false.
		return prefs.getBoolean(PrefKey.OPTIN_AUTOSLEEP_ENABLED.name(), true);
	}

	public static void setTosBlockJson(JsonDict dict) {
		if (dict == null) {
			prefs.edit().remove(PrefKey.TOS_BLOCK_JSON_STR.name()).apply();
		} else {
			String strData = dict.toString();
			prefs.edit().putString(PrefKey.TOS_BLOCK_JSON_STR.name(), strData).apply();
		}
	}
	public static JsonDict getTosBlockJson() {
		// With no stored value, the empty string is passed to JsonDict.parse, so the result for a
		// missing key is whatever that parser returns for "".
		String strData = prefs.getString(PrefKey.TOS_BLOCK_JSON_STR.name(), "");
		return JsonDict.parse(strData);
	}

	public static void setRestrictedUser(boolean restricted) {
		prefs.edit().putBoolean(PrefKey.RESTRICTED_USER_BOOL.name(), restricted).apply();
	}
	public static boolean isRestrictedUser() {
		return prefs.getBoolean(PrefKey.RESTRICTED_USER_BOOL.name(), false);
	}

	public static Debrief getLatestDebrief() {
		// Returns null both when nothing was ever stored and after setLatestDebrief(null);
		// otherwise each call builds a new Debrief from the parsed JSON.
		String strData = prefs.getString(PrefKey.LATEST_DEBRIEF_JSON.name(), null);
		if (strData == null) {
			return null;
		}
		JsonDict dict = JsonDict.parse(strData);
		Debrief debrief = new Debrief(dict);
		return debrief;
	}
	public static void setLatestDebrief(Debrief debrief) {
		if (debrief == null) {
			prefs.edit().remove(PrefKey.LATEST_DEBRIEF_JSON.name()).apply();
		} else {
			// The Debrief's data is stored as a JSON string and read back through JsonDict.parse
			// in getLatestDebrief.
			String strData = debrief.getData().toJsonString();
			prefs.edit().putString(PrefKey.LATEST_DEBRIEF_JSON.name(), strData).apply();
		}
	}
	public static boolean isUpdatingDevices() {
		return prefs.getBoolean(PrefKey.UPDATING_DEVUIES.name(), false);
	}
	public static void setUpdatingDevices(boolean updating) {
		prefs.edit().putBoolean(PrefKey.UPDATING_DEVUIES.name(), updating).apply();
	}
	public static void setRoutineTimes(int bedTime, int riseTime) {
		prefs.edit()
				.putInt(PrefKey.ROUTINE_BED_TIME.name(), bedTime)
				.putInt(PrefKey.ROUTINE_RISE_TIME.name(), riseTime)
				.apply();
	}
	/**
	 * Returns a new two-element array: index 0 holds the bed time and index 1 the rise time. -1
	 * marks a missing value and is replaced, so an unset pair yields [1200, 300] (20*60 and 5*60),
	 * and a stored -1 also reads as the default.
	 */
	public static int[] getRoutineTimes() {
		int[] res = new int[2];

		res[0] = prefs.getInt(PrefKey.ROUTINE_BED_TIME.name(), -1);
		if (res[0] == -1) {
			res[0] = 20*60;
		}
		res[1] =  prefs.getInt(PrefKey.ROUTINE_RISE_TIME.name(), -1);
		if (res[1] == -1) {
			res[1] = 5*60;
		}
		return res;
	}
	public static void setSimpleRoutineTimes(int bedTime, int riseTime) {
		prefs.edit()
				.putInt(PrefKey.ROUTINE_SIMPLE_BED_TIME.name(), bedTime)
				.putInt(PrefKey.ROUTINE_SIMPLE_RISE_TIME.name(), riseTime)
				.apply();
	}
	/**
	 * Applies the same rule as getRoutineTimes, but to the separate simple-routine keys.
	 */
	public static int[] getSimpleRoutineTimes() {
		int[] res = new int[2];

		res[0] = prefs.getInt(PrefKey.ROUTINE_SIMPLE_BED_TIME.name(), -1);
		if (res[0] == -1) {
			res[0] = 20*60;
		}
		res[1] =  prefs.getInt(PrefKey.ROUTINE_SIMPLE_RISE_TIME.name(), -1);
		if (res[1] == -1) {
			res[1] = 5*60;
		}
		return res;
	}
	public static boolean isMigrateRoutine() {
		// Defaults to true until clearMigrateRoutine stores false. The key is cleared on reset,
		// which makes it read true again.
		return prefs.getBoolean(PrefKey.MIGRATE_ROUTINE.name(), true);
	}
	public static void clearMigrateRoutine() {
		prefs.edit().putBoolean(PrefKey.MIGRATE_ROUTINE.name(), false).apply();
	}
	public static long getCreateTimeUtcSecs() {
		return prefs.getLong(PrefKey.CREATE_TIME_UTC_SECS.name(), 0);
	}

	public static long getLastReviewAskTimeUtcSecs() {
		return prefs.getLong(PrefKey.LAST_REVIEW_ASK_TIME_UTC_SECS.name(), 0);
	}
	public static void markReviewAsked() {
		// Stored in seconds since the epoch, like CREATE_TIME_UTC_SECS, so the two values share a
		// unit.
		prefs.edit().putLong(PrefKey.LAST_REVIEW_ASK_TIME_UTC_SECS.name(), System.currentTimeMillis()/1000).apply();
	}

	public static boolean isStrictModeEnabled() {
		return prefs.getBoolean(PrefKey.STRICT_MODE_ENABLED.name(), false);
	}

	public static void setStrictModeEnabled(boolean enabled) {
		prefs.edit().putBoolean(PrefKey.STRICT_MODE_ENABLED.name(), enabled).apply();
	}

	public static boolean isNotificationNag() {
		// The nags default to true. Clearing writes false rather than removing the key, so the
		// default does not come back. Of the three nag keys, only ALARM_NOTIFICATION_NAG is
		// cleared on reset.
		return prefs.getBoolean(PrefKey.NOTIFICATION_NAG.name(), true);
	}
	public static void clearNotificationNag() {
 		prefs.edit().putBoolean(PrefKey.NOTIFICATION_NAG.name(), false).apply();
	}

	public static boolean isAlarmNotificationNag() {
		return prefs.getBoolean(PrefKey.ALARM_NOTIFICATION_NAG.name(), true);
	}
	public static void clearAlarmNotificationNag() {
		prefs.edit().putBoolean(PrefKey.ALARM_NOTIFICATION_NAG.name(), false).apply();
	}

	public static boolean isHealthConnectNag() {
		return prefs.getBoolean(PrefKey.HEALTH_CONNECT_NAG.name(), true);
	}
	public static void clearHealthConnectNag() {
		prefs.edit().putBoolean(PrefKey.HEALTH_CONNECT_NAG.name(), false).apply();
	}

	public static void setIntroLastScreen(String data) {
		prefs.edit().putString(PrefKey.INTRO_LAST_SCREEN.name(), data).apply();
	}
	public static String getIntroLastScreen() {
		return prefs.getString(PrefKey.INTRO_LAST_SCREEN.name(), null);
	}

	public static void addChangeListener(PrefKey key, PrefListener listener) {
		// Adds to both lists under one lock, so their indexes stay paired for dispatch.
		synchronized (keys) {
			listeners.add(listener);
			keys.add(key);
		}
	}
	public static void removeChangeListener(PrefKey key, PrefListener listener) {
		synchronized (keys) {
			// Both removals happen under the lock that dispatch also takes, so dispatch never sees
			// one list updated without the other.
			listeners.remove(listener);
			keys.remove(key);
		}
	}

	public static ArrayList<Integer> getYearsToDownload() {
		Set<String> toDownload = new HashSet<>();
		// The stored set is copied because the set returned by getStringSet must not be changed.
		// Since it is a HashSet, the returned years come in no fixed order.
		Set<String> fromPref = prefs.getStringSet(PrefKey.YEARS_TO_DOWNLOAD.name(), new HashSet<>());
		if (fromPref != null) {
			toDownload.addAll(fromPref);
		}
		ArrayList<Integer> res = new ArrayList<>();
		for(String str : toDownload) {
			// Each entry must parse as an int; a non-numeric string throws NumberFormatException
			// out of this method.
			res.add(Integer.parseInt(str));
		}
		return res;
	}
	public static void addYearToDownload(String year) {
		// The string "clear" removes the whole set instead of being added to it.
		if (year.equals("clear")) {
			prefs.edit().remove(PrefKey.YEARS_TO_DOWNLOAD.name()).apply();
		} else if (!prefs.getStringSet(PrefKey.YEARS_TO_DOWNLOAD.name(), new HashSet<>()).contains(year)) {
			Set<String> toAdd = new HashSet<>(prefs.getStringSet(PrefKey.YEARS_TO_DOWNLOAD.name(), new HashSet<>()));
			if (toAdd != null) {
				toAdd.add(year);
			}
			prefs.edit().putStringSet(PrefKey.YEARS_TO_DOWNLOAD.name(), toAdd).apply();
		}
	}

	public static void setProblemEstablished(boolean flag) {
		prefs.edit().putBoolean(PrefKey.PROBLEM_ESTABLISHED.name(), flag).apply();
	}
	public static boolean isProblemEstablished() {
		return prefs.getBoolean(PrefKey.PROBLEM_ESTABLISHED.name(), false);
	}

	public static void addCookingDate(String date) {
		// Follows the same copy-then-replace rule as addYearToDownload; adding a date that is
		// already present writes nothing.
		if (!prefs.getStringSet(PrefKey.COOKING_DATE_LIST.name(), new HashSet<>()).contains(date)) {
			Set<String> toAdd = new HashSet<>(prefs.getStringSet(PrefKey.COOKING_DATE_LIST.name(), new HashSet<>()));
			toAdd.add(date);
			prefs.edit().putStringSet(PrefKey.COOKING_DATE_LIST.name(), toAdd).apply();
		}
	}
	public static void removeCookingDate(String date) {
		// Removing a date that is not present writes nothing.
		if (prefs.getStringSet(PrefKey.COOKING_DATE_LIST.name(), new HashSet<>()).contains(date)) {
			Set<String> toRemove = new HashSet<>(prefs.getStringSet(PrefKey.COOKING_DATE_LIST.name(), new HashSet<>()));
			toRemove.remove(date);
			prefs.edit().putStringSet(PrefKey.COOKING_DATE_LIST.name(), toRemove).apply();
		}
	}

	public static Set<String> getCookingDates() {
		Set<String> dateSet = prefs.getStringSet(PrefKey.COOKING_DATE_LIST.name(), new HashSet<>());
		// A non-empty result is the set held by SharedPreferences itself, which callers must not
		// modify; an empty result is a fresh HashSet.
		if (dateSet.size() > 0) {
			return dateSet;
		}else {
			return new HashSet<>();
		}
	}

	public static void setAybInfo(String ayb) {
        prefs.edit().putString(PrefKey.AYB_INFO.name(), ayb).apply();
    }

    public static String getAybInfo() {
        return prefs.getString(PrefKey.AYB_INFO.name(), null);
    }

    public static boolean hasAybInfo() {
        // Any stored value, including "", counts as present; only an absent key gives false.
        return getAybInfo() != null;
    }

	public static void setBedNameEmpty(boolean val) {
		prefs.edit().putBoolean(PrefKey.BED_NAME_IS_EMPTY.name(), val).apply();
	}

	public static boolean isBedNameEmpty() {
		return prefs.getBoolean(PrefKey.BED_NAME_IS_EMPTY.name(), false);
	}

	public static void setFakeDashFromIntro(boolean val) {
		prefs.edit().putBoolean(PrefKey.FAKE_DASH_FROM_INTRO.name(), val).apply();
	}

	public static boolean isFakeDashFromIntro() {
		return prefs.getBoolean(PrefKey.FAKE_DASH_FROM_INTRO.name(), false);
	}

	public static long getLastDayStartTime() {
		return prefs.getLong(PrefKey.LAST_DAY_START_TIME.name(), -1);
	}
	public static void markDayStarted() {
		// Stored in milliseconds, unlike the seconds used for CREATE_TIME_UTC_SECS and the review
		// time. The matching getter returns -1 when the time has never been marked; the week and
		// month pairs below behave the same way.
		prefs.edit().putLong(PrefKey.LAST_DAY_START_TIME.name(), System.currentTimeMillis()).apply();
	}

	public static long getLastWeekStartTime() {
		return prefs.getLong(PrefKey.LAST_WEEK_START_TIME.name(), -1);
	}
	public static void markWeekStarted() {
		prefs.edit().putLong(PrefKey.LAST_WEEK_START_TIME.name(), System.currentTimeMillis()).apply();
	}

	public static long getLastMonthStartTime() {
		return prefs.getLong(PrefKey.LAST_MONTH_START_TIME.name(), -1);
	}
	public static void markMonthStarted() {
		prefs.edit().putLong(PrefKey.LAST_MONTH_START_TIME.name(), System.currentTimeMillis()).apply();
	}
	public static void setActivationNamespace(String val) {
		prefs.edit().putString(PrefKey.ACTIVATION_NAMESPACE.name(), val).apply();
	}
	public static String getActivationNamespace() {
		return prefs.getString(PrefKey.ACTIVATION_NAMESPACE.name(), "");
	}
	public static void setEditSleepEnd(int val) {
		prefs.edit().putInt(PrefKey.EDIT_SLEEP_END.name(), val).apply();
	}
	public static int getEditSleepEnd() {
		// Returns -1 when nothing is stored, and so does getEditSleepDuration.
		return prefs.getInt(PrefKey.EDIT_SLEEP_END.name(), -1);
	}

	public static void setEditSleepDuration(int val) {
		prefs.edit().putInt(PrefKey.EDIT_SLEEP_DURATION.name(), val).apply();
	}
	public static int getEditSleepDuration() {
		return prefs.getInt(PrefKey.EDIT_SLEEP_DURATION.name(), -1);
	}
	public static void setFirstAlarm(boolean val) {
		prefs.edit().putBoolean(PrefKey.FIRST_ALARM_BOOL.name(), val).apply();
	}
	public static boolean isFirstAlarm() {
		// Defaults to true until set to false. The key is cleared on reset, which makes it read
		// true again.
		return prefs.getBoolean(PrefKey.FIRST_ALARM_BOOL.name(), true);
	}

	public static long getSetupReminderTime() {
		return prefs.getLong(PrefKey.SETUP_REMINDER_TIME.name(), -1);
	}

	public static void setSetupReminderTime(long ms) {
		prefs.edit().putLong(PrefKey.SETUP_REMINDER_TIME.name(), ms).apply();
	}

	/**
	 * Stored by constant name under ACCOUNT_TYPE; getAccountType turns unknown names into NONE.
	 */
	private enum AccountType {
		NONE,
		NORMAL
	}

	/**
	 * Each constant's name() is its stored preference key, so renaming a constant leaves its saved
	 * value unreachable. The constructor flag decides whether clearResettableKeys removes the key.
	 */
	public enum PrefKey {
		THEME(false),
		THEME_NEEDS_UPDATE(false),
		WIZARD(true),
		CREATE_TIME_UTC_SECS(false),
		METRIC_INITIALIZED(false),
		METRIC_HEIGHT(false),
		METRIC_WEIGHT(false),
        USER_NAME_FIRST(true),
        USER_NAME_LAST(true),
		USER_EMAIL(false),
		/**
		 * Cleared on reset only in non-debug builds; debug builds keep the stored password across
		 * a reset.
		 */
		USER_PASSOWRD(!AppConfig.DEBUG),
		USER_PASSWORD_ENCRYPTED(false),
		USER_ID_TOKEN(true),
		EXTERNAL_USER_ID_TOKEN(true),
		USER_RECEIVE_EMAILS(false),
		ACCOUNT_TYPE(true),
        LAST_SERVER_SUMMARY_TIME_MS(true),
		USE_DEBUG_THEME_PICKER(false),
		BUG_ME_NOT(false),
		FIRMWARE_TEST_MODE(true),
		HAS_SEEN_QUICK_TIPS(false),
		SHOW_PW(false),
		MESSAGING_TOKEN(true),
		CALIBRATION_SCREEN(false),
		RECORDING_START_MS(true),
		PENDING_RECOVER_SLEEPS(true),
		ALARM_OLD_WINDOW(true),
		MYMUSIC_ALARM_NAMES2(false),
		MYMUSIC_ALARM_URIS2(false),
		WHITE_NOISE_RESOURCE_URI(false),
		WHITE_NOISE_NAME(false),
		ALARM_SOUND_RESOURCE_URI(false),
		ALARM_SOUND_RESOURCE_DISPLAY_NAME(false),
		ALARM_SNOOZE_TIME_IN_SEC(false),
		WHITE_NOISE_DURATION_TYPE(false),
		WHITE_NOISE_FIXED_DURATION(false),
		WHITE_NOISE_AFTER_ASLEEP_DURATION(false),
		WHITE_NOISE_STOP_TIME_MS(true),
		WHITE_NOISE_PLAY_IN_RECORDING(false),
		MYMUSIC_WHITE_NOISE_NAMES2(false),
		MYMUSIC_WHITE_NOISE_URIS2(false),
		APP_DB_INTEGRITY_CHECK(false),
		ICONS_VERSION(false),
		PREF_SUBS_STATUS(true),
		PREF_SUBS_EXPIRE_TIME(true),
		PREF_ORIGINATOR(true),
		PREF_MY_DEVICE_ID(true),
		PREF_LAST_SURVEY_VERSION(true),
		PREF_SURVEY_CHANGED(true),

		OPTIN_EMAIL_PRIMARY(false),
		OPTIN_EMAIL_THIRD_PARTY(false),
		OPTIN_EMAIL_SEND_PREMIUM(false),
		OPTIN_NOTIFICATION_BEDTIME_REMINDER(false),
		OPTIN_NOTIFICATION_COACH_REMINDER(false),
		OPTIN_AUTOSLEEP_ENABLED(false),

		LATEST_DEBRIEF_JSON(false),
		UPDATING_DEVUIES(true),
		ROUTINE_BED_TIME(true),
		ROUTINE_RISE_TIME(true),
		MIGRATE_ROUTINE(true),
		ROUTINE_SIMPLE_BED_TIME(true),
		ROUTINE_SIMPLE_RISE_TIME(true),
		LAST_REVIEW_ASK_TIME_UTC_SECS(false),
		PAGINATION_TOKEN_STR(true),
		SAVED_LOCALE(true),
		SAVED_TIMEZONE(true),
		STRICT_MODE_ENABLED(false),
		NOTIFICATION_NAG(false),
		ALARM_NOTIFICATION_NAG(true),
		HEALTH_CONNECT_NAG(false),
		YEARS_TO_DOWNLOAD(true),
		UPDATE_YEAR_DATA_PER_SUB_CHANGE(true),
		INTRO_LAST_SCREEN(true),

		PROBLEM_ESTABLISHED(false),
		COOKING_DATE_LIST(true),
        TOKEN_STR(true),
        TOKEN_EXP_LONG(true),
		TOS_BLOCK_JSON_STR(true),
		RESTRICTED_USER_BOOL(true),
		AYB_INFO(true),
		BED_NAME_IS_EMPTY(true),
		FAKE_DASH_FROM_INTRO(true),
		LAST_DAY_START_TIME(false),
		LAST_WEEK_START_TIME(false),
		LAST_MONTH_START_TIME(false),
		ACTIVATION_NAMESPACE(true),
		EDIT_SLEEP_END(true),
		EDIT_SLEEP_DURATION(true),
		FIRST_ALARM_BOOL(true),
		SETUP_REMINDER_TIME(false),
		STARTUP_COMPLETED(true),
		DATA_RESET_PENDING(true);

		private final boolean clearOnReset;

		PrefKey(boolean clearOnReset) {
			this.clearOnReset = clearOnReset;
		}
	};

	/**
	 * Registered per key through addChangeListener and called by the framework change listener
	 * with the PrefKey whose value was written.
	 */
	public interface PrefListener {
		void onPrefChanged(PrefKey key);
	}
}
