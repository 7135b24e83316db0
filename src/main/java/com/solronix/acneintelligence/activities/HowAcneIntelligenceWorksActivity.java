/*
 * Shows a fixed three-entry how-it-works list in a vertical RecyclerView and records screen
 * analytics when the user leaves. onCreate sets up the window and the slide transition, then calls
 * init, which wires the back icon, fills the list from three parallel string arrays and builds the
 * push receiver. Only after init does onCreate put a logging handler in front of the existing
 * default uncaught-exception handler. onResume and onPause register and unregister the receivers
 * with LocalBroadcastManager and set the shared StaticValues.isAppFocused flag, so push messages
 * reach this screen only while it is in the foreground.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.solronix.acneintelligence.Models.ImageDto;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.adapters.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class HowAcneIntelligenceWorksActivity extends AppCompatActivity {

    private static final String TAG = HowAcneIntelligenceWorksActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView howItWorksText;
    /**
     * Set to this activity in init; the back listener, onBackPressed and the push receiver all
     * read it, so init must run before any of them.
     */
    Context context;
    private BroadcastReceiver localeChangeReceiver;
    /**
     * Created in setupPushReceiver, which init calls, so it exists before onResume registers it.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Must run after setContentView, because every findViewById here resolves against that layout.
     */
    private void init() {
        this.context = this;
        this.backButton = findViewById(R.id.back_icon_btn);
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The back icon records howAcneInelWorks as the current screen, while system back
                // records results; in both, the previous-screen analytic is sent before the hit
                // for the new code.
                StaticValues.currentScreenCode = ScreenCodes.howAcneInelWorks;
                AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
                AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
                HowAcneIntelligenceWorksActivity.this.finish();
            }
        });
        RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.how_acne_works_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView2.setLayoutManager(linearLayoutManager);
        List<ImageDto> howitworksList = new ArrayList<>();
        // The three arrays are read in parallel: row i takes heading[i], desc1[i] and desc2[i], so
        // each array needs at least three items or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] heading = context.getResources().getStringArray(R.array.image_headings);
        String[] desc1 = context.getResources().getStringArray(R.array.image_desc1);
        String[] desc2 = context.getResources().getStringArray(R.array.image_desc2);

        // Insertion order is display order; for example, the second row pairs the img_two drawable
        // with heading[1], desc1[1] and desc2[1].
        howitworksList.add(new ImageDto(R.drawable.how_acne_intel_works_img_one, heading[0], desc1[0], desc2[0]));
        howitworksList.add(new ImageDto(R.drawable.how_acne_intel_works_img_two, heading[1], desc1[1], desc2[1]));
        howitworksList.add(new ImageDto(R.drawable.how_acne_intel_works_img_three, heading[2], desc1[2], desc2[2]));

        ImageAdapter imageAdapter = new ImageAdapter(howitworksList, context, false);
        recyclerView2.setAdapter(imageAdapter);
        // Built once here rather than in onResume, so the same receiver instance is registered in
        // onResume and later unregistered in onPause.
        setupPushReceiver();
    }

    /**
     * Only logs the message and one line per stack frame; the handler set in onCreate then
     * passes the throwable on.
     */
    public void handleUncaughtException(Thread th, Throwable ex) {
        try {
            // Message and frames go into one string so they land in a single debug log entry; a
            // throwable with two frames gives the header line followed by two frame lines.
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
        // System back records results as the new screen, unlike the back icon.
        StaticValues.currentScreenCode = ScreenCodes.results;
        AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
        finish();
        // Only requests a collection after finish; the runtime may ignore it.
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, otherwise the window throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_how_acne_intel_works);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 21 and below, the window also goes fullscreen and lays out inside the decor
        // insets.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        }
        // isBack picks the slide direction: true enters from the left as a return, and false or
        // absent enters from the right.
        if (getIntent().getBooleanExtra("isBack", false)) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        init();
        // The earlier default handler is captured so each uncaught exception is first logged here
        // and then passed on; without the chain, the platform's usual crash handling would be
        // skipped. Each creation of this activity wraps whatever handler is current at that time.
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
        // Pairs with the registration in onResume, so a push that arrives while this screen is
        // paused is not shown by it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localeChangeReceiver);
        StaticValues.isAppFocused = false;
        Log.d(HowAcneIntelligenceWorksActivity.TAG, "onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only local broadcasts with the com.service.result action reach the push receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.service.result"));
        // This goes through the local manager, so the locale action arrives only if something
        // inside the app sends it locally.
        LocalBroadcastManager.getInstance(this).registerReceiver(localeChangeReceiver,
                new IntentFilter("android.intent.action.LOCALE_CHANGED"));
        StaticValues.isAppFocused = true;
    }

    public void setupPushReceiver() {
        this.broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The text comes from the com.service.message extra; it is null if the sender left
                // that extra out, and it is passed on unchanged.
                String payload = intent.getStringExtra("com.service.message");
                // Uses the activity's context field, not the receiver's context parameter.
                Utils.showPushMessage(HowAcneIntelligenceWorksActivity.this.context, payload);
            }
        };
    }
}
