/*
 * Implemented by the activity hosting the status lists, which cast their activity to it.
 */
package interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import models.StatusItem;

/** What a status list tells its activity about long presses, selection and tab changes. */
public interface SelectionListener {
    /**
     * Optional: the default does nothing, so implementers need not handle it.
     */
    default void onSelectionModeChanged(boolean enabled) {
    }

    void onItemLongClicked(ArrayList<StatusItem> list, int position);

    void onSelectionChanged(HashMap<String, StatusItem> list, int position);

    void onNavigateToTab(ArrayList<StatusItem> list, int position);
}
