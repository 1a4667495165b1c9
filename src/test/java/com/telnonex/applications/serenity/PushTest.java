package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.telnonex.applications.serenity.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes to a signed-in app: a bedtime reminder prompts to record, a trigger is acknowledged, a push in the background posts a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushesPromptAcknowledgeAndNotify() throws Exception {
        String email = "pushed" + System.nanoTime() + "@example.test";
        AppStart.finishSetup(AppStart.signIn(email, "pw1234"));
        Activity main = AppStart.launch();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onMessageReceived(push("Time for bed"));
        assertTrue(AppStart.runUntil(() -> AppStart.dialogShown("Time for bed")));

        service.onMessageReceived(push("{\"event\":{\"reason\":\"WIFI_STATUS\"},\"ack\":{\"ackToken\":\"ack-7\"}}"));
        assertTrue(AppStart.runUntil(() -> AppStart.cloud().acksOf(email).contains("ack-7")));

        // in the background the reminder is a notification
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> InstrumentationRegistry.getInstrumentation().callActivityOnPause(main));
        service.onMessageReceived(push("Sleep soon"));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("Sleep soon", shadowOf(notifications).getNotification(11251820).extras.getString("android.text"));
    }

    private static RemoteMessage push(String message) {
        Bundle data = new Bundle();
        data.putString("message", message);
        return new RemoteMessage(data);
    }
}
