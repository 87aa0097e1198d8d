/*
 * Hosts the weather screen and finds a "home" location, then hands it to the main fragment or to
 * WeatherService. onCreate first shows a one-time unit-setup fragment, or goes straight to
 * setupLocationFlow. Location is tried in this order: a cached model under a minute old, then
 * fused GPS updates, then the platform network provider, then an IP lookup. Each source writes
 * into the shared homeLocation and ends in pushLocationToWeather. Billing fills in the prices for
 * the remove-ads dialog and flips MyApplication.isPremium. The static messageHandler lets other
 * code ask for a reload or a "no data" check while the activity is alive.
 */
package com.dallavan.weather.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.core.AdInitializer;
import com.ads.core.AdManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dallavan.exit.AppExitHelper;
import com.dallavan.exit.ExitListener;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.billing.BillingManager;
import com.dallavan.weather.billing.BillingSkus;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.DebugLog;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.services.WeatherService;
import com.bstech.weatherlib.utils.DataUtils;
import com.bstech.weatherlib.models.LocationModel;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SetupListener so the setup fragment can call onSetupCompleted, which starts the same
 * location flow onCreate uses when setup is already done.
 */
public class MainActivity extends AppCompatActivity implements SetupUnitValueFragment.SetupListener {

    /**
     * The three message codes are handled by messageHandler; callers send them through the static
     * handler rather than calling methods on the activity.
     */
    public static final int MSG_LOAD_LOCATION = 122;
    public static final int MSG_LOAD_LOCATION_SILENT = 123;
    public static final int MSG_CHECK_WEATHER = 124;

    private static final String TAG = "MainActivity";
    /**
     * Fused request timing: updates are asked for every 10 s but accepted as often as every 5 s,
     * though the callback removes itself after the first result.
     */
    private static final long LOCATION_INTERVAL_MS = 10000;
    private static final long FASTEST_INTERVAL_MS = 5000;
    /**
     * Shared by the settings-resolution dialog and the system location settings screen, so one
     * onActivityResult branch handles both.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 100;
    private static final int REQUEST_WIFI_SETTINGS = 101;
    private static final int REQUEST_CODE_EXTRA = 102;

    /**
     * Null until setupLocationFlow runs and null again after onDestroy, so senders must check it
     * before posting.
     */
    public static Handler messageHandler;

    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    private SettingsClient settingsClient;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Holds only the most recent fused fix; nothing else in the activity reads it.
     */
    private Location lastLocation;
    /**
     * Shared by every location source; each one overwrites its latitude, longitude and name before
     * pushLocationToWeather sends it on. loadHomeLocation may replace the whole object with a
     * parsed cached copy.
     */
    private LocationModel homeLocation;
    private BroadcastReceiver timeTickReceiver;
    private BillingManager billingManager;
    private AdManager adManager;
    private View loadingView;
    private ImageView wallpaperView;

    /**
     * Set only once the connection callback has run, so onStop unbinds only a connection that was
     * actually made.
     */
    private boolean serviceBound = false;
    private WeatherService weatherService;

    /**
     * The service is in-process: the binder is cast to WeatherService.LocalBinder to get the
     * service instance directly.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            WeatherService.LocalBinder binder = (WeatherService.LocalBinder) service;
            weatherService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Both prices stay empty until queryInventory gets a successful response; showPurchaseDialog
     * treats empty as "no price known".
     */
    private String purchasePrice = "";
    private String defaultPrice = "";
    /**
     * Indexed by the stored wallpaper_number, so valid non-negative numbers run from 0 to 11.
     */
    private int[] wallpapers = new int[]{
            R.drawable.wallpaper0,
            R.drawable.wallpaper1,
            R.drawable.wallpaper2,
            R.drawable.wallpaper3,
            R.drawable.wallpaper4,
            R.drawable.wallpaper5,
            R.drawable.wallpaper6,
            R.drawable.wallpaper7,
            R.drawable.wallpaper8,
            R.drawable.wallpaper9,
            R.drawable.wallpaper10,
            R.drawable.wallpaper11
    };
    /**
     * One-shot flag: it is set by MSG_LOAD_LOCATION_SILENT and cleared by whichever of showLoading
     * or showNoNetworkDialog runs next, suppressing just that one spinner or dialog.
     */
    private boolean suppressLoading = false;
    /**
     * True only while the IP lookup is the active source; MSG_CHECK_WEATHER reads it to avoid
     * starting the IP lookup a second time.
     */
    private boolean locatingByIp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdInitializer.initialize(this);
        // Billing is set up before the ad check. At this point isPremium still reflects only what
        // was known at startup; a purchase found later does not remove an interstitial already
        // created.
        setupBilling();

        if (!MyApplication.isPremium) {
            adManager = new AdManager(this)
                    .setAdUnitId(getString(R.string.admob_full_id))
                    .setAutoLoad(false);
            // With auto-load off, one interstitial is loaded here and showAd displays it later.
            adManager.load();
        }

        loadingView = findViewById(R.id.layout_loading);
        wallpaperView = findViewById(R.id.iv_wallpaper);
        // A missing preference yields -1, which setWallpaper treats as "no wallpaper".
        int wallpaper = PreferenceHelper.getInstance().getInt("wallpaper_number", -1);
        setWallpaper(wallpaper);
        // Must run before setupLocationFlow, because loadHomeLocation and the listeners rely on
        // homeLocation, locationManager and the clients it creates.
        initLocationClients();

        // On first run the setup fragment takes the container; the location flow then starts from
        // onSetupCompleted, and the purchase reminder is not shown that run.
        if (PreferenceHelper.getInstance().getBoolean("setup_unit_value", true)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_main, SetupUnitValueFragment.newInstance(this))
                    .commit();
        } else {
            setupLocationFlow();
            showPurchaseReminder();
        }
    }

    private void setupBilling() {
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onBillingReady() {
                // Prices are queried only after the billing client reports ready, so the dialog
                // may open before they arrive.
                queryInventory();
            }

            @Override
            public void onPurchasesReady(List<Purchase> purchases) {
                DebugLog.logErrorTagged(TAG, "onPurchasesUpdated");
                // Only the remove-ads product has an effect here; any other purchase falls through
                // the switch unchanged.
                for (Purchase purchase : purchases) {
                    switch (purchase.c()) {
                        case "com.top.weather.remove_ads":
                            DebugLog.logInfoTagged(TAG, "You are Premium! Congratulations!!!");

                            // Premium is set both in memory and in preferences, so the current
                            // session and later launches agree.
                            MyApplication.isPremium = true;
                            PreferenceHelper.getInstance().setBoolean("is_premium", true);
                            // The fragment is refreshed only if MainFragment is currently in the
                            // container; if the setup fragment is showing, the flag alone carries
                            // the change.
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                            if (fragment instanceof MainFragment) {
                                ((MainFragment) fragment).refreshWeather();
                                ((MainFragment) fragment).hideAds();
                            }
                            billingManager.consumePurchase(purchase.e());
                            break;
                    }
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {
            }
        });
    }

    private void queryInventory() {
        billingManager.querySkuDetails(BillingClient.SkuType.INAPP, BillingSkus.getSkus(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // A failed response or a null list leaves both prices as they were, normally
                // empty.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.a();
                        String price = skuDetails.c();
                        // The regular product's price is the one offered; the second product's
                        // price is shown struck through as the reference price.
                        if ("com.top.weather.remove_ads".equals(sku)) {
                            purchasePrice = price;
                        } else if ("com.top.weather.remove_ads.def".equals(sku)) {
                            defaultPrice = price;
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes -2 for the user's saved custom image, any other negative value to hide the view, or an
     * index into wallpapers. If the custom bitmap fails to load, the view keeps whatever it showed
     * before.
     */
    public void setWallpaper(int wallpaper) {
        if (wallpaper < 0) {
            if (wallpaper == -2) {
                Bitmap bitmap = AppUtils.loadCustomWallpaper(this);
                if (bitmap != null) {
                    wallpaperView.setImageBitmap(bitmap);
                    wallpaperView.setVisibility(View.VISIBLE);
                }
            } else {
                wallpaperView.setVisibility(View.GONE);
            }
        } else {
            wallpaperView.setVisibility(View.VISIBLE);
            wallpaperView.setImageResource(wallpapers[wallpaper]);
        }
    }

    public void showAd() {
        // Premium is checked on each call rather than relying on adManager being null, because a
        // purchase can complete after onCreate created the ad manager.
        if (MyApplication.isPremium) {
            return;
        }
        if (adManager != null) {
            adManager.show();
        }
    }

    private void applyLanguage() {
        String lang = PreferenceHelper.getInstance().getString("language", Locale.getDefault().getLanguage());
        Locale locale = new Locale(lang.toLowerCase());
        Locale.setDefault(locale);
        Resources res = this.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * Shows the offer on every third qualifying call, and only once 72 hours have passed since the
     * user last tapped "no thanks". With no stored time the default 0 makes the gap huge, so the
     * check passes. Counting starts at 1: calls see 1, 2, 3, so the dialog appears on the third
     * call and then on the sixth, and the counter still advances on calls that show nothing.
     */
    public void showPurchaseReminder() {
        if (MyApplication.isPremium) {
            return;
        }
        long lastInterval = System.currentTimeMillis()
                - PreferenceHelper.getInstance().getLong("last_interval_time", 0);
        // 72 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int before being compared
        // with the long.
        if (lastInterval < 72 * 60 * 60 * 1000) {
            return;
        }
        int displayCount = PreferenceHelper.getInstance().getInt("display_count", 1);
        if (displayCount % 3 == 0) {
            showPurchaseDialog();
        }
        // The counter is stored only after the 72-hour check passes, so calls inside that window
        // do not move it toward the next showing.
        PreferenceHelper.getInstance().setInt("display_count", displayCount + 1);
    }

    @SuppressLint("SetTextI18n")
    public void showPurchaseDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_in_app_purchase, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        // Built before the listeners are attached because both click handlers need the final
        // dialog reference to dismiss it.
        final Dialog dialog = builder.create();

        TextView textPrice = view.findViewById(R.id.text_price);
        // Without a queried price the button keeps the text from the layout.
        if (!purchasePrice.isEmpty()) {
            textPrice.setText(getString(R.string.lib_rate_buy) + " " + purchasePrice);
        }
        TextView textPriceDef = view.findViewById(R.id.text_price_def);
        if (!defaultPrice.isEmpty()) {
            textPriceDef.setText(defaultPrice);
            // The strike-through flag is ORed in so the text view's other paint flags are kept.
            textPriceDef.setPaintFlags(textPriceDef.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textPriceDef.setVisibility(View.VISIBLE);
        } else {
            textPriceDef.setVisibility(View.GONE);
        }

        TextView textNoThank = view.findViewById(R.id.text_no_thank);
        textNoThank.setText(Html.fromHtml("<u>"
                + getString(R.string.lib_rate_dialog_no)
                + "</u>"));
        textNoThank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an explicit decline stamps the time, so dismissing the dialog any other way
                // does not start the 72-hour pause.
                PreferenceHelper.getInstance().setLong("last_interval_time", System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        textPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only launches the billing flow; premium status changes later, in
                // onPurchasesReady, when the purchase is reported.
                purchaseRemoveAds();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void purchaseRemoveAds() {
        billingManager.launchPurchaseFlow("com.top.weather.remove_ads", BillingClient.SkuType.INAPP);
    }

    /**
     * Replaces the container with MainFragment, then gets a location. With permission it calls
     * loadHomeLocation(true), which may show dialogs. Without permission it asks for it once
     * through Dexter, and a refusal drops to the IP lookup, or to the no-network dialog when
     * offline.
     */
    @SuppressLint("HandlerLeak")
    private void setupLocationFlow() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_main, new MainFragment())
                .commit();

        if (hasLocationPermission()) {
            loadHomeLocation(true);
        } else {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            super.onPermissionGranted(response);
                            loadHomeLocation(true);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);
                            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                fallbackToIpLocation();
                            } else {
                                showNoNetworkDialog();
                            }
                        }
                    }).check();
        }

        // ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, so this
        // keeps the visible page's clock-based content current; it is unregistered in onDestroy.
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                if (fragment instanceof MainFragment) {
                    ((MainFragment) fragment).refreshCurrentFragment();
                }
            }
        };
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Created with no looper argument, so it is bound to the thread running setupLocationFlow,
        // the main thread, and messages run on the UI thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_LOCATION:
                        // Reloads without the enable-GPS dialog: with GPS off, loadHomeLocation
                        // goes straight to the IP lookup.
                        loadHomeLocation(false);
                        break;
                    case MSG_LOAD_LOCATION_SILENT:
                        // The flag is set before the reload so that the spinner or no-network
                        // dialog this reload would show is skipped once.
                        suppressLoading = true;
                        loadHomeLocation(false);
                        break;
                    case MSG_CHECK_WEATHER:
                        // Gives up when GPS is off or the IP lookup was already the source: it
                        // stops the spinner and pull-to-refresh, then reports no data. Otherwise
                        // GPS was tried and the IP lookup becomes the next attempt. For example,
                        // GPS on and locatingByIp false leads to fallbackToIpLocation; a second
                        // check after that sees locatingByIp true and shows the dialog.
                        if (!isGpsEnabled() || locatingByIp) {
                            hideLoading();
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                            if (fragment instanceof MainFragment) {
                                WeatherFragment weatherFragment = ((MainFragment) fragment).getCurrentFragment();
                                if (weatherFragment != null) {
                                    weatherFragment.setRefreshing(false);
                                }
                            }
                            showNoDataDialog();
                        } else {
                            fallbackToIpLocation();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void showNoDataDialog() {
        // The no-data dialog is shown only when a network exists; offline, a short toast names the
        // real cause instead.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
            builder.setTitle(R.string.title_no_data)
                    .setMessage(R.string.msg_no_data)
                    .setPositiveButton(android.R.string.ok, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefers a cached home model stored less than 60,000 ms ago; for example, fetched 30 s
     * earlier it is reused. A fix older than that, or a cached copy with no name, goes on to live
     * lookup. showDialog decides whether GPS being off opens the enable-GPS dialog or silently
     * uses the IP lookup.
     */
    public void loadHomeLocation(boolean showDialog) {
        // Reset first so that any live fix found later counts as fresh and updates the cache
        // timestamp in pushLocationToWeather.
        homeLocation.fromCache = 0;
        long lastTime = PreferenceHelper.getInstance().getLong("last_time_get_home_location", 0);
        if (System.currentTimeMillis() - lastTime < 60 * 1000) {
            String locationJson = PreferenceHelper.getInstance().getString("home_location_model", null);
            if (!TextUtils.isEmpty(locationJson)) {
                try {
                    homeLocation = AppUtils.parseLocationModel(locationJson);
                    // Marked as cached so pushLocationToWeather does not refresh the timestamp;
                    // otherwise repeated cached reads would keep the cache valid forever.
                    homeLocation.fromCache = 1;
                    if (!TextUtils.isEmpty(homeLocation.getName())) {
                        pushLocationToWeather();
                        // The cached location is still shown offline, but the user is told the
                        // weather cannot be refreshed.
                        if (!AppUtils.isNetworkAvailable(this)) {
                            showNoNetworkDialog();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Without a network, neither GPS plus weather fetching nor the IP lookup can finish, so
        // the only step is the no-network dialog.
        if (AppUtils.isNetworkAvailable(this)) {
            if (hasLocationPermission()) {
                if (isGpsEnabled()) {
                    startLocationUpdates();
                } else {
                    if (showDialog) {
                        showEnableGpsDialog();
                    } else {
                        fallbackToIpLocation();
                    }
                }
            } else {
                fallbackToIpLocation();
            }
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Builds the home model with id 0 and the home tag, and creates both location paths: a
     * LocationManager listener and a fused client with its callback. The settings request is built
     * from the same LocationRequest, so checkLocationSettings tests exactly what
     * requestLocationUpdates will ask for.
     */
    private void initLocationClients() {
        homeLocation = new LocationModel();
        homeLocation.setId(0);
        homeLocation.setTag(WeatherFragment.HOME_TAG);
        // "home" is the placeholder name until a lookup supplies a city, and it stays if no city
        // name is found.
        homeLocation.setName("home");

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                DebugLog.logErrorTagged("xxxxxxx", "onLocationChanged");
                // A null fix is ignored and the listener stays registered, waiting for the next
                // update.
                if (location == null) {
                    return;
                }

                homeLocation.setLatitude(location.getLatitude());
                homeLocation.setLongitude(location.getLongitude());
                String cityName = AppUtils.getCityName(getApplicationContext(),
                        homeLocation.getLatitude(), homeLocation.getLongitude());
                if (!TextUtils.isEmpty(cityName)) {
                    homeLocation.name = cityName;
                }
                pushLocationToWeather();
                // The listener removes itself after the first usable fix, giving a single location
                // rather than a stream.
                locationManager.removeUpdates(locationListener);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                DebugLog.logErrorTagged("xxxxxxx", "onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                DebugLog.logErrorTagged("xxxxxxx", "onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                DebugLog.logErrorTagged("xxxxxxx", "onProviderDisabled");
            }
        };

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                // The result's last location is the newest fix in the batch, and the same one-shot
                // pattern as the platform listener follows.
                lastLocation = result.getLastLocation();
                DebugLog.logErrorTagged("xxxxxxxxxx", "4444444 " + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
                homeLocation.setLatitude(lastLocation.getLatitude());
                homeLocation.setLongitude(lastLocation.getLongitude());
                String cityName = AppUtils.getCityName(getApplicationContext(),
                        homeLocation.getLatitude(), homeLocation.getLongitude());
                if (!TextUtils.isEmpty(cityName)) {
                    homeLocation.name = cityName;
                }
                pushLocationToWeather();
                // Removing after the first result turns the 10 s periodic request into a single
                // fix.
                removeLocationUpdates();
            }
        };

        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_INTERVAL_MS);
        locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Callers must already hold the fine-location permission, which is why the missing-permission
     * lint is suppressed. Clearing locatingByIp marks GPS as the current attempt for
     * MSG_CHECK_WEATHER. The settings check decides which source runs: fused updates on success, a
     * system resolution dialog, the IP lookup, or the platform network provider.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        locatingByIp = false;
        showLoading();
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Looper.myLooper() is the main looper here, because success listeners
                        // registered with an activity run on the main thread.
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // The system dialog's answer returns to onActivityResult as
                                    // REQUEST_LOCATION_SETTINGS, which re-checks GPS and retries
                                    // or uses the IP lookup.
                                    rae.startResolutionForResult(MainActivity.this, REQUEST_LOCATION_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    sie.printStackTrace();
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                // The settings cannot be changed on this device, so GPS-quality
                                // updates are abandoned for the IP lookup.
                                fallbackToIpLocation();
                                break;
                            default:
                                locatingByIp = false;
                                // Uses the platform network provider every 2000 ms with no minimum
                                // distance; the listener removes itself after the first fix.
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
                                break;
                        }
                    }
                });
    }

    public void removeLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Does nothing without a network, so callers that reach it offline get no spinner and no
     * result.
     */
    private void fallbackToIpLocation() {
        if (AppUtils.isNetworkAvailable(this)) {
            showLoading();
            // Set before the task starts so that a MSG_CHECK_WEATHER arriving during the lookup
            // does not launch a second one.
            locatingByIp = true;
            new IpLocationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Only a live fix refreshes the cache time; cached models keep the original time. If
     * MainFragment is in the container it gets the model directly; otherwise, for example while
     * the setup fragment is showing, WeatherService is started with the home action and the model
     * as an extra.
     */
    public void pushLocationToWeather() {
        if (homeLocation.fromCache == 0) {
            PreferenceHelper.getInstance().setLong("last_time_get_home_location", System.currentTimeMillis());
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).setCurrentLocation(homeLocation);
        } else {
            Intent intent = new Intent(this, WeatherService.class);
            intent.putExtra("LocationModel", homeLocation);
            intent.setAction(WeatherService.ACTION_WEATHER_HOME);
            startService(intent);
        }
    }

    public void showLoading() {
        // One suppressed call clears the flag, so the next showLoading displays the spinner again.
        if (suppressLoading) {
            suppressLoading = false;
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only the GPS provider counts, so a device using network-only location is treated as GPS off.
     */
    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void showEnableGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
        // Non-cancelable, so the user must choose: open location settings, whose return is handled
        // in onActivityResult, or fall back to the IP lookup.
        builder.setMessage(R.string.msg_enable_gps)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        fallbackToIpLocation();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showNoNetworkDialog() {
        // Shares the one-shot flag with showLoading: a silent reload that finds no network skips
        // this dialog once and clears the flag.
        if (suppressLoading) {
            suppressLoading = false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
            builder.setTitle(R.string.network_not_found);
            builder.setMessage(R.string.msg_network_not_found)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI_SETTINGS);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling leads to fallbackToIpLocation, which itself needs a
                            // network, so offline this choice ends with no lookup at all.
                            fallbackToIpLocation();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the service
        Intent intent = new Intent(this, WeatherService.class);
        // Binding gives direct access to the service instance. Starting it as well means it keeps
        // running after onStop unbinds.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the activity never reached setupLocationFlow, for example if it was closed
        // while the setup fragment was showing.
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        // Clearing the static handler stops other code from posting messages to a destroyed
        // activity.
        messageHandler = null;
        // Both location sources are removed because either may still hold a request if no fix
        // arrived.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        locationManager.removeUpdates(locationListener);
        // Drops the wallpaper bitmap reference, which may be a large custom image, before the
        // activity goes away.
        wallpaperView.setImageBitmap(null);
        Log.d(TAG, "Destroying helper.");
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    private boolean hasLocationPermission() {
        int locationPermissionState = ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return locationPermissionState == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // The result code is ignored; each branch checks the actual GPS or network state instead
        // of trusting what the settings screen returned.
        switch (reqCode) {
            case REQUEST_LOCATION_SETTINGS:
                if (isGpsEnabled()) {
                    startLocationUpdates();
                } else {
                    fallbackToIpLocation();
                }
                break;
            case REQUEST_WIFI_SETTINGS:
                if (AppUtils.isNetworkAvailable(this)) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                    if (fragment instanceof MainFragment) {
                        ((MainFragment) fragment).refreshAds();
                    }
                    // Once a network is back, the full load runs again with dialogs allowed, cache
                    // check included.
                    loadHomeLocation(true);
                } else {
                    Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void stopWeatherUpdates() {
        // weatherService stays null until the service connects, so calls made before binding
        // completes do nothing.
        if (weatherService != null) {
            weatherService.startNotification(false);
        }
    }

    public void startWeatherUpdates() {
        // Also does nothing until the service connection has supplied weatherService.
        if (weatherService != null) {
            weatherService.stopNotification();
        }
    }

    /**
     * Back goes first to a fragment that handles it, then closes the app from setup, then closes
     * an open drawer. Only after those does it reach the exit dialog.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).handleBack();
            return;
        }
        if (fragment instanceof SetupUnitValueFragment) {
            finish();
            return;
        }
        if (fragment instanceof MainFragment) {
            if (((MainFragment) fragment).closeDrawerIfOpen()) {
                return;
            }
        }

        AppUtils.showExitDialog(this, new ExitListener() {
            @Override
            public void onExit(int type) {
                finish();
            }
        });

        // When AppExitHelper reports the app cannot exit, the activity finishes at once without
        // waiting for the dialog.
        if (!AppExitHelper.canExit(this)) {
            finish();
        }
    }

    /**
     * Runs an explicit locate request: unlike loadHomeLocation it skips the cache and asks to
     * enable GPS rather than using the IP lookup. When permission is granted it calls itself
     * again, this time taking the granted branch; a refusal does nothing.
     */
    public void checkPermissionAndLocate() {
        if (hasLocationPermission()) {
            if (AppUtils.isNetworkAvailable(this)) {
                if (isGpsEnabled()) {
                    startLocationUpdates();
                } else {
                    showEnableGpsDialog();
                }
            } else {
                showNoNetworkDialog();
            }
        } else {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);
                        }

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            super.onPermissionGranted(response);
                            checkPermissionAndLocate();
                        }
                    }).check();
        }
    }

    @Override
    public void onSetupCompleted() {
        // Called once the setup fragment finishes; it replaces that fragment with MainFragment and
        // starts locating.
        setupLocationFlow();
    }

    /**
     * Receives the IP lookup body: null or empty just stops the spinner. Otherwise it reads lat,
     * lon, city and country, so city "Paris" and country "France" become the name "Paris, France".
     * The bare city is stored separately under cur_city_name. A missing key throws JSONException,
     * which also just stops the spinner.
     */
    private void applyCityJson(String strJson) {
        if (strJson == null) {
            hideLoading();
            return;
        }
        if (TextUtils.isEmpty(strJson)) {
            hideLoading();
        } else {
            try {
                JSONObject data = new JSONObject(strJson);
                homeLocation.setLatitude(data.getDouble("lat"));
                homeLocation.setLongitude(data.getDouble("lon"));
                homeLocation.name = data.getString("city") + ", " + data.getString("country");
                pushLocationToWeather();
                PreferenceHelper.getInstance().setString("cur_city_name", data.getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
                hideLoading();
            }
        }
    }

    /**
     * Static with a weak reference so the running task does not keep a finished activity alive. If
     * the activity has been collected when the task ends, the result is dropped.
     */
    private static class IpLocationTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<MainActivity> activityRef;

        IpLocationTask(MainActivity context) {
            activityRef = new WeakReference<>(context);
        }

        /**
         * Runs on a pool thread, because executeOnExecutor(THREAD_POOL_EXECUTOR) was used instead
         * of the default serial executor. The raw response string goes to onPostExecute.
         */
        protected String doInBackground(Void... params) {
            String url = "http://ip-api.com/json";
            return DataUtils.readUrl(url);
        }

        /**
         * Runs on the main thread, so applyCityJson can update views and homeLocation directly.
         */
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            final MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.applyCityJson(strJson);
            }
        }
    }
}
