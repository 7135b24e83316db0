/*
 * Shows an order summary for a list of products, lets the user apply or clear a promo code, and
 * shows the subtotal with the original price struck through when a discount applies. When the
 * activity is created, init wires the views and listeners and restores any promo already applied.
 * It then calls setupProducts, which builds the list either from the reorder products or from a
 * clone of the analysis result. setupProducts calls the tax service only when the product ids
 * differ from the ids last priced; otherwise it redraws the price from totals already in
 * StaticValues. Service results are written back into StaticValues, which other screens share, and
 * are then shown through setPriceStrike or setUpPrice.
 */
package com.solronix.acneintelligence.fragments;

import Models.AnalysisResult;
import Models.Product;
import Models.Purchase;
import Models.ServiceResponse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;

import com.solronix.acneintelligence.AppUtils.FacebookAnalytics;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.ProductAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryUpsellFragment extends Fragment {

    private ViewGroup rootView;
    Context context;
    private HomeFragmentsListener homeFragmentsListener;
    private RecyclerView morningProductRecyclerView;

    private AnalysisResult analysisResult;


    private LinearLayoutManager morningLinearLayoutManager;
    private ImageView backIcon;
    private Button checkOutButton;
    private TextView applyBtn;
    /**
     * Request body reused by every tax call. setupProducts sets its product ids and image id;
     * getShippingAndTaxPricing adds the email, the stored shipping address and the promo code
     * before each send.
     */
    Purchase purchase = new Purchase();

    /**
     * Trimmed code last submitted through the apply button, and the code a retry from the failure
     * alert sends. onTaxServiceSuccess records a promo as applied only when this is non-empty.
     */
    String promoCode = "";

    private EditText promoEditText;
    private TextView clearText;
    private TextView promoSuccessText;
    private TextView promoErrorText;
    private LinearLayout promoSuccessContainer;
    private LinearLayout promoApplyContainer;
    private ProgressDialog progressDialog;
    private ImageView successImage;
    private TextView priceTextView;
    private TextView discountedPriceTextView;
    private TextView errorPromoImageTxt;
    private LinearLayout promoMessageContainer;

    /**
     * Ids of the products now listed. setupProducts replaces this list, and a successful pricing
     * response copies it into productIdsForServiceRetrieven.
     */
    private List<String> productIds = new ArrayList<>();
    private List<Product> morningProducts = new ArrayList<>();
    /**
     * Static, so it outlives this fragment instance. It holds the ids last priced successfully,
     * and a later instance whose list is equal skips the service call. Equal means the same ids in
     * the same order, as List.equals compares.
     */
    private static  List<String> productIdsForServiceRetrieven;

    /**
     * When true, init drops any stored promo state and setupProducts takes its products from
     * ReorderSingleFragment instead of the analysis result.
     */
    boolean isFromSettingsReorder = false;
    public OrderSummaryUpsellFragment() {
    }

    public static OrderSummaryUpsellFragment newInstance() {
        OrderSummaryUpsellFragment fragment = new OrderSummaryUpsellFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean returns false when the key is absent, so a missing flag means the normal
            // order flow.
            isFromSettingsReorder = getArguments().getBoolean("isFromSettingsReorder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init looks up every child view through rootView later, in
        // onActivityCreated.
        rootView = (ViewGroup) inflater.inflate(R.layout.order_summary, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs getActivity() as its context and homeFragmentsListener from onAttach, which
        // is why it runs here and not in onCreateView.
        init();
    }

    private void init()
    {
        context = getActivity();
        // Without an analysis result or a login response there is nothing to price, so the user
        // goes back to the splash screen and no views or listeners are set up.
        if(StaticValues.analysisResult==null || StaticValues.loginResponse==null){
            homeFragmentsListener.moveToSplashScreen();
            return;
        }

        try {
            // Works on a clone so reading products does not touch the shared
            // StaticValues.analysisResult. If cloning throws, the field keeps its null value, and
            // that null is what setupProducts passes to PaymentFragment.
            analysisResult = StaticValues.analysisResult.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user waits for the pricing call; the service callback dismisses
        // it before handling any result.
        progressDialog.setCancelable(false);

        Typeface myTypeFace = TypeFaces.getTypeFace(context,"fonts/Roboto-Medium.ttf");
        CustomTFSpan textSpan = new CustomTFSpan(myTypeFace);
        SpannableString title = new SpannableString(context.getResources().getString(R.string.app_name));
        // Both spans cover the whole app name, from 0 to its length, giving the dialog title the
        // medium font and the indigo colour.
        title.setSpan(textSpan , 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(title);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));

        backIcon = (ImageView) rootView.findViewById(R.id.back_icon_btn);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle =  new Bundle();
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ADD_ON,bundle,true,false);


            }
        });

        checkOutButton = (Button) rootView.findViewById(R.id.checkout);
        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                // Tells the shipping screen which screen code to return to.
                bundle.putInt("backScreen", ScreenCodes.specialOrderSummary);
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SHIPPING_FRAGMENT,bundle,false,false);

            }
        });

        applyBtn = (TextView) rootView.findViewById(R.id.apply_text);
        promoEditText = (EditText) rootView.findViewById(R.id.promocode_edit_text);
        clearText =(TextView) rootView.findViewById(R.id.clear_text);
        promoSuccessText = (TextView) rootView.findViewById(R.id.promo_message);
        promoErrorText = (TextView) rootView.findViewById(R.id.error_text_promo);
        promoSuccessContainer = (LinearLayout) rootView.findViewById(R.id.promo_success_container);
        promoApplyContainer = (LinearLayout) rootView.findViewById(R.id.promo_apply_container);
        successImage = (ImageView) rootView.findViewById(R.id.success_img);
        errorPromoImageTxt = (TextView) rootView.findViewById(R.id.error_promo_img_txt);
        // Starts with the code entry row showing; the restore step at the end of init may swap it
        // for the message row.
        promoApplyContainer.setVisibility(View.VISIBLE);
        promoSuccessContainer.setVisibility(View.GONE);
        promoMessageContainer = (LinearLayout) rootView.findViewById(R.id.promo_message_container);

        priceTextView = (TextView) rootView.findViewById(R.id.kit_price);
        discountedPriceTextView = (TextView) rootView.findViewById(R.id.kit_price_discounted);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promoCodeText = promoEditText.getText().toString();
                // An empty field shows the enter-code error and sends nothing. The check runs on
                // the untrimmed text, and the code is trimmed only once the check passes.
                if (promoCodeText.equalsIgnoreCase("") || promoCodeText.length() <= 0 ) {
                    promoErrorText.setText(context.getResources().getString(R.string.please_enter_coupen_code));
                    promoErrorText.setVisibility(View.VISIBLE);
                    return;
                }
                promoErrorText.setVisibility(View.GONE);
                promoErrorText.setText("");
                promoCode = promoEditText.getText().toString().trim();
                getShippingAndTaxPricing(promoCode);
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoErrorText.setVisibility(View.GONE);
                promoSuccessContainer.setVisibility(View.GONE);
                promoApplyContainer.setVisibility(View.VISIBLE);

                // If no promo is applied, the typed text is cleared; if one is applied, the text
                // stays in the field. Both cases then reset all four promo values and redraw the
                // price. A positive initialDiscount therefore still shows a strike after clearing.
                if(!StaticValues.isPromoCodeApplied)
                {
                    promoEditText.setText("");
                }
                StaticValues.isPromoCodeApplied = false;
                StaticValues.promoCodeResponse = "";
                StaticValues.promoCodeDiscount = 0;
                StaticValues.promocodeApplied = "";
                setUpPrice();
            }
        });
        // A reorder from settings starts with no promo carried over from an earlier order.
        if(isFromSettingsReorder){
            StaticValues.isPromoCodeApplied = false;
            StaticValues.promoCodeResponse = "";
            StaticValues.promoCodeDiscount = 0;
            StaticValues.promocodeApplied = "";
        }
        // Restores the message row from the stored message and discount when a non-empty code is
        // still marked applied. setupProducts runs right after and may replace this display with a
        // fresh response.
        if(StaticValues.isPromoCodeApplied && StaticValues.promocodeApplied!=null && !StaticValues.promocodeApplied.isEmpty() && StaticValues.promocodeApplied.length()>0){
            promoApplyContainer.setVisibility(View.GONE);
            promoSuccessContainer.setVisibility(View.VISIBLE);
            setPriceStrike(true,StaticValues.promoCodeResponse,StaticValues.promoCodeDiscount);
        }
        setupProducts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // The listener is set only when the host activity implements HomeFragmentsListener;
        // otherwise it stays null.
        if (getActivity() instanceof HomeFragmentsListener){
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the activity.
        if (homeFragmentsListener != null) homeFragmentsListener = null;
    }

    /**
     * Fills purchase with the email, the stored shipping address (only when StaticValues.purchase
     * exists) and the given code. It then shows the progress dialog and posts the tax request; the
     * result arrives in the callback. The code may be StaticValues.promocodeApplied, which is ""
     * when no promo is applied.
     */
    private void getShippingAndTaxPricing(String code) {

        purchase.setEmail(StaticValues.emailId);
        if(StaticValues.purchase!=null)
        purchase.setShippingAddress(StaticValues.purchase.getShippingAddress());
        purchase.setPromoCode(code);
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context,progressDialog,getResources().getColor(R.color.indigo_blue));
        // Runs the session check before each pricing request.
        UnAutherizedHandler.checkSession(1021, context);

        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {

            @Override
            public void onServiceCallSuccess(ServiceResponse response, int request) {

                progressDialog.dismiss();
                // Routing works like this. A true status with a body and code 200 goes to
                // onTaxServiceSuccess. Code 401 goes to the unauthorized handler. Any other code
                // is parsed for an error message and a retry flag. A false status or a null body
                // is reported as a connection problem.
                if (response.status && response.response != null) {
                    if (response.getStatusCode() == 200) {
                        onTaxServiceSuccess(response.response);
                    } else if (response.getStatusCode() == 401) {

                        UnAutherizedHandler.onUnAutherizedError(context);

                    } else {
                        boolean retry = true;
                        String errorMessage = "";
                        JSONObject object;
                        try {
                            object = new JSONObject(response.response);
                            errorMessage = object.getString("Message");
                            // A key that is read before a JSONException keeps its value; the other
                            // stays at its default. A body with neither key gives onFail an empty
                            // message, which it replaces with generic text, and retry true.
                            retry = object.getBoolean("RetryService");

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        onFail(errorMessage, retry);
                    }
                } else {
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    onFail(message, true);
                }

            }
        });
        serviceManager.getServiceTax(purchase, ServiceManager.GET_SERVICE_TAX);

        // Builds a debug string with each id prefixed by a comma. For ids a and b the log reads ",
        // a, b"; nothing is logged when the list is null.
        StringBuilder msg = new StringBuilder();

        if (purchase.getProductIdsList() != null) {

            for (String id : purchase.getProductIdsList()) {
                msg.append(", ").append(id);
            }
            Log.d("TEST", "product ids sent: " + msg);
        }

    }

    /**
     * Re-enables the apply button and replaces an empty or literal "null" message with generic
     * text. The alert's first button does nothing. Its retry button calls getShippingAndTaxPricing
     * with the promoCode field, not with whatever code the failed call sent.
     */
    private void onFail(String errorMessage, boolean retry) {

        applyBtn.setEnabled(true);
        if (errorMessage.equalsIgnoreCase("") || errorMessage.equalsIgnoreCase("null") || errorMessage.isEmpty()) {
            errorMessage = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                getShippingAndTaxPricing(promoCode);
            }
        };

        DialogUtils.showAlert(context, errorMessage, context.getResources().getString(R.string.ok), cancelListener, context.getResources().getString(R.string.retry), okListener);

    }

    /**
     * Every key read here must be present. A missing one throws JSONException, which is only
     * printed, and nothing after the failing read runs. That includes the StaticValues updates,
     * the promo display and saving the priced ids, so the next setupProducts requests again.
     */
    private void onTaxServiceSuccess(String response) {
        if (response != null) {
            try {

                JSONObject object = new JSONObject(response);

                String promoCodeResponse = object.getString("message");
                boolean promoCodeApplied = object.getBoolean("promoCodeApplied");
                double promoCodeDiscount = object.getDouble("promocodeDiscount");
                double initialDiscount = object.getDouble("initialDiscount");
                double shippingAmount = object.getDouble("shippingPrice");
                double subTotalAmount = object.getDouble("subTotal");
                double taxPercentage = object.getDouble("taxPercentage");
                double totalAmount = object.getDouble("total");
                double totalTaxAmount = object.getDouble("totalTax");
                StaticValues.isFreeShipping = object.getBoolean("freeShipping");
                StaticValues.shippingText = object.getString("shippingMethodDisplayText");

                // The totals are stored before the promo branch because setUpPrice and
                // setPriceStrike read the subtotal and discounts from StaticValues.
                StaticValues.shippingPrice = shippingAmount;
                StaticValues.subTotal = subTotalAmount;
                StaticValues.taxPercentage = taxPercentage;
                StaticValues.total = totalAmount;
                StaticValues.totalTax = totalTaxAmount;
                StaticValues.promoCodeDiscount = promoCodeDiscount;
                StaticValues.promoCodeResponse = promoCodeResponse;
                StaticValues.initialDiscount = initialDiscount;


                    // The code is recorded and the price struck only when it is applied, the
                    // discount is positive and promoCode is non-empty. Say setupProducts re-prices
                    // a stored code while promoCode is still "": the response takes setUpPrice
                    // instead. setUpPrice still strikes the price because
                    // StaticValues.promoCodeDiscount is positive.
                    if(promoCodeApplied){
                        if(promoCodeDiscount>0) {
                            if(promoCode!=null && !promoCode.isEmpty() && promoCode.length()>0) {
                                StaticValues.isPromoCodeApplied = promoCodeApplied;
                                StaticValues.promocodeApplied = promoCode;

                                promoApplyContainer.setVisibility(View.GONE);
                                promoSuccessContainer.setVisibility(View.VISIBLE);
                                setPriceStrike(promoCodeApplied, promoCodeResponse, promoCodeDiscount);
                            }else{
                                setUpPrice();
                            }


                        }else{
                            setUpPrice();
                        }
                    }else{
                        // When the code was not applied, the stored code is cleared. A message
                        // other than empty or "null" is shown with the error icon and no strike;
                        // otherwise only the price is redrawn.
                        StaticValues.promocodeApplied = "";
                        if(promoCodeResponse !=null &&  !promoCodeResponse.equalsIgnoreCase("null") && !promoCodeResponse.isEmpty() && promoCodeResponse.length()>0) {
                            promoApplyContainer.setVisibility(View.GONE);
                            promoSuccessContainer.setVisibility(View.VISIBLE);
                            setPriceStrike(promoCodeApplied, promoCodeResponse, promoCodeDiscount);
                        }else{
                           setUpPrice();
                        }
                    }

                // The ids are saved only after a parsed response, so a later setupProducts with
                // the same list reuses these totals instead of calling again.
                productIdsForServiceRetrieven  = new ArrayList<>();
                productIdsForServiceRetrieven.addAll(productIds);

                List<String> ids  = new ArrayList<>();
                List<String> productNames  = new ArrayList<>();
                for(Product product: morningProducts ){
                    ids.add(product.getProduct_id());
                    productNames.add(product.getProduct_name());
                }
                // Logs the add-products analytics event once per successful pricing response.
                FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.ADD_PRODUCTS);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String message = context.getResources().getString(R.string.something_went_wrong);
            onFail(message, true);
        }

    }

    /**
     * This sets only the discounted view and never the main price text. With showDiscount true,
     * the new price is subtotal minus discount, passed through ReviewOrderFragment's rounding
     * helper. For example, a subtotal of 120 and a discount of 20 give the rounded form of 100.
     * With it false, the discounted view is hidden and the message shows with the error icon.
     */
    private void setPriceStrike(boolean showDiscount, String promoCodeResponse, double promoCodeDiscount ){
        if(showDiscount){
            String discountedAmount = ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal-promoCodeDiscount,0);
            discountedPriceTextView.setText("$"+discountedAmount);
            // The OR adds the strike flag and keeps the other paint flags; the AND with its
            // complement in the else branch removes only that flag.
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountedPriceTextView.setVisibility(View.VISIBLE);
            promoMessageContainer.setBackground(context.getResources().getDrawable(R.drawable.custom_promocode_edit_bg));
            promoSuccessText.setText(promoCodeResponse);
            successImage.setVisibility(View.VISIBLE);
            errorPromoImageTxt.setVisibility(View.GONE);
        }else{
            discountedPriceTextView.setText("$0.0");
            discountedPriceTextView.setVisibility(View.GONE);
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            promoSuccessText.setText(promoCodeResponse);
            successImage.setVisibility(View.GONE);
            errorPromoImageTxt.setVisibility(View.VISIBLE);
            promoMessageContainer.setBackground(context.getResources().getDrawable(R.drawable.custom_promocode_edit_bg_default));

        }
    }

    /**
     * The subtotal is shown by plain string concatenation, so 120.0 appears as "$120.0". The promo
     * discount takes priority over initialDiscount. For example, with no promo discount, an
     * initialDiscount of 15 and a subtotal of 60, the discounted view shows the rounded form of
     * 45.
     */
    private void setUpPrice(){
        priceTextView.setText("$"+StaticValues.subTotal);

        if(StaticValues.promoCodeDiscount > 0 ){
            String discountedAmount = ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal-StaticValues.promoCodeDiscount,0);
            discountedPriceTextView.setText("$"+discountedAmount);
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountedPriceTextView.setVisibility(View.VISIBLE);
        }else if(StaticValues.initialDiscount > 0){
            String discountedAmount = ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal-StaticValues.initialDiscount,0);
            discountedPriceTextView.setText("$"+discountedAmount);
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountedPriceTextView.setVisibility(View.VISIBLE);
        }else{
            discountedPriceTextView.setText("$0.0");
            discountedPriceTextView.setVisibility(View.GONE);
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    private void setupProducts() {

        morningProductRecyclerView = (RecyclerView) rootView.findViewById(R.id.product_recycler_view);


        morningLinearLayoutManager = new LinearLayoutManager(context);
        morningLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        morningProductRecyclerView.setLayoutManager(morningLinearLayoutManager);

        // A fresh list each time, so ids from an earlier call are never carried into the
        // comparison below.
        productIds = new ArrayList<>();


        if(isFromSettingsReorder){
            // The reorder path uses ReorderSingleFragment's list itself, and the ids follow that
            // list's order.
            morningProducts = ReorderSingleFragment.reorderProducts;
            for(Product product: morningProducts ){
                productIds.add(product.getProduct_id());
            }
        }else{
            morningProducts = PaymentFragment.getUniqueProducts(analysisResult, false, false);
            productIds = PaymentFragment.getUniqueProductsIds(analysisResult,false,false);
        }

        boolean getShippingAndTaxPrice = true;
        // A null value, meaning nothing has been priced yet in this process, always triggers the
        // request. Because List.equals checks order, the same products in a different order also
        // trigger it.
        if (productIdsForServiceRetrieven != null) {
            if (productIdsForServiceRetrieven.equals(productIds)) {
                getShippingAndTaxPrice = false;
            }
        }
        // Set before any request, because getShippingAndTaxPricing adds only the email, the
        // address and the code.
        purchase.setProductIdsList(productIds);
        ProductAdapter morningProductAdapter =  new ProductAdapter(morningProducts, context, false,null);
        morningProductRecyclerView.setAdapter(morningProductAdapter);
        if(StaticValues.analysisResult!=null)
            purchase.setImageID(StaticValues.analysisResult.getImageId());

        // only request tax and shipping again when the product list changed
        if (getShippingAndTaxPrice) {
            // Sends the stored applied code so an earlier promo is re-priced for the new product
            // list; it is "" when none is applied.
            getShippingAndTaxPricing(StaticValues.promocodeApplied);

        }else{
            // No request is needed, so the price is drawn from the totals saved by the last
            // successful response.
            setUpPrice();
        }

    }
}
