/*
 * Runs the app's main screen: a bottom tab bar plus two fragment containers. The tab container is
 * swapped by plain replaces, and a full-screen container stacks settings flows on a named back
 * stack. Screen changes from the tab bar, from init and from the HomeFragmentsListener callbacks
 * go through changeFragment or changeSettingsFragment. These pick a fragment by enum value, store
 * the screen code in StaticValues, log analytics and hand off to setFragment. onCreate reads
 * intent flags that init uses to choose the first screen or to start the consultation activity,
 * whose result returns through onActivityResult. When StaticValues.clickId is non-empty, a web
 * view loads a local page and receives JavaScript calls at checkout steps.
 */
package com.solronix.acneintelligence.activities;

import Models.Purchase;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;
import com.solronix.acneintelligence.fragments.AddOnFragment;
import com.solronix.acneintelligence.fragments.AddressesFragment;
import com.solronix.acneintelligence.fragments.AnalysisResultsFragment;
import com.solronix.acneintelligence.fragments.CurrentAnalysisFragment;
import com.solronix.acneintelligence.fragments.NotificationPreferencesFragment;
import com.solronix.acneintelligence.fragments.OrderDetailsFragment;
import com.solronix.acneintelligence.fragments.OrderHistoryFragment;
import com.solronix.acneintelligence.fragments.OrderSummaryFragment;
import com.solronix.acneintelligence.fragments.OrderSummaryUpsellFragment;
import com.solronix.acneintelligence.fragments.PaymentFragment;
import com.solronix.acneintelligence.fragments.PaymentMethodFragment;
import com.solronix.acneintelligence.fragments.ProductDetailFragment;
import com.solronix.acneintelligence.fragments.ProfileFragment;
import com.solronix.acneintelligence.fragments.ReorderSingleFragment;
import com.solronix.acneintelligence.fragments.ReviewOrderFragment;
import com.solronix.acneintelligence.fragments.RoutineFragment;
import com.solronix.acneintelligence.fragments.SettingsFragment;
import com.solronix.acneintelligence.fragments.ShippingAddressFragment;
import com.solronix.acneintelligence.fragments.ThankYouFragment;
import com.solronix.acneintelligence.fragments.TrackPackageFragment;
import com.solronix.acneintelligence.fragments.UpdatePasswordFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements HomeFragmentsListener {

    /**
     * Log tag shared by the lifecycle, web view and uncaught-exception logging in this activity.
     */
    private static final String TAG = "Home Activity";

    /**
     * Request code passed by checkPermissionByName; onRequestPermissionsResult reacts only to this
     * code, and it opens the consultation activity whatever the grant results are.
     */
    private static final int REQUEST_PERMISSION_RESULT = 100;
    /**
     * Request code used to start the consultation activity; onActivityResult ignores results
     * carrying any other code.
     */
    private static final int GET_RESULT_INTENT = 1;


    /**
     * Error code that callers pass to onResponseError(String, int); only this value shows the
     * unable-to-process-image dialog, and every other code returns without doing anything.
     */
    public static final int NULL_RESULTS = 10;
    public static final String IS_FROM_SETTING = "isFromSettings";
    public static final String ANALYSIS_RESULT = "analysisResult";
    /**
     * Every back stack entry added in this class uses this one name, so popping by this name with
     * POP_BACK_STACK_INCLUSIVE removes all of them at once, not just the top entry.
     */
    private static final String BACK_STACK_ROOT_TAG = "root_fragment";

    /**
     * Static flag, set true in onResume and false in onPause, so it tells whether this activity is
     * currently between those two callbacks.
     */
    public static boolean isAppRunning;
    /**
     * Bundle key for the routine screen: true selects the current-routine screen code with the tab
     * bar shown, while false or a missing key selects the customized routine with the bar hidden.
     */
    public static final String IS_CURRENT_ROUTINE = "isCurrentRoutine";
    /**
     * These four flags and addPaymentInfo are filled from intent extras in onCreate before init
     * runs, and init reads them to decide which screen or activity comes first.
     */
    boolean wentToResults = false;
    boolean gotoScreen = false;
    boolean deepLinkToConsultation = false;
    boolean deepLinkToResults = false;
    boolean addPaymentInfo = false;
    /**
     * Given the local page and a client only when a non-empty click id exists at init time; every
     * JavaScript helper below checks the same condition before calling loadUrl on it.
     */
    private WebView jumbleBerryWebView;


    /**
     * Each constant pairs an index with a maximum severity: acne 10, dryness 5, inflammation 3.
     */
    public enum Features {
        ACNE(0, 10), DRYNESS(1, 5), INFLAMMATION(2, 3);

        int value;
        int maxSeverity;
        Features(int value, int maxSeverity) {

            this.value = value;
            this.maxSeverity = maxSeverity;
        }

        public int getMaxSeverity() {
            return maxSeverity;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The value is what changeFragment switches on and compares with lastScreenValue, so the order
     * matters: moving to a lower value than the last shown screen counts as a backward move, e.g.
     * ROUTINE (3) to PROFILE (0) sets isBack.
     */
    public enum Screens {
        PROFILE(0),SKIN_ANALYSIS(1),RESULTS(2),ROUTINE(3),SETTINGS(4),ADD_ON(5),ORDER_SUMMARY(6),
        SHIPPING_FRAGMENT(7),PAYMENT_FRAGMENT(8),REVIEW_ORDER(9),THANK_YOU(10), SPECIAL_ORDER_SUMMARY(11),
        SINGLE_PRODUCT_DETAILS(12);

        int value;

        Screens(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Values switched on in changeSettingsFragment; some open fragments on the full-screen stack,
     * others start activities or show the sign-out dialog, and the order sets the back-move flag
     * in the same way as Screens.
     */
    public enum SettingsScreen {
        NOTIFICATION_PREFERENCES(0),ADDRESSES(1),PAYMENT_METHODS(2),ORDER_HISTORY(3),
        PASSWORD_UPDATE(4),RATE_APP(5),TERMS_ONDITIONS(6),PRIVACY(7),HELP_FEED_BACK(8),SIGN_OUT(9),HOW_SKIN_ANALYSIS_WORKS(10),HOW_OUR_TREATMENT_WORKS(11),ORDER_DETAILS(12),
        TRACK_PACKAGE(13), REORDER_PRODUCTS_SINGLE(14), ORDER_SUMMARY(15)
        ,PAYMENT(16), REVIEW_ORDER(17), SINGLE_PRODUCT_DETAILS(18), IMAGE_PREVIEW_SCREEN(19);

        int value;

        SettingsScreen(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Found in init and set to GONE there; addBtn and addBtn1 push fragments through onAddFragment
     * and onAddFragment1, and deselectItem turns off checking for the tab group.
     */
    private Button addBtn,removeBtn,addBtn1,deselectItem;
    /**
     * Tab bar handler; setSelectedItemId calls elsewhere in this class also land here, so
     * selecting a tab from code changes the fragment as well.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Makes group 0 checkable again, because the thank-you screen and the deselect button
            // turn checking off; without this the tapped tab would not show as selected.
            navigation.getMenu().setGroupCheckable(0,true,true);
            Bundle bundle = new Bundle();
            switch (item.getItemId()) {
                case R.id.navigation_consult:
                    // The consult tab starts an activity instead of a fragment; returning true
                    // still marks the consult item selected.
                    launchConsultationActivity();
                    return true;

                case R.id.navigation_analysis:
                    changeFragment(Screens.SKIN_ANALYSIS,bundle, false,false);
                    return true;


                case R.id.navigation_routine:
                    // Marks this as the current routine, so changeFragment keeps the tab bar
                    // visible instead of treating it as the customized routine.
                    bundle.putBoolean(IS_CURRENT_ROUTINE,true);
                    changeFragment(Screens.ROUTINE,bundle, false,false);
                    return true;

                case R.id.navigation_profile:
                    changeFragment(Screens.PROFILE,bundle, false,false);
                    return true;

                case R.id.navigation_settings:
                    // A null bundle is allowed here; changeFragment then skips setArguments and
                    // treats the routine flag as false.
                    changeFragment(Screens.SETTINGS,null, false,false);
                    return true;
            }
            // Unknown item ids return false, which leaves the bar's selection unchanged.
            return false;
        }

    };


  /**
   * Starts at -1, so the first changeFragment call never matches and always builds a fragment;
   * afterwards it holds the last Screens value shown, and a repeated request for it is skipped
   * unless forceChange is set.
   */
  int lastScreenValue = -1;
  /**
   * Used only to decide the back-move flag for settings screens; unlike lastScreenValue, it never
   * blocks a repeated request.
   */
  int lastSettingsScreenValue = -1;

    private FragmentManager frgManager;
    private BottomNavigationView navigation, dummyNavigationView;
    private FloatingActionButton consultFab;
    private CoordinatorLayout navigationLayout;
    /**
     * Set to this activity at the start of init, which onCreate calls before any of the navigation
     * code here uses it.
     */
    private Context context;
    /**
     * Hidden in init but still rewritten with the back stack entry count after each transaction in
     * this class.
     */
    private TextView backStackCount;
    /**
     * Created in setupPushReceiver during init and registered only between onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver localeChangeReceiver;

    /**
     * Calls the page's AddPaymentInfo function through a javascript: URL; it runs when the
     * review-order screen is built, and only when a click id exists.
     */
    private void AddPaymentInfo() {
        String clickId = StaticValues.clickId;
        if (clickId != null && clickId.length() > 0) {

            jumbleBerryWebView.loadUrl("javascript:AddPaymentInfo();");
        }
    }

    /**
     * Calls the page's InitiateCheckout function each time the shipping address screen is built,
     * again only with a non-empty click id.
     */
    private void InitiateCheckout() {
        String clickId = StaticValues.clickId;
        if (clickId != null && clickId.length() > 0) {
            jumbleBerryWebView.loadUrl("javascript:InitiateCheckout();");
        }

    }


    /**
     * Passes the order id to the page's addPurchase function; JSONObject.quote wraps it in double
     * quotes and escapes special characters, so an id like 12"3 arrives as the string literal
     * "12\"3" instead of breaking the script.
     */
    private void addPurchase(String orderId) {

        String clickId = StaticValues.clickId;
        if (clickId != null && clickId.length() > 0) {
            jumbleBerryWebView.loadUrl("javascript:addPurchase(" + JSONObject.quote(orderId) +  ");");
        }
    }

    private void changeFragment(Screens screen,Bundle bundle, boolean forceChange,boolean isFullScreen){
        // Skips everything, including analytics, when the requested screen is already the last one
        // shown, unless forceChange is set; e.g. tapping the profile tab twice finds 0 == 0 and
        // returns.
        if(lastScreenValue != screen.getValue() || forceChange) {

            // Each case below picks the fragment, the analytics screen code, and whether the tab
            // bar shows; some cases also send a page event to the web view.
            int currentScreenCode = -1;
            Fragment nextFragment = null;
            switch (screen.getValue()) {
                case 0:
                    currentScreenCode = ScreenCodes.profile;
                    nextFragment = ProfileFragment.newInstance();
                    showBottomNavigation();
                    break;
                case 1:
                    currentScreenCode = ScreenCodes.currentAnalysis;
                    nextFragment = CurrentAnalysisFragment.newInstance();
                    showBottomNavigation();

                    break;
                case 2:
                    currentScreenCode = ScreenCodes.results;
                    nextFragment = AnalysisResultsFragment.newInstance();
                    // Sends the view-content event to the page each time the results screen is
                    // built.
                    sendViewContent();
                    hideBottomNavigation();
                    break;
                case 3:
                    nextFragment = RoutineFragment.newInstance();
                    // A null bundle or a missing key reads as false, so the routine screen then
                    // takes the customized path and hides the tab bar.
                    if (bundle != null ? bundle.getBoolean(IS_CURRENT_ROUTINE) : false) {
                        currentScreenCode = ScreenCodes.currentRoutine;
                        showBottomNavigation();
                    } else {
                        currentScreenCode = ScreenCodes.customizedRoutine;
                        hideBottomNavigation();
                    }
                    break;
                case 4:
                    currentScreenCode = ScreenCodes.settings;
                    nextFragment = SettingsFragment.newInstance();
                    showBottomNavigation();
                    break;
                case 5:
                    nextFragment = AddOnFragment.newInstance();
                    currentScreenCode = ScreenCodes.addOns;
                    hideBottomNavigation();
                    break;
                case 6:
                    nextFragment = OrderSummaryFragment.newInstance();
                    currentScreenCode = ScreenCodes.orderSummary;
                    hideBottomNavigation();
                    break;
                case 7:
                    nextFragment = ShippingAddressFragment.newInstance();
                    // The checkout-start event fires whenever this screen is built, not only the
                    // first time.
                    InitiateCheckout();
                    currentScreenCode = ScreenCodes.shippingAddress;
                    hideBottomNavigation();
                    break;
                case 8:
                    currentScreenCode = ScreenCodes.payment;
                    nextFragment = PaymentFragment.newInstance();
                    hideBottomNavigation();
                    break;
                case 9:
                    nextFragment = ReviewOrderFragment.newInstance();
                    currentScreenCode = ScreenCodes.reviewOrder;
                    // The payment-info event fires as the review screen is built, that is, after
                    // payment has been entered.
                    AddPaymentInfo();
                    hideBottomNavigation();
                    break;
                case 10:
                    nextFragment = ThankYouFragment.newInstance();
                    // Reads the order id from StaticValues, so that value must be set before the
                    // thank-you screen is requested.
                    addPurchase(StaticValues.orderId);
                    currentScreenCode = ScreenCodes.thankYou;
                    // Turns off checking for the tab group so no tab looks selected on the
                    // thank-you screen; the tab listener turns it back on at the next tap.
                    navigation.getMenu().setGroupCheckable(0,false,true);

                    // Shows the bar 200 ms later instead of right away. new Handler() binds to the
                    // calling thread's looper, so this method has to run on a looper thread, which
                    // in practice is the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showBottomNavigation();
                        }
                    }, 200);

                    break;

                case 11:
                    nextFragment = OrderSummaryUpsellFragment.newInstance();
                    currentScreenCode = ScreenCodes.specialOrderSummary;
                    hideBottomNavigation();
                    break;

                    case 12:
                    nextFragment = ProductDetailFragment.newInstance();
                    currentScreenCode = ScreenCodes.individualProduc;
                    hideBottomNavigation();
                    break;
            }

            // Stored before the analytics calls so addHitAnalytic logs the new screen code, not
            // the old one.
            StaticValues.currentScreenCode = currentScreenCode;


            // Both analytics calls run whether or not a fragment was built.
            AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
            AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");


            if (nextFragment != null) {
                if (bundle != null) {
                    nextFragment.setArguments(bundle);
                }
                boolean isBack = false;
                // Example: from SETTINGS (4) to PROFILE (0), 4 > 0, so isBack is true.
                if (lastScreenValue > screen.getValue()) isBack = true;

                // Updated only when a fragment exists, so the skip check above always compares
                // against a screen that was actually shown.
                lastScreenValue = screen.getValue();

                if(currentScreenCode == ScreenCodes.settings){
                    //settings Menu
                    showBottomNavigation();
                }

                // isFullScreen becomes addToBackStack and animation is always requested; every
                // call in this class passes false, which in setFragment skips the animated block
                // and reaches the plain replace of the tab container, with no back stack entry.
                setFragment(nextFragment, isBack,isFullScreen,true);
            }
        }
    }


    /**
     * Has no same-screen check like changeFragment, so each call that builds a fragment adds
     * another entry to the full-screen stack.
     */
    private void changeSettingsFragment(SettingsScreen screen,Bundle bundle, boolean forceChange){
        // Stays -1 for RATE_APP and for HELP_FEED_BACK, which has no case below, and that -1 is
        // then stored and logged after the switch.
        int currentScreenCode = -1;
            Fragment nextFragment = null;
            switch (screen.getValue()) {
                case 3:
                     currentScreenCode = ScreenCodes.orderHistory;
                    nextFragment = OrderHistoryFragment.newInstance();
                    break;
                case 0:
                    currentScreenCode = ScreenCodes.notificationPreferences;
                    nextFragment = NotificationPreferencesFragment.newInstance();
                    break;

                case 1:
                    currentScreenCode = ScreenCodes.shippingAddressUpdate;
                    nextFragment = AddressesFragment.newInstance();
                    break;
                case 2:
                    currentScreenCode = ScreenCodes.paymentMethodUpdate;
                    nextFragment = PaymentMethodFragment.newInstance();
                    break;

                case 4:
                    currentScreenCode = ScreenCodes.updatePassword;
                    nextFragment = UpdatePasswordFragment.newInstance();
                    break;
                case 5:
                    //rate app
                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
                    Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                    gotoPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // If nothing handles the flagged intent, the same URL is retried without
                    // flags; a second ActivityNotFoundException is not caught here.
                    try {
                        startActivity(gotoPlayStore);
                    } catch (ActivityNotFoundException e) {
                        //fallback when the first intent cannot be handled
                        Intent openPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        startActivity(openPlayStore);
                    }
                    break;
                case 6:
                    currentScreenCode = ScreenCodes.terms;
                    Intent i = new Intent(context, TermsActivity.class);
                    // StaticValues.currentScreenCode is only updated after the switch, so this
                    // extra carries the screen that was showing, such as settings, not
                    // ScreenCodes.terms.
                    i.putExtra("callingScreenCode", StaticValues.currentScreenCode);
                    startActivity(i);
                    break;
                case 7:
                    currentScreenCode = ScreenCodes.privacyPolicy;
                    Intent privacyIntent = new Intent(context, PrivacyActivity.class);
                    privacyIntent.putExtra("callingScreenCode", StaticValues.currentScreenCode);
                    startActivity(privacyIntent);
                    break;
                case 9:
                    //SIGN_OUT
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
                    Typeface robotoMedium = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
                    CustomTFSpan mSpan = new CustomTFSpan(robotoMedium);
                    SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
                    title.setSpan(mSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setTitle(title)
                            .setMessage(getResources().getString(R.string.do_you_want_to_logout))
                            .setNegativeButton(getResources().getString(R.string.no), null)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // After a 100 ms delay it logs the user out, then resets the
                                    // static cart state: addedProduct becomes null and both order
                                    // summary lists become empty. It then returns to the splash
                                    // screen and finishes this activity.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.logOutUser(context);

                                            AddOnFragment.addedProduct = null;
                                            OrderSummaryFragment.addedProducts = new ArrayList<>();
                                            OrderSummaryFragment.upsellProductsNotAdded= new ArrayList<>();
                                            Intent i = new Intent(context, SplashScreenActivity.class);
                                            i.putExtra("isBack", true);
                                            startActivity(i);

                                            finish();
                                            // These only request a garbage collection; the runtime
                                            // may ignore them.
                                            System.gc();
                                            Runtime.getRuntime().gc();
                                        }
                                    }, 100);

                                }

                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                    case 10:
                    //  HOW_SKIN_ANALYSIS_WORKS
                    currentScreenCode = ScreenCodes.howAnalysisWork;
                    // Activity-only cases leave nextFragment null, so no fragment is added and
                    // lastSettingsScreenValue keeps its old value.
                    startActivity(new Intent(context, HowAnalysisWorksActivity.class));
                    break;

                    case 11:
                        //  HOW_OUR_TREATMENT_WORKS
                        currentScreenCode = ScreenCodes.howOurTreatmentWorks;
                        startActivity(new Intent(context, HowOurTreatmentWorksActivity.class));
                        break;

                case 12:
                    currentScreenCode = ScreenCodes.orderDetails;
                    nextFragment = OrderDetailsFragment.newInstance();
                    break;

                case 13:
                    currentScreenCode = ScreenCodes.trackPackage;
                    nextFragment = TrackPackageFragment.newInstance();
                    break;

                case 14:
                    currentScreenCode = ScreenCodes.singleProduct;
                    nextFragment = ReorderSingleFragment.newInstance();
                    break;


                case 15:
                    currentScreenCode = ScreenCodes.orderSummary;
                    nextFragment = OrderSummaryFragment.newInstance();
                    break;

                case 16:
                    currentScreenCode = ScreenCodes.payment;
                    nextFragment = ReorderSingleFragment.newInstance();
                    break;

                case 17:
                    currentScreenCode = ScreenCodes.reviewOrder;
                    nextFragment = ReviewOrderFragment.newInstance();
                    break;

                case 18:
                    currentScreenCode = ScreenCodes.individualProduc;
                    nextFragment = ProductDetailFragment.newInstance();
                    break;

                case 19:
                    currentScreenCode = ScreenCodes.imagePreviewActivity;

                    // The image preview opens as a separate activity; only the screen code and
                    // analytics change here.
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    startActivity(intent);
                    break;
            }

            // Stored and logged even for cases that only started an activity or showed the dialog.
            StaticValues.currentScreenCode = currentScreenCode;

            AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
            AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");

            if (nextFragment != null) {
                if (bundle != null) {
                    nextFragment.setArguments(bundle);
                }

                boolean isBack = false;
                if (lastSettingsScreenValue > screen.getValue()) isBack = true;
                lastSettingsScreenValue = screen.getValue();

                // With addToBackStack true and animation false, setFragment skips its first block
                // and adds the fragment to the full-screen holder as a named back stack entry,
                // above the tab screen.
                setFragment(nextFragment, isBack,true,false);
            }
    }

    @Override
    public void onBackToSettings(boolean isOrderSummary) {
        // Pops first, then checks 500 ms later whether order history should reload. The lookup
        // casts whatever sits in the full-screen holder, and a missing or different fragment
        // raises an exception that is caught and printed.
        onRemoveFragment(isOrderSummary);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(StaticValues.isReloadHistory){
                    try {
                        OrderHistoryFragment orderHistoryFragment =  ((OrderHistoryFragment)getSupportFragmentManager().findFragmentById(R.id.full_screen_fragment_holder));
                        orderHistoryFragment.UpdateData();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    /**
     * sets up the views, the bottom navigation bar actions and the first screen to show
     */
    private void init() {
        // Assigned first because everything below, including the fragment changes and dialogs,
        // uses this field.
        context = this;
        frgManager = getSupportFragmentManager();


        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        dummyNavigationView = (BottomNavigationView) findViewById(R.id.navigation_dummy);
        navigationLayout = (CoordinatorLayout) findViewById(R.id.bottom_bar_container);
        // The listener is attached before the setSelectedItemId calls further down, so those calls
        // also switch fragments.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        consultFab  =  (FloatingActionButton) findViewById(R.id.fab);
        consultFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchConsultationActivity();
            }
        });

        backStackCount = ((TextView)findViewById(R.id.pop_stack_count));
        addBtn = (Button) findViewById(R.id.add_button);
        removeBtn = (Button) findViewById(R.id.remove_button);
        addBtn1 = (Button) findViewById(R.id.add_button_one);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddFragment();
            }
        });
        addBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddFragment1();
            }
        });
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });



        deselectItem = (Button) findViewById(R.id.desect);
        deselectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.getMenu().setGroupCheckable(0,false,true);
            }
        });

        // All five helper controls are hidden right after wiring, and their listeners stay
        // attached.
        addBtn.setVisibility(View.GONE);
        addBtn1.setVisibility(View.GONE);
        removeBtn.setVisibility(View.GONE);
        backStackCount.setVisibility(View.GONE);
        deselectItem.setVisibility(View.GONE);

        Utils.setupScreenDimension(context);

        // Creates the push receiver now; onCreate runs init before onResume, so the receiver
        // exists by the time onResume registers it.
        setupPushReceiver();

        // Looked up before the first changeFragment below: its screens call into this view when a
        // click id exists.
        jumbleBerryWebView = (WebView) findViewById(R.id.jumble_berry_web_view);

        // Takes entry 0 of the consultation history as the current analysis result; with an empty
        // or missing history the previous value stays.
        if(StaticValues.loginResponse!=null && StaticValues.loginResponse.getConsultationHistory()!=null && StaticValues.loginResponse.getConsultationHistory().size() > 0){
            StaticValues.analysisResult =  StaticValues.loginResponse.getConsultationHistory().get(0);
        }

        // Users without ordered items go through the results and consultation flow below, while
        // users with orders land on the profile tab or the payment methods screen.
        if (!StaticValues.isOrderedItems) {


                // Hides the bar first; the screen chosen below sets its visibility again, and
                // launching the consultation leaves it hidden.
                hideBottomNavigation();
                if(StaticValues.loginResponse!=null && StaticValues.loginResponse.getConsultationHistory()!=null && StaticValues.loginResponse.getConsultationHistory().size() > 0){
                    //has results
                    if(wentToResults){
                        Bundle bundle = new Bundle();
                        // Resets the add-on list to a new empty list, then copies the saved
                        // add-ons from the analysis result. The special summary is used when that
                        // list is non-null, and the plain summary when it is null.
                        if(gotoScreen){
                            AddOnFragment.addedProduct = new ArrayList<>();
                            if(StaticValues.analysisResult.getSelectedAddons() != null) {
                                AddOnFragment.addedProduct.addAll(StaticValues.analysisResult.getSelectedAddons());
                                changeFragment(Screens.SPECIAL_ORDER_SUMMARY, bundle, false, false);
                            } else {
                                changeFragment(Screens.ORDER_SUMMARY, bundle, false, false);
                            }
                        } else {
                            // Resumes a saved purchase: payment if it already has a shipping
                            // address, shipping if it doesn't, otherwise the results screen.
                            int destination = determineWhereToGo();
                            if (destination == ScreenCodes.payment) {
                                changeFragment(Screens.PAYMENT_FRAGMENT,bundle, false,false);
                            } else if (destination == ScreenCodes.shippingAddress) {
                                changeFragment(Screens.SHIPPING_FRAGMENT,bundle, false,false);
                            }else {
                                changeFragment(Screens.RESULTS,bundle, false,false);
                            }
                        }
                    } else if (deepLinkToResults) {
                        Bundle bundle = new Bundle();
                        changeFragment(Screens.RESULTS, bundle, false, false);
                    }
                    else if(deepLinkToConsultation){
                        launchConsultationActivity();
                    }
                    else {
                            //ask user if you want to take session
                        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(StaticValues.loginResponse!=null && StaticValues.loginResponse.getConsultationHistory()!=null && StaticValues.loginResponse.getConsultationHistory().size() > 0){
                                    StaticValues.analysisResult =  null;
                                }
                                launchConsultationActivity();

                            }
                        };

                        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                changeFragment(Screens.RESULTS,bundle, false,false);

                            }
                        };

                        DialogUtils.showAlert(context, context.getResources().getString(R.string.take_session_alert),
                                context.getResources().getString(R.string.yes),yesListener, context.getResources().getString(R.string.no),noListener );
                    }
                } else {
                    //no results
                    launchConsultationActivity();
                }

        } else {
            if(addPaymentInfo){
                // Selecting the settings tab goes through the tab listener, which replaces the tab
                // fragment; the payment methods screen is then stacked on top in the full-screen
                // holder.
                navigation.setSelectedItemId(R.id.navigation_settings);
                showBottomNavigation();
                onChangeSettingsScreen(SettingsScreen.PAYMENT_METHODS, null, false);
            }else {
                // Selecting the profile tab goes through the listener, which builds the profile
                // fragment.
                navigation.setSelectedItemId(R.id.navigation_profile);
                showBottomNavigation();
            }
        }

        // Users with ordered items; the branch above launches it for the others.
        if(StaticValues.isOrderedItems && deepLinkToConsultation){
            launchConsultationActivity();
        }




        // Replaces the handler for every thread in the process. Errors are passed to
        // handleUncaughtException and then to the handler set earlier.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is read before this set call; reading it afterwards would return
        // this wrapper and make it call itself.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t,e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });

        // Web view setup happens only with a non-empty click id, so with none the page is never
        // loaded and every event helper skips loadUrl.
        String clickId = StaticValues.clickId;
        if (clickId != null && clickId.length() > 0) {
            jumbleBerryWebView.loadUrl("file:///android_asset/jumbleberry.html");
            jumbleBerryWebView.getSettings().setJavaScriptEnabled(true);
            jumbleBerryWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String clickId = StaticValues.clickId;
                    if(clickId != null && clickId.length()>0) {
                        loadWithCustomHitID(StaticValues.clickId);
                        Log.d(TAG, "onPageFinished: click id " + StaticValues.clickId);
                    }
                }


                @Override
                public void onReceivedHttpError (WebView view,
                                                 WebResourceRequest request, WebResourceResponse errorResponse) {

                    // HTTP errors are only logged; the default handling in the superclass still
                    // runs.
                    Log.d(TAG,"onReceivedHttpError: " + request.toString() + "response " +errorResponse.toString());
                    super.onReceivedHttpError(view, request, errorResponse);
                }

            });
        }

    }

    /**
     * function which defines the action for click of consultation button as well as fab
     */
    private void launchConsultationActivity(){
        // Saves isOrderedItems under this preference key each time a consultation is launched,
        // then opens the activity.
        SharedPreferenceUtils.setSharedPreferenceValue(context,"how_acne_intel_works_displayed",StaticValues.isOrderedItems);
        openCamActivity();
    }


    /**
     * function which opens the ConsultationActivity for a result
     */
    private void openCamActivity(){
        // Started for a result with GET_RESULT_INTENT, so its outcome returns to onActivityResult
        // below.
        Intent intent = new Intent(context, ConsultationActivity.class);
        startActivityForResult(intent, GET_RESULT_INTENT);
    }

    /**
     * function which defines the action for over riding onActivityResult of ConsultationActivity to open Results Screen of user
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // RESULT_OK (-1) shows the results screen when an analysis result exists, and
            // otherwise the consultation prompt. Code 0 (RESULT_CANCELED) and 1
            // (RESULT_FIRST_USER) both select the profile tab, and any other code does nothing.
            if (requestCode == GET_RESULT_INTENT) {
                if (resultCode == RESULT_OK) {
                    if(StaticValues.analysisResult != null) {
                        Bundle bundle = new Bundle();
                        if (!StaticValues.isOrderedItems) {
                            changeFragment(Screens.RESULTS, bundle, false, false);
                        } else {
                           changeFragment(Screens.RESULTS, bundle, false, false);
                        }
                    } else {
                        showGotoConsultationAlert();
                    }
                } else if (resultCode == 0) {
                    // Selecting the tab goes through the tab listener, which builds the profile
                    // fragment and shows the bar again.
                    navigation.setSelectedItemId(R.id.navigation_profile);
                }
                else if (resultCode == 1) {
                    navigation.setSelectedItemId(R.id.navigation_profile);
                }
            }
    }


    @Override
    public void openConultation() {
        launchConsultationActivity();
    }

    /**
     * True on API 23 and above, the levels where permissions are granted at run time.
     */
    private boolean hasRuntimePermissions() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Below API 23 every permission counts as granted; from 23 up it depends on the actual
     * permission check.
     */
    private boolean hasPermission(String permission) {
        return !hasRuntimePermissions() || PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Opens the consultation activity on this request code without reading grantResults, so a
        // denial also leads there.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case (REQUEST_PERMISSION_RESULT): {
                openCamActivity();
                break;
            }
        }
    }
    private void checkPermissionByName(@NonNull String[] permissions) {
        // requestPermissions exists only from API 23; on older devices nothing is requested and no
        // permission callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_PERMISSION_RESULT);
        }
    }


    /**
     * function which  defines the show  Bottom Navigations
     */
    private void showBottomNavigation(){
        // The real bar, the dummy bar and their container are always toggled together, so none of
        // them is left showing alone.
        navigation.setVisibility(View.VISIBLE);
        dummyNavigationView.setVisibility(View.VISIBLE);
        navigationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * function which  defines the hide  Bottom Navigations
     */
    private void hideBottomNavigation(){
        // GONE instead of INVISIBLE also frees the bar's space for the fragment above it.
        navigation.setVisibility(View.GONE);
        dummyNavigationView.setVisibility(View.GONE);
        navigationLayout.setVisibility(View.GONE);

    }

    /**
     * function which  defines the show to move to how acne  works screen
     */
    @Override
    public void moveToHowAcneIntelWorks() {
        // Opened as a plain activity; nothing on this screen changes and no result comes back.
        startActivity(new Intent(context, HowAcneIntelligenceWorksActivity.class));
    }

    private void setFragment(Fragment fragment, boolean isBackMovement, boolean addToBackStack, boolean animationRequired) {
        // Flag combinations: addToBackStack true adds the fragment to the full-screen holder with
        // a named back stack entry, and false replaces the tab container. The animated replace
        // runs only when both flags are true, and it then also reaches the add branch. Null
        // fragments are ignored.
        try {
            if (fragment != null) {
                if(animationRequired && addToBackStack) {
                    if (isBackMovement) {
                        frgManager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left)
                                .replace(R.id.frame_fragmentHolder, fragment).commitAllowingStateLoss();
                    } else {
                        frgManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                                .replace(R.id.frame_fragmentHolder, fragment).commitAllowingStateLoss();
                    }
                }

                // Adding instead of replacing keeps the tab screen underneath, so popping the
                // entry reveals it again. commit() throws if the activity state was already saved,
                // and the catch below absorbs that.
                if (addToBackStack) {

                    frgManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                            R.anim.slide_in_left, R.anim.slide_out_right)
                            .add(R.id.full_screen_fragment_holder, fragment).addToBackStack(BACK_STACK_ROOT_TAG).commit();
                    // Commits run asynchronously, so this count is read before the entry just
                    // queued is applied and can lag by one.
                    backStackCount.setText("" + frgManager.getBackStackEntryCount());
                } else {
                    // commitAllowingStateLoss lets the replace go ahead even after state is saved,
                    // at the risk of losing this change if the activity is restored.
                    frgManager.beginTransaction().replace(R.id.frame_fragmentHolder, fragment).commitAllowingStateLoss();
                    backStackCount.setText("" + frgManager.getBackStackEntryCount());
                }
                System.gc();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * function which  defines the show to move to Splash Screen
     */
    @Override
    public void moveToSplashScreen() {
        // Returns to the splash screen with isBack set, finishes this activity, and requests
        // garbage collection.
        Intent i = new Intent(context, SplashScreenActivity.class);
        i.putExtra("isBack", true);
        startActivity(i);
        finish();
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * function which  defines the  action  onCreate function of Home Screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; called later, requestFeature
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        // Locks the screen to portrait and keeps the display on for as long as this window is
        // visible.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 21 and below the window is also made fullscreen with inset decor; KEEP_SCREEN_ON
        // is already set above.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        }
        Intent intentExtra = getIntent();
        // isBack only picks the entry slide direction: true slides in from the left, as when
        // returning, and false slides in from the right.
        boolean isBack = intentExtra.getBooleanExtra("isBack", false);
        wentToResults = intentExtra.getBooleanExtra("isWentToResults",false);
        gotoScreen = intentExtra.getBooleanExtra("gotoScreen", false);
        deepLinkToConsultation = intentExtra.getBooleanExtra("isDeepLinkToConsultation", false);
        deepLinkToResults = intentExtra.getBooleanExtra("isDeepLinkToResults", false);
        // Without the extra, the default comes from StaticValues.addPaymentInfo instead of false.
        addPaymentInfo = intentExtra.getBooleanExtra("add_payment_info", StaticValues.addPaymentInfo);

        if (isBack) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // Runs last because init reads every flag set above.
        init();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app with
        // the matching action reach the receivers, and only while resumed.
        isAppRunning = true;
        LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver), new IntentFilter("com.service.result"));
        LocalBroadcastManager.getInstance(this).registerReceiver((localeChangeReceiver), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        StaticValues.isAppFocused = true;
        Log.d(TAG,"onresume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters in the paired callback so no receiver outlives the resumed period.
        isAppRunning = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localeChangeReceiver);
        StaticValues.isAppFocused = false;
        Log.d(TAG,"onpause");
    }


    /**
     * function which  defines the  action  dispatchTouchEvent of Home Screen on touch event outside text field
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down outside the focused text field, clears focus and hides the keyboard; the
        // event is still passed to super, so the tap reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText || v instanceof TextInputLayout) {

                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    /**
     * Adds an addresses fragment to the tab container as a back stack entry; the count is re-read
     * 100 ms later instead of right after the asynchronous commit.
     */
    public void onAddFragment() {
        frgManager.beginTransaction().add(R.id.frame_fragmentHolder, new AddressesFragment())
                .addToBackStack(BACK_STACK_ROOT_TAG).commit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backStackCount.setText(""+frgManager.getBackStackEntryCount());
            }
        }, 100);

    }

    /**
     * Same as onAddFragment, but with a payment method fragment.
     */
    public void onAddFragment1() {
        frgManager.beginTransaction().add(R.id.frame_fragmentHolder, new PaymentMethodFragment())
                .addToBackStack(BACK_STACK_ROOT_TAG).commit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backStackCount.setText(""+frgManager.getBackStackEntryCount());
            }
        }, 100);

    }

    public void onRemoveFragment(boolean isOrderSummary) {
        try {
            frgManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);

            // The decision uses AnalyticsUtils.previousScreenCode, not the fragment on top. Track
            // package, order details, order summary, payment method update, and review order
            // unless isOrderSummary, pop only the top entry. Any other code clears the whole stack
            // and sets the code to settings.
            if(AnalyticsUtils.previousScreenCode == ScreenCodes.trackPackage || AnalyticsUtils.previousScreenCode == ScreenCodes.orderDetails ||
                 (AnalyticsUtils.previousScreenCode == ScreenCodes.reviewOrder && !isOrderSummary) ||  AnalyticsUtils.previousScreenCode == ScreenCodes.orderSummary || AnalyticsUtils.previousScreenCode == ScreenCodes.paymentMethodUpdate){
                //only remove above
                frgManager.popBackStack();
                // Sets the code to the parent screen: order history after details or tracking,
                // order summary after review, single product after summary; payment method update
                // leaves the code unchanged.
                if( AnalyticsUtils.previousScreenCode == ScreenCodes.orderDetails || AnalyticsUtils.previousScreenCode == ScreenCodes.trackPackage){
                    StaticValues.currentScreenCode = ScreenCodes.orderHistory;
                } else if(AnalyticsUtils.previousScreenCode == ScreenCodes.reviewOrder){
                    //back to edit
                    StaticValues.currentScreenCode = ScreenCodes.orderSummary;
                } else if(AnalyticsUtils.previousScreenCode == ScreenCodes.orderSummary){
                    //clicking product or back to edit
                    StaticValues.currentScreenCode = ScreenCodes.singleProduct;
                }
            } else {
                //remove all
                frgManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                StaticValues.currentScreenCode = ScreenCodes.settings;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backStackCount.setText(""+frgManager.getBackStackEntryCount());
                }
            }, 100);

            // Logged after the code update, so the hit records the screen returned to.
            AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
            AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // While full-screen entries exist, back pops them through onRemoveFragment; with none
        // left, it asks before exiting.
        if (frgManager.getBackStackEntryCount() > 0) {
            onRemoveFragment(false);
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
            Typeface robotoMedium = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
            CustomTFSpan mSpan = new CustomTFSpan(robotoMedium);
            SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
            title.setSpan(mSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setTitle(title)
                    .setMessage(getResources().getString(R.string.are_sure_want_to_exit_msg))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    backStackCount.setText(""+frgManager.getBackStackEntryCount());
                                }
                            }, 100);
                            // Calls the base implementation directly; calling onBackPressed here
                            // would run this override again and show the dialog once more.
                            HomeActivity.super.onBackPressed();
                        }

                    }).create().show();
        }
    }

    /**
     * Receive push Notification
     */


    public void setupPushReceiver(){
        // Shows each message extra through Utils; HomeActivity.this.context is used because the
        // parameter named context hides the field.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("com.service.message");
                Utils.showPushMessage(HomeActivity.this.context,msg);

            }
        };
    }


    @Override
    public void onChangeScreen(Screens select, Bundle bundle, boolean forceChange, boolean isFullScreen) {
        // Changes the fragment first, then selects the tab. The tab listener then calls
        // changeFragment again, which does nothing because lastScreenValue already matches; e.g.
        // PROFILE sets it to 0, and the listener's repeat request for 0 is skipped.
        changeFragment(select,bundle, false,false);
        switch (select.getValue()){
            case 0:
                navigation.setSelectedItemId(R.id.navigation_profile);
                break;
            case 1:
                navigation.setSelectedItemId(R.id.navigation_analysis);
                break;
            // Only the current routine has a tab, so a customized routine leaves the tab selection
            // as it is.
            case 3:
                if (bundle != null ? bundle.getBoolean(IS_CURRENT_ROUTINE) : false) {
                    navigation.setSelectedItemId(R.id.navigation_routine);
                }
                break;

            case 4:
                String subStatus = StaticValues.loginResponse.getSubscriptionStatus();
                // compareTo returning 0 means an exact, case-sensitive match with Pause.
                if(subStatus.compareTo("Pause") == 0)
                navigation.setSelectedItemId(R.id.navigation_settings);
                break;
        }

    }

    @Override
    public void onChangeSettingsScreen(SettingsScreen select, Bundle bundle, boolean forceChange) {
        // Passes every argument through; the settings screens have no tab to select.
        changeSettingsFragment(select,bundle, forceChange);
    }

    @Override
    public void onResponseError() {
        // Returns to the splash screen with isBack set, finishes this activity, and requests
        // garbage collection, the same steps as moveToSplashScreen.
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("isBack", true);
        startActivity(intent);
        finish();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResponseError(String message, int errorCode) {
        if (errorCode == NULL_RESULTS) {
            // runOnUiThread lets callers on any thread trigger the dialog; Yes launches a new
            // consultation.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new android.app.AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
                            .setMessage(getResources().getString(R.string.unable_to_process_image))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    launchConsultationActivity();
                                }
                            }).create().show();
                }
            });
        }
    }

    /**
     * Yes calls the base back handling right away, and 100 ms later selects the consult tab, which
     * runs the tab listener and so launchConsultationActivity; the dialog can't be cancelled by
     * tapping outside it.
     */
    private void showGotoConsultationAlert(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        Typeface robotoMedium = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan mSpan = new CustomTFSpan(robotoMedium);
        SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
        title.setSpan(mSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(title)
                .setMessage(getResources().getString(R.string.Please_do_consultation))
                .setNegativeButton(android.R.string.no, null)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigation.setSelectedItemId(R.id.navigation_consult);
                            }
                        }, 100);
                        HomeActivity.super.onBackPressed();
                    }

                });

        android.app.AlertDialog dialog  = builder.create();
        dialog.show();
    }

    /**
     * logs an uncaught exception with its stack trace
     */
    public void handleUncaughtException(Thread t, Throwable e) {
        try {

            // Builds one string from the message plus one line for each stack frame of the
            // top-level throwable; causes are not included.
            String trace = "Exception Message :"+e.getMessage()+ "\nException Stacktrace : \n";
            for(StackTraceElement item : e.getStackTrace()){
                trace+= item+"\n";
            }

            e.printStackTrace();
            Log.d(TAG,trace);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG,"handleUncaughtException() - " + e.getMessage());
        }
    }


    private int determineWhereToGo() {
        // A purchase held in memory goes to results. Otherwise the JSON saved under purchase_info
        // is parsed: with a shipping address it goes to payment, and without one to shipping. An
        // empty string or a null parse goes to results.
        if(StaticValues.purchase != null){
            return  ScreenCodes.results;
        } else {
            String responseStr = SharedPreferenceUtils.getSharedPreferenceString(context, "purchase_info", "");
            if (responseStr != null && responseStr.length() > 0) {
                // For a non-generic class this TypeToken gives the same type as Purchase.class.
                Type type = new TypeToken<Purchase>() {
                }.getType();
                Gson gson = new Gson();
                Purchase purchase = gson.fromJson(responseStr, type);
                if (purchase != null) {
                    if(purchase.getShippingAddress() != null) {
                        return ScreenCodes.payment;
                    } else {
                        return  ScreenCodes.shippingAddress;
                    }
                } else {
                    return  ScreenCodes.results;
                }
            } else {
                return  ScreenCodes.results;
            }
        }
    }

    /**
     * The guard checks StaticValues.clickId, but the quoted value sent to the page is the
     * parameter; the only caller passes that same static value.
     */
    private void loadWithCustomHitID(String clickId){
        String clickIdStr = StaticValues.clickId;
        if (clickIdStr != null && clickIdStr.length() > 0)
        jumbleBerryWebView.loadUrl("javascript:loadWithCustomHitID("+JSONObject.quote(clickId) +");");
    }

    /**
     * Calls the page's sendViewContent function with no arguments, only when a click id exists.
     */
    private void sendViewContent(){
        String clickIdStr = StaticValues.clickId;
        if (clickIdStr != null && clickIdStr.length() > 0) {
            jumbleBerryWebView.loadUrl("javascript:sendViewContent();");
        }
    }

    /**
     * Sends the given value, quoted as a JavaScript string literal, to the page's sendLeadEvent
     * function, under the same click id guard.
     */
    private void sendLeadEvent(String val){
        String clickIdStr = StaticValues.clickId;
        if (clickIdStr != null && clickIdStr.length() > 0) {
            jumbleBerryWebView.loadUrl("javascript:sendLeadEvent("+JSONObject.quote(val) +");");
        }
    }

}
