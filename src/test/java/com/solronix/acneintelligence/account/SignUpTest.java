/*
 * Walks the intro pages, email sign-up and Google sign-up from the sign-up screen. page reads the
 * "n of 3" label, and swipe sends a synthetic down-move-up flick. openSignUp steps through the
 * intro with the next arrow to get started. googleSignInIntent drains the activities the top
 * activity started for a result and keeps the Google sign-in request. The Google test answers it
 * with receiveResult carrying an email, as if that sign-in had returned.
 */
package com.solronix.acneintelligence.account;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.activities.ConsultationActivity;
import com.solronix.acneintelligence.fragments.SignUpFragment;
import com.solronix.acneintelligence.fragments.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import torveren.CommonClasses.SharedPreferenceUtils;

import static com.solronix.acneintelligence.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro, signing up with an email, and Google/Facebook sign-in from the sign-up screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AccountTestBase {

    private String page() {
        // The status_text label names the page, such as "2 of 3".
        return ((TextView) driver.top().findViewById(R.id.status_text)).getText().toString();
    }

    private int visibility(int id) {
        return driver.top().findViewById(id).getVisibility();
    }

    /** A finger flick across a view: down, move and up within 40 ms. */
    private void swipe(int id, float dx) {
        View view = driver.top().findViewById(id);
        // All three events share the down time t, with event times t, t+20 and t+40. With dx -250
        // the x runs 300, 175, 50: a leftward flick, which the tests expect to move one page
        // forward.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
        driver.settle();
    }

    /** The Google sign-in screen the top activity asked for, if any. */
    private Intent googleSignInIntent() {
        Intent found = null;
        // Each call removes one recorded start, so the loop drains them all and a later call sees
        // only newer ones. The last matching intent wins, and the result is null if none matched.
        for (ShadowActivity.IntentForResult started = shadowOf(driver.top()).getNextStartedActivityForResult(); started != null;
             started = shadowOf(driver.top()).getNextStartedActivityForResult()) {
            if (GoogleSignIn.STAND_IN_SIGN_IN_ACTION.equals(started.intent.getAction())) {
                found = started.intent;
            }
        }
        return found;
    }

    private void openSignUp() {
        driver.launch();
        driver.click(R.id.next_screen_img);
        // Two taps take page 1 to page 3, the only page where get started is visible.
        driver.click(R.id.next_screen_img);
        driver.click(R.id.get_started_btn);
    }

    private void acceptTerms() {
        // performClick toggles the box, so calling this twice unticks it again.
        driver.top().findViewById(R.id.terms_accept_checkbox).performClick();
    }

    @Test
    public void introPagesMoveBySwipeAndArrowsAndLeadToSignUpOrSignIn() {
        driver.launch();
        assertEquals("1 of 3", page());
        assertEquals(View.GONE, visibility(R.id.previous_screen_img));
        assertEquals(View.INVISIBLE, visibility(R.id.get_started_btn));

        // A negative dx pages forward and a positive one back, on either flipper.
        swipe(R.id.intro_view_flipper, -250);
        assertEquals("2 of 3", page());
        swipe(R.id.image_view_flipper, 250);
        assertEquals("1 of 3", page());
        swipe(R.id.intro_view_flipper, 250);
        assertEquals("the first page does not wrap round", "1 of 3", page());

        driver.click(R.id.next_screen_img);
        driver.click(R.id.next_screen_img);
        assertEquals("3 of 3", page());
        assertEquals(View.VISIBLE, visibility(R.id.get_started_btn));
        assertEquals(View.INVISIBLE, visibility(R.id.next_screen_img));
        swipe(R.id.intro_view_flipper, -250);
        assertEquals("the last page does not wrap round", "3 of 3", page());
        driver.click(R.id.previous_screen_img);
        assertEquals("2 of 3", page());
        assertEquals(View.INVISIBLE, visibility(R.id.get_started_btn));
        driver.click(R.id.next_screen_img);

        driver.click(R.id.get_started_btn);
        assertTrue(driver.screen(), driver.topFragment() instanceof SignUpFragment);

        // A second launch checks the other exit, sign-in, from the intro.
        driver.launch();
        driver.click(R.id.sign_in_RL);
        assertTrue(driver.screen(), driver.topFragment() instanceof WelcomeFragment);
    }

    @Test
    public void signUpWithEmailRegistersAndSendsANewUserToTheConsultation() {
        openSignUp();
        acceptTerms();
        type(R.id.email_address, "new.user@example.com");
        type(R.id.password, StandInUser.PASSWORD);
        // The sign-up submit button also has the id login.
        driver.click(R.id.login);

        assertTrue(serverLog().contains("POST RegisterUser -> 200"));
        assertTrue(driver.screen(), driver.top() instanceof ConsultationActivity);
        assertEquals("new.user@example.com", SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "email_id", ""));
        assertEquals(StandInUser.PASSWORD, SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "password", ""));
    }

    @Test
    public void signUpChecksFieldsAndTermsBeforeSendingAndShowsTheServersRefusal() {
        openSignUp();
        // Terms are ticked, so the empty-field errors below come from the field checks alone.
        acceptTerms();
        driver.click(R.id.login);
        assertEquals(string(R.string.please_enter_email), driver.error(R.id.text_email_layout));
        assertEquals(string(R.string.please_enter_password), driver.error(R.id.text_password_layout));

        type(R.id.email_address, "ann@example");
        // The email lacks a domain ending, and the password gets the reason-giving password error.
        type(R.id.password, "short");
        driver.click(R.id.login);
        assertEquals(string(R.string.please_enter_valid_email), driver.error(R.id.text_email_layout));
        assertEquals(string(R.string.please_enter_valid_password_reason), driver.error(R.id.text_password_layout));

        // A second toggle unticks the box, so valid fields are refused with the terms toast and no
        // request is sent.
        acceptTerms();
        type(R.id.email_address, "terms@example.com");
        type(R.id.password, StandInUser.PASSWORD);
        driver.click(R.id.login);
        assertEquals(string(R.string.please_accept_terms_warning), ShadowToast.getTextOfLatestToast());
        assertFalse("nothing was sent", serverLog().contains("RegisterUser"));

        new StandInUser(driver, "taken@example.com");
        // A third toggle ticks the box again. The password typed earlier is still in its field, so
        // only the email changes.
        acceptTerms();
        type(R.id.email_address, "taken@example.com");
        driver.click(R.id.login);
        assertTrue(driver.visibleTexts().toString(),
                driver.visibleTexts().contains("An account with this email already exists. Please sign in."));
        assertTrue(driver.screen(), driver.topFragment() instanceof SignUpFragment);
    }

    @Test
    public void googleSignUpWaitsForTheTermsThenSignsInAsAGoogleUser() {
        openSignUp();
        driver.click(R.id.google_ll);
        // With terms unticked, the Google tap shows the toast and starts no sign-in screen.
        assertEquals(string(R.string.please_accept_terms_warning), ShadowToast.getTextOfLatestToast());
        assertNull(googleSignInIntent());

        acceptTerms();
        driver.click(R.id.google_ll);
        Intent signIn = googleSignInIntent();
        // Returns RESULT_OK with an email to the activity for that request, which then signs in
        // through LoginUser and stores login type 2 with the returned email.
        shadowOf(driver.top()).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "google.new@example.com"));
        driver.settle();

        assertTrue(serverLog().contains("POST LoginUser -> 200"));
        assertTrue(driver.screen(), driver.top() instanceof ConsultationActivity);
        assertEquals(2, SharedPreferenceUtils.getSharedPreferenceInt(AppDriver.app(), "login_type_id", 0));
        assertEquals("google.new@example.com", SharedPreferenceUtils.getSharedPreferenceString(AppDriver.app(), "email_id", ""));
    }
}
