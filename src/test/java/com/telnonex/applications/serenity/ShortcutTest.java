package com.telnonex.applications.serenity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.telnonex.applications.serenity.screens.RecordingStartManual;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** The launcher shortcut the launcher activity declares opens the recording start. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void shortcutOpensTheRecordingStart() throws Exception {
        AppStart.finishSetup(AppStart.signIn("shortcut" + System.nanoTime() + "@example.test", "pw1234"));
        AppStart.launch();

        Intent shortcut = shortcutIntent();
        assertNotNull(shortcut);
        Activity main = Robolectric.buildActivity(Main.class, shortcut).setup().get();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingStartManual.class)));
    }

    /** The intent of the launcher activity's static shortcut, as a launcher reads it from the manifest. */
    private static Intent shortcutIntent() throws Exception {
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        String android = "http://schemas.android.com/apk/res/android";
        Intent intent = null;
        for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && "intent".equals(xml.getName())) {
                intent = new Intent(xml.getAttributeValue(android, "action")).setClassName(
                        xml.getAttributeValue(android, "targetPackage"), xml.getAttributeValue(android, "targetClass"));
            } else if (event == XmlPullParser.START_TAG && "extra".equals(xml.getName())) {
                intent.putExtra(xml.getAttributeValue(android, "name"), xml.getAttributeBooleanValue(android, "value", false));
            }
        }
        return intent;
    }
}
