/*
 * Shows the signed-in user's order history in a vertical list, either from a shared static cache
 * or from a network fetch. Once the view exists, init builds the progress dialog and the adapter
 * over the cached list, and it starts getHistoryData when the cache is empty or flagged for
 * reload. getHistoryData resolves the user's email, calls the service, and on a 200 parses the
 * JSON into the cache and hands it to the adapter. A 401 goes to the unauthorized handler and
 * every other status opens a retry dialog. Back, retry and item taps all navigate through the
 * host's HomeFragmentsListener.
 */
package com.solronix.acneintelligence.fragments;

import Models.Order;
import Models.ServiceResponse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.OrderAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;
import com.solronix.acneintelligence.fragmentInterfaces.OrderListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment {
    private static final String TAG = OrderHistoryFragment.class.getSimpleName();
    /**
     * Assigned only in onAttach when the host implements HomeFragmentsListener; back, the retry
     * dialog's back button and both item taps call it directly, so the hosting activity is
     * expected to implement that interface.
     */
    HomeFragmentsListener homeListener;

    Context context;
    private ViewGroup rootView;
    private ProgressDialog progressDialog;
    private OrderAdapter orderAdapter;
    private RecyclerView recyclerView;
    private AlertDialog.Builder builder;
    private TextView noOrderDisplay;
    private LinearLayout noOrderLayout;

    public OrderHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeFragmentsListener) {
            homeListener = (HomeFragmentsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static Fragment newInstance() {
        return new OrderHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself; the view is
        // kept in rootView so onActivityCreated can find child views.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_order_history, container, false);
        return rootView;
    }

    /**
     * Hook for the host to force a refresh. It refetches only while StaticValues.isReloadHistory
     * is set, then clears the flag, so calling it again without a new flag does nothing.
     */
    public void UpdateData() {
        if (StaticValues.isReloadHistory) {
            StaticValues.orderHistories = new ArrayList<>();
            getHistoryData();
            StaticValues.isReloadHistory = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, and init relies on recyclerView
        // already being assigned.
        ImageView back_btn = rootView.findViewById(R.id.back_icon_btn);
        recyclerView = rootView.findViewById(R.id.order_history_recycler);
        noOrderDisplay = rootView.findViewById(R.id.no_orders_text);
        noOrderLayout = rootView.findViewById(R.id.no_order_ll);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeListener.onBackToSettings(false);
            }
        });

        // Must come after the view lookups because init sets the adapter and layout manager on
        // recyclerView.
        init();
    }

    private void init() {
        // The hosting activity serves as the context for the dialogs, the adapter and the
        // shared-preference lookup.
        context = getActivity();
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the spinner stays up until the service callback or the missing-email
        // branch dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        Typeface font = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan typefaceSpan = new CustomTFSpan(font);
        SpannableString titleText_ss = new SpannableString(getResources().getString(R.string.app_name));
        // Both spans cover the whole title (0 to length), giving it the Roboto Medium font and the
        // indigo colour; the retry and tracking dialogs build their titles the same way.
        titleText_ss.setSpan(typefaceSpan, 0, titleText_ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText_ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, titleText_ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(titleText_ss);

        builder = new AlertDialog.Builder(context);
        orderAdapter = new OrderAdapter(context, StaticValues.orderHistories, orderListener);
        recyclerView.setAdapter(orderAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Reuses the cache when possible: returning to this screen with 3 cached orders and the
        // flag false shows them with no request, while a null or empty list or a set flag starts a
        // fetch and clears the flag.
        if (StaticValues.orderHistories != null && StaticValues.orderHistories.size() != 0 && !StaticValues.isReloadHistory) {
            orderAdapter.updateOrderData(StaticValues.orderHistories);
        } else {
            getHistoryData();
            StaticValues.isReloadHistory = false;
        }

    }

    private void getHistoryData() {
        // The spinner is shown before the email check, so both the redirect path and the service
        // callback must dismiss it.
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
        String emailId = StaticValues.emailId;
        // The email comes from StaticValues.emailId first, then from the "email_id" preference,
        // which is copied back into StaticValues. If both are empty, the user is sent to the
        // splash screen and no request is made.
        if (emailId == null || emailId.equalsIgnoreCase("")) {
            String uEmailId = SharedPreferenceUtils.getSharedPreferenceString(context, "email_id", "");
            if (uEmailId != null && !uEmailId.equalsIgnoreCase("")) {
                if (uEmailId.length() > 0) {
                    StaticValues.emailId = uEmailId;
                }
            } else {
                UnAutherizedHandler.moveToSplash(context);
                progressDialog.dismiss();
                return;
            }
        }

        String userEmail = StaticValues.emailId;
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {

            @Override
            public void onServiceCallSuccess(ServiceResponse reponse, int requestId) {
                // Every status code arrives here, so the spinner is dismissed before branching.
                progressDialog.dismiss();
                if (reponse.getStatusCode() == 200) {
                    // The anonymous TypeToken subclass keeps the generic List<Order> type at
                    // runtime, so Gson builds Order objects instead of generic maps.
                    Type orderList = new TypeToken<List<Order>>() {
                    }.getType();
                    // The parsed list replaces the shared cache that orderListener indexes by
                    // adapter position, so the adapter and the listener read the same list.
                    StaticValues.orderHistories = new Gson().fromJson(reponse.getResponse(), orderList);
                    orderAdapter.updateOrderData(StaticValues.orderHistories);
                    System.out.println(StaticValues.orderHistories);
                }else if (reponse.getStatusCode()==401) {
                    UnAutherizedHandler.onUnAutherizedError(context);
                }else if (reponse.getStatusCode() == 500 || reponse.getStatusCode() == 400) {
                    // For 400 and 500 the body is parsed as JSON for a "RetryService" value, but
                    // the retry dialog opens whether the parse succeeds or throws.
                    try {
                        JSONObject jsonObject = new JSONObject(reponse.getResponse());
                        boolean error_try_again = jsonObject.getBoolean("RetryService");
                        retryService();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        retryService();
                    }
                } else {
                    // Any other status, for example 404 or 503, also ends in the retry dialog.
                    retryService();
                }
            }
        });
        // The request is tagged with GET_ORDER_HISTORY_CODE and sent with the email resolved
        // above.
        serviceManager.getOrderHistory(ServiceManager.GET_ORDER_HISTORY_CODE, userEmail);
    }

    /**
     * Not cancelable, so the user has to choose. Retry reruns getHistoryData, which shows the
     * spinner and resolves the email again; Back returns to settings through the host listener.
     */
    public void retryService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        Typeface appName = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan typefaceSpan = new CustomTFSpan(appName);
        SpannableString titleText_ss = new SpannableString(getResources().getString(R.string.app_name));
        titleText_ss.setSpan(typefaceSpan, 0, titleText_ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText_ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, titleText_ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(titleText_ss)
                .setMessage(getResources().getString(R.string.internal_error_try_again))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getHistoryData();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        homeListener.onBackToSettings(false);
                    }
                });
        builder.create().show();
    }

    //  listener for order adapter
    private final OrderListener orderListener = new OrderListener() {
        // Adapter positions index into StaticValues.orderHistories, so they hold only while the
        // adapter shows that same list. The tapped Order goes into the Bundle under
        // "ORDER_HISTORY", and putSerializable requires Order to be Serializable.
        @Override
        public void OnOrderClicked(int position) {
            Bundle args = new Bundle();
            args.putSerializable("ORDER_HISTORY", StaticValues.orderHistories.get(position));
            homeListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.ORDER_DETAILS, args, false);
        }

        // Uses the same bundle key as OnOrderClicked, but checks for a tracking number before
        // opening the track-package screen.
        @Override
        public void onTrackOrderClicked(int position) {
            Bundle args = new Bundle();
            args.putSerializable("ORDER_HISTORY", StaticValues.orderHistories.get(position));
            Order order = StaticValues.orderHistories.get(position);
            // The null test comes first so isEmpty is never called on a null tracking number; for
            // example, "" or null shows the error dialog instead of navigating.
            if (order.getTrackingNumber() == null || order.getTrackingNumber().isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
                Typeface appName = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
                CustomTFSpan typefaceSpan = new CustomTFSpan(appName);
                SpannableString titleText_ss = new SpannableString(getResources().getString(R.string.app_name));
                titleText_ss.setSpan(typefaceSpan, 0, titleText_ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText_ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, titleText_ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setTitle(titleText_ss)
                        .setMessage(getResources().getString(R.string.error_tracking))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), null);
                builder.create().show();
            } else {
                homeListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.TRACK_PACKAGE, args, false);
            }
        }
    };

}
