/*
 * Shows each incoming push message as a system notification built from the message's own title and
 * body.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;


public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        showNotification(message.getNotification().getTitle(), message.getNotification().getBody());
    }

    public void showNotification(String title, String body) {
        // Uses the channel id "BikeNotification" and the ic_notify small icon; auto-cancel removes
        // the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BikeNotification");
        builder.setContentTitle(title);

        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setAutoCancel(true);
        builder.setContentText(body);

        // The fixed id 999 means each new message replaces the notification still showing instead
        // of stacking beside it.
        NotificationManagerCompat.from(this).notify(999, builder.build());
    }
}
