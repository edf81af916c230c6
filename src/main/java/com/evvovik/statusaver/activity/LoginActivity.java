/*
 * Signs the user in with Google and registers them with the app's backend. A click on the sign-in
 * button launches the Google sign-in intent through SignInLauncherObserver. A RESULT_OK result is
 * turned into an account by handleSignInTask, which posts the name, email and photo link to
 * ApiEndpoints.LOGIN under the tag login_api. ApiClient reports back to onResponse, which on
 * success copies the first user record into UserSession, shows the server's message and closes the
 * activity. A cancelled sign-in, a failed task or an unsuccessful reply leaves the screen open.
 */
package com.evvovik.statusaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.evvovik.statusaver.R;

import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

public class LoginActivity extends AppCompatActivity implements ApiCallback {

    /**
     * Asking for the email scope is what lets handleSignInTask read account.getEmail() for the
     * request.
     */
    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().build();
    private GoogleSignInClient googleSignInClient;
    private SignInLauncherObserver launcherObserver;
    private MaterialButton signInButton;
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The observer is added during onCreate, before the lifecycle reaches STARTED, which is
        // the latest point at which a launcher bound to an owner may be registered.
        launcherObserver = new SignInLauncherObserver(getActivityResultRegistry());
        getLifecycle().addObserver(launcherObserver);

        // The activity is both the context and the ApiCallback, so replies land in onResponse and
        // onError below.
        apiClient = new ApiClient(this, this);
        apiClient.addHeader("Api-Key",
                "YOUR_API_KEY");

        googleSignInClient = GoogleSignIn
                .getClient(this, signInOptions);

        // initViews must run before the listener is set, because it is what assigns signInButton.
        initViews();

        signInButton.setOnClickListener(v -> {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            launcherObserver.launch(signInIntent);
        });
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onResponse(Object tag, JSONObject json) {
        try {
            // Replies with another tag, without a success key, or with success false are ignored,
            // and the screen stays open.
            if (tag.equals("login_api")) {
                if (json.has("success")) {
                    if (json.getBoolean("success")) {
                        // Only the first record of data is read; an empty array or a missing field
                        // throws JSONException, which is rethrown below as RuntimeException.
                        JSONArray dataArray = json.getJSONArray("data");
                        UserSession.setEmail(dataArray.getJSONObject(0).getString("email"));
                        UserSession.setUserId(dataArray.getJSONObject(0).getString("id"));
                        String profile = dataArray.getJSONObject(0).getString("profile_picture");
                        // org.json's getString turns a JSON null into the text "null", so a
                        // profile_picture of null falls back to the profile_picture_link field.
                        if (!profile.equals("null")) {
                            UserSession.setProfilePicture(profile);
                        } else {
                            UserSession.setProfilePicture(dataArray.getJSONObject(0).getString("profile_picture_link"));
                        }
                        UserSession.setName(dataArray.getJSONObject(0).getString("name"));
                        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onError(Object tag, Throwable error) {

    }

    /**
     * Turns a finished sign-in task into the login request. getResult throws ApiException when
     * sign-in failed, and in that case no request is sent.
     */
    private void handleSignInTask(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);

            HashMap<String, String> params = new HashMap<>();
            String accountName;
            // The name falls back from display name to given name to family name; an account with
            // none of them is sent as Anonymous.
            if (account.getDisplayName() != null) {
                accountName = account.getDisplayName();
            } else if (account.getGivenName() != null) {
                accountName = account.getGivenName();
            } else if (account.getFamilyName() != null) {
                accountName = account.getFamilyName();
            } else {
                accountName = "Anonymous";
            }
            params.put("name", accountName);
            params.put("email", account.getEmail());
            // Added only when account.getPhotoUrl() is non-null. Otherwise the request has no
            // profile_picture_link entry.
            if (account.getPhotoUrl() != null) {
                params.put("profile_picture_link", account.getPhotoUrl().toString());
            }
            // The "login_api" tag is what onResponse matches on, so both strings must stay equal.
            apiClient.request(ApiEndpoints.LOGIN, "login_api",
                    params, true);

        } catch (ApiException e) {
        }
    }

    /**
     * Binds the views. The close icon just finishes the activity, and LinkMovementMethod makes the
     * links inside the privacy text clickable.
     */
    private void initViews() {
        TextView privacyPolicy = findViewById(R.id.privacy_policy);
        ImageView close = findViewById(R.id.close);
        signInButton = findViewById(R.id.signInButton);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        close.setOnClickListener(view -> finish());
    }

    /**
     * Wraps the sign-in launcher. launch() only works after onCreate(owner) has run, because that is where
     * signInLauncher is assigned.
     */
    class SignInLauncherObserver implements DefaultLifecycleObserver {
        private final ActivityResultRegistry registry;
        private ActivityResultLauncher<Intent> signInLauncher;

        SignInLauncherObserver(ActivityResultRegistry registry) {
            this.registry = registry;
        }

        @Override
        public void onCreate(LifecycleOwner owner) {
            // Initialize the result launcher
            signInLauncher = getActivityResultRegistry().register("SignIn", owner, new StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            Log.e("ERRORR::", String.valueOf(result.getResultCode()));
                            // Only RESULT_OK goes on; any other result is just logged with its
                            // result code.
                            if (result.getResultCode() == RESULT_OK) {
                                Task<GoogleSignInAccount> task =
                                        GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                                handleSignInTask(task);
                            }
                        }
                    });
        }

        public void launch(Intent signInIntent) {
            signInLauncher.launch(signInIntent);
        }
    }
}
