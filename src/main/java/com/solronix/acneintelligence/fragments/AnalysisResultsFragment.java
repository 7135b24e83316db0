/*
 * Shows the result of a skin analysis and lets the user move on to ordering. The screen holds
 * severity bars for three features, the result image, tips, a morning and evening product routine,
 * an offer image and a cued video. onCreateView inflates rootView, and onActivityCreated then runs
 * init. init reads the shared StaticValues analysis and login data, clones the analysis, wires
 * every click to the activity's HomeFragmentsListener, fills the views through setupResults and
 * setUpWithCustomViewPager, and posts the video setup for 400 ms later.
 * calculateOrderTotalAndAddress builds a Purchase from the existing order and asks the service for
 * totals. On success it stores them in StaticValues and opens order review; on failure it shows an
 * alert, with a retry option when the server allows one.
 */
package com.solronix.acneintelligence.fragments;

import Models.Address;
import Models.AnalysisResult;
import Models.CardDetails;
import Models.ContentDescription;
import Models.Product;
import Models.Purchase;
import Models.ServiceResponse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import torveren.CommonClasses.BitmapUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.google.android.material.tabs.TabLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.NewRoutineProductAdapter;
import com.solronix.acneintelligence.adapters.ProductAdapter;
import com.solronix.acneintelligence.adapters.TermsAdapter;
import com.solronix.acneintelligence.adapters.WizardPagerAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TouchImageView;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisResultsFragment extends Fragment {

    /**
     * Built fresh on each calculateOrderTotalAndAddress call, and handed to StaticValues.purchase
     * only when the totals response succeeds.
     */
    Purchase purchase;
    /**
     * Passed to youTubePlayerView.initialize in initiateYoutubeVideo. Apart from the error toast
     * it only logs player events; cueing the video is done by a separate listener added there.
     */
    YouTubePlayerListener youTubePlayerListener = new YouTubePlayerListener() {
        @Override
        public void onApiChange(@NotNull YouTubePlayer youTubePlayer) {
            Log.d("", "onApiChange: ");
        }

        @Override
        public void onCurrentSecond(@NotNull YouTubePlayer youTubePlayer, float v) {
        }

        @Override
        public void onError(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerError playerError) {
            // Any player error, whatever its kind, ends in the same connection toast below.
            Log.d("", "onError: " + playerError.toString());

            // Uses the fragment's context field, which init sets, so errors reported before init
            // has run would have no context to show the toast with.
            Toast.makeText(context, "Please ensure good internet Connection", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPlaybackQualityChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlaybackQuality playbackQuality) {
            Log.d("", "onPlaybackQualityChange: ");
        }

        @Override
        public void onPlaybackRateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlaybackRate playbackRate) {
            Log.d("", "onPlaybackRateChange: ");
        }

        @Override
        public void onReady(@NotNull YouTubePlayer youTubePlayer) {
            // Only logs here; the onReady that cues and pauses the video belongs to the
            // AbstractYouTubePlayerListener added in initiateYoutubeVideo.
            Log.d("", "onReady: " + youTubePlayer);
        }

        @Override
        public void onStateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerState playerState) {
            Log.d("", "onStateChange: " + playerState.toString());
        }

        @Override
        public void onVideoDuration(@NotNull YouTubePlayer youTubePlayer, float v) {
        }

        @Override
        public void onVideoId(@NotNull YouTubePlayer youTubePlayer, @NotNull String s) {
            Log.d("", "onVideoId: " + s);
        }

        @Override
        public void onVideoLoadedFraction(@NotNull YouTubePlayer youTubePlayer, float v) {
            Log.d("", "onVideoLoadedFraction: ");
        }


    };

    /**
     * Set in onCreateView. Every findViewById in init and in the helpers it calls goes through
     * this view, so none of them may run before inflation.
     */
    private ViewGroup rootView;
    /**
     * Only assigned in onAttach when the host activity implements HomeFragmentsListener, and
     * cleared in onDetach. All navigation, error reporting and the splash-screen fallback go
     * through it.
     */
    private HomeFragmentsListener homeFragmentsListener;
    private ImageView resultImage;
    private LinearLayout mrngRoutineLL, evngRoutineLL;
    private RecyclerView eveningProductRecyclerView, resultTipRecyclerView;
    /**
     * Assigned from getActivity() at the start of init. It is also read by the player listener
     * above and by the service callback.
     */
    Context context;
    /**
     * Static, so one player view reference is shared by all instances of this fragment. onDestroy
     * releases it and sets it back to null.
     */
    static YouTubePlayerView youTubePlayerView;

    /**
     * Copies of the analysis routine lists made in setProductRecyclerViews. getAdapterViewHeight
     * reads their sizes, so that method must have run before any height is computed.
     */
    private List<Product> morningProducts, eveningProducts;
    private Button getStartedButton;
    private LinearLayout howAcneIntelWorksLL;
    private RelativeLayout howOurTreatmentWorksRl;
    private ImageButton expandButton;
    private RelativeLayout howAnalysisWorksRl;
    private ImageView howAnalysisWorksImg;
    private TextView howAnalysisWorksTxt;
    private ProgressDialog progressDialog;
    private Button subscriptionBtn;
    private AlertDialog alertDialog;
    /**
     * Static helper for resizing base64 images. onDestroy sets it to null, and both
     * updateProgressBarUI methods recreate it on demand before use.
     */
    private static BitmapUtils bitmapUtils = new BitmapUtils();
    private final int videoPlayPosition = 0;
    /**
     * Comes from StaticValues.analysisResult.clone() in init. It stays null if clone throws
     * CloneNotSupportedException.
     */
    private AnalysisResult analysisResult;
    private RecyclerView mrngRCV, evngRCV;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RecyclerView morningProductRecyclerView;

    /**
     * Default video ID. init replaces it with the login response's ID whenever that ID is non-null
     * and non-empty.
     */
    String youtubeVideoId = "ZrV1ZeNsA8E";

    public AnalysisResultsFragment() { // Required empty public constructor
    }

    /**
     * Needs the existing order's shipping address and card details. Without them it toasts, sends
     * the user to the splash screen and makes no request. With them it fills a new Purchase and
     * calls getServiceTax with service code 14. The progress dialog is shown first and is
     * dismissed as the first step of the response callback.
     */
    private void calculateOrderTotalAndAddress() {
        progressDialog.show();
        // Product IDs come from PaymentFragment's helper applied to this screen's analysis, with
        // both flags passed as false.
        List<String> theProductIds = PaymentFragment.getUniqueProductsIds(analysisResult, false, false);

        purchase = new Purchase();
        Address shippingAddress = new Address();
        CardDetails creditCardDetails = new CardDetails();

        // Billing data is not part of this check. Whatever getBillingAddress and
        // isBillingSameAsShipping return is copied into the Purchase below unchanged.
        if (analysisResult != null && analysisResult.getExistingOrderDetails() != null
                && analysisResult.getExistingOrderDetails().getShippingAddress() != null
                && analysisResult.getExistingOrderDetails().getCreditCardDetails() != null) {

            shippingAddress = analysisResult.getExistingOrderDetails().getShippingAddress();
            creditCardDetails = analysisResult.getExistingOrderDetails().getCreditCardDetails();
        } else {
            // Returning here skips the service call entirely, so the only way forward from this
            // case is the splash screen.
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            homeFragmentsListener.moveToSplashScreen();
            return;
        }

        purchase.setProductIdsList(theProductIds);
        purchase.setImageID(analysisResult.getImageId());
        purchase.setEmail(StaticValues.emailId);
        purchase.setShippingAddress(shippingAddress);
        purchase.setCreditCardDetails(creditCardDetails);
        purchase.setBillingAddress(analysisResult.getExistingOrderDetails().getBillingAddress());
        purchase.setBillingSameAsShipping(analysisResult.getExistingOrderDetails().isBillingSameAsShipping());

        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1018, context);
        // Response handling, in order: dismiss the dialog; then, if status is true with a body,
        // 200 goes to the success parser, 401 goes to the unauthorized handler, and any other code
        // reads "Message" and "RetryService" from the body. A false status or a null body is
        // treated as a connection problem and offers retry.
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int serviceCode) {
                progressDialog.dismiss();
                if (response.status && response.response != null) {
                    if (response.getStatusCode() == HttpsURLConnection.HTTP_OK) {
                        oncalculateOrderTotalAndAddressSuccess(response.response);
                    } else if (response.getStatusCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        String message = "";
                        // Defaults used when the error body cannot be parsed: an empty message,
                        // which the fail handler swaps for a generic text, and retry allowed. If
                        // "Message" parses but "RetryService" is missing, the message is kept and
                        // retry stays true.
                        boolean isReTry = true;
                        try {
                            JSONObject jsonObject = new JSONObject(response.response);
                            message = jsonObject.getString("Message");
                            isReTry = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            // Re-enables the button on the parse-error path;
                            // oncalculateOrderTotalAndAddressFail also re-enables it, so every
                            // error route leaves the button enabled.
                            subscriptionBtn.setEnabled(true);
                            e.printStackTrace();
                        }
                        oncalculateOrderTotalAndAddressFail(message, isReTry);
                    }
                } else {
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    oncalculateOrderTotalAndAddressFail(message, true);
                }
            }
        }).getServiceTax(purchase, 14);
        // Runs right after getServiceTax returns and only logs what was sent. Every ID is prefixed
        // with a separator, so IDs "a" and "b" log as ", a, b".
        StringBuilder s = new StringBuilder();
        if (purchase.getProductIdsList() != null) {
            for (String productId : purchase.getProductIdsList()) {
                s.append(", ");
                s.append(productId);
            }
            Log.d("TEST", "product ids sent: " + s);
        }
    }

    /**
     * Row height is product_height_final plus twice text_padding, multiplied by the list's size.
     * For example, 100 px plus 2 × 8 px gives 116 px per row, and 3 products give 348 px. An
     * argument of 0 selects the morning list; any other value selects the evening list.
     */
    private int getAdapterViewHeight(int adapter) {
        int adapterViewHeight;
        int height = (int) context.getResources().getDimension(R.dimen.product_height_final) +
                (int) (context.getResources().getDimension(R.dimen.text_padding) * 2);
        int morningViewHeight = height * morningProducts.size();
        int eveningViewHeight = height * eveningProducts.size();
        if (adapter == 0) {
            adapterViewHeight = morningViewHeight;
        } else {
            adapterViewHeight = eveningViewHeight;
        }
        return adapterViewHeight;
    }

    /**
     * Fills a DisplayMetrics from the default display of the window service, giving the screen
     * size and density.
     */
    public static DisplayMetrics getDeviceMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        return metrics;
    }

    /**
     * Wires and fills the whole screen in one pass, with order mattering throughout. The context
     * must be set before anything uses it, missing shared data must end the setup early, and
     * resultTipRecyclerView must be found before setupResults uses it. The video is set up last,
     * after a delay.
     */
    private void init() {
        context = getActivity();
        Log.d("test", "init: " + StaticValues.analysisResult);
        // On this early return no views are wired and analysisResult stays null; the splash screen
        // is expected to replace this screen.
        if (StaticValues.analysisResult == null || StaticValues.loginResponse == null) {
            homeFragmentsListener.moveToSplashScreen();
            return;
        }
        if (StaticValues.loginResponse.getYoutubeUrlID() != null && StaticValues.loginResponse.getYoutubeUrlID().length() > 0) {
            youtubeVideoId = StaticValues.loginResponse.getYoutubeUrlID();
        }
        try {
            // Works on a clone, so later reads in this fragment use this copy rather than the
            // shared StaticValues object.
            analysisResult = StaticValues.analysisResult.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Not cancelable, so the user cannot dismiss it while the totals request is pending. Its
        // title is the app name, bold and indigo across its full length.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        Typeface bold = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan ss1 = new CustomTFSpan(bold);
        SpannableString titleSpan = new SpannableString(getResources().getString(R.string.app_name));
        titleSpan.setSpan(ss1, 0, titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(titleSpan);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));

        // Both analytics events fire on every init, that is, each time this screen's view is set
        // up.
        AppsFlyerLib.getInstance().logEvent(context, "Consultation", null);
        AdjustEvent adjustEvent = new AdjustEvent("nr28z8");
        Adjust.trackEvent(adjustEvent);

        resultImage = rootView.findViewById(R.id.imageView);
        resultTipRecyclerView = rootView.findViewById(R.id.result_tip_recycler);
        // One listener serves the three views of the analysis explanation block (layout, text and
        // image), so a tap on any of them opens the same settings screen.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.HOW_SKIN_ANALYSIS_WORKS, null, false);
            }
        };
        expandButton = rootView.findViewById(R.id.expand_button);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.IMAGE_PREVIEW_SCREEN, null, false);
            }
        });

        howAnalysisWorksRl = rootView.findViewById(R.id.how_analysis_works_rl);
        howAnalysisWorksTxt = rootView.findViewById(R.id.how_analysis_works_text);
        howAnalysisWorksImg = rootView.findViewById(R.id.how_analysis_works_img);
        howAnalysisWorksRl.setOnClickListener(clickListener);
        howAnalysisWorksTxt.setOnClickListener(clickListener);
        howAnalysisWorksImg.setOnClickListener(clickListener);

        howOurTreatmentWorksRl = rootView.findViewById(R.id.how_treatment_works_rl);
        howOurTreatmentWorksRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.HOW_OUR_TREATMENT_WORKS, null, false);
            }
        });

        howAcneIntelWorksLL = rootView.findViewById(R.id.how_acne_intel_works_ll);
        getStartedButton = rootView.findViewById(R.id.get_started_btn);
        // The first-run dialog appears only while the "how_acne_intel_works_displayed" preference
        // is still false and there are no ordered items. Both the dialog's button and the
        // on-screen get-started button set that preference to true, so it is shown at most until
        // one of them is pressed.
        if (!SharedPreferenceUtils.getSharedPreferenceBoolean(context, "how_acne_intel_works_displayed", false) && !StaticValues.isOrderedItems) {
            withImageView();
        }
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                howAcneIntelWorksLL.setVisibility(View.GONE);
                SharedPreferenceUtils.setSharedPreferenceValue(context, "how_acne_intel_works_displayed", true);
            }
        });

        subscriptionBtn = rootView.findViewById(R.id.start_subscription_btn);
        // Routing by state: with no ordered items the button goes to the order summary; with
        // ordered items and no routine to display it hides itself and goes to the profile; with
        // ordered items and a routine it goes to the order summary. The bundle is always empty.
        subscriptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                AppsFlyerLib.getInstance().logEvent(context, "Go_to_cart", null);
                AdjustEvent adjustEvent = new AdjustEvent("m5kc4a");
                Adjust.trackEvent(adjustEvent);
                if (!StaticValues.isOrderedItems) {
                    homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ORDER_SUMMARY, bundle, true, false);
                } else if (!analysisResult.isDisplayRoutine()) {
                    subscriptionBtn.setVisibility(View.GONE);
                    homeFragmentsListener.onChangeScreen(HomeActivity.Screens.PROFILE, bundle, true, false);
                } else {
                    homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ORDER_SUMMARY, bundle, true, false);
                }
            }
        });
        // Fills the result image, severity bars and tips before the routine section is set up.
        setupResults();

        RelativeLayout viewYourRoutine = rootView.findViewById(R.id.view_routine_rl_layout);
        viewYourRoutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Outside the null check the bundle stays empty; with an analysis it carries
                // isCurrentRoutine set to false.
                if (analysisResult != null) {
                    bundle.putBoolean("isCurrentRoutine", false);
                }
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ROUTINE, bundle, false, false);
            }
        });


        LinearLayout routineContainer = rootView.findViewById(R.id.routine_container);
        // The routine section is shown only when the routine flag is set and both the morning and
        // evening lists are non-empty. If either list is empty the whole container is hidden,
        // setUpWithCustomViewPager never runs, and morningProducts and eveningProducts stay null.
        if (analysisResult.isDisplayRoutine() && analysisResult.getMorningProducts() != null && analysisResult.getMorningProducts().size() > 0
                && analysisResult.getEveningProducts() != null && analysisResult.getEveningProducts().size() > 0) {
            routineContainer.setVisibility(View.VISIBLE);
            setUpWithCustomViewPager();
        } else {
            routineContainer.setVisibility(View.GONE);
        }

        // Discount image configurations
        LinearLayout discountImageLayout = rootView.findViewById(R.id.offer_layout);
        ImageView discountImage = rootView.findViewById(R.id.offer_image);
        // The offer image is shown only when all of these hold: a non-empty base64 string exists,
        // the routine is displayed, and nothing has been ordered yet. Otherwise both the layout
        // and the image are hidden.
        if (analysisResult != null && analysisResult.getDiscountConfigurations() != null && analysisResult.getDiscountConfigurations().getDiscountImageBase64()
                != null && analysisResult.getDiscountConfigurations().getDiscountImageBase64().length() > 0 && analysisResult.isDisplayRoutine()
                && !StaticValues.isOrderedItems) {
            // Base64 flag 0 is the platform's DEFAULT decoding, and the decoded bytes are turned
            // into a bitmap at full size.
            byte[] imageData = Base64.decode(analysisResult.getDiscountConfigurations().getDiscountImageBase64(), 0);
            discountImage.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
            discountImageLayout.setVisibility(View.VISIBLE);
            discountImage.setVisibility(View.VISIBLE);
        } else {
            discountImageLayout.setVisibility(View.GONE);
            discountImage.setVisibility(View.GONE);
        }
        // Shared by the back layout and the back icon. It hides the subscription button before
        // leaving for the profile.
        View.OnClickListener backClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                subscriptionBtn.setVisibility(View.GONE);
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.PROFILE, bundle, true, false);
            }
        };
        LinearLayout backButtonLL = rootView.findViewById(R.id.back_button_ll_results);
        ImageView backButtonBtn = rootView.findViewById(R.id.back_icon_btn_results);
        backButtonLL.setOnClickListener(backClicked);
        backButtonBtn.setOnClickListener(backClicked);

        TextView routineHeadingText = rootView.findViewById(R.id.routine_text_heading);
        TextView finishLaterTxt = rootView.findViewById(R.id.finish_order_later_txt);
        finishLaterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.PROFILE, null, false, false);
            }
        });
        // The ordered state decides the footer. Without an order, back is hidden and "finish
        // later" is shown. With an order, back is shown, "finish later" is hidden, and the heading
        // and button text depend on the routine flag.
        if (!StaticValues.isOrderedItems) {
            backButtonLL.setVisibility(View.GONE);
            finishLaterTxt.setVisibility(View.VISIBLE);
        } else {
            // The text set here matches the click routing above: with a routine the button leads
            // to the next order's summary, and without one it returns home through the profile
            // screen.
            if (analysisResult.isDisplayRoutine()) {
                routineHeadingText.setText(context.getResources().getString(R.string.your_new_skin_rotine));
                if (analysisResult.getUpsellProducts() != null && analysisResult.getUpsellProducts().size() > 0) {
                    subscriptionBtn.setText(context.getResources().getString(R.string.see_your_next_order));
                } else {
                    subscriptionBtn.setText(context.getResources().getString(R.string.see_your_next_order));
                }
            } else {
                subscriptionBtn.setText(context.getResources().getString(R.string.return_to_home));
            }
            backButtonLL.setVisibility(View.VISIBLE);
            // Clears the shared login response's next-consultation value to an empty string, so
            // any later reader of StaticValues.loginResponse sees it cleared.
            StaticValues.loginResponse.setNextConsultationDueDays("");
            finishLaterTxt.setVisibility(View.GONE);
        }

        TextView routineStartText = rootView.findViewById(R.id.rountine_start_time);
        String date = analysisResult.getStartDate();
        // A non-empty start date shows as "(" + starting_on text + " " + date + ")"; a null or
        // empty date hides the line.
        if (date != null && !date.equalsIgnoreCase("") && date.length() > 0) {
            routineStartText.setText("(" + context.getResources().getString(R.string.starting_on) + " " + date + ")");
            routineStartText.setVisibility(View.VISIBLE);
        } else {
            routineStartText.setVisibility(View.GONE);
        }

        // The 400 ms delay gives the layout time to measure youtube_wrapper, whose measured width
        // sizes the player. The getView check skips setup if the view has been destroyed by the
        // time the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    initiateYoutubeVideo();
                }
            }
        }, 400);
    }

    /**
     * Sizes the player as a square, turns off automatic initialization so that the explicit
     * initialize call below controls startup, and hides every control except the seek bar,
     * buffering progress and the UI overlay. Any exception during setup is printed and leaves the
     * player without a video.
     */
    private void initiateYoutubeVideo() {
        try {
            youTubePlayerView = rootView.findViewById(R.id.youtube_player_view);

            // making youtube player 1:1 i.e square
            LinearLayout parentView = rootView.findViewById(R.id.youtube_wrapper);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Both sides take the wrapper's measured width, overriding the MATCH_PARENT and
            // WRAP_CONTENT values passed to the constructor. A 720 px wide wrapper gives a 720 ×
            // 720 player. If the wrapper has not been measured yet, both sides are 0.
            params.height = parentView.getMeasuredWidth();
            params.width = parentView.getMeasuredWidth();
            youTubePlayerView.setLayoutParams(params);

            youTubePlayerView.setEnableAutomaticInitialization(false);
            PlayerUiController playerUiController = youTubePlayerView.getPlayerUiController();  // player ui controller object
            playerUiController.showSeekBar(true);
            playerUiController.showMenuButton(false);
            playerUiController.showFullscreenButton(false);
            playerUiController.showBufferingProgress(true);
            playerUiController.showYouTubeButton(false);
            playerUiController.showUi(true);
            playerUiController.showVideoTitle(false);

            // Registers the player as a lifecycle observer so that it follows this fragment's
            // lifecycle events.
            getLifecycle().addObserver(youTubePlayerView);

            youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@androidx.annotation.NonNull YouTubePlayer initializedYouTubePlayer) {
                    // Cueing loads the video at second 0 without starting playback, and the pause
                    // keeps it stopped until the user presses play.
                    initializedYouTubePlayer.cueVideo(youtubeVideoId, 0F);
                    initializedYouTubePlayer.pause();
                }

            });
            // Both listeners receive events after this call; the one passed here handles logging
            // and the error toast.
            youTubePlayerView.initialize(youTubePlayerListener, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no arguments; all data comes from StaticValues when init runs.
     */
    public static Fragment newInstance() {
        AnalysisResultsFragment fragment = new AnalysisResultsFragment();
        return fragment;
    }


    /**
     * Re-enables the subscription button before deciding how to show the message, whether or not
     * retry is offered.
     */
    private void oncalculateOrderTotalAndAddressFail(String message, boolean isReTry) {
        subscriptionBtn.setEnabled(true);
        // Replaces an empty message, or a literal "null" such as org.json's getString returns for
        // a JSON null, with something_went_wrong followed by try_again.
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty()) {
            message = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }
        // The OK button only closes the alert and takes no further action.
        DialogInterface.OnClickListener networkBtnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        };
        // Retry, offered only when isReTry is true, reruns the whole calculation, including the
        // existing-order check and a new Purchase.
        DialogInterface.OnClickListener retryButtonClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                calculateOrderTotalAndAddress();
            }
        };

        // When isReTry is true the alert shows both OK and Retry; otherwise it shows OK alone.
        if (isReTry)
            DialogUtils.showAlert(context, message, context.getResources().getString(R.string.ok),
                    networkBtnClick, context.getResources().getString(R.string.retry),
                    retryButtonClick);
        else
            DialogUtils.showAlert(context, message, context.getResources().getString(R.string.ok), networkBtnClick);
    }

    /**
     * Reads the totals in a fixed order. If one key is missing or of the wrong type, the values
     * read before it are kept and the rest stay 0. For example, with no "total" key,
     * shippingPrice, subTotal and taxPercentage are set, total and totalTax stay 0, and
     * StaticValues.isFreeShipping and shippingText keep their earlier values. The screen moves to
     * order review in every case.
     */
    private void oncalculateOrderTotalAndAddressSuccess(String response) {
        double shippingPrice = 0, subTotal = 0, taxPercentage = 0, total = 0, totalTax = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            shippingPrice = jsonObject.getDouble("shippingPrice");
            subTotal = jsonObject.getDouble("subTotal");
            taxPercentage = jsonObject.getDouble("taxPercentage");
            total = jsonObject.getDouble("total");
            totalTax = jsonObject.getDouble("totalTax");
            StaticValues.isFreeShipping = jsonObject.getBoolean("freeShipping");
            StaticValues.shippingText = jsonObject.getString("shippingMethodDisplayText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button is hidden because the screen is about to move on. backScreen tells order
        // review which screen the user came from, here the results code.
        subscriptionBtn.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putInt("backScreen", ScreenCodes.results);
        //Check order Details
        StaticValues.shippingPrice = shippingPrice;
        // Publishes the Purchase built for this request, together with the parsed amounts, for the
        // review screen to read.
        StaticValues.purchase = purchase;
        StaticValues.subTotal = subTotal;
        StaticValues.total = total;
        StaticValues.totalTax = totalTax;
        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.REVIEW_ORDER, bundle, true, false);
    }

    /**
     * init runs here because the view has been inflated by now and the activity, which supplies
     * the context, is attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it to the container; the fragment manager adds the returned
        // view.
        rootView = (ViewGroup) inflater.inflate(R.layout.results, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmapUtils != null) {
            bitmapUtils = null;
        }
        if (youTubePlayerView != null) {
            youTubePlayerView.release();
            youTubePlayerView = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (homeFragmentsListener != null) {
            homeFragmentsListener = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows a non-cancelable first-run dialog built from alert_dialog_custom. Only its get-started
     * button closes it, and that button also sets the preference that stops it from showing again.
     * The window background is made transparent so the layout's own background shapes the dialog.
     * The dialog is kept in alertDialog so the click handler can dismiss it.
     */
    public void withImageView() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, com.solronix.acneintelligence.R.style.my_dialog);
        final View customView = getLayoutInflater().inflate(context.getResources().getLayout(com.solronix.acneintelligence.R.layout.alert_dialog_custom), null);
        final Button getStartedBtn = customView.findViewById(com.solronix.acneintelligence.R.id.get_started_btn);
        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferenceUtils.setSharedPreferenceValue(context, "how_acne_intel_works_displayed", true);
                alertDialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(customView);
        alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        alertDialog.show();
    }

    /**
     * Tints the icon of the tab at position with dark_grey and all other tab icons with
     * cloudy_blue. SRC_IN keeps each icon's shape and replaces its colour. Tabs without an icon
     * are skipped. With two tabs and position 1, tab 0 turns cloudy_blue and tab 1 dark_grey.
     */
    private void setActiveTabPosition(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == position) {
                if (tab != null && tab.getIcon() != null) {

                    int color = ContextCompat.getColor(context, R.color.dark_grey);// get color
                    tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                if (tab != null && tab.getIcon() != null) {

                    int color = ContextCompat.getColor(context, R.color.cloudy_blue);// get color
                    tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Maps a severity to a bar drawable, a text colour and a label. Acne uses the circular
     * drawables and shows the number itself; dryness and inflammation use the horizontal drawables
     * and show low, moderate or high. Any feature other than these three changes nothing.
     */
    public static void setColorDrawable(Context context, int value, HomeActivity.Features feature, ProgressBar progressBar, TextView textView) {
        switch (feature) {
            case ACNE:
                // Acne values from 1 to 3 are low and from 4 to 6 are moderate. Everything else,
                // including 0, negative values and values above 6, falls into high. For example, 5
                // gives the medium drawable, the moderate colour and the text "5".
                if (value > 0 && value <= 3) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar_circular_severity_low));
                    textView.setTextColor(context.getResources().getColor(R.color.low_progress_color));
                } else if (value > 3 && value <= 6) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar_circular_severity_medium));
                    textView.setTextColor(context.getResources().getColor(R.color.moderate_progress_color));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar_circular_severity_high));
                    textView.setTextColor(context.getResources().getColor(R.color.sevior_progress_color));
                }
                textView.setText("" + value);
                break;
            case DRYNESS:
                // For dryness, 1 or 2 is low, exactly 3 is moderate, and any other value,
                // including 0, is high.
                if (value > 0 && value <= 2) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar_horixantal_low_severity));
                    textView.setTextColor(context.getResources().getColor(R.color.low_progress_color));
                    textView.setText(context.getResources().getString(R.string.low));
                } else if (value == 3) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar_horixantal_medium_severity));
                    textView.setTextColor(context.getResources().getColor(R.color.moderate_progress_color));
                    textView.setText(context.getResources().getString(R.string.moderate));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar_horixantal_high_severity));
                    textView.setTextColor(context.getResources().getColor(R.color.sevior_progress_color));
                    textView.setText(context.getResources().getString(R.string.high));
                }

                break;
            case INFLAMMATION:
                // For inflammation, only 1 is low and exactly 2 is moderate; 0 and every value
                // from 3 up are high.
                if (value > 0 && value <= 1) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar_horixantal_low_severity));
                    textView.setTextColor(context.getResources().getColor(R.color.low_progress_color));
                    textView.setText(context.getResources().getString(R.string.low));
                } else if (value == 2) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar_horixantal_medium_severity));
                    textView.setTextColor(context.getResources().getColor(R.color.moderate_progress_color));
                    textView.setText(context.getResources().getString(R.string.moderate));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar_horixantal_high_severity));
                    textView.setTextColor(context.getResources().getColor(R.color.sevior_progress_color));
                    textView.setText(context.getResources().getString(R.string.high));
                }

                break;
        }
    }

    /**
     * After 200 ms, gives the pager a new RelativeLayout.LayoutParams whose height is the total
     * row height of the chosen list, replacing any params set in the layout. The delay runs the
     * sizing after the current setup pass.
     */
    private void setLayoutParamForViewPager(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // setting height dynamically

                params.height = getAdapterViewHeight(position);
                viewPager.setLayoutParams(params);
            }
        }, 200);
    }

    /**
     * Feeds the same copied morning and evening lists to two sets of views: the pager's vertical
     * lists, which use ProductAdapter, and the horizontal cards, which use
     * NewRoutineProductAdapter. It then sizes the pager and wires the morning and evening headers
     * to expand and collapse the card lists.
     */
    private void setProductRecyclerViews() {
        LinearLayoutManager morningLayoutManager = new LinearLayoutManager(context);
        LinearLayoutManager eveningLayoutManager = new LinearLayoutManager(context);

        morningProductRecyclerView.setNestedScrollingEnabled(false);
        eveningProductRecyclerView.setNestedScrollingEnabled(false);

        morningLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        eveningLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        morningProductRecyclerView.setLayoutManager(morningLayoutManager);
        eveningProductRecyclerView.setLayoutManager(eveningLayoutManager);

        morningProducts = new ArrayList<>();
        if (analysisResult != null && analysisResult.getMorningProducts() != null && analysisResult.getMorningProducts().size() > 0) {
            // ArrayList.clone makes a shallow copy, so the adapters hold their own list objects
            // that still point to the same Product instances. The cast requires the getter to
            // return an ArrayList.
            morningProducts = (List<Product>) ((ArrayList<Product>) analysisResult.getMorningProducts()).clone();
        }

        eveningProducts = new ArrayList<>();
        if (analysisResult != null && analysisResult.getEveningProducts() != null && analysisResult.getEveningProducts().size() > 0) {
            eveningProducts = (List<Product>) ((ArrayList<Product>) analysisResult.getEveningProducts()).clone();
        }

        ProductAdapter morningProductAdapter = new ProductAdapter(morningProducts, context, false, null);
        morningProductRecyclerView.setAdapter(morningProductAdapter);

        ProductAdapter eveningProductAdapter = new ProductAdapter(eveningProducts, context, false, null);
        eveningProductRecyclerView.setAdapter(eveningProductAdapter);

        // The pager is sized to the longer list so that either page fits. Morning wins only when
        // it is strictly longer: 4 morning and 3 evening products pass 0, giving morning's 4 rows,
        // while 3 and 3 pass 1, giving evening's height.
        if (morningProducts.size() > eveningProducts.size()) {
            setLayoutParamForViewPager(0);
        } else {
            setLayoutParamForViewPager(1);
        }

        mrngRCV = rootView.findViewById(R.id.mrng_recycler_view);
        evngRCV = rootView.findViewById(R.id.evng_recycler_view);

        NewRoutineProductAdapter mrngRoutineAdapter = new NewRoutineProductAdapter(context, morningProducts, true);
        mrngRCV.setAdapter(mrngRoutineAdapter);

        // This code deals with the card width of the routine product
        LinearLayoutManager mrngLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                lp.width = (int) (getWidth() * 0.6);
                return true;
            }
        };
        mrngLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mrngRCV.setLayoutManager(mrngLayoutManager);

        NewRoutineProductAdapter evngRoutineAdapter = new NewRoutineProductAdapter(context, eveningProducts, true);
        evngRCV.setAdapter(evngRoutineAdapter);


        // This code deals with the card width of the routine product
        LinearLayoutManager evngLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // Same 60% card width rule as the morning list, applied to the evening cards.
                lp.width = (int) (getWidth() * 0.6);
                return true;
            }
        };
        evngLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        evngRCV.setLayoutManager(evngLayoutManager);


        mrngRoutineLL = rootView.findViewById(R.id.mrng_rtn_ll);
        evngRoutineLL = rootView.findViewById(R.id.evng_rtn_ll);

        // logic for showing mrng products first by default
        mrngRCV.setVisibility(View.VISIBLE);
        evngRCV.setVisibility(View.GONE);

        // Accordion behaviour: a tap on the morning header toggles its list, and opening it closes
        // the evening list. At most one list is shown at a time, and both can be collapsed
        // together.
        mrngRoutineLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mrngRCV.getVisibility() == View.VISIBLE) {
                    mrngRCV.setVisibility(View.GONE);
                } else {
                    mrngRCV.setVisibility(View.VISIBLE);
                    if (evngRCV.getVisibility() == View.VISIBLE) {
                        evngRCV.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Mirror of the morning handler: opening the evening list closes the morning one, and a
        // second tap collapses it.
        evngRoutineLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (evngRCV.getVisibility() == View.VISIBLE) {
                    evngRCV.setVisibility(View.GONE);
                } else {
                    evngRCV.setVisibility(View.VISIBLE);
                    if (mrngRCV.getVisibility() == View.VISIBLE) {
                        mrngRCV.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * The two recycler views must be found before setProductRecyclerViews, which dereferences
     * them. The pager adapter receives their view IDs as its two pages, with morning first and
     * evening second.
     */
    private void setUpWithCustomViewPager() {
        morningProductRecyclerView = rootView.findViewById(R.id.morning_recycler_view_custom_view_pager);
        eveningProductRecyclerView = rootView.findViewById(R.id.evening_recycler_view_view_pager);

        setProductRecyclerViews();

        viewPager = rootView.findViewById(R.id.product_view_pager);
        tabLayout = rootView.findViewById(R.id.product_tab_layout);

        WizardPagerAdapter pagerAdapter = new WizardPagerAdapter(context,
                new int[]{R.id.morning_recycler_view_custom_view_pager,
                        R.id.evening_recycler_view_view_pager});

        viewPager.setAdapter(pagerAdapter);
        // Tints the icons for the first tab before any selection event arrives, matching the
        // pager's starting page 0.
        setActiveTabPosition(0);

        // Keeps both sides in step: swiping the pager selects the matching tab, and selecting a
        // tab moves the pager and retints the icons. Reselecting the current tab does nothing.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setActiveTabPosition(tab.getPosition());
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
     * With an analysis, it fills the image and the bars through updateProgressBarUI, passing no
     * title or date views so the date block there is skipped, then shows the tips list or hides
     * it. A null analysis is reported to the listener with code 10. Any exception is printed and
     * the rest of the setup is skipped.
     */
    private void setupResults() {
        try {
            if (analysisResult != null) {
                resultImage = rootView.findViewById(R.id.imageView);
                TextView acneGradeTv = rootView.findViewById(R.id.acne_grade_text);
                ProgressBar acnePb = rootView.findViewById(R.id.acne_pb);
                TextView drynessGradeTv = rootView.findViewById(R.id.dryness_grade_text);
                ProgressBar drynessPb = rootView.findViewById(R.id.dryness_pb);
                TextView inflamationGradeTv = rootView.findViewById(R.id.inflammation_grade_text);
                ProgressBar inflammationPb = rootView.findViewById(R.id.inflammation_pb);
                updateProgressBarUI(analysisResult, 0, false, null, null, resultImage,
                        acnePb, context, acneGradeTv, drynessPb, drynessGradeTv,
                        inflammationPb, inflamationGradeTv);

                // Tips appear as a vertical list inside the scrolling page, with nested scrolling
                // turned off; when there are no tips the list is hidden.
                if (analysisResult.getResultDescription() != null && analysisResult.getResultDescription().size() > 0) {
                    List<ContentDescription> contentDescriptions = analysisResult.getResultDescription();
                    LinearLayoutManager resultTipLLM = new LinearLayoutManager(context);
                    resultTipLLM.setOrientation(LinearLayoutManager.VERTICAL);
                    TermsAdapter termsAdapter = new TermsAdapter(contentDescriptions, context);
                    resultTipRecyclerView.setLayoutManager(resultTipLLM);
                    resultTipRecyclerView.setAdapter(termsAdapter);
                    resultTipRecyclerView.setNestedScrollingEnabled(false);
                } else {
                    resultTipRecyclerView.setVisibility(View.GONE);
                }
            } else {
                homeFragmentsListener.onResponseError("null analysis results", 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null analysis is replaced by an empty AnalysisResult, so every bar still gets a max and a
     * placeholder label. The image comes from the result bitmap if present, otherwise from the
     * base64 base image resized to a target of 60% of screen width by 36% of screen height, and is
     * hidden when neither exists. On a 1080 × 1920 screen the target is 648 × 691 px, and the
     * view's height is then set to 60% of screen height, 1152 px.
     */
    public static void updateProgressBarUI(AnalysisResult analysisResult, int position, boolean isInitialImage, TextView consultationTitle, TextView resultDate, ImageView resultImage, ProgressBar acnePb, Context context,
                                           TextView acneGradeTv, ProgressBar drynessPb, TextView drynessGradeTv, ProgressBar inflammationPb, TextView inflamGradeTv) {

        if (analysisResult == null) {
            analysisResult = new AnalysisResult();
        }
        if (resultImage != null) {
            if (analysisResult.getResultBitmap() != null) {
                resultImage.setImageBitmap(analysisResult.getResultBitmap());
            } else if (analysisResult.getAcne() != null && analysisResult.getAcne().getBaseImage() != null) {
                byte[] imageData = Base64.decode(analysisResult.getAcne().getBaseImage(), 0);

                int width = (int) (StaticValues.screenWidth * 0.6);
                int height = (int) (StaticValues.screenHeight * 0.36);
                if (bitmapUtils == null) {
                    bitmapUtils = new BitmapUtils();
                }
                bitmapUtils.getResizedBitmap(imageData, width, height, resultImage);
            } else {
                resultImage.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.height = (int) (StaticValues.screenHeight * 0.6);
            resultImage.setLayoutParams(params);
        }

        String date = analysisResult.getConsultationDate();
        // The date block runs only when both title and date views are given. For the initial
        // image, the date view is hidden and the title shows unable_to_load for an empty date,
        // "current_analysis: date" at position 0, or the bare date otherwise. In all other cases a
        // non-empty date goes into the date view with the latest_skin_analysis title, and an empty
        // date leaves both views unchanged.
        if (resultDate != null && consultationTitle != null) {
            if (isInitialImage) {
                resultDate.setVisibility(View.GONE);
                if (date == null || date.equalsIgnoreCase("") || date.length() <= 0) {
                    consultationTitle.setText(context.getResources().getString(R.string.unable_to_load));
                } else {
                    if (position == 0) {
                        consultationTitle.setText(context.getResources().getString(R.string.current_analysis) + ": " + date);
                    } else {
                        consultationTitle.setText(date);
                    }
                }
            } else if (date != null && !date.equalsIgnoreCase("") && date.length() > 0) {
                resultDate.setText(date);
                consultationTitle.setText(context.getResources().getString(R.string.latest_skin_analysis));
            }
        }

        if (analysisResult.getAcne() != null) {
            // The progress is set before the max, and both come from the feature's severity scale;
            // the colour and label then follow the thresholds in setColorDrawable.
            acnePb.setProgress(analysisResult.getAcne().getSeverity());
            int acneProgressBarMaxVlaue = HomeActivity.Features.ACNE.getMaxSeverity();
            acnePb.setMax(acneProgressBarMaxVlaue);
            setColorDrawable(context, analysisResult.getAcne().getSeverity(), HomeActivity.Features.ACNE, acnePb, acneGradeTv);
        } else {
            acnePb.setProgress(0);
            acnePb.setMax(HomeActivity.Features.ACNE.getMaxSeverity());
            // A missing acne result shows "-", while missing dryness and inflammation results
            // below show unable_to_load; in all three cases the bar is set to 0.
            acneGradeTv.setText("-");
        }

        if (analysisResult.getDryness() != null) {
            drynessPb.setProgress(analysisResult.getDryness().getSeverity());
            int drynessProgressBarMaxVlaue = HomeActivity.Features.DRYNESS.getMaxSeverity();
            drynessPb.setMax(drynessProgressBarMaxVlaue);
            setColorDrawable(context, analysisResult.getDryness().getSeverity(), HomeActivity.Features.DRYNESS, drynessPb, drynessGradeTv);
        } else {
            drynessPb.setProgress(0);
            drynessPb.setMax(HomeActivity.Features.DRYNESS.getMaxSeverity());
            drynessGradeTv.setText(context.getResources().getString(R.string.unable_to_load));
        }

        if (analysisResult.getAcneInflamation() != null) {
            inflammationPb.setProgress(analysisResult.getAcneInflamation().getSeverity());
            int inflammationProgressBarMaxVlaue = HomeActivity.Features.INFLAMMATION.getMaxSeverity();
            inflammationPb.setMax(inflammationProgressBarMaxVlaue);
            setColorDrawable(context, analysisResult.getAcneInflamation().getSeverity(), HomeActivity.Features.INFLAMMATION, inflammationPb, inflamGradeTv);
        } else {
            inflammationPb.setProgress(0);
            inflammationPb.setMax(HomeActivity.Features.INFLAMMATION.getMaxSeverity());
            inflamGradeTv.setText(context.getResources().getString(R.string.unable_to_load));
        }

    }

    /**
     * Same work as updateProgressBarUI for a TouchImageView, with two differences: a null analysis
     * leaves every view untouched, and the image params use MATCH_PARENT width instead of
     * WRAP_CONTENT.
     */
    public static void updateProgressBarUITouch(AnalysisResult analysisResult, int position, boolean isInitialImage, TextView consultationTitle, TextView resultDate, TouchImageView resultImage, ProgressBar acnePb, Context context,
                                                TextView acneGradeTv, ProgressBar drynessPb, TextView drynessGradeTv, ProgressBar inflammationPb, TextView inflamGradeTv) {

        if (analysisResult != null) {
            if (resultImage != null) {
                if (analysisResult.getResultBitmap() != null) {
                    resultImage.setImageBitmap(analysisResult.getResultBitmap());
                } else if (analysisResult.getAcne() != null && analysisResult.getAcne().getBaseImage() != null) {
                    byte[] imageData = Base64.decode(analysisResult.getAcne().getBaseImage(), 0);

                    int width = (int) (StaticValues.screenWidth * 0.6);
                    int height = (int) (StaticValues.screenHeight * 0.36);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils();
                    }
                    bitmapUtils.getResizedBitmap(imageData, width, height, resultImage);
                } else {
                    resultImage.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.height = (int) (StaticValues.screenHeight * 0.6);
                resultImage.setLayoutParams(params);
            }

            String date = analysisResult.getConsultationDate();
            if (resultDate != null && consultationTitle != null) {
                // Same title and date rules as updateProgressBarUI: the initial image hides the
                // date and builds the title from position, and otherwise only a non-empty date is
                // shown.
                if (isInitialImage) {
                    resultDate.setVisibility(View.GONE);
                    if (date == null || date.equalsIgnoreCase("") || date.length() <= 0) {
                        consultationTitle.setText(context.getResources().getString(R.string.unable_to_load));
                    } else {
                        if (position == 0) {
                            consultationTitle.setText(context.getResources().getString(R.string.current_analysis) + ": " + date);
                        } else {
                            consultationTitle.setText(date);
                        }
                    }
                } else if (date != null && !date.equalsIgnoreCase("") && date.length() > 0) {
                    resultDate.setText(date);
                    consultationTitle.setText(context.getResources().getString(R.string.latest_skin_analysis));
                }
            }

            // Same bar handling as updateProgressBarUI: a missing acne result shows "-", missing
            // dryness and inflammation results show unable_to_load, and each missing bar sits at
            // 0.
            if (analysisResult.getAcne() != null) {
                acnePb.setProgress(analysisResult.getAcne().getSeverity());
                int acneProgressBarMaxVlaue = HomeActivity.Features.ACNE.getMaxSeverity();
                acnePb.setMax(acneProgressBarMaxVlaue);
                setColorDrawable(context, analysisResult.getAcne().getSeverity(), HomeActivity.Features.ACNE, acnePb, acneGradeTv);
            } else {
                acnePb.setProgress(0);
                acnePb.setMax(HomeActivity.Features.ACNE.getMaxSeverity());
                acneGradeTv.setText("-");
            }

            if (analysisResult.getDryness() != null) {
                drynessPb.setProgress(analysisResult.getDryness().getSeverity());
                int drynessProgressBarMaxVlaue = HomeActivity.Features.DRYNESS.getMaxSeverity();
                drynessPb.setMax(drynessProgressBarMaxVlaue);
                setColorDrawable(context, analysisResult.getDryness().getSeverity(), HomeActivity.Features.DRYNESS, drynessPb, drynessGradeTv);
            } else {
                drynessPb.setProgress(0);
                drynessPb.setMax(HomeActivity.Features.DRYNESS.getMaxSeverity());
                drynessGradeTv.setText(context.getResources().getString(R.string.unable_to_load));
            }

            if (analysisResult.getAcneInflamation() != null) {
                inflammationPb.setProgress(analysisResult.getAcneInflamation().getSeverity());
                int inflammationProgressBarMaxVlaue = HomeActivity.Features.INFLAMMATION.getMaxSeverity();
                inflammationPb.setMax(inflammationProgressBarMaxVlaue);
                setColorDrawable(context, analysisResult.getAcneInflamation().getSeverity(), HomeActivity.Features.INFLAMMATION, inflammationPb, inflamGradeTv);
            } else {
                inflammationPb.setProgress(0);
                inflammationPb.setMax(HomeActivity.Features.INFLAMMATION.getMaxSeverity());
                inflamGradeTv.setText(context.getResources().getString(R.string.unable_to_load));
            }
        }
    }
}
