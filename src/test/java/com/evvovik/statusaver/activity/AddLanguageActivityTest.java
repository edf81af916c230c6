/*
 * Drives the first-run language screen under Robolectric. The first test presses Done with nothing
 * chosen and checks for the refusal toast. It then taps the second of eight rows, presses Done
 * again, and checks the stored and default locale, the start of HomeActivity, and that the screen
 * finishes. The second test leaves by back and checks that no language was stored.
 */
package com.evvovik.statusaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvovik.statusaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import session.UserSession;

/** The first-run language picker: a choice is needed, then it is stored and home opens; back saves nothing. */
@RunWith(RobolectricTestRunner.class)
public class AddLanguageActivityTest {

    @Test
    public void doneNeedsAChoiceThenStoresItAndOpensHome() {
        AddLanguageActivity activity = Robolectric.buildActivity(AddLanguageActivity.class).setup().get();
        activity.findViewById(R.id.doneButton).performClick();
        // Done with no row chosen must be refused before any language is stored.
        assertEquals("Select your Language", ShadowToast.getTextOfLatestToast());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(8, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        // Idling the main looper lets any work queued by the tap, such as rebinding the row, run
        // before the row is read again.
        shadowOf(Looper.getMainLooper()).idle();
        TextView hindi = list.getChildAt(1).findViewById(R.id.nameText);
        assertEquals("हिंदी", hindi.getText().toString());
        // The chosen row is marked by drawing its name in the accent colour.
        assertEquals(activity.getColor(R.color.accent), hindi.getCurrentTextColor());

        activity.findViewById(R.id.doneButton).performClick();
        assertEquals("hi", UserSession.getLanguage());
        // The choice is applied to the process default locale too, not only kept in the session.
        assertEquals("hi", Locale.getDefault().getLanguage());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesWithoutSaving() {
        AddLanguageActivity activity = Robolectric.buildActivity(AddLanguageActivity.class).setup().get();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving by back must leave the session's language as it was, unset.
        assertEquals("", UserSession.getLanguage());
    }
}
