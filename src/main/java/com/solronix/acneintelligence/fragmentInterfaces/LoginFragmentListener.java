/*
 * Callbacks from login fragments to their host: switching LoginScreens with a Bundle, opening
 * terms or privacy, errors by request number, and passing a mail id for crash logging.
 */
package com.solronix.acneintelligence.fragmentInterfaces;

import android.os.Bundle;

import com.solronix.acneintelligence.activities.LoginActivity;

public interface LoginFragmentListener {

    void changeScreen(LoginActivity.LoginScreens screen, Bundle bundle);

    void openTerms();

    void openPrivacy();

    void onError(int requestNO);

    void logUserDataToCrashLytics(String mailId);
}
