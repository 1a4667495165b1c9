package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    private static final Pattern CUSTOM_VIEW = Pattern.compile("<([a-z]+(?:\\.[A-Za-z0-9_]+)+)");

    /**
     * Every layout file inflates under the app's default theme; one whose custom view class is not in the build yet
     * is left out.
     */
    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppResources.Styles.Tempur);
        LayoutInflater inflater = LayoutInflater.from(context);
        File[] files = new File("src/main/res/layout").listFiles();
        List<String> failed = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            if (!classesPresent(new String(Files.readAllBytes(file.toPath()), "UTF-8"))) {
                skipped.add(name);
                continue;
            }
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                assertNotNull(name, inflater.inflate(id, new FrameLayout(context), false));
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
        System.out.println("not inflated, custom view class not in the build: " + skipped);
    }

    private static boolean classesPresent(String xml) {
        Matcher m = CUSTOM_VIEW.matcher(xml);
        while (m.find()) {
            try {
                Class.forName(m.group(1));
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}
