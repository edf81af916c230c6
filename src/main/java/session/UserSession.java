/*
 * Wraps one private SharedPreferences file, "user_session", behind static accessors. The
 * constructor only stores that file in a static field, so it must run before any getter or setter,
 * which otherwise hit a null field. Setters use apply(), which updates the in-memory values at
 * once and writes to disk in the background, so a getter called right after a setter already sees
 * the new value.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

import preferences.PrefKey;

/**
 * The signed-in user, the chosen language and the app's stored flags and counters, kept in
 * SharedPreferences. The application creates it once; the getters are then static.
 */
public class UserSession {

    private static SharedPreferences prefs;

    public UserSession(Context context) {
        prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    /** The user's id, or "" when signed out. */
    public static String getUserId() {
        return prefs.getString("user_id", "");
    }

    public static void setUserId(String userId) {
        prefs.edit().putString("user_id", userId).apply();
    }

    public static void setName(String name) {
        prefs.edit().putString("name", name).apply();
    }

    public static void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    public static void setProfilePicture(String url) {
        prefs.edit().putString("profile_picture", url).apply();
    }

    /** The app language code, or "" when none was chosen. */
    public static String getLanguage() {
        return prefs.getString("language", "");
    }

    public static void setLanguage(String code) {
        prefs.edit().putString("language", code).apply();
    }

    /** The ids of the content languages, comma-separated. */
    public static String getLanguageIds() {
        return prefs.getString("language_ids", "");
    }

    /**
     * The PrefKey accessors use the constant's name() as the key, so renaming a constant leaves
     * its stored value unreachable. A missing key reads as false or 0.
     */
    public static boolean getBoolean(PrefKey key) {
        return prefs.getBoolean(key.name(), false);
    }

    public static int getInt(PrefKey key) {
        return prefs.getInt(key.name(), 0);
    }

    public static void putInt(PrefKey key, int value) {
        prefs.edit().putInt(key.name(), value).apply();
    }

    public static void putLong(PrefKey key, long value) {
        prefs.edit().putLong(key.name(), value).apply();
    }
}
