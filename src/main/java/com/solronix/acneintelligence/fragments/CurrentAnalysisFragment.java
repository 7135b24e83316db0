/*
 * Shows the user's latest skin analysis with its image, tips, suggested morning and evening
 * products and an optional offer, plus a tab with past analyses. onAttach keeps the hosting
 * activity as the navigation listener, onCreateView inflates the layout, and onActivityCreated
 * clones the shared analysis result, builds the progress dialog and calls init, which wires every
 * view; with no login response it goes to the splash screen instead. The first time the history
 * tab is chosen, history is fetched through ServiceManager, and onHistoryResult decodes the
 * images, stores the list on the shared login response and runs init again to rebuild the screen.
 * State shared with other screens lives in StaticValues: loginResponse, analysisResult,
 * historyLoadingDone, isFirstTimeUser and isOrderedItems.
 */
package com.solronix.acneintelligence.fragments;

import Models.AnalysisResult;
import Models.ContentDescription;
import Models.Product;
import Models.ServiceResponse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.BitmapUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.HistoryResultAdapter;
import com.solronix.acneintelligence.adapters.NewRoutineProductAdapter;
import com.solronix.acneintelligence.adapters.OnSwipeTouchListener;
import com.solronix.acneintelligence.adapters.TermsAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentAnalysisFragment extends Fragment {

    /**
     * Set to null in onDestroy and recreated in onHistoryResult when null, so that loop works
     * after a destroy.
     */
    private BitmapUtils bitmapUtils = new BitmapUtils();

    private TabLayout tabLayout;
    private RecyclerView currentRecyclerView, historyRecyclerView;
    private LinearLayoutManager currentLayoutManager, historyLayoutManager;
    private HistoryResultAdapter historyAnalysisAdapter;
    private RelativeLayout recyclerViewsContainerRL;
    private ViewFlipper analysisViewFlipper;
    private Button consultNowBtn;
    /**
     * Three alternative states of the screen: no analysis yet, an analysis with no current routine
     * (order later), and the normal analysis content.
     */
    private ViewGroup emptyAnalysisView, emptyOrderLaterView, analysisView;
    private LinearLayout backButtonLL;
    /**
     * Assigned from getActivity() in onActivityCreated, so init and all callbacks depend on
     * onActivityCreated having run first.
     */
    Context activityContext;
    private TextView consulationDueText;
    private LinearLayout mrngRoutineLL , evngRoutineLL;

    /**
     * Set in onAttach only when the activity implements HomeFragmentsListener and cleared in
     * onDetach; every screen change and the splash redirect go through it.
     */
    private HomeFragmentsListener homeFragmentsListener;

    /**
     * A clone of StaticValues.analysisResult taken in onActivityCreated; it stays null when there
     * is no shared result or when cloning throws, and init then shows the empty-analysis state.
     */
    private AnalysisResult analysisResult;

    private ProgressDialog progressDialog;

    private RecyclerView mrngRCV , evngRCV;
    /**
     * Shallow ArrayList clones of the result's product lists, so the adapters get their own list
     * objects; they stay empty when the result has no products.
     */
    private List<Product> morningProducts , eveningProducts;


    private ViewGroup rootView;

    /**
     * Kept so setupAnalysisTabView can remove the previous listener before adding a new one; init
     * runs again after history loads, and without this each run would stack another handler on the
     * tabs.
     */
    private TabLayout.OnTabSelectedListener analysisTabListener;

    /**
     * Takes no arguments; everything the fragment shows comes from StaticValues.
     */
    public static CurrentAnalysisFragment newInstance() {
        CurrentAnalysisFragment fragment = new CurrentAnalysisFragment();
        return fragment;
    }


    /**
     * Finds and wires all views, adapters and listeners; requires rootView, activityContext and a
     * non-null StaticValues.loginResponse, since the history lookup below dereferences it without
     * a check. It runs again from onHistoryResult, so every step resets its own view state rather
     * than relying on earlier calls.
     */
    private void init() {

        backButtonLL = rootView.findViewById(R.id.back_button_ll_results);
        backButtonLL.setVisibility(View.GONE);
        emptyAnalysisView = rootView.findViewById(R.id.current_analysis_view_empty);
        emptyOrderLaterView = rootView.findViewById(R.id.routine_empty_order_later_include);
        analysisView = rootView.findViewById(R.id.current_analysis_view);

        // Starts from the state where an analysis exists; the result check further down switches
        // to the empty views when needed.
        emptyAnalysisView.setVisibility(View.GONE);
        emptyOrderLaterView.setVisibility(View.GONE);
        analysisView.setVisibility(View.VISIBLE);


        //for consulting now
        consultNowBtn = rootView.findViewById(R.id.consult_now_btn);
        consultNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragmentsListener.openConultation();
            }
        });


        historyRecyclerView = rootView.findViewById(R.id.history_recycler_view);
        historyLayoutManager = new LinearLayoutManager(activityContext);
        historyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        currentRecyclerView = rootView.findViewById(R.id.current_recycler_view);
        currentLayoutManager = new LinearLayoutManager(activityContext);
        currentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        analysisViewFlipper = rootView.findViewById(R.id.analysis_view_flipper);
        recyclerViewsContainerRL = rootView.findViewById(R.id.recycler_view_container);

        consulationDueText = rootView.findViewById(R.id.consultation_due_txt);

        String convertedDueText = "";


        // Builds the due label from a day-count string: "0" gives due_days plus today, "1" gives
        // due_days_in plus "1" and the singular day word, and any other value, such as "5", gives
        // due_days_in plus "5" and the plural days word.
        if (null!=StaticValues.loginResponse) {
            if (StaticValues.loginResponse.getNextConsultationDueDays() != null &&
                    !StaticValues.loginResponse.getNextConsultationDueDays().equalsIgnoreCase("")
                    && StaticValues.loginResponse.getNextConsultationDueDays().length() > 0) {

                consulationDueText.setVisibility(View.VISIBLE);
                if (StaticValues.loginResponse.getNextConsultationDueDays().equals("0")) {
                    convertedDueText = activityContext.getResources().getString(R.string.today);
                    consulationDueText.setText(activityContext.getResources().getString(R.string.due_days) +
                            " " + convertedDueText);
                } else if (StaticValues.loginResponse.getNextConsultationDueDays().equals("1")) {
                    convertedDueText = StaticValues.loginResponse.getNextConsultationDueDays() +
                            " " + activityContext.getResources().getString(R.string.day);
                    consulationDueText.setText(activityContext.getResources().getString(R.string.due_days_in) +
                            " " + convertedDueText);
                } else {

                    convertedDueText = StaticValues.loginResponse.getNextConsultationDueDays() +
                            " " + activityContext.getResources().getString(R.string.days);
                    consulationDueText.setText(activityContext.getResources().getString(R.string.due_days_in) +
                            " " + convertedDueText);

                }

                // Bolds and darkens just the day part; if due_days_in were "Due in" and the count
                // "5 days", the trimmed text "Due in 5 days" gives from = 7 and to = 7 + 6 = 13.
                String textRes = consulationDueText.getText().toString().trim();

                int from = textRes.indexOf(convertedDueText);
                int to = textRes.indexOf(convertedDueText) + convertedDueText.length();

                Spannable sb = new SpannableString(textRes);
                sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_grey)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                consulationDueText.setText(sb);

            } else {
                String defaultDueText = "7 " + activityContext.getResources().getString(R.string.days);
                // With no due-days value the whole label is hidden.
                consulationDueText.setVisibility(View.GONE);
            }
        }
        // Must run before the swipe listener and setActiveTabTimingPosition, which both read
        // tabLayout.
        setupAnalysisTabView();

        // The history adapter is given the shared consultation history list itself, or an empty
        // list when there is none.
        List<AnalysisResult> items = new ArrayList<>();
        if(StaticValues.loginResponse.getConsultationHistory()!=null){
            items = StaticValues.loginResponse.getConsultationHistory();
        }


        // The third argument is true here and false for the current-result adapter below; it is
        // the only difference between the two adapters.
        historyAnalysisAdapter = new HistoryResultAdapter(activityContext, items,true);
        historyRecyclerView.setLayoutManager(historyLayoutManager);
        historyRecyclerView.setAdapter(historyAnalysisAdapter);
        historyRecyclerView.setNestedScrollingEnabled(false);


        // The current list holds at most one item, the cloned analysis result. With a result but
        // no current routine the order-later view is also shown; with no result the analysis
        // content is replaced by the empty view.
        List<AnalysisResult> currentItems = new ArrayList<>();
        if(analysisResult!=null){
            currentItems.add(analysisResult);

            if (StaticValues.loginResponse.getCurrentRoutine() == null) {
                emptyOrderLaterView.setVisibility(View.VISIBLE);
            }
        }else{
            emptyAnalysisView.setVisibility(View.VISIBLE);
            analysisView.setVisibility(View.GONE);
        }


        // Each current result gets its base image decoded from Base64 at full size, unlike the
        // history images, which are resized in onHistoryResult; decodeByteArray gives null when
        // the bytes are not an image.
        if(currentItems!=null){
            for(AnalysisResult result:currentItems){
                byte[] decodedString = Base64.decode(result.getAcne().getBaseImage(), Base64.DEFAULT);
                result.setResultBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            }
        }

        HistoryResultAdapter currentHistoryAnalysisAdapter = new HistoryResultAdapter(activityContext, currentItems,false);
        RecyclerView tipRecycler = rootView.findViewById(R.id.result_tip_recycler);
        // Tips are shown only when the result has a non-empty description list; otherwise the tip
        // list is hidden.
        if(analysisResult!=null && analysisResult.getResultDescription()!=null && analysisResult.getResultDescription().size()>0){
            List<ContentDescription> tipData = analysisResult.getResultDescription();
            LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            TermsAdapter termsAdapter = new TermsAdapter(tipData, activityContext);
            tipRecycler.setLayoutManager(layoutManager);
            tipRecycler.setAdapter(termsAdapter);
            tipRecycler.setNestedScrollingEnabled(false);
        }else {
            tipRecycler.setVisibility(View.GONE);
        }
        currentRecyclerView.setLayoutManager(currentLayoutManager);
        currentRecyclerView.setAdapter(currentHistoryAnalysisAdapter);
        currentRecyclerView.setNestedScrollingEnabled(false);

        // Swiping on the list container switches tabs: right selects tab 0 and left selects tab 1.
        OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener(activityContext) {
            public void onSwipeTop() {

            }

            public void onSwipeRight() {

                // This runs before the selection, so it aligns the lists with the tab that is
                // already selected. When the swipe picks that same tab, onTabReselected does
                // nothing, and this step keeps the visible list correct; when the tab changes,
                // onTabSelected then shows the new tab's list.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    currentRecyclerView.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);
                } else {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    currentRecyclerView.setVisibility(View.GONE);
                }
                // Assumes the tab layout has at least two tabs; getTabAt gives null for a missing
                // position.
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                tab.select();
            }

            public void onSwipeLeft() {


                if (tabLayout.getSelectedTabPosition() == 0) {
                    currentRecyclerView.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);
                } else {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    currentRecyclerView.setVisibility(View.GONE);
                }
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                tab.select();
            }

            public void onSwipeBottom() {


            }

        };
        recyclerViewsContainerRL.setOnTouchListener(swipeTouchListener);


        Button orderNowBtn = rootView.findViewById(R.id.continue_with_order_btn);
        Button subscriptionBtn = rootView.findViewById(R.id.contnue_subscription_btn);
        // Shared by both buttons: logs a go-to-cart event with AppsFlyer and Adjust, then opens
        // the order summary with callingScreen set to the skin-analysis screen so back navigation
        // can return here.
        View.OnClickListener gotoCartListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppsFlyerLib.getInstance().logEvent(activityContext, "Go_to_cart", null);
                AdjustEvent adjustEvent= new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
                Adjust.trackEvent(adjustEvent);
                Bundle bundle = new Bundle();
                //for back navigation
                bundle.putInt("callingScreen", HomeActivity.Screens.SKIN_ANALYSIS.getValue());
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ORDER_SUMMARY, bundle, true, false);
            }
        };
        orderNowBtn.setOnClickListener(gotoCartListner);
        subscriptionBtn.setOnClickListener(gotoCartListner);

        LinearLayout buttonContainer = rootView.findViewById(R.id.subscript_button_container);
        // The order and subscription buttons are hidden once the user has a current routine.
        if(StaticValues.loginResponse!=null && StaticValues.loginResponse.getCurrentRoutine()!=null) {
            buttonContainer.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
        }


        //for offers
        LinearLayout offerLayout = rootView.findViewById(R.id.offer_layout);
        ImageView offerIV = rootView.findViewById(R.id.offer_image);
        // The offer image appears only when every condition holds: a non-empty Base64 discount
        // image, a result flagged to display its routine, and StaticValues.isOrderedItems false.
        // In every other case both offer views are hidden.
        if (analysisResult != null && analysisResult.getDiscountConfigurations() != null &&
                analysisResult.getDiscountConfigurations().getDiscountImageBase64() != null &&
                analysisResult.getDiscountConfigurations().getDiscountImageBase64().length() > 0 &&
                analysisResult.isDisplayRoutine() && !StaticValues.isOrderedItems) {
            byte[] decodedString = Base64.decode(analysisResult.getDiscountConfigurations().getDiscountImageBase64(), Base64.DEFAULT);
            offerIV.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            offerLayout.setVisibility(View.VISIBLE);
            offerIV.setVisibility(View.VISIBLE);
        } else {
            offerLayout.setVisibility(View.GONE);
            offerIV.setVisibility(View.GONE);
        }

        //for morning and evening routines
        mrngRCV = rootView.findViewById(R.id.mrng_recycler_view);
        evngRCV = rootView.findViewById(R.id.evng_recycler_view);

        // Both lists default to empty so the adapters always get a non-null list; the casts
        // require the result's lists to be ArrayList instances.
        morningProducts = new ArrayList<>();
        if(analysisResult!=null && analysisResult.getMorningProducts()!=null && analysisResult.getMorningProducts().size()>0) {
            morningProducts = (ArrayList<Product>) ((ArrayList<Product>) analysisResult.getMorningProducts()).clone();
        }

        eveningProducts = new ArrayList<>();
        if(analysisResult!=null && analysisResult.getEveningProducts()!=null && analysisResult.getEveningProducts().size()>0) {
            eveningProducts = (ArrayList<Product>) ((ArrayList<Product>) analysisResult.getEveningProducts()).clone();
        }

        //when user click on the tile,it navigates to routine screen with the selected product as default product in that screen.
        NewRoutineProductAdapter mAEBRRoutinAdapter = new NewRoutineProductAdapter(activityContext, morningProducts, true, new NewRoutineProductAdapter.RoutinNavigateHelper() {
            @Override
            public void moveToRoutine(int defaultProdId) {
                Bundle bundle = new Bundle();
                if (analysisResult != null) {
                    bundle.putBoolean("isCurrentRoutine", false);
                    bundle.putInt("callingScreen", HomeActivity.Screens.SKIN_ANALYSIS.getValue());
                }
                // 0 = morning routine
                bundle.putInt("product_time_type", 0);
                bundle.putInt("default_productid", defaultProdId);
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ROUTINE, bundle, false, false);
            }
        });

        mrngRCV.setAdapter(mAEBRRoutinAdapter);

        // Overrides checkLayoutParams to set each item's width to 60 percent of the RecyclerView's
        // width, so a 1080 px wide list gives 648 px items; returning true accepts the changed
        // params.
        LinearLayoutManager mrnglayoutManager = new LinearLayoutManager(activityContext){
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // force width of viewHolder here, this will override layout_width from xml
                lp.width = (int) (getWidth() * 0.60);
                return true;
            }
        };
        mrnglayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mrngRCV.setLayoutManager(mrnglayoutManager);

        // Same as the morning adapter but with the evening products and product_time_type 1.
        NewRoutineProductAdapter eAEBRRoutinAdapter = new NewRoutineProductAdapter(activityContext, eveningProducts, true, new NewRoutineProductAdapter.RoutinNavigateHelper() {
            @Override
            public void moveToRoutine(int defaultProdId) {
                Bundle bundle = new Bundle();
                if (analysisResult != null) {
                    bundle.putBoolean("isCurrentRoutine", false);
                    bundle.putInt("callingScreen", HomeActivity.Screens.SKIN_ANALYSIS.getValue());
                }
                // 1 = evening routine
                bundle.putInt("product_time_type", 1);
                bundle.putInt("default_productid", defaultProdId);
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ROUTINE, bundle, false, false);
            }
        });

        evngRCV.setAdapter(eAEBRRoutinAdapter);

        // Same 60 percent item width as the morning list.
        LinearLayoutManager evnglayoutManager = new LinearLayoutManager(activityContext){
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // force width of viewHolder here, this will override layout_width from xml
                lp.width = (int) (getWidth() * 0.60);
                return true;
            }
        };
        evnglayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        evngRCV.setLayoutManager(evnglayoutManager);

        mrngRoutineLL = rootView.findViewById(R.id.mrng_rtn_ll);
        evngRoutineLL = rootView.findViewById(R.id.evng_rtn_ll);

        // Starts with the morning list open and the evening list closed.
        mrngRCV.setVisibility(View.VISIBLE);
        evngRCV.setVisibility(View.GONE);

        // The headers work like an accordion: tapping one toggles its list, and opening it closes
        // the other, so these clicks never leave both lists open.
        mrngRoutineLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mrngRCV.getVisibility()==View.VISIBLE){
                    mrngRCV.setVisibility(View.GONE);
                }else {
                    mrngRCV.setVisibility(View.VISIBLE);
                    if(evngRCV.getVisibility()==View.VISIBLE){
                        evngRCV.setVisibility(View.GONE);
                    }
                }
            }
        });

        evngRoutineLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(evngRCV.getVisibility()==View.VISIBLE){
                    evngRCV.setVisibility(View.GONE);
                }else {
                    evngRCV.setVisibility(View.VISIBLE);
                    if(mrngRCV.getVisibility()==View.VISIBLE){
                        mrngRCV.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Opens the routine screen with no time type or default product, unlike the tile taps.
        View.OnClickListener commonRoutineOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //moves to routines
                Bundle bundle = new Bundle();
                if (analysisResult != null) {
                    bundle.putBoolean("isCurrentRoutine", false);
                    bundle.putInt("callingScreen", HomeActivity.Screens.SKIN_ANALYSIS.getValue());
                }
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ROUTINE, bundle, false, false);
            }
        };

        //this will directly take the user to the routine screen
        RelativeLayout viewRoutineRL = rootView.findViewById(R.id.view_routine_rl_layout);
        viewRoutineRL.setOnClickListener(commonRoutineOpenListener);


        //displays start time of the routine
        TextView rountineStartTime = rootView.findViewById(R.id.rountine_start_time);
        // The start date string is shown as received, in parentheses after the starting_on label;
        // a null or empty date hides the view.
        if (analysisResult != null && analysisResult.getStartDate() != null && !analysisResult.getStartDate().equalsIgnoreCase("") &&
                analysisResult.getStartDate().length() > 0) {
            String dueDate = analysisResult.getStartDate();
            rountineStartTime.setText("(" + activityContext.getResources().getString(R.string.starting_on) + " " + dueDate + ")");
            rountineStartTime.setVisibility(View.VISIBLE);
        } else {
            rountineStartTime.setVisibility(View.GONE);
        }



    }

    /**
     * Inflates without attaching to the container and keeps the root so init can look up views in
     * it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.currnet_analysis, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Order matters here: the context is stored first because the dialog, the clone handling and
     * init all use it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activityContext = getActivity();

        // Without a login response nothing is built and the user is sent to the splash screen.
        if (null != StaticValues.loginResponse) {
            try {
                // Any exception from clone is caught and printed, which leaves analysisResult null
                // and leads to the empty-analysis state.
                if(StaticValues.analysisResult!=null) {
                    analysisResult = StaticValues.analysisResult.clone();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Not cancellable, so the dialog stays up until the history callback dismisses it.
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setCancelable(false);

            Typeface tf = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");

            CustomTFSpan patSpan = new CustomTFSpan(tf);

            // The title uses Roboto-Medium and the indigo_blue colour across the whole app name.
            SpannableString titleSS = new SpannableString(getResources().getString(R.string.app_name));
            titleSS.setSpan(patSpan, 0, titleSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, titleSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            progressDialog.setTitle(activityContext.getResources().getString(R.string.app_name));
            progressDialog.setTitle(titleSS);
            progressDialog.setMessage(activityContext.getResources().getString(R.string.loading_history));

            init();
        } else {
            homeFragmentsListener.moveToSplashScreen();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Drops the reference to the activity so the fragment no longer holds it after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (null != homeFragmentsListener) {
            homeFragmentsListener = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    /**
     * Clears bitmapUtils and asks the runtime to collect garbage; onHistoryResult creates a new
     * BitmapUtils if it runs after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != bitmapUtils) {
            bitmapUtils = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Shows the progress dialog, checks the session, then asks for the user's history starting at
     * offset 0. The callback dismisses the dialog and routes the reply: status 200 goes to
     * onHistoryResult, 401 to the unauthorized handler, any other status to a retry dialog with
     * the server's message, and a failed or empty reply to a retry dialog about the internet
     * connection.
     */
    private void getHistoryChunk(){
        progressDialog.show();
        String emailID = StaticValues.emailId;
        UnAutherizedHandler.checkSession(ScreenCodes.currentAnalysis, activityContext);
        ServiceManager manager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestingCode) {
                progressDialog.dismiss();
                if (response.status && response.response!=null) {

                    if (response.getStatusCode() == 200) {
                        onHistoryResult(response);
                    } else if (response.getStatusCode() == 401) {
                        //Session expired - should login again
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    } else {
                        // Defaults used when the error body cannot be parsed: an empty message,
                        // which onHistoryLoadFailed turns into generic text, and retry true. If
                        // "Message" parses but "RetryService" is missing, the message is kept and
                        // retry stays true.
                        boolean isRetryRequired = true;
                        String responseMsg = "";
                        try {
                            JSONObject jObject = new JSONObject(response.response);
                            responseMsg = jObject.getString("Message");
                            isRetryRequired = jObject.getBoolean("RetryService");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                        onHistoryLoadFailed(responseMsg, isRetryRequired);
                    }
                } else {
                    String responseMsg = activityContext.getResources().getString(R.string.please_check_your_internet_connection);
                    onHistoryLoadFailed(responseMsg,true);
                }
            }
        });

        manager.getHistoryChunk(emailID, 0, ServiceManager.GET_HISTORY_CHUNK);
    }


    /**
     * An empty message or the literal text "null" is replaced by the something_went_wrong and
     * try_again strings; the alert's retry button runs getHistoryChunk again, which shows the
     * progress dialog anew.
     */
    private void onHistoryLoadFailed(String errorMessage, boolean isRetry) {

        String msgStr = "";
        if (errorMessage.equalsIgnoreCase("") || errorMessage.equalsIgnoreCase("null") || errorMessage.isEmpty()) {
            msgStr = activityContext.getResources().getString(R.string.something_went_wrong) + " " + activityContext.getResources().getString(R.string.try_again);
        } else {
            msgStr = errorMessage;
        }
        DialogInterface.OnClickListener positiveCallBack = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getHistoryChunk();
            }
        };
        DialogUtils.showAlert(activityContext, msgStr, activityContext.getResources().getString(R.string.retry), positiveCallBack);

    }

    /**
     * Parses the reply as a JSON array of AnalysisResult using a Gson TypeToken, stores it as the
     * shared consultation history, and sets isFirstTimeUser when the list is null or empty.
     */
    private void onHistoryResult(ServiceResponse response) {

        Type type = new TypeToken<List<AnalysisResult>>() {
        }.getType();

        List<AnalysisResult> results = new Gson().fromJson(response.response, type);
        StaticValues.loginResponse.setConsultationHistory(results);
        if(StaticValues.loginResponse.getConsultationHistory()==null || StaticValues.loginResponse.getConsultationHistory().size()<=0){
            StaticValues.isFirstTimeUser = true;
        }else{
            StaticValues.isFirstTimeUser = false;
        }


        if(StaticValues.loginResponse.getConsultationHistory()!=null){
            for (AnalysisResult result: StaticValues.loginResponse.getConsultationHistory()) {
                // Each history image is decoded and resized to 60 percent of the screen width and
                // 36 percent of its height, so a 1080 by 1920 screen gives 648 by 691 after the
                // int casts.
                byte[] decodedString = Base64.decode(result.getAcne().getBaseImage(), Base64.DEFAULT);
                if(null==bitmapUtils){
                    bitmapUtils = new BitmapUtils();
                }
                Bitmap decodedBitmap = BitmapUtils.getResizedBitmapFromBytes(decodedString, (int) (StaticValues.screenWidth*(0.6)), (int) (StaticValues.screenHeight*(0.36)));
                result.setResultBitmap(decodedBitmap);
            }
        }
        // Marking history as loaded makes later history-tab selections switch lists directly
        // instead of fetching again.
        StaticValues.historyLoadingDone = true;
        historyRecyclerView.setVisibility(View.VISIBLE);
        currentRecyclerView.setVisibility(View.GONE);
        setActiveTabTimingPosition(1);


        List<AnalysisResult> items = new ArrayList<>();
        if(StaticValues.loginResponse.getConsultationHistory()!=null){
            items = StaticValues.loginResponse.getConsultationHistory();
        }

        historyAnalysisAdapter.updateData(items);
        Log.d("AnalysisHistory","onHistoryResult: done");
        // Runs init again, which rebuilds the adapters and re-registers the tab listener through
        // setupAnalysisTabView.
        init();
    }

    /**
     * Tints the icon of the active tab dark_grey and every other tab cloudy_blue; SRC_IN keeps the
     * icon's shape and replaces its colours, and tabs without an icon are skipped.
     */
    private void setActiveTabTimingPosition (int active){
        // loop trough and set inactive color to all of the one's except if it is active
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == active) {
                int color = ContextCompat.getColor(activityContext, R.color.dark_grey);
                if (tab != null && tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                int color = ContextCompat.getColor(activityContext, R.color.cloudy_blue);
                if (tab != null && tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }

    }

    /**
     * Tab 0 always shows the current result. Tab 1 shows history when it has already loaded;
     * otherwise it starts the fetch, and onHistoryResult switches the lists and the highlighted
     * tab once the data arrives.
     */
    private void setupAnalysisTabView(){
        tabLayout = (TabLayout) rootView.findViewById(R.id.analysis_tab_layout);

        if (analysisTabListener != null) {
            tabLayout.removeOnTabSelectedListener(analysisTabListener);
        }
        analysisTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    currentRecyclerView.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);
                    setActiveTabTimingPosition (tab.getPosition());
                } else {

                    if(StaticValues.historyLoadingDone) {
                        historyRecyclerView.setVisibility(View.VISIBLE);
                        currentRecyclerView.setVisibility(View.GONE);
                        setActiveTabTimingPosition (tab.getPosition());
                    }else {
                        getHistoryChunk();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(analysisTabListener);
    }



}
