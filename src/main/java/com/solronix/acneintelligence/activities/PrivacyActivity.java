/*
 * Displays the privacy policy in three WebViews. Each one loads a string resource wrapped in an
 * HTML page whose CSS applies fonts bundled in the app. Web and mail links are handed to outside
 * apps. The caller's screen code arrives as an intent extra and is written back to
 * StaticValues.currentScreenCode on exit, so analytics record where the user returned. A
 * push-message receiver is created in init and registered with LocalBroadcastManager only while
 * the screen is resumed. init also installs a process-wide uncaught-exception logger.
 */
package com.solronix.acneintelligence.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.solronix.acneintelligence.R;

public class PrivacyActivity extends AppCompatActivity {

    private static final String TAG = PrivacyActivity.class.getSimpleName();
    Context context;
    private ImageView backButton;
    private BroadcastReceiver broadcastReceiver, localeChangeReceiver;
    /**
     * The screen to report on exit; it stays 0 when the caller sends no callingScreenCode extra,
     * because the field's own default is used.
     */
    int callingScreenCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, as the platform rejects window features
        // once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 21 and below the window also goes fullscreen and lays out inside the decor
        // insets.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        }
        Intent intent = getIntent();
        // isBack chooses the slide direction: true slides in from the left, matching a backward
        // move.
        boolean isBack = intent.getBooleanExtra("isBack", false);
        callingScreenCode = intent.getIntExtra("callingScreenCode", callingScreenCode);
        if (isBack)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        else
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        init();

    }

    private void init() {
        context = this;
        backButton = findViewById(R.id.back_icon_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                StaticValues.currentScreenCode = callingScreenCode;
                AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
                AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
                finish();
                System.gc();
            }
        });

        // Declares two font faces loaded from res/font via the android_res file URL; body text
        // uses the first at 14px with long words wrapped.
        String font_face = "@font-face {font-family: 'monster';" +
                "src: url(\"file:///android_res/font/gotham_ssm_medium.ttf\")" +
                "} " +
                "@font-face {font-family: 'my_font_text';" +
                "src: url(\"file:///android_res/font/roboto_medium.ttf\")" +
                "} " +
                "body {font-family: 'monster'; font-size:14px;  word-wrap:break-word; }ul{padding-left:20px;}";
        String privacyHtml1 = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">" + font_face + "</style></head><body>" +
                getString(R.string.privacy_text1) +
                "</body></html>";
        String privacyHtml2 = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">" + font_face + "</style></head><body>" +
                getString(R.string.privacy_text2) +
                "</body></html>";
        String privacyHtml3 = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">" + font_face + "</style></head><body>" +
                getString(R.string.privacy_text3) +
                "</body></html>";


        WebView webView = findViewById(R.id.web_view1);
        WebView webView2 = findViewById(R.id.web_view2);
        WebView webView3 = findViewById(R.id.web_view3);


        // Each page is loaded from an in-memory string with no base URL.
        webView.loadDataWithBaseURL(null, privacyHtml1, "text/html", "utf-8", null);
        webView2.loadDataWithBaseURL(null, privacyHtml2, "text/html", "utf-8", null);
        webView3.loadDataWithBaseURL(null, privacyHtml3, "text/html", "utf-8", null);

        // http and https links open in an outside app through ACTION_VIEW, and mailto links open
        // through ACTION_SENDTO. Returning true stops the WebView from loading them itself, while
        // returning false lets other schemes load inside the WebView.
        WebViewClient myClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url.startsWith("mailto:")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        };

        webView.setWebViewClient(myClient);
        webView2.setWebViewClient(myClient);
        webView3.setWebViewClient(myClient);
        // The handler is process-wide and stays installed after this screen finishes. It logs the
        // error, then passes it on to the handler that was installed before it.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        handleUncaughtException(thread, throwable);
                        if (previousHandler != null) {
                            previousHandler.uncaughtException(thread, throwable);
                        }
                    }
                });
        setupPushReceiver();
    }


    /**
     * Builds the exception message followed by each stack frame on its own line and logs the
     * result at debug level; if building it throws, only the message is logged.
     */
    public void handleUncaughtException(Thread thread, Throwable throwable) {
        try {
            String msg = "Exception Message :" + throwable.getMessage() + "\nException Stacktrace : \n";
            StackTraceElement arrayOfStackTraceElement[] = throwable.getStackTrace();
            int i = arrayOfStackTraceElement.length;
            for (int k = 0; k < i; k++) {
                msg = msg + arrayOfStackTraceElement[k] + "\n";
            }
            throwable.printStackTrace();
            Log.d(TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "handleUncaughtException() - " + throwable.getMessage());
        }
    }

    /**
     * Does the same as the on-screen back button: restores the caller's screen code, logs the
     * analytics pair and finishes, with finish() used instead of the superclass handling.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        StaticValues.currentScreenCode = callingScreenCode;
        AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
        finish();
        System.gc();
    }

    /**
     * Unregistering here pairs with the registration in onResume, so pushes are only shown while
     * the screen is in front.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localeChangeReceiver);
        StaticValues.isAppFocused = false;
        Log.d(TAG, "onpause");
    }


    /**
     * The push receiver listens for the com.service.result action; isAppFocused is set to true for
     * as long as the screen is resumed.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.service.result"));
        LocalBroadcastManager.getInstance(this).registerReceiver(localeChangeReceiver, new IntentFilter("android.intent.action.LOCALE_CHANGED"));
        StaticValues.isAppFocused = true;
    }

    /**
     * Creates the push receiver. This has to happen before onResume registers it, which the
     * onCreate-then-onResume order ensures. It uses PrivacyActivity.this.context because
     * onReceive's own context parameter hides the field.
     */
    public void setupPushReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("com.service.message");
                Utils.showPushMessage(PrivacyActivity.this.context, msg);
            }
        };
    }
}
