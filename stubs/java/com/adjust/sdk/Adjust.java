// Stand-in for the Adjust attribution SDK, which can't be had here (adjust-android is not served):
// onCreate keeps the config and trackEvent writes the event to the log; nothing is sent.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "onCreate " + adjustConfig);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null)
            Log.w(TAG, "trackEvent before onCreate: " + event);
        else
            Log.d(TAG, "trackEvent " + event);
    }
}
