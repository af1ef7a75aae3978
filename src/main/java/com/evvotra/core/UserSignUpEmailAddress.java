/*
 * Signs a user in or up from one screen, either with a typed mobile number or email address or
 * through Facebook or Google. Once the typed text reaches ten characters, it is passed to
 * AppController.validateContactInput, and the returned verifyState decides which of two buttons
 * shows; either button posts the login id to the user endpoint. ProfileFetchTask takes the reply,
 * copies its profile, location and count fields into preferences off the main thread, and then,
 * back on it, routes to OTP verification, password entry, location preview or the main screen.
 * That routing depends on verifyState, the reply's httpCode and the saved flags. A Facebook login
 * fetches the Graph profile, posts it to the social-auth endpoint, then saves the same preference
 * keys and routes. The static activity, verifyState and passwordSetFlag are shared by all these
 * callbacks, so onCreate must run before any of them.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.helpers.ApiRequest;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives Google API connection failures through onConnectionFailed, because onCreate registers
 * this instance with enableAutoManage.
 */
public class UserSignUpEmailAddress extends PermissionActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate and used by every callback below as the context for preferences, dialogs and
     * navigation; it holds whichever instance was created last.
     */
    public static Activity activity;
    /**
     * Set just before UserSignUpPassword is started: false when the saved passwordSet value is
     * "no", true for anything else.
     */
    public static boolean passwordSetFlag = false;
    /**
     * Static so the text watcher, submitLoginId and the fetch task all read the same field; its
     * trimmed text is the login_id sent to the server.
     */
    public static EditText loginIdField;
    /**
     * Result of the last validateContactInput call; 10 shows the next button, 11 shows the verify
     * button and also selects the mobile-number branch in handleProfileResponse, and any other
     * value hides both buttons. Static, so it keeps its value across instances and until the next
     * validation.
     */
    private static int verifyState = 0;
    /**
     * Created in onCreate before the login button callback is registered on it; onActivityResult
     * forwards every non-Google result here so that callback can fire.
     */
    private CallbackManager callbackManager;
    private LoginButton facebookLoginButton;
    private FrameLayout loadingLayout, errorLayout;
    private LinearLayout otpInputLayout;
    private TextView errorMessageView;
    private Button nextButton, numberVerifyButton;

    // Google SignIn
    private final int googleSignInRequestCode = 10101;

    /**
     * Shows the up arrow with the back icon tinted white and makes the navigation click finish the
     * activity. SRC_ATOP keeps the icon's shape and replaces its colour.
     */
    private void setupToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        final Drawable upArrow = getResources().getDrawable(
                R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(
                R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Only Google results reach here, from onActivityResult. On success the account's email and
     * photo URL are shown in a dialog whose callbacks are empty; a failed result is only logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(className, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show the account in a dialog.
            GoogleSignInAccount acct = result.getSignInAccount();
            AppController.showAlertDialog(activity, "Login success", acct.getEmail() + "\n" + acct.getPhotoUrl(), false, new DialogCallback() {
                @Override
                public void onConfirm(final DialogInterface dialog) {

                }

                @Override
                public void onCancel(final DialogInterface dialog) {

                }
            });
        }
    }

    /**
     * Posts a Facebook email and user id to the social-auth endpoint with the device id and push
     * token, then stores the returned profile and opens the next screen. Called only from the
     * Facebook Graph callback, after it has checked that neither email nor id is empty.
     */
    private void signInWithSocialAccount(String email, String userId) {
        HashMap<String, String> params = new HashMap<>();


        params.put("email", email);
        params.put("provider", "facebook");
        params.put("social_user_id", userId);
        // Missing preferences send empty strings here, whereas submitLoginId falls back to "N/A"
        // for the device token.
        params.put("mac_address", PrefsHelper.getPref(activity, "deviceUniqueID", ""));
        // The saved token goes in first so that a push token issued in this process, when present,
        // replaces it under the same key.
        params.put("device_token", PrefsHelper.getPref(activity, "deviceToken", ""));
        // AppState.pushToken holds the push token of this process, null until one is issued.
        if (AppState.pushToken != null) params.put("device_token", AppState.pushToken);
        new ApiRequest(activity, 2, "https://api.civicreports.example/api/v1/social-auth", params, new JsonResponseListener() {
            @Override
            public void onError(final JSONObject response) {
                // The loading overlay is hidden on both outcomes; an error leaves the user on this
                // screen with no message.
                AppController.hideLoading(activity);
            }

            @Override
            public void onSuccess(final JSONObject response) {
                AppController.hideLoading(activity);
                try {

                    // optJSONObject returns null for a missing key, so a reply without data,
                    // profile, location or counts throws a NullPointerException at the first read
                    // below; the catch prints it and no screen is opened.
                    final JSONObject data = response.optJSONObject("data");
                    final JSONObject profile = data.optJSONObject("profile");
                    final JSONObject location = data.optJSONObject("location");
                    final JSONObject counts = data.optJSONObject("counts");

                    // These are the same keys ProfileFetchTask writes, so later screens read one
                    // set of preferences whichever way the user signed in; only userProfileImage
                    // is not written on this path.
                    PrefsHelper.savePref(activity, "token", data.optString("apiToken"));
                    PrefsHelper.savePref(activity, "id", data.optString("id"));
                    PrefsHelper.savePref(activity, "Mobile_No", profile.optString("mobileNumber"));
                    PrefsHelper.savePref(activity, "Email", profile.optString("email"));

                    PrefsHelper.savePref(activity, "name", profile.optString("fullName"));
                    PrefsHelper.savePref(activity, "passwordSet", profile.optString("passwordSet"));
                    PrefsHelper.savePref(activity, "emailVerified", profile.optString("emailVerified"));
                    PrefsHelper.savePref(activity, "mobileVerified", profile.optString("mobileVerified"));
                    PrefsHelper.savePref(activity, "nameUpdated", profile.optString("nameUpdated"));
                    PrefsHelper.savePref(activity, "profilepicture", profile.optString("picture"));
                    PrefsHelper.savePref(activity, "profilesocialuser", profile.optString("socialUser"));
                    PrefsHelper.savePref(activity, "profilestatus", profile.optString("status"));
                    PrefsHelper.savePref(activity, "profileisonline", profile.optString("isOnline"));
                    PrefsHelper.savePref(activity, "signedUpWith", profile.optString("signedUpWith"));

                    PrefsHelper.savePref(activity, "location", location.optString("location"));
                    PrefsHelper.savePref(activity, "longitude", location.optString("longitude"));
                    PrefsHelper.savePref(activity, "latitude", location.optString("latitude"));
                    PrefsHelper.savePref(activity, "ward", location.optString("ward"));
                    PrefsHelper.savePref(activity, "wardid", location.optString("wardId"));
                    PrefsHelper.savePref(activity, "city", location.optString("city"));
                    PrefsHelper.savePref(activity, "cityid", location.optString("cityId"));

                    PrefsHelper.savePref(activity, "postedComplaints", counts.optString("postedComplaints"));
                    PrefsHelper.savePref(activity, "voteups", counts.optString("voteups"));
                    PrefsHelper.savePref(activity, "complaintsShared", counts.optString("complaintsShared"));
                    PrefsHelper.savePref(activity, "following", counts.optString("following"));
                    PrefsHelper.savePref(activity, "followerslogin", counts.optString("followers"));

                    // A blank saved location, e.g. location "" from the server, marks location
                    // onboarding and opens the map preview while this screen stays open. Otherwise
                    // the main screen opens over a cleared stack, this screen finishes and
                    // isLoggedIn is set to "1".
                    if (PrefsHelper.getPref(activity, "location", "").equalsIgnoreCase("")) {
                        PrefsHelper.savePref(activity, "onborading_location", "Yes");
                        Intent locationPreview = new Intent(activity, LocationPreviewMapActivity.class);
                        startActivity(locationPreview);
                    } else {
                        Intent main = new Intent(activity, MainActivity.class);
                        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.finish();
                        startActivity(main);
                        PrefsHelper.savePref(activity, "isLoggedIn", "1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, true, 0);
    }

    /**
     * Sends the typed login id with the device id and push token to the user endpoint; both the
     * next and the verify button call this. An error reply is ignored, and a success reply goes to
     * ProfileFetchTask, which does the saving and routing.
     */
    private void submitLoginId() {
        HashMap<String, String> params = new HashMap<>();

        params.put("login_id", loginIdField.getText().toString().trim());
        params.put("mac_address", PrefsHelper.getPref(activity, "deviceUniqueID", ""));
        // Defaults to "N/A" when no device token is saved, then is replaced by the in-process push
        // token when one exists.
        params.put("device_token", PrefsHelper.getPref(activity, "deviceToken", "N/A"));
        if (AppState.pushToken != null) params.put("device_token", AppState.pushToken);

        new ApiRequest(activity, 2, "https://api.civicreports.example/api/v1/user", params, new JsonResponseListener() {
            @Override
            public void onError(final JSONObject response) {
            }

            @Override
            public void onSuccess(final JSONObject response) {
                // The empty String[] reaches doInBackground as its Object[] argument, so the cast
                // to String[] there succeeds; the task never reads it.
                new ProfileFetchTask(response).execute(new String[0]);
            }

        }, true, 0);
    }

    /**
     * Registers the Facebook login handler on callbackManager; it fires only when onActivityResult
     * forwards the login result. On success it requests the user's Graph profile, saves its fields
     * and continues to signInWithSocialAccount; an error shows a toast and a cancel does nothing.
     */
    private void loginButtonCallbackSetup() {

        // Facebook Login
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("Main", response.toString());
                        // The Graph id is stored under both fsbid and facebookid.
                        PrefsHelper.savePref(activity, "fsbid", object.optString("id"));
                        try {

                            PrefsHelper.savePref(activity, "facebookgender", object.optString("gender"));
                            PrefsHelper.savePref(activity, "facebookid", object.optString("id"));
                            PrefsHelper.savePref(activity, "facebookfirstname", object.optString("name"));
                            PrefsHelper.savePref(activity, "facebookemail", object.optString("email"));


                            // optString returns "" for an absent field, so a profile without an
                            // email or without an id shows a dialog and, on confirm, logs out of
                            // Facebook instead of calling the server. Email is checked first, so a
                            // profile missing both shows only the email message.
                            if (object.optString("email").equalsIgnoreCase("")) {
                                AppController.showAlertDialog(activity, "", activity.getResources().getString(R.string.notfoundfacebookaccount), false, new DialogCallback() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        LoginManager.getInstance().logOut();

                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                            } else if (object.optString("id").equalsIgnoreCase("")) {
                                AppController.showAlertDialog(activity, "", activity.getResources().getString(R.string.idnotfoundaccount), false, new DialogCallback() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        LoginManager.getInstance().logOut();

                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                            } else {

                                signInWithSocialAccount(object.optString("email"), object.optString("id"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                // Of the requested fields, only id, name, email and gender are read in the
                // callback above.
                Bundle parameters = new Bundle();

                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                // Runs off the main thread; the callback above receives the result.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(activity, activity.getResources().getString(R.string.errortologinfacebook), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Reached through enableAutoManage in onCreate when the Google API client cannot connect;
     * shows the library's error message for a long toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(activity, connectionResult.getErrorMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Google sign-in results are matched by googleSignInRequestCode. Every other result, including
     * the Facebook login button's, goes to callbackManager, which triggers the callback registered
     * in loginButtonCallbackSetup.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.signup_email_address);

        // Must be set before any callback below runs, since they all use the static field rather
        // than this instance.
        activity = this;
        currentActivity = activity;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission is what lets the Graph request return the email that the callback
        // requires before calling the server.
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        // Created before loginButtonCallbackSetup, which registers the login handler on it.
        callbackManager = CallbackManager.Factory.create();
        getSupportFragmentManager();
        loginButtonCallbackSetup();

        // Google SignIn
        final SignInButton googleSignInButton = (SignInButton) findViewById(R.id.continueWithGoogle);


        setupToolbar(toolbar, getString(R.string.start_your_journey));

        loginIdField = (EditText) findViewById(R.id.usernameEditText);

        /*OTP input fields*/
        otpInputLayout = (LinearLayout) findViewById(R.id.textinputOTP);
        numberVerifyButton = (Button) findViewById(R.id.number_verify);
        nextButton = (Button) findViewById(R.id.next);

        errorMessageView = (TextView) findViewById(R.id.textViewErrorMessage);


        loginIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // At ten or more trimmed characters the input goes to validateContactInput, which
                // sets verifyState. Shorter non-empty input hides the verify button and the OTP
                // layout and shows the validating text; empty input hides the message and the OTP
                // layout.
                if (editable.toString().trim().length() > 0 && editable.toString().trim().length() >= 10) {

                    verifyState = AppController.validateContactInput(UserSignUpEmailAddress.this, editable.toString(), loginIdField, errorMessageView,
                            numberVerifyButton, otpInputLayout, loadingLayout, otpInputLayout, errorLayout);

                } else if (editable.toString().trim().length() > 0 && editable.toString().trim().length() < 10) {
                    numberVerifyButton.setVisibility(View.GONE);
                    otpInputLayout.setVisibility(View.GONE);
                    // The colour follows the parity of the untrimmed length, so each added or
                    // removed character switches the message between red and black: 4 characters
                    // give red, 5 give black.
                    if (editable.toString().length() % 2 == 0) {
                        errorMessageView.setTextColor(getResources().getColor(R.color.red_reopn_open));
                    } else {
                        errorMessageView.setTextColor(getResources().getColor(R.color.black));

                    }
                    errorMessageView.setText(getResources().getString(R.string.validating));
                } else if (editable.toString().trim().length() == 0) {
                    errorMessageView.setVisibility(View.GONE);
                    otpInputLayout.setVisibility(View.GONE);
                }


                // Runs after every edit, including short and empty input, where verifyState still
                // holds the result of the last validation.
                if (verifyState == 10) {
                    nextButton.setVisibility(View.VISIBLE);
                    numberVerifyButton.setVisibility(View.GONE);
                } else if (verifyState == 11) {
                    numberVerifyButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    numberVerifyButton.setVisibility(View.GONE);
                }
            }
        });

        numberVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLoginId();
            }
        });

        // Both buttons send the same request; what follows depends on verifyState and on the
        // server reply handled in ProfileFetchTask.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLoginId();
            }
        });


        // Google SignIn code
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity).enableAutoManage((FragmentActivity) activity, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // The result comes back through onActivityResult under googleSignInRequestCode.
                startActivityForResult(signInIntent, googleSignInRequestCode);
            }
        });
    }

    /**
     * Raw AsyncTask that saves the user reply into preferences on a background thread, then routes
     * on the main thread. data, profile, location and counts are filled in the background and read
     * afterwards in handleProfileResponse.
     */
    class ProfileFetchTask extends AsyncTask {
        final JSONObject response;
        JSONObject data, profile, location, counts;

        ProfileFetchTask(JSONObject response) {
            this.response = response;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchProfileDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            handleProfileResponse((String) response);
        }

        /**
         * Always returns null; its only outputs are the preferences and the four parsed objects. A
         * missing data or profile object throws inside the try, which leaves later keys unsaved
         * and profile possibly null; the exception is swallowed.
         */
        protected String fetchProfileDetails(String... params) {
            try {
                data = response.optJSONObject("data");
                profile = data.optJSONObject("profile");
                location = data.optJSONObject("location");
                counts = data.optJSONObject("counts");

                PrefsHelper.savePref(activity, "token", data.optString("apiToken"));
                PrefsHelper.savePref(activity, "id", data.optString("id"));
                PrefsHelper.savePref(activity, "Mobile_No", profile.optString("mobileNumber"));
                PrefsHelper.savePref(activity, "Email", profile.optString("email"));

                PrefsHelper.savePref(activity, "name", profile.optString("fullName"));
                PrefsHelper.savePref(activity, "passwordSet", profile.optString("passwordSet"));
                PrefsHelper.savePref(activity, "emailVerified", profile.optString("emailVerified"));
                PrefsHelper.savePref(activity, "mobileVerified", profile.optString("mobileVerified"));
                PrefsHelper.savePref(activity, "nameUpdated", profile.optString("nameUpdated"));
                PrefsHelper.savePref(activity, "profilepicture", profile.optString("picture"));
                // The picture is stored under both profilepicture and userProfileImage.
                PrefsHelper.savePref(activity, "userProfileImage", profile.optString("picture"));
                PrefsHelper.savePref(activity, "profilesocialuser", profile.optString("socialUser"));
                PrefsHelper.savePref(activity, "profilestatus", profile.optString("status"));
                PrefsHelper.savePref(activity, "profileisonline", profile.optString("isOnline"));
                PrefsHelper.savePref(activity, "signedUpWith", profile.optString("signedUpWith"));

                PrefsHelper.savePref(activity, "location", location.optString("location"));
                PrefsHelper.savePref(activity, "longitude", location.optString("longitude"));
                PrefsHelper.savePref(activity, "latitude", location.optString("latitude"));
                PrefsHelper.savePref(activity, "ward", location.optString("ward"));
                PrefsHelper.savePref(activity, "wardid", location.optString("wardId"));
                PrefsHelper.savePref(activity, "city", location.optString("city"));
                PrefsHelper.savePref(activity, "cityid", location.optString("cityId"));

                PrefsHelper.savePref(activity, "postedComplaints", counts.optString("postedComplaints"));
                PrefsHelper.savePref(activity, "voteups", counts.optString("voteups"));
                PrefsHelper.savePref(activity, "complaintsShared", counts.optString("complaintsShared"));
                PrefsHelper.savePref(activity, "following", counts.optString("following"));
                PrefsHelper.savePref(activity, "followerslogin", counts.optString("followers"));
            } catch (Exception ex) {
            }
            return null;
        }

        /**
         * The String parameter is the null result of fetchProfileDetails and is unused;
         * this.response below is the server reply. The overlay is hidden before the try, so it
         * clears even when a null profile makes the routing throw.
         */
        protected void handleProfileResponse(String response) {
            super.onPostExecute(response);
            AppController.hideLoading(activity);
            try {
                // On verifyState 11 the reply's mobile number becomes the login id. A social
                // account gets an already-signed-up dialog; otherwise an unverified mobile opens
                // OTP verification, a blank location opens the map preview, and anything else
                // opens the main screen over a cleared stack.
                if (verifyState == 11) {
                    PrefsHelper.savePref(activity, "profileloginid", profile.optString("mobileNumber"));
                    PrefsHelper.savePref(activity, "Mobile_No", profile.optString("mobileNumber"));
                    if (PrefsHelper.getPref(activity, "profilesocialuser", "").equalsIgnoreCase("yes")) {
                        AppController.showAlertDialog(activity, "", activity.getResources().getString(R.string.youarealreadysignedup), false, new DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {

                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });

                    } else {
                        if (PrefsHelper.getPref(activity, "mobileVerified", "").equalsIgnoreCase("no")) {
                            startActivity(new Intent(activity, UserOTPVerification.class).putExtra("from", UserSignUpEmailAddress.class.getSimpleName()));
                            // After the OTP screen is started, the login id and mobile number are
                            // overwritten with the typed text, and isFromLoginpage is set to "1".
                            PrefsHelper.savePref(activity, "profileloginid", loginIdField.getText().toString().trim());
                            PrefsHelper.savePref(activity, "Mobile_No", loginIdField.getText().toString().trim());
                            PrefsHelper.savePref(activity, "isFromLoginpage", "1");
                        } else if (PrefsHelper.getPref(activity, "location", "").isEmpty()) {
                            PrefsHelper.savePref(activity, "onborading_location", "Yes");
                            Intent locationPreview = new Intent(activity, LocationPreviewMapActivity.class);
                            startActivity(locationPreview);
                        } else {
                            Intent main = new Intent(activity, MainActivity.class);
                            activity.finish();
                            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(main);
                        }
                    }
                } else {
                    // Any other state takes the reply's email as the login id and branches on the
                    // httpCode in the reply; getInt throws when it is missing, and the catch
                    // swallows that.
                    PrefsHelper.savePref(activity, "profileloginid", profile.optString("email"));
                    switch (this.response.getInt("httpCode")) {
                        // Code 200: a social account gets the already-signed-up dialog, and any
                        // other account opens the password screen with passwordSetFlag set from
                        // the saved passwordSet value.
                        case 200:
                            if (PrefsHelper.getPref(activity, "profilesocialuser", "").equalsIgnoreCase("yes")) {
                                AppController.showAlertDialog(activity, "", getResources().getString(R.string.youarealreadysignedup), false, new DialogCallback() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {

                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                            } else {
                                if (PrefsHelper.getPref(activity, "passwordSet", "").equalsIgnoreCase("no")) {
                                    passwordSetFlag = false;
                                    startActivity(new Intent(activity, UserSignUpPassword.class));
                                } else {
                                    passwordSetFlag = true;
                                    startActivity(new Intent(activity, UserSignUpPassword.class));
                                }

                            }
                            break;
                        // Code 201: an account whose passwordSet is "no" opens the password
                        // screen. Otherwise a blank location opens the map preview, and any other
                        // location opens the main screen, finishes this one and sets isLoggedIn.
                        // Any other code does nothing.
                        case 201:
                            if (PrefsHelper.getPref(activity, "passwordSet", "").equalsIgnoreCase("no")) {
                                passwordSetFlag = false;
                                startActivity(new Intent(activity, UserSignUpPassword.class));
                            } else if (PrefsHelper.getPref(activity, "location", "").isEmpty()) {
                                startActivity(new Intent(activity, LocationPreviewMapActivity.class));
                            } else {
                                Intent main = new Intent(activity, MainActivity.class);
                                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.finish();
                                startActivity(main);
                                PrefsHelper.savePref(activity, "isLoggedIn", "1");
                            }
                        default:
                            break;

                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
