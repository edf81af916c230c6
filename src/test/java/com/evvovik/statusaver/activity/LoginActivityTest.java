/*
 * Tests the login screen against a local stub server. signIn taps the button, checks that the
 * sign-in hub activity was started, hands back the given result, and idles the looper. One test
 * returns an account and checks what login_api received, the stored user id and the toast. The
 * other returns a cancel and an empty result, checks that nothing was sent and that the screen
 * stays open, then checks the privacy link and the close button.
 */
package com.evvovik.statusaver.activity;

import static com.evvovik.statusaver.LauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.stub.LocalServer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import session.UserSession;

/** Google sign-in (the test hands in the sign-in result), the login request, and the ways out. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LocalServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the button and answers the Google sign-in screen it opens. */
    private void signIn(int resultCode, Intent data) {
        login.findViewById(R.id.signInButton).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // The result goes straight to the activity, so no real sign-in runs; idling lets the
        // result handler finish.
        shadowOf(login).receiveResult(signIn, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInAccountIsPostedStoredAndTheScreenCloses() throws Exception {
        Account account = new Account("ann@example.com", "com.google");
        signIn(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(account)));
        // The login completes after the request returns, so the test waits for the screen to
        // finish.
        waitFor(login::isFinishing);
        Map<String, String> sent = server.received("login_api").get(0);
        assertEquals("ann@example.com", sent.get("email"));
        assertEquals("Anonymous", sent.get("name")); // the account has no name
        // With no photo on the account, the request leaves profile_picture_link out entirely
        // rather than sending it empty.
        assertFalse(sent.containsKey("profile_picture_link"));
        // A successful login leaves a user id in the session.
        assertFalse(UserSession.getUserId().isEmpty());
        assertEquals("Login successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelOrFailedSignInSendNothingAndCloseCloses() {
        signIn(Activity.RESULT_CANCELED, null);
        signIn(Activity.RESULT_OK, new Intent()); // no account: ApiException
        // Neither outcome sends a login request or closes the screen.
        assertTrue(server.received("login_api").isEmpty());
        assertFalse(login.isFinishing());
        TextView privacy = login.findViewById(R.id.privacy_policy);
        // The privacy text carries a URL span pointing at the privacy page.
        assertEquals("https://statusapp.example/privacy-policy.html", privacy.getUrls()[0].getURL());
        login.findViewById(R.id.close).performClick();
        assertTrue(login.isFinishing());
    }
}
