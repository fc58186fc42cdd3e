/*
 * Turns incoming Firebase data messages into a local notification that opens Dashboard.
 * onMessageReceived converts the message's data map into a JSONObject and passes it to
 * sendPushNotification. sendPushNotification reads "title" and "message" from a nested "data"
 * object, builds a high-importance notification on the ADMIN_CHANNEL_ID channel and posts it.
 * Parse errors and missing keys are caught and logged in either method, so a bad payload shows
 * nothing.
 */
package com.zalsarix.rewardsconvertor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyCloudMessaging extends FirebaseMessagingService {

    /**
     * Channel id used both by the notification builder and by the channel created on Android O and
     * later; the two must match or the notification is not attached to the created channel.
     */
    public static final String ADMIN_CHANNEL_ID ="com.zalsarix.rewardsconvertor";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages carrying at least one data key are handled; a message with an empty data
        // map is ignored here.
        if(remoteMessage.getData().size()>0){
            try {
                // The JSON is built from the map's string form, so the payload must parse from
                // that text; any parse failure ends up in the catch below.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                sendPushNotification(json);
            }catch (Exception e){
                Log.e("FCM Ex","Exception "+e.getMessage());
            }
        }
    }

    private void sendPushNotification(JSONObject json) {

        try {
            // The payload must hold a "data" entry that is itself an object with "title" and
            // "message"; if any of these is missing, getJSONObject or getString throws and no
            // notification is posted.
            JSONObject data = json.getJSONObject("data");
            String title = data.getString("title");
            String message = data.getString("message");
            Intent notify = new Intent(getApplicationContext(),Dashboard.class);
            // The extra lets Dashboard tell that it was opened from a notification.
            notify.putExtra("notifications","notifications");
            TaskStackBuilder stackBuilder=TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(notify);
            // The back stack is rebuilt from Dashboard's declared parents, so Back leads into the
            // app. Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time
            // and only refreshes its extras.
            PendingIntent notifyPendingIntent=stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

            Uri soundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this,ADMIN_CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setContentIntent(notifyPendingIntent)
                            .setAutoCancel(true)
                            .setSound(soundUri);

            // Notification channels exist from Android O on and a notification must name one.
            // Creating a channel with an id that already exists does not make a second one, so
            // running this on every message is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel(ADMIN_CHANNEL_ID, "Admin", NotificationManager.IMPORTANCE_HIGH));
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // The fixed id 1 makes each new notification replace the one before instead of
            // stacking.
            notificationManager.notify(1, mBuilder.build());
        }catch (Exception e){
            Log.e("FCM Ex","Exception "+e.getMessage());
        }

    }
}
