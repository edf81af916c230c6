/*
 * Filter whose filtering returns no results and publishes nothing, so calling it never changes the
 * adapter's list.
 */
package com.evvovik.statusaver.activity;

class NoOpFilter extends android.widget.Filter {
    final TagStatusAdapter adapter;

    NoOpFilter(TagStatusAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    protected android.widget.Filter.FilterResults performFiltering(CharSequence constraint) {
      return null;
    }

    @Override
    protected void publishResults(CharSequence constraint, android.widget.Filter.FilterResults results) {

    }
  }
