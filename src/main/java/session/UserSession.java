package session;

import android.content.Context;

/**
 * The user's session. AppController creates it at start.
 */
public class UserSession {

    public UserSession(Context context) {
    }
}
