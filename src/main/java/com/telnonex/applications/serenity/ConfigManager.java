/*
 * Loads the app's server configuration from two local sources and exposes typed lookups over
 * whichever copy is active. loadConfig copies the environment's bundled plist asset into a
 * per-environment directory, parses it and any previously downloaded copy, and installs the one
 * with the higher config-file version. A background thread then fetches a remote copy, adopts it
 * only if it is strictly newer, and refreshes the debrief icon archive. The shared static state is
 * the application context and the last load time; refreshConfigIfStale uses the time to reload
 * after an hour, and most getters read the active config and fall back to built-in defaults.
 */
package com.telnonex.applications.serenity;

import android.content.Context;

import com.telnonex.actrack.QIconCache;
import com.telnonex.actrack.ServerConfig;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("WeakerAccess")
public final class ConfigManager {

    final private static Logger log = Logger.forClass(ConfigManager.class);

    /**
     * Wall-clock time of the last applyConfig, written by loadConfig and by the download thread;
     * it stays zero until the first load, so refreshConfigIfStale reloads if it runs before any
     * load.
     */
    private static long lastLoadTimeMillis;
    /**
     * Set on every loadConfig and read by downloadDebriefImages for its cache directory;
     * getAppContext fills it from the application instance when no load has run yet.
     */
    private static Context appContext;

    /**
     * Class-level synchronization serializes the choice between the baked and downloaded copies;
     * the download thread started at the end runs outside this lock.
     */
    public static synchronized void loadConfig(Context context) {
        appContext = context;
        // Three files share one directory: the copied asset, the last accepted download, and a
        // scratch target the remote fetch writes into before it is promoted.
        File configDir = getConfigDir(context);
        File bakedFile = new File(configDir, getConfigFileName());
        File downloadedFile = new File(configDir, "downloaded.config");
        File downloadFile = new File(configDir, "download.config");

        // The directory must exist before the asset copy, because FileOutputStream does not create
        // parent directories; an already existing directory is fine.
        configDir.mkdirs();

        ServerConfig bakedInto;
        try {
            // The asset is copied again on every load, so the on-disk baked copy always matches
            // the installed app; any failure here is fatal rather than running without a
            // configuration.
            copyAssetConfig(context, bakedFile);
            bakedInto = new ServerConfig(bakedFile);
        } catch (Exception e) {
            throw new AssertionError("Error loading baked in file: " + bakedFile, e);
        }

        ServerConfig downloadedInto = null;
        try {
            // A missing or unparsable earlier download is ignored, which leaves the baked copy as
            // the only candidate.
            if (downloadedFile.exists())
                downloadedInto = new ServerConfig(downloadedFile);
        } catch (Exception ignored) {
        }

        {
            // For example, baked version 40 and downloaded version 42 installs the download, while
            // a null download installs the baked copy.
            ServerConfig initialConfig = pickNewerConfig(bakedInto, downloadedInto);
            applyConfig(initialConfig);
            lastLoadTimeMillis = System.currentTimeMillis();
        }

        // start download thread...
        final Logger logger = log;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerConfig downloadedConfig = null;
                try {
                    // The update URL is read from the config just installed, so an adopted
                    // download can change where the next fetch goes.
                    String urlString = getActiveConfig().findString("ConfigFileUpdateURL");
                    URL url = new URL(urlString);
                    logger.debug("ConfigFileUpdateURL=" + url);
                    downloadedConfig = new ServerConfig(url, downloadFile, "CONFIG_KEY_PLACEHOLDER", 5000, 5000, false);
                } catch (Throwable e) {
                    // Any failure leaves downloadedConfig null, and pickNewerConfig then keeps the
                    // active copy.
                    logger.error("download fail!", e);
                }

                // The comparison is against whatever is active now, not the baked copy; because
                // ties return the first argument, a download with the same version is not
                // re-applied.
                ServerConfig active = pickNewerConfig(getActiveConfig(), downloadedConfig);

                // Reference equality holds only when pickNewerConfig chose the download, that is
                // when it is strictly newer.
                if (active == downloadedConfig) {
                    try {
                        // Promoting the scratch file lets the next launch pick this copy from
                        // disk; if the copy fails, it is only printed and the new config is still
                        // applied in memory.
                        CommonUtils.copyFile(downloadFile, downloadedFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    applyConfig(active);
                    lastLoadTimeMillis = System.currentTimeMillis();
                }
                // Runs whether or not the config download succeeded, using whichever config is
                // active at that point.
                updateDebriefImages();
            }
        }).start();
    }

    /**
     * Keeps the icon directory in step with the config's DebriefImagesVersion: when it is out of
     * date or absent it downloads the zip, checks its MD5 against DebriefImagesMD5, validates
     * every entry path, unzips, records the version and resizes the cached icons.
     */
    private static void updateDebriefImages() {
        String currentVersion = AppPrefs.getIconsVersion();
        String expectedVersion = getActiveConfig().findString("DebriefImagesVersion");

        // No version key in the config means there is nothing to sync.
        if (expectedVersion == null)
            return;

        File iconDir = QIconCache.iconDir;

        // short circuit if version matches and dir exists
        if (currentVersion != null && AppUtils.compareVersions(currentVersion, expectedVersion) >= 0 && iconDir.isDirectory())
            return;

        File tempFile = null;
        try {
            tempFile = downloadDebriefImages();
            String expectedMD5 = getActiveConfig().findString("DebriefImagesMD5");
            String downloadMD5 = CommonUtils.md5(tempFile);
            if (expectedMD5.equals(downloadMD5)) {
                if (iconDir.isDirectory() || iconDir.mkdirs()) {
                    // All entries are validated before extraction, so one bad path rejects the
                    // whole archive before any file is written.
                    checkZipEntries(tempFile, iconDir);
                    CommonUtils.unzip(tempFile, iconDir);
                    // The version is stored only after unzipping succeeds, so a failed extraction
                    // is retried on the next run.
                    AppPrefs.setIconsVersion(expectedVersion);
                    QIconCache.resizeIcons(true);
                } else {
                    throw new IOException("Cannot create directory: " + iconDir);
                }
            } else {
                throw new IOException("MD5 Mismatch");
            }
        } catch (Exception e) {
            // Every failure, including an MD5 mismatch, is only printed; the stored icon version
            // stays unchanged.
            e.printStackTrace();
        } finally {
            // The temporary zip is removed whether the update succeeded or not.
            if (tempFile != null)
                tempFile.delete();
        }
    }

    /**
     * Rejects any entry whose canonical path leaves destDir. With destDir /data/icons, "../x.png"
     * resolves to /data/x.png and is rejected; the trailing separator in base stops /data/icons2/a
     * from passing as a prefix match.
     */
    private static void checkZipEntries(File zipFile, File destDir) throws IOException {
        String destPath = destDir.getCanonicalPath();
        String base = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String path = new File(destDir, name).getCanonicalPath();
                if (!path.equals(destPath) && !path.startsWith(base))
                    throw new IOException("Invalid zip entry: " + name);
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Streams the archive from DebriefImagesUpdateURL into a uniquely named file in the app cache
     * directory, with 30-second connect and read timeouts; the caller owns the returned file and
     * deletes it.
     */
    private static File downloadDebriefImages() throws IOException {
        File tempFile = File.createTempFile("icons", ".zip", appContext.getCacheDir());
        String url = getActiveConfig().findString("DebriefImagesUpdateURL");

        URL jUrl = new URL(url);
        URLConnection connection = jUrl.openConnection();
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
        InputStream in = connection.getInputStream();
        try {
            FileOutputStream out = new FileOutputStream(tempFile);
            try {
                CommonUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return tempFile;
    }

    public static boolean isTrue() {
        return true;
    }

    /**
     * Returns the argument with the higher config-file version, or the non-null one when either is
     * null. An unparsable version counts as 0, and ties go to a: a at 3 against an unparsable b
     * gives 3 versus 0, so a wins.
     */
    private static ServerConfig pickNewerConfig(ServerConfig a, ServerConfig b) {
        if (a == null)
            return b;
        if (b == null)
            return a;

        long av = 0;
        long bv = 0;

        try {
            av = a.getConfigFileVersion();
        } catch (NumberFormatException ignored) {
        }

        try {
            bv = b.getConfigFileVersion();
        } catch (NumberFormatException ignored) {
        }

        if (av >= bv)
            return a;
        else
            return b;
    }

    /**
     * Reloads at most once per hour (3,600,000 ms) on a background thread. The check is repeated
     * inside the shared lock, so threads queued behind a reload see the new timestamp and skip
     * theirs.
     */
    public static void refreshConfigIfStale() {
        if (System.currentTimeMillis() > lastLoadTimeMillis + 60 * 60 * 1000) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    synchronized ("download.config") {
                        if (System.currentTimeMillis() > lastLoadTimeMillis + 60 * 60 * 1000) {
                            loadConfig(getAppContext());
                        }
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Publishes the chosen config application-wide; every getter here reads it back through
     * getActiveConfig.
     */
    private static void applyConfig(ServerConfig config) {
        SleepzApplication.setServerConfig(config);
    }

    /**
     * Blocks until application startup has finished, so every getter that calls this can wait on
     * startup.
     */
    private static com.telnonex.actrack.ServerConfig getActiveConfig() {
        SleepzApplication.getInstance().waitForStartup();
        return SleepzApplication.getServerConfig();
    }

    // -------------------------------------------------------------------------------------------

    private static File getConfigDir(Context context) {
        // Resolves to files/config/<environment>, for example files/config/prod for PROD.
        // getEnvironment only returns four of the six constants, so the default branch is not
        // reached from its result.
        File appFiles = context.getFilesDir();
        File result = new File(appFiles, "config");
        switch (getEnvironment()) {
            case DEV:
                result = new File(result, "dev");
                break;
            case DEV_PRIME:
                result = new File(result, "dev_prime");
                break;
            case STAGE:
                result = new File(result, "stage");
                break;
            case PROD:
                result = new File(result, "prod");
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Asset name of the bundled configuration for the current environment; loadConfig uses it both
     * to open the asset and to name the on-disk copy.
     */
    private static String getConfigFileName() {
        String result = null;
        switch (getEnvironment()) {
            case DEV:
                result = "Config-Dev.plist";
                break;
            case DEV_PRIME:
                result = "Config-Dev_Prime.plist";
                break;
            case STAGE:
                result = "Config-Stage.plist";
                break;
            case PROD:
                result = "Config.plist";
                break;
            default:
                break;
        }
        return result;
    }

    private static void copyAssetConfig(Context context, File toFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(getConfigFileName());
            outputStream = new FileOutputStream(toFile);
            CommonUtils.copy(inputStream, outputStream);
        } finally {
            try {
                inputStream.close();
                outputStream.flush();
                outputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ===========================================================================================
    // quick pass through accessors
    // ===========================================================================================

    private static Context getAppContext() {
        // Lets a refresh scheduled before any loadConfig still find a context.
        if (appContext == null)
            appContext = SleepzApplication.getInstance();
        return appContext;
    }

    /**
     * Build environments, each paired with the matching FLANManager environment; NONE and
     * CORRUPTED carry none.
     */
    public enum Environment2 {
        NONE(null),
        CORRUPTED(null),
        DEV(FLANManager.FSPEnvironment.development),
        DEV_PRIME(FLANManager.FSPEnvironment.development_prime),
        STAGE(FLANManager.FSPEnvironment.stage),
        PROD(FLANManager.FSPEnvironment.production);

        final FLANManager.FSPEnvironment fpEnvironment;

        Environment2(FLANManager.FSPEnvironment fspEnvironment) {
            this.fpEnvironment = fspEnvironment;
        }

    }

    public static Environment2 getEnvironment() {
        // Lowercasing first lets suffixes match in any case. For example, a name ending in
        // ".stage" gives STAGE, and any name without one of the three suffixes gives PROD.
        String pn = AppContext.getPackageName().toLowerCase();
        if (pn.endsWith("dev"))
            return Environment2.DEV;
        else if (pn.endsWith("stage"))
            return Environment2.STAGE;
        else if (pn.endsWith("dev_prime"))
            return Environment2.DEV_PRIME;

        return Environment2.PROD;
    }

    /**
     * SKIP_ACTIVATION is checked before SKIP_WELCOME, so it wins when both are set. In those two
     * branches DEV and DEV_PRIME share the last key; in the final branch DEV_PRIME falls into the
     * else alongside PROD.
     */
    public static String getApiKey() {
        Environment2 environment = getEnvironment();
        if (AppConfig.SKIP_ACTIVATION) {
            if (environment == Environment2.STAGE)
                return "API_KEY_PLACEHOLDER_1";
            else if (environment == Environment2.PROD) {
                return "API_KEY_PLACEHOLDER_2";
            } else
                return "API_KEY_PLACEHOLDER_3";
        } else if (AppConfig.SKIP_WELCOME) {
            if (environment == Environment2.STAGE)
                return "API_KEY_PLACEHOLDER_4";
            else if (environment == Environment2.PROD)
                return "API_KEY_PLACEHOLDER_5";
            else
                return "API_KEY_PLACEHOLDER_6";
        } else {
            if (environment == Environment2.DEV) {
                return "API_KEY_PLACEHOLDER_7";
            } else if (environment == Environment2.STAGE) {
                return "API_KEY_PLACEHOLDER_8";
            } else {
                return "API_KEY_PLACEHOLDER_9";
            }
        }
    }

    public static long getSessionTimeoutMillis() {
        long result;
        // 14 days is 1,209,600,000 ms; the int product 1,209,600 seconds is widened by the 1000L
        // factor before it could overflow. Non-PROD builds use 900,000 ms.
        if (getEnvironment() == Environment2.PROD)
            result = 14 * 24 * 60 * 60 * 1000L;
        else
            result = 15 * 60 * 1000L; // 15 min
        return result;
    }

    public static boolean isRecordingEnabled() {
        // Recording needs a SKIP_ACTIVATION build, and in PROD additionally needs DEBUG.
        return AppConfig.SKIP_ACTIVATION && (getEnvironment() != Environment2.PROD || AppConfig.DEBUG);
    }

    public static String getSendFeedbackUrl() {
        return getActiveConfig().findString("SendFeedbackURL");
    }

    public static String getSendFeedbackCloseUrl() {
        return getActiveConfig().findString("SendFeedbackCloseURL");
    }

    public static String getMarketplacePdfViewerUrl() {
        return getActiveConfig().findString("UrlMarketplacePdfviewer");
    }

    public static String getEmailReportUrl() {
        return getActiveConfig().findString("UrlEmailReport");
    }

    public static String getPrivacyNoticeUrl() {
        return getActiveConfig().findString("UrlPrivacyNotice");
    }

    public static String getWhatWeCollectUrl() {
        return getActiveConfig().findString("UrlWhatWeCollectAndWhy");
    }

    /**
     * Always a single-element array: the brand's FAQ link when the model has a BrandInfo entry,
     * otherwise the generic FAQSleepZURL.
     */
    public static String[] getFaqUrls(String sleepzModelNumber) {
        BrandInfo brandInfo = getBrandInfo(sleepzModelNumber);

        if (brandInfo != null)
            return new String[]{brandInfo.faqUrl};

        else
            return new String[]{getString2("FAQSleepZURL")};
    }

    /**
     * Same choice as getFaqUrls, with the brand's manual link or UserManualSleepZURL.
     */
    public static String[] getManualUrls(String sleepzModelNumber) {
        BrandInfo brandInfo = getBrandInfo(sleepzModelNumber);

        if (brandInfo != null)
            return new String[]{brandInfo.manualUrl};
        else
            return new String[]{getActiveConfig().findString("UserManualSleepZURL")};
    }

    public static String getAlexaLearnMoreUrl() {
        return getActiveConfig().findString("AlexaLearnMoreURL");
    }

    public static String getGdprPrivacyUrl() {
        return getActiveConfig().findString("GDPRPrivacyURL");
    }

    public static int getMaxSleepDurationMinutes() {
        // intOrDefault yields a long that is narrowed to int; the default is 1200 minutes, or 20
        // hours.
        return (int) getActiveConfig().intOrDefault("MaximumSleepDurationMinutes", 20 * 60);
    }

    public static int getMinSleepDurationMinutes() {
        return (int) getActiveConfig().intOrDefault("MinimumSleepDurationMinutes", 2 * 60);
    }

    public static int getSetupPollInitialDelaySeconds() {
        return (int) getActiveConfig().intOrDefault("SetupProcessorInitialPollDelaySeconds", 0);
    }

    public static int getSetupPollIntervalSeconds() {
        return (int) getActiveConfig().intOrDefault("SetupProcessorStatusQueryIntervalSeconds", 5);
    }

    public static int getSetupStatusTimeoutSeconds() {
        return (int) getActiveConfig().intOrDefault("SetupProcessorStatusTimeoutSeconds", 120);
    }

    public static int getConnectionStatusMinQueryIntervalSeconds() {
        return (int) getActiveConfig().intOrDefault("ConnectionStatusMinServerQueryIntervalSeconds", 5 * 60);
    }

    public static int getConnectionStatusMaxUploadAgeSeconds() {
        // The default is 3900 seconds, or 65 minutes.
        return (int) getActiveConfig().intOrDefault("ConnectionStatusMaxLastUploadAgeConsideredToBeConnectedSeconds", 60*65);
    }

    public static int getConfigRetryFailureCount() {
        // Firmware test mode forces a single attempt, whatever the config says.
        int result = (int) (AppPrefs.isFirmwareTestMode() ? 1 :
                getActiveConfig().intOrDefault("ConfigAllRetryFailureCount", 3));
        return result;
    }

    public static String getString2(String key) {
        return getActiveConfig().findString(key);
    }

    public static List<String> getDeviceSsidPrefixes() {
        // An empty array is the default when the key is absent.
        return getActiveConfig().findList("DeviceSSIDPrefixes", new String[0]);
    }

    public static int getSurveyShowAfterNSleeps() {
        return (int) getActiveConfig().intOrDefault("SurveyShowAfterNSleeps", 1);
    }

    public static int getSurveyVersion() {
        return (int) getActiveConfig().intOrDefault("SurveyVersion", 1);
    }

    public static boolean isServerAllowsExpandingSleep() {
        return getActiveConfig().boolOr("ServerAllowsExpandingSleep", false);
    }

    public static int getSleepZFirmwareUpdateMaxTimeLeftMinutes() {
        return (int) getActiveConfig().intOrDefault("SleepZFirmwareUpdateMaxTimeLeftMinutes", 8);
    }

    public static boolean isRecordingRefreshEnabled() {
        return getActiveConfig().boolOr("RecordingRefreshEnabled", false);
    }

    /**
     * How many of the newest recordings may be refreshed, counted back from the last one.
     */
    public static int getRecordingRefreshLimit() {
        return (int) getActiveConfig().intOrDefault("RecordingRefreshLimit", 3);
    }

    /**
     * Days the daily sleep list spans back from today.
     */
    public static int getDayCount() {
        return (int) getActiveConfig().intOrDefault("DayCount", 7);
    }

    public static boolean isBaiEnabled() {
        return getActiveConfig().boolOr("BaiEnabled", false);
    }

    public static long getForceDashboardTimeoutMillis() {
        // Seconds are converted to milliseconds; the default 10,800 s becomes 10,800,000 ms.
        return getActiveConfig().intOrDefault("forceDashboardFromBackgroundTimeoutSeconds", 3L * 60 * 60) * 1000;
    }

    public static boolean isWifiSetupEnabled() {
        return getActiveConfig().boolOr("WifiSetupEnabled", true);
    }

    public static long getWizardTimeout() {
        // Milliseconds. The default is 10,800 s (3 hours), like the dashboard's background timeout.
        return getActiveConfig().intOrDefault("WizardTimeoutSeconds", 3L * 60 * 60) * 1000;
    }

    public static String getSleepZConfigUrl() {
        return getActiveConfig().findString("SleepZConfigURL");
    }

    public static String getProcessorDefaultAddress() {
        return getActiveConfig().findString("BedProcessorDefaultAddress");
    }

    public static String getSupportUrl() {
        return getActiveConfig().findString("SUPPORT_URL");
    }

    public static String getSleepTrackerGoalsHelpUrl() {
        return getActiveConfig().findString("SleepTrackerGoalsHelpURL");
    }

    public static boolean isSleepZAutoSleepEnabled() {
        return getActiveConfig().boolOr("SleepZAutoSleepEnabled", true);
    }

    public static String getBedroomEnvironmentLearnMoreUrl() {
        return getActiveConfig().findString("LearnMoreAboutBedroomEnvironmentURL");
    }

    public static String getSleepLearnMoreUrl() {
        return getActiveConfig().findString("LearnMoreAboutSleepURL");
    }

    public static String getSleepCoachLearnMoreUrl() {
        return getActiveConfig().findString("LearnMoreSleepCoachURL");
    }

    public static String getSleepEnvironmentUrl() {
        return getActiveConfig().findString("SleepEnvironmentURL");
    }

    public static String getSleepScoreHelpUrl() {
        return getActiveConfig().findString("SleeptrackerScoreHelpURL");
    }

    public static int getCheckCookedSleepElapsedSeconds() {
        return (int) getActiveConfig().intOrDefault("CheckCookedSleepUntilSecElapsed", 300);
    }

    public static int getCheckCookedSleepFrequencySeconds() {
        return (int) getActiveConfig().intOrDefault("CheckCookedSleepFrequencySec", 30);
    }

    public static int getSetupWifiStillConnectingDelaySeconds() {
        return (int) getActiveConfig().intOrDefault("SetupConnectingToWifiStillConnectingDelaySecs", 40);
    }

    public static int getMinRecordingsForReviewPopup() {
        return (int) getActiveConfig().intOrDefault("MinimumRecordingsForReviewPopup", 30);
    }

    public static int getMinHoursBetweenReviewPopups() {
        return (int) getActiveConfig().intOrDefault("MinimumHoursBetweenReviewPopups", 30 * 24);
    }

    public static int getMinHoursBeforeReviewPopup() {
        return (int) getActiveConfig().intOrDefault("MinimumHoursBeforeReviewPopup", 24);
    }

    public static int getDownloadSleepChunkSize() {
        return (int) getActiveConfig().intOrDefault("DownloadSleepChunkSize", 20);
    }

    public static int getDaysBackForSleepLogAddSleep() {
        return (int) getActiveConfig().intOrDefault("DaysBackForSleepLogAddSleep", 2);
    }

    public static String getAppVersionString() {
        // Returns the config file's version number as a decimal string, not a value read from the
        // app package.
        return Long.toString(getActiveConfig().getConfigFileVersion());
    }

    public static String getEulaUrl() {
        return getActiveConfig().stringOr("EndUserLicenseAgreementURL", "https://vendor.example/static/doc?id=32&ref=product-eula");
    }

    /**
     * Read-only view of one entry in the config's BrandInfo dictionary, keyed by lowercased model
     * number.
     */
    public static class BrandInfo {
        public final String brandName;
        public final long productId;
        public final String faqUrl;
        public final String manualUrl;
        public final String skuPart;
        public final String theme;
        public final String brandUrl;

        @SuppressWarnings("unchecked")
        private BrandInfo(String brandName, Map<String, Object> info) {
            // Each brand dictionary must hold productId as a Long, since it is unboxed into a
            // long; the other keys may be absent and then become null.
            this(brandName, (Long) info.get("productId"), (String) info.get("faq"), (String) info.get("manual"),
                 (String) info.get("skuPart"), (String) info.get("theme"), (String) info.get("brandURL"));
        }

        private BrandInfo(String brandName, long productId, String faqUrl, String manualUrl, String skuPart, String theme, String brandUrl) {
            this.brandName = brandName;
            this.productId = productId;
            this.faqUrl = faqUrl;
            this.manualUrl = manualUrl;
            this.skuPart = skuPart;
            this.theme = theme;
            this.brandUrl = brandUrl;
        }
    }

    @SuppressWarnings("unchecked")
    public static BrandInfo getBrandInfo(String sleepzModelNumber) {
        Map<String, Object> dicts = getActiveConfig().findDict("BrandInfo");
        // Only the lookup key is lowercased; the BrandInfo keeps the model number as passed, so
        // "ABC" finds "abc" but reports "ABC". An unknown model returns null.
        Map<String, Object> info = (Map<String, Object>) dicts.get(sleepzModelNumber.toLowerCase());
        if (info == null) {
            return null;
        }

        return new BrandInfo(sleepzModelNumber, info);
    }

    @SuppressWarnings("unchecked")
    public static BrandInfo[] getAllBrandInfo() {
        Map<String, Object> dicts = getActiveConfig().findDict("BrandInfo");
        BrandInfo[] brandInfos = new BrandInfo[dicts.size()];
        int index = 0;
        for (String brandName : dicts.keySet()) {
            Map<String, Object> info = (Map<String, Object>) dicts.get(brandName);
            brandInfos[index++] = new BrandInfo(brandName, info);
        }
        return brandInfos;
    }

    public static int getLoginMaxWaitSeconds() {
        return (int) getActiveConfig().intOrDefault("LoginMaxWaitTimeSeconds", 8);
    }

    public static boolean isSendFlushToSleepZ() {
        return getActiveConfig().boolOr("SendFlushToSleepZ", true);
    }

    public static int getDefaultBedtimeMinutes() {
        // The default 1350 is 22 hours 30 minutes.
        return (int) getActiveConfig().intOrDefault("DefaultBedtimeMinutes", 22 * 60 + 30);
    }

    public static int getDefaultRisetimeMinutes() {
        // The default 390 is 6 hours 30 minutes.
        return (int) getActiveConfig().intOrDefault("DefaultRisetimeMinutes", 6 * 60 + 30);
    }

    public static int getBadSignalThreshold() {
        return (int) getActiveConfig().intOrDefault("BadSignalThreshold", -80);
    }

    public static int getWifiCheckIntervalSeconds() {
        return (int) getActiveConfig().intOrDefault("WifiCheckIntervalSeconds", 5);
    }

    public static int getInitialSetupSeconds() {
        return (int) getActiveConfig().intOrDefault("InitialSetupSeconds", 60 * 60);
    }

    public static boolean isDrawSunset() {
        return getActiveConfig().boolOr("DrawSunset", false);
    }

    public static boolean isDrawSunrise() {
        return getActiveConfig().boolOr("DrawSunrise", false);
    }

    public static boolean isDrawAlarm() {
        return getActiveConfig().boolOr("DrawAlarm", false);
    }

    public static boolean isDrawBriefAwake() {
        return getActiveConfig().boolOr("DrawBriefAwake", false);
    }

    public static boolean isDrawSnores() {
        // Snores are drawn only when the config enables them and the build is not custom.
        return getActiveConfig().boolOr("DrawSnores", false) && isNotCustomBuild();
    }

    public static boolean isDrawManualTiltEvents() {
        return getActiveConfig().boolOr("drawManualTiltEvents", true);
    }

    public static boolean isDrawAutoTiltEvents() {
        return getActiveConfig().boolOr("drawAutoTiltEvents", true);
    }

    public static double getWeakSnoreIntensityThreshold() {
        long pct = getActiveConfig().intOrDefault("WeakSnoreIntensityThresholdPercent", 0);
        // Converts a percentage to a fraction: 25 gives 0.25, and the default 0 gives 0.0.
        return pct / 100.0;
    }

    public static boolean isShowReviewPopupEnabled() {
        // The review popup follows the recording gate and is further suppressed in custom builds.
        return isRecordingEnabled() && isNotCustomBuild();
    }

    public static double getWeakRespiratoryIntensityThreshold() {
        long pct = getActiveConfig().intOrDefault("WeakRespiratoryIntensityThresholdPercent", 0);
        return pct / 100.0;
    }

    public static int getDaysBackForSleepLogCoaching() {
        return (int) getActiveConfig().intOrDefault("DaysBackForSleepLogCoaching", 0);
    }

    public static boolean isSnoreReliefOptIn() {
        return getActiveConfig().boolOr("SnoreReliefOptIn", false);
    }

    public static String getSnoreBedControlLearnMoreUrl() {
        // An empty string is returned when the key is absent, never null.
        return getActiveConfig().stringOr("SnoreBedControlLearnMoreURL", "");
    }

    public static String getRemoteInfoIconUrl() {
        return getActiveConfig().stringOr("RemoteInfoIconURL", "");
    }

    public static String getConnectionStatusGuide() {
        return getActiveConfig().stringOr("ConnectionStatusGuide", "");
    }

    public static boolean isSupportsAdjustableBase() {
        return getActiveConfig().boolOr("supportsAdjustableBase", false);
    }

    public static boolean isNotCustomBuild() {
        // True exactly when SKIP_WELCOME is off.
        return !AppConfig.SKIP_WELCOME;
    }

    public static String getMinFirmwareVersion() {
        // The config value wins when present; the built-in floor is "1.2.21" only when
        // SKIP_WELCOME is set without SKIP_ACTIVATION, and "5.1.27" otherwise.
        String defaultString = !AppConfig.SKIP_ACTIVATION && AppConfig.SKIP_WELCOME ? "1.2.21" : "5.1.27";
        return getActiveConfig().stringOr("minFirmwareVersion", defaultString);
    }

    public static String getSerialLearnMoreUrl() {
        return getActiveConfig().findString("serialLearnMoreURL");
    }
}
