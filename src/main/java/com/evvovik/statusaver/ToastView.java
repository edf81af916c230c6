/*
 * Shows a short custom toast near the bottom of the screen. The constructor writes the message
 * into the toast_text view found in the given layout, makes that same layout the toast's view, and
 * shows it at once, 160 pixels above the bottom edge.
 */
package com.evvovik.statusaver;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastView {

    public ToastView(View mainlayout, Context context, String toast_text){
        TextView text = (TextView) mainlayout.findViewById(R.id.toast_text);
        text.setText(toast_text);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 160);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(mainlayout);
        toast.show();
    }
}
