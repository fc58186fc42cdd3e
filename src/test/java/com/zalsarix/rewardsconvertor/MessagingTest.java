/*
 * Exercises the two messaging services. MyCloudMessaging must turn a data message into a
 * notification on its admin channel, and tapping that notification must open Dashboard on
 * MyNotifications. MyCloudMessagingInstance must save the refreshed token in the prefs under
 * "fcmtoken".
 */
package com.zalsarix.rewardsconvertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessagingTest extends AppTestBase {

    @Test
    public void pushMessagePostsANotificationThatOpensMyNotifications() {
        MyCloudMessaging service = Robolectric.buildService(MyCloudMessaging.class).create().get();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A message without a "data" entry must post nothing at all.
        service.onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap()));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // The "data" value is a JSON string, and its title and message fields must become the
        // notification's title and text.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", "{\"title\":\"Bonus\",\"message\":\"50 points added\"}")));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(MyCloudMessaging.ADMIN_CHANNEL_ID, notification.getChannelId());
        // Besides the id on the notification, the channel itself must be registered with the
        // manager.
        assertNotNull(manager.getNotificationChannel(MyCloudMessaging.ADMIN_CHANNEL_ID));
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50 points added", notification.extras.getString(Notification.EXTRA_TEXT));

        // Robolectric keeps the Intent behind the PendingIntent, so the tap is replayed by
        // starting Dashboard with that intent.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        Dashboard dashboard = open(tapped);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyNotifications);
        assertEquals("My Notifications", dashboard.getTitle().toString());
    }

    @Test
    public void tokenRefreshKeepsTheNewToken() {
        Robolectric.buildService(MyCloudMessagingInstance.class).create().get().onTokenRefresh();
        // The expected value is read from the same FirebaseInstanceId.getInstance() token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("fcmtoken", null));
    }
}
