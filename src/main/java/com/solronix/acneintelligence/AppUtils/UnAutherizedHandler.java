package com.solronix.acneintelligence.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solronix.acneintelligence.activities.SplashScreenActivity;

import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

/**
 * Session checks made before authenticated requests, and the recovery from HTTP 401. The splash
 * screen makes a new session and logs in again with the credentials stored in prefs, so going back
 * to it is the way to renew an unknown or missing session.
 */
public class UnAutherizedHandler {

    private static final String TAG = "UnAutherizedHandler";

    /**
     * Makes sure StaticValues.sessionID is set, restoring it from the "session_id" pref. Without
     * one the user is sent to the splash screen.
     */
    public static void checkSession(int screenCode, Context context) {
        if (StaticValues.sessionID == null || StaticValues.sessionID.equalsIgnoreCase("")) {
            StaticValues.sessionID = SharedPreferenceUtils.getSharedPreferenceString(context, "session_id", "");
            if (StaticValues.sessionID == null || StaticValues.sessionID.equalsIgnoreCase("")) {
                Log.d(TAG, "checkSession: no session on screen " + screenCode);
                moveToSplash(context);
            }
        }
    }

    /**
     * Makes sure StaticValues.emailId is set, restoring it from the "email_id" pref. Without one
     * the user is sent to the splash screen.
     */
    public static void checkUserDetails(int screenCode, Context context) {
        if (StaticValues.emailId == null || StaticValues.emailId.equalsIgnoreCase("")) {
            StaticValues.emailId = SharedPreferenceUtils.getSharedPreferenceString(context, "email_id", "");
            if (StaticValues.emailId == null || StaticValues.emailId.equalsIgnoreCase("")) {
                Log.d(TAG, "checkUserDetails: no email id on screen " + screenCode);
                moveToSplash(context);
            }
        }
    }

    /**
     * HTTP 401: the server does not know the session. Clears the session and the cached user data
     * (the stored credentials stay) and lets the splash screen log in again.
     */
    public static void onUnAutherizedError(Context context) {
        Utils.logOutUserData(context);
        moveToSplash(context);
    }

    public static void moveToSplash(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("isBack", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
