/*
 * Navigation and error callbacks from home fragments to their activity. AddOnFragment uses
 * onChangeScreen with a Screens value, a Bundle and back-stack and toolbar flags, and
 * moveToSplashScreen when global data is missing.
 */
package com.solronix.acneintelligence.fragmentInterfaces;

import android.os.Bundle;

import com.solronix.acneintelligence.activities.HomeActivity;

public interface HomeFragmentsListener {

    void onChangeScreen(HomeActivity.Screens screen, Bundle bundle, boolean needBackStack, boolean hideToolbar);

    void onChangeSettingsScreen(HomeActivity.SettingsScreen screen, Bundle bundle, boolean needBackStack);

    void openConultation();


    void onResponseError(String errorCode, int requestNo);

    void onResponseError();

    void moveToSplashScreen();

    void onBackToSettings(boolean fromSettings);


    void moveToHowAcneIntelWorks();
}
