/*
 * Uploads the device's push token and AppsFlyer ID on a background thread, then stops the service.
 * The upload happens when the token is marked unsynced or when the system language differs from
 * the last one stored. Both the push_token_synced flag and the stored language are kept in shared
 * preferences.
 */
package com.solronix.acneintelligence.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.Utils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;

public class SavePushDetailsService extends Service {

    private static final String TAG_LOG = SavePushDetailsService.class.getSimpleName();
    private Context context;

    private void clearPersonalInfo()
    {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = this;

        Thread cacheManagerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try  {
                    // The default -1 covers a flag that was never written. Only 0 counts as
                    // unsynced, so with -1 an upload happens only when the language differs.
                    int push_notification_synced = SharedPreferenceUtils.getSharedPreferenceInt(context, "push_token_synced", -1);
                    String currentDefaultLanguage = SharedPreferenceUtils.getSharedPreferenceString(context, "default_language", "");
                    String systemLanguage = Utils.getSystemLanguageCode();

                    Log.d("F token", "F token " + FirebaseInstanceId.getInstance().getToken());

                    // Upload when the token is not yet synced or the system language has changed
                    if(push_notification_synced == 0 || !systemLanguage.equalsIgnoreCase(currentDefaultLanguage)){
                        String token = FirebaseInstanceId.getInstance().getToken();
                        // A null or empty token skips the upload and leaves the stored language
                        // unchanged, so the next start checks again.
                        if(token != null && token.length() > 0){
                            Log.d("F token", ""+FirebaseInstanceId.getInstance().getToken());

                            // The language is stored before the upload call. While the flag is not
                            // 0, a later start with the same language does not upload again,
                            // whatever the upload's outcome. For example, flag 1, stored "en" and
                            // system "de" uploads once and stores "de".
                            SharedPreferenceUtils.setSharedPreferenceValue(context, "default_language", systemLanguage);

                            String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);

                            Utils.savePushNotificationDetails(context, token, appsFlyerUID);
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    // The service stops after the check, whether or not an upload ran or an
                    // exception was thrown.
                    stopSelf();
                }
            }
        });
        cacheManagerThread.start();
        return super.onStartCommand(intent, flags, startId);
    }
}
