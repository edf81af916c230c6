/*
 * Callbacks for clicks, long clicks and path scans on fragment items.
 */
package com.evvovik.statusaver.interfaces;

import android.view.View;

public interface OnFragmentItemClickListener {

   void onItemClick(View view, int position, String tag);

   void onItemLongClick(View view, int position, String tag);

   void onItemScanData(String fPath);
}
