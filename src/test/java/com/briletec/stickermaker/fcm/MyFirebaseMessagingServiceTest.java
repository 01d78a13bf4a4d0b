/*
 * Checks how the messaging service turns incoming remote messages into notifications: a data-only
 * message posts nothing, while a message carrying a notification payload posts exactly one
 * notification on the app's default channel, with the payload's body as its content text.
 */
package com.briletec.stickermaker.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.briletec.stickermaker.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Builds a RemoteMessage straight from a bundle; "from" and "offer" make up the data part, and
     * withNotification adds the gcm.n. keys that the assertions later read as a notification with
     * this body.
     */
    private static RemoteMessage message(boolean withNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("offer", "new packs");
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.body", "New stickers are here");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationPayloadPostsOneNotificationOnTheChannelAndDataOnlyPostsNone() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // The data-only message goes first, so a count of zero proves it posted nothing before the
        // second message adds the single notification.
        service.onMessageReceived(message(false));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        service.onMessageReceived(message(true));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("New stickers are here", shadowOf(notification).getContentText().toString());
    }
}
