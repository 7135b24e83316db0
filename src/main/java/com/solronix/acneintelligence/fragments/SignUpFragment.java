/*
 * Runs a sign-up screen that registers a user with email and password, or signs them in through
 * Google or Facebook, then posts a LoginRequest to the backend through ServiceManager. init runs
 * once the activity exists and wires the views. Focus and text listeners keep the isEmailIDValid
 * and isPasswordValid flags current, and the shared StaticValues.isTermsAccepted flag gates every
 * submit path. The email button goes through register with login type 1, while provider callbacks
 * end in one of the two updateUI overloads, which call callLogin with type 2 for Google or 3 for
 * Facebook. Both network paths dismiss the progress dialog, store the session on a 200 status, and
 * sign out of both providers on other outcomes.
 */
package com.solronix.acneintelligence.fragments;

import Models.LoginRequest;
import Models.ServiceResponse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.FormValidationUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.solronix.acneintelligence.AppUtils.FacebookAnalytics;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.LoginActivity;
import com.solronix.acneintelligence.activities.SplashScreenActivity;
import com.solronix.acneintelligence.fragmentInterfaces.LoginFragmentListener;

import java.util.Arrays;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.CustomTypefaceSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose lifecycle order matters: onAttach picks up the listener, onCreateView inflates
 * rootView, onViewCreated gets the analytics instance, and onActivityCreated runs init, which
 * needs all three of them.
 */
public class SignUpFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult for the Google sign-in intent;
     * onActivityResult compares against it to pick that result out of every result the fragment
     * receives.
     */
    private static final int RC_SIGN_IN = 100;
    private static final String TAG = "SignUpFragment";
    private final Gson gson = new Gson();
    /**
     * Set in init from getActivity(); every dialog, toast and resource lookup in the callbacks
     * goes through it, so it is null until init has run.
     */
    Context activity;
    private RelativeLayout signInRL;
    private Button loginButton;
    private ViewGroup rootView;
    private EditText emailId, password;
    private TextView titleTxtView;
    private LoginFragmentListener loginFragmentListener;
    private LoginButton facebookLoginButton;
    /**
     * Replaced by a fresh instance in init before the Facebook button registers its callback;
     * onActivityResult feeds whichever instance the field holds then, which is the registered one.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Serves both as the Facebook read permission and as the JSON key read from the Graph
     * response, so the requested permission and the parsed field stay in step.
     */
    private static final String EMAIL = "email";
    /**
     * Created in init and made not cancelable, so only the dismiss calls in the service callbacks
     * or onDestroy close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by the focus listeners, text watchers and the two validate methods; the login click
     * handler and updateSignInButtonState read them together with StaticValues.isTermsAccepted.
     */
    private boolean isEmailIDValid = false,
            isPasswordValid = false;
    /**
     * Rebuilt for every attempt, with type 1 for email and password, 2 for Google and 3 for
     * Facebook; the previous request is simply replaced.
     */
    private LoginRequest loginRequest;
    private TextInputLayout emailIdTIL, passwordTIL;
    private CheckBox privacyCheckBox;
    /**
     * Built in init; the service callbacks call logoutGoogle on it, so init must have run before
     * any request is sent.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set in onViewCreated, which the fragment lifecycle runs before onActivityCreated, so it is
     * ready by the time onRegistrationSuccess uses it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }


    /**
     * Shows the progress dialog, then sends a provider login; the callback dismisses it first so
     * every branch leaves the screen usable. A 200 marks the user logged in and runs the shared
     * success path, a 401 goes to the session handler, and any other status parses Message and
     * RetryService from the body. If Message is missing, the JSON exception leaves message empty,
     * which onLoginFailed swaps for the generic text; if only RetryService is missing, the message
     * is kept and the flag stays true.
     */
    private void callLogin(LoginRequest request) {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activity, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1003, activity);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int requestID) {
                progressDialog.dismiss();
                if (serviceResponse.status && serviceResponse.response != null) {
                    if (serviceResponse.getStatusCode() == 200) {
                        Utils.userLoggedIn(activity, request);
                        onRegistrationSuccess(serviceResponse);
                    } else if (serviceResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activity);
                        // Provider sessions are closed on every non-200 outcome, so no Google or
                        // Facebook account stays signed in after the backend refused it.
                        lougOutFacebook();
                        logoutGoogle();
                    } else {
                        String message = "";
                        boolean realSyncData = true;
                        try {
                            JSONObject userInfoObject = new JSONObject(serviceResponse.response);
                            message = userInfoObject.getString("Message");
                            realSyncData = userInfoObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            loginButton.setEnabled(true);
                            e.printStackTrace();
                        }
                        lougOutFacebook();
                        logoutGoogle();
                        onLoginFailed(message, realSyncData);
                    }
                } else {
                    // A false status or a null body is reported with the internet-connection
                    // message and the retry flag set to true.
                    String message = activity.getResources().getString(R.string.please_check_your_internet_connection);
                    lougOutFacebook();
                    logoutGoogle();
                    onLoginFailed(message, true);
                }
            }
        }).loginUser(request, ServiceManager.LOGIN_USER);
    }

    private void createClickableSpan() {
        TextView termsCondition = rootView.findViewById(R.id.privacy_policy);
        SpannableString span;
        // Trimmed so the computed offsets match the exact text that is set back on the view at the
        // end.
        String termsText = termsCondition.getText().toString().trim();
        String privacy = activity.getResources().getString(R.string.privacy_policy_span);
        int startPrivacy = termsText.indexOf(privacy);
        int endPrivacy = (termsText.indexOf(privacy) + privacy.length());
        String terms = activity.getResources().getString(R.string.terms_span);
        int startTerms = termsText.indexOf(terms);
        int endTerms = (termsText.indexOf(terms) + terms.length());
        span = new SpannableString(termsText);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opening the policy page is left to the host activity through the listener.
                loginFragmentListener.openPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }

        }, startPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opening the terms page is likewise handed to the host through the listener.
                loginFragmentListener.openTerms();
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        }, startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold face and accent color are laid over the same ranges as the click spans, so the
        // linked words stand out without an underline.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        span.setSpan(new CustomTypefaceSpan("", typeface), startPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), startPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new CustomTypefaceSpan("", typeface), startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the press color on the links.
        termsCondition.setMovementMethod(LinkMovementMethod.getInstance());
        termsCondition.setHighlightColor(Color.TRANSPARENT);
        termsCondition.setText(span);
    }

    /**
     * getResult with ApiException.class throws for a failed or cancelled sign-in, which shows a
     * toast and logs the status code; on success the account goes to the Google overload of
     * updateUI.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account);
        } catch (ApiException e) {
            Toast.makeText(activity, "Something went wrong! please try after some time.", Toast.LENGTH_SHORT).show();
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Builds the progress dialog with a styled title, links the policy label and attaches every
     * listener. It reads rootView and loginFragmentListener, so it must run after onCreateView and
     * onAttach.
     */
    private void init() {
        activity = getActivity();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        Typeface typeface = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");
        // The app name gets the medium face and accent color over its full length, from 0 to
        // length(), and becomes the progress dialog title.
        CustomTFSpan customTFSpan = new CustomTFSpan(typeface);
        SpannableString titleSpannableString = new SpannableString(getResources().getString(R.string.app_name));
        titleSpannableString.setSpan(customTFSpan, 0, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(titleSpannableString);
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        createClickableSpan();
        signInRL = rootView.findViewById(R.id.sign_in_RL);
        signInRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in row hands navigation to the host, asking it to switch to the WELCOME
                // screen.
                loginFragmentListener.changeScreen(LoginActivity.LoginScreens.WELCOME, null);
            }
        });
        loginButton = rootView.findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Terms are checked first, so while they are unaccepted the user sees only that
                // warning, even when both fields are valid.
                if (!StaticValues.isTermsAccepted)
                    Toast.makeText(activity, activity.getResources().getString(R.string.please_accept_terms_warning), Toast.LENGTH_SHORT).show();
                else if (isPasswordValid && isEmailIDValid) {
                    // Disabled before the request so a second tap cannot send a duplicate
                    // registration; the failure paths enable it again.
                    loginButton.setEnabled(false);
                    loginRequest = new LoginRequest();
                    loginRequest.setEmail(emailId.getText().toString().trim());
                    loginRequest.setPassword(password.getText().toString().trim());
                    loginRequest.setLoginTypeID(1);
                    register(loginRequest);
                } else {
                    // With invalid input nothing is sent; both validators run so each field shows
                    // its own error text at once.
                    String userName = emailId.getText().toString().trim();
                    validateEmailId(userName);
                    String psw = password.getText().toString().trim();
                    validatePassword(psw);
                }
            }
        });
        emailId = rootView.findViewById(R.id.email_address);
        password = rootView.findViewById(R.id.password);
        emailIdTIL = rootView.findViewById(R.id.text_email_layout);
        passwordTIL = rootView.findViewById(R.id.text_password_layout);
        emailId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field runs full validation with error text; entering it only clears
                // an existing error once the address is valid and never marks it invalid.
                String editTextFeildString = emailId.getText().toString().trim();
                if (!hasFocus) {
                    validateEmailId(editTextFeildString);
                } else if (FormValidationUtils.validateEmailAddress(editTextFeildString)) {
                    emailIdTIL.setError(null);
                    isEmailIDValid = true;
                }
                // The password keyboard action follows the email state: Previous while the email
                // is invalid, Done once it is valid.
                if (!isEmailIDValid) {
                    password.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                } else {
                    password.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                updateSignInButtonState();
            }
        });

        emailId.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String editTextFeildString = s.toString().trim();
                // Typing updates the flag silently. A valid address clears the error, while an
                // invalid one only flips the flag, so error text appears only on focus loss or a
                // submit tap.
                if (FormValidationUtils.validateEmailAddress(editTextFeildString)) {
                    emailIdTIL.setError(null);
                    isEmailIDValid = true;
                } else {
                    isEmailIDValid = false;
                }
                updateSignInButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The flags are recomputed only in afterTextChanged, so this call still sees the
                // state from before the edit.
                updateSignInButtonState();
            }

        });

        // Validate the password field when it loses focus
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same split as the email field: full validation with error text on focus loss,
                // and only clearing on focus gain.
                String editTextFeildString = password.getText().toString().trim();
                if (!hasFocus) {
                    validatePassword(editTextFeildString);
                } else if (FormValidationUtils.validatePassword(editTextFeildString)) {
                    passwordTIL.setError(null);
                    passwordTIL.setErrorEnabled(false);
                    isPasswordValid = true;
                }
                updateSignInButtonState();
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String editTextFeildString = s.toString().trim();
                // setErrorEnabled(false) also removes the space the layout reserves for the error
                // line, which setError(null) alone leaves in place.
                if (FormValidationUtils
                        .validatePassword(editTextFeildString)) {
                    passwordTIL.setError(null);
                    passwordTIL.setErrorEnabled(false);
                    isPasswordValid = true;
                } else {
                    isPasswordValid = false;
                }
                updateSignInButtonState();
            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                updateSignInButtonState();
            }

        });
        LinearLayout facebookLayout = rootView.findViewById(R.id.facebook_ll);
        LinearLayout googleLayout = rootView.findViewById(R.id.google_ll);
        callbackManager = CallbackManager.Factory.create();
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visible row only forwards the tap to the hidden provider button, and only
                // after terms are accepted.
                if (StaticValues.isTermsAccepted)
                    facebookLoginButton.performClick();
                else
                    Toast.makeText(activity, activity.getResources().getString(R.string.please_accept_terms_warning), Toast.LENGTH_SHORT).show();
            }
        });
        facebookLoginButton = rootView.findViewById(R.id.facbook_login_btn);
        // Only the email permission is requested, matching the single field asked for in the Graph
        // request below.
        facebookLoginButton.setReadPermissions(Arrays.asList(EMAIL));
        // Binding the button to this fragment makes the login result arrive at this fragment's
        // onActivityResult, where callbackManager consumes it.
        facebookLoginButton.setFragment(this);


        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook onSuccess");
                // The provider login result is not sent on its own: a Graph me request fetches the
                // email, and only that email goes to the backend.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("LoginActivity", response.toString());

                        try {
                            // A null object means the Graph call returned no data; the dialog
                            // shows the connection message and logs out of Facebook when OK is
                            // tapped.
                            if (object == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
                                Typeface typeface = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");
                                CustomTFSpan customTFSpan = new CustomTFSpan(typeface);
                                SpannableString titleSpannableString = new SpannableString(activity.getResources().getString(R.string.app_name));
                                titleSpannableString.setSpan(customTFSpan, 0, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                titleSpannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.indigo_blue)), 0, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.setTitle(titleSpannableString).setMessage(activity.getResources().getString(R.string.please_check_your_internet_connection))
                                        .setCancelable(false).setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LoginManager.getInstance().logOut();
                                    }
                                }).create().show();
                            } else if (object.has(EMAIL)) {
                                // getString can still throw JSONException if the value is not a
                                // string; the catch below only prints it.
                                String id = object.getString(EMAIL);
                                updateUI(id);
                            } else {
                                // When the profile has no email, a live token is logged out so the
                                // next attempt starts fresh, and the user is told the account has
                                // no linked email.
                                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                                if (isLoggedIn)
                                    LoginManager.getInstance().logOut();
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
                                Typeface typeface = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");
                                CustomTFSpan customTFSpan = new CustomTFSpan(typeface);
                                SpannableString titleSpannableString = new SpannableString(activity.getResources().getString(R.string.app_name));
                                titleSpannableString.setSpan(customTFSpan, 0, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                titleSpannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.indigo_blue)), 0, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.setTitle(titleSpannableString).setMessage(activity.getResources().getString(R.string.email_id_not_linked_with_this_account))
                                        .setCancelable(false).setPositiveButton(activity.getResources().getString(R.string.ok), null).create().show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // fields=email limits the response to the email, which is the only value
                // onCompleted reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: ");
            }

            @Override
            public void onError(FacebookException e) {
                {
                    Log.d(TAG, "onError: ");
                    Toast.makeText(activity, "Unable to login using facebook", Toast.LENGTH_SHORT).show();
                    if (e == null)
                        e = new FacebookException();
                    e.printStackTrace();
                }
            }
        });
        // DEFAULT_SIGN_IN with requestEmail is what makes getEmail return a value for updateUI;
        // without requestEmail the email is null and the toast branch runs.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StaticValues.isTermsAccepted)
                    signIn();
                else
                    Toast.makeText(activity, activity.getResources().getString(R.string.please_accept_terms_warning), Toast.LENGTH_SHORT).show();
            }
        });

        // A separate button signs out of both providers without contacting the backend.
        Button logoutFB = rootView.findViewById(R.id.facbook_login_btn_log);
        logoutFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lougOutFacebook();
                logoutGoogle();
            }
        });
        privacyCheckBox = rootView.findViewById(R.id.terms_accept_checkbox);
        // Starts from the shared static, so acceptance given on another screen already shows as
        // checked here.
        privacyCheckBox.setChecked(StaticValues.isTermsAccepted);
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written to the static first, so the button-state check below and every later
                // click handler see the new value.
                StaticValues.isTermsAccepted = isChecked;
                if (isChecked) {
                    googleLayout.setAlpha(1f);
                    facebookLayout.setAlpha(1f);
                } else {
                    // Dimmed to half opacity while terms are unaccepted; the rows still take taps
                    // and answer with the warning toast.
                    googleLayout.setAlpha(0.5f);
                    facebookLayout.setAlpha(0.5f);
                }
                updateSignInButtonState();
            }
        });
    }

    private void logoutGoogle() {
        mGoogleSignInClient.signOut();
    }

    private void lougOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Re-enables the login button and shows the message in an alert whose OK only closes it. An
     * empty message, or the literal "null" that org.json returns for a JSON null, is replaced by
     * the generic error followed by the try-again text.
     */
    private void onLoginFailed(String message, boolean retryService) {
        loginButton.setEnabled(true);
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty())
            message = activity.getResources().getString(R.string.something_went_wrong) + " " +
                    activity.getResources().getString(R.string.try_again);
        DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };
        DialogUtils.showAlert(activity, message, activity.getResources().getString(R.string.ok), positiveButton);
    }

    /**
     * Same handling as onLoginFailed for the register path, with no retry flag.
     */
    private void onRegistrationFailed(String message) {
        loginButton.setEnabled(true);
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty())
            message = activity.getResources().getString(R.string.something_went_wrong) + " " +
                    activity.getResources().getString(R.string.try_again);
        DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };
        DialogUtils.showAlert(activity, message, activity.getResources().getString(R.string.ok), positiveButton);
    }

    /**
     * Stores the login data from the response and logs a registration event. It then logs a
     * sign_up analytics event with the email and session ID read from StaticValues, and finally
     * passes the email to the host's crash-reporting hook.
     */
    private void onRegistrationSuccess(ServiceResponse serviceResponse) {
        SplashScreenActivity.StoreLoginInfoInPrefs(serviceResponse);
        FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.REGISTRATION);
        int loginType = StaticValues.loginType;
        // 2 = Google, 3 = Facebook
        if (loginType == 2 || loginType == 3) {
            Bundle params = new Bundle();
            params.putString("emailID", StaticValues.emailId);
            params.putString("sessionID", StaticValues.sessionID);
            mFirebaseAnalytics.logEvent("sign_up", params);
        }else{
            Bundle params = new Bundle();
            params.putString("emailID", StaticValues.emailId);
            params.putString("sessionID", StaticValues.sessionID);
            mFirebaseAnalytics.logEvent("sign_up", params);
        }
        loginFragmentListener.logUserDataToCrashLytics(StaticValues.emailId);
    }

    /**
     * Email-and-password counterpart of callLogin with the same dialog handling and status
     * branches. It calls registerUser, reads only Message from an error body, and reports failures
     * through onRegistrationFailed. On a 200 it passes the request itself to Utils.userLoggedIn
     * before the success path.
     */
    private void register(LoginRequest registrationRequest) {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activity, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(ScreenCodes.signUp, activity);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int requestID) {
                progressDialog.dismiss();
                if (serviceResponse.status && serviceResponse.response != null) {
                    if (serviceResponse.getStatusCode() == 200) {
                        Utils.userLoggedIn(activity, registrationRequest);
                        onRegistrationSuccess(serviceResponse);
                    } else if (serviceResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activity);
                        lougOutFacebook();
                        logoutGoogle();
                    } else {
                        String message = "";
                        // If the body is not JSON or lacks Message, message stays empty and
                        // onRegistrationFailed substitutes the generic text.
                        try {
                            JSONObject userInfoObject = new JSONObject(serviceResponse.response);
                            message = userInfoObject.getString("Message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lougOutFacebook();
                        logoutGoogle();
                        onRegistrationFailed(message);
                    }
                } else {
                    String message = activity.getResources().getString(R.string.please_check_your_internet_connection);
                    lougOutFacebook();
                    logoutGoogle();
                    onRegistrationFailed(message);
                }
            }
        }).registerUser(registrationRequest, ServiceManager.REGISTER_USER);
    }

    /**
     * The chosen account comes back through onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Enables and colors the button only when both fields are valid and terms are accepted.
     * Otherwise it only swaps in the disabled background and leaves the enabled flag as it is, so
     * the click handler's own checks decide what a tap does.
     */
    private void updateSignInButtonState() {
        if (isEmailIDValid && isPasswordValid && StaticValues.isTermsAccepted) {
            loginButton.setEnabled(true);
            loginButton.setBackground(getResources().getDrawable(R.drawable.button_style_acne));
        } else {
            loginButton.setBackground(getResources().getDrawable(R.drawable.button_style_disabled));
        }
    }

    /**
     * Needs a non-null, non-empty email; the request carries that email only, with login type 2
     * and no password.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null && account.getEmail() != null && !account.getEmail().isEmpty()) {
            String mail = account.getEmail();
            Log.d(TAG, "updateUI: " + mail);
            loginRequest = new LoginRequest();
            loginRequest.setEmail(mail);
            loginRequest.setLoginTypeID(2);
            callLogin(loginRequest);
        } else {
            Toast.makeText(activity, "Unable to login with Google", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Facebook overload: a non-empty email becomes a type 3 request with no password, and an empty
     * one only shows a toast.
     */
    private void updateUI(String mail) {
        Log.d(TAG, "updateUI: " + mail);
        if (!mail.isEmpty()) {
            loginRequest = new LoginRequest();
            loginRequest.setEmail(mail);
            loginRequest.setLoginTypeID(3);
            callLogin(loginRequest);
        } else {
            Toast.makeText(activity, "Unable to login with facebook", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the error text and the flag together. Empty input gives the enter-email message, a
     * non-empty invalid address gives the valid-email message, and anything else clears the error.
     */
    private void validateEmailId(String editTextFeildString) {
        if (editTextFeildString.length() == 0) {
            emailIdTIL.setError(activity.getResources().getString(R.string.please_enter_email));
            isEmailIDValid = false;
        } else if (editTextFeildString.length() > 0 && !FormValidationUtils
                .validateEmailAddress(editTextFeildString)) {
            emailIdTIL.setError(activity.getResources().getString(R.string.please_enter_valid_email));
            isEmailIDValid = false;
        } else {
            emailIdTIL.setError(null);
            isEmailIDValid = true;
        }
    }

    /**
     * Each branch clears the old error before setting a new one. Empty input also switches the
     * error line on explicitly, and the valid case switches it off so the layout drops the error
     * space.
     */
    private void validatePassword(String editTextFeildString) {
        if (editTextFeildString.length() == 0) {
            passwordTIL.setError(null);
            passwordTIL.setError(activity.getResources().getString(R.string.please_enter_password));
            passwordTIL.setErrorEnabled(true);
            isPasswordValid = false;
        } else if (!FormValidationUtils.validatePassword(editTextFeildString)) {
            passwordTIL.setError(null);
            passwordTIL.setError(activity.getResources().getString(R.string.please_enter_valid_password_reason));
            isPasswordValid = false;
        } else {
            passwordTIL.setError(null);
            passwordTIL.setErrorEnabled(false);
            isPasswordValid = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here because it needs both getActivity() and the rootView inflated in
        // onCreateView.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result first goes to the Facebook manager, which acts only on request codes
        // registered with it; only the RC_SIGN_IN result is then read as a Google sign-in.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is expected to implement the listener; otherwise the field stays null
        // and the span, sign-in row and success handlers that call it would throw.
        if (getActivity() instanceof LoginFragmentListener) {
            loginFragmentListener = (LoginFragmentListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.sign_up, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the fragment; this
        // relies on init having created the dialog.
        progressDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops this fragment from holding on to the detached activity.
        if (loginFragmentListener != null) {
            loginFragmentListener = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Obtained here, before onActivityCreated runs init, so the analytics instance exists
        // before any registration can succeed.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }
}
