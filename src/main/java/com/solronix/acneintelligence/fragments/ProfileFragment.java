/*
 * Builds the signed-in user's home profile screen: a greeting, skin-analysis grade bars, an
 * acne-severity line chart of past consultations, cycle progress, the consultation due text, and
 * the morning and evening product lists. All work starts in onActivityCreated, which calls init.
 * init binds the views from the inflated rootView and reads shared state in StaticValues:
 * loginResponse, analysisResult, firstName, purchase and the updateWeekMonthData flag. When that
 * flag is set, init first requests week and month data over the network and draws the chart from
 * the callback; otherwise it draws the chart at once through setupGraph and setData. Screen
 * changes go through the hosting activity's HomeFragmentsListener, and the product lists are
 * sorted in place inside the shared routine before being copied into this fragment's own lists.
 */
package com.solronix.acneintelligence.fragments;

import Models.AnalysisResult;
import Models.Product;
import Models.ServiceResponse;
import Models.SessionHistory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.AppConfig;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.Models.ImageDto;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.activities.ProgressActivity;
import com.solronix.acneintelligence.adapters.ImageAdapter;
import com.solronix.acneintelligence.adapters.NewRoutineProductAdapter;
import com.solronix.acneintelligence.adapters.ProductAdapter;
import com.solronix.acneintelligence.adapters.SnapHelperOneByOne;
import com.solronix.acneintelligence.adapters.WizardPagerAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;
import com.solronix.acneintelligence.mpchart.charts.LineChart;
import com.solronix.acneintelligence.mpchart.components.AxisBase;
import com.solronix.acneintelligence.mpchart.components.Legend;
import com.solronix.acneintelligence.mpchart.components.LimitLine;
import com.solronix.acneintelligence.mpchart.components.MarkerView;
import com.solronix.acneintelligence.mpchart.components.XAxis;
import com.solronix.acneintelligence.mpchart.components.YAxis;
import com.solronix.acneintelligence.mpchart.custom.MyMarkerView;
import com.solronix.acneintelligence.mpchart.data.Entry;
import com.solronix.acneintelligence.mpchart.data.LineData;
import com.solronix.acneintelligence.mpchart.data.LineDataSet;
import com.solronix.acneintelligence.mpchart.formatter.IAxisValueFormatter;
import com.solronix.acneintelligence.mpchart.highlight.Highlight;
import com.solronix.acneintelligence.mpchart.interfaces.datasets.ILineDataSet;
import com.solronix.acneintelligence.mpchart.listener.OnChartValueSelectedListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the chart's value-selection listener in setupGraph. Both callbacks only write to
 * the log, so tapping a point changes nothing on screen.
 */
public class ProfileFragment extends Fragment implements OnChartValueSelectedListener   {
    /**
     * Set to the hosting activity at the start of init and used from then on for resources,
     * dialogs, adapters and toasts.
     */
    Context context;
    /**
     * Medium-weight typeface loaded in setupGraph and applied to the dashed limit-line labels that
     * setData builds.
     */
    protected Typeface tf;
    private RecyclerView eveningProductRecyclerView, morningProductRecyclerView;

    private LinearLayoutManager eveningLinearLayoutManager, morningLinearLayoutManager;

    private ViewGroup rootView;

    /**
     * Set in onAttach only when the activity implements the interface, and cleared in onDetach.
     * Every click handler calls it directly, so they all assume the fragment is attached to such
     * an activity.
     */
    private HomeFragmentsListener homeFragmentsListener;

    private LinearLayout productsContainer,skinAnalysisLL,productsContainerNew;
    private RecyclerView imageRV;
    private RelativeLayout linkToHowAcneIntelWorks, viewRoutineLayout,viewYourSkincareRoutineRL,viewFullAnalysisLayout,viewFullProgressLayout;
    private LinearLayout consultNowLL,progressViewLL;
    private TextView greetingText, completeAnalysisText, analysisDateTxt, analysisTimeTxt, acneSeverity,
      drynessGradeTxt,
            headerButtonText,inflammationGradeText,consulationDueText;

    private LineChart chart;
    /**
     * Copied from AppConfig when the fragment is constructed. When true, touch is enabled, the
     * whole history is plotted from index 0, and the visible x range is capped.
     */
    boolean scrollableChart = AppConfig.isScrollableChartInProfileScreen;
    /**
     * The number of x slots the chart aims to show. It decides which tail of the history is
     * plotted, how much blank padding a short series gets, and the x label count.
     */
    int maxXValuesDisplayed = AppConfig.maximumXValuesDisplayInChart;
    private ProgressBar acnePb;
    private ProgressBar drynessPb;
    private ProgressBar inflammationPb,progressCompletedProgress;


    private LinearLayoutManager imageLayoutManager;
    /**
     * Clone of StaticValues.analysisResult taken in init; it stays null when there is no analysis.
     * A null value hides the skin-analysis section, leaves the isCurrentRoutine flag out of
     * routine bundles, and changes where the consult button leads.
     */
    private AnalysisResult analysisResult;
    private RecyclerView mrngRCV,evngRCV;
    private LinearLayout mrngRoutineLL,evngRoutineLL,emptyCyclell,cycleContainerLL;
    private TextView completedProgressTxt,cycleDaysLeftTxt;

    private LinearLayout emptyProgressLL;
    private RelativeLayout  chartRL;
    /**
     * Values stored under PRODUCT_TIME_TYPE in the bundle handed to the routine screen, telling it
     * which list the tapped product came from.
     */
    public static final int MORNING_PRODUCT_ROUTINE = 0;
    public static final int EVENING_PRODUCT_ROUTINE = 1;
    /**
     * Bundle keys for the routine screen: the list type, and the adapter position of the tapped
     * product under DEFAULT_PRODUCTID.
     */
    public static final String PRODUCT_TIME_TYPE = "product_time_type";
    public static final String DEFAULT_PRODUCTID = "default_productid";
    ProgressDialog progressDialog;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Both lists start empty and are replaced by shallow copies of the routine's lists in
     * setProductRecyclerViews. That runs from init before the horizontal routine adapters are
     * built, so those adapters receive the filled lists. getAdapterViewHeight reads their sizes.
     */
    private List<Product> morningProducts = new ArrayList<>();
    private List<Product> eveningProducts = new ArrayList<>();

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (homeFragmentsListener != null) {
            homeFragmentsListener = null;
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.profile, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Binds and fills the whole screen. The order matters: the progress dialog must exist before
     * getWeekMonthData shows it, and setUpWithCustomViewPager must fill morningProducts and
     * eveningProducts before the routine adapters near the end are built. If loginResponse is null
     * it goes to the splash screen and returns early, so nothing after that point is bound.
     */
    private void init() {
        context = getActivity();
        productsContainer = (LinearLayout) rootView.findViewById(R.id.products_container);
        productsContainerNew = (LinearLayout) rootView.findViewById(R.id.your_skincare_routine_container);
        skinAnalysisLL = (LinearLayout) rootView.findViewById(R.id.skin_analysis_ll);
        consultNowLL = (LinearLayout) rootView.findViewById(R.id.consult_now_ll);
        headerButtonText = (TextView) rootView.findViewById(R.id.header_button_text_consult);
        progressViewLL = (LinearLayout) rootView.findViewById(R.id.progress_container_view);
        // The progress container is shown only when the user has no current routine.
        if(StaticValues.loginResponse!=null&&StaticValues.loginResponse.getCurrentRoutine()!=null ){
            progressViewLL.setVisibility(View.GONE);
        }else{
            progressViewLL.setVisibility(View.VISIBLE);
        }
        // The dialog cannot be cancelled, so it stays until the week/month callback dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        Typeface robotoBold = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan robotoBoldSpan = new CustomTFSpan(robotoBold);
        SpannableString loginSpannableString = new SpannableString(getResources().getString(R.string.app_name));
        // Both spans cover the whole app name. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either end from taking on the font or colour.
        loginSpannableString.setSpan(robotoBoldSpan, 0, loginSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, loginSpannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        progressDialog.setTitle(loginSpannableString);
        imageRV = (RecyclerView) rootView.findViewById(R.id.how_acne_works_rv);
        linkToHowAcneIntelWorks = (RelativeLayout) rootView.findViewById(R.id.link_how_it_works_rl);

        // Opens the explainer screen through the host activity.
        linkToHowAcneIntelWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeFragmentsListener.moveToHowAcneIntelWorks();
            }
        });

        // checkLayoutParams sets each child's width to 80% of the list's width and returns true,
        // so every item gets that width. For example, a 1000 px list gives 800 px cards, which
        // leaves 200 px of the next card in view.
        imageLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // force sub views to be 80% wide
                int requiredWidth = (int) (getWidth() * 0.8);
                lp.width = requiredWidth;
                return true;
            }
        };
        imageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRV.setLayoutManager(imageLayoutManager);
        // Three cards come from three parallel string arrays. Each array must hold at least three
        // entries, or the indexing below throws ArrayIndexOutOfBoundsException.
        List<ImageDto> imageDto = new ArrayList<ImageDto>();

        String[] imageHeaders = context.getResources().getStringArray(R.array.image_headings);
        String[] imageDescOne = context.getResources().getStringArray(R.array.image_desc1);
        String[] imageDescTwo = context.getResources().getStringArray(R.array.image_desc2);

        imageDto.add(new ImageDto(R.drawable.how_acne_intel_works_img_one,
                imageHeaders[0],
                imageDescOne[0],
                imageDescTwo[0]));
        imageDto.add(new ImageDto(R.drawable.how_acne_intel_works_img_two,
                imageHeaders[1],
                imageDescOne[1],
                imageDescTwo[1]));
        imageDto.add(new ImageDto(R.drawable.how_acne_intel_works_img_three,
                imageHeaders[2],
                imageDescOne[2],
                imageDescTwo[2]));


        ImageAdapter imageAdapter = new ImageAdapter(imageDto, context, true);
        imageRV.setAdapter(imageAdapter);

        // The snap helper makes the list stop on one card at a time; the position callback it is
        // given does nothing.
        SnapHelperOneByOne snapHelperOneByOne = new SnapHelperOneByOne(new AddOnFragment.onViewFlippedListener() {
            @Override
            public void getCurrentPosition(int position) {

            }
        });

        snapHelperOneByOne.attachToRecyclerView(imageRV);

        // Without login data no other section can be filled, so the user is sent to the splash
        // screen before any of it is bound.
        if (StaticValues.loginResponse == null) {
            homeFragmentsListener.moveToSplashScreen();
            return;
        }
        // If cloning throws, the exception is only printed and analysisResult keeps its previous
        // value, which is null on a new fragment.
        try {
            if (StaticValues.analysisResult != null) {
                analysisResult = StaticValues.analysisResult.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // When the flag is set, the chart is drawn only after the network reply: onDataSuccess
        // calls setupGraph and clears the flag. Otherwise it is drawn now from the cached login
        // data.
        if (StaticValues.updateWeekMonthData) {
            getWeekMonthData();
        }else {
            setupGraph();
        }

        // Routing for the consult button. An exact, case-sensitive "Pause" status goes to
        // settings; an analysis without a current routine goes to skin analysis; every other case
        // opens a consultation.
        consultNowLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StaticValues.loginResponse.getSubscriptionStatus().compareTo("Pause") == 0 ){
                    homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SETTINGS, null, false, false);
                }else {
                    if (analysisResult != null && StaticValues.loginResponse.getCurrentRoutine() == null){
                        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SKIN_ANALYSIS, null, false, false);
                    } else {
                        homeFragmentsListener.openConultation();
                    }
                }

            }
        });
        completeAnalysisText = (TextView) rootView.findViewById(R.id.complete_analysis_txt);
        // The check for a paused status comes after this block, so a paused user still gets
        // "Resume Order" on the header button even when this block set the continue-order text.
        if (analysisResult != null && StaticValues.loginResponse.getCurrentRoutine() == null) {
            completeAnalysisText.setText(context.getResources().getString(R.string.Please_subscribe_to_start_to_work_on_your_skin));
            headerButtonText.setText(context.getResources().getString(R.string.click_here_to_continue_order));
        }
        if(StaticValues.loginResponse.getSubscriptionStatus().compareTo("Pause") == 0){
            headerButtonText.setText("Resume Order");
        }


        // setupResults relies on analysisResult already being cloned; setUpWithCustomViewPager
        // fills the product lists the routine adapters below depend on.
        setupResults();
        setUpWithCustomViewPager();

        progressCompletedProgress = (ProgressBar) rootView.findViewById(R.id.cycle_completed_percentage);
        completedProgressTxt = (TextView) rootView.findViewById(R.id.cycle_progress_text);
        cycleDaysLeftTxt = (TextView) rootView.findViewById(R.id.cycle_days_left_text);
        emptyCyclell = (LinearLayout) rootView.findViewById(R.id.empty_cycle_ll);
        cycleContainerLL = (LinearLayout) rootView.findViewById(R.id.cycle_ll_container);
        // Default state before the routine check below picks between the empty view and the cycle
        // view.
        emptyCyclell.setVisibility(View.GONE);
        cycleContainerLL.setVisibility(View.VISIBLE);



        viewRoutineLayout = (RelativeLayout) rootView.findViewById(R.id.view_routine_rl_layout);
        // Opens the routine screen; the isCurrentRoutine flag goes in only when an analysis
        // exists.
        viewRoutineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                if (analysisResult != null) {
                    bundle.putBoolean("isCurrentRoutine", true);

                }
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ROUTINE, bundle, false, false);
            }
        });

        viewYourSkincareRoutineRL = (RelativeLayout) rootView.findViewById(R.id.your_current_skincare_container);
        // Same navigation as the routine link above, from the current skincare container.
        viewYourSkincareRoutineRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                if (analysisResult != null) {
                    bundle.putBoolean("isCurrentRoutine", true);

                }
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ROUTINE, bundle, false, false);
            }
        });

        viewFullAnalysisLayout = (RelativeLayout) rootView.findViewById(R.id.full_analysis_container);
        // Always opens skin analysis with an empty bundle, whether or not an analysis exists.
        viewFullAnalysisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SKIN_ANALYSIS, bundle, false, false);
            }
        });

        viewFullProgressLayout = (RelativeLayout) rootView.findViewById(R.id.full_progress_container);
        // ProgressActivity opens only with a current routine; without one the subscription message
        // is shown instead.
        viewFullProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(StaticValues.loginResponse!=null &&StaticValues.loginResponse.getCurrentRoutine()!=null){
                    Intent intent = new Intent(context, ProgressActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(context,context.getResources().getString(R.string.subscription_msg),Toast.LENGTH_SHORT).show();
                }
            }
        });


        consulationDueText = (TextView) rootView.findViewById(R.id.consultation_due_txt);
        // Looks up the same view id again, so this is the same view whose text may have been
        // changed above.
        completeAnalysisText = (TextView) rootView.findViewById(R.id.complete_analysis_txt);


        if (StaticValues.loginResponse != null) {
            // A non-empty due-days value shows the due text and hides the analysis prompt. The
            // cases compare strings: a paused status overrides everything; "0" gives the due text
            // plus today; "1" gives the due-in text plus "1" and the singular day word; any other
            // value, for example "5", gives the due-in text plus "5" and the plural word. So "00"
            // also takes the plural branch.
            if (StaticValues.loginResponse.getNextConsultationDueDays() != null && !StaticValues.loginResponse.getNextConsultationDueDays().equalsIgnoreCase("") && StaticValues.loginResponse.getNextConsultationDueDays().length() > 0) {
                consulationDueText.setVisibility(View.VISIBLE);
                completeAnalysisText.setVisibility(View.GONE);

                if (StaticValues.loginResponse.getSubscriptionStatus().compareTo("Pause") == 0){
                    consulationDueText.setText("Your next order is on pause");
                }else if (StaticValues.loginResponse.getNextConsultationDueDays().equals("0")) {
                    String todayString = context.getResources().getString(R.string.today);
                    consulationDueText.setText(context.getResources().getString(R.string.due_days) + " " + todayString);
                } else if (StaticValues.loginResponse.getNextConsultationDueDays().equals("1")) {
                    String nextConsultationDueDayString = StaticValues.loginResponse.getNextConsultationDueDays() + " " + context.getResources().getString(R.string.day);
                    consulationDueText.setText(context.getResources().getString(R.string.due_days_in) + " " + nextConsultationDueDayString);
                } else {
                    String nextConsultationDueDayString = StaticValues.loginResponse.getNextConsultationDueDays() + " " + context.getResources().getString(R.string.days);
                    consulationDueText.setText(context.getResources().getString(R.string.due_days_in) + " " + nextConsultationDueDayString);
                }

            } else {
                // With no due date, the analysis prompt appears only for users without a current
                // routine.
                consulationDueText.setVisibility(View.GONE);
                if (StaticValues.loginResponse.getCurrentRoutine() != null) {
                    completeAnalysisText.setVisibility(View.GONE);
                } else {
                    completeAnalysisText.setVisibility(View.VISIBLE);
                }
            }

            if (StaticValues.loginResponse.getCurrentRoutine() != null ) {
                emptyCyclell.setVisibility(View.GONE);
                cycleContainerLL.setVisibility(View.VISIBLE);
            }else {
                emptyCyclell.setVisibility(View.VISIBLE);
                cycleContainerLL.setVisibility(View.GONE);
            }
            // The (int) cast drops any fraction for the progress bar, while the text below shows
            // the value exactly as it concatenates, followed by "%".
            progressCompletedProgress.setProgress((int)StaticValues.loginResponse.getCycleCompletionPercentage());
            completedProgressTxt.setText(StaticValues.loginResponse.getCycleCompletionPercentage()+"%");
            cycleDaysLeftTxt.setText(StaticValues.loginResponse.getCycleCompletionDaysLeft()+" "+context.getResources().getString(R.string.days_left_to_complete_str));
        }
        // Resolves the greeting name. It uses the cached StaticValues.firstName, filling that
        // cache from loginResponse when it is empty. A name equal to "there" in any case is
        // swapped for the shipping first name from the purchase, and is blanked if it is still
        // "there". The first letter is then upper-cased, so "anna" becomes "Anna".
        greetingText = (TextView) rootView.findViewById(R.id.greeting_text);
        String firstName = "";
        if (!(StaticValues.firstName != null && StaticValues.firstName.length() > 0)) {
            if (StaticValues.loginResponse != null) {
                if (StaticValues.loginResponse.getFirstName() != null && StaticValues.loginResponse.getFirstName().length() > 0) {
                    StaticValues.firstName = StaticValues.loginResponse.getFirstName();
                }
            }
        }
        if (StaticValues.firstName != null && StaticValues.firstName.length() > 0) {
            firstName = StaticValues.firstName;
        }

        if (firstName.toLowerCase().equalsIgnoreCase("there")) {
            if (StaticValues.purchase != null && StaticValues.purchase.getShippingAddress() != null &&
                    StaticValues.purchase.getShippingAddress().getFirstName() != null) {
                firstName = StaticValues.purchase.getShippingAddress().getFirstName();
            }
        }
        if (firstName.toLowerCase().equalsIgnoreCase("there")){
            firstName = "";
        }

        String modifiedGreetingName = "";
        // substring(0, 1) needs at least one character, which the length check guarantees; an
        // empty name is left as it is.
        if (firstName.length() > 0)
            modifiedGreetingName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
        else
            modifiedGreetingName = firstName;
        // Appends to the greeting already in the layout, separated by a space; a blank name leaves
        // only a trailing space.
        greetingText.setText(greetingText.getText() + " " + modifiedGreetingName);

        // Morning and evening routine lists

        mrngRCV = (RecyclerView) rootView.findViewById(R.id.mrng_recycler_view);
        evngRCV = (RecyclerView) rootView.findViewById(R.id.evng_recycler_view);

        // A tap passes the tapped adapter position as DEFAULT_PRODUCTID and marks the list as
        // morning, so the routine screen can open on that product.
        NewRoutineProductAdapter mrngRoutineProductAdapter = new NewRoutineProductAdapter(context, morningProducts, true, new NewRoutineProductAdapter.RoutinNavigateHelper() {
            @Override
            public void moveToRoutine(int pos) {
                Bundle bundle = new Bundle();
                if (analysisResult != null) {
                    bundle.putBoolean("isCurrentRoutine", true);

                }
                bundle.putInt(PRODUCT_TIME_TYPE,MORNING_PRODUCT_ROUTINE);
                bundle.putInt(DEFAULT_PRODUCTID,pos);
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ROUTINE, bundle, false, false);
            }
        });

        mrngRCV.setAdapter(mrngRoutineProductAdapter);

        // Each item is forced to 60% of the list's width, so a 1000 px list gives 600 px cards.
        LinearLayoutManager mrngLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // force sub views to be 60% wide
                int requiredWidth = (int) (getWidth() * 0.6);
                lp.width = requiredWidth;
                return true;
            }
        };
        mrngLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mrngRCV.setLayoutManager(mrngLayoutManager);


        // Same as the morning adapter, but the bundle marks the list as evening.
        NewRoutineProductAdapter evngRoutineProductAdapter = new NewRoutineProductAdapter(context, eveningProducts, true, new NewRoutineProductAdapter.RoutinNavigateHelper() {
            @Override
            public void moveToRoutine(int pos) {
                Bundle bundle = new Bundle();
                if (analysisResult != null) {
                    bundle.putBoolean("isCurrentRoutine", true);

                }
                bundle.putInt(PRODUCT_TIME_TYPE,EVENING_PRODUCT_ROUTINE);
                bundle.putInt(DEFAULT_PRODUCTID,pos);
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ROUTINE, bundle, false, false);
            }
        });

        evngRCV.setAdapter(evngRoutineProductAdapter);

        LinearLayoutManager evngLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // force sub views to be 60% wide
                int requiredWidth = (int) (getWidth() * 0.6);
                lp.width = requiredWidth;
                return true;
            }
        };

        evngLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        evngRCV.setLayoutManager(evngLayoutManager);

        mrngRoutineLL = (LinearLayout) rootView.findViewById(R.id.mrng_rtn_ll);
        evngRoutineLL = (LinearLayout) rootView.findViewById(R.id.evng_rtn_ll);
        // The morning list starts open and the evening list closed.
        mrngRCV.setVisibility(View.VISIBLE);
        evngRCV.setVisibility(View.GONE);

        // Accordion behaviour: opening one list closes the other, and tapping the open list's
        // header collapses it, so both lists can end up hidden.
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

        // Mirror of the morning header handler with the roles swapped.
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

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());

        Log.i("LOW HIGH", "low: " + chart.getLowestVisibleX() + ", high: " + chart.getHighestVisibleX());

        Log.i("MIN MAX", "xMin: " + chart.getXChartMin() + ", xMax: " + chart.getXChartMax() + ", yMin: " + chart.getYChartMin() + ", yMax: " + chart.getYChartMax());
    }

    /**
     * Shows the skin-analysis section only when there is both an analysis and a current routine.
     * Filling the three grade bars, their texts and the date and time is handed to
     * AnalysisResultsFragment.updateProgressBarUI, even when analysisResult is null. Any exception
     * is printed and swallowed, which leaves the views as they were inflated.
     */
    private void setupResults() {
        try {
            acneSeverity = (TextView) rootView.findViewById(R.id.acne_grade_text);
            acnePb = (ProgressBar) rootView.findViewById(R.id.acne_pb);
            drynessGradeTxt = (TextView) rootView.findViewById(R.id.dryness_grade_text);
            drynessPb = (ProgressBar) rootView.findViewById(R.id.dryness_pb);
            inflammationGradeText = (TextView) rootView.findViewById(R.id.inflammation_grade_text);
            inflammationPb = (ProgressBar) rootView.findViewById(R.id.inflammation_pb);
            analysisTimeTxt = (TextView) rootView.findViewById(R.id.analysis_time_txt);
            analysisDateTxt = (TextView) rootView.findViewById(R.id.analysis_date_txt);
            if (analysisResult == null) {
                skinAnalysisLL.setVisibility(View.GONE);
            } else {
                if(StaticValues.loginResponse!=null&&StaticValues.loginResponse.getCurrentRoutine()!=null){
                    skinAnalysisLL.setVisibility(View.VISIBLE);
                }else{
                    skinAnalysisLL.setVisibility(View.GONE);
                }
            }

            AnalysisResultsFragment.updateProgressBarUI(analysisResult, 0, false, analysisTimeTxt,
                    analysisDateTxt, null, acnePb, context, acneSeverity, drynessPb, drynessGradeTxt, inflammationPb, inflammationGradeText);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Styles the chart and calls setData, which decides the final visibility. It needs rootView
     * bound and tf loaded before setData uses it for the limit-line labels.
     */
    private void setupGraph() {
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        emptyProgressLL = (LinearLayout) rootView.findViewById(R.id.empty_progress_ll);
        chart = (LineChart) rootView.findViewById(R.id.chart1);
        chartRL = (RelativeLayout) rootView.findViewById(R.id.chart1_rl);

        // The chart is shown first; setData hides it again and shows the empty view when there are
        // fewer than two points.
        emptyProgressLL.setVisibility(View.GONE);
        chart.setVisibility(View.VISIBLE);
        chartRL.setVisibility(View.VISIBLE);

        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(false);

        // Touch follows the scrollable flag; scaling and pinch zoom are switched off either way.
        if (scrollableChart)
            chart.setTouchEnabled(true);
        else
            chart.setTouchEnabled(false);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        String noDataText = context.getResources().getString(R.string.no_data_available);
        chart.setNoDataText(noDataText);
        MarkerView mv = new MyMarkerView(context, R.layout.custom_marker_image_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        chart.setScaleEnabled(false);

        chart.setPinchZoom(false);
        setData();
        // Animates the x axis over 1500 ms. setData's first-time branch also starts the same
        // animation.
        chart.animateX(1500);
        Legend l = chart.getLegend();
        // LegendForm.NONE draws no colour swatch for the single unnamed dataset.
        l.setForm(Legend.LegendForm.NONE);
    }

    /**
     * Builds the chart's points and x labels from the total consultation history, used only when
     * that list is non-empty and a current routine exists; otherwise the empty view is shown.
     * Without scrolling, only the last maxXValuesDisplayed records are plotted. A series shorter
     * than that, with more than one point, gets blank labels on both sides. For example, max 7 and
     * 4 records give diff 3, l 1 and m 2: labels "", d0, d1, d2, d3, "", "" and points at x 1 to
     * 4. With max 7 and 10 records, records 3 to 9 become x 0 to 6.
     */
    private void setData() {
        ArrayList<Entry> values = new ArrayList<>();
        List<SessionHistory> arrayListData = new ArrayList<>();
        if (StaticValues.loginResponse != null && StaticValues.loginResponse.getTotalConsultationsInfo() != null
                && StaticValues.loginResponse.getTotalConsultationsInfo().size() > 0 && StaticValues.loginResponse.getCurrentRoutine() != null)
            arrayListData = StaticValues.loginResponse.getTotalConsultationsInfo();
        // The input pattern must match getDateTime exactly, milliseconds included. A parse failure
        // is only printed and leaves dateTime null, and the format calls below then throw. The day
        // and month formats use the device's default locale for their words.
        SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat dateSimpleDateFormatWithDay = new SimpleDateFormat("EEE");
        SimpleDateFormat dateSimpleDateFormatWithMonth = new SimpleDateFormat("MMM dd");
        SimpleDateFormat formattedDate = new SimpleDateFormat("MM/dd/yy");

        final List<String> dates = new ArrayList<>();

        if (arrayListData != null) {
            int modifiedCountToPutCoOrdinates = 0;
            int startPoint = 0;
            int l = 0, m = 0;
            if ((arrayListData.size() - maxXValuesDisplayed) >= 0) {
                startPoint = (arrayListData.size() - maxXValuesDisplayed);
            }
            if (scrollableChart)
                startPoint = 0;

            // pad short series with empty labels on both sides to center the points
            if (arrayListData.size() < maxXValuesDisplayed && arrayListData.size() > 1) {
                int diff = maxXValuesDisplayed - arrayListData.size();
                if (diff > 1) {
                    l = diff / 2;
                    m = diff - l;
                } else {
                    m = 1;
                }
            }
            for (int i = 0; i < l; i++) {
                dates.add("");
            }


            for (int i = startPoint; i < arrayListData.size(); i++) {


                if (modifiedCountToPutCoOrdinates < arrayListData.size()) {

                    Date dateTime = null;
                    try {
                        dateTime = dateSimpleDateFormat.parse(arrayListData.get(i).getDateTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String dateInDay = dateSimpleDateFormatWithDay.format(dateTime).toUpperCase();
                    String dateInMonth = dateSimpleDateFormatWithMonth.format(dateTime);
                    dates.add("" + formattedDate.format(dateTime));
                    // x is the record's slot plus the left padding, and y is the acne severity.
                    // The star drawable is the point icon, and the extra array carries the marker
                    // drawable, the "MMM dd" label and the original image with the point.
                    values.add(new Entry(modifiedCountToPutCoOrdinates + l, arrayListData.get(i).getAcne().getSeverity(),
                            getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker),
                            dateInMonth, arrayListData.get(i).getOriginalImage()}));
                }

                modifiedCountToPutCoOrdinates++;
            }
            // values.size() does not change inside this loop, so it adds exactly m trailing blank
            // labels.
            for (int i = values.size(); i < values.size() + m; i++) {
                dates.add("");
            }
        }

        // The y axis is fixed from 0 to 10 with five labels, whatever the severities are.
        int y_min = 0;
        int y_max = 10;
        int y_labelCount = 5;

        // One label fewer than the slot count, falling back to 1 when that would be zero or less;
        // for example, max 7 gives 6.
        int xAxisValuesDisplayed = maxXValuesDisplayed - 1;
        if (xAxisValuesDisplayed > 0)
            xAxisValuesDisplayed = maxXValuesDisplayed - 1;
        else
            xAxisValuesDisplayed = 1;
        // At least two points are needed to draw a line; one or none falls through to the empty
        // view.
        if (values.size() > 1) {
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setTextSize(9);

            // Shrinks the label count for short label lists: 5 labels against a limit of 6 give 4,
            // and 2 labels give 2.
            if (dates.size() <= xAxisValuesDisplayed) {
                if (dates.size() > 2) {
                    xAxisValuesDisplayed = dates.size() - 1;
                } else {
                    xAxisValuesDisplayed = dates.size();
                }
            }
            // The axis ends a quarter slot past the last label, so 7 labels give a maximum of
            // 6.25.
            xAxis.setAxisMaximum(dates.size()-1+0.25F);

            xAxis.setLabelCount(xAxisValuesDisplayed);
            xAxis.setAxisMinimum(0f);

            // Maps an x value to its label by truncating to an index, so 2.6 reads label 2. Values
            // at or past the end return blank, and the axis minimum of 0 keeps indexes
            // non-negative.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (value < dates.size())
                        return dates.get((int) value);
                    else
                        return "";

                }
            });


            YAxis leftAxis = chart.getAxisLeft();

            YAxis rightAxis = chart.getAxisRight();
            // Only the left axis is drawn.
            rightAxis.setEnabled(false);

            leftAxis.setAxisMaximum(y_max);
            leftAxis.setAxisMinimum(y_min);

            leftAxis.setLabelCount(y_labelCount);
            leftAxis.setInverted(false);


            LimitLine ll1 = new LimitLine(0f, "");
            ll1.setLineWidth(1f);
            ll1.enableDashedLine(5f, 5f, 0f);
            LimitLine.LimitLabelPosition limitLabelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP;
            ll1.setLabelPosition(limitLabelPosition);
            ll1.setTextSize(10f);
            ll1.setTypeface(tf);

            LimitLine ll2 = new LimitLine(4f, "");
            ll2.setLineWidth(1f);
            ll2.enableDashedLine(5f, 5f, 0f);
            ll2.setLabelPosition(limitLabelPosition);
            ll2.setTextSize(10f);
            ll2.setTypeface(tf);


            leftAxis.setDrawLimitLinesBehindData(true);
            xAxis.setDrawLimitLinesBehindData(true);
            // When the chart already has a dataset, its values are swapped and the dataset, the
            // data and the chart are each notified so the bounds are recomputed; otherwise a new
            // styled dataset is created below.
            if (chart.getData() != null &&
                    chart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
                set1.setValues(values);
                set1.notifyDataSetChanged();
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();


                // In scrolling mode the chart shows at most xAxisValuesDisplayed x units at a
                // time, and the rest is reached by dragging.
                if (scrollableChart) {
                    chart.setVisibleXRangeMaximum(xAxisValuesDisplayed);
                    chart.setScrollX(xAxisValuesDisplayed);
                }
            } else {

                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(values, "");
                set1.setDrawIcons(false);
                set1.setColor(Color.parseColor("#39a697"));
                set1.setCircleColor(Color.parseColor("#39a697"));
                set1.setLineWidth(2f);
                set1.setCircleRadius(3f);
                set1.setDrawCircleHole(false);
                set1.setFormLineWidth(1f);
                set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                set1.setFormSize(15.f);
                set1.setValueTextSize(9f);
                set1.enableDashedHighlightLine(10f, 5f, 0f);
                set1.setDrawFilled(false);
                // HORIZONTAL_BEZIER curves between points using horizontal control points, giving
                // a smooth line.
                set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1); // add the datasets


                // create a data object with the datasets
                LineData data = new LineData(dataSets);
                Legend l = chart.getLegend();
                // A text size of 0 hides the legend label as well as its swatch.
                l.setTextSize(0f);

                // set data
                chart.setPinchZoom(false);
                chart.setData(data);
                for (ILineDataSet iSet : chart.getData().getDataSets()) {

                    LineDataSet set = (LineDataSet) iSet;
                    set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

                }
                if (scrollableChart) {
                    chart.setVisibleXRangeMaximum(xAxisValuesDisplayed);
                    chart.setScrollX(xAxisValuesDisplayed);
                }
                chart.animateX(1500);
            }
        } else {
            // Fewer than two points: the empty-progress view replaces the chart.
            emptyProgressLL.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
            chartRL.setVisibility(View.GONE);
        }
    }

    /**
     * The height of one row is the product_height_final dimension plus twice text_padding, each
     * cast to int, multiplied by the number of products in the chosen list. For example, rows of
     * 100 + 2 × 8 = 116 px with 3 products give 348 px.
     */
    private int getAdapterViewHeight(int routineType) {
        int productViewHeight = (int) context.getResources().getDimension(R.dimen.product_height_final) + (int) (context.getResources().getDimension(R.dimen.text_padding) * 2.0F);

        int adapterViewHeightMorning = morningProducts.size() * productViewHeight;
        int adapterViewHeightEvening = eveningProducts.size() * productViewHeight;

        return routineType == MORNING_PRODUCT_ROUTINE ? adapterViewHeightMorning : adapterViewHeightEvening;
    }

    /**
     * After 200 ms on the calling thread's looper, sets the view pager's height to the total
     * height of the chosen list's rows. The new RelativeLayout params replace whatever params the
     * pager had.
     */
    private void setLayoutParamForViewPager(final int routineType) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.height = getAdapterViewHeight(routineType);

                viewPager.setLayoutParams(lp);
            }
        }, 200);
    }

    /**
     * Tints the selected tab's icon dark grey and every other tab's icon cloudy blue. SRC_IN keeps
     * each icon's shape and alpha and replaces its colour.
     */
    private void setActiveTabPosition(int activeItemPos) {

        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == activeItemPos) {
                if (tab != null && tab.getIcon() != null) {
                    int color = ContextCompat.getColor(context, R.color.dark_grey);
                    tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                if (tab != null && tab.getIcon() != null) {
                    int color = ContextCompat.getColor(context, R.color.cloudy_blue);
                    tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Sets up the morning and evening lists first, then pages them in the view pager by their view
     * ids. Page swipes select the matching tab through TabLayoutOnPageChangeListener. Tab
     * selection moves the pager and re-tints the icons, so the tint follows swipes too; tab 0 is
     * tinted at the start.
     */
    private void setUpWithCustomViewPager() {

        morningProductRecyclerView = (RecyclerView) rootView.findViewById(R.id.morning_recycler_view_custom_view_pager);
        eveningProductRecyclerView = (RecyclerView) rootView.findViewById(R.id.evening_recycler_view_view_pager);

        setProductRecyclerViews();

        viewPager = (ViewPager) rootView.findViewById(R.id.product_view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.product_tab_layout);

        viewPager.setVisibility(View.VISIBLE);

        WizardPagerAdapter wizardPagerAdapter = new WizardPagerAdapter(context
                , new int[]{R.id.morning_recycler_view_custom_view_pager, R.id.evening_recycler_view_view_pager});

        viewPager.setAdapter(wizardPagerAdapter);
        setActiveTabPosition(0);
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
     * Both lists are vertical with nested scrolling off, so they scroll with the rest of the
     * screen. With a current routine, the routine's own lists are sorted in place by ascending
     * display order, which the shared loginResponse also sees; Collections.sort is stable, so
     * products with the same order keep their places. The fragment then takes shallow copies, so
     * the Product objects are shared. Without a routine both containers are hidden and the lists
     * stay empty.
     */
    private void setProductRecyclerViews() {

        morningLinearLayoutManager = new LinearLayoutManager(context);
        eveningLinearLayoutManager = new LinearLayoutManager(context);

        morningProductRecyclerView.setNestedScrollingEnabled(false);
        eveningProductRecyclerView.setNestedScrollingEnabled(false);
        morningLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        eveningLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        morningProductRecyclerView.setLayoutManager(morningLinearLayoutManager);
        eveningProductRecyclerView.setLayoutManager(eveningLinearLayoutManager);


        if(StaticValues.loginResponse != null && StaticValues.loginResponse.getCurrentRoutine() != null) {

            if(StaticValues.loginResponse.getCurrentRoutine().getMorningProducts() != null && StaticValues.loginResponse.getCurrentRoutine().getMorningProducts().size() > 0){
                Collections.sort(StaticValues.loginResponse.getCurrentRoutine().getMorningProducts(), new Comparator<Product>() {
                    public int compare(Product p1, Product p2)
                    {
                        // Returns 1, -1 or 0 by comparing display orders, which gives ascending
                        // order.
                        return p1.getDisplayOrder() > p2.getDisplayOrder() ? 1 : (p1.getDisplayOrder() < p2.getDisplayOrder() ? -1 : 0);
                    }
                });
            }
            if(StaticValues.loginResponse.getCurrentRoutine().getEveningProducts() != null && StaticValues.loginResponse.getCurrentRoutine().getEveningProducts().size() > 0) {
                Collections.sort(StaticValues.loginResponse.getCurrentRoutine().getEveningProducts(), new Comparator<Product>() {
                    public int compare(Product p1, Product p2) {
                        return p1.getDisplayOrder() > p2.getDisplayOrder() ? 1 : (p1.getDisplayOrder() < p2.getDisplayOrder() ? -1 : 0);
                    }
                });
            }

            morningProducts = (ArrayList<Product>) ((ArrayList<Product>) StaticValues.loginResponse.getCurrentRoutine().getMorningProducts()).clone();
            eveningProducts = (ArrayList<Product>) ((ArrayList<Product>) StaticValues.loginResponse.getCurrentRoutine().getEveningProducts()).clone();

        } else {
            productsContainer.setVisibility(View.GONE);
            productsContainerNew.setVisibility(View.GONE);
        }


        ProductAdapter morningAdapter = new ProductAdapter(morningProducts, context, false,null);
        morningProductRecyclerView.setAdapter(morningAdapter);

        ProductAdapter eveningAdapter = new ProductAdapter(eveningProducts, context, false,null);
        eveningProductRecyclerView.setAdapter(eveningAdapter);

        // The pager is sized for the longer list. With 4 morning and 2 evening products it uses
        // the morning height; a tie uses the evening height, which is the same value.
        if (morningProducts.size() > eveningProducts.size()) {
            setLayoutParamForViewPager(0);
        } else {
            setLayoutParamForViewPager(1);
        }
    }


    /**
     * Shows the blocking dialog and requests graph data; while the screen is still attached, the
     * callback dismisses it on every outcome. A 200 parses the data, a 401 goes to the unauthorised handler, and any other code
     * reads "Message" and "RetryService" from the body.
     */
    private void getWeekMonthData() {
        // Shown here and dismissed in the callback while the fragment is still added.
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1021, context);
        ServiceManager weekMonthDataService = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int requestCode) {
                // A reply that comes after the screen was left has no views or dialog left to
                // update; updateWeekMonthData stays set, so the next init asks again.
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();

                boolean isStatusSucceeded = serviceResponse.status;
                String message = "";
                boolean shouldRetry = true;

                // A failed status or a null body counts as a connection problem, and the user is
                // offered a retry.
                if (isStatusSucceeded && serviceResponse.response != null) {
                    if (serviceResponse.getStatusCode() == 200) {
                        onDataSuccess(serviceResponse.response);
                    } else if (serviceResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        // If the error body does not parse, the message stays empty, and
                        // onDataFailed then swaps in the generic text.
                        try {
                            JSONObject jsonObject = new JSONObject(serviceResponse.response);

                            message = jsonObject.getString("Message");
                            shouldRetry = jsonObject.getBoolean("RetryService");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        onDataFailed(message, shouldRetry);
                    }
                } else {
                    message = getResources().getString(R.string.please_check_your_internet_connection);
                    onDataFailed(message, true);
                }
            }
        });
        // The request is keyed by the stored email id together with the week/month chunk request
        // code.
        weekMonthDataService.getWeekMonthGraphData(StaticValues.emailId, ServiceManager.GET_WEEK_MONTH_CHUNK);

    }

    /**
     * An empty message or the literal string "null", in any case, is replaced by the generic
     * something-went-wrong and try-again text. The alert's retry button calls getWeekMonthData
     * again, which shows the dialog and sends a new request.
     */
    private void onDataFailed(String message, boolean shouldRetry) {
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty()) {
            message = context.getResources().getString(R.string.something_went_wrong) + " " +
                    context.getResources().getString(R.string.try_again);
        }
        DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWeekMonthData();
            }
        };
        DialogUtils.showAlert(context, message, context.getResources().getString(R.string.retry), mListener);
    }


    /**
     * Gson parses the reply into WeekMonthData. The monthly and last-seven lists are stored on
     * loginResponse only when it has a current routine. setupGraph runs whether or not parsing
     * gave an object, and clearing the flag afterwards makes later calls to init draw the chart
     * straight from cached data.
     */
    private void onDataSuccess(String jsonString) {
        Type listOfObjectsType = new TypeToken<WeekMonthData>() {
        }.getType();
        WeekMonthData weekMonthData = new Gson().fromJson(jsonString, listOfObjectsType);

        if (weekMonthData != null) {
            if (StaticValues.loginResponse != null&&StaticValues.loginResponse.getCurrentRoutine()!=null) {
                StaticValues.loginResponse.setMonthlyConsultationsInfo(weekMonthData.getMonthlyConsultationsInfo());
                StaticValues.loginResponse.setLast7ConsultationsInfo(weekMonthData.getLast7ConsultationsInfo());
            }

        }
        setupGraph();
        StaticValues.updateWeekMonthData = false;
    }

    @Keep
    private class WeekMonthData {

        List<SessionHistory> last7ConsultationsInfo, monthlyConsultationsInfo;

        public WeekMonthData(List<SessionHistory> last7ConsultationsInfo, List<SessionHistory> monthlyConsultationsInfo) {
            this.last7ConsultationsInfo = last7ConsultationsInfo;
            this.monthlyConsultationsInfo = monthlyConsultationsInfo;
        }

        public List<SessionHistory> getLast7ConsultationsInfo() {
            return last7ConsultationsInfo;
        }

        public void setLast7ConsultationsInfo(List<SessionHistory> last7ConsultationsInfo) {
            this.last7ConsultationsInfo = last7ConsultationsInfo;
        }

        public List<SessionHistory> getMonthlyConsultationsInfo() {
            return monthlyConsultationsInfo;
        }

        public void setMonthlyConsultationsInfo(List<SessionHistory> monthlyConsultationsInfo) {
            this.monthlyConsultationsInfo = monthlyConsultationsInfo;
        }
    }
}
