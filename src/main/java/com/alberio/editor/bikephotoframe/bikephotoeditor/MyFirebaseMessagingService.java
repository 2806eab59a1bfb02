package com.alberio.editor.bikephotoframe.bikephotoeditor;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.NotificationSender;
import unnamed.Notifications;
import unnamed.PushMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(PushMessage message) {
        super.onMessageReceived(message);
        // Only the notification title and body are shown; any data payload in the message is
        // ignored.
        showNotification(message.getNotification().getTitle(), message.getNotification().getBody());
    }

    public void showNotification(String title, String body) {
        Notifications.Builder builder = new Notifications.Builder(this, "BikeNotification");
        builder.setContentTitle(title);

        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setAutoCancel(true);
        builder.setContentText(body);

        // Every message is posted with the same id, 999.
        NotificationSender.from(this).notify(999, builder.build());
    }
}
