package com.evvovik.statusaver.activity;

import android.util.Log;

import e3.o_2;

/**
 * Only logs the earned reward. The no-ads effect is applied on dismissal in
 * InterstitialAdCallback.
 */
class InterstitialRewardListener implements o_2 {
    final InterstitialShowRunnable owner;

    InterstitialRewardListener(InterstitialShowRunnable ownerRef) {
        this.owner = ownerRef;
    }

    @Override
    public void a(w3.b_2 rewardItem) {
        Log.d(HomeActivity.getLogTag(), "The user earned the reward.");
        rewardItem.b();
        rewardItem.a();
    }
}
