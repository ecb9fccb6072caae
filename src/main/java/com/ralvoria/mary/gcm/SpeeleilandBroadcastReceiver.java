/*
 * Turns incoming GCM messages into a system notification that opens MainActivity. onReceive asks
 * GoogleCloudMessaging for the message type, ignores send errors and deletions, and for any other
 * type copies content, notification_type and title from the extras into a PushNotificationModel.
 * It stores the receiving context in ctx before calling sendNotification, which depends on that
 * field, and it sets the result code to OK for every message.
 */
package com.ralvoria.mary.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.models.PushNotificationModel;

/**
 * Receives GCM messages and shows them as a notification that opens {@link MainActivity}.
 */
public class SpeeleilandBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive; sendNotification reads it, so it must be set before that
     * call.
     */
    Context ctx;

    static final String TAG = "SpeeleilandBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        this.ctx = context;
        String messageType = gcm.getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            // do nothing here
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            // do nothing with GCM deletions
        } else {
            PushNotificationModel pushNotificationModel = new PushNotificationModel();
            // Missing extras make getString throw; the exception is printed and a notification is
            // still sent with whatever fields were set before the failure.
            try {
                Bundle extras = intent.getExtras();
                pushNotificationModel.content = extras.getString("content");
                pushNotificationModel.notification_type = extras.getString("notification_type");
                pushNotificationModel.title = extras.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendNotification(pushNotificationModel);
        }

        this.setResultCode(Activity.RESULT_OK);
    }

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * A fixed id means a new notification replaces one still showing instead of stacking beside
     * it.
     */
    public static final int NOTIFICATION_ID = 1;

    private void sendNotification(PushNotificationModel msg) {
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title taken from the message is replaced by the string resource named KEY14, looked
        // up by name at run time.
        msg.title = ctx.getString(ctx.getResources().getIdentifier("KEY14", "string", ctx.getPackageName()));
        Intent intent = new Intent(ctx, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

        // BigTextStyle shows the full content when expanded, while setContentText gives the
        // collapsed line; only the default sound is requested.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setContentTitle(msg.title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg.content)).setContentText(msg.content)
                        .setDefaults(Notification.DEFAULT_SOUND);

        // Tapping opens MainActivity, and auto-cancel removes the notification once tapped.
        mBuilder.setContentIntent(contentIntent).setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
