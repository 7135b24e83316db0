/*
 * Hosts the sign-in flow in one fragment container, whose content changeScreen swaps as each
 * fragment calls back through LoginFragmentListener. Every screen switch stores a screen code in
 * StaticValues.currentScreenCode, logs two analytics hits, and compares enum values to pick a
 * forward or backward slide. init, called from onCreate after the layout is set, shows the intro
 * screen, chains an uncaught-exception handler and builds the push receiver. Five seconds later it
 * may load a local HTML page in a WebView to report a click id. Login completion arrives through
 * logUserDataToCrashLytics, which reports analytics, starts a push-details service and hands over
 * to HomeActivity.
 */
package com.solronix.acneintelligence.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.LoginFragmentListener;
import com.solronix.acneintelligence.fragments.AppIntoFragment;
import com.solronix.acneintelligence.fragments.CheckEmailFragment;
import com.solronix.acneintelligence.fragments.ForgotPasswordFragment;
import com.solronix.acneintelligence.fragments.ResetPasswordFragment;
import com.solronix.acneintelligence.fragments.SignUpFragment;
import com.solronix.acneintelligence.fragments.WelcomeFragment;
import com.solronix.acneintelligence.services.SavePushDetailsService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements LoginFragmentListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Error code a fragment passes to onError; it is the only code handled, and it routes to the
     * forgot-password screen.
     */
    public static final int FORGOT_EMAIL_EMPTY = 1;
    Context appContext;
    /**
     * Holds the value of the last screen shown; starting at -1 makes the first change, to
     * APP_INTRO (0), count as forward.
     */
    int lastScreenValue = -1;

    /**
     * Looked up in init and used only inside the delayed run, so it stays idle when no click id is
     * set.
     */
    private WebView jumbleBerryWebView;

    private BroadcastReceiver localeChangeReceiver;
    private BroadcastReceiver broadcastReceiver;

    FirebaseAnalytics analytics;

    /**
     * The values order the screens so changeScreen can compare them to choose the animation
     * direction; MAX_COUNT (6) has no branch in changeScreen.
     */
    public enum LoginScreens {
        APP_INTRO(0),
        SIGN_UP(1),
        WELCOME(2),
        FORGOT_PASSWORD(3),
        CHECK_EMAIL(4),
        RESET_PASSWORD(5),
        MAX_COUNT(6);
        private final int value;

        LoginScreens(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private void init() {
        appContext = this;
        // The intro fragment is committed before the exception handler and receiver are set up.
        changeScreen(LoginScreens.APP_INTRO, null);

        // Replaces the default handler for every thread in the process. The handler logs the trace
        // and then passes the throwable to the previous default handler, so the process still ends.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });

        // This only builds broadcastReceiver; onResume registers it, and onResume runs after
        // onCreate, so the receiver exists before registration.
        setupPushReceiver();

        //region KEY HASH
        try {
            // Reads the package's signing certificates and writes the Base64 SHA digest of each
            // one to the debug log.
            PackageInfo info = getPackageManager().getPackageInfo
                    ("com.solronix.acneintelligence", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest per signature keeps each logged hash limited to one certificate.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        //endregion

        /**
         * load the jumble berry script
         * and load with the id that is being sent from clickId variable
         * and finally send the Lead Event.
         */

        jumbleBerryWebView = findViewById(R.id.jumble_berry_web_view);
        // clickId is checked once, 5000 ms after init; if it is null or empty at that moment, the
        // page is never loaded and no later check is made.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onLoadJB: click id " + StaticValues.clickId);
                if (StaticValues.clickId != null && StaticValues.clickId.length() > 0) {
                    jumbleBerryWebView.loadUrl("file:///android_asset/jumbleberry.html");
                    jumbleBerryWebView.getSettings().setJavaScriptEnabled(true);
                    // The client is attached in the same run as loadUrl; its onPageFinished drives
                    // the two script calls below.
                    jumbleBerryWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // clickId is static and is read again here, so a value cleared after
                            // the load started stops the script calls.
                            if (StaticValues.clickId != null && StaticValues.clickId.length() > 0) {
                                loadWithCustomHitID(StaticValues.clickId);
                                Log.d(TAG, "onPageFinished: click id " + StaticValues.clickId);
                                // sendLeadEvent runs 500 ms after loadWithCustomHitID, so the page
                                // function calls happen in that order; both read the static
                                // clickId at the time they run.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendLeadEvent(StaticValues.clickId);
                                    }
                                }, 500L);
                            }
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            // Only logs the failing request and response, then defers to the
                            // default handling.
                            Log.d(TAG, "onReceivedHttpError: " + request.toString() + "response " + errorResponse.toString());
                            super.onReceivedHttpError(view, request, errorResponse);
                        }
                    });
                }
            }
        }, 5000);
    }

    /**
     * JSONObject.quote turns hitID into a quoted JavaScript string literal, so an id such as ab"c
     * becomes "ab\"c" and cannot end the argument early. The guard tests StaticValues.clickId, not
     * hitID.
     */
    private void loadWithCustomHitID(String hitID) {
        Log.d(TAG, "loadWithCustomHitID:  tried to load with id :" + hitID);
        if (StaticValues.clickId != null && StaticValues.clickId.length() > 0)
            jumbleBerryWebView.loadUrl("javascript:loadWithCustomHitID(" + JSONObject.quote(hitID) + ");");
    }

    /**
     * Uses the same quoting and guard as loadWithCustomHitID; init places this call 500 ms after
     * that one.
     */
    private void sendLeadEvent(String hitID) {
        Log.d(TAG, "sendLeadEvent:  hit id :" + hitID);
        if (StaticValues.clickId != null && StaticValues.clickId.length() > 0)
            jumbleBerryWebView.loadUrl("javascript:sendLeadEvent(" + JSONObject.quote(hitID) + ");");
    }


    /**
     * Replaces the fragment in login_fragment_container without adding a back stack entry, so Back
     * reaches onBackPressed instead of the previous screen. Forward slides in from the right, and
     * backward uses the mirrored pair.
     */
    private void setFragment(Fragment fragment, boolean isForward) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isForward)
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.login_fragment_container, fragment).commit();
        else
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.login_fragment_container, fragment).commit();
    }

    @Override
    public void changeScreen(LoginScreens screen, Bundle bundle) {
        Fragment screenFragment = null;
        int currentCode = -1;
        switch (screen) {
            case APP_INTRO: {
                screenFragment = AppIntoFragment.newInstance();
                currentCode = ScreenCodes.appIntro;
            }
            break;

            case SIGN_UP: {
                screenFragment = SignUpFragment.newInstance();
                currentCode = ScreenCodes.signUp;
            }
            break;

            case WELCOME: {
                screenFragment = WelcomeFragment.newInstance();
                // The WELCOME screen is reported under the signIn code.
                currentCode = ScreenCodes.signIn;
            }
            break;

            case FORGOT_PASSWORD: {
                screenFragment = ForgotPasswordFragment.newInstance();
                currentCode = ScreenCodes.forgotPassword;
            }
            break;

            case RESET_PASSWORD: {
                screenFragment = ResetPasswordFragment.newInstance();
                currentCode = ScreenCodes.resetPassword;
            }
            break;

            case CHECK_EMAIL: {
                screenFragment = CheckEmailFragment.newInstance();
                currentCode = ScreenCodes.checkMail;
            }
            break;
        }
        // For MAX_COUNT no branch runs, so the stored code stays -1.
        StaticValues.currentScreenCode = currentCode;
        // Logs a record for the previous screen code and a hit for the new one. Both read static
        // state, so the new code must be stored first.
        AnalyticsUtils.addAnalytic(appContext, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(appContext, StaticValues.currentScreenCode, "");

        if (null != bundle)
            screenFragment.setArguments(bundle);

        boolean isForward = true;
        // Example: WELCOME (2) to SIGN_UP (1) gives 2 < 1, which is false, so the backward slide
        // plays. Showing the same screen again, 3 to 3, also counts as backward.
        if (lastScreenValue < screen.getValue())
            isForward = true;
        else
            isForward = false;

        // The value is saved before the transaction, so the next call compares against this
        // screen.
        lastScreenValue = screen.getValue();
        setFragment(screenFragment, isForward);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText || v instanceof TextInputLayout) {

                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tap that dismisses the keyboard still reaches the
        // view under it.
        return super.dispatchTouchEvent(motionEvent);
    }

    // To handle un handled exceptions
    public void handleUncaughtException(Thread t, Throwable e) {
        // Builds the message and one stack frame per line, then logs them. Any exception here is
        // caught, so the handler in init still goes on to the previous handler.
        try {
            String errorExceptionTrace = "Exception Message :" + e.getMessage() + "\nException Stacktrace : \n";
            for (StackTraceElement element : e.getStackTrace()) {
                errorExceptionTrace += element + "\n";
            }
            e.printStackTrace();
            Log.d(TAG, errorExceptionTrace);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "handleUncaughtException() - " + e.getMessage());
        }
    }

    @Override
    public void logUserDataToCrashLytics(String data) {
        onKeyMetric();

        startService(new Intent(this, SavePushDetailsService.class));
        Intent intent = new Intent(appContext, HomeActivity.class);
        startActivity(intent);
        finish();
        // Both calls only request a collection, and the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogTheme);
        Typeface TF = TypeFaces.getTypeFace(appContext, "fonts/Roboto-Medium.ttf");
        CustomTFSpan titleFont = new CustomTFSpan(TF);
        SpannableString title = new SpannableString(appContext.getResources().getString(R.string.exit_acne_intelligence));
        // Both spans cover the whole title, from 0 to its length.
        title.setSpan(titleFont, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(appContext.getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTitle(title)
                .setMessage(appContext.getResources().getString(R.string.are_sure_want_to_exit_msg))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        LoginActivity.super.onBackPressed();
                        AnalyticsUtils.addAnalytic(appContext, AnalyticsUtils.previousScreenCode, "");
                        AnalyticsUtils.addHitAnalytic(appContext, StaticValues.currentScreenCode, "");

                    }

                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_login);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //region Force ScreenOn
        if (Build.VERSION.SDK_INT <= 21) {
            //noinspection deprecation
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // On API 21 and below, the window is also made fullscreen and laid out within the
            // decor insets.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        }
        //endregion

        if (getIntent().getBooleanExtra("isBack", false))
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        else
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // init runs after setContentView because it finds the WebView and replaces the fragment
        // container, and both come from this layout.
        init();
    }

    @Override
    public void onError(int code) {
        // Only FORGOT_EMAIL_EMPTY is handled; any other code is ignored.
        switch (code) {
            case FORGOT_EMAIL_EMPTY: {
                changeScreen(LoginScreens.FORGOT_PASSWORD, null);
            }
            break;
        }
    }

    //To set Google Analytics
    public void onKeyMetric() {
        // Reports the login to Firebase with email, session id and locale country, tags
        // Crashlytics with the same ids, and records registration and user id in AppsFlyer and
        // Adjust. All values come from StaticValues, so they must be set before login completes.
        Bundle bundle = new Bundle();
        bundle.putString("emailID", StaticValues.emailId);
        bundle.putString("sessionID", StaticValues.sessionID);
        bundle.putString("country", appContext.getResources().getConfiguration().locale.getCountry());
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

        // Pre set the user id as email id
        FirebaseCrashlytics.getInstance().setUserId(StaticValues.emailId);
        // Add the session id for crash analysis
        FirebaseCrashlytics.getInstance().setCustomKey("SessionID", StaticValues.sessionID);
        // Apps flyer event
        AppsFlyerLib.getInstance().logEvent(appContext, AFInAppEventType.COMPLETE_REGISTRATION, null);

        // Adjust event
        AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
        event.addPartnerParameter("emailId", StaticValues.emailId);
        Adjust.trackEvent(event);

        // Appsflyer user id
        AppsFlyerLib.getInstance().setCustomerUserId(StaticValues.emailId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registrations in onResume, so broadcasts are received only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localeChangeReceiver);
        StaticValues.isAppFocused = false;
        Log.d(TAG, "onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the service-result and locale-change actions through LocalBroadcastManager,
        // which delivers only broadcasts sent within this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.service.result"));
        LocalBroadcastManager.getInstance(this).registerReceiver(localeChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // Other code can read this flag to see whether this screen is in the foreground.
        StaticValues.isAppFocused = true;
    }

    @Override
    public void openPrivacy() {
        openPrivacyActivity();
    }

    public void openPrivacyActivity() {
        // Saves the current code before it is overwritten, so the privacy screen receives the
        // caller's code as callingScreenCode while analytics log privacyPolicy as the new screen.
        int tempScrCode = StaticValues.currentScreenCode;
        StaticValues.currentScreenCode = ScreenCodes.privacyPolicy;
        AnalyticsUtils.addAnalytic(appContext, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(appContext, StaticValues.currentScreenCode, "");

        Intent privacyIntent = new Intent(appContext, PrivacyActivity.class);
        privacyIntent.putExtra("callingScreenCode", tempScrCode);
        startActivity(privacyIntent);
    }

    @Override
    public void openTerms() {
        openTermsActivity();
    }

    public void openTermsActivity() {
        // Same pattern as openPrivacyActivity: the caller's code goes into the extra and terms
        // becomes the current code.
        int tempScrCode = StaticValues.currentScreenCode;
        StaticValues.currentScreenCode = ScreenCodes.terms;
        AnalyticsUtils.addAnalytic(appContext, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(appContext, StaticValues.currentScreenCode, "");

        Intent termsIntent = new Intent(appContext, TermsActivity.class);
        termsIntent.putExtra("callingScreenCode", tempScrCode);
        startActivity(termsIntent);
    }

    public void setupPushReceiver() {
        // Shows the text carried under com.service.message. It receives only while registered,
        // from onResume to onPause.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String messageBody = intent.getStringExtra("com.service.message");
                Utils.showPushMessage(appContext, messageBody);
            }
        };
    }
}
