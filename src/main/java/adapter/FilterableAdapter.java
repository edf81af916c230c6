/*
 * Both the row count and the framework's two-argument bind read the one list held by reference;
 * bind hands that list to the subclass's three-argument overload, and the subclass also supplies
 * getFilter.
 */
package adapter;

import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView adapter over the caller's own list: rows show later changes made to that list.
 * Subclasses bind a row with the list and supply the filter.
 */
public abstract class FilterableAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable {

    private final ArrayList<T> items;

    public FilterableAdapter(ArrayList<T> items) {
        this.items = items;
    }

    /**
     * The list passed is the held list itself, so after changing it the owner must notify the
     * adapter for positions to match the rows.
     */
    public abstract void onBindViewHolder(VH holder, int position, ArrayList<T> list);

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
