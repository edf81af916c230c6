/*
 * Callbacks through which AdmobAds reports load results, dismissal and unavailability.
 */
package com.evvovik.statusaver.adscontroller;

public interface OnAdListener {
    void onAdMobLoaded();
    void onAdMobFail(int i);
    void onAdMobClose();
    void adMobNotAvailable();

}
