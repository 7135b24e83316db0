/*
 * Runs the sign-in screen. It validates an email and password pair and also offers Facebook and
 * Google sign-in, and every path ends in callLogin with a LoginRequest whose login type is 1 for
 * email and password, 3 for Facebook and 2 for Google. callLogin's callback either stores the
 * session through onLoginSuccess or signs out of both social providers and shows an alert. The
 * flags isEmailIDValid and isPasswordValid are shared by the field listeners, the validate methods
 * and updateSignInButtonState. Setup happens in init, called from onActivityCreated, so it relies
 * on onCreateView having already set rootView; social sign-in results come back through
 * onActivityResult.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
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
 * Java class implementing Welcome screen to the application
 */
public class WelcomeFragment extends Fragment {
    private static final String TAG = "WelcomeFragment";
    /**
     * The host activity as a Context, assigned at the start of init; resource lookups, dialogs and
     * toasts here go through it, so it is null until init runs.
     */
    Context activity;
    private ViewGroup rootView;
    private TextView forgotPasswordTxt;
    private RelativeLayout createAccountRL;
    private EditText emailId, password;
    private TextInputLayout emailIdTIL, passwordTIL;
    /**
     * Set by the validate methods and by the focus and text listeners; a click on the login button
     * builds a request only when both are true, and updateSignInButtonState reads them to choose
     * the button style.
     */
    private boolean isEmailIDValid = false, isPasswordValid = false;
    private Button loginButton;
    /**
     * Shown while callLogin's request is in flight, dismissed in its callback and again in
     * onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * The host activity when it implements LoginFragmentListener, set in onAttach and cleared in
     * onDetach; screen changes, the policy and terms links and crash logging all go through it.
     */
    private LoginFragmentListener loginFragmentListener;
    FirebaseAnalytics firebaseAnalytics;
    private ConstraintLayout container;
    /**
     * Receives Facebook login results, because onActivityResult forwards every result to it; init
     * replaces this instance with a fresh one before registering the callback on
     * facebookLoginButton.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private LoginButton facebookLoginButton;



    /**
     * The most recent request, built either by the login button or by a social sign-in result;
     * each new attempt replaces it.
     */
    private LoginRequest loginRequest;
    /**
     * The only read permission asked of Facebook, so the later profile request can read the email
     * field.
     */
    private static final String EMAIL = "email";
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to route
     * the result to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 100;


    /**
     * The framework recreates fragments through a public no-argument constructor, so none of the
     * setup lives here.
     */
    public WelcomeFragment() {
    }

    /**
     * Passes no arguments bundle; all state is built later in init.
     */
    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    /**
     * createClickableSpan Method to create clickable span for terms and privacy policy
     */

    private void createClickableSpan() {
        TextView policyTextView = rootView.findViewById(R.id.privacy_policy);
        String textToBeReplace = policyTextView.getText().toString().trim();
        String spanStirng = activity.getResources().getString(R.string.privacy_policy_span);
        // Both phrases are looked up inside the trimmed policy text, so the two phrase strings
        // must appear in it verbatim; indexOf returns -1 for a missing phrase, and setSpan does
        // not accept a range that starts at -1.
        final int posFirstWord = textToBeReplace.indexOf(spanStirng);
        // For the text "Read our Privacy Policy" and the phrase "Privacy Policy", indexOf gives 9
        // and the end is 9 + 14 = 23, an exclusive end that covers exactly the phrase.
        int posLastWord = textToBeReplace.indexOf(spanStirng) + spanStirng.length();
        // The variable is reused for the terms phrase; the privacy positions were already taken,
        // so overwriting it here is harmless.
        spanStirng = activity.getResources().getString(R.string.terms_span);
        final int posFirstWord2 = textToBeReplace.indexOf(spanStirng);
        int posLastWord2 = textToBeReplace.indexOf(spanStirng) + spanStirng.length();
        // The span is built on the trimmed text, and that same text is what gets set on the view,
        // so the computed positions line up.
        SpannableString ss = new SpannableString(textToBeReplace);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                loginFragmentListener.openPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The default link style adds an underline; turning it off leaves the bold face
                // and indigo color as the only markers of the link.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                loginFragmentListener.openTerms();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // One bold typeface, loaded from assets, is shared by both phrases.
        Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        // Each phrase gets three spans over the same range: click handling, bold face and indigo
        // color; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        ss.setSpan(clickableSpan1, posFirstWord, posLastWord, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CustomTypefaceSpan("", boldTypeface), posFirstWord, posLastWord, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), posFirstWord, posLastWord, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, posFirstWord2, posLastWord2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CustomTypefaceSpan("", boldTypeface), posFirstWord2, posLastWord2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), posFirstWord2, posLastWord2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the background that would otherwise flash on the tapped
        // phrase.
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        policyTextView.setHighlightColor(Color.TRANSPARENT);
        policyTextView.setText(ss);
    }

    /**
     * Method to initialize the views, listeners and social sign-in
     */
    private void init() {
        activity = getActivity();
        progressDialog = new ProgressDialog(activity);
        // Not cancelable, so the user cannot dismiss it while the login request is running; its
        // title is the app name in a medium font and indigo color.
        progressDialog.setCancelable(false);
        Typeface robotoMedium = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");
        CustomTFSpan robotoMediumSpan = new CustomTFSpan(robotoMedium);
        SpannableString str = new SpannableString(getResources().getString(R.string.app_name));
        str.setSpan(robotoMediumSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(str);
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));


        createAccountRL = rootView.findViewById(R.id.create_account_rl);
        createAccountRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-up and forgot-password just hand the screen change to the listener and pass
                // no data.
                loginFragmentListener.changeScreen(LoginActivity.LoginScreens.SIGN_UP, null);
            }
        });
        forgotPasswordTxt = rootView.findViewById(R.id.forgot_password);
        forgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFragmentListener.changeScreen(LoginActivity.LoginScreens.FORGOT_PASSWORD, null);
            }
        });

        loginButton = rootView.findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click disables the button. On the valid path it is turned back on by
                // onLoginFailed or by a parse failure in callLogin; on the invalid path it stays
                // off until updateSignInButtonState sees both flags true.
                loginButton.setEnabled(false);

                // Login type 1 marks an email and password request. Both values are trimmed, so
                // leading or trailing spaces in the password are not sent.
                if (isPasswordValid && isEmailIDValid) {
                    loginRequest = new LoginRequest();
                    loginRequest.setEmail(emailId.getText().toString().trim());
                    loginRequest.setPassword(password.getText().toString().trim());
                    loginRequest.setLoginTypeID(1);
                    callLogin(loginRequest);
                } else {
                    // Both fields are validated even if only one is wrong, so each shows its own
                    // error message.
                    String email = emailId.getText().toString().trim();
                    validateEmailId(email);
                    String passwordText = password.getText().toString().trim();
                    validatePassword(passwordText);
                }
            }

        });
        // The login button listener above reads these fields only when clicked, which is after
        // these assignments have run.
        emailId = rootView.findViewById(R.id.email_address);
        password = rootView.findViewById(R.id.password);
        emailIdTIL = rootView.findViewById(R.id.text_email_layout);
        passwordTIL = rootView.findViewById(R.id.text_password_layout);
        // Losing focus runs full validation with error messages. Gaining focus only clears the
        // error when the text is already valid, so an invalid field keeps its message while the
        // user edits it.
        emailId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String email = emailId.getText().toString().trim();
                if (!hasFocus) {
                    validateEmailId(email);
                } else {
                    if (FormValidationUtils.validateEmailAddress(email)) {
                        emailIdTIL.setError(null);
                        isEmailIDValid = true;
                    }
                }
                // While the email is invalid, the password keyboard offers a Previous action
                // leading back toward the email field; otherwise it offers Done.
                if (!isEmailIDValid) {
                    password.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                } else {
                    password.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                updateSignInButtonState();
            }
        });
        emailId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged has updated the flag, so it still sees the old
                // state; the call in afterTextChanged brings the button up to date.
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike validateEmailId, this never sets an error message; it only clears one
                // once the text becomes valid, so no error appears while the user is typing.
                if (FormValidationUtils.validateEmailAddress(s.toString().trim())) {
                    emailIdTIL.setError(null);
                    isEmailIDValid = true;
                } else {
                    isEmailIDValid = false;
                }
                updateSignInButtonState();
            }
        });
        // Same scheme as the email field, except that a valid password also collapses the error
        // area through setErrorEnabled(false).
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String passwordText = password.getText().toString().trim();
                if (!hasFocus) {
                    validatePassword(passwordText);
                } else {
                    if (FormValidationUtils.validatePassword(passwordText)) {
                        passwordTIL.setError(null);
                        passwordTIL.setErrorEnabled(false);
                        isPasswordValid = true;
                    }
                }
                updateSignInButtonState();
            }

        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (FormValidationUtils.validatePassword(s.toString().trim())) {
                    passwordTIL.setError(null);
                    passwordTIL.setErrorEnabled(false);
                    isPasswordValid = true;
                } else {
                    isPasswordValid = false;
                }
                updateSignInButtonState();
            }
        });

        // Needs activity, which is set at the top of init, for resource and asset lookups.
        createClickableSpan();
        //Facebook Integration
        LinearLayout facebookLayout = rootView.findViewById(R.id.facebook_ll);
        LinearLayout googleLayout = rootView.findViewById(R.id.google_ll);

        callbackManager = CallbackManager.Factory.create();
        // The custom Facebook layout only forwards taps to the library login button, which runs
        // the actual login flow.
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginButton.performClick();
            }
        });
        facebookLoginButton = rootView.findViewById(R.id.facbook_login_btn);
        facebookLoginButton.setReadPermissions(Arrays.asList(EMAIL));
        // setFragment makes the login result arrive in this fragment's onActivityResult, which
        // forwards it to callbackManager and so reaches the callback registered below.
        facebookLoginButton.setFragment(this);
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook onSuccess: " + loginResult.getAccessToken());

                // After the library login, a profile request fetches the email. A null object
                // shows an internet-connection alert whose OK button logs out of Facebook; an
                // email goes to updateUI and then callLogin with type 3; a profile without an
                // email logs out when the token is still valid and shows that no email is linked.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());
                                try {
                                    if (object == null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
                                        Typeface robotoMedium = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");
                                        CustomTFSpan robotoMediumSpan = new CustomTFSpan(robotoMedium);
                                        SpannableString str = new SpannableString(activity.getResources().getString(R.string.app_name));
                                        str.setSpan(robotoMediumSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        str.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.indigo_blue)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        builder.setTitle(str)
                                                .setMessage(activity.getResources().getString(R.string.please_check_your_internet_connection))
                                                .setCancelable(false)
                                                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        LoginManager.getInstance().logOut();
                                                    }
                                                }).create().show();
                                    } else if (object.has("email")) {
                                        String email = object.getString("email");
                                        updateUI(email);
                                    } else {
                                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                                        if (isLoggedIn)
                                            LoginManager.getInstance().logOut();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
                                        Typeface robotoMedium = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");
                                        CustomTFSpan robotoMediumSpan = new CustomTFSpan(robotoMedium);
                                        SpannableString str = new SpannableString(activity.getResources().getString(R.string.app_name));
                                        str.setSpan(robotoMediumSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        str.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.indigo_blue)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        builder.setTitle(str)
                                                .setMessage(activity.getResources().getString(R.string.email_id_not_linked_with_this_account))
                                                .setCancelable(false)
                                                .setPositiveButton(activity.getResources().getString(R.string.ok), null)
                                                .create().show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                Bundle parameters = new Bundle();
                // Limits the profile response to the email field, which is the only field read
                // above.
                parameters.putString("fields", "email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "onError: ");
                // Only logs and shows a toast; there is no retry, and the user has to tap the
                // Facebook layout again.
                Toast.makeText(activity, "Unable to login using facebook", Toast.LENGTH_SHORT).show();
                (error == null ? new FacebookException() : error).printStackTrace();
            }
        });


        //Google integration
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // requestEmail in the options is what makes account.getEmail available to updateUI.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // Signs out of both providers locally; no server call is made.
        Button logOutBtn =  rootView.findViewById(R.id.facbook_login_btn_log);
        logOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lougOutFacebook();
                logoutGoogle();
            }
        });


    }

    private void logoutGoogle() {
        // signOut returns a Task that is not observed, so its completion and any failure are
        // ignored here.
        mGoogleSignInClient.signOut();
    }

    private void lougOutFacebook() {
        // Clears the current Facebook login through the shared LoginManager; callLogin calls this
        // on every failure path.
        LoginManager.getInstance().logOut();
    }

    /**
     * Method to display error dialog for failed login
     */
    private void onLoginFailed(String message,boolean retryService) {
        // Re-enabling first lets the user retry right after closing the alert.
        loginButton.setEnabled(true);
        // An empty string or the text "null" is replaced with the generic message. callLogin
        // starts with "" and keeps it if the body has no Message, so that case shows the generic
        // text. The message must not be null, since equalsIgnoreCase is called on it.
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty())
            message = activity.getResources().getString(R.string.something_went_wrong)+" "+activity.getResources().getString(R.string.try_again);
        // The listener does nothing, so OK only closes the alert.
        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        DialogUtils.showAlert(activity, message, activity.getResources().getString(R.string.ok), buttonClickListener);
    }

    /**
     * Method to call login API
     */
    private void callLogin(final LoginRequest request) {
        // The dialog is shown first and then recolored, because the color is applied to a dialog
        // that is already showing.
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activity, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(ScreenCodes.signIn, activity);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestType) {
                progressDialog.dismiss();
                // A response counts only when status is true and the body is non-null; anything
                // else is treated as a connection problem. Status 200 records the user and stores
                // the session, 401 goes to the unauthorized handler and signs out of both
                // providers, and other codes read the server's message.
                if (response.status && response.response != null) {
                    if (response.getStatusCode() == 200) {
                        //on login success
                        Utils.userLoggedIn(activity, request);
                        onLoginSuccess(response);
                    } else if (response.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activity);
                        lougOutFacebook();
                        logoutGoogle();
                    } else {
                        // Defaults used when parsing fails: an empty message and retry true. If
                        // the body has Message but no RetryService, the message is kept because it
                        // is assigned before the second lookup throws.
                        String message = "";
                        boolean reTryMobileNumberEntry = true;
                        try {
                            JSONObject response2 = new JSONObject(response.response);
                            message = response2.getString("Message");
                            reTryMobileNumberEntry = response2.getBoolean("RetryService");
                        } catch (JSONException e) {
                            loginButton.setEnabled(true);
                            e.printStackTrace();
                        }
                        // Both providers are signed out on every failure path, so a rejected
                        // social login does not leave a provider session behind for the next
                        // attempt.
                        lougOutFacebook();
                        logoutGoogle();
                        onLoginFailed(message,reTryMobileNumberEntry);

                    }
                } else {
                    // display error signing in dialog
                    String alertMessageToShow =  activity.getResources().getString(R.string.please_check_your_internet_connection);
                    lougOutFacebook();
                    logoutGoogle();
                    onLoginFailed(alertMessageToShow,true);
                }
            }
        });
        // The request goes out with the LOGIN_USER request type, and its result arrives in the
        // callback above.
        serviceManager.loginUser(request, ServiceManager.LOGIN_USER);

    }

    /**
     * Method to handle successful login to the app
     */
    private void onLoginSuccess(ServiceResponse loginServiceObj) {

        // Runs before the analytics calls below, which read StaticValues.emailId and
        // StaticValues.sessionID.
        SplashScreenActivity.StoreLoginInfoInPrefs(loginServiceObj);

        // 2 and 3 are the login type values this fragment sends for Google and Facebook requests.
        if (StaticValues.loginType == 2 || StaticValues.loginType == 3) {
            FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.REGISTRATION);
        }


        // Either branch logs the same "login" event with the same two parameters.
        if (StaticValues.loginType == 2 || StaticValues.loginType == 3) {
            Bundle params = new Bundle();
            params.putString("emailID", StaticValues.emailId);
            params.putString("sessionID", StaticValues.sessionID);
            firebaseAnalytics.logEvent("login", params);
        } else {
            Bundle params = new Bundle();
            params.putString("emailID", StaticValues.emailId);
            params.putString("sessionID", StaticValues.sessionID);
            firebaseAnalytics.logEvent("login", params);
        }

        // Goes through the listener, which is null once the fragment has detached.
        loginFragmentListener.logUserDataToCrashLytics(StaticValues.emailId);
        Log.d(TAG, "onLoginSuccess: ");

    }

    /**
     * Method to verify and validate email Id
     */
    private void validateEmailId(String email) {
        // Three cases: empty text asks for an email, non-empty text that fails the format check
        // asks for a valid email, and anything else clears the error and sets the flag.
        if (email.length() == 0) {
            emailIdTIL.setError(activity.getResources().getString(R.string.please_enter_email));
            isEmailIDValid = false;
        } else if (email.length() > 0 && !FormValidationUtils.validateEmailAddress(email)) {
            emailIdTIL.setError(activity.getResources().getString(R.string.please_enter_valid_email));
            isEmailIDValid = false;
        } else {
            emailIdTIL.setError(null);
            isEmailIDValid = true;
        }
    }

    /**
     * Method to verify and validate password Id
     */
    private void validatePassword(String passwordText) {
        // Same three cases as validateEmailId, but errors also switch the error area on, and a
        // valid password switches it off so the space it takes is removed.
        if (passwordText.length() == 0) {
            passwordTIL.setError(null);
            passwordTIL.setError(activity.getResources().getString(R.string.please_enter_password));
            passwordTIL.setErrorEnabled(true);
            isPasswordValid = false;
        } else if (!FormValidationUtils.validatePassword(passwordText)) {
            passwordTIL.setError(null);
            passwordTIL.setError(activity.getResources().getString(R.string.please_enter_valid_password_reason));
            passwordTIL.setErrorEnabled(true);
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
        // Runs after onCreateView, so rootView exists and getActivity returns the host that init
        // assigns to activity.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result goes to the Facebook callbackManager first, whatever the request code; only
        // RC_SIGN_IN is then treated as a Google result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The returned task is already complete; handleSignInResult unwraps it into an account
            // or an ApiException.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks getActivity rather than the given context; if the host does not implement the
        // interface, the listener stays null.
        if (getActivity() instanceof LoginFragmentListener) {
            loginFragmentListener = (LoginFragmentListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.welcome, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog in case a request is still in flight when the fragment is
        // destroyed.
        progressDialog.dismiss();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (loginFragmentListener != null) {
            loginFragmentListener = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before onActivityCreated runs init, so it is ready for onLoginSuccess, which logs
        // the login event through it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * Both flags true enables the button and gives it the active style. Otherwise only the style
     * changes and the enabled state is left as it was, so the button is only ever disabled by a
     * click.
     */
    private void updateSignInButtonState() {
        if (isEmailIDValid && isPasswordValid) {
            loginButton.setEnabled(true);
            loginButton.setBackground(getResources().getDrawable(R.drawable.button_style_acne));
        } else {
            loginButton.setBackground(getResources().getDrawable(R.drawable.button_style_disabled));
        }
    }

    /**
     * Builds a Facebook request with type 3 and no password. An empty email only shows a toast.
     */
    private void updateUI(final String email) {
        Log.d(TAG, "updateUI: " + email);
        if (!email.isEmpty()) {
            loginRequest = new LoginRequest();
            loginRequest.setEmail(email);
            loginRequest.setLoginTypeID(3);

            callLogin(loginRequest);

        } else {
            Toast.makeText(activity, "Unable to login with facebook", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a Google request with type 2 and no password. A null account, a null email or an
     * empty email only shows a toast.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null && account.getEmail() != null && !account.getEmail().isEmpty()) {
            String personIdEmail = account.getEmail();
            Log.d(TAG, "updateUI: " + personIdEmail);
            loginRequest = new LoginRequest();
            loginRequest.setEmail(personIdEmail);
            loginRequest.setLoginTypeID(2);
            callLogin(loginRequest);
        } else {
            Toast.makeText(activity, "Unable to login with Google", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens the Google account picker; its result returns through onActivityResult with
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, so only a real account
            // reaches updateUI; the status code is logged and the user sees a generic toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account);
            // Signed in successfully, show authenticated UI.
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Toast.makeText(activity, "Something went wrong! please try after some time.", Toast.LENGTH_SHORT).show();

            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }
}
