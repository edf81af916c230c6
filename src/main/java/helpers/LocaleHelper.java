/*
 * Switches the language by updating a context's resource configuration in place, along with the
 * process-wide default locale.
 */
package helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Applies an app language to a context's own resources. */
public class LocaleHelper {

    /** Sets the default locale and the context's resources to the language; returns the context itself. */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // Locale.setDefault is global: all later locale-sensitive formatting in the process uses
        // it.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy of the current configuration, so only the locale changes.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    public static Context wrap(Context context, String language) {
        // Same as setLocale; it returns the given context, not a new one.
        return setLocale(context, language);
    }
}
