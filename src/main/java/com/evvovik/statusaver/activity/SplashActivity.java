/*
 * Runs the launch sequence. It checks that WhatsApp is installed, counts the launch in
 * preferences, checks connectivity and fetches ad settings from the server into the static fields
 * of Constant. It then opens MaintenanceActivity, or MainActivity with or without a splash ad
 * first. Control passes through callbacks: InternetChecker calls onInterResponce, JsonParser calls
 * onResponce or its error methods, and AdmobAds calls the OnAdListener methods. Each path that
 * moves on ends in goNextActivity, which finishes this screen. The launch counter must be written
 * before the settings arrive, because adsLoad reads it back.
 */
package com.evvovik.statusaver.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.adscontroller.AdmobAds;
import com.evvovik.statusaver.adscontroller.OnAdListener;
import com.evvovik.statusaver.apiurl.ApiUrl;
import com.evvovik.statusaver.common.Constant;
import com.evvovik.statusaver.internetconnectivity.InternetChecker;
import com.evvovik.statusaver.loader.CustomLoadingIndicatorView;
import com.evvovik.statusaver.webservice.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements OnAdListener, InternetChecker.onInternetResponceListener, JsonParser.onResponceListener {

    private Animation animFadein;
    private AdmobAds admobAds;
    private LinearLayout loadingIndicatorView;
    private CustomLoadingIndicatorView loadingBar;
    /**
     * Name of the private preferences file that holds the launch counter under the key "ratio".
     */
    private String MY_PREFS_NAME = "statusadsratio";
    private SharedPreferences pref;
    /**
     * Launch counter as read before this launch's increment.
     */
    private int ratio;
    private RelativeLayout splashLayout;
    private TextView textView;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.simpleDraweeView);
        draweeView.setActualImageResource(R.drawable.splash);
        // When WhatsApp is missing, none of the network or ad flow starts. The splash screen stays
        // up behind the install prompt.
        if (appInstalledOrNot("com.whatsapp")) {
            splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);
            loadingIndicatorView = (LinearLayout) findViewById(R.id.progressbar_splash);
            loadingBar = (CustomLoadingIndicatorView) findViewById(R.id.loading_indicator_splash);
            // After a 500 ms pause the counter is bumped and the connectivity check starts. The
            // check must come after the counter write, because it leads to adsLoad, which uses
            // pref.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pref = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                    // The missing key reads as 0, so the first launch stores 1. A stored 5 is read
                    // here and 6 is written back.
                    ratio = pref.getInt("ratio", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("ratio", ratio + 1);
                    editor.apply();
                    // The checker reports back through onInterResponce. splashLayout is the view
                    // it is given to work with.
                    new InternetChecker(SplashActivity.this, splashLayout);
                }
            }, 500);
        } else {
            showalert();
        }
    }

    /**
     * Offers to open WhatsApp's store listing. Neither button moves the app on from this screen.
     */
    private void showalert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Whatsapp");
        alertDialog.setMessage("Please install Whatsapp");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A market: URI opens the listing in whatever store app handles it. The catch
                // covers devices with no such app.
                Uri uri = Uri.parse("market://details?id="+ "com.whatsapp");
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SplashActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });
        // "No" only closes the dialog.
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Answers by asking PackageManager for the package. NameNotFoundException means it is not
     * installed, and that gives false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    private void adsLoad() {
        // The maintenance flag comes from the settings just parsed in onResponce, and it takes
        // priority over ads.
        if (Constant.maintenance_mode_flag) {
            startActivity(new Intent(SplashActivity.this, MaintenanceActivity.class));
            finish();
        } else {
            // A splash ad is shown only on launches whose count is a multiple of splashAdsRatio.
            // With "3" it shows on launches 3, 6 and 9. The ratio must be a positive integer
            // string: a non-number or "0" makes this line throw, and onResponce's catch then goes
            // on to MainActivity. The default of 10 applies only when the key is absent, and it
            // was already written at startup.
            if (pref.getInt("ratio", 10) % Integer.valueOf(Constant.splashAdsRatio) == 0) {
                // The splash ad flow reports back through the OnAdListener methods below. Each of
                // them ends in MainActivity.
                admobAds = new AdmobAds(this, Constant.isSplashAds);
                admobAds.setOnAdListener(SplashActivity.this);
                admobAds.loadSplashAd(Constant.splashAdsId, Constant.adsApplicationId);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goNextActivity();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onResponce(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            try {
                if (jsonObject.getBoolean("success")) {
                    // Every key below is required. Each getString, getBoolean, getInt or
                    // getJSONArray throws JSONException when its key is missing or mistyped, and
                    // that skips adsLoad: the catch then goes on to MainActivity.
                    JSONObject object = jsonObject.getJSONObject("data");
                    Constant.adsApplicationId = object.getString("ads_application_ids");
                    Constant.isSplashAds = object.getBoolean("splash_ads_flag");
                    Constant.splashAdsId = object.getString("splash_ads_id");
                    Constant.splashAdsRatio = object.getString("splash_ads_ratio");
                    Constant.isBannerAds = object.getBoolean("banner_ads_flag");
                    Constant.isInterAds = object.getBoolean("inter_ads_flag");
                    Constant.app_close_ads_id = object.getString("app_close_ads_id");
                    Constant.app_close_ads_flag = object.getBoolean("app_close_ads_flag");
                    Constant.app_close_ads_ratio = object.getInt("app_close_ads_ratio");
                    Constant.gift_ads_id = object.getString("gift_ads_id");
                    Constant.gift_ads_flag = object.getBoolean("gift_ads_flag");
                    Constant.maintenance_mode_flag = object.getBoolean("maintenance_mode_flag");
                    Constant.maintenance_mode_description = object.getString("maintenance_mode_description");
                    Constant.maintenance_mode_link = object.getString("maintenance_mode_link");
                    Constant.maintenance_mode_link_text = object.getString("maintenance_mode_link_text");
                    Constant.isRateUs = object.getBoolean("rate_us_flag");
                    Constant.isInterAdsRatio = object.getInt("inter_ads_ratio");
                    Constant.rateUsRatio = object.getInt("rate_us_ratio");
                    Constant.isdownloadAds = object.getBoolean("download_ads_flag");
                    Constant.isMoreApps = object.getBoolean("more_apps_display_flag");

                    JSONArray interJsonArray = object.getJSONArray("inter_ads_multiple_ids_array");
                    for (int i = 0; i < interJsonArray.length(); i++) {
                        // The ID lists are appended to, not cleared, so entries from an earlier
                        // parse in the same process stay in them.
                        Constant.intersIDs.add(interJsonArray.getString(i));
                    }

                    JSONArray array = object.getJSONArray("banner_ads_multiple_ids_array");
                    for (int i = 0; i < array.length(); i++) {
                        Constant.bannerIDs.add(array.getString(i));
                    }

                    // adsLoad runs only after every field and both arrays parsed without an
                    // exception.
                    adsLoad();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goNextActivity();
                        }
                    }, 500);
                }
            } catch (JSONException | NumberFormatException | ArithmeticException e) {
                e.printStackTrace();
                // On a parse or ratio failure the app moves on at once, with no 500 ms delay.
                goNextActivity();
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goNextActivity();
                }
            }, 500);
        }
    }

    /**
     * Requests the ad settings. The result arrives in onResponce, onNoConnectionError or
     * onTimeOutError.
     */
    private void callAdsApi() {
        new JsonParser(this, this, ApiUrl.get_ads_settings, null);
    }

    @Override
    public void onAdMobClose() {
        goNextActivity();
    }

    @Override
    public void onAdMobFail(int value) {
        goNextActivity();
    }

    /**
     * Shows the loading indicator for one second before showing the loaded splash ad. Closing the
     * ad then arrives as onAdMobClose.
     */
    @Override
    public void onAdMobLoaded() {
        loadingIndicatorView.setVisibility(View.VISIBLE);
        loadingBar.smoothToShow();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingIndicatorView.setVisibility(View.GONE);
                loadingBar.smoothToHide();
                admobAds.showSplashAdMob();
            }
        }, 1000);
    }

    @Override
    public void adMobNotAvailable() {
        goNextActivity();
    }

    /**
     * finish() removes the splash from the back stack, so Back in MainActivity does not return
     * here.
     */
    public void goNextActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onInterResponce(boolean success, View view) {
        if (success) {
            callAdsApi();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goNextActivity();
                }
            }, 1000);
        }
    }

    @Override
    public void onNoConnectionError() {
        goNextActivity();
    }

    @Override
    public void onTimeOutError() {
        goNextActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
