package com.solronix.acneintelligence;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerLib;

/**
 * Sets up the attribution SDKs once per process: SplashScreenActivity only starts AppsFlyer, and
 * Adjust events are tracked from several screens.
 */
public class AcneIntelligenceApplication extends Application {

    private static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    public static String sampleTestStaticString;

    @Override
    public void onCreate() {
        super.onCreate();
        AppsFlyerLib.getInstance().init(APPSFLYER_DEV_KEY, null, this);
        Adjust.onCreate(new AdjustConfig(this, ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_SANDBOX));
    }
}
