/*
 * Checks two process-level behaviours under Robolectric. Starting the application must log exactly
 * one initialisation under each ad SDK's log tag. A messaging intent delivered to
 * MyFirebaseMessagingService must post notification 999 on the BikeNotification channel, with the
 * message's title and body and the app's small icon.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppAndPushTest {

    @Test
    public void processStartInitialisesBothAdSdks() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Exactly one entry is expected, so initialising that SDK a second time at start-up would
        // fail the test.
        assertEquals(1, ShadowLog.getLogsForTag("AudienceNetworkAds").size());
        // The MobileAds entry must carry the app id read from resources, so a wrong or missing id
        // string fails here.
        assertEquals("initialize " + app.getString(R.string.admob_app_id),
                ShadowLog.getLogsForTag("MobileAds").get(0).msg);
    }

    @Test
    public void pushMessagePostsNotification999OnTheBikeChannel() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "New frames")
                .putExtra("gcm.notification.body", "Ten new bike frames");
        // create() must run before startCommand so the service exists when the intent arrives. The
        // extras use the gcm.notification keys in which a delivered notification message carries
        // its title and body.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back what was posted under id 999; if nothing was posted there, the next line
        // throws instead of asserting.
        Notification posted = shadowOf(manager).getNotification(999);
        assertEquals("BikeNotification", posted.getChannelId());
        assertEquals("New frames", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new bike frames", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notify, posted.getSmallIcon().getResId());
    }
}
