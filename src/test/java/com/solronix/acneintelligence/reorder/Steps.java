package com.solronix.acneintelligence.reorder;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.AppDriver;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the ordering screens: taps on the screen in front, rows of lists and alerts. */
final class Steps {

    private Steps() {
    }

    /** A view of the screen in front (settings screens are stacked, so ids repeat below it). */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(AppDriver driver, int id) {
        View v = driver.topFragment() == null ? driver.top().findViewById(id) : driver.topFragment().getView().findViewById(id);
        assertNotNull(driver.top().getResources().getResourceEntryName(id) + " on " + driver.screen(), v);
        return (T) v;
    }

    /** Taps a view the way a finger can: only a shown, enabled one. */
    static void tap(AppDriver driver, View v) {
        assertTrue("not tappable: " + v, v.isShown() && v.isEnabled());
        v.performClick();
        driver.settle();
    }

    static void tap(AppDriver driver, int id) {
        tap(driver, view(driver, id));
    }

    static String text(AppDriver driver, int id) {
        return ((TextView) view(driver, id)).getText().toString();
    }

    /** The row of a list whose text view nameId reads name, scrolled into sight as a person would. */
    static View row(AppDriver driver, int listId, int nameId, String name) {
        RecyclerView list = view(driver, listId);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(nameId);
                if (t != null && t.getText().toString().equals(name)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + name + " on " + driver.screen());
    }

    /** The message of the alert showing now, or null. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Lets the app's own delayed step (a Handler delay of that many ms) run, then settles. */
    static void afterDelay(AppDriver driver, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        driver.settle();
    }
}
