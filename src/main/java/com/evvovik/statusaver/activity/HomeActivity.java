/*
 * Runs the app's home screen: a ViewPager2 of status tabs, a navigation drawer, a toolbar menu and
 * a contextual selection bar, with user actions sent to the tab fragments as command strings
 * through the AppConfig notify methods. onCreate works in a fixed order: activity-result
 * launchers, a locale-aware context, the Play Billing client, the views, back handling, the
 * billing product query, the drawer, an optional start-up redirect or in-app update check, consent
 * info, and last loadHomeTabs with the storage permission check. Permission answers, the folder
 * picker and settings screens set pending* flags or post delayed runnables. onResume and the
 * launcher callbacks read these to choose which tab to refresh. Purchases arrive through
 * purchasesListener and clear the AppConfig ad flags.
 */
package com.evvovik.statusaver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.common.collect.ImmutableList;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.kprogresshud.KProgressHUD;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import adapters.HomePagerAdapter;
import ads.AdManager;
import ads.AdPlacement;
import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;
import dialogs.DownloadingDialogFragment;
import dialogs.ProxyPrefDialogFragment;
import dialogs.RemoveAdsDialogFragment;
import dialogs.TiredAdsDialogFragment;
import dialogs.UnlockBusinessStatusDialogFragment;
import fragments.MoreAppFragment;
import helpers.AdLoadListener;
import helpers.AppOpenManager;
import helpers.LocaleHelper;
import listeners.AdCallback;
import interfaces.DialogResultListener;
import interfaces.SelectionListener;
import models.StatusItem;
import models.SourceType;
import session.UserSession;
import preferences.PrefKey;
import utils.AppConfig;
import utils.StoragePermissionHelper;

/**
 * Implements many callback interfaces so that fragments, dialogs, the permission helper, the API
 * client and the process lifecycle all call back into this one activity. Tab indexes mean the same
 * thing throughout the routing code: 0 and 1 are the two status tabs, 2 is the video tab, 3 is the
 * saved tab, and 4 is the fifth page when the adapter has five items.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
      StoragePermissionHelper.PermissionListener, ActionMode.Callback, SelectionListener, View.OnClickListener,
      DialogResultListener, ApiCallback, LifecycleObserver {

   private static final String LOG_TAG = HomeActivity.class.getSimpleName();
   /**
    * Context used for resources and fragment managers. It holds the activity itself, or the
    * context returned by LocaleHelper.setLocale when a language is stored or chosen. It is cast to
    * Activity and FragmentActivity in several places, so whatever is stored here must be an
    * activity instance or those casts throw.
    */
   Context context;
   private TabLayout tabLayout;
   private HomePagerAdapter pagerAdapter;
   private NavigationView navigationView;
   private Toolbar toolbar;
   private DrawerLayout drawerLayout;
   private RelativeLayout rootLayout;
   private ViewPager2 viewPager;
   /**
    * Set by the first back press on tab 0 and reset by a runnable 2000 ms later, so a second press
    * inside that window exits the app.
    */
   private boolean backPressedOnce = false;
   private LinearLayout adContainer;
   /**
    * Non-null while the contextual selection bar is shown. onSelectionChanged finishes it and sets
    * it back to null when the selection becomes empty, and the back handler reads it to decide
    * whether tab 1 or 3 should get a 'back' command.
    */
   private ActionMode actionMode;
   private String query = "";
   private TextView titleText;
   /**
    * Copy of the current fragment's selection, replaced in full on every onSelectionChanged call.
    * Its size becomes the title of the selection bar.
    */
   private HashMap<String, StatusItem> selectedItems = new HashMap<>();
   /**
    * Preferences file named by helpDialogKey. Its 'dialog' boolean defaults to true, and only
    * false is ever written to it here, so the downloading dialog is offered once after storage
    * access is first gained.
    */
   private SharedPreferences prefs;
   /**
    * Each flag is set just before the user is sent to the app settings screen and names the tab
    * that onResume should refresh on return. pendingRefresh is set instead by a plain grant of
    * request 110.
    */
   private boolean pendingRefresh = false, pendingWriteRefresh = false, pendingReadRefresh = false, pendingMediaRefresh = false, pendingFirstRefresh = false;
   /**
    * Read by helpers through the static is*Denied accessors. The permission handlers below mostly
    * reset these to false; only the settings button of request 110 sets readDenied to true.
    */
   private boolean storageDenied = false, readDenied = false, writeDenied = false, mediaDenied = false;
   private String helpDialogKey = "helpdialog";
   /**
    * Reused by showAdThenOpen when an ad is already loaded; otherwise a new rewarded ad is loaded.
    * Helper classes read and replace it through getRewardedAd and setRewardedAd.
    */
   private RewardedAd rewardedAd;
   private SharedPreferences morePrefs;
   /**
    * Name of the preferences file holding per-placement counters keyed by AdPlacement names.
    * maybeRequestReview uses the RATE_US counter in it and loadHomeTabs uses the MORE_APP counter.
    */
   private String adsRatioPrefsName = "statusadsratio";
   private SharedPreferences.Editor prefsEditor;
   /**
    * Source type of the last long-pressed item. A DOWNLOAD source hides the download action when
    * the contextual menu is built.
    */
   private SourceType statusType;
   private FloatingActionButton fab;
   private AppOpenManager appOpenManager;
   /**
    * Created and added as a lifecycle observer in onCreate. Its launchers are registered only when
    * that observer receives ON_CREATE, so launching through it earlier would hit null launchers.
    */
   private ActivityResultLaunchers resultLaunchers;
   private ConsentInformation consentInformation;
   /**
    * Stays null unless setupUpdates ran, which happens only when neither start-up redirect in
    * onCreate applies. Every use checks for null first.
    */
   private AppUpdateManager updateManager;
   private ApiClient analytics;
   /**
    * Filled by the product details query once billing connects, and null until then. While null,
    * the purchase dialogs get an empty price and the 'remove_ads' and 'unlock_status' results do
    * nothing.
    */
   private ProductDetails unlockStatusDetails, noAdsDetails;
   private BillingClient billingClient;
   /**
    * Receives Play Billing purchase updates for the flows launched from onDialogResult. Only an OK
    * code with a non-null list is processed, one purchase at a time. A cancel and every other code
    * are only logged.
    */
   private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
      @Override
      public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
         if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
               handlePurchase(purchase);
            }
         }
         else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(LOG_TAG, "onPurchasesUpdated: Purchase Canceled");
         }
         else {
            Log.i(LOG_TAG, "onPurchasesUpdated: Error");
         }
      }
   };
   /**
    * Follows a flexible update: DOWNLOADED shows the install snackbar, and INSTALLED unregisters
    * this listener so it stops receiving states. Every other status is only logged.
    */
   InstallStateUpdatedListener installListener = new InstallStateUpdatedListener() {
      @Override
      public void onStateUpdate(InstallState state) {
         if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
         }
         else if (state.installStatus() == InstallStatus.INSTALLED) {
            if (updateManager != null) {
               updateManager.unregisterListener(HomeActivity.this.installListener);
            }
         }
         else {
            Log.i(LOG_TAG, "InstallStateUpdatedListener: state: " + state.installStatus());
         }
      }
   };

   /**
    * Asks PackageManager for the package's info. A NameNotFoundException means the package is not
    * installed; its stack trace is printed every time a package is absent.
    */
   private boolean isPackageInstalled(String packageName) {
      PackageManager pm = getPackageManager();
      try {
         pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Acts only on purchases in the PURCHASED state, so pending purchases are skipped here. It
    * first reports the token and the first product id to the API. It then unlocks by that first
    * id: the business purchase opens BusinessStatusActivity, and the no-ads purchase clears every
    * ad flag in AppConfig, resets the stored no-ads duration, reloads ads and hides both no-ads
    * menu entries. Products after the first in a purchase are never looked at.
    */
   private void handlePurchase(Purchase purchase) {
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
         if (!purchase.getProducts().isEmpty()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("token", purchase.getPurchaseToken());
            map.put("productId", purchase.getProducts().get(0));
            analytics.callApiWithParams(ApiEndpoints.IN_APP_PURCHASE, "in_app_purchase", map, false);
         }
         if (!purchase.getProducts().isEmpty()) {
            if (purchase.getProducts().get(0).equals("unlock_business_status")) {
               AppConfig.is_show_business_dialog = false;
               startActivity(new Intent(this, BusinessStatusActivity.class));
            }
            else if (purchase.getProducts().get(0).equals("no_ads")) {
               AppConfig.is_interstitial_Admob = false;
               AppConfig.is_interstitial_ironsource = false;
               AppConfig.is_interstitial_Unity = false;
               AppConfig.is_rewarded_Admob = false;
               AppConfig.is_banner_ironsource = false;
               AppConfig.is_banner_Admob = false;
               AppConfig.is_banner_Unity = false;
               AppConfig.is_interstitial_Admob_Home = false;
               AppConfig.is_rewarded_Admob_Home = false;
               AppConfig.is_banner_Admob_Home = false;
               UserSession.putLong(PrefKey.NO_ADS_DURATION, 0L);
               // Called after every flag has been set to false, so any flag reads made during
               // loadAds see the new values.
               AdManager.loadAds((Activity) context);
               // Drawer item 4 is the entry that onDialogResult titles with R.string.remove_ads.
               navigationView.getMenu().getItem(4).setVisible(false);
               toolbar.getMenu().findItem(R.id.no_ads).setVisible(false);
            }
         }
      }
   }

   /**
    * Counts calls in the RATE_US counter, which defaults to 1. Once it reaches
    * AppConfig.IN_APP_REVIEW it requests a review and resets the counter to 1. With IN_APP_REVIEW
    * at 3: the first call reads 1 and stores 2, the second reads 2 and stores 3, and the third
    * reads 3, requests the review flow and stores 1.
    */
   private void maybeRequestReview() {
      SharedPreferences prefs = context.getSharedPreferences(adsRatioPrefsName, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      if (prefs.getInt(AdPlacement.RATE_US.name(), 1) >= AppConfig.IN_APP_REVIEW) {
         ReviewManager reviewManager = ReviewManagerFactory.create(this);
         // The review request is asynchronous. The counter below is reset at once, whether or not
         // the request later succeeds.
         reviewManager.requestReviewFlow().addOnCompleteListener(task -> launchReviewFlow(reviewManager, task));
         editor.putInt(AdPlacement.RATE_US.name(), 1);
         editor.apply();
      }
      else {
         editor.putInt(AdPlacement.RATE_US.name(), prefs.getInt(AdPlacement.RATE_US.name(), 1) + 1);
         editor.apply();
      }

   }


   /**
    * Looks up the views and sets the initial drawer state by fixed menu positions, so reordering
    * the drawer menu resource changes which items these lines touch. Item 10 is hidden when
    * AppConfig.is_show_rate_us is false. Item 4 is visible only when all three AppConfig flags in
    * its expression hold.
    */
   private void initViews() {
      toolbar = findViewById(R.id.toolbar);
      tabLayout = findViewById(R.id.tabs);
      viewPager = findViewById(R.id.viewpager);
      navigationView = findViewById(R.id.navigation_view);
      navigationView.getMenu().getItem(0).setChecked(true);
      // Item 1 gets a custom action view inflated from layout view_rate_us.
      navigationView.getMenu().getItem(1).setActionView(R.layout.view_rate_us);
      if (!AppConfig.is_show_rate_us) {
         navigationView.getMenu().getItem(10).setVisible(false);
      }
      navigationView.getMenu().getItem(4).setVisible((AppConfig.is_rewarded_Admob && AppConfig.is_interstitial_Unity && AppConfig.show_no_ads_menu_option));
      drawerLayout = findViewById(R.id.drawer_layout);
      rootLayout = findViewById(R.id.root_layout);
      adContainer = findViewById(R.id.adContainer);
      titleText = findViewById(R.id.title_text);
      fab = findViewById(R.id.fab);
      fab.setOnClickListener(this);
   }

   /**
    * Completion callback of the launched review flow; its outcome is not acted on.
    */
   private static void onReviewFlowComplete(Task<Void> result) {}

   /**
    * Second step of the review request. Only a successful ReviewInfo task leads to launching the
    * flow, and a failed request ends without any message.
    */
   private void launchReviewFlow(@NonNull ReviewManager reviewManager, @NonNull Task<ReviewInfo> reviewInfo) {
      if (reviewInfo.isSuccessful()) {
         ReviewInfo reviewInfoValue = reviewInfo.getResult();
         reviewManager.launchReviewFlow(this, reviewInfoValue).addOnCompleteListener(HomeActivity::onReviewFlowComplete);
      }
   }

   /**
    * Callback of the privacy options form opened from the drawer. It logs the form error code and
    * message when there is one, and the dismissal in every case.
    */
   private static void logConsentResult(@Nullable FormError formError) {
      if (formError == null) {
         Log.e("TAG", "DISMISSED");
      }
      else {
         Log.e("TAG", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
         Log.e("TAG", "DISMISSED");
      }
   }

   /**
    * Called from onResume, so an update that finished downloading while the app was in the
    * background still gets its install snackbar.
    */
   private void onUpdateState(AppUpdateInfo info) {
      if (info.installStatus() == InstallStatus.DOWNLOADED) {
         showUpdateSnackbar();
      }

   }

   /**
    * Callback of loadAndShowConsentFormIfRequired, reached after the form closes or when no form
    * was needed. It logs any error, then checks whether a privacy options entry must be offered.
    */
   private void onConsentDismissed(@Nullable FormError formError) {
      if (formError == null) {
         Log.e("TAG", "DISMISSED");
      }
      else {
         Log.e("TAG", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
         Log.e("TAG", "DISMISSED");
      }

      // A privacy options entry point is required, so show it in the drawer.
      if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
         navigationView.getMenu().getItem(9).setVisible(true);
      }
   }

   /**
    * Reached only when the consent info update succeeds; only then is the consent form loaded and
    * shown if required. When the update fails, logConsentFailure only logs it and no form is
    * shown.
    */
   private void onConsentDone() {
      Log.e("TAG", "DONE");
      UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> onConsentDismissed(formError));
   }

   private static void logConsentFailure(FormError formError) {
      Log.e("TAG", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
   }

   /**
    * Positive-button handler of the notification rationale dialog; the dialog and which arguments
    * are not read. On API 33 and above without the permission, it shows a second explanation
    * dialog whose OK is handled by NotificationPermissionListener, or it requests
    * POST_NOTIFICATIONS with code 225, answered in onRequestPermissionsResult. If the permission
    * is already held it may request a review instead. Below API 33 it does nothing.
    */
   private void requestNotificationPermission(DialogInterface dialog, int which) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         if (ContextCompat.checkSelfPermission(this,
               Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.POST_NOTIFICATIONS)) {
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
               builder.setCancelable(true);
               builder.setTitle(context.getResources().getString(R.string.notification_service_title));
               builder.setMessage(context.getResources().getString(R.string.popup_msg));
               builder.setPositiveButton("OK", new NotificationPermissionListener(this));
               AlertDialog alertDialog = builder.create();
               alertDialog.show();
            }
            else {
               ActivityCompat.requestPermissions(this,
                     new String[]{Manifest.permission.POST_NOTIFICATIONS},
                     225);
            }
         }
         else {
            if (AppConfig.show_in_app_review) {
               maybeRequestReview();
            }

         }
      }
   }

   /**
    * The snackbar is indefinite so the prompt stays until the user acts on it. Its action calls
    * completeUpdate, which installs the downloaded flexible update and restarts the app.
    */
   private void showUpdateSnackbar() {
      Snackbar snackbar =
            Snackbar.make(
                  rootLayout,
                  "New app is ready!",
                  Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction("Install", view -> {
         if (updateManager != null) {
            updateManager.completeUpdate();
         }
      });
      snackbar.setActionTextColor(getResources().getColor(R.color.green_500));

      snackbar.show();
   }

   private void openPrivacyPolicy() {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("https://statusapp.example/privacy-policy.html"));
      startActivity(intent);
   }

   /**
    * Thanks the user, then opens this package's store listing through the market scheme. If no
    * store app handles it, a toast reports that. After 500 ms drawer item 0 is checked again so
    * the home entry stays highlighted after this action.
    */
   private void rateApp() {
      Toast.makeText(HomeActivity.this, "Thank You", Toast.LENGTH_SHORT).show();
      Uri uri = Uri.parse("market://details?id=" + getPackageName());
      Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
      try {
         startActivity(goToMarket);
      }
      catch (ActivityNotFoundException e) {
         Toast.makeText(HomeActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();

      }

      // A Handler created without a looper uses the current thread's looper. This runs on the main
      // thread, so the runnable runs there too.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            navigationView.getMenu().getItem(0).setChecked(true);
         }
      }, 500);
   }

   /**
    * Refreshes consent status with default parameters on every onCreate. Success continues in
    * onConsentDone; failure is only logged through logConsentFailure.
    */
   private void requestConsentInfo() {
      ConsentRequestParameters params = new ConsentRequestParameters.Builder()
            .build();

      consentInformation = UserMessagingPlatform.getConsentInformation(this);
      consentInformation.requestConsentInfoUpdate(
            this,
            params,
            () -> {
               onConsentDone();
            },
            formError -> {
               logConsentFailure(formError);
            });

   }

   /**
    * Registers installListener before querying so no install state is missed. It then starts an
    * update flow through the registered updateLauncher, preferring FLEXIBLE and falling back to
    * IMMEDIATE when only that type is allowed. Nothing happens if no update is available or
    * neither type is allowed.
    */
   private void setupUpdates() {
      updateManager = AppUpdateManagerFactory.create(HomeActivity.this);
      updateManager.registerListener(installListener);

      updateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
         @Override
         public void onSuccess(AppUpdateInfo a) {
            if (a.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && a.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
               updateManager.startUpdateFlowForResult(a, resultLaunchers.updateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build());
            }
            else if (a.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && a.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
               updateManager.startUpdateFlowForResult(a, resultLaunchers.updateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
            }
         }
      });
   }

   /**
    * Looks up the drawer and navigation views again, after initViews already did, and ties the
    * toolbar's navigation button to the drawer. syncState sets the indicator to match the drawer's
    * current open state, and every drawer item tap then reaches onNavigationItemSelected.
    */
   private void setupDrawer() {

      drawerLayout = findViewById(R.id.drawer_layout);

      ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer,
            R.string.close_drawer);
      drawerLayout.addDrawerListener(drawerToggle);
      drawerToggle.syncState();
      navigationView = findViewById(R.id.navigation_view);
      navigationView.setNavigationItemSelectedListener(this);
   }

   /**
    * Holds the four activity-result launchers, registered against the activity's registry when
    * this observer receives ON_CREATE. Each key string must be unique within the registry. Results
    * from the folder picker, the storage settings and the update flow go to the private handlers
    * below; the settings result is handled inline.
    */
   class ActivityResultLaunchers implements DefaultLifecycleObserver {
      private final ActivityResultRegistry registry;
      final HomeActivity host = HomeActivity.this;
      private ActivityResultLauncher<Intent> settingsLauncher;
      private ActivityResultLauncher<Intent> statusLauncher;
      private ActivityResultLauncher<Intent> storageLauncher;
      private ActivityResultLauncher<IntentSenderRequest> updateLauncher;


      ActivityResultLaunchers(ActivityResultRegistry registry) {
         this.registry = registry;
      }

      /**
       * Handles the folder picker result. An OK result whose tree URI decodes to a path ending in
       * '.Statuses' keeps persistable read and write access, then runs StartupDialogRunnable 200
       * ms later. Any other folder, or a result with no data, shows the 'Wrong folder' dialog,
       * whose OK is handled by PermissionDialogListener or PermissionDialogConfirmListener. A
       * cancelled picker does nothing.
       */
      private void onStatusResult(ActivityResult result) {
         if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
               Uri treeUri = result.getData().getData();
               try {
                  // Decoding turns %2F into '/' so the suffix check works on the readable path: a
                  // tree URI ending in %2F.Statuses decodes to one ending in /.Statuses and
                  // passes.
                  if (treeUri != null && URLDecoder.decode(treeUri
                        .toString(), "UTF-8").endsWith(".Statuses")) {
                     // Keep read and write access to the selected status folder.
                     getContentResolver()
                           .takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                     new Handler().postDelayed(new StartupDialogRunnable(this), 200L);
                  }
                  else {

                     new android.app.AlertDialog.Builder(HomeActivity.this)
                           .setTitle("Wrong folder")
                           .setMessage("You have selected wrong folder. Please select .Statuses folder to view Whatsapp Status.")
                           .setPositiveButton("OK",
                                 new PermissionDialogListener(this))
                           .create()
                           .show();
                  }
               } catch (UnsupportedEncodingException e) {
                  // UTF-8 is a charset every Java runtime must support, so this exception is not
                  // expected; it is rethrown as unchecked.
                  throw new RuntimeException(e);
               }
            }
            else {
               new android.app.AlertDialog.Builder(HomeActivity.this)
                     .setTitle("Wrong folder")
                     .setMessage("You have selected wrong folder. Please select .Statuses folder to view Whatsapp Status.")
                     .setPositiveButton("OK",
                           new PermissionDialogConfirmListener(this))
                     .create()
                     .show();
            }

         }
      }

      /**
       * An OK return from the storage settings screen runs PermissionCheckRunnable 200 ms later.
       * Any other result code does nothing here, which leaves the pending* flags set before the
       * launch to be handled by onResume.
       */
      private void onStorageResult(ActivityResult result) {
         if (result.getResultCode() == Activity.RESULT_OK) {

            new Handler().postDelayed(new PermissionCheckRunnable(this), 200L);
         }
      }

      /**
       * The update flow result is only logged, and only when the code is not RESULT_OK.
       */
      private static void onUpdateResult(ActivityResult result) {
         if (result.getResultCode() != Activity.RESULT_OK) {
            Log.e("Update flow failed", String.valueOf(result.getResultCode()));
         }
      }

      public void launchSettings(Intent data) {
         settingsLauncher.launch(data);
      }

      public void launchStatus(Intent data) {
         statusLauncher.launch(data);
      }

      public void launchStorage(Intent data) {
         storageLauncher.launch(data);
      }

      /**
       * Registers all four launchers. The settings handler, on OK and after 200 ms, continues if
       * the device is on API 33 or above or storage permission is held. checkStoragePermissions
       * re-requests the permissions when both are missing, so a denial here prompts again. It then
       * shows the downloading dialog the first time, or else refreshes the current tab, or builds
       * the tabs when none exist yet. Finally it marks the dialog as shown.
       */
      @Override
      public void onCreate(@NonNull LifecycleOwner owner) {
         settingsLauncher = registry.register("Sign", owner, new ActivityResultContracts.StartActivityForResult(),
               new ActivityResultCallback<ActivityResult>() {
                  @Override
                  public void onActivityResult(ActivityResult result) {
                     if (result.getResultCode() == Activity.RESULT_OK) {
                        new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || checkStoragePermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                 if (prefs.getBoolean("dialog", true)) {
                                    DownloadingDialogFragment.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(),
                                          "DownloadingFragment");
                                 }
                                 else {
                                    if (viewPager != null && pagerAdapter != null) {
                                       // Tabs 0 and 1 both get 'refresh' through the same
                                       // notifier; tab 3 and tab 2 get 'first_refresh'; tab 4 gets
                                       // nothing.
                                       if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
                                          AppConfig.notifyWhatsAppFragment(HomeActivity.this, "refresh", "WhatsApp");
                                       }
                                       else if (viewPager.getCurrentItem() == 3) {
                                          AppConfig.notifySavedFragment(HomeActivity.this, "first_refresh");
                                       }
                                       else if (viewPager.getCurrentItem() == 2) {
                                          AppConfig.notifyVideoFragment(HomeActivity.this, "first_refresh");

                                       }
                                    }
                                    else {
                                       loadHomeTabs();
                                       StoragePermissionHelper.checkPermission(viewPager, HomeActivity.this);
                                    }
                                 }
                                 SharedPreferences.Editor editor = prefs.edit();
                                 editor.putBoolean("dialog", false);
                                 editor.apply();
                              }
                           }
                        }, 200L);

                     }
                  }
               });
         statusLauncher = registry.register("Status", owner, new ActivityResultContracts.StartActivityForResult(),
               result -> onStatusResult(result));
         storageLauncher = registry.register("storage", owner, new ActivityResultContracts.StartActivityForResult(),
               result -> onStorageResult(result));

         updateLauncher =
               registry.register("update_app", owner, new ActivityResultContracts.StartIntentSenderForResult(),
                     result -> onUpdateResult(result));

      }
   }

   /**
    * Builds a plain-text share message from the app name and this package's store link, and lets
    * the user pick the target app from a chooser.
    */
   private void shareApp() {
      String shareBody = "Let me Recommend you this application " + getResources().getString(R.string.app_name) + " for more Status: http://play.google.com/store/apps/details?id=" + getPackageName();
      Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
      sharingIntent.setType("text/plain");
      sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
      sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
      startActivity(Intent.createChooser(sharingIntent, "Share via"));
   }

   /**
    * The dialog cannot be cancelled; its Grant button leads to requestNotificationPermission.
    */
   private void showNotificationRationaleDialog() {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setMessage(context.getResources().getString(R.string.check_not));
      alertDialogBuilder.setTitle(context.getResources().getString(R.string.privacy_alert));
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.setPositiveButton("Grant",
            this::requestNotificationPermission);
      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();
   }

   /**
    * Marks ads active and shows a spinner that cannot be cancelled. A loaded rewardedAd is reused
    * by posting InterstitialShowRunnable after 1000 ms; otherwise a new rewarded ad is loaded with
    * HomeRewardedAdLoadCallback. Both get the spinner and the is_no_ads flag. The builder has
    * already shown the spinner, so the re-show check below matters only if it was closed in the
    * meantime.
    */
   private void showAdThenOpen(boolean is_no_ads) {
      AdManager.setActive(true);
      KProgressHUD downloadDialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setMaxProgress(100)
            .setLabel(context.getResources().getString(R.string.ad_loading))
            .setDimAmount(0.5f)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .show();
      if (rewardedAd != null) {

         if (!this.isFinishing()) {
            if (downloadDialog != null) {
               if (!downloadDialog.isShowing()) {
                  downloadDialog.show();
               }
            }
         }
         new Handler().postDelayed(new InterstitialShowRunnable(this, downloadDialog, is_no_ads), 1000L);
      }
      else {
         AdRequest adRequest = new AdRequest.Builder().build();
         RewardedAd.load(context, AppConfig.rewarded_ad_id, adRequest, new HomeRewardedAdLoadCallback(this, downloadDialog, is_no_ads));
      }

   }

   /**
    * When the selection bar closes, the current tab is told to leave selection mode with 'back'.
    * Tab 2 gets no command.
    */
   @Override
   public void onDestroyActionMode(@NonNull ActionMode mode) {

      if (viewPager.getCurrentItem() == 0) {
         AppConfig.notifyWhatsAppFragment(HomeActivity.this, "back", "WhatsApp");
      }
      else if (viewPager.getCurrentItem() == 1) {
         AppConfig.notifyBusinessFragment(HomeActivity.this, "back", "WhatsApp");

      }
      else if (viewPager.getCurrentItem() == 3) {
         AppConfig.notifySavedFragment(HomeActivity.this, "back");

      }
   }

   /**
    * Single entry point for dialog results, chosen by fromfrag. 'language' re-localizes the
    * screen; 'remove_ads' and 'unlock_status' start billing flows; 'watch_ads' and 'no_ads' show a
    * rewarded ad; 'video_language' and 'popup' refresh tabs. Any other value opens the folder
    * picker. value is read only in the 'language' case.
    */
   @Override
   public void onDialogResult(String value, String fromfrag, Uri link) {

      if (fromfrag.equals("language")) {

         UserSession.setLanguage(value);
         // The stored context is replaced with the localized one, so every later getResources()
         // call in this method returns strings in the new language.
         context = LocaleHelper.setLocale(HomeActivity.this, value);
         titleText.setText(context.getResources().getString(R.string.title_pref));

         if (viewPager != null && pagerAdapter != null) {
            // Attaches a new mediator so the tab labels and icons are set again. This runs only
            // when the tabs already exist.
            new TabLayoutMediator(tabLayout, viewPager, false,
                  new TabLayoutMediator.TabConfigurationStrategy() {
                     @Override
                     public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                        // The labels resolve to 0 photo, 1 business, 2 video, 3 download and 4
                        // like; the icons resolve to 0 photo, 1 business, 2 video, 3 image and 4
                        // like.
                        int resid = position == 2 ? R.string.video :
                              position == 1 ? R.string.business :
                                    position == 4 ? R.string.like : position == 2 ? R.string.image :
                                          position == 3 ? R.string.download : R.string.photo;
                        tab.setText(resid);
                        int iconResId = position == 2 ? R.drawable.ic_outline_video :
                              position == 1 ? R.drawable.ic_outline_business :
                                    position == 4 ? R.drawable.ic_outline_like : position == 3 ? R.drawable.ic_outline_image :
                                          R.drawable.ic_outline_photo;
                        tab.setIcon(iconResId);
                     }
                  }).attach();

            // Drawer titles are set by position, so these indexes must follow the order of the
            // menu resource. The language entry alone is found by id.
            Menu menu = navigationView.getMenu();
            menu.getItem(0).setTitle(context.getResources().getString(R.string.status_saver));
            menu.getItem(1).setTitle(context.getResources().getString(R.string.app_name_business));
            menu.getItem(2).setTitle(context.getResources().getString(R.string.management));
            menu.getItem(3).setTitle(context.getResources().getString(R.string.applock_lock));
            menu.getItem(4).setTitle(context.getResources().getString(R.string.remove_ads));
            menu.getItem(5).setTitle(context.getResources().getString(R.string.ripple));
            menu.getItem(6).setTitle(context.getResources().getString(R.string.list_pref_start_page_title));
            menu.getItem(7).setTitle(context.getResources().getString(R.string.share));

            menu.getItem(8).setTitle(context.getResources().getString(R.string.proxy));
            menu.findItem(R.id.nav_language).setTitle(context.getResources().getString(R.string.language));

            if (toolbar != null) {
               toolbar.getMenu().findItem(R.id.downloading).setTitle(context.getResources().getString(R.string.ripple));
            }

            // All five notifiers receive the same 'language' command string.
            AppConfig.notifyWhatsAppFragment(this, fromfrag, "WhatsApp");
            AppConfig.notifyBusinessFragment(this, fromfrag, "WhatsApp");
            AppConfig.notifySavedFragment(this, fromfrag);
            AppConfig.notifyVideoFragment(this, fromfrag);
            AppConfig.notifyPostsFragment(this, fromfrag);

         }
      }
      else if (fromfrag.equals("remove_ads")) {
         // Without product details from the billing query, the tap starts no flow and does
         // nothing.
         if (noAdsDetails != null) {
            BillingFlowParams billingFlowParams =
                  BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                              ImmutableList.copyOf(
                                    new BillingFlowParams.ProductDetailsParams[]{
                                          BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(noAdsDetails)
                                                .build()
                                    }))
                        .build();

            // Launch billing flow.
            billingClient.launchBillingFlow(HomeActivity.this, billingFlowParams);
         }
      }
      else if (fromfrag.equals("unlock_status")) {
         if (unlockStatusDetails != null) {
            BillingFlowParams billingFlowParams =
                  BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                              ImmutableList.copyOf(
                                    new BillingFlowParams.ProductDetailsParams[]{
                                          BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(unlockStatusDetails)
                                                .build()
                                    }))
                        .build();

            // Launch billing flow.
            billingClient.launchBillingFlow(HomeActivity.this, billingFlowParams);
         }
      }
      else if (fromfrag.equals("watch_ads")) {
         showAdThenOpen(false);
      }
      else if (fromfrag.equals("no_ads")) {
         showAdThenOpen(true);
      }
      else if (fromfrag.equals("video_language")) {

         AppConfig.notifyVideoFragment(HomeActivity.this, fromfrag);

      }
      else if (fromfrag.equals("popup")) {
         // Refreshes the visible tab when the tabs exist, using the same index routing as the
         // settings handler but with 'first_refresh' for tabs 0 and 1. Otherwise the tabs are
         // built and the storage permission check is run again.
         if (viewPager != null && pagerAdapter != null) {
            if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
               AppConfig.notifyWhatsAppFragment(HomeActivity.this, "first_refresh", "WhatsApp");

            }
            else if (viewPager.getCurrentItem() == 3) {
               AppConfig.notifySavedFragment(HomeActivity.this, "first_refresh");

            }
            else if (viewPager.getCurrentItem() == 2) {
               AppConfig.notifyVideoFragment(HomeActivity.this, "first_refresh");

            }
         }
         else {
            loadHomeTabs();
            StoragePermissionHelper.checkPermission(viewPager, this);
         }

      }
      else {
         // Open the folder picker directly at the WhatsApp .Statuses folder.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
               StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
               StorageVolume primaryStorageVolume = storageManager.getPrimaryStorageVolume();
               Intent intent = primaryStorageVolume.createOpenDocumentTreeIntent();
               Uri initial = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
               // The volume's default initial URI is a root URI. Replacing /root/ with /document/
               // and appending the encoded path turns it into a document URI inside that volume,
               // where the picker opens. The choice is then checked in onStatusResult.
               Uri scheme = Uri.parse(initial.toString()
                     .replace("/root/", "/document/") + "%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses");
               intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, scheme);
               resultLaunchers.launchStatus(intent);
            } catch (ActivityNotFoundException unused) {
               Log.e("NOT", "Not Found");
            }

         }

      }
   }

   /**
    * Inflates the contextual menu. The download action is hidden when the long-pressed item came
    * from the DOWNLOAD source.
    */
   @Override
   public boolean onCreateActionMode(@NonNull ActionMode mode, Menu menu) {
      MenuInflater menuInflater = mode.getMenuInflater();
      menuInflater.inflate(R.menu.contextual_menu, menu);
      if (statusType == SourceType.DOWNLOAD) {
         MenuItem itemfav = menu.findItem(R.id.download);
         itemfav.setVisible(false);

      }
      return true;
   }

   @Override
   public void onDialogClosed() {
   }

   /**
    * Returning false tells the framework the menu was not changed, so nothing is rebuilt on
    * prepare.
    */
   @Override
   public boolean onPrepareActionMode(@NonNull ActionMode mode, Menu menu) {
      return false;
   }

   /**
    * Called by StoragePermissionHelper with the index of the tab whose permission was granted.
    * Each case refreshes only that tab, and only when the tabs exist. Tab 1 gets
    * 'check_permission' instead of 'first_refresh'. Positions outside 0 to 3 are ignored.
    */
   @Override
   public void onPermissionGranted(int position) {

      switch (position) {
         case 0:
            if (viewPager != null && pagerAdapter != null) {
               AppConfig.notifyWhatsAppFragment(HomeActivity.this, "first_refresh", "WhatsApp");

            }
            break;
         case 1:
            if (viewPager != null && pagerAdapter != null) {
               AppConfig.notifyBusinessFragment(HomeActivity.this, "check_permission", "WhatsApp");
            }
            break;

         case 2:
            if (viewPager != null && pagerAdapter != null) {
               AppConfig.notifyVideoFragment(HomeActivity.this, "first_refresh");

            }
            break;
         case 3:
            if (viewPager != null && pagerAdapter != null) {
               AppConfig.notifySavedFragment(HomeActivity.this, "first_refresh");

            }
            break;

      }


   }

   /**
    * Returns true unless both permissions are denied, so holding either one is enough. When both
    * are denied it shows an explanation first, if the system asks for a rationale for both, or
    * else requests them directly; either way it uses request code 110 and returns false. The
    * answer arrives later in onRequestPermissionsResult.
    */
   public boolean checkStoragePermissions(String writepermission, String readpermission) {
      int writepermissionCheck = ContextCompat.checkSelfPermission(this,
            readpermission);
      int readpermissionCheck = ContextCompat.checkSelfPermission(this,
            writepermission);

      if (writepermissionCheck != PackageManager.PERMISSION_GRANTED && readpermissionCheck != PackageManager.PERMISSION_GRANTED) {
         if (ActivityCompat.shouldShowRequestPermissionRationale(this,
               readpermission) && ActivityCompat.shouldShowRequestPermissionRationale(this,
               writepermission)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("Storage permission is required for status. Please allow to continue!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  //Prompt the user once explanation has been shown
                  ActivityCompat.requestPermissions(HomeActivity
                              .this,
                        new String[]{readpermission, writepermission},
                        110);

               }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

         }
         else {

            //just request the permission
            ActivityCompat.requestPermissions(this,
                  new String[]{readpermission, writepermission},
                  110);
         }
         return false;
      }
      else {


         //You already have the permission, just go ahead.
         return true;
      }
   }

   @Override
   public void onSelectionModeChanged(boolean enabled) {
   }

   @Override
   public void onItemLongClicked(ArrayList<StatusItem> list, int position) {
      // Records the source of the long-pressed item before starting the selection bar, so
      // onCreateActionMode can decide whether to show the download action.
      statusType = list.get(position).getSourceType();
      startSelectionMode();
   }

   /**
    * Copies the fragment's selection and shows its size as the bar title. An empty selection
    * finishes the bar and sets actionMode to null, so the next long press starts a fresh one.
    * Nothing happens when no bar is open.
    */
   @Override
   public void onSelectionChanged(HashMap<String, StatusItem> list, int position) {
      selectedItems.clear();
      selectedItems.putAll(list);

      if (actionMode != null) {
         if (selectedItems.size() > 0) {
            actionMode.setTitle(String.valueOf(selectedItems.size()));
         }
         else {
            actionMode.setTitle("");
            actionMode.finish();
            actionMode = null;

         }
      }
   }

   /**
    * Forwards delete, save and share to the current tab by index: 0, 1 or 3, with nothing sent for
    * tab 2. Save also tries an interstitial for the THUMB_CLICK placement, with a callback that
    * ignores both outcomes. Unknown items return false so the framework can handle them.
    */
   @SuppressLint("NonConstantResourceId")
   @Override
   public boolean onActionItemClicked(@NonNull ActionMode mode, @NonNull MenuItem item) {

      switch (item.getItemId()) {
         case R.id.delete:

            if (viewPager.getCurrentItem() == 0) {
               AppConfig.notifyWhatsAppFragment(HomeActivity.this, "delete", "WhatsApp");

            }
            else if (viewPager.getCurrentItem() == 1) {
               AppConfig.notifyBusinessFragment(HomeActivity.this, "delete", "WhatsApp");

            }
            else if (viewPager.getCurrentItem() == 3) {
               AppConfig.notifySavedFragment(HomeActivity.this, "delete");

            }

            break;
         case R.id.download:
            if (viewPager.getCurrentItem() == 0) {
               AppConfig.notifyWhatsAppFragment(HomeActivity.this, "save", "WhatsApp");

            }
            else if (viewPager.getCurrentItem() == 1) {
               AppConfig.notifyBusinessFragment(HomeActivity.this, "save", "WhatsApp");

            }
            else if (viewPager.getCurrentItem() == 3) {
               AppConfig.notifySavedFragment(HomeActivity.this, "save");

            }
            AdManager.setAdCallback(new AdCallback() {
               @Override
               public void onAdClosed() {

               }

               @Override
               public void onAdFailed(int no_of_click) {

               }
            });
            // Passes the configured ad interval and the Unity interstitial flag; whether an ad
            // actually shows is decided inside AdManager.
            AdManager.showInterstitial(this, AdPlacement.THUMB_CLICK, AppConfig.ads_interval, AppConfig.is_interstitial_Unity);
            break;
         case R.id.share:
            if (viewPager.getCurrentItem() == 0) {
               AppConfig.notifyWhatsAppFragment(HomeActivity.this, "share", "WhatsApp");

            }
            else if (viewPager.getCurrentItem() == 1) {
               AppConfig.notifyBusinessFragment(HomeActivity.this, "share", "WhatsApp");
            }
            else if (viewPager.getCurrentItem() == 3) {

               AppConfig.notifySavedFragment(HomeActivity.this, "share");
            }

            break;
         default:
            return false;
      }
      return true;
   }

   @Override
   public void onNavigateToTab(ArrayList<StatusItem> list, int position) {
      // Jumps the pager to the tab index given by the fragment; the list argument is not read.
      if (viewPager != null) {
         viewPager.setCurrentItem(position);
      }

   }

   @Override
   public void onClick(View v) {
      // The floating button opens login while UserSession has no user id, and the add-post screen
      // once one is stored.
      if (v.getId() == R.id.fab) {
         if (UserSession.getUserId().isEmpty()) {
            // not logged in yet
            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
         }
         else {
            //for user create post list
            startActivity(new Intent(HomeActivity.this, AddPostActivity.class));
         }
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_home);

      // Ties the launchers to this activity's lifecycle. Their registration runs when ON_CREATE is
      // dispatched, which is before STARTED, as the result registry requires.
      overridePendingTransition(R.anim.right_in, R.anim.left_out);
      resultLaunchers = new ActivityResultLaunchers(getActivityResultRegistry());
      getLifecycle().addObserver(resultLaunchers);
      // Observing the process lifecycle makes onMoveToForeground run each time the whole app
      // returns to the foreground. onDestroy removes this observer.
      ProcessLifecycleOwner.get()
            .getLifecycle()
            .addObserver(this);
      appOpenManager = new AppOpenManager();
      appOpenManager.loadAd(
            this,
            new AdLoadListener() {
               @Override
               public void onComplete() {
               }
            });
      // An empty stored language keeps the activity as context; any other value is applied through
      // LocaleHelper before any resources are read.
      if (UserSession.getLanguage().isEmpty()) {
         context = HomeActivity.this;
      }
      else {
         context = LocaleHelper.setLocale(HomeActivity.this, UserSession.getLanguage());
      }

      analytics = new ApiClient(HomeActivity.this, this);
      // Play Billing requires enablePendingPurchases when the client is built. Purchase results
      // arrive in purchasesListener, and the connection is opened further down.
      billingClient = BillingClient.newBuilder(HomeActivity.this)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build();

      // initViews must run before setSupportActionBar, because that call needs the toolbar it
      // looks up.
      initViews();
      setSupportActionBar(toolbar);


      prefs = getSharedPreferences(helpDialogKey, Context.MODE_PRIVATE);

      // Back handling closes an open drawer first. On tab 0, a second press within 2 seconds exits
      // the whole app; when the tabs exist, tab 0 also gets 'back' so any selection ends. On other
      // tabs, back returns to tab 0, first sending 'back' to tab 1 or 3 while a selection bar
      // exists.
      getOnBackPressedDispatcher().addCallback(
            this,
            new OnBackPressedCallback(true) {
               @Override
               public void handleOnBackPressed() {

                  if (pagerAdapter != null) {
                     if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                     }
                     else {
                        if (viewPager.getCurrentItem() == 0) {
                           AppConfig.notifyWhatsAppFragment(HomeActivity.this, "back", "WhatsApp");
                           if (backPressedOnce) {
                              // The app-open ad is dropped before exiting. finishAffinity closes
                              // this task's activities and System.exit then ends the process.
                              appOpenManager.appOpenAd = null;

                              finishAffinity();
                              System.exit(0);
                           }
                           else {
                              backPressedOnce = true;
                              Toast.makeText(HomeActivity.this, "Press back again to Exit", Toast.LENGTH_SHORT).show();

                              new Handler().postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                    backPressedOnce = false;
                                 }
                              }, 2000);
                           }
                        }
                        else if (viewPager.getCurrentItem() == 1 && actionMode != null) {

                           AppConfig.notifyBusinessFragment(HomeActivity.this, "back", "WhatsApp");
                           viewPager.setCurrentItem(0);

                        }
                        else if (viewPager.getCurrentItem() == 3 && actionMode != null) {
                           AppConfig.notifySavedFragment(HomeActivity.this, "back");

                           viewPager.setCurrentItem(0);

                        }
                        else {
                           viewPager.setCurrentItem(0);
                        }
                     }
                  }
                  else {
                     if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                     }
                     else {
                        if (viewPager.getCurrentItem() == 0) {

                           if (backPressedOnce) {
                              appOpenManager.appOpenAd = null;

                              finishAffinity();
                              System.exit(0);
                           }
                           else {
                              backPressedOnce = true;
                              Toast.makeText(HomeActivity.this, "Press back again to Exit", Toast.LENGTH_SHORT).show();

                              new Handler().postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                    backPressedOnce = false;
                                 }
                              }, 2000);
                           }
                        }
                        else {
                           viewPager.setCurrentItem(0);
                        }
                     }
                  }
               }
            });

      // Once billing connects, both one-time products are queried. The response fills noAdsDetails
      // for 'no_ads' and unlockStatusDetails for the other id. Until the response arrives, the
      // purchase dialogs show an empty price.
      billingClient.startConnection(new BillingClientStateListener() {
         @Override
         public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
               // The BillingClient is ready. You can query purchases and product details here.
               List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
               productList.add(QueryProductDetailsParams.Product.newBuilder()
                     .setProductId("no_ads")
                     .setProductType(BillingClient.ProductType.INAPP)
                     .build());
               productList.add(QueryProductDetailsParams.Product.newBuilder()
                     .setProductId("unlock_business_status")
                     .setProductType(BillingClient.ProductType.INAPP)
                     .build());

               QueryProductDetailsParams queryProductDetailsParams =
                     QueryProductDetailsParams.newBuilder()
                           .setProductList(
                                 productList)
                           .build();

               billingClient.queryProductDetailsAsync(
                     queryProductDetailsParams,
                     new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                           if (!productDetailsList.isEmpty()) {
                              Log.e("LIST", productDetailsList.toString());
                              for (ProductDetails productDetails1 : productDetailsList) {
                                 // Any id other than 'no_ads' lands in unlockStatusDetails, which
                                 // is correct as long as only these two ids are queried.
                                 if ((productDetails1.getProductId()).equals("no_ads")) {
                                    noAdsDetails = productDetails1;
                                 }
                                 else {
                                    unlockStatusDetails = productDetails1;

                                 }

                              }
                           }
                           else {
                              Log.i(LOG_TAG, "onProductDetailsResponse: No products");
                           }
                        }
                     }
               );
            }
         }

         @Override
         public void onBillingServiceDisconnected() {
         }
      });

      setupDrawer();

      // Start-up branch. A non-empty status_idea_id opens StatusActivity with the extra 'is' set
      // to true. Otherwise a non-empty qureka_ad opens qureka_url in a custom tab, pinned to the
      // browser package when isPackageInstalled finds it, and reports the click. Only when neither
      // applies is the in-app update check set up.
      if (!AppConfig.status_idea_id.isEmpty()) {
         Intent intent = new Intent(HomeActivity.this, StatusActivity.class);
         intent.putExtra("is", true);
         startActivity(intent);
      }
      else if (!AppConfig.qureka_ad.isEmpty()) {
         try {
            if (isPackageInstalled("com.android.chrome")) {
               CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();//launch browser with custom chrome tabs api
               builder.setToolbarColor(getResources().getColor(R.color.shortcut));
               CustomTabsIntent customTabsIntent = builder.build();
               customTabsIntent.intent.setPackage("com.android.chrome");
               customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               customTabsIntent.launchUrl(HomeActivity.this, Uri.parse(AppConfig.qureka_url));

            }
            else {
               CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();//launch browser with custom chrome tabs api
               builder.setToolbarColor(getResources().getColor(R.color.shortcut));
               CustomTabsIntent customTabsIntent = builder.build();
               customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               customTabsIntent.launchUrl(HomeActivity.this, Uri.parse(AppConfig.qureka_url));
            }
            analytics.request(ApiEndpoints.QUREKA_ANALYTICS, "qureka_add_click", false);
         } catch (Exception ex) {
            ex.printStackTrace();
         }

      }
      else {

         setupUpdates();

      }

      // Consent, tab loading and the storage permission check run on every start-up path, after
      // the branch above.
      requestConsentInfo();

      loadHomeTabs();

      StoragePermissionHelper.checkPermission(viewPager, this);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.main, menu);
      MenuItem noAdsItem = menu.findItem(R.id.no_ads);
      // The no-ads toolbar item is visible only when the three AppConfig flags hold and the
      // package checked here is installed.
      noAdsItem.setVisible(AppConfig.is_rewarded_Admob && AppConfig.is_interstitial_Admob && AppConfig.show_no_ads_menu_option && isPackageInstalled("com.whatsapp"));

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      int id = item.getItemId();

      // Both dialog items are shown through the fragment manager of the stored context, which must
      // therefore be a FragmentActivity.
      if (id == R.id.downloading) {
         DownloadingDialogFragment.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), "DownloadingFragment");
         return true;
      }
      else if (id == R.id.no_ads) {

         RemoveAdsDialogFragment removeAdsDialogFragment = RemoveAdsDialogFragment.newInstance();
         Bundle bundle = new Bundle();
         if (noAdsDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails controls = noAdsDetails.getOneTimePurchaseOfferDetails();
            // The product is queried as INAPP, which carries one-time offer details;
            // requireNonNull turns their absence into an immediate NullPointerException.
            Objects.requireNonNull(controls);
            bundle.putString("price", controls.getFormattedPrice());
         }
         else {
            bundle.putString("price", "");
         }
         removeAdsDialogFragment.setArguments(bundle);
         removeAdsDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "RemoveAdsDialogFragment");
         return true;
      }
      else if (id == R.id.unlock_business_status) {
         // The business unlock needs the business app installed. Users who have not bought it see
         // the purchase dialog with its price, while the others go straight to
         // BusinessStatusActivity.
         if (isPackageInstalled("com.whatsapp.w4b")) {
            if (AppConfig.is_show_business_dialog) { //for business status purchase
               UnlockBusinessStatusDialogFragment unlockStatusDialogFragment = UnlockBusinessStatusDialogFragment.newInstance();
               Bundle bundle = new Bundle();
               if (unlockStatusDetails != null) {
                  ProductDetails.OneTimePurchaseOfferDetails controls = unlockStatusDetails.getOneTimePurchaseOfferDetails();
                  Objects.requireNonNull(controls);
                  bundle.putString("price", controls.getFormattedPrice());
               }
               else {
                  bundle.putString("price", "");
               }
               unlockStatusDialogFragment.setArguments(bundle);
               unlockStatusDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "UnlockBusinessStatusDialogFragment");

            }
            else {
               startActivity(new Intent(HomeActivity.this, BusinessStatusActivity.class));
            }
         }
         else {
            Toast.makeText(context, context.getResources().getString(R.string.app_business_install), Toast.LENGTH_SHORT).show();
         }
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      // Before leaving, ads are marked inactive and AppConfig.needs_refresh records whether status
      // access exists, so onResume can refresh tab 0. On API 30 and above this means one of the
      // first two persisted URI grants decodes to a path containing the media folder. Otherwise
      // both legacy storage permissions must be granted.
      AdManager.setActive(false);
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
         try {
            // The app can read from one of the status folders
            AppConfig.needs_refresh = (getContentResolver()
                  .getPersistedUriPermissions()
                  .size() > 0
                  && URLDecoder.decode(getContentResolver()
                        .getPersistedUriPermissions()
                        .get(0)
                        .getUri()
                        .toString(), "UTF-8")
                  .contains("com.whatsapp/WhatsApp/Media")) || (getContentResolver()
                  .getPersistedUriPermissions()
                  .size()
                  > 1
                  && URLDecoder.decode(getContentResolver()
                        .getPersistedUriPermissions()
                        .get(1)
                        .getUri()
                        .toString(), "UTF-8")
                  .contains("com.whatsapp/WhatsApp/Media"));

         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }

      }
      else {
         AppConfig.needs_refresh = ContextCompat.checkSelfPermission(this,
               Manifest.permission.READ_EXTERNAL_STORAGE)
               == PackageManager.PERMISSION_GRANTED
               && ContextCompat.checkSelfPermission(this,
               Manifest.permission.WRITE_EXTERNAL_STORAGE)
               == PackageManager.PERMISSION_GRANTED;
      }
      super.onPause();
   }

   /**
    * Each request code is handled separately. A grant refreshes the matching tab. A permanent
    * denial, meaning denied with no rationale to show, offers the app settings screen and sets one
    * pending* flag so onResume knows which tab to refresh on return. A denial that can still be
    * asked again, or an empty result from a cancelled request, does nothing more.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      switch (requestCode) {

         // Code 879: a grant refreshes tab 1 through notifyBusinessFragment; the settings route
         // sets pendingMediaRefresh, which onResume maps to the same fragment.
         case 879: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               AppConfig.notifyBusinessFragment(HomeActivity.this, "refresh", "WhatsApp");
            }
            else {
               readDenied = false;
               if (grantResults.length > 0) {
                  String permission = permissions[0];
                  if (grantResults[0] == PackageManager.PERMISSION_DENIED
                        && !shouldShowRequestPermissionRationale(
                        permission)) {

                     // "Never ask again": send the user to the app settings.
                     readDenied = false;
                     AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                     builder.setCancelable(true);
                     builder.setTitle("Permission necessary");
                     builder.setMessage("Storage permission is required for status. Please allow to continue!");
                     builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           Intent intent = new Intent(
                                 Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                           Uri uri = Uri.fromParts("package", getPackageName(), null);
                           intent.setData(uri);
                           pendingReadRefresh = false;

                           pendingMediaRefresh = true;
                           pendingWriteRefresh = false;
                           pendingFirstRefresh = false;
                           resultLaunchers.launchStorage(intent);
                        }
                     });

                     AlertDialog alertDialog = builder.create();
                     alertDialog.show();


                  }
               }

            }
            break;
         }
         // Code 225 is the notification request made in requestNotificationPermission. A grant may
         // lead to a review request. The settings route uses plain startActivity, so no pending
         // flag or result callback follows.
         case 225: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               if (AppConfig.show_in_app_review) {
                  maybeRequestReview();
               }
            }
            else {
               if (grantResults.length > 0) {
                  String permission = permissions[0];
                  if (grantResults[0] == PackageManager.PERMISSION_DENIED
                        && !shouldShowRequestPermissionRationale(
                        permission)) {

                     // "Never ask again": send the user to the app settings.
                     AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                     builder.setCancelable(true);
                     builder.setTitle("Permission necessary");
                     builder.setMessage("Notification permission is required for status. Please allow to continue!");
                     builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           Intent intent = new Intent(
                                 Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                           Uri uri = Uri.fromParts("package", getPackageName(), null);
                           intent.setData(uri);
                           startActivity(intent);
                        }
                     });

                     AlertDialog alertDialog = builder.create();
                     alertDialog.show();


                  }
               }
            }
            break;
         }
         // Code 627: a grant refreshes the video tab; the settings route sets pendingFirstRefresh,
         // which onResume maps to the video fragment.
         case 627: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               AppConfig.notifyVideoFragment(HomeActivity.this, "first_refresh");
            }
            else {
               writeDenied = false;
               if (grantResults.length > 0) {
                  String permission = permissions[0];
                  if (grantResults[0] == PackageManager.PERMISSION_DENIED
                        && !shouldShowRequestPermissionRationale(
                        permission)) {

                     // "Never ask again": send the user to the app settings.
                     writeDenied = false;
                     AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                     builder.setCancelable(true);
                     builder.setTitle("Permission necessary");
                     builder.setMessage("Storage permission is required for status. Please allow to continue!");
                     builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           Intent intent = new Intent(
                                 Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                           Uri uri = Uri.fromParts("package", getPackageName(), null);
                           intent.setData(uri);
                           pendingReadRefresh = false;
                           pendingMediaRefresh = false;
                           pendingWriteRefresh = false;
                           pendingFirstRefresh = true;

                           resultLaunchers.launchStorage(intent);
                        }
                     });

                     AlertDialog alertDialog = builder.create();
                     alertDialog.show();


                  }

               }
            }
            break;
         }
         // Code 569: a grant refreshes the saved tab; the settings route sets pendingWriteRefresh,
         // which onResume maps to the saved fragment.
         case 569: {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               AppConfig.notifySavedFragment(HomeActivity.this, "first_refresh");
            }
            else {
               mediaDenied = false;
               if (grantResults.length > 0) {
                  String permission = permissions[0];
                  if (grantResults[0] == PackageManager.PERMISSION_DENIED
                        && !shouldShowRequestPermissionRationale(
                        permission)) {

                     // "Never ask again": send the user to the app settings.
                     readDenied = false;
                     AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                     builder.setCancelable(true);
                     builder.setTitle("Permission necessary");
                     builder.setMessage("Storage permission is required for status. Please allow to continue!");
                     builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           Intent intent = new Intent(
                                 Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                           Uri uri = Uri.fromParts("package", getPackageName(), null);
                           intent.setData(uri);
                           pendingReadRefresh = false;
                           pendingMediaRefresh = false;
                           pendingWriteRefresh = true;
                           pendingFirstRefresh = false;

                           resultLaunchers.launchStorage(intent);
                        }
                     });

                     AlertDialog alertDialog = builder.create();
                     alertDialog.show();


                  }

               }
            }
            break;
         }
         // Code 136: a grant refreshes tab 0; the settings route sets pendingReadRefresh, which
         // onResume maps to the same fragment.
         case 136: {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               AppConfig.notifyWhatsAppFragment(HomeActivity.this, "refresh", "WhatsApp");
            }
            else {
               storageDenied = false;
               if (grantResults.length > 0) {
                  String permission = permissions[0];
                  if (grantResults[0] == PackageManager.PERMISSION_DENIED
                        && !shouldShowRequestPermissionRationale(
                        permission)) {

                     // "Never ask again": send the user to the app settings.
                     readDenied = false;
                     AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                     builder.setCancelable(true);
                     builder.setTitle("Permission necessary");
                     builder.setMessage("Storage permission is required for status. Please allow to continue!");
                     builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           Intent intent = new Intent(
                                 Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                           Uri uri = Uri.fromParts("package", getPackageName(), null);
                           intent.setData(uri);
                           pendingReadRefresh = true;
                           pendingMediaRefresh = false;
                           pendingWriteRefresh = false;
                           pendingFirstRefresh = false;

                           resultLaunchers.launchStorage(intent);
                        }
                     });

                     AlertDialog alertDialog = builder.create();
                     alertDialog.show();


                  }

               }

            }
            break;
         }
         // Code 110 comes from checkStoragePermissions. A grant only sets pendingRefresh, which
         // onResume handles when the activity resumes after the permission dialog closes.
         case 110: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               pendingRefresh = true;
            }
            else if (grantResults.length > 0) {
               String permission = permissions[0];
               if (grantResults[0] == PackageManager.PERMISSION_DENIED
                     && !shouldShowRequestPermissionRationale(
                     permission)) {

                  // "Never ask again": send the user to the app settings.
                  readDenied = false;
                  AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                  builder.setCancelable(true);
                  builder.setTitle("Permission necessary");
                  builder.setMessage("Storage permission is required for status. Please allow to continue!");
                  builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                              Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        storageDenied = false;
                        readDenied = true;
                        mediaDenied = false;
                        // Unlike the other cases, this route goes through settingsLauncher, so its
                        // result callback can refresh the tabs when the settings screen returns
                        // OK.
                        resultLaunchers.launchSettings(intent);
                     }
                  });

                  AlertDialog alertDialog = builder.create();
                  alertDialog.show();
               }
            }
            break;
         }
      }
   }

   @Override
   protected void onResume() {
      // Runs in this order: re-check for a downloaded update, handle at most one pending flag in
      // the order pendingRefresh, pendingWriteRefresh, pendingReadRefresh, pendingMediaRefresh,
      // pendingFirstRefresh, and then handle the needs_refresh value recorded by onPause. Only
      // pendingRefresh is reset here; the other four stay set and are checked again on each later
      // resume.
      super.onResume();
      AdManager.setActive(true);
      if (updateManager != null) {
         updateManager.getAppUpdateInfo().addOnSuccessListener(info -> onUpdateState(info));
      }

      titleText.setVisibility(View.GONE);

      if (pendingRefresh) {
         pendingRefresh = false;
         // On API 30 and above, access comes from the folder grant, so the tab is refreshed
         // without a runtime permission check. On older versions the downloading dialog is offered
         // the first time before refreshing.
         if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (viewPager != null && pagerAdapter != null) {
               if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
                  AppConfig.notifyWhatsAppFragment(HomeActivity.this, "refresh", "WhatsApp");
               }
               else if (viewPager.getCurrentItem() == 3) {
                  AppConfig.notifySavedFragment(HomeActivity.this, "first_refresh");

               }
               else if (viewPager.getCurrentItem() == 2) {
                  AppConfig.notifyVideoFragment(HomeActivity.this, "first_refresh");
               }
            }
            else {
               loadHomeTabs();
               StoragePermissionHelper.checkPermission(viewPager, this);
            }
         }
         else {
            if (prefs.getBoolean("dialog", true)) {
               DownloadingDialogFragment.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), "DownloadingFragment");

            }
            SharedPreferences.Editor prefsEditor1 = prefs.edit();
            prefsEditor1.putBoolean("dialog", false);
            prefsEditor1.apply();
            pendingRefresh = false;
            if (viewPager != null && pagerAdapter != null) {
               if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
                  AppConfig.notifyWhatsAppFragment(HomeActivity.this, "refresh", "WhatsApp");
               }
               else if (viewPager.getCurrentItem() == 3) {
                  AppConfig.notifySavedFragment(HomeActivity.this, "first_refresh");

               }
               else if (viewPager.getCurrentItem() == 2) {
                  AppConfig.notifyVideoFragment(HomeActivity.this, "first_refresh");

               }
            }
            else {
               loadHomeTabs();
               StoragePermissionHelper.checkPermission(viewPager, this);
            }
         }
      }
      else if (pendingWriteRefresh) {

         if (viewPager != null && pagerAdapter != null) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

               AppConfig.notifySavedFragment(HomeActivity.this, "first_refresh");
            }
            else {
               // Before API 30 a refresh is sent only when both legacy storage permissions are now
               // granted, so returning from settings without granting them changes nothing.
               if (ContextCompat.checkSelfPermission(this,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                     ContextCompat.checkSelfPermission(this,
                           Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                  AppConfig.notifySavedFragment(HomeActivity.this, "first_refresh");
               }
            }

         }
      }
      else if (pendingReadRefresh) {

         if (viewPager != null && pagerAdapter != null) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

               AppConfig.notifyWhatsAppFragment(HomeActivity.this, "refresh", "WhatsApp");

            }
            else {
               if (ContextCompat.checkSelfPermission(this,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                     ContextCompat.checkSelfPermission(this,
                           Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                  AppConfig.notifyWhatsAppFragment(HomeActivity.this, "refresh", "WhatsApp");
               }
            }

         }
      }
      else if (pendingMediaRefresh) {

         if (viewPager != null && pagerAdapter != null) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

               AppConfig.notifyBusinessFragment(HomeActivity.this, "refresh", "WhatsApp");

            }
            else {
               if (ContextCompat.checkSelfPermission(this,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                     ContextCompat.checkSelfPermission(this,
                           Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                  AppConfig.notifyBusinessFragment(HomeActivity.this, "refresh", "WhatsApp");

               }
            }

         }
      }
      else if (pendingFirstRefresh) {

         if (viewPager != null && pagerAdapter != null) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

               AppConfig.notifyVideoFragment(HomeActivity.this, "first_refresh");

            }
            else {
               if (ContextCompat.checkSelfPermission(this,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                     ContextCompat.checkSelfPermission(this,
                           Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                  AppConfig.notifyVideoFragment(HomeActivity.this, "first_refresh");

               }
            }

         }
      }
      System.out.println("REFRESH:::" + AppConfig.needs_refresh);
      // needs_refresh was computed in onPause. It is reset only after a refresh is sent, so a
      // resume without access leaves it set for the next onPause to recompute.
      if (viewPager != null && pagerAdapter != null && AppConfig.needs_refresh) {

         try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
               // The app can read from one of the status folders
               if ((
                     getContentResolver()
                           .getPersistedUriPermissions()
                           .size() > 0
                           && URLDecoder.decode(getContentResolver()
                           .getPersistedUriPermissions()
                           .get(0)
                           .getUri()
                           .toString(), "UTF-8")
                           .contains("com.whatsapp/WhatsApp/Media")) || (getContentResolver()
                     .getPersistedUriPermissions()
                     .size()
                     > 1
                     && URLDecoder.decode(getContentResolver()
                           .getPersistedUriPermissions()
                           .get(1)
                           .getUri()
                           .toString(), "UTF-8")
                     .contains("com.whatsapp/WhatsApp/Media"))) {

                  AppConfig.notifyWhatsAppFragment(HomeActivity.this, "refresh", "WhatsApp");
                  AppConfig.needs_refresh = false;
               }
            }
            else {
               if (ContextCompat.checkSelfPermission(this,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                     ContextCompat.checkSelfPermission(this,
                           Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                  AppConfig.notifyWhatsAppFragment(HomeActivity.this, "refresh", "WhatsApp");
                  AppConfig.needs_refresh = false;
               }
            }
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   protected void onStart() {
      super.onStart();

   }

   /**
    * Runs on the process's ON_START, each time the app as a whole comes to the foreground, and
    * loads a fresh app-open ad with a completion listener that does nothing.
    */
   @OnLifecycleEvent(Lifecycle.Event.ON_START)
   protected void onMoveToForeground() {

      if (appOpenManager != null) {
         appOpenManager.loadAd(
               this,
               new AdLoadListener() {

                  @Override
                  public void onComplete() {

                  }
               });

      }
   }

   @Override
   protected void onDestroy() {
      // The process lifecycle outlives this activity, so the observer is removed to drop the
      // reference to it.
      ProcessLifecycleOwner.get()
            .getLifecycle()
            .removeObserver(this);
      super.onDestroy();
   }

   /**
    * While PrefKey.MORE_APP_OFF is true, each call adds one to the MORE_APP counter. When the
    * counter reaches AppConfig.MORE_APP_COUNTER and AppConfig.MORE_APP is on, MoreAppFragment is
    * shown and the counter reset to 0. With the counter at 3 and starting from 0, calls store 1, 2
    * and 3, and the third call shows the dialog and stores 0. The method then loads ads and builds
    * the tabs.
    */
   public void loadHomeTabs() {

      morePrefs = HomeActivity.this.getSharedPreferences(adsRatioPrefsName, Context.MODE_PRIVATE);
      prefsEditor = morePrefs.edit();
      if (UserSession.getBoolean(PrefKey.MORE_APP_OFF)) {
         prefsEditor.putInt(AdPlacement.MORE_APP.name(), morePrefs.getInt(AdPlacement.MORE_APP.name(), 0) + 1);

      }
      prefsEditor.apply();
      if (UserSession.getBoolean(PrefKey.MORE_APP_OFF)) {
         if (morePrefs.getInt(AdPlacement.MORE_APP.name(), 0) >= AppConfig.MORE_APP_COUNTER && AppConfig.MORE_APP) {
            MoreAppFragment moreAppDialog = MoreAppFragment.newInstance();
            moreAppDialog.show(getSupportFragmentManager(), "MoreAppFragment");
            prefsEditor.putInt(AdPlacement.MORE_APP.name(), 0);
            prefsEditor.apply();
         }

      }

      AdManager.loadAds((Activity) context);
      // A new single-thread executor is made for each call and shut down right after the task is
      // submitted, so its thread ends once the adapter is built.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
      executor.execute(new Runnable() {
         @Override
         public void run() {


            // The adapter is built off the main thread; only the view work below is posted back to
            // the main looper.
            pagerAdapter = new HomePagerAdapter(HomeActivity.this);


            handler.post(new Runnable() {
               @Override
               public void run() {
                  viewPager.setAdapter(pagerAdapter);
                  new TabLayoutMediator(tabLayout, viewPager, false,
                        new TabLayoutMediator.TabConfigurationStrategy() {
                           @Override
                           public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                              int resid = position == 2 ? R.string.video :
                                    position == 1 ? R.string.business :
                                          position == 4 ? R.string.like : position == 2 ? R.string.image :
                                                position == 3 ? R.string.download : R.string.photo;
                              tab.setText(resid);
                              int iconResId = position == 2 ? R.drawable.ic_outline_video :
                                    position == 1 ? R.drawable.ic_outline_business :
                                          position == 4 ? R.drawable.ic_outline_like : position == 3 ? R.drawable.ic_outline_image :
                                                R.drawable.ic_outline_photo;
                              tab.setIcon(iconResId);
                           }
                        }).attach();

                  // An offscreen limit equal to the page count keeps every page created once the
                  // adapter is attached.
                  viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());
                  // On API 33 and above without notification permission, the rationale dialog
                  // comes first; otherwise a review may be requested. A grant of request 225 takes
                  // the same review path later.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(HomeActivity.this,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                     showNotificationRationaleDialog();
                  }
                  else {
                     if (AppConfig.show_in_app_review) {
                        maybeRequestReview();
                     }
                  }


                  // A non-empty is_restore_position jumps once to page 4 and is then cleared. The
                  // jump happens only when the adapter has five pages.
                  if (!AppConfig.is_restore_position.isEmpty()) {
                     if (pagerAdapter.getItemCount() == 5) {
                        viewPager.setCurrentItem(4);
                        AppConfig.is_restore_position = "";
                     }
                  }
                  // A non-empty is_screen_activity_key jumps to page 2 after 100 ms and is then
                  // cleared, again only with five pages.
                  new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        if (!AppConfig.is_screen_activity_key.isEmpty()) {
                           if (pagerAdapter.getItemCount() == 5) {
                              viewPager.setCurrentItem(2);
                              AppConfig.is_screen_activity_key = "";
                           }
                        }
                     }
                  }, 100);

                  // After ten app opens with ads, offer the tired-of-ads dialog.
                  if (AppConfig.is_interstitial_Unity) {
                     // With the Unity interstitial flag on, IS_ADS_OPEN counts tab loads. Starting
                     // from 0, ten loads raise it to 10, and the eleventh shows the dialog, stores
                     // 0 and returns before adding one, so counting restarts from 0.
                     if (UserSession.getInt(PrefKey.IS_ADS_OPEN) >= 10) {
                        TiredAdsDialogFragment tiredAdsDialogFragment = TiredAdsDialogFragment.newInstance();

                        tiredAdsDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "TiredAdsDialogFragment");
                        UserSession.putInt(PrefKey.IS_ADS_OPEN, 0);
                        return;
                     }
                  }

                  if (AppConfig.is_interstitial_Unity) {
                     UserSession.putInt(PrefKey.IS_ADS_OPEN, UserSession.getInt(
                           PrefKey.IS_ADS_OPEN) + 1);
                  }

               }
            });


         }
      });
      executor.shutdown();
   }

   @Override
   public void onResponse(Object response, JSONObject apiJsons) {
   }

   /**
    * Most entries close the drawer, run their action and check item 0 again after 500 ms so the
    * home entry stays highlighted. An id without a case here throws IllegalStateException, so
    * every drawer menu item needs a case.
    */
   @SuppressLint("NonConstantResourceId")
   @Override
   public boolean onNavigationItemSelected(@NonNull MenuItem item) {
      switch (item.getItemId()) {
         case R.id.nav_home:
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }

            break;
         case R.id.nav_share:
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }

            shareApp();
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  navigationView.getMenu().getItem(0).setChecked(true);

               }
            }, 500);

            break;
         case R.id.nav_rate:
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }

            rateApp();
            break;
         case R.id.nav_policy:
            // The policy entry opens the page without closing the drawer or re-checking item 0.
            openPrivacyPolicy();
            break;
         case R.id.nav_video:

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }

            // Re-checks item 0 at once, then opens another package's store listing, with a toast
            // when no store app can handle it.
            navigationView.getMenu().getItem(0).setChecked(true);
            Uri uri = Uri.parse("market://details?id=com.evvovik.quotes");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
               startActivity(goToMarket);
            }
            catch (ActivityNotFoundException e) {
               Toast.makeText(HomeActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();

            }
            break;
         case R.id.nav_more:
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }
            startActivity(new Intent(HomeActivity.this, StatusActivity.class));
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  navigationView.getMenu().getItem(0).setChecked(true);

               }
            }, 500);
            break;
         case R.id.nav_remove_ads:
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }
            RemoveAdsDialogFragment removeAdsDialogFragment = RemoveAdsDialogFragment.newInstance();
            Bundle bundle = new Bundle();
            if (noAdsDetails != null) {
               ProductDetails.OneTimePurchaseOfferDetails controls = noAdsDetails.getOneTimePurchaseOfferDetails();
               Objects.requireNonNull(controls);
               bundle.putString("price", controls.getFormattedPrice());
            }
            else {
               bundle.putString("price", "");
            }
            removeAdsDialogFragment.setArguments(bundle);
            removeAdsDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "RemoveAdsDialogFragment");
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  navigationView.getMenu().getItem(0).setChecked(true);

               }
            }, 500);
            break;
         case R.id.nav_applock:
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }
            if (isPackageInstalled("com.whatsapp.w4b")) {
               if (AppConfig.is_show_business_dialog) { //for business status purchase
                  UnlockBusinessStatusDialogFragment unlockStatusDialogFragment = UnlockBusinessStatusDialogFragment.newInstance();
                  Bundle bundle1 = new Bundle();
                  if (unlockStatusDetails != null) {
                     ProductDetails.OneTimePurchaseOfferDetails controls = unlockStatusDetails.getOneTimePurchaseOfferDetails();
                     Objects.requireNonNull(controls);
                     bundle1.putString("price", controls.getFormattedPrice());
                  }
                  else {
                     bundle1.putString("price", "");
                  }
                  unlockStatusDialogFragment.setArguments(bundle1);
                  unlockStatusDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "UnlockBusinessStatusDialogFragment");

               }
               else {
                  startActivity(new Intent(HomeActivity.this, BusinessStatusActivity.class));
               }
            }
            else {
               Toast.makeText(context, context.getResources().getString(R.string.app_business_install), Toast.LENGTH_SHORT).show();
            }
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  navigationView.getMenu().getItem(0).setChecked(true);

               }
            }, 500);
            break;
         case R.id.nav_download:
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }
            DownloadingDialogFragment.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), "DownloadingFragment");
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  navigationView.getMenu().getItem(0).setChecked(true);

               }
            }, 500);
            break;
         case R.id.nav_proxy:
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }
            // The proxy dialog is shown under the same fragment tag as the downloading dialog.
            ProxyPrefDialogFragment.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), "DownloadingFragment");
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  navigationView.getMenu().getItem(0).setChecked(true);

               }
            }, 500);
            break;
         case R.id.nav_language:
            // Opens the language screen without closing the drawer; the chosen language comes back
            // through onDialogResult as 'language'.
            startActivity(new Intent(this, AddLanguageActivity.class));
            break;
         case R.id.nav_change_policy:
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
               drawerLayout.closeDrawer(GravityCompat.START);

            }
            // Opens the consent library's privacy options form; its result is only logged by
            // logConsentResult.
            UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> logConsentResult(formError));
            navigationView.getMenu().getItem(0).setChecked(true);
            break;
         default:
            throw new IllegalStateException("Unexpected value: " + item.getItemId());
      }


      return true;
   }

   @Override
   public void onError(Object response, Throwable t) {

   }

   static String getLogTag() {
      return LOG_TAG;
   }

   /**
    * These static accessors let the helper runnables and listeners in this package read and
    * replace the activity's private state without new public members.
    */
   static RewardedAd getRewardedAd(HomeActivity activity) {
      return activity.rewardedAd;
   }

   static void setRewardedAd(HomeActivity activity, RewardedAd ad) {
      activity.rewardedAd = ad;
   }

   static NavigationView getNavigationView(HomeActivity activity) {
      return activity.navigationView;
   }

   static Toolbar getToolbar(HomeActivity activity) {
      return activity.toolbar;
   }

   static SharedPreferences getPrefs(HomeActivity activity) {
      return activity.prefs;
   }

   static ViewPager2 getViewPager(HomeActivity activity) {
      return activity.viewPager;
   }

   static HomePagerAdapter getPagerAdapter(HomeActivity activity) {
      return activity.pagerAdapter;
   }

   static boolean isStorageDenied(HomeActivity activity) {
      return activity.storageDenied;
   }

   static boolean isReadDenied(HomeActivity activity) {
      return activity.readDenied;
   }

   static boolean isMediaDenied(HomeActivity activity) {
      return activity.mediaDenied;
   }

   static boolean isWriteDenied(HomeActivity activity) {
      return activity.writeDenied;
   }

   /**
    * startSupportActionMode calls onCreateActionMode with this activity as callback. The returned
    * mode is kept so that onSelectionChanged can retitle and finish it.
    */
   public void startSelectionMode() {
      actionMode = startSupportActionMode(this);
   }

}
