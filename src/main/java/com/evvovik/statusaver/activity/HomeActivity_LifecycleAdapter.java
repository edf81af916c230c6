/*
 * Forwards lifecycle events to HomeActivity: on ON_START it calls onMoveToForeground, and every
 * other event, or the catch-all pass flagged by onAny, does nothing.
 */
package com.evvovik.statusaver.activity;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class HomeActivity_LifecycleAdapter implements GeneratedAdapter {
    final HomeActivity activity;

    HomeActivity_LifecycleAdapter(HomeActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;

        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, approveCall can refuse a repeat call within one dispatch;
            // without a logger the call always goes through.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                activity.onMoveToForeground();
            }
        }
    }
}
