/*
 * Shows one past order, passed in as a serialized Order argument, and lets the user place it
 * again. Once the view exists, the product list, delivery status, prices and addresses are drawn
 * from that Order, and then the current order details are fetched. A successful fetch copies the
 * address and card data into StaticValues.purchase and makes sure country data is loaded, using
 * the StaticValues.countryDataList cache when possible, so the addresses can be redrawn with
 * country and state names. The reorder button first asks the server for shipping and tax pricing.
 * The reply either sends the user to payment methods or asks for confirmation and then places the
 * reorder. All four requests share one progress dialog, and the three fetches share one response
 * pattern: 200 is success, 401 goes to the unauthorized handler, and anything else shows a
 * message.
 */
package com.solronix.acneintelligence.fragments;

import Models.Address;
import Models.CountryData;
import Models.Order;
import Models.Product;
import Models.Purchase;
import Models.ServiceResponse;
import Models.StateData;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.FormValidationUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.CountryStateUtils;
import com.solronix.acneintelligence.AppUtils.FacebookAnalytics;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.ProductAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a host that implements HomeFragmentsListener and an ORDER_HISTORY argument, because init
 * uses both as soon as the view is created.
 */
public class OrderDetailsFragment extends Fragment {

  private static final String TAG = OrderDetailsFragment.class.getSimpleName();
  RecyclerView productRecyclerView;
  TextView shippingStatusText;
  Button placeReorderButton;
  /**
   * Set from getActivity() in init and used by every dialog and resource lookup afterwards, so
   * nothing that touches it may run before init.
   */
  Context context;
  HomeFragmentsListener homeFragmentsListener;
  private TextView paymentModeText;
  private ImageView backIcon;
  /**
   * One non-cancelable dialog shared by all four requests; each request shows it and its callback
   * dismisses it.
   */
  ProgressDialog progressDialog;
  private ViewGroup rootView;
  /**
   * The order being shown, read in onCreate; it drives the product list, prices and addresses, and
   * supplies the product ids sent for pricing and for the reorder.
   */
  private Order orderHistory;
  private TextView shippingAddress;
  private TextView billingAddress;
  /**
   * Shallow copy of StaticValues.countryDataList that setupAddress uses to turn country and state
   * codes into names; it stays unset until country data has been copied in.
   */
  private ArrayList<CountryData> countryDataList;
  /**
   * Filled from the pricing reply and shown in the payment-details prompt next to the order total.
   */
  double availableCredit;
  /**
   * Sent with the reorder request in addition to the promo code argument of placeReorder.
   */
  String promoCode = "";
  /**
   * States parsed from the state.json asset by setStatesList; getStateNameFromCode searches this
   * list.
   */
  private List<StateData> statesList;
  /**
   * Result of the last validateCVV call, read by updateSignInButtonState.
   */
  private boolean isCvvValid = false;
  public OrderDetailsFragment() {
    // Starts with an empty list so a state lookup made before setStatesList returns an empty
    // string instead of failing.
    statesList = new ArrayList<>();
  }

  /**
   * Fetches the available countries and states. A 200 body goes to onGetCountryDataSuccess, a 401
   * goes to the unauthorized handler, and every other outcome goes to onGetCountryDataFail.
   */
  private void getCountriesData() {
    progressDialog.show();
    DialogUtils.updateProgressDialogColor(context, progressDialog,
        getResources().getColor(R.color.indigo_blue));
    UnAutherizedHandler.checkSession(1021, context);
    ServiceManager manager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
      @Override
      public void onServiceCallSuccess(ServiceResponse response, int requestId) {
        // Dismissed first so every branch below, including any dialog it opens, runs without the
        // spinner on screen.
        progressDialog.dismiss();
        // A false status or a null body is treated as a connection problem, and retry is allowed.
        if (response.status && response.response != null) {
          //success
          if (response.getStatusCode() == 200) {
            onGetCountryDataSuccess(response.response);
          } else if (response.getStatusCode() == 401) {
            //unauthorized
            UnAutherizedHandler.onUnAutherizedError(context);
          } else {
            // These defaults apply when the error body is not JSON or lacks a key: an empty
            // message, which the fail handler swaps for generic text, and retry allowed. Message
            // is read first, so a body with Message but no RetryService keeps the message and
            // still allows retry.
            String message = "";
            boolean retryService = true;
            try {
              JSONObject object = new JSONObject(response.response);
              message = object.getString("Message");
              retryService = object.getBoolean("RetryService");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            onGetCountryDataFail(message, retryService);
          }
        } else {
          String message =
              getResources().getString(R.string.please_check_your_internet_connection);
          onGetCountryDataFail(message, true);
        }
      }
    });
    manager.getAvailableCountriesAndStates(ServiceManager.GET_AVAILABLE_COUNTRY);
  }

  /**
   * Fetches the current order details for StaticValues.emailId. A 200 body goes to
   * onGetAddressSuccess, which may go on to getCountriesData.
   */
  private void getCurrentOrderAdressDetails() {
    progressDialog.show();
    DialogUtils.updateProgressDialogColor(context, progressDialog,
        getResources().getColor(R.color.indigo_blue));
    //check session
    UnAutherizedHandler.checkSession(1021, context);
    ServiceManager manager = new ServiceManager(new ServiceManager.ServiceCallBacks() {

      @Override
      public void onServiceCallSuccess(ServiceResponse response, int requestId) {
        progressDialog.dismiss();
        if (response.status && response.response != null) {
          //success
          if (response.getStatusCode() == 200) {
            onGetAddressSuccess(response.response);
          } else if (response.getStatusCode() == 401) {
            //unauthorized
            UnAutherizedHandler.onUnAutherizedError(context);
          } else {
            String message = "";
            boolean retryService = true;
            try {
              JSONObject jsonObject = new JSONObject(response.response);
              message = jsonObject.getString("Message");
              retryService = jsonObject.getBoolean("RetryService");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            onAddressGetFail(message, retryService);
          }
        } else {
          String message = getResources().getString(R.string.please_check_your_internet_connection);
          onAddressGetFail(message, true);
        }
      }
    });
    manager.getCurrentOrderDetails(StaticValues.emailId, ServiceManager.GET_CURRENT_ORDER);
  }

  /**
   * Asks the server for shipping and tax on reordering orderHistory's products as a one-time
   * order. The request starts with orderHistory's shipping address. When StaticValues.purchase
   * holds a shipping address stored by onGetAddressSuccess, that shipping address, the billing
   * flag and the billing address replace it.
   */
  private void getShippingAndTaxPricing() {

    //build the purchase request
    Purchase purchase = new Purchase();

    purchase.setEmail(StaticValues.emailId);
    purchase.setProductIdsList(orderHistory.getProductsIdsList());

    purchase.setShippingAddress(orderHistory.getShippingAddress());
    purchase.setRecurringOrder(false);
    // If the address fetch has not succeeded yet, only the order's own shipping address is set on
    // the request.
    if (StaticValues.purchase != null) {
      if (StaticValues.purchase != null && StaticValues.purchase.getShippingAddress() != null) {
        Purchase dummyPurchase = StaticValues.purchase;
        purchase.setShippingAddress(dummyPurchase.getShippingAddress());
        purchase.setBillingSameAsShipping(dummyPurchase.isBillingSameAsShipping());
        purchase.setBillingAddress(dummyPurchase.getBillingAddress());
      }
    }

    progressDialog.show();
    DialogUtils.updateProgressDialogColor(context, progressDialog,
        getResources().getColor(R.color.indigo_blue));
    //check sessions
    UnAutherizedHandler.checkSession(1021, context);
    ServiceManager manager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
      @Override
      public void onServiceCallSuccess(ServiceResponse response, int requestId) {

        progressDialog.dismiss();
        if (response.status && response.response != null) {
          //success
          if (response.getStatusCode() == 200) {
            onTaxServiceSuccess(response.response);
          } else if (response.getStatusCode() == 401) {
            //unauthorized
            UnAutherizedHandler.onUnAutherizedError(context);
          } else {
            String message = "";
            boolean retryService = true;
            try {
              JSONObject jsonObject = new JSONObject(response.response);
              message = jsonObject.getString("Message");
              retryService = jsonObject.getBoolean("RetryService");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // On this path the server's RetryService flag decides whether onFail offers a Retry
            // button.
            onFail(message, retryService);
          }
        } else {
          String message = getResources().getString(R.string.please_check_your_internet_connection);
          onFail(message, true);
        }
      }
    });
    manager.getServiceTax(purchase, ServiceManager.GET_SERVICE_TAX);

    // Builds a debug string of the ids that were sent. Each id is prefixed with a comma and a
    // space, so ids A and B are logged as ", A, B".
    StringBuilder defaultProductIdsBuilder = new StringBuilder();
    if (purchase.getProductIdsList() != null) {
      Iterator<String> iterator = purchase.getProductIdsList().iterator();
      while (iterator.hasNext()) {
        defaultProductIdsBuilder.append(", ");
        defaultProductIdsBuilder.append(iterator.next());
      }
      Log.d("TEST", "product ids sent: " + defaultProductIdsBuilder);
    }
  }

  /* Get state name from state code */
  private String getStateNameFromCode(String stateCode) {
    // Linear, case-sensitive scan where the first matching code wins; an unknown code gives an
    // empty string.
    for (int i = 0; i < statesList.size(); i++) {
      StateData dummyStateData = statesList.get(i);
      if (dummyStateData.getStateCode().equals(stateCode)) {
        return dummyStateData.getStateName();
      }
    }
    return "";
  }

  /**
   * Wires up the screen once the views exist. Order matters: context and the progress dialog come
   * first because every later step uses them. The states list, addresses and prices are then drawn
   * from orderHistory, and only after that is the address request started.
   */
  private void init() {

    backIcon = rootView.findViewById(R.id.back_icon_btn);
    // The listener reads homeFragmentsListener only when tapped, which is after onAttach has run.
    backIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        homeFragmentsListener.onBackToSettings(false);
      }
    });

    //get context
    context = getActivity();

    // set progressbar
    progressDialog = new ProgressDialog(context);
    // The user cannot dismiss it, so each request's callback has to dismiss it.
    progressDialog.setCancelable(false);
    progressDialog.setMessage(context.getResources().getString(R.string.please_wait));

    // The title is the app name in Roboto Medium and indigo blue across the whole string; each
    // alert in this class builds the same styled title again.
    Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
    CustomTFSpan roboto = new CustomTFSpan(typeFace);
    SpannableString span = new SpannableString(getResources().getString(R.string.app_name));
    span.setSpan(roboto, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(
        new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)),
        0, span.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Setting Dialog Title
    progressDialog.setTitle(span);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

    List<Product> productList = orderHistory.getProductsList();

    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    //setup the product list
    ProductAdapter productAdapter = new ProductAdapter(productList, context, false, null);
    productRecyclerView.setLayoutManager(layoutManager);
    productRecyclerView.setAdapter(productAdapter);

    //set the shipping status
    if (orderHistory.isDelivered()) {
      shippingStatusText.setText("Delivered " + orderHistory.getDeliveryDate());
    } else {
      shippingStatusText.setText("Estimated delivery " + orderHistory.getDeliveryDate());
    }

    orderHistory.getShippingAddress();


    // get State - Country Data Array
    setStatesList();

    // First draw of the addresses. countryDataList is normally still unset here, so
    // onGetAddressSuccess or onGetCountryDataSuccess draws them again once country data is
    // available.
    setupAddress();

    setUpPrice();

    placeReorderButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A tap only requests pricing; the order itself is placed later, from the dialog shown by
        // onTaxServiceSuccess.
        getShippingAndTaxPricing();
      }
    });

    //call the service
    getCurrentOrderAdressDetails();
  }

  /**
   * Attaches no arguments, so the caller must set a Bundle holding the Order under ORDER_HISTORY
   * before the fragment is created, because init needs orderHistory.
   */
  public static OrderDetailsFragment newInstance() {
    return new OrderDetailsFragment();
  }

  /**
   * Shows the address-fetch error with a single Retry button that calls
   * getCurrentOrderAdressDetails again.
   */
  private void onAddressGetFail(String message, boolean retryService) {
    // An empty message, or the literal text null that a JSON null Message reads as, is replaced by
    // the generic "something went wrong, try again" text.
    if (message.equalsIgnoreCase("") ||
        message.equalsIgnoreCase("null") ||
        message.isEmpty()) {

      message = context.getResources().getString(R.string.something_went_wrong) + " "
          + context.getResources().getString(R.string.try_again);
    }

    DialogInterface.OnClickListener retryClickListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            getCurrentOrderAdressDetails();
          }
        };
    DialogUtils.showAlert(context, message,
        context.getResources().getString(R.string.retry), retryClickListener);
  }

  /**
   * Failure dialog for the tax request. OK just closes it, and Retry, offered only when the
   * server allows it, runs the pricing request again.
   */
  private void onFail(String message, boolean retryService) {

    // Uses the same blank or null-text replacement as the other fail handlers.
    if (message.equalsIgnoreCase("") ||
        message.equalsIgnoreCase("null") ||
        message.isEmpty()) {

      message = context.getResources().getString(R.string.something_went_wrong) + " "
          + context.getResources().getString(R.string.try_again);
    }

    DialogInterface.OnClickListener dismissClickListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
          }
        };
    DialogInterface.OnClickListener retryClickListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            getShippingAndTaxPricing();
          }
        };
    if (retryService) {
      DialogUtils.showAlert(context, message, context.getResources().getString(R.string.ok),
          dismissClickListener,
          context.getResources().getString(R.string.retry), retryClickListener);
    } else {
      DialogUtils.showAlert(context, message, context.getResources().getString(R.string.ok),
          dismissClickListener);
    }
  }

  /**
   * Parses the reply as an Order. When it carries a shipping address, the shipping address,
   * billing flag, billing address and card details go into StaticValues.purchase for the pricing
   * request. It then makes sure country data exists: a non-empty cached list is copied and the
   * addresses are redrawn, otherwise the countries are fetched.
   */
  private void onGetAddressSuccess(String response) {
    Type type = new TypeToken<Order>() {
    }.getType();
    Order order = new Gson().fromJson(response, type);
    if (order != null && order.getShippingAddress() != null) {
      //store everything at static values
      if (StaticValues.purchase == null) {
        StaticValues.purchase = new Purchase();
      }
      StaticValues.purchase.setShippingAddress(order.getShippingAddress());
      StaticValues.purchase.setBillingSameAsShipping(order.isBillingSameAsShipping());
      StaticValues.purchase.setBillingAddress(order.getBillingAddress());
      StaticValues.purchase.setCreditCardDetails(order.getCreditCardDetails());
    }

    // A null cache and an empty cache both count as missing.
    if (StaticValues.countryDataList == null || StaticValues.countryDataList.size() <= 0) {
      getCountriesData();
    } else {
      // ArrayList.clone makes a shallow copy: the list is separate, but the CountryData objects
      // are shared with the cache. The cast holds because Gson builds an ArrayList for a List
      // target.
      countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
      setupAddress();
    }
  }

  /**
   * Works like onAddressGetFail, but Retry runs getCountriesData again.
   */
  private void onGetCountryDataFail(String message, boolean retryService) {

    if (message.equalsIgnoreCase("") ||
        message.equalsIgnoreCase("null") ||
        message.isEmpty()) {

      message = context.getResources().getString(R.string.something_went_wrong) + " "
          + context.getResources().getString(R.string.try_again);
    }

    DialogInterface.OnClickListener retryClickListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            getCountriesData();
          }
        };
    DialogUtils.showAlert(context, message,
        context.getResources().getString(R.string.retry), retryClickListener);
  }

  /**
   * Replaces the shared cache with the parsed list, so later calls of onGetAddressSuccess reuse it
   * instead of fetching. It then copies the list and redraws the addresses with names resolved.
   */
  private void onGetCountryDataSuccess(String response) {

    Type type = new TypeToken<List<CountryData>>() {
    }.getType();
    StaticValues.countryDataList = new Gson().fromJson(response, type);
    countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
    setupAddress();
  }

  /**
   * Shows a non-cancelable alert with only an OK button that just closes it.
   */
  private void onOrderFailure(String message) {
    AlertDialog.Builder alertDialogBuilder =
        new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
    Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
    CustomTFSpan roboto = new CustomTFSpan(typeFace);
    SpannableString span = new SpannableString(context.getResources().getString(R.string.app_name));
    span.setSpan(roboto, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(
        new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)),
        0, span.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // A null, empty or whitespace-only message, which placeReorder passes for unexpected status
    // codes, becomes the connection message.
    if (message == null || message.isEmpty() || message.trim().length() == 0) {
      message = context.getResources().getString(R.string.please_check_your_internet_connection);
    }

    alertDialogBuilder.
        setTitle(span).
        setMessage(message)
        .setCancelable(false)
        .setPositiveButton(context.getResources().getString(R.string.ok), null);
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  /**
   * Confirms the reorder. The alert is non-cancelable, so OK is the only way out: it sets
   * StaticValues.isReloadHistory and returns to settings through onBackToSettings(false).
   */
  private void onOrderSuccess() {
    AlertDialog.Builder alertDialogBuilder =
        new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
    Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
    CustomTFSpan roboto = new CustomTFSpan(typeFace);
    SpannableString span = new SpannableString(context.getResources().getString(R.string.app_name));
    span.setSpan(roboto, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(
        new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)),
        0, span.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    alertDialogBuilder.
        setTitle(span).
        setMessage(
            context.getResources().getString(R.string.placed_order_successfully))
        .setCancelable(false)
        .setPositiveButton(context.getResources().getString(R.string.ok),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                StaticValues.isReloadHistory = true;
                homeFragmentsListener.onBackToSettings(false);
              }
            });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  /**
   * Reads the pricing reply, updates the shared pricing fields, then branches. When the server
   * asks for card details, the user is offered the payment methods screen; otherwise a
   * confirmation dialog leads to placeReorder.
   */
  private void onTaxServiceSuccess(String response) {
    if (response != null) {
      try {
        // Every key read here uses a throwing getter. A missing or mistyped key jumps to the
        // catch, which only prints the stack trace, so no dialog appears, and static fields set
        // before that key keep their new values. For example, if shippingPrice is missing,
        // collectCreditCardDetails is already updated.
        JSONObject object = new JSONObject(response);
        String message = object.getString("message");
        boolean promoCodeApplied = object.getBoolean("promoCodeApplied");
        double promocodeDiscount = object.getDouble("promocodeDiscount");
        double initialDiscount = object.getDouble("initialDiscount");
        StaticValues.collectCreditCardDetails = object.getBoolean("collectCreditCardDetails");
        double shippingPrice = object.getDouble("shippingPrice");
        availableCredit = object.getDouble("availableCredit");
        double subTotal = object.getDouble("subTotal");
        double taxPercentage = object.getDouble("taxPercentage");
        double total = object.getDouble("total");

        // isNull is true both for an absent key and for a JSON null, and either case gives an
        // empty gift list; otherwise Gson converts the array into a list of strings.
        if (object.isNull("giftProducts")) {
          StaticValues.giftProductIds = new ArrayList<>();
        } else {
          JSONArray giftArray = object.getJSONArray("giftProducts");
          Type type1 = new TypeToken<ArrayList<String>>() {
          }.getType();
          StaticValues.giftProductIds = new Gson().fromJson(giftArray.toString(), type1);
        }

        double totalTax = object.getDouble("totalTax");
        boolean isFreeShipping = object.getBoolean("freeShipping");
        // The shipping text goes straight to the delivery partner label, replacing whatever
        // setUpPrice put there from orderHistory.
        StaticValues.shippingText = object.getString("shippingMethodDisplayText");
        ((TextView) rootView.findViewById(R.id.delivery_partner)).setText(StaticValues.shippingText);

        //setup data
        StaticValues.total = total;

        // Logged on every successfully parsed reply, before either branch runs.
        FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.ADD_PRODUCTS);
        //check if credit card details is required

        if (StaticValues.collectCreditCardDetails) {
          // Carries backScreen set to ScreenCodes.orderDetails to the payment methods screen.
          final Bundle bundle = new Bundle();
          bundle.putInt("backScreen", ScreenCodes.orderDetails);
          // %s prints the doubles in their default text form, so a total of 45.5 and a credit of
          // 0.0 appear as $45.5 and $0.0, not as two-decimal amounts.
          String message1 = String.format(
              "Hey! Your order total is $%s and your available gift amount is $%s."
                  + " In order to place order please add the payment details.",
              StaticValues.total, availableCredit);

          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,
              R.style.MyAlertDialogTheme);

          Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
          CustomTFSpan roboto = new CustomTFSpan(typeFace);
          SpannableString span =
              new SpannableString(context.getResources().getString(R.string.app_name));
          span.setSpan(roboto, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          span.setSpan(
              new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)),
              0, span.length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          alertDialogBuilder
              .setTitle(span)
              .setMessage(message1)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                  homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PAYMENT_METHODS, bundle, false);
                }
              })
              .setNegativeButton(android.R.string.cancel, null);
          alertDialogBuilder.create().show();
        } else { //show confirm dialog

          AlertDialog.Builder alertDialogBuilder =
              new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
          Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
          CustomTFSpan roboto = new CustomTFSpan(typeFace);
          SpannableString span =
              new SpannableString(context.getResources().getString(R.string.app_name));
          span.setSpan(roboto, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          span.setSpan(
              new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)),
              0, span.length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          String message1 =
              context.getResources().getString(R.string.reorder_kit_confirmation_message);
          alertDialogBuilder.
              setTitle(span).
              setMessage(
                  message1
              )
              .setCancelable(false)
              .setNegativeButton(context.getResources().getString(R.string.cancel), null)
              .setPositiveButton(context.getResources().getString(R.string.ok),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      // Passes an empty promo code argument; the promoCode field is still sent
                      // alongside it.
                      placeReorder("");
                    }
                  });
          alertDialogBuilder.setCancelable(false);
          AlertDialog alertDialog = alertDialogBuilder.create();
          alertDialog.show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      onFail(context.getResources().getString(R.string.something_went_wrong), true);
    }
  }

  /**
   * Places the reorder for orderHistory's products. The email comes from StaticValues.emailId, or
   * from the email_id shared preference when that is blank. With neither, the user is sent to the
   * splash screen and no request is made.
   */
  private void placeReorder(String promoCode) {
    progressDialog.show();
    DialogUtils.updateProgressDialogColor(context, progressDialog,
        getResources().getColor(R.color.indigo_blue));

    DialogUtils.updateProgressDialogColor(context, progressDialog,
        getResources().getColor(R.color.indigo_blue));
    String emailId = StaticValues.emailId;
    String requestEmailId = emailId;

    //check if emailId is found or not
    if (emailId == null || emailId.isEmpty() || emailId.trim().length() == 0) {
      requestEmailId = SharedPreferenceUtils.getSharedPreferenceString(context, "email_id", "");

      if (requestEmailId == null || requestEmailId.isEmpty() || requestEmailId.length() == 0) {
        // Dismissed here because the early return skips the callback that would otherwise dismiss
        // it.
        UnAutherizedHandler.moveToSplash(context);
        progressDialog.dismiss();
        return;
      }
    }

    ServiceManager manager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
      @Override
      public void onServiceCallSuccess(ServiceResponse response, int requestId) {
        progressDialog.dismiss();
        //success
        if (response.getStatusCode() == 200) {
          // A 200 also needs status true in the body. A body that is not JSON or lacks status
          // leaves this false, and the whole body text is then shown as the failure message.
          boolean status = false;
          try {
            JSONObject orderResponse = new JSONObject(response.getResponse());
            status = orderResponse.getBoolean("status");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (status) {
            onOrderSuccess();
          } else {
            onOrderFailure(response.response);
          }
        } else if (response.getStatusCode() == 401) {
          //unauthorized
          UnAutherizedHandler.onUnAutherizedError(context);
        } else if (response.getStatusCode() == 500 || response.getStatusCode() == 400) {
          // For 400 and 500 the body's Message is shown, falling back to the raw body when it is
          // not JSON or has no Message.
          String message = response.response;
          try {
            message = new JSONObject(response.response).getString("Message");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          onOrderFailure(message);
        } else {
          // Any other status code ends up showing the connection message through onOrderFailure's
          // handling of null.
          onOrderFailure(null);
        }
      }
    });
    // The arguments are the caller's promo code, the resolved email, the order's product ids, the
    // promoCode field and the request id.
    manager.placeReorder(promoCode, requestEmailId, orderHistory.getProductsIdsList(),
        this.promoCode,
        ServiceManager.PLACE_REORDER);
  }

  /**
   * Loads state.json from assets, takes its states entry as text, and parses it with Gson into
   * StateData objects that replace statesList. If the outer object cannot be read, the text stays
   * empty and the error is only printed.
   */
  private void setStatesList() {
    String stateListString = Utils.loadJSONFromAsset("state.json", context);
    String stateObject = "";
    try {
      JSONObject object = new JSONObject(stateListString);
      stateObject = object.getString("states");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Type typeStateList = new TypeToken<ArrayList<StateData>>() {
    }.getType();
    statesList = new Gson().fromJson(stateObject, typeStateList);
  }

  /**
   * Fills the price block from orderHistory's price info. Every amount goes through
   * ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber together with the digit count of
   * the whole-dollar total, and a zero subtotal or zero total shows NA.
   */
  private void setUpPrice() {
    final TextView kitPrice = (TextView) rootView.findViewById(R.id.kit_price);
    final TextView subTotalTxt = (TextView) rootView.findViewById(R.id.subtotal_price);
    final TextView shippingPrice = (TextView) rootView.findViewById(R.id.shipping_cost);
    final TextView taxPriceTxt = (TextView) rootView.findViewById(R.id.tax);
    final RelativeLayout totalTxtRl = (RelativeLayout) rootView.findViewById(R.id.total_cost_rl);
    TextView totalTxt = (TextView) rootView.findViewById(R.id.total_cost_txt);

    //find view
    View totalPriceLine = rootView.findViewById(R.id.total_bottom_line);

    totalTxtRl.setVisibility(View.VISIBLE);
    totalPriceLine.setVisibility(View.VISIBLE);

    // Digit count of the total's integer part: 123.45 becomes 123, which gives 3, and 9.99 gives
    // 1.
    int totalPriceLength = String.valueOf((int) orderHistory.getPriceInfo().getTotal()).trim().length();
    String shippingPriceStr = "$"+ ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(orderHistory.getPriceInfo().getShippingPrice(), totalPriceLength);

    String subTotalPriceStr, totalPriceStr = "NA";

    // With a discount, the subtotal line shows subtotal minus discount while the kit price keeps
    // the full subtotal struck through; a subtotal of 50 with a discount of 10 shows 40 and a
    // struck-through 50.
    if (orderHistory.getPriceInfo().getSubTotal() != 0) {
      kitPrice.setText("$"+ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(orderHistory.getPriceInfo().getSubTotal(), totalPriceLength));
      if (orderHistory.getPriceInfo().getDiscountTotal() > 0) {
        subTotalPriceStr = "$"+ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(orderHistory.getPriceInfo().getSubTotal() - orderHistory.getPriceInfo().getDiscountTotal(), totalPriceLength);
      } else {
        subTotalPriceStr = "$"+ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(orderHistory.getPriceInfo().getSubTotal(), totalPriceLength);
      }
    } else {
      subTotalPriceStr = "NA";
      kitPrice.setText("-");
    }

    RelativeLayout discountRl = (RelativeLayout) rootView.findViewById(R.id.discount_container);
    TextView discount = (TextView) rootView.findViewById(R.id.discount_txt);
    View viewLine = rootView.findViewById(R.id.price_line);
    viewLine.setVisibility(View.VISIBLE);

    // The discount row is shown even when the discount is zero.
    discountRl.setVisibility(View.VISIBLE);
    discount.setText("$"+ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(orderHistory.getPriceInfo().getDiscountTotal(), totalPriceLength));

    if (orderHistory.getPriceInfo().getDiscountTotal() > 0) {
      kitPrice.setPaintFlags(kitPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    if (orderHistory.getPriceInfo().getTotal() != 0) {
      totalPriceStr = "$"+ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(orderHistory.getPriceInfo().getTotal(), totalPriceLength);
    }

    // With free shipping the shipping amount stays on screen but is struck through.
    if (orderHistory.getPriceInfo().isFreeShipping()) {
      shippingPrice.setPaintFlags(shippingPrice.getPaintFlags() |
          Paint.STRIKE_THRU_TEXT_FLAG);
    }

    String taxPriceStr = "$"+ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(orderHistory.getPriceInfo().getTotalTax(), totalPriceLength);

    if (orderHistory.getShippingMethodDisplayText() != null) {
      ((TextView) rootView.findViewById(R.id.delivery_partner)).setText(orderHistory.getShippingMethodDisplayText());
    }

    subTotalTxt.setText(subTotalPriceStr);
    taxPriceTxt.setText(taxPriceStr);
    shippingPrice.setText(shippingPriceStr);
    totalTxt.setText(totalPriceStr);

    // A positive reorder price is appended in default double text, such as $39.0. Otherwise the
    // button repeats the formatted total, which can be NA.
    if (orderHistory.getReOrderPrice() > 0) {
      placeReorderButton.setText(context.getResources().getString(R.string.re_order) + " - $" + orderHistory.getReOrderPrice());
    }else{
      placeReorderButton.setText(context.getResources().getString(R.string.re_order) + " - " + totalPriceStr);
    }

  }

  /**
   * Writes orderHistory's shipping and billing addresses and its payment mode into their labels.
   * Each non-empty part goes on its own line ending in a comma. Country and state codes become
   * names through CountryStateUtils with countryDataList, and the zip code ends with a period.
   */
  private void setupAddress() {
    //assign
    shippingAddress = (TextView) rootView.findViewById(R.id.address);
    billingAddress = (TextView) rootView.findViewById(R.id.bill_addr);
    paymentModeText = rootView.findViewById(R.id.payment_mode);

    // Reads orderHistory, not StaticValues.purchase, so the fetched address data changes the
    // pricing request but not these labels.
    Address shippingAddressDetails = orderHistory.getShippingAddress();

    String shippingAddressString = "";
    if (shippingAddress != null) {
      if (shippingAddressDetails.getFirstName() != null
          && shippingAddressDetails.getFirstName().length() > 0) {
        //check if last name is there or not
        if (shippingAddressDetails.getLastName() != null
            && shippingAddressDetails.getLastName().length() > 0) {
          shippingAddressString +=
              shippingAddressDetails.getFirstName() + " " + shippingAddressDetails.getLastName()
                  + ",\n";
        } else {
          shippingAddressString +=
              shippingAddressDetails.getAddressLine1() + ",\n";
        }
      }

      if (shippingAddressDetails.getAddressLine1() != null
          && shippingAddressDetails.getAddressLine1().length() > 0) {
        shippingAddressString += shippingAddressDetails.getAddressLine1() + ",\n";
      }

      if (shippingAddressDetails.getAddressLine2() != null
          && shippingAddressDetails.getAddressLine2().length() > 0) {
        shippingAddressString += shippingAddressDetails.getAddressLine2() + ",\n";
      }

      if (shippingAddressDetails.getCity() != null && shippingAddressDetails.getCity().length() > 0) {
        shippingAddressString += shippingAddressDetails.getCity() + ",\n";
      }

      if (shippingAddressDetails.getCountry() != null
          && shippingAddressDetails.getCountry().length() > 0) {
        shippingAddressString += CountryStateUtils
            .getCountryNameFromCode(shippingAddressDetails.getCountry(), countryDataList) + ",\n";
      }

      // A state is resolved only together with its country code, because the lookup takes both.
      if (shippingAddressDetails.getState() != null
          && shippingAddressDetails.getState().length() > 0
          && shippingAddressDetails.getCountry() != null
          && shippingAddressDetails.getCountry().length() > 0) {
        shippingAddressString += CountryStateUtils
            .getStateNameFromCode(shippingAddressDetails.getState(),
                shippingAddressDetails.getCountry(), countryDataList) + ",\n";
      }

      if (shippingAddressDetails.getZipCode() != null
          && shippingAddressDetails.getZipCode().length() > 0) {
        shippingAddressString += shippingAddressDetails.getZipCode() + ".";
      }
    }

    //set this address to shipping
    shippingAddress.setText(shippingAddressString);

    //check if billing address is same address or not
    if (orderHistory.isBillingSameAsShipping()) {
      //set is as same as
      billingAddress.setText(context.getResources().getString(R.string.is_same_as_shipping_adress));
    } else {
      //set the billing address
      Address billingAddresDetails = orderHistory.getBillingAddress();

      // Built with the same rules as the shipping string.
      String billingAdressString = "";
      if (shippingAddress != null) {
        if (billingAddresDetails.getFirstName() != null
            && billingAddresDetails.getFirstName().length() > 0) {
          if (billingAddresDetails.getLastName() != null
              && billingAddresDetails.getLastName().length() > 0) {
            billingAdressString +=
                billingAddresDetails.getFirstName() + " " + billingAddresDetails.getLastName()
                    + ",\n";
          } else {
            billingAdressString +=
                billingAddresDetails.getAddressLine1() + ",\n";
          }
        }

        if (billingAddresDetails.getAddressLine1() != null
            && billingAddresDetails.getAddressLine1().length() > 0) {
          billingAdressString += billingAddresDetails.getAddressLine1() + ",\n";
        }

        if (billingAddresDetails.getAddressLine2() != null
            && billingAddresDetails.getAddressLine2().length() > 0) {
          billingAdressString += billingAddresDetails.getAddressLine2() + ",\n";
        }

        if (billingAddresDetails.getCity() != null && billingAddresDetails.getCity().length() > 0) {
          billingAdressString += billingAddresDetails.getCity() + ",\n";
        }

        if (billingAddresDetails.getCountry() != null
            && billingAddresDetails.getCountry().length() > 0) {
          billingAdressString +=
              CountryStateUtils.getCountryNameFromCode(billingAddresDetails.getCountry(),
                  countryDataList) + ",\n";
        }

        if (billingAddresDetails.getState() != null
            && billingAddresDetails.getState().length() > 0
            && billingAddresDetails.getCountry() != null
            && billingAddresDetails.getCountry().length() > 0) {
          billingAdressString += CountryStateUtils
              .getStateNameFromCode(billingAddresDetails.getState(),
                  billingAddresDetails.getCountry(), countryDataList) + ",\n";
        }

        if (billingAddresDetails.getZipCode() != null
            && billingAddresDetails.getZipCode().length() > 0) {
          billingAdressString += billingAddresDetails.getZipCode() + ".";
        }
      }
      //set this address to billing
      billingAddress.setText(billingAdressString);
    }

    String paymentMode;
    if (orderHistory.getCreditCardDetails() != null
        && orderHistory.getCreditCardDetails().getCardNumber() != null
        && orderHistory.getCreditCardDetails().getCardNumber().length() > 0) {
      String creditCardNumber = orderHistory.getCreditCardDetails().getCardNumber();
      // Keeps only the last four characters: a 16-digit number shows its final 4 digits, and a
      // number of four or fewer, such as 123, is shown whole.
      if (creditCardNumber.length() > 4) {
        creditCardNumber = creditCardNumber.substring(creditCardNumber.length() - 4);
      }
      paymentMode = context.getResources().getString(R.string.ending_with) + " " + creditCardNumber;
    }else{
      paymentMode = context.getResources().getString(R.string.card_details_not_available);
    }

    paymentModeText.setText(paymentMode);
  }

  /**
   * Gives the button the active style when the last validateCVV call passed and the disabled style
   * otherwise; it changes only the background, not whether the button is enabled.
   */
  private void updateSignInButtonState(Button signInBtn) {
    if (isCvvValid) {
      signInBtn.setBackground(
          getResources().getDrawable(R.drawable.button_style_acne));
    } else {
      signInBtn.setBackground(
          getResources().getDrawable(R.drawable.button_style_disabled));
    }

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // homeFragmentsListener stays null when the host does not implement the interface; the back
    // button, the payment prompt and the success dialog all call it.
    if (context instanceof HomeFragmentsListener) {
      homeFragmentsListener = (HomeFragmentsListener) context;

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // The Order has to be stored as a Serializable under ORDER_HISTORY; without arguments,
      // orderHistory stays null.
      orderHistory = (Order) getArguments().getSerializable("ORDER_HISTORY");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // attachToRoot is false so the container adds the view itself; rootView is kept for every
    // later findViewById in this class.
    rootView = (ViewGroup) inflater.inflate(R.layout.order_details, container, false);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Requests garbage collection through both System.gc and Runtime.gc; the runtime is free to
    // ignore either request.
    System.gc();
    Runtime.getRuntime().gc();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    /** assign */
    productRecyclerView = (RecyclerView) rootView.findViewById(R.id.product_recycler_view);
    // These views must be assigned before init, which uses them straight away.
    shippingStatusText = (TextView) rootView.findViewById(R.id.shipping_status);
    placeReorderButton = (Button) rootView.findViewById(R.id.place_reorder_btn);
    init();
  }

  /**
   * Sets an error on the input layout and updates isCvvValid. Empty text asks for a CVV, text that
   * FormValidationUtils rejects asks for a valid one, and anything else clears the error and marks
   * the CVV valid.
   */
  public void validateCVV(String cvv, TextInputLayout textInputLayout) {
    if (cvv.length() == 0) {
      textInputLayout.setError(context.getResources().getString(R.string.please_enter_cvv));
      isCvvValid = false;
    } else if (cvv.length() > 0 && !FormValidationUtils.validateCreditCardCVV(cvv)) {
      textInputLayout.setError(context.getResources().getString(R.string.please_enter_valid_cvv));
      isCvvValid = false;
    } else {
      textInputLayout.setError(null);
      isCvvValid = true;
    }
  }
}
