package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnonex.actrack.QIconCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A start fetches the settings file from the download host the config names (the stand-in), keeps it when its
 * version is newer than the packaged one, and unpacks and resizes the icon zip; neither prints an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {
    private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    @BeforeClass
    public static void publishANewerConfig() throws Exception {
        // the stand-ins run before the app starts, as the vendor's hosts do for a device
        AppStart.startStandIns();
        String packaged = new String(Files.readAllBytes(Path.of("src/main/assets/Config.plist")), StandardCharsets.UTF_8);
        AppStart.cloud().publishConfig(packaged
                .replace("<key>ConfigFileVersion</key>\n\t<integer>1</integer>", "<key>ConfigFileVersion</key>\n\t<integer>2</integer>")
                .replace("<key>SurveyVersion</key>\n\t<integer>1</integer>", "<key>SurveyVersion</key>\n\t<integer>2</integer>"));
        System.setErr(new PrintStream(errors, true));
    }

    @Test
    public void aStartDownloadsTheConfigAndTheIcons() throws Exception {
        AppStart.show(AppStart.launch());

        assertTrue(AppStart.runUntil(() -> "1".equals(AppPrefs.getIconsVersion())));
        assertEquals(2, ConfigManager.getSurveyVersion());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/prod/downloaded.config").isFile());
        // the unpacked icons and their sized copies (the full size, then halved)
        assertTrue(new File(QIconCache.iconDir, "placeholder2.png").isFile());
        assertTrue(new File(QIconCache.iconDir, "placeholder2.64x32.png").isFile());
        // neither the downloads nor the resizing (at the start and after the unzip) printed an exception
        assertFalse(errors.toString(), errors.toString().contains("ConfigManager") || errors.toString().contains("QIconCache"));
    }
}
