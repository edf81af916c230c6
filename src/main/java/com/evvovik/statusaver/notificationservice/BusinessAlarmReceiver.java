/*
 * On any broadcast it starts RestartService, without looking at the intent's action or extras.
 */
package com.evvovik.statusaver.notificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import restart.RestartService;

public class BusinessAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Start the RestartService
        context.startService(new Intent(context,
                RestartService.class));
    }
}
