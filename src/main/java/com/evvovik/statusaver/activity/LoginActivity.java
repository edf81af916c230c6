package com.evvovik.statusaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.button.MaterialButton;
import com.evvovik.statusaver.R;

import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;

import g.f_2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

/**
 * Google sign-in screen. The signed-in account is posted to the login API, and a successful reply
 * fills UserSession and closes the screen.
 */
public class LoginActivity extends AppCompatActivity implements ApiCallback {

    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.z)
            .b().a();
    private GoogleSignInClient googleSignInClient;
    private SignInLauncherObserver launcherObserver;
    private MaterialButton signInButton;
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The button's click handler below launches through this observer, so it is created first.
        launcherObserver = new SignInLauncherObserver(L());
        p().a(launcherObserver);

        apiClient = new ApiClient(this, this);
        // Every request made through this client carries the Api-Key header.
        apiClient.setHeader("Api-Key",
                "YOUR_API_KEY");

        googleSignInClient = GoogleSignIn
                .getClient(this, signInOptions);

        // Must run before the click listener is set, because it assigns signInButton.
        initViews();

        signInButton.setOnClickListener(v -> {
            Intent signInIntent = googleSignInClient.s();
            launcherObserver.a(signInIntent);
        });
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onResponse(Object tag, JSONObject json) {
        try {
            // Only "login_api" replies with success true are handled. A false or missing success
            // leaves the screen open.
            if (tag.equals("login_api")) {
                if (json.has("success")) {
                    if (json.getBoolean("success")) {
                        JSONArray dataArray = json.getJSONArray("data");
                        // User data is read from the first element of data. An empty array throws
                        // JSONException, which is rethrown unchecked.
                        UserSession.setEmail(dataArray.getJSONObject(0).getString("email"));
                        UserSession.setUserId(dataArray.getJSONObject(0).getString("id"));
                        String profile = dataArray.getJSONObject(0).getString("profile_picture");
                        // A JSON null comes back from getString as the text "null", and then
                        // profile_picture_link is stored instead.
                        if (!profile.equals("null")) {
                            UserSession.setProfilePicture(profile);
                        } else {
                            UserSession.setProfilePicture(dataArray.getJSONObject(0).getString("profile_picture_link"));
                        }
                        UserSession.setName(dataArray.getJSONObject(0).getString("name"));
                        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        // Closes only after every session field is set.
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

    private void handleSignInTask(l4.j_2<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.o(H3.a_2.class);

            HashMap<String, String> params = new HashMap<>();
            String accountName;
            // The name falls back through three account fields, then "Anonymous", so the name
            // parameter is never null.
            if (account.p() != null) {
                accountName = account.p();
            } else if (account.A() != null) {
                accountName = account.A();
            } else if (account.y() != null) {
                accountName = account.y();
            } else {
                accountName = "Anonymous";
            }
            params.put("name", accountName);
            params.put("email", account.r());
            // Added only when account.U() is non-null. Otherwise the request has no
            // profile_picture_link entry.
            if (account.U() != null) {
                params.put("profile_picture_link", account.U().toString());
            }
            // The "login_api" tag is what onResponse matches on, so both strings must stay equal.
            apiClient.request(ApiEndpoints.LOGIN, "login_api",
                    params, true);

        } catch (H3.a_2 e) {
        }
    }

    private void initViews() {
        TextView privacyPolicy = findViewById(R.id.privacy_policy);
        ImageView close = findViewById(R.id.close);
        signInButton = findViewById(R.id.signInButton);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        close.setOnClickListener(view -> finish());
    }

    /**
     * Wraps the sign-in launcher. a() only works after t() has run, because t() is where
     * signInLauncher is assigned.
     */
    class SignInLauncherObserver implements DefaultLifecycleObserver {
        private final f.d_2 registry;
        private f.c_2<Intent> signInLauncher;

        SignInLauncherObserver(f.d_2 registry) {
            this.registry = registry;
        }

        /**
         * Registers the launcher under the key "SignIn" for the given owner.
         */
        @Override
        public void t(LifecycleOwner owner) {
            // Initialize the result launcher
            signInLauncher = L().i("SignIn", owner, new f_2(),
                    new f.b_2<f.a_2>() {
                        @Override
                        public void a(f.a_2 result) {
                            Log.e("ERRORR::", String.valueOf(result.b()));
                            // Any other result code, such as a cancelled sign-in, is ignored
                            // without a message.
                            if (result.b() == RESULT_OK) {
                                l4.j_2<GoogleSignInAccount> task =
                                        GoogleSignIn.getSignedInAccountFromIntent(result.a());
                                handleSignInTask(task);
                            }
                        }
                    });
        }

        public void a(Intent signInIntent) {
            signInLauncher.a(signInIntent);
        }
    }
}
