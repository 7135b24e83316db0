package com.solronix.acneintelligence.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.SplashScreenActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public static final String SERVICE_RESULT = "com.service.result";
    public static final String SERVICE_MESSAGE = "com.service.message";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Stores the token with push_token_synced set to 0 before any upload, so
     * SavePushDetailsService uploads it on a later start if no email is saved yet.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        SharedPreferenceUtils.setSharedPreferenceValue(MyFirebaseMessagingService.this, "push_token_synced", 0);
        SharedPreferenceUtils.setSharedPreferenceValue(MyFirebaseMessagingService.this, "push_token", refreshedToken);
        String emailid = SharedPreferenceUtils.getSharedPreferenceString(this, "email_id", "");
        String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(this);

        // Only upload the token once the user is known
        if(emailid != null && !emailid.equalsIgnoreCase("") && emailid.length() > 0) {
            Utils.savePushNotificationDetails(this, refreshedToken, appsFlyerUID);
        }
    }

    /**
     * Reaches only receivers in this process registered for SERVICE_RESULT. A null message still
     * sends the broadcast, just without SERVICE_MESSAGE.
     */
    private void sendResult(String message) {
        Intent intent = new Intent(SERVICE_RESULT);
        if(message != null)
            intent.putExtra(SERVICE_MESSAGE, message);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // sendResult relies on this being set, so it must happen before the notification branch
        // below.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0)
        {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Only the key's presence counts; its value is ignored. The flag is static; the
            // splash clears it once it hands it to the next start.
            if(remoteMessage.getData().get("openAddPaymentMethod") != null)
            {
                StaticValues.addPaymentInfo = true;
            }
        }

        // A data-only message shows nothing. Only a notification payload is either broadcast
        // in-app or posted to the tray.
        if (remoteMessage.getNotification() != null)
        {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String appname = getResources().getString(R.string.app_name);
            String message = remoteMessage.getNotification().getBody();
            //checking whether app is focused or not
            if(StaticValues.isAppFocused)
                sendResult(message);
            else
                sendNotification(message, appname);
        }
    }

    /**
     * Called when the InstanceID token is updated or initially generated.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        // The token passed in is replaced below by the one read from FirebaseInstanceId, and only
        // that one is stored and uploaded.
        super.onNewToken(refreshedToken);
        //Getting registration token
        refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Create and show a simple notification containing the received FCM messageBody.
     *
     * @param messageBody FCM message body received.
     */
    public void sendNotification(String messageBody, String appname) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and the same target make every notification share one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes it, and it may fire any number of times.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_notification_icon_3)
                .setContentTitle(appname)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle())
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The cast keeps the low 32 bits of the millisecond time, so the ID may be negative. Posts
        // made in different milliseconds get different IDs and do not replace each other.
        notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());
    }
}
