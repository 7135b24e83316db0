/*
 * Builds the settings screen of the home area from the logged-in state held in StaticValues. Once
 * the activity exists, init() binds each row, and most rows only ask the HomeFragmentsListener
 * host to switch to another settings screen. Pause and resume go through a chain of custom dialogs
 * and a ServiceManager call; on success a fresh login with the stored credentials runs, and the
 * static StoreLoginInfoInPrefs writes its response back into StaticValues. The progress dialog,
 * activity context and listener are fields shared by those callbacks, so init() must run before
 * any click or network path. The help row composes a device-info support email, and sign-out ends
 * third-party sessions before handing off to the host.
 */
package com.solronix.acneintelligence.fragments;

import Models.AnalysisResult;
import Models.LoginRequest;
import Models.LoginResponse;
import Models.ServiceResponse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.BitmapUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment with no arguments of its own. It relies on the host activity implementing
 * HomeFragmentsListener for navigation, and on StaticValues.loginResponse being set before its
 * view is bound.
 */
public class SettingsFragment extends Fragment {


    /**
     * Row views looked up in init(). They are assigned only when a login response exists, so on
     * the splash-redirect path they all stay null.
     */
    private TextView notificationPrefTxt, version, updatePasswordTxt, termsTxt, privacyTxt, helpTxt, signOut, emailText, rateAppTxt,
            shippinAddressTxt, orderHistoryTxt, orderSingleProductTxt, paymentMethodsTxt, pauseSubscription,
            cancelSubscription;

    /**
     * Shared by every network call in this class. init() creates it non-cancelable; each request
     * shows it and each callback dismisses it as its first step.
     */
    ProgressDialog progressDialog;
    private AlertDialog.Builder pauseSubscriptionDialog;
    /**
     * The host activity, captured in init(). Dialogs, resources, preferences and intents in this
     * class are built from it.
     */
    Context activityContext;
    /**
     * Set in onAttach only when the activity implements the interface, and cleared in onDetach.
     * Every navigation click and the splash redirect go through it.
     */
    private HomeFragmentsListener homeFragmentsListener;
    /**
     * Kept so that init(), which runs later in onActivityCreated, can look up the rows inside the
     * inflated layout.
     */
    private ViewGroup rootView;

    /**
     * Parses the raw JSON login body into a LoginResponse and publishes it, plus flags derived
     * from it, into StaticValues; no preference is written in this method. The returned response
     * object becomes the shared instance that every later click in this fragment reads its
     * subscription status from.
     */
    public static void StoreLoginInfoInPrefs(ServiceResponse serviceResponse) {
        Type token = new TypeToken<LoginResponse>() {
        }.getType();
        Gson gson = new Gson();
        LoginResponse loginResponse = gson.fromJson(serviceResponse.response, token);
        StaticValues.loginResponse = loginResponse;

        StaticValues.firstName = loginResponse.getFirstName();
        // A user counts as first-time when the consultation history is null or has no entries; any
        // single entry makes the flag false.
        if (loginResponse.getConsultationHistory() == null || loginResponse.getConsultationHistory().size() <= 0) {
            StaticValues.isFirstTimeUser = true;
        } else {
            StaticValues.isFirstTimeUser = false;
        }
        //Converting the Base64 Image to Bitmap Image for the History
        if (loginResponse.getConsultationHistory() != null) {
            // The history list is changed in place: each AnalysisResult gains its decoded bitmap,
            // so any screen reading StaticValues.loginResponse later sees the images without
            // decoding again.
            for (AnalysisResult analysisResult : loginResponse.getConsultationHistory()) {
                byte[] b = Base64.decode(analysisResult.getAcne().getBaseImage(), Base64.DEFAULT);
                // Each image is scaled to 60% of the screen width and 36% of its height. For
                // example, a 1080 × 1920 screen gives 648 × 691, because the int cast truncates
                // 691.2.
                Bitmap bitmap = BitmapUtils.getResizedBitmapFromBytes(b, (int) (StaticValues.screenWidth * 0.6), (int) (StaticValues.screenHeight * 0.36));
                analysisResult.setResultBitmap(bitmap);
            }
        }
        // True only when a current routine exists and both its morning and evening product lists
        // are non-null. An empty but non-null list still counts.
        StaticValues.isOrderedItems = loginResponse.getCurrentRoutine() != null && loginResponse.getCurrentRoutine().getEveningProducts() != null && loginResponse.getCurrentRoutine().getMorningProducts() != null ? true : false;

    }


    /**
     * Plain factory that sets no argument bundle, so all state comes from StaticValues when init()
     * runs.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment settingsFragment = new SettingsFragment();
        return settingsFragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is captured only if the host implements it; otherwise the field stays null.
        if (getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The cast to ViewGroup requires the settings layout's root to be a
        // ViewGroup.
        rootView = (ViewGroup) inflater.inflate(R.layout.settings, container, false);
        return rootView;
    }

    /**
     * init() is deferred to this callback because it needs both the rootView inflated in
     * onCreateView and a live activity for the context, dialogs and resources.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onDetach() {
        // Dropping the reference lets the activity be released after detaching. The anonymous
        // click listeners read this field at click time rather than holding a captured copy.
        super.onDetach();
        if (homeFragmentsListener != null) {
            homeFragmentsListener = null;
        }
    }

    /**
     * Binds the screen only when a login response is present. Without one it asks the host for the
     * splash screen and leaves every row field null.
     */
    private void init() {
        activityContext = getActivity();


        if (StaticValues.loginResponse != null) {
            // Created once per view so every later request reuses the same dialog.
            // setCancelable(false) keeps a back press from hiding it while a call is in flight.
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setMessage(activityContext.getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);

            notificationPrefTxt = (TextView) rootView.findViewById(R.id.notification_prefs);


            // Navigation rows pass null arguments and false to onChangeSettingsScreen; the
            // addresses row is the only one that sends a bundle.
            notificationPrefTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.NOTIFICATION_PREFERENCES, null, false);

                }
            });

            version = (TextView) rootView.findViewById(R.id.version);

            // Prefixes the stored version with "v.", so an appVersion of 2.3 reads v.2.3.
            String appversion = "v." + StaticValues.appVersion;

            version.setText(appversion);

            shippinAddressTxt = (TextView) rootView.findViewById(R.id.s_b_addresses);

            shippinAddressTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The only row with arguments: a bundle carrying isFromSettings set to true.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromSettings", true);
                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.ADDRESSES, bundle, false);

                }
            });

            paymentMethodsTxt = (TextView) rootView.findViewById(R.id.payment_methods);

            paymentMethodsTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PAYMENT_METHODS, null, false);

                }
            });

            orderHistoryTxt = (TextView) rootView.findViewById(R.id.order_history);

            orderHistoryTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.ORDER_HISTORY, null, false);

                }
            });


            orderSingleProductTxt = (TextView) rootView.findViewById(R.id.order_single_product);
            orderSingleProductTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.REORDER_PRODUCTS_SINGLE, null, false);

                }
            });
            /*pause subscription*/
            pauseSubscription = (TextView) rootView.findViewById(R.id.pause_subscription);
            // Hidden only when the status equals NotSubscribed, ignoring case. Any other status,
            // including one not handled elsewhere, shows the row.
            if (StaticValues.loginResponse.getSubscriptionStatus().compareToIgnoreCase("NotSubscribed") == 0) {

                pauseSubscription.setVisibility(View.GONE);

            } else {
                pauseSubscription.setVisibility(View.VISIBLE);

            }
            // This match is case-sensitive, so only an exact "Pause" switches the label. The click
            // handler below uses the same exact test to choose the resume path.
            if (StaticValues.loginResponse.getSubscriptionStatus().compareTo("Pause") == 0) {
                pauseSubscription.setText("Resume order");

            }
            pauseSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The default date is one month from now, in MM/dd/yyyy. Calendar clamps a day
                    // the next month lacks to that month's last day, so the 31st followed by a
                    // 30-day month gives the 30th.
                    Calendar cal2 = Calendar.getInstance();
                    cal2.add(Calendar.MONTH, 1);
                    Date dates2 = cal2.getTime();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
                    String nextDate = sdf2.format(dates2);

                    if (StaticValues.loginResponse.getSubscriptionStatus().compareTo("Pause") == 0) {

                        // The paused branch shows the server's reactivate date instead,
                        // reformatted from yyyy-MM-dd to MM/dd/yyyy. Any parse failure, including
                        // a null string, ends in the empty catch, and no dialog appears.
                        String dateString = StaticValues.loginResponse.getReactivateDate();
                        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");

                        try {
                            Date reactivateDate = inFormat.parse(dateString);
                            SimpleDateFormat outFormat = new SimpleDateFormat("MM/dd/yyyy");

                            String formatted = outFormat.format(reactivateDate);
                            setPauseSubscripionDialog(formatted, "Resume").show();
                        } catch (Exception e) {

                        }


                    } else {
                        // When the status is RecentlyPlaced (ignoring case), one more day is added
                        // on top of the month, so the date shown is one month and one day ahead.
                        if (StaticValues.loginResponse.getSubscriptionStatus().compareToIgnoreCase("RecentlyPlaced") == 0) {
                            cal2.add(Calendar.DAY_OF_MONTH, 1);
                            Date date = cal2.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                            nextDate = sdf.format(date);
                        }
                        // Every status other than an exact "Pause" reaches the pause dialog,
                        // carrying either the one-month or the one-month-plus-one-day date.
                        setPauseSubscripionDialog(nextDate, "Pause").show();

                    }
                }
            });

            // The cancel row is hidden unconditionally. Its handler would compute a date one month
            // plus one day ahead in long form: full month name, two-digit day and four-digit year.
            cancelSubscription = (TextView) rootView.findViewById(R.id.cancel_subscription);
            cancelSubscription.setVisibility(View.GONE);
            cancelSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal2 = Calendar.getInstance();
                    cal2.add(Calendar.MONTH, 1);
                    cal2.add(Calendar.DAY_OF_MONTH, 1);
                    Date dates2 = cal2.getTime();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd, yyyy");
                    String nextDateSend = sdf2.format(dates2);
                    // The dialog only shows text and leads to further dialogs; nothing on the
                    // cancellation path calls the server.
                    setCanceSubscriptionDialog(nextDateSend).show();

                }
            });

            updatePasswordTxt = (TextView) rootView.findViewById(R.id.update_password);

            updatePasswordTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PASSWORD_UPDATE, null, false);

                }
            });

            rateAppTxt = (TextView) rootView.findViewById(R.id.rate_us);

            rateAppTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.RATE_APP, null, false);

                }
            });

            termsTxt = (TextView) rootView.findViewById(R.id.terms);

            termsTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.TERMS_ONDITIONS, null, false);

                }
            });

            privacyTxt = (TextView) rootView.findViewById(R.id.p_policy);

            privacyTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PRIVACY, null, false);

                }
            });

            emailText = (TextView) rootView.findViewById(R.id.email_text);

            if (StaticValues.emailId != null && StaticValues.emailId.length() > 0) {
                emailText.setText(StaticValues.emailId);
                emailText.setVisibility(View.VISIBLE);
            } else {
                emailText.setVisibility(View.GONE);
            }

            helpTxt = (TextView) rootView.findViewById(R.id.help);

            helpTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Chooses one network identifier for the support email in a fixed order: IPv4
                    // address, then the wlan0 MAC, then the eth0 MAC, then IPv6, else an empty
                    // string. Despite its name, the variable macAddress may end up holding an IP.
                    String macAddress = Utils.getMACAddress("wlan0");
                    String macAddressEth = Utils.getMACAddress("eth0");
                    String ip = Utils.getIPAddress(true); // IPv4
                    String ipV6 = Utils.getIPAddress(false); // IPv6
                    if (!ip.equalsIgnoreCase("") && ip.length() > 0) {
                        macAddress = ip;
                    } else {
                        if (!macAddress.equalsIgnoreCase("") && macAddress.length() > 0) {
                            macAddress = macAddress;
                        } else {
                            if (!macAddressEth.equalsIgnoreCase("") && macAddressEth.length() > 0) {
                                macAddress = macAddressEth;
                            } else {
                                if (!ipV6.equalsIgnoreCase("") && ipV6.length() > 0) {
                                    macAddress = ipV6;
                                } else {
                                    macAddress = "";
                                }
                            }

                        }
                    }

                    // The HTML body carries the device model, OS version, hardware name, the
                    // chosen identifier and the app version. Html.fromHtml turns it into styled
                    // text for EXTRA_TEXT.
                    String emailBody = "<p>Thank you for helping us make our products better. Our Support Team will reach out soon.<br/><br/><p>We're here to help. <b>Please describe your issue here:</b></p><br/><br/><p>Your device info:</p><p>Model: " + Build.MODEL + "</p><p>Operating System: " + Utils.getOSVersion() + "</p><p>Hardware model number:" + Utils.getDeviceNameNew() + "</p><p>IP: " + macAddress + "</p><p>App Version: " + StaticValues.appVersion + "</p>";
                    // If the named mail package is installed, the intent targets it directly with
                    // ACTION_SEND. Otherwise ACTION_SENDTO with a bare mailto: URI limits the
                    // chooser to mail handlers.
                    if (isAppInstalled(activityContext, "com.google.android.gm")) {
                        Intent emailintent = new Intent(Intent.ACTION_SEND);
                        String[] emailinfo = new String[]{"support@mail.example"};
                        emailintent.putExtra(Intent.EXTRA_EMAIL, emailinfo);
                        emailintent.putExtra(Intent.EXTRA_SUBJECT, "Technical Support request for Acne Intelligence (Android)");
                        emailintent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                        emailintent.setPackage("com.google.android.gm");
                        emailintent.setType("text/html");
                        activityContext.startActivity(emailintent);

                    } else {
                        Intent emailintent = new Intent(Intent.ACTION_SENDTO);
                        emailintent.setType("text/html");
                        emailintent.setData(Uri.parse("mailto:"));
                        String emailSubject = "Technical Support request for Acne Intelligence (Android)";
                        emailintent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                        emailintent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                        emailintent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                        activityContext.startActivity(Intent.createChooser(emailintent, "Email:"));
                    }
                }

            });

            signOut = (TextView) rootView.findViewById(R.id.sign_out);

            signOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each provider is signed out on its own, so a user linked to both is logged
                    // out of both before the host is told.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // A token that exists but has expired is treated as not logged in, so no
                    // logout is sent for it.
                    Boolean isFacebookLoggedIn = accessToken != null && !accessToken.isExpired();

                    if (isFacebookLoggedIn) { // If user logged in with facebook signing out
                        LoginManager.getInstance().logOut();
                    }
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activityContext); // If user logged in with google signing out
                    if (account != null) {

                        // A client built with the default sign-in options plus email is enough to
                        // call signOut. The returned task isn't awaited, so navigation continues
                        // at once.
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .build();
                        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
                        mGoogleSignInClient.signOut();

                    }
                    // Navigation happens whether or not either provider session existed, for
                    // example after an email-and-password login.
                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.SIGN_OUT, null, false);
                }
            });

            // Without a current routine, five rows are disabled and greyed: order history,
            // single-product reorder, addresses, payment methods and rate app. With one, they are
            // enabled again in indigo. Both branches set every flag, so the result doesn't depend
            // on the layout defaults.
            if (StaticValues.loginResponse.getCurrentRoutine() == null) {
                orderHistoryTxt.setClickable(false);
                orderHistoryTxt.setEnabled(false);
                orderHistoryTxt.setTextColor(activityContext.getResources().getColor(R.color.settings_inactive_color));

                orderSingleProductTxt.setClickable(false);
                orderSingleProductTxt.setEnabled(false);
                orderSingleProductTxt.setTextColor(activityContext.getResources().getColor(R.color.settings_inactive_color));

                shippinAddressTxt.setClickable(false);
                shippinAddressTxt.setEnabled(false);
                shippinAddressTxt.setTextColor(activityContext.getResources().getColor(R.color.settings_inactive_color));

                paymentMethodsTxt.setClickable(false);
                paymentMethodsTxt.setEnabled(false);
                paymentMethodsTxt.setTextColor(activityContext.getResources().getColor(R.color.settings_inactive_color));

                rateAppTxt.setClickable(false);
                rateAppTxt.setEnabled(false);
                rateAppTxt.setTextColor(activityContext.getResources().getColor(R.color.settings_inactive_color));


            } else {
                orderHistoryTxt.setClickable(true);
                orderHistoryTxt.setEnabled(true);
                orderHistoryTxt.setTextColor(activityContext.getResources().getColor(R.color.indigo_blue));

                orderSingleProductTxt.setClickable(true);
                orderSingleProductTxt.setEnabled(true);
                orderSingleProductTxt.setTextColor(activityContext.getResources().getColor(R.color.indigo_blue));

                shippinAddressTxt.setClickable(true);
                shippinAddressTxt.setEnabled(true);
                shippinAddressTxt.setTextColor(activityContext.getResources().getColor(R.color.indigo_blue));

                paymentMethodsTxt.setClickable(true);
                paymentMethodsTxt.setEnabled(true);
                paymentMethodsTxt.setTextColor(activityContext.getResources().getColor(R.color.indigo_blue));

                rateAppTxt.setClickable(true);
                rateAppTxt.setEnabled(true);
                rateAppTxt.setTextColor(activityContext.getResources().getColor(R.color.indigo_blue));

            }
        } else {
            // Without login data the host is sent to the splash screen. This path relies on
            // onAttach having found the listener.
            homeFragmentsListener.moveToSplashScreen();

        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package isn't installed, and the
     * method turns that into false. Flag 0 asks for no extra metadata.
     */
    private boolean isAppInstalled(Context activityContext, String packageName) {
        try {
            activityContext.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }



    /**
     * After a successful resume, logs in again with the stored email, password and login type so
     * that StaticValues.loginResponse picks up the new status. The row label switches to the pause
     * text at once, before that refresh returns, and the host is asked to go back to settings.
     */
    private void onResumeOrderSuccess() {

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setEmail(StaticValues.emailId);
        loginRequest.setPassword(StaticValues.password);
        loginRequest.setLoginTypeID(StaticValues.loginType);

        updateLoginInformation(loginRequest);
        pauseSubscription.setText("Pause subscription");
        homeFragmentsListener.onBackToSettings(false);


    }


    /**
     * Shows an alert for a failed resume, titled with the app name. A null, empty or
     * whitespace-only message becomes the internet-connection text. OK just closes it; when
     * isRetry is true, a Retry button in the negative slot runs resumeOrder() again, and this can
     * repeat as long as the server keeps allowing retries.
     */
    private void onResumeOrderFailure(String message, Boolean isRetry) {


        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(activityContext, R.style.MyAlertDialogTheme);

        // The title uses Roboto Medium, loaded from the app's assets through TypeFaces.
        Typeface typeFace = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");

        CustomTFSpan typeFaceSpan = new CustomTFSpan(typeFace);

        SpannableString spannableString = new SpannableString(activityContext.getResources().getString(R.string.app_name));

        // Both spans cover the whole title, from 0 to its length, so the font and the indigo
        // colour apply to every character.
        spannableString.setSpan(typeFaceSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(activityContext.getResources().getColor(R.color.indigo_blue)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        String alertMessage;

        if (message == null || message.isEmpty() || message.trim().length() == 0)
            alertMessage = activityContext.getResources().getString(R.string.please_check_your_internet_connection);
        else
            alertMessage = message;

        dialogbuilder.setTitle(spannableString)


                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(activityContext.getResources().getString(R.string.ok), null);
        if (isRetry) {
            dialogbuilder.setNegativeButton(activityContext.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    resumeOrder();
                }
            });
        }

        final AlertDialog alertDialog = dialogbuilder.create();
        alertDialog.show();
    }


    /**
     * Same alert as onResumeOrderFailure, except that Retry calls pauseOrCancelSubscription()
     * instead.
     */
    private void onSubscriptionFailure(String message, Boolean isRetry) {


        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(activityContext, R.style.MyAlertDialogTheme);

        Typeface typeFace = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");

        CustomTFSpan typeFaceSpan = new CustomTFSpan(typeFace);

        SpannableString spannableString = new SpannableString(activityContext.getResources().getString(R.string.app_name));

        spannableString.setSpan(typeFaceSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(activityContext.getResources().getColor(R.color.indigo_blue)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        String alertMessage;

        if (message == null || message.isEmpty() || message.trim().length() == 0)
            alertMessage = activityContext.getResources().getString(R.string.please_check_your_internet_connection);
        else
            alertMessage = message;

        dialogbuilder.setTitle(spannableString)


                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(activityContext.getResources().getString(R.string.ok), null);
        if (isRetry) {
            dialogbuilder.setNegativeButton(activityContext.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    pauseOrCancelSubscription();
                }
            });
        }

        final AlertDialog alertDialog = dialogbuilder.create();
        alertDialog.show();
    }

    /**
     * Counterpart of onResumeOrderSuccess for a pause: it refreshes the login data, shows Resume
     * order on the row and returns to settings. The refresh is what lets the next click see the
     * status Pause and open the resume dialog.
     */
    private void onPauseSubscriptionSuccess() {

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setEmail(StaticValues.emailId);
        loginRequest.setPassword(StaticValues.password);
        loginRequest.setLoginTypeID(StaticValues.loginType);
        updateLoginInformation(loginRequest);
        pauseSubscription.setText("Resume order");
        homeFragmentsListener.onBackToSettings(false);


    }

    /**
     * Sends a "Pause" request with the current email. A blank StaticValues.emailId falls
     * back to the "email_id" shared preference. The progress dialog stays up until the callback
     * dismisses it.
     */
    private void pauseOrCancelSubscription() {
        progressDialog.show();
        String emailId = StaticValues.emailId;
        // If both the static email and the stored one are empty, the splash screen is requested
        // and no request is sent.
        if (emailId == null || emailId.isEmpty() || emailId.trim().length() == 0) {
            String email = SharedPreferenceUtils.getSharedPreferenceString(activityContext, "email_id", "");
            if (email == null || email.isEmpty() || email.length() == 0) {
                UnAutherizedHandler.moveToSplash(activityContext);
                progressDialog.dismiss();
                return;
            } else {
                emailId = email;
            }
        }
        // Calls the subscription endpoint with the resolved email and the literal action "Pause".
        // The callback dismisses the progress dialog first, so result alerts never sit behind it.
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponseObj, int callCode) {
                progressDialog.dismiss();
                // Success needs a non-null response, status true and HTTP 200. A 401 goes to the
                // unauthorized handler. For any other code the body must be JSON with
                // "RetryService" and "Message". If either key is missing, a JSONException is
                // caught and the generic internet message with retry is shown. A missing response
                // or false status shows the generic internet message with retry.
                if (serviceResponseObj != null && serviceResponseObj.status && serviceResponseObj.response != null) {
                    if (serviceResponseObj.getStatusCode() == 200) {
                        if (serviceResponseObj.response != null && serviceResponseObj.status) {
                            onPauseSubscriptionSuccess();
                        } else {
                            onSubscriptionFailure(serviceResponseObj.response, true);
                        }
                    } else if (serviceResponseObj.getStatusCode() == 401) {// for Invalid Token
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    } else {
                        // For 400 and 500 the body is read through getResponse(), for other codes
                        // through the response field. Otherwise the parse and the server-chosen
                        // retry flag are handled the same way.
                        if (serviceResponseObj.getStatusCode() == 500 || serviceResponseObj.getStatusCode() == 400) {
                            try {
                                JSONObject object = new JSONObject(serviceResponseObj.getResponse());
                                boolean isRetryRetrySubsription = object.getBoolean("RetryService");
                                String message = object.getString("Message");
                                onSubscriptionFailure(message, isRetryRetrySubsription);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onSubscriptionFailure(null, true);
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(serviceResponseObj.response);
                                boolean isRetryRetrySubsription = jsonObject.getBoolean("RetryService");
                                String message = jsonObject.getString("Message");
                                onSubscriptionFailure(message, isRetryRetrySubsription);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onSubscriptionFailure(null, true);
                            }
                        }
                    }
                } else {
                    onSubscriptionFailure(null, true);
                }
            }
        }).pauseOrCancelSubscription(emailId, "Pause", ServiceManager.PAUSEORCANCEL_SUBSCRIPTION);


    }

    /**
     * Resume counterpart of pauseOrCancelSubscription, with the same email fallback. A blank
     * static email falls back to the email_id preference, and a blank preference sends the user to
     * the splash screen without a request.
     */
    private void resumeOrder() {
        progressDialog.show();
        String emailId = StaticValues.emailId;
        if (emailId == null || emailId.isEmpty() || emailId.trim().length() == 0) {
            String email = SharedPreferenceUtils.getSharedPreferenceString(activityContext, "email_id", "");
            // Unlike the static email, the stored value isn't trimmed, so a preference holding
            // only spaces is sent as it is.
            if (email == null || email.isEmpty() || email.length() == 0) {
                UnAutherizedHandler.moveToSplash(activityContext);
                progressDialog.dismiss();
                return;
            } else {
                emailId = email;
            }
        }

        // The reply is decoded as in the pause call: 200 with a body means success, 401 goes to
        // the unauthorized handler, and other codes parse Message and RetryService. Every failure
        // is routed to onResumeOrderFailure, so Retry resumes again.
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponseObj, int callCode) {
                progressDialog.dismiss();
                if (serviceResponseObj != null && serviceResponseObj.status && serviceResponseObj.response != null) {
                    if (serviceResponseObj.getStatusCode() == 200) {
                        if (serviceResponseObj.response != null && serviceResponseObj.status) {
                            onResumeOrderSuccess();
                        } else {
                            onResumeOrderFailure(serviceResponseObj.response, true);
                        }
                    } else if (serviceResponseObj.getStatusCode() == 401) {// for Invalid Token
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    } else {
                        if (serviceResponseObj.getStatusCode() == 500 || serviceResponseObj.getStatusCode() == 400) {
                            try {
                                JSONObject object = new JSONObject(serviceResponseObj.getResponse());
                                boolean isRetryRetrySubsription = object.getBoolean("RetryService");
                                String message = object.getString("Message");
                                onResumeOrderFailure(message, isRetryRetrySubsription);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onResumeOrderFailure(null, true);
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(serviceResponseObj.response);
                                boolean isRetryRetrySubsription = jsonObject.getBoolean("RetryService");
                                String message = jsonObject.getString("Message");
                                onResumeOrderFailure(message, isRetryRetrySubsription);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onResumeOrderFailure(null, true);
                            }
                        }
                    }
                } else {
                    onResumeOrderFailure(null, true);
                }
            }
        }).reactiveSubscription(emailId, "Pause", ServiceManager.REACTIVE_SUBSCRIPTION);


    }

    /**
     * Centres a pair of dialog buttons. It takes the positive button's parent as a LinearLayout,
     * hides that parent's child at index 1, and gives both buttons match-parent width with weight
     * 1. It requires both buttons to share that LinearLayout parent and the parent to have at
     * least two children.
     */
    private void withCenteredButtons(Button positiveButton, Button negativeButton) {
        LinearLayout parentLayout = (LinearLayout) positiveButton.getParent();
        parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        parentLayout.getChildAt(1).setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;
        positiveButton.setLayoutParams(params);
        negativeButton.setLayoutParams(params);
    }

    /**
     * First step of cancellation. It explains when the cancellation takes effect; Confirm leads to
     * the retention offer, and Go back and the close icon only dismiss.
     */
    private Dialog setCanceSubscriptionDialog(String nextDateSend) {

        final Dialog dialog = new Dialog(activityContext);
        dialog.setContentView(R.layout.custom_alertdialog);
        // The shared custom_alertdialog layout is reused, and its ids are named for the pause
        // dialog. Here btnCancelSubscription is the confirm action and btnPauseSubscription is Go
        // back.
        TextView cancelSubscriptionHeader = (TextView) dialog.findViewById(R.id.dialog_titleText);

        TextView planPlaceText = (TextView) dialog.findViewById(R.id.recurDateText);
        TextView cancleSubscriptionInfoText = (TextView) dialog.findViewById(R.id.pauseText);
        TextView pauseText2 = (TextView) dialog.findViewById(R.id.recurnAnyTimeText);
        LinearLayout subscriptionDialogBtnsLayout = (LinearLayout) dialog.findViewById(R.id.btns_layout);
        Button cancleSubscriptionBtn = (Button) dialog.findViewById(R.id.btnCancelSubscription);
        Button goBackBtn = (Button) dialog.findViewById(R.id.btnPauseSubscription);
        ImageView cancleSubscriptionImg = (ImageView) dialog.findViewById(R.id.btnCloseDialog);
        // Forces the two buttons into a vertical stack so the wide labels sit one above the other.
        subscriptionDialogBtnsLayout.setOrientation(LinearLayout.VERTICAL);
        cancelSubscriptionHeader.setText("Cancel Subscription");
        // nextDateSend comes already formatted by the caller and is appended straight after the
        // colon.
        cancleSubscriptionInfoText.setText("The cancellation will be effective at the end of your current billing period on:" + nextDateSend);

        planPlaceText.setText("Come back whenever you want!");
        Typeface typeFace = ResourcesCompat.getFont(activityContext, R.font.roboto_bold);
        planPlaceText.setTypeface(typeFace);

        // The cast holds only while recurDateText sits directly in a LinearLayout. Its bottom
        // margin is set to 0 so the following text sits closer.
        LinearLayout.LayoutParams planPlaceTextLayoutParams = (LinearLayout.LayoutParams) planPlaceText.getLayoutParams();
        planPlaceTextLayoutParams.bottomMargin = 0;
        planPlaceText.setLayoutParams(planPlaceTextLayoutParams);
        pauseText2.setText("If you restart your subscription your settings details will be waiting for you.");
        cancleSubscriptionBtn.setText("Confirm cancellation");
        cancleSubscriptionBtn.setAllCaps(false);
        // setWidth takes pixels, so 400 gives a different physical width on each screen density.
        cancleSubscriptionBtn.setWidth(400);
        cancleSubscriptionBtn.setBackground(getResources().getDrawable(R.drawable.button_style_acne));


        goBackBtn.setText("Go back");
        goBackBtn.setWidth(400);
        LinearLayout.LayoutParams goBackBtnLayoutparams = (LinearLayout.LayoutParams) goBackBtn.getLayoutParams();
        // A 20-pixel top margin separates the stacked Go back button from the confirm button above
        // it.
        goBackBtnLayoutparams.setMargins(0, 20, 0, 0);
        goBackBtn.setLayoutParams(goBackBtnLayoutparams);
        goBackBtn.setBackground(getResources().getDrawable(R.drawable.cancel_button_style));


        // Confirming doesn't call the server; it replaces this dialog with the retention offer.
        cancleSubscriptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                setContinueCancelSubscripDialog().show();


            }
        });
        cancleSubscriptionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        return dialog;
    }

    /**
     * Second step of cancellation, using the same layout. It shows the product illustration and
     * offer text and hides greenLayout. Finalize leads to the confirmation dialog, while Apply
     * discount and the close icon only dismiss; no request is sent on any path.
     */
    private Dialog setContinueCancelSubscripDialog() {

        final Dialog dialog = new Dialog(activityContext);
        dialog.setContentView(R.layout.custom_alertdialog);
        TextView cancelSubscriptionHeader = (TextView) dialog.findViewById(R.id.dialog_titleText);
        TextView cancleSubscriptionInfoText = (TextView) dialog.findViewById(R.id.pauseText);
        TextView planPlaceText = (TextView) dialog.findViewById(R.id.recurDateText);
        TextView pauseText2 = (TextView) dialog.findViewById(R.id.recurnAnyTimeText);
        TextView acneProductOfferText = (TextView) dialog.findViewById(R.id.orderOfferText);
        LinearLayout subscriptionDialogBtnsLayout = (LinearLayout) dialog.findViewById(R.id.btns_layout);
        LinearLayout subscriptionDialogLayout = (LinearLayout) dialog.findViewById(R.id.greenLayout);
        Button applyDiscountBtn = (Button) dialog.findViewById(R.id.btnCancelSubscription);
        Button finalizeDiscountBtn = (Button) dialog.findViewById(R.id.btnPauseSubscription);
        ImageView cancleSubscriptionDialog = (ImageView) dialog.findViewById(R.id.btnCloseDialog);
        subscriptionDialogBtnsLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView acneProductImageView = (ImageView) dialog.findViewById(R.id.imageProductillustation);

        acneProductImageView.setVisibility(View.VISIBLE);
        subscriptionDialogLayout.setVisibility(View.GONE);
        cancleSubscriptionInfoText.setText("We are sad to see you go!");
        Typeface typeFace = ResourcesCompat.getFont(activityContext, R.font.roboto_bold);
        cancleSubscriptionInfoText.setTypeface(typeFace);
        planPlaceText.setText("Before you go, we would like to offer you");
        acneProductOfferText.setText("50% discount on your next order");
        applyDiscountBtn.setText("Apply discount");
        applyDiscountBtn.setWidth(400);
        applyDiscountBtn.setBackground(getResources().getDrawable(R.drawable.button_style_acne));


        finalizeDiscountBtn.setText("Finalize cancellation");
        // Reuses the button's existing LinearLayout params and only changes the top margin to 20
        // pixels to space it from the button above.
        LinearLayout.LayoutParams goBackBtnLayoutparams = (LinearLayout.LayoutParams) finalizeDiscountBtn.getLayoutParams();
        goBackBtnLayoutparams.setMargins(0, 20, 0, 0);
        finalizeDiscountBtn.setLayoutParams(goBackBtnLayoutparams);
        finalizeDiscountBtn.setBackground(getResources().getDrawable(R.drawable.cancel_button_style));

        finalizeDiscountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                showConfirmCancellationDialog().show();


            }
        });


        applyDiscountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dialog.dismiss();
            }
        });



        cancleSubscriptionDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Builds the pause or resume dialog from the same layout. The mode is "Resume" only on an
     * exact, case-sensitive match; anything else gets the pause text. In both modes
     * btnPauseSubscription dismisses and then runs the action, while btnCancelSubscription and the
     * close icon only dismiss.
     */
    private Dialog setPauseSubscripionDialog(final String nextDate, String pauseOrResumeOrder) {

        final Dialog dialog = new Dialog(activityContext);
        dialog.setContentView(R.layout.custom_alertdialog);
        TextView pauseSubscriptionHeader = (TextView) dialog.findViewById(R.id.dialog_titleText);

        TextView pauseSubscriptionDate = (TextView) dialog.findViewById(R.id.recurDateText);
        TextView pauseText = (TextView) dialog.findViewById(R.id.pauseText);
        TextView pauseText2 = (TextView) dialog.findViewById(R.id.recurnAnyTimeText);
        Button resumeNowBtn = (Button) dialog.findViewById(R.id.btnCancelSubscription);
        Button pauseNow = (Button) dialog.findViewById(R.id.btnPauseSubscription);
        ImageView pauseDialogImg = (ImageView) dialog.findViewById(R.id.btnCloseDialog);


        if (pauseOrResumeOrder.compareTo("Resume") == 0) {
            pauseSubscriptionHeader.setText("Resume Order");
            pauseText.setText("Your order has been paused for one cycle.");
            pauseSubscriptionDate.setText("Your order will resume on \n\n " + nextDate);
            pauseText2.setVisibility(View.GONE);
            pauseNow.setText("Resume now");
            pauseNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the request keeps this dialog from staying under the
                    // progress dialog and whatever result alert follows.
                    dialog.dismiss();
                    resumeOrder();

                }
            });

        } else {
            pauseSubscriptionHeader.setText("Pause Subscription");
            pauseText.setText("Your next order will be put on hold.");
            // Reads the current status again instead of taking it as a parameter, so the wording
            // matches the caller, which added the extra day for the same RecentlyPlaced test.
            if (StaticValues.loginResponse.getSubscriptionStatus().compareToIgnoreCase("RecentlyPlaced") == 0) {
                pauseSubscriptionDate.setText("Your current order has already been placed. Would you like to pause your order due on " + nextDate);
            } else {
                pauseSubscriptionDate.setText("Your next order will resume on \n\n " + nextDate);
            }
            pauseText2.setVisibility(View.VISIBLE);
            pauseNow.setText("Pause");
            pauseNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    pauseOrCancelSubscription();
                }
            });

        }
        pauseDialogImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        resumeNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        return dialog;
    }

    /**
     * Final notice after Finalize cancellation; both of its controls simply close it.
     */
    private Dialog showConfirmCancellationDialog() {
        final Dialog dialog = new Dialog(activityContext);
        dialog.setContentView(R.layout.custom_dialog_confirmalert);

        Button okButton = (Button) dialog.findViewById(R.id.btnGotit);
        TextView bothToDashbordScreen = (TextView) dialog.findViewById(R.id.backToAnalysisText);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });
        bothToDashbordScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Refreshes session data after a subscription change by calling loginUser with the stored
     * credentials. The progress dialog is tinted indigo and shown again, and the callback
     * dismisses it. On 200 it records the login through Utils.userLoggedIn and republishes the
     * response through StoreLoginInfoInPrefs; 401 goes to the unauthorized handler, and other
     * codes show the server's Message.
     */
    private void updateLoginInformation(LoginRequest loginRequest) {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activityContext, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1003, activityContext);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponseObj, int callCode) {
                progressDialog.dismiss();
                // A false status or a null body shows the internet-connection message instead of
                // parsing anything.
                if (serviceResponseObj.status && serviceResponseObj.response != null) {
                    if (serviceResponseObj.getStatusCode() == 200) {
                        Utils.userLoggedIn(activityContext, loginRequest);
                        StoreLoginInfoInPrefs(serviceResponseObj);

                    } else if (serviceResponseObj.getStatusCode() == 401) {// for Invalid Token
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    } else {

                        try {
                            // A body that isn't JSON, or one missing the Message key, throws
                            // JSONException, and the catch shows the generic text through a null
                            // message.
                            JSONObject jsonObject = new JSONObject(serviceResponseObj.response);
                            String message = jsonObject.getString("Message");
                            boolean isRetryDisabled = jsonObject.getBoolean("RetryService");
                            showLoginRefreshError(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoginRefreshError(null);
                        }
                    }
                } else {
                    String error_message = activityContext.getResources().getString(R.string.please_check_your_internet_connection);
                    showLoginRefreshError(error_message);
                }
            }
        }).loginUser(loginRequest, ServiceManager.LOGIN_USER);
    }

    /**
     * Normalises the message before showing it. Null, blank, or the literal text null in any case
     * becomes the internet-connection string, so a server Message of "NULL" shows that generic
     * text.
     */
    private void showLoginRefreshError(String message) {
        if (message == null || message.trim().length() == 0 || message.equalsIgnoreCase("null"))
            message = activityContext.getResources().getString(R.string.please_check_your_internet_connection);
        DialogUtils.showAlert(activityContext, message);
    }




}
