/*
 * Runs the app's launch screen. It reads any deep link from the starting intent, shows a spinning
 * loader, then asks the server for a customer session and routes the user once a session id
 * arrives. A numeric deep-link value opens the product screen; a known keyword sets a one-shot
 * StaticValues flag; otherwise a logged-in user is signed in again through the login call and
 * anyone else goes to the login screen. A successful login response is parsed into StaticValues
 * before the home screen starts with the flags as extras. Failures show a retry alert that starts
 * again from the session request.
 */
package com.solronix.acneintelligence.activities;

import Models.AnalysisResult;
import Models.LoginRequest;
import Models.LoginResponse;
import Models.ServiceResponse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.BitmapUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.AppConfig;
import com.solronix.acneintelligence.AppUtils.FacebookAnalytics;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.services.SavePushDetailsService;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch activity whose state is shared with later screens through StaticValues and shared
 * preferences rather than passed between methods.
 */
public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Shared BitmapUtils instance, created once when the class loads and created again inside
     * StoreLoginInfoInPrefs if it has been set to null.
     */
    public static BitmapUtils bitmapUtils;

    static {
        bitmapUtils = new BitmapUtils();
    }

    /**
     * Set to this activity in onCreate; every service, preference and resource call here goes
     * through it, so it must be set before createCustomerSession runs.
     */
    Context appContext;
    /**
     * Empty means the launch had no deep link. handleIntent may overwrite it with null, a
     * digits-only string or a keyword, and createCustomerSessionSuccess routes on that value.
     */
    String deepLinkProduct = "";
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Built in code in onCreate rather than taken from the layout; the login callback and
     * onDestroy hide it.
     */
    private ProgressBar progressBar;

    /**
     * Despite its name, writes nothing to preferences: it parses the login JSON into a
     * LoginResponse and fills in-memory StaticValues fields that later screens read.
     */
    public static void StoreLoginInfoInPrefs(ServiceResponse baseModel) {
        LoginResponse loginResponse;
        Type userProfileType = new TypeToken<LoginResponse>() {
        }.getType();
        Gson gson = new Gson();
        loginResponse = gson.fromJson(baseModel.response, userProfileType);
        StaticValues.loginResponse = loginResponse;

        StaticValues.firstName = loginResponse.getFirstName();

        // A user counts as first-time when the consultation history is null or has no entries; one
        // past analysis makes this false.
        StaticValues.isFirstTimeUser = loginResponse.getConsultationHistory() != null && loginResponse.getConsultationHistory().size()
                > 0 ? false : true;

        if (loginResponse.getConsultationHistory() != null) {
            for (AnalysisResult analysisResult : loginResponse.getConsultationHistory()) {
                // Each history entry carries its base image as Base64 text; the decoded bytes are
                // scaled and attached to that entry, so later screens get a ready Bitmap.
                byte[] decodedString = Base64.decode(analysisResult.getAcne().getBaseImage(), 0);

                if (bitmapUtils == null) {
                    bitmapUtils = new BitmapUtils();
                }

                // The target size comes from the stored screen size, which onCreate prepares
                // through Utils.setupScreenDimension before the session request. For example, 1080
                // by 1920 gives 648 by 691 (1920 × 0.36 = 691.2, truncated by the int cast).
                Bitmap bitmapBack = BitmapUtils.getResizedBitmapFromBytes(decodedString, ((int) (StaticValues.screenWidth * 0.60)),
                        (int) (StaticValues.screenHeight * 0.36));
                analysisResult.setResultBitmap(bitmapBack);
            }
        }

        // Only checks that a current routine exists and that both its evening and morning lists
        // are non-null; empty lists still count as ordered items.
        StaticValues.isOrderedItems = loginResponse.getCurrentRoutine() != null && loginResponse.getCurrentRoutine()
                .getEveningProducts() != null && loginResponse.getCurrentRoutine().getMorningProducts() != null;
    }

    /**
     * Opens the product screen for a numeric deep link without any login step, whatever the login
     * state.
     */
    private void callProductActivity() {
        // The screen code is set before the hit is logged, so the hit records the product screen
        // and addAnalytic records the screen held in previousScreenCode.
        StaticValues.currentScreenCode = ScreenCodes.individualProduc;
        AnalyticsUtils.addAnalytic(appContext, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(appContext, StaticValues.currentScreenCode, "");
        Intent intent = new Intent(appContext, ProductActivity.class);
        intent.putExtra("productId", deepLinkProduct);
        startActivity(intent);
        finish();
        //Clears memory/RAM
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Starts every launch path. The session id is cleared first, so no old id survives if the
     * request fails, and the alert's retry button calls this method again.
     */
    private void createCustomerSession() {
        Log.d("DeepLinksTest: ", "-> came to createCustomerSession:");
        StaticValues.sessionID = "";
        SharedPreferenceUtils.setSharedPreferenceValue(appContext, "session_id", "");
        // The coordinates are reset to "0.0" and then read back, so the request carries the values
        // just stored.
        SharedPreferenceUtils.setSharedPreferenceValue(appContext, "latitude", String.valueOf(0.0));
        SharedPreferenceUtils.setSharedPreferenceValue(appContext, "longitude", String.valueOf(0.0));
        final String latitude = SharedPreferenceUtils.getSharedPreferenceString(appContext, "latitude", String
                .valueOf(0.0));
        final String longitude = SharedPreferenceUtils.getSharedPreferenceString(appContext, "longitude", String
                .valueOf(0.0));

        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse baseModel, int requestCode) {
                // Three outcomes: a failed call or null body gives the connectivity message; a 200
                // reply routes onward; any other code shows the server's "Message" field.
                if (baseModel.status && baseModel.response != null) {
                    if (baseModel.statusCode == 200) {
                        createCustomerSessionSuccess(baseModel.response);
                    } else {
                        String ME = "";
                        try {
                            JSONObject jErrorObject = new JSONObject(baseModel.response);
                            // If the body is not JSON or has no "Message", the exception leaves ME
                            // empty and showFailedMessageAlert swaps in the generic "something
                            // went wrong" text.
                            ME = jErrorObject.getString("Message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String message = ME;
                        showFailedMessageAlert(message);
                    }

                } else {
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    showFailedMessageAlert(message);
                }

            }
        });
        serviceManager.createCustomerSession(ServiceManager.CREATE_CUSTOMER_SESSION, latitude, longitude);
    }

    /**
     * Stores the session id in StaticValues and preferences, then routes on deepLinkProduct. Each
     * keyword branch sets its own StaticValues flag only for a logged-in user; logged-out users go
     * to login and the flag stays unset.
     */
    private void createCustomerSessionSuccess(String response) {
        Log.d("DeepLinksTest: ", "-> came to createCustomerSessionSuccess:");
        // Resets the push-token sync marker for every new session, before the session id is even
        // parsed.
        SharedPreferenceUtils.setSharedPreferenceValue(SplashScreenActivity.this, "push_token_synced", 0);
        try {
            JSONObject jObject = new JSONObject(response);
            StaticValues.sessionID = jObject.getString("SessionID");

            Log.i("", "createCustomerSessionSuccess: session id :" + StaticValues.sessionID);

            SharedPreferenceUtils.setSharedPreferenceValue(appContext, "session_id", StaticValues
                    .sessionID);

            // Null reaches here only when handleIntent stored a null path segment or a null
            // "deep_link" extra; it is routed like an empty link.
            if (deepLinkProduct == null) {
                if (Utils.isUserLoggedIn(appContext)) {
                    updateUser();
                } else {
                    moveToLoginActivity();
                }
            } else if (deepLinkProduct.equalsIgnoreCase("order")) {
                if (Utils.isUserLoggedIn(appContext)) {
                    StaticValues.wasWentToResults = true;
                    updateUser();
                } else {
                    moveToLoginActivity();
                }
            } else if (deepLinkProduct.equalsIgnoreCase("order_summary")) {
                if (Utils.isUserLoggedIn(appContext)) {
                    StaticValues.wasWentToResults = true;
                    StaticValues.deepLinkToOrderSummary = true;
                    updateUser();
                } else {
                    moveToLoginActivity();
                }
            } else if (deepLinkProduct.equalsIgnoreCase("consultation")) {
                if (Utils.isUserLoggedIn(appContext)) {
                    StaticValues.isDeeplinkToConsultation = true;
                    updateUser();
                } else {
                    moveToLoginActivity();
                }
            } else if (deepLinkProduct.equalsIgnoreCase("results")) {
                if (Utils.isUserLoggedIn(appContext)) {
                    StaticValues.isDeeplinkToResults = true;
                    updateUser();
                } else {
                    moveToLoginActivity();
                }
            } else if (deepLinkProduct.equalsIgnoreCase("add_payment_info")) {
                if (Utils.isUserLoggedIn(appContext)) {
                    StaticValues.addPaymentInfo = true;
                    updateUser();
                } else {
                    moveToLoginActivity();
                }
            } else if (deepLinkProduct.equalsIgnoreCase("") || deepLinkProduct.length() <= 0) {
                Log.d("DeepLinksTest: ", "-> came to isUserLoggedIn");
                if (Utils.isUserLoggedIn(appContext)) {
                    updateUser();
                } else {
                    moveToLoginActivity();
                }
            } else {
                Log.d("DeepLinksTest: ", "-> came to createCustomerSessionSuccess productName: " +deepLinkProduct);
                try {
                    int productCode = Integer.parseInt(deepLinkProduct);
                    Log.d(TAG, "call product activity code: productCode:" + productCode);

                    deepLinkProduct = String.valueOf(productCode);
                    callProductActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Utils.isUserLoggedIn(appContext)) {
                        updateUser();
                    } else {
                        moveToLoginActivity();
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before the session request, and again from onNewIntent, to fill deepLinkProduct and the
     * campaign and coupon values in StaticValues. It handles a standard VIEW intent with URI data
     * and a custom VIEW.deeplink action with extras.
     */
    private void handleIntent(Intent intent) {
        Log.d("DeepLinksTest: ", "-> came to handleIntent:");
        String action = intent.getAction();
        Uri data = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // utm_campaign is stored only when click_id is present, so a campaign without a click
            // id is ignored.
            if (null != data.getQueryParameter("click_id")) {
                //get the value nd put it in the static var
                StaticValues.clickId = data.getQueryParameter("click_id");
                StaticValues.campaign = data.getQueryParameter("utm_campaign");
            }
            if (null != data.getQueryParameter("couponCode")) {
                //get the value nd put it in the static var
                StaticValues.promocodeApplied = data.getQueryParameter("couponCode");
            }
            // The last path segment becomes the routing value; for a link ending in /42 that is
            // "42", and for a URI with no path it is null.
            deepLinkProduct = data.getLastPathSegment();
            Log.d(TAG, "handleIntent: " + deepLinkProduct);

            try {
                // Normalises numeric values, so "007" becomes "7". A non-numeric segment, or a
                // null one, throws NumberFormatException and the value is kept as it was.
                int productCode = Integer.parseInt(deepLinkProduct);
                Log.d(TAG, "handleIntent: productCode:" + productCode);
                deepLinkProduct = String.valueOf(productCode);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "handleIntent: in the catch " + deepLinkProduct);
            }

            Log.d("DeepLinksTest: ", "-> productName in handleIntent: is " +deepLinkProduct);
        } else if (action != null && action.equals("android.intent.action.VIEW.deeplink")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (null != bundle.getString("click_id")) {
                    //get the value nd put it in the static var
                    StaticValues.clickId = bundle.getString("click_id");
                    StaticValues.campaign = bundle.getString("utm_campaign");
                }
                // Here the routing value comes from the "deep_link" extra instead of the URI; if
                // the bundle is null, deepLinkProduct keeps its earlier value.
                String productName = bundle.getString("deep_link");

                try {
                    int productCode = Integer.parseInt(productName);
                    deepLinkProduct = String.valueOf(productCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    deepLinkProduct = productName;
                    Log.d(TAG, "handleIntent: " + deepLinkProduct);
                }
            }
            Log.d("DeepLinksTest: ", "-> productName in handleIntent: is " +deepLinkProduct);
        }
    }

    private void logUserInfoInCrashlytics() {
        onKeyMetric();

    }

    /**
     * Final step after a successful login. It starts the push-details service, then passes the
     * one-shot deep-link flags to HomeActivity.
     */
    private void moveToHomeActivity() {
        Log.d("Test", "onConversionDataSuccess: screen launched");

        // Start service to save push details in server
        startService(new Intent(SplashScreenActivity.this, SavePushDetailsService.class));

        Intent intent;
        intent = new Intent(appContext, HomeActivity.class);
        // These flags are static: they are cleared once handed on, so they route this start only.
        intent.putExtra("isWentToResults", StaticValues.wasWentToResults);
        intent.putExtra("gotoScreen", StaticValues.deepLinkToOrderSummary);
        intent.putExtra("isDeepLinkToConsultation", StaticValues.isDeeplinkToConsultation);
        intent.putExtra("isDeepLinkToResults", StaticValues.isDeeplinkToResults);
        intent.putExtra("add_payment_info", StaticValues.addPaymentInfo);
        // Clearing all five flags after copying them means a later start of HomeActivity without a
        // deep link does not follow an old route.
        StaticValues.wasWentToResults = StaticValues.deepLinkToOrderSummary = false;
        StaticValues.isDeeplinkToConsultation = StaticValues.isDeeplinkToResults = StaticValues.addPaymentInfo = false;
        startActivity(intent);
        finish();
        //Clears memory/RAM
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Called when the user is not logged in or the login call answers with a code other than 200;
     * nothing is cleared here.
     */
    private void moveToLoginActivity() {
        Log.d("Test", "onConversionDataSuccess: screen launched");
        Intent intent = new Intent(appContext, LoginActivity.class);
        startActivity(intent);
        finish();
        //Clears memory/RAM
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void showFailedMessageAlert(String message) {
        // The text "null" is treated as empty too, since org.json returns it for a JSON null
        // "Message".
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty()) {
            message = getResources().getString(R.string.something_went_wrong) + " " + getResources().getString(R.string.try_again);
        }
        DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry restarts from the session request, even when the failure came from the
                // login call, so a fresh session id is fetched before logging in again.
                createCustomerSession();
            }
        };
        DialogUtils.showAlert(appContext, message, getResources().getString(R.string.retry), onOkClickListener);
    }

    //complete the login call
    private void updateUser() {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setEmail(StaticValues.emailId);
        if (StaticValues.loginType == 1) {
            loginRequest.setPassword(StaticValues.password);
        }
        loginRequest.setLoginTypeID(StaticValues.loginType);

        UnAutherizedHandler.checkSession(1008, appContext);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse baseModel, int requestCode) {
                // Runs for every reply, so the progress bar is hidden whatever the outcome.
                progressBar.setVisibility(View.GONE);
                if (baseModel.status && baseModel.response != null) {
                    if (baseModel.statusCode == 200) {
                        StoreLoginInfoInPrefs(baseModel);

                        // Clear promocode if user selected giftproduct as rec product and already having items in the list
                        if (StaticValues.isOrderedItems && "giftproduct".equalsIgnoreCase(deepLinkProduct)) {
                            StaticValues.promocodeApplied = null;
                        }

                        logUserInfoInCrashlytics();

                        moveToHomeActivity();
                    } else {
                        moveToLoginActivity();
                    }
                } else {
                    String message = appContext.getResources().getString(R.string.please_check_your_internet_connection);
                    showFailedMessageAlert(message);
                }
            }
        });
        serviceManager.loginUser(loginRequest, ServiceManager.LOGIN_USER);

    }

    /**
     * Builds one log message from the throwable's text and each stack frame, one per line. A
     * failure while building it is caught so that only the short message is logged.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {

        try {

            String message = "Exception Message :" + e.getMessage() + "\n" +
                    "Exception Stacktrace : \n";
            for (StackTraceElement traceElement : e.getStackTrace()) {
                message = message + traceElement + "\n";
            }

            e.printStackTrace();
            Log.d(TAG, message);


        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "handleUncaughtException() - " + e.getMessage());
        }
    }

    /**
     * The order matters: the deep link is read before the session request so routing sees it, and
     * the screen size is set up before any login response is decoded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppsFlyerLib.getInstance().start(this);

        Intent data_intent = getIntent();
        // An "isBack" extra reverses the slide direction of the entry transition.
        boolean isBack = data_intent.getBooleanExtra("isBack", false);

        if (isBack) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        appContext = this;

        //Handle Deeplink here
        handleIntent(data_intent);

        try {
            // Logs a Base64 SHA digest of each signing certificate of the app package; a missing
            // package or algorithm is only printed.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.solronix.acneintelligence",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        AnalyticsUtils.initAnalytics();

        Utils.setupScreenDimension(appContext);

        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout splashScreen = (RelativeLayout) inflater.inflate(R.layout.layout_progress, null);
        RelativeLayout progressBarContainer = (RelativeLayout) splashScreen.findViewById(R.id.progress_container);

        TextView appVersion = (TextView) splashScreen.findViewById(R.id.version_txt);
        ImageView loaderIcon = (ImageView) splashScreen.findViewById(R.id.loader_icon_new);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        // change progress bar color
        DialogUtils.updateProgressBarColor(appContext, progressBar, getResources().getColor(R.color.indigo_blue));
        // Fixed 150 by 150 pixel box centred in the container; the bar starts hidden and only the
        // rotating icon shows at first.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBarContainer.addView(progressBar, params);

        // Build version
        View buildView = splashScreen.findViewById(R.id.line);

        if (AppConfig.isDev) {
            appVersion.setText("V." + StaticValues.appVersion + "  ( Test Build )");
            appVersion.setVisibility(View.VISIBLE);
            buildView.setVisibility(View.VISIBLE);
        } else {
            appVersion.setVisibility(View.GONE);
            buildView.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);

        // Turns 720 degrees around the icon's centre each 1000 ms, so two full turns per second,
        // repeating until the activity goes away.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loaderIcon.startAnimation(rotateAnimation);

        setContentView(splashScreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts the asynchronous session and routing chain; the first-open, crash-handler and
        // install tracking below run right after without waiting for it.
        createCustomerSession();


        // The stored key is "fristOpen", spelled that way; reading it with a default of true and
        // writing false right away means FIRST_OPEN is logged only on the first launch.
        boolean isFirstOpen = SharedPreferenceUtils.getSharedPreferenceBoolean(appContext, "fristOpen", true);
        SharedPreferenceUtils.setSharedPreferenceValue(appContext, "fristOpen", false);

        if (isFirstOpen) {
            FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.FIRST_OPEN);
        }


        // The previous handler is kept and called after logging, so the platform's normal crash
        // handling still takes place.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {


            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);


        // Install events go to AppsFlyer and Adjust only while this flag is still at its default
        // of true; it is then set to false.
        boolean isFirstTime = SharedPreferenceUtils.getSharedPreferenceBoolean(appContext, "is_first_time_install", true);
        if (isFirstTime) {
            // To track first time install
            AppsFlyerLib.getInstance().logEvent(appContext, "AI_Install", null);

            AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
            Adjust.trackEvent(event);

            SharedPreferenceUtils.setSharedPreferenceValue(appContext, "is_first_time_install", false);
        }




    }

    /**
     * Hides the progress bar before the activity is destroyed if it is still showing.
     */
    @Override
    protected void onDestroy() {
        //Hide progressbar
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        super.onDestroy();

    }


    /**
     * Sends a Firebase APP_OPEN event with the stored email, the current session id and the
     * locale's country code; it is called only after a successful login, when the session id is
     * set.
     */
    public void onKeyMetric () {
        Bundle params = new Bundle();

        params.putString("emailID", StaticValues.emailId);
        params.putString("sessionID", StaticValues.sessionID);
        params.putString("country", appContext.getResources().getConfiguration().locale.getCountry());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
    }

    /**
     * setIntent makes later getIntent calls return this intent. No new session request starts, so
     * the new deep link changes routing only if the session reply has not been handled yet.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("DeepLinksTest: ", "-> came to onNewIntent:");
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
