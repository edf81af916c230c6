/*
 * Checks connectivity by resolving a fixed host name on a background thread, then reports the
 * outcome to a listener together with the view the caller supplied.
 */
package com.evvovik.statusaver.internetconnectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.net.InetAddress;

public class InternetChecker {
    boolean connected = false;
    public Context context;
    public onInternetResponceListener listener;
    public View view;
    InetAddress inet;

    public interface onInternetResponceListener {
        void onInterResponce(boolean isInternet, View v);
    }

    /**
     * Calling the constructor starts the lookup; the result arrives later on the UI thread through
     * onPostExecute.
     */
    public InternetChecker(onInternetResponceListener listener, View view) {
        this.listener = listener;
        this.view = view;
        new connectionAvailable().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class connectionAvailable extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // If the lookup throws, for example because there is no network, the catch block
                // prints the error and false is returned.
                inet = InetAddress.getByName("www.google.com");
                if (!inet.equals("")) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            listener.onInterResponce(aBoolean, view);
        }
    }
}
