/*
 * Gives each account test a fresh AppDriver, a capture of everything printed to System.out during
 * the test, and helpers that type into a field or tap a dialog button or a text link.
 * captureServerLog runs before each test: it swaps System.out for a stream that writes into the
 * buffer and also to the real console, then resets the StaticValues fields. tearDown stops the
 * driver and puts the console back. serverLog returns the buffer, so tests can assert on the
 * request lines and mails the server printed.
 */
package com.solronix.acneintelligence.account;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solronix.acneintelligence.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import torveren.CommonClasses.StaticValues;

/**
 * Shared steps of the account tests: the app driver, the stand-in's printed log (its requests and "mails"),
 * typing, tapping a dialog button or a text link.
 */
abstract class AccountTestBase {

    protected final AppDriver driver = new AppDriver();
    /**
     * JUnit makes a new test object for each test method, so this buffer holds one test's output
     * only.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream console;

    @Before
    public void captureServerLog() {
        // Kept so that each chunk can still be echoed to the real console and so that tearDown can
        // restore it.
        console = System.out;
        // Autoflush is on. Each chunk goes into the buffer through super.write and is copied to
        // the console, so output stays visible while it is captured.
        System.setOut(new PrintStream(log, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        });
        // StaticValues outlives a test method: start each from a fresh install's values.
        StaticValues.isTermsAccepted = false;
        StaticValues.loginType = 1;
        StaticValues.clickId = null;
        StaticValues.campaign = null;
        StaticValues.promocodeApplied = null;
        StaticValues.wasWentToResults = false;
        StaticValues.deepLinkToOrderSummary = false;
        StaticValues.isDeeplinkToConsultation = false;
        StaticValues.isDeeplinkToResults = false;
        StaticValues.addPaymentInfo = false;
    }

    @After
    public void tearDown() {
        // The driver is stopped before System.out is restored, so anything printed while it stops
        // is still captured.
        driver.stop();
        System.setOut(console);
    }

    /** What the stand-in printed so far: "[backend] POST LoginUser -> 200" lines and its mails. */
    protected String serverLog() {
        // Returns the whole log since the test began, decoded with the platform default charset,
        // not only the lines added since the last call.
        return log.toString();
    }

    /**
     * The id is looked up on the top activity. A view that is not an EditText fails the cast, and
     * a missing id ends in a NullPointerException.
     */
    protected void type(int id, String text) {
        ((EditText) driver.top().findViewById(id)).setText(text);
    }

    protected void tapDialogButton(String text) {
        // Only the most recently created dialog is searched, and only while it is showing, so a
        // dialog underneath it can't be reached.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog == null || !dialog.isShowing() ? null : findButton(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no dialog button " + text + " in " + driver.visibleTexts());
        }
        button.performClick();
        driver.settle();
    }

    /** Taps the link over the given words of a text, as LinkMovementMethod does. */
    protected void tapLink(int textViewId, String words) {
        TextView view = driver.top().findViewById(textViewId);
        Spanned text = (Spanned) view.getText();
        // Only the first occurrence of the words is used. The words must appear in the text and
        // lie under a ClickableSpan, and the first span found there is clicked.
        int at = text.toString().indexOf(words);
        text.getSpans(at, at + words.length(), ClickableSpan.class)[0].onClick(view);
        driver.settle();
    }

    /**
     * Searches depth first in child order and returns the first Button whose text matches ignoring
     * case, or null. For example, a dialog button showing "OK" matches tapDialogButton("ok").
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
