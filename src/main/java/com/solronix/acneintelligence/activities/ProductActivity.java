/*
 * Shows one product's details (a large image plus directions, ingredients and other content) in
 * three vertical lists held in a swipeable ViewFlipper that stays in step with a TabLayout.
 * onCreate reads the launching intent and either uses a Product passed as a parcel or fetches it
 * by id through getRelatedData, whose callback parses the JSON into a Product on status 200. Both
 * paths end in setupResults, which must build the layout managers and adapters before
 * setProductInfo fills and scrolls them. A failed fetch offers retry or cancel, and a product
 * lacking required fields leads back to the splash screen. screenFrom decides whether leaving this
 * screen also starts the splash screen.
 */
package com.solronix.acneintelligence.activities;

import Models.ContentDescription;
import Models.Product;
import Models.ServiceResponse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ProductUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.adapters.OnSwipeTouchListener;
import com.solronix.acneintelligence.adapters.TermsAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends AppCompatActivity {
    private static final String TAG = ProductActivity.class.getSimpleName();
    /**
     * Assigned to this activity in onCreate before any helper runs; every dialog, resource lookup
     * and service call here reads it.
     */
    Context context;

    /**
     * Covers the content until a valid product is shown; only the success branch of setProductInfo
     * hides it.
     */
    private RelativeLayout loaderContainerRL;

    private ImageView backButton;
    private ImageView productImg;

    private RecyclerView directionsRCV;
    private RecyclerView ingredientsRCV;
    private RecyclerView otherRCV;

    private LinearLayoutManager otherLayoutManager;
    private LinearLayoutManager directionsLayoutManager;
    private LinearLayoutManager ingredientsLayoutManager;

    private TermsAdapter directionsAdapter;
    private TermsAdapter ingredientsAdapter;
    private TermsAdapter otherContentAdapter;

    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver localeChangeReceiver;

    /**
     * Despite the name this is a ViewFlipper; its displayed child index is kept equal to the
     * selected tab position.
     */
    private ViewFlipper viewPager;
    private TabLayout tabLayoutProductDetails;
    private ProgressDialog progressDialog;
    /**
     * Read from the "fromScreen" extra with default 0; a value of 0 makes back navigation also
     * start the splash screen.
     */
    private int screenFrom;
    /**
     * Non-cancelable dialog with a single button, so the user's only way out is back to the splash
     * screen.
     */
    private void displayInValidProductsGUI() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogThemeLibrary);
        dialog.setTitle(null);
        dialog.setMessage(context.getResources().getString(R.string.we_could_not_find_the_product_details));
        dialog.setCancelable(false);
        dialog.setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProductActivity.this.moveToSplashScreen();
            }
        });

        dialog.show();
    }

    /**
     * Shows the progress dialog, runs the session check for this screen's code, then requests the
     * product; all outcomes are handled in the callback, which dismisses the dialog first.
     */
    private void getRelatedData(final String productId) {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context, progressDialog,context.getResources().getColor(R.color.indigo_blue));//progress bar color.
        UnAutherizedHandler.checkSession(ScreenCodes.individualProduc,context);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int serviceCode) {
                progressDialog.dismiss();
                // Dispatch order: a false status or null body counts as a connection problem;
                // otherwise 200 parses the product, 401 goes to the unauthorized handler, and any
                // other code shows the server's message.
                if ((serviceResponse.status == true) && (serviceResponse.response != null)) {
                    if (serviceResponse.getStatusCode() == 200) {
                        onProductInfoSuccess(serviceResponse.response);
                    } else if (serviceResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        // Stays empty when the body is not JSON or has no "Message" key, and
                        // onProductInfoFailed then swaps in the generic "something went wrong, try
                        // again" text.
                        String responseMessage = "";
                        try {
                            JSONObject messageObject = new JSONObject(serviceResponse.response);
                            responseMessage = messageObject.getString("Message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        onProductInfoFailed(responseMessage, productId);
                    }
                } else {
                    // Any failed or empty response is reported as a connectivity problem, whatever
                    // its real cause.
                    String errorMessage = context.getResources().getString(R.string.please_check_your_internet_connection);
                    onProductInfoFailed(errorMessage, productId);
                }
            }
        });
        serviceManager.getProductById(productId, ServiceManager.GET_PRODUCT_INFO_BY_ID);
    }

    private void init() {

        backButton = (ImageView) findViewById(R.id.back_icon_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With fromScreen 0 the splash screen is started, and moveToSplashScreen already
                // finishes; the activity is finished here in either case.
                if (screenFrom == 0) moveToSplashScreen();
                finish();
                System.gc();
                Runtime.getRuntime().gc();
            }
        });
        productImg = (ImageView) findViewById(R.id.product_img);
        directionsRCV = (RecyclerView) findViewById(R.id.direction_recycler_view);
        ingredientsRCV = (RecyclerView) findViewById(R.id.ingredients_recycler_view);
        otherRCV = (RecyclerView) findViewById(R.id.other_recycler_view);
        loaderContainerRL = (RelativeLayout) findViewById(R.id.loader_container);

        // This replaces the default handler for every thread in the process, not just this
        // activity. Uncaught exceptions are logged and then passed on to the previous handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
                // Forwarding keeps whatever the earlier default handler did after logging. Each
                // call to init wraps the current default again, so every creation of this activity
                // adds one more link to the chain.
                if (previousHandler != null) previousHandler.uncaughtException(t, e);
            }
        });
    }

    private void moveToSplashScreen(){
        // The global screen code is set before the hit analytic so that hit is recorded for the
        // splash screen, while the first call records the previous screen code.
        StaticValues.currentScreenCode = ScreenCodes.splashScreen;
        AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
        AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode,"");
        startActivity(new Intent(context, SplashScreenActivity.class));
        finish();
        System.gc();
        Runtime.getRuntime().gc();
    }
    private void onProductInfoFailed(String message, final String productId) {
        String msg = "";
        // A blank message, or the literal text "null" that a JSON null value can produce, is
        // replaced by the generic retry text.
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty())
            msg = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        else
            msg = message;

        // Retry calls getRelatedData again with the same id, reshowing the progress dialog;
        // nothing limits how many times the user can retry.
        DialogInterface.OnClickListener onSignUpNowListner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getRelatedData(productId);
            }
        };
        // Cancel always goes to the splash screen, unlike back navigation, which checks
        // screenFrom.
        DialogInterface.OnClickListener onDismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveToSplashScreen();
                finish();
                System.gc();
                Runtime.getRuntime().gc();
            }
        };
        DialogUtils.showAlert(context, msg, context.getResources().getString(R.string.retry), onSignUpNowListner, context.getResources().getString(R.string.cancel), onDismissListener);
    }

    private void onProductInfoSuccess(String response) {

        String json = response;

        // Product is not generic, so this token yields the same type as Product.class; the body
        // must be a JSON object whose fields map onto Product.
        Type type = new TypeToken<Product>() {
        }.getType();

        Product product = new Gson().fromJson(json, type);
        setupResults(product);
    }

    private void setProductInfo(Product data) {
        // A product is accepted only if it is non-null and has a non-empty name, id, subscription
        // price and description. The equalsIgnoreCase("") and length checks test the same thing.
        // Directions, ingredients and other content are not checked and may be empty.
        if (data != null && !data.getProduct_name().equalsIgnoreCase("") && data.getProduct_name().length() > 0 && !data.getProduct_id().equalsIgnoreCase("") && data.getProduct_id().length() > 0 && !data.getSubscription_product_price().equalsIgnoreCase("") && data.getSubscription_product_price().length() > 0 && !data.getProduct_description().equalsIgnoreCase("") && data.getProduct_description().length() > 0) {

            // The image resource is picked from the product id by ProductUtils, not loaded from
            // the response.
            int productCode = ProductUtils.getProductLargeCode(data.getProduct_id(), context);
            productImg.setImageResource(productCode);

            String direction = data.getProduct_directions();
            String ingredients = data.getProduct_ingredients();
            String other = data.getProduct_other_content();
            String nested = data.getProduct_name();

            // The directions list starts with the product name, the only item built with the flag
            // true, followed by the directions text; the other two lists hold a single item each.
            List<ContentDescription> directionsList = new ArrayList<ContentDescription>();
            ContentDescription contentProductName = new ContentDescription(nested,true);
            directionsList.add(contentProductName);
            ContentDescription contentDescription = new ContentDescription(direction,false);
            directionsList.add(contentDescription);
            directionsAdapter.refreshWithText(directionsList);

            // Each list is reset to its first item after its contents are replaced.
            directionsLayoutManager.scrollToPositionWithOffset(0, 0);

            List<ContentDescription> ingredientsList = new ArrayList<ContentDescription>();
            contentDescription = new ContentDescription(ingredients,false);
            ingredientsList.add(contentDescription);
            ingredientsAdapter.refreshWithText(ingredientsList);

            ingredientsLayoutManager.scrollToPositionWithOffset(0, 0);

            List<ContentDescription> otherList = new ArrayList<ContentDescription>();
            contentDescription = new ContentDescription(other,false);
            otherList.add(contentDescription);
            otherContentAdapter.refreshWithText(otherList);

            otherLayoutManager.scrollToPositionWithOffset(0, 0);

            // Hidden only here, so on the invalid-product path the loader stays visible behind the
            // dialog.
            loaderContainerRL.setVisibility(View.GONE);
        } else {
            displayInValidProductsGUI();
        }
    }

    private void setUpProductDetailsViewPager() {

        viewPager = (ViewFlipper) findViewById(R.id.product_view_flipper_routine);
        tabLayoutProductDetails = (TabLayout) findViewById(R.id.product_tab_layout_product_routine);

        // Selecting the tab before the listener below is attached syncs the tab to the current
        // child without running the scroll reset. This assumes the layout has a tab for every
        // flipper child, or getTabAt returns null.
        tabLayoutProductDetails.getTabAt(viewPager.getDisplayedChild()).select();
        viewPager.setVisibility(View.VISIBLE);

        // Swipe right steps back one child and swipe left steps forward one, stopping at the first
        // and last children without wrapping. The slide animation is set before the bounds check,
        // so a swipe at either end only sets it.
        OnSwipeTouchListener swipeListener = new OnSwipeTouchListener(context) {

            @Override
            public void onSwipeRight() {
                Utils.setBackwordAnim(context,viewPager);
                if (viewPager.getDisplayedChild() != 0) {
                    viewPager.showPrevious();
                    tabLayoutProductDetails.getTabAt(viewPager.getDisplayedChild()).select();
                }
            }

            @Override
            public void onSwipeLeft() {
                Utils.setForewordAnim(context,viewPager);
                if (viewPager.getDisplayedChild() != viewPager.getChildCount() - 1) {
                    viewPager.showNext();
                    tabLayoutProductDetails.getTabAt(viewPager.getDisplayedChild()).select();
                }
            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public void onSwipeTop() {
            }

        };
        viewPager.setOnTouchListener(swipeListener);

        // Tab taps and the tab.select() calls in the swipe handlers both reach this listener. It
        // sets the flipper to the tab's position, redundantly after a swipe, and scrolls all three
        // lists back to the top.
        tabLayoutProductDetails.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setDisplayedChild((tab.getPosition()));

                otherLayoutManager.scrollToPositionWithOffset(0, 0);
                ingredientsLayoutManager.scrollToPositionWithOffset(0, 0);
                directionsLayoutManager.scrollToPositionWithOffset(0, 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds a text of the exception message followed by each stack frame on its own line, prints
     * the trace and logs the text at debug level. It does not stop the exception; the handler
     * installed in init forwards it afterwards.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        {
            try {
                // here you should have a good mechanism to handle the exception
                String message = "Exception Message :"
                        + e.getMessage() + "\nException Stacktrace : \n";
                for (StackTraceElement s : e.getStackTrace()) {
                    message += s + "\n";
                }
                e.printStackTrace();
                Log.d(TAG, message);
            } catch (Exception exception) {
                // If building the text fails, only the original exception's message is logged.
                exception.printStackTrace();
                Log.d(TAG, "handleUncaughtException() - "
                        + e.getMessage());
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Same exit as the back icon; super is not called, and finish here ends the activity.
        if (screenFrom == 0) moveToSplashScreen();
        finish();
        System.gc();
        Runtime.getRuntime().gc();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; the window rejects it
        // after content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API level 21 and below the window is also made fullscreen with its layout inset from
        // the decor.
        if (Build.VERSION.SDK_INT <= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        }
        Intent intent = getIntent();

        // isBack picks the slide direction of the entry transition, left-in for back navigation
        // and right-in otherwise.
        boolean isBackAnim = intent.getBooleanExtra("isBack", false);
        String productId = intent.getStringExtra("productId");
        screenFrom = intent.getIntExtra("fromScreen", 0);
        Product product = null;
        // if no id is received, get the product object.
        if (productId == null || productId.equalsIgnoreCase("") || productId.length() == 0) {
            product = intent.getParcelableExtra("product_data");
        }

        if (isBackAnim) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // Must be set before the progress dialog, init and the data calls below, all of which use
        // context.
        context = ProductActivity.this;

        // Create progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // The dialog title is the app name in the medium font and indigo blue across its full
        // length.
        Typeface TFLight = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan content = new CustomTFSpan(TFLight);
        SpannableString title = new SpannableString(context.getResources().getString(R.string.app_name));
        title.setSpan(content, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(title);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        // init has to run first, because setupResults and getRelatedData use the views it looks
        // up.
        init();
        if (product != null) {
            setupResults(product);
        } else {
            getRelatedData(productId);
        }
        // Only builds the push receiver; onResume, which runs after onCreate, registers it, so the
        // object exists by then.
        setupPushReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers are registered in onResume and unregistered here, so messages reach this
        // screen only while it is in the foreground. The global focus flag follows the same
        // window.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localeChangeReceiver);

        StaticValues.isAppFocused = false;
        Log.d(TAG, "onpause");


    }

    @Override
    protected void onResume() {
        super.onResume();
        // LocalBroadcastManager only delivers intents sent through it within this process, so the
        // locale action is received only if the app itself broadcasts it locally.
        LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver), new IntentFilter("com.service.result"));
        LocalBroadcastManager.getInstance(this).registerReceiver((localeChangeReceiver), new IntentFilter("android.intent.action.LOCALE_CHANGED"));
        StaticValues.isAppFocused = true;

    }

    public void setupPushReceiver() {

        // Shows the "com.service.message" extra through Utils.showPushMessage using the activity's
        // context rather than the receiver's context parameter.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String message = intent.getStringExtra("com.service.message");
                Utils.showPushMessage(ProductActivity.this.context, message);

            }
        };

    }


    /**
     * Builds fresh empty lists, vertical layout managers and TermsAdapters for the three recycler
     * views, then wires the tabs and flipper, and only then calls setProductInfo. That order
     * matters because setProductInfo and the tab listener call scrollToPositionWithOffset on these
     * managers, which are null until this runs.
     */
    public void setupResults( Product result) {

        List<ContentDescription> directionsList = new ArrayList<ContentDescription>();
        directionsLayoutManager = new LinearLayoutManager(context);
        directionsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        directionsAdapter = new TermsAdapter(directionsList, context);
        directionsRCV.setLayoutManager(directionsLayoutManager);
        directionsRCV.setAdapter(directionsAdapter);
        directionsRCV.setNestedScrollingEnabled(true);

        List<ContentDescription> ingredientsList = new ArrayList<ContentDescription>();
        ingredientsLayoutManager = new LinearLayoutManager(context);
        ingredientsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ingredientsAdapter = new TermsAdapter(ingredientsList, context);
        ingredientsRCV.setLayoutManager(ingredientsLayoutManager);
        ingredientsRCV.setAdapter(ingredientsAdapter);
        ingredientsRCV.setNestedScrollingEnabled(true);

        List<ContentDescription> otherList = new ArrayList<ContentDescription>();
        otherLayoutManager = new LinearLayoutManager(context);
        otherLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        otherContentAdapter = new TermsAdapter(otherList, context);
        otherRCV.setLayoutManager(otherLayoutManager);
        otherRCV.setAdapter(otherContentAdapter);
        otherRCV.setNestedScrollingEnabled(true);

        setUpProductDetailsViewPager();

        setProductInfo(result);
    }


}
