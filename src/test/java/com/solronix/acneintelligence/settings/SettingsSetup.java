package com.solronix.acneintelligence.settings;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;

import org.robolectric.shadows.ShadowDialog;

/** Small steps the settings tests share. */
final class SettingsSetup {

    private SettingsSetup() {
    }

    /** Launches from the splash (signing in with the stored login) and opens the Settings tab. */
    static void launchToSettings(AppDriver driver) {
        driver.launch();
        driver.tab(R.id.navigation_settings);
    }

    /** Closes the app and launches it again: the splash makes a new session and signs in with the stored login. */
    static void relaunch(AppDriver driver) {
        driver.top().finish();
        driver.launch();
    }

    /** Picks the item at position in the showing list picker (StatePickerDialog). */
    static void pick(AppDriver driver, int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        driver.settle();
    }

    static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Moves the focus away from the last field typed into, as a tap elsewhere does. */
    static void leave(AppDriver driver, int id) {
        View view = driver.top().findViewById(id);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
