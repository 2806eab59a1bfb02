// Stand-in for Firebase Messaging's RemoteMessage: a push message read from the intent that
// delivers it, with the keys the messaging service uses for a notification part.
package com.google.firebase.messaging;

import android.content.Intent;

public class RemoteMessage {

    private static final String EXTRA_TITLE = "gcm.notification.title";
    private static final String EXTRA_BODY = "gcm.notification.body";

    private final Notification notification;

    public RemoteMessage(Intent intent) {
        boolean hasNotification = intent.hasExtra(EXTRA_TITLE) || intent.hasExtra(EXTRA_BODY);
        notification = hasNotification
                ? new Notification(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_BODY))
                : null;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
