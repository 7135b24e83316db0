/*
 * Displays the analysis image in a zoomable TouchImageView, taking it from the shared
 * StaticValues.analysisResult rather than from the intent. init closes the screen at once unless
 * both that shared result and the login response are set. Otherwise, it clones the result and
 * shows its result bitmap, or else decodes its acne base image from Base64 and gives it to
 * BitmapUtils for resizing to the screen size, or else hides the view. Window setup, slide
 * transition, crash-handler chaining, push receiver and receiver registration around onResume and
 * onPause follow the same lifecycle as the how-it-works screens.
 */
package com.solronix.acneintelligence.activities;

import Models.AnalysisResult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.BitmapUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.solronix.acneintelligence.R;

import org.elrilin.torveren.CustomViews.TouchImageView;

public class ImageViewActivity extends AppCompatActivity {

    private static final String TAG = ImageViewActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView howItWorksText;
    /**
     * Set to this activity at the start of init, before any of the checks that may end the screen.
     */
    Context context;
    private BroadcastReceiver localeChangeReceiver;
    private BroadcastReceiver broadcastReceiver;
    /**
     * First read from the analysisResults extra in onCreate; init replaces it with a clone of the
     * shared result when cloning succeeds.
     */
    private AnalysisResult analysisResult;
    /**
     * One static helper shared by all instances; init creates a new one if the field is null.
     */
    private static BitmapUtils bitmapUtils = new BitmapUtils();

    private void init() {
        this.context = this;
        TouchImageView touchImageView = findViewById(R.id.touch_image_view);
        Log.d("test", "init: " + StaticValues.analysisResult);
        // Both shared values must be non-null; if either is missing, control falls through to
        // finish() and the screen closes with no image.
        if (StaticValues.analysisResult != null && StaticValues.loginResponse != null) {
            try {
                // The clone is read from here on, not the shared object; if clone throws, the
                // trace is printed and the field keeps whatever onCreate read from the intent.
                analysisResult = StaticValues.analysisResult.clone();
            } catch (CloneNotSupportedException e1) {
                e1.printStackTrace();
            }
            // Order of preference: a ready result bitmap, then the Base64 base image, and with
            // neither of these the view is hidden.
            if (this.analysisResult.getResultBitmap() != null) {
                touchImageView.setImageBitmap(analysisResult.getResultBitmap());
            } else if (this.analysisResult.getAcne() != null && this.analysisResult.getAcne().getBaseImage() != null) {
                // Android's Base64.decode throws IllegalArgumentException on malformed input, and
                // nothing here catches it.
                byte[] imageByteArray = Base64.decode(analysisResult.getAcne().getBaseImage(), Base64.DEFAULT);
                if (bitmapUtils == null) {
                    bitmapUtils = new BitmapUtils();
                }
                // Target size is the screen width and height from StaticValues; the view itself is
                // passed in, and nothing is returned to set on it here.
                bitmapUtils.getResizedBitmap(imageByteArray, StaticValues.screenWidth, StaticValues.screenHeight,
                        touchImageView);
            } else {
                touchImageView.setVisibility(View.GONE);
            }
            // The back icon and push receiver are set up only on this success path; when the
            // screen finishes early, broadcastReceiver stays null.
            this.backButton = (ImageView) findViewById(R.id.back_icon_btn);
            this.backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Back icon records imagePreviewActivity, whereas system back records results.
                    StaticValues.currentScreenCode = ScreenCodes.imagePreviewActivity;
                    AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
                    AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
                    ImageViewActivity.this.finish();
                }
            });
            setupPushReceiver();
            // Returns so the finish() below runs only when the shared values were missing.
            return;
        }
        finish();
    }

    /**
     * Only logs the message and one line per stack frame; the handler set in onCreate then
     * passes the throwable on.
     */
    public void handleUncaughtException(Thread th, Throwable ex) {
        try {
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
        StaticValues.currentScreenCode = ScreenCodes.results;
        AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
        finish();
        // Asks for a collection after finishing; the runtime may ignore the request.
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_viewer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        }
        Intent intent = getIntent();
        boolean isBack = intent.getBooleanExtra("isBack", false);
        // Read before init runs, so this is the value the field keeps if cloning fails.
        analysisResult = intent.getParcelableExtra("analysisResults");
        // True plays the return slide from the left; otherwise, the forward slide from the right
        // plays.
        if (isBack) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        init();
        // Captures the current default handler and forwards to it after logging, so each uncaught
        // throwable still reaches earlier crash handling.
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
        // Undoes what onResume registered, so pushes stop reaching this screen while it is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localeChangeReceiver);
        StaticValues.isAppFocused = false;
        Log.d(ImageViewActivity.TAG, "onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the local com.service.result action while the screen is resumed.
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
                // The com.service.message extra may be null; it is shown through the activity's
                // own context, not the one given to onReceive.
                String payload = intent.getStringExtra("com.service.message");
                Utils.showPushMessage(ImageViewActivity.this.context, payload);
            }
        };
    }
}
