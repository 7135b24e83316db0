/*
 * Static screen describing the treatment, closed by either the back icon or system back, both of
 * which log results as the current screen before finishing. onCreate sets the window features and
 * slide transition, then runs init to hook up the icon and create the push receiver, and finally
 * wraps the existing default uncaught-exception handler with a logging step. onResume registers
 * the receivers with LocalBroadcastManager and marks StaticValues.isAppFocused true, and onPause
 * reverses both, so pushes are shown only while the screen is resumed.
 */
package com.solronix.acneintelligence.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.solronix.acneintelligence.R;

public class HowOurTreatmentWorksActivity extends AppCompatActivity {

    private static final String TAG = HowOurTreatmentWorksActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView howItWorksText;
    /**
     * The activity itself, stored by init for use in listeners and in onBackPressed.
     */
    Context context;
    private BroadcastReceiver localeChangeReceiver;
    /**
     * Made in setupPushReceiver and registered or unregistered as the activity resumes and pauses.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Needs the content view already set, since the back icon is looked up by id.
     */
    private void init() {
        this.context = this;
        this.backButton = findViewById(R.id.back_icon_btn);
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Analytics sends the previous-screen record first, then the hit for results.
                StaticValues.currentScreenCode = ScreenCodes.results;
                AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
                AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
                HowOurTreatmentWorksActivity.this.finish();
            }
        });
        setupPushReceiver();
    }

    /**
     * Only logs the message and one line per stack frame; the handler set in onCreate then
     * passes the throwable on.
     */
    public void handleUncaughtException(Thread th, Throwable ex) {
        try {
            // Builds the whole trace as one string; each frame adds one line after the header.
            String stackTrace = "Exception Message :" + ex.getMessage() + "\nException Stacktrace : \n";
            for (StackTraceElement stackTraceElement : ex.getStackTrace()) {
                stackTrace = stackTrace + stackTraceElement + "\n";
            }
            ex.printStackTrace();
            Log.d(TAG, stackTrace);
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d(TAG, "handleUncaughtException() - " + ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Matches the back icon here: both record results.
        StaticValues.currentScreenCode = ScreenCodes.results;
        AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
        finish();
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_how_our_treatment_works);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 21 and below, the window additionally becomes fullscreen and insets the layout
        // within the decor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        }
        // The isBack extra picks between the return slide and the forward slide.
        if (getIntent().getBooleanExtra("isBack", false)) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        init();
        // Keeps the handler that was installed earlier and calls it after logging, so the usual
        // crash handling still happens when it is non-null.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handleUncaughtException(thread, throwable);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops delivery to this screen as soon as it pauses.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localeChangeReceiver);
        // Global focus flag; onResume sets it back to true.
        StaticValues.isAppFocused = false;
        Log.d(HowOurTreatmentWorksActivity.TAG, "onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push receiver is tied to the local com.service.result action.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.service.result"));
        LocalBroadcastManager.getInstance(this).registerReceiver(localeChangeReceiver,
                new IntentFilter("android.intent.action.LOCALE_CHANGED"));
        StaticValues.isAppFocused = true;
    }

    public void setupPushReceiver() {
        this.broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes the com.service.message extra, possibly null, to showPushMessage with the
                // activity context.
                String payload = intent.getStringExtra("com.service.message");
                Utils.showPushMessage(HowOurTreatmentWorksActivity.this.context, payload);
            }
        };
    }
}
