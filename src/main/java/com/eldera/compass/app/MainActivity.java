/*
 * Shows a map screen that combines a compass overlay, the device's live position and one
 * user-chosen target pin with a straight line and a route to it. Fused location results flow
 * through createLocationCallback into updateLocationUI, which writes GlobalValue.mLatitude and
 * mLongtitude; the methods here read those as the current position, and a 0 coordinate is treated
 * as unknown. A target set by a tap, the centre cursor, a search or typed coordinates goes through
 * tapOnMap or addMarker(title, ...), which clears the map, adds markers and asks
 * DirectionsJSONParser for a route. The parser calls back through AddPolilynine, noDirection and
 * getDirectionsSeccess, and markerInforPopup then fills the panel and saves history. Map setup
 * waits for onMapReady, and preferences keep the compass state, map type, last target and last
 * position between starts.
 */
package com.eldera.compass.app;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.eldera.compass.adapter.AccuracyChangeInterface;
import com.eldera.compass.adapter.DrawerListAdapter;
import com.eldera.compass.model.MyDataBase;
import com.eldera.compass.model.MySharedPreferences;
import com.eldera.compass.object.HistoryObject;
import com.eldera.compass.object.SearchResult;
import com.eldera.compass.quick_action.ActionItem;
import com.eldera.compass.quick_action.QuickAction;
import com.eldera.compass.utils.AnimatingRelativeLayout;
import com.eldera.compass.utils.Compass;
import com.eldera.compass.utils.DialogQuestion;
import com.eldera.compass.utils.DialogQuestionListener;
import com.eldera.compass.utils.DirectionsJSONParser;
import com.eldera.compass.utils.SphericalUtil;
import com.eldera.compass.utils.SupportedLatLngToSearch;
import com.eldera.compass.utils.Util;
import com.eldera.compass.utils.Utilitys;
import com.winsontan520.wversionmanager.library.OnReceiveListener;
import com.winsontan520.wversionmanager.library.WVersionManager;

import introduction.Introduction;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * One object takes the callbacks from the map, the compass (onAccuracyChange), the address search
 * (onSearchAddressSuccess/Error, getContext), the map wrapper (onUpdateMapAfterUserInterection)
 * and the route parser (AddPolilynine, noDirection, getDirectionsSeccess), so all of them share
 * the fields below.
 */
public class MainActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, Animation.AnimationListener, AccuracyChangeInterface, SupportedLatLngToSearch.SearchListener,
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback,
        MapWrapperLayout.UpdateMapAfterUserInterection, DirectionsJSONParser.DrawPolilynine {
    /**
     * Action ids for the QuickAction popup; initSearchAction adds items only for ID_SEARCH_NORMAL
     * and ID_SEARCH_COORDINATES, though its switch has cases for the other ids too.
     */
    private static final int ID_FEEDBACK = 6;
    private static final int ID_MEASEURE_FEATURE = 3;
    private static final int ID_SAHRE_MY_LOCATION = 7;
    private static final int ID_SEARCH_COORDINATES = 2;
    private static final int ID_SEARCH_NORMAL = 1;
    private static final int ID_SEARCH_WEATHER = 4;
    private static final int ID_SETTING = 5;

    private final String TAG = "Main Activity";
    /**
     * Null until onMapReady hands over the map, so click handlers and callbacks that can fire
     * earlier check it before use.
     */
    private GoogleMap googleMap;

    public View mScreenWait;
    private RelativeLayout layoutControlMylocation;
    private ImageButton zoomIn, zoomOut;
    private ImageButton myLocationBtn;
    private ImageButton myExploreBtn;
    private LinearLayout pinBtnLayout;
    private ImageButton pinGoBtn, pinClearBtn;
    private ImageButton closeMyLocation;
    private LinearLayout posLayout;
    private TextView latLongLb;
    /**
     * Cursor from the latest history lookup; inseartHistory closes the previous one before
     * querying again, and onDestroy closes the last one.
     */
    private Cursor cursor;

    private MyDataBase db;

    private RelativeLayout layoutProgressSearch;
    /**
     * The target pin, the start icon at the position the target was set from, and the moving
     * my-location pin; clearMap sets all three to null after googleMap.clear() has removed them.
     */
    private Marker markerTarget, markerStart, markerMyLocation;
    private LinearLayout travelLayout;
    private View layoutMarkerInfor;
    private View layoutMarkerMyLocation;
    private Button exitMsgSettingMapTheme;
    private TextView coordinateRealtime;

    // keys of the weather search extras
    public
    static String SEARCH_WEATHER_CITY = "SEARCH_WEATHER_CITY",
            SEARCH_WEATHER_CITY_LAT = "SEARCH_WEATHER_CITY_LAT",
            SEARCH_WEATHER_CITY_LONG = "SEARCH_WEATHER_CITY_LONG";

    /**
     * Set by the version check when the server reports a higher version code; drawer item 11 then
     * opens the store page instead of the vote dialog.
     */
    private static boolean isHaveNewVersion;
    /**
     * Static, so within one process the version check runs again on each network connection until
     * a response sets it true.
     */
    private static boolean isRequested;

    private String myAddressStr = "";
    private ImageView centerCursor;
    private TextView markerAddress;
    private TextView markerLatLong;
    private TextView distanceLb;
    private TextView directionMsgText;
    private ImageView iconInfor;
    private TextView indexInfor;
    private TextView markerAddressMyLocaton;
    private TextView markerLatLongMyLocaton;
    private TextView distance_ric_rac_Lb;
    private View ric_rac_layout, distance_thang_layout;

    private DrawerLayout mDrawerLayout;
    private DrawerListAdapter drawerListAdapert;
    private ImageButton markerShareBtn, saveFavoriteBtn;
    private ImageButton searchLocationBtn, searchCoordinateBtn;
    private Button waitingBtn;

    private Compass compass;
    private static TextView compass_chi_so;
    private LinearLayout chi_so_layout;
    private View vach_dung_tren;
    private View line_net_dut;
    private AnimatingRelativeLayout layoutSettingForMapTheme;
    private LinearLayout noNetworkLayout;
    private LinearLayout goNetworkSettingBtn, goWifiSettingBtn, goSettingGpsBtn, goGooglePlayServiceBtn;
    public Tracker googleTracker;
    private BaseActivity.MyProgressDialog progressDialog;
    public ArrayList<LatLng> listLatLngAdress;

    private ImageView menuBtn, simpleCompass;
    private Context context;
    private Polyline polylineStartEnd;
    /**
     * Counts map drags since the last press of the my-location button; the third drag turns
     * auto-follow off and myLocationAction sets it back to 0.
     */
    private int onDragCount = 0;
    /**
     * tapOnMap ignores taps until onMapReady has set this.
     */
    private boolean isMapReady = false;
    private boolean isAutoMoveMylocation = false;          // follow my location automatically
    /**
     * Set by myLocationAction so that the next location update adds the my-location pin even when
     * a target pin exists.
     */
    private boolean isMyLocationBtnPress = false;
    private ImageButton goMyLocationOnGoogleMap;
    private ImageButton goMarkerLocationOnGoogleMap;
    /**
     * Counts location updates so updateLablePossition reverse-geocodes only on some of them;
     * onResume and myLocationAction reset it to 0 so the next update geocodes at once.
     */
    private int countUpdateAddress = 0;
    private LinearLayout directionInfoView;
    /**
     * Zoom used for pins, search results, auto-bearing and the very first camera move.
     */
    private float mapZoomLike = 18;
    /**
     * False until the first moveToNewLocation call, which jumps without animation at zoom 18
     * whatever zoom it was given.
     */
    private boolean isFirstMoveToMyPosition;
    private RadioButton rbDriving, rbBiCycling, rbWalking;
    private RadioGroup rgModes;
    private String deviceId = "DC1512B1DFBCD3B89E41DCF729105A52";
    private final String[] LOCATION_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private boolean isMarkerInforWhenStartApp = false;

    private Handler handleRequestAutoUpdateWithTime = new Handler();
    /**
     * 2 * 60 * 1000 = 120000 ms between auto-follow re-enables.
     */
    private int timeAutoLocationRequest = 2 * 60 * 1000; // 2 minutes
    /**
     * Turns auto-follow back on and reschedules itself every 120000 ms;
     * onUpdateMapAfterUserInterection also reposts it after each drag, so auto-follow comes back
     * two minutes after the last drag.
     */
    private Runnable runnableAutoUpdateLocationReques = new Runnable() {
        @Override
        public void run() {
            log.e(TAG, "auto update location runable");
            isAutoMoveMylocation = true;
            // Removing pending posts before reposting keeps at most one copy of this runnable
            // queued on the handler.
            handleRequestAutoUpdateWithTime.removeCallbacksAndMessages(null);
            handleRequestAutoUpdateWithTime.postDelayed(this, timeAutoLocationRequest);
        }
    };

    private AlertDialog dialogmMsgBeforRequestPermissionLocation, dialogMapMeaseNeedInstall;

    private LinearLayout go_network_layout, go_gps_layout, go_service_layout;

    /**
     * Travel mode passed to DirectionsJSONParser; the radio group in initRouterMode chooses it.
     */
    public enum RouterMode {
        MODE_DRIVING,
        MODE_BICYCLING,
        MODE_WALKING
    }

    private RouterMode mMode = RouterMode.MODE_DRIVING;
    private boolean showErrorRouterMsg = false;
    /**
     * True once addMarker has placed a target; onResume shows the pin buttons again when it is
     * set.
     */
    private boolean haveMarker = false;

    /**
     * Both location permissions are requested together, because startLocationUpdates and the map
     * checks require both to be granted.
     */
    String[] PERMISSIONS_LOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};

    private boolean isMyLocationInfo = false;
    /**
     * Copy of the current address taken when a target is placed; the start marker's panel shows it
     * even after myAddressStr changes.
     */
    private String startInfo = "";
    private int isMeasureFeatureEnable = 1;
    private boolean isMapLoaded = false;

    /**
     * Gate on camera-follow moves: updateLocationUI closes it for 4000 ms after each follow move
     * and myLocationAction for 2300 ms, so repeated fixes do not start overlapping camera
     * animations.
     */
    boolean isAutoMoveMylocation_with_time = true;
    /**
     * While true, compass readings turn the camera in onAccuracyChange and the zoom buttons only
     * store the new level instead of animating.
     */
    private boolean isAutoBearing = false;

    /**
     * Rebuilt from every location fix to give the magnetic declination shown in the my-location
     * panel.
     */
    private GeomagneticField geomagneticField;
    private TextView magneticDeclinationText;

    /**
     * Stores the backup API key for both search and directions first, so a failed fetch leaves a
     * usable value, then has the version manager fetch JSON from checkVersionUrl; the listener may
     * replace both keys, update the new-version flag and set the measure-app package. Any
     * exception is swallowed.
     */
    private void checkAppVersion() {
        if (!isRequested) {
            try {
                MySharedPreferences.getInstance(context).putGoogleMapSearchKeyId(getString(R.string.google_api_key_backup));
                MySharedPreferences.getInstance(context).putGoogleMapDirectionKeyId(getString(R.string.google_api_key_backup));
                WVersionManager versionManager = new WVersionManager(this);
                versionManager.setVersionContentUrl(checkVersionUrl);
                versionManager.checkVersion();
                versionManager.setOnReceiveListener(new OnReceiveListener() {
                    @Override
                    public boolean onReceive(int which, String content) {
                        log.e(TAG, "check version: " + content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // getInt and getBoolean throw when the field is missing, and the catch
                            // below then skips everything after it, so a response without
                            // version_code or requested changes neither key.
                            int version_code = jsonObject.getInt("version_code");
                            isRequested = jsonObject.getBoolean("requested");
                            // Each listed fragment is deleted from the received key text before it
                            // is stored.
                            String[] remove = new String[]{"hell0", "StbRt_A", "StbRt_AafdD", "EnD_", "EtbHERt_A", "Etb_T7Rt_AafdD"};
                            if (jsonObject.has("hellog_log_bug")) {
                                String key = jsonObject.getString("hellog_log_bug");
                                // An empty first key leaves the backup key in place; the value
                                // no_key, in any letter case, stores an empty key.
                                if (!TextUtils.isEmpty(key)) {
                                    for (String k : remove) {
                                        key = key.replace(k, "");
                                    }
                                    MySharedPreferences.getInstance(context).putGoogleMapSearchKeyId(key.equalsIgnoreCase("no_key") ? "" : key);
                                }
                            }
                            if (jsonObject.has("hellog_log_bug_2")) {
                                String key = jsonObject.getString("hellog_log_bug_2");
                                // Unlike the first key, this one is checked for emptiness after
                                // the fragments are removed, so a value made only of fragments
                                // leaves the stored directions key unchanged.
                                for (String k : remove) {
                                    key = key.replace(k, "");
                                }
                                if (!TextUtils.isEmpty(key)) {
                                    MySharedPreferences.getInstance(context).putGoogleMapDirectionKeyId(key.equalsIgnoreCase("no_key") ? "" : key);
                                }
                            }
                            // Compares the server's version code with the installed one; for
                            // example server 12 and installed 11 gives true, while 11 and 11 gives
                            // false.
                            int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            isHaveNewVersion = version_code > currentVersion;

                            MySharedPreferences.getInstance(context).setHaveNewVersion(isHaveNewVersion);
                            // Refreshes the drawer so its update item reflects the new flag.
                            if (drawerListAdapert != null)
                                drawerListAdapert.refreshLeftMenu();
                            log.e(TAG, "version_code: " + version_code + " , co new version: " + isHaveNewVersion);
                            // The measure-app package and its enable flag are taken only when both
                            // fields are present, so a partial response keeps the earlier values.
                            if (jsonObject.has("package_add_1") && jsonObject.has("package_add_1_enable")) {
                                measure_app_package = jsonObject.getString("package_add_1");
                                isMeasureFeatureEnable = jsonObject.getInt("package_add_1_enable");
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns whether Play services report SUCCESS; otherwise it shows the library's resolution
     * dialog when the error is user-resolvable and hides the menu button. onResume and
     * myLocationAction call it only for these side effects.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            menuBtn.setVisibility(View.GONE);
            return false;
        } else {
            menuBtn.setVisibility(View.VISIBLE);
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            //set Full screen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w = getWindow();
                w.setStatusBarColor(ContextCompat.getColor(this, R.color.actionbar_color_2));
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception E) {
        }
        MultiDex.install(this);
        // Caps the decimals of the shared formatters; formatter_two_dec, for example, turns a
        // declination of -1.4567 into "-1.46".
        formatter_two_dec.setMaximumFractionDigits(2);
        formatter_four_dec.setMaximumFractionDigits(4);
        formatter_seven_dec.setMaximumFractionDigits(7);
        formatter_eight_dec.setMaximumFractionDigits(8);
        regisNetWorkBroadcast();
        context = MainActivity.this;
        db = new MyDataBase(this);
        // The start counter is incremented on every create; a value of 1 marks the first start,
        // which makes onMapLoaded show the introduction and initMap run the connection check.
        int countStart = MySharedPreferences.getInstance(context).getCountStartApp();
        MySharedPreferences.getInstance(context).putCountStartApp(countStart + 1);
        log.e(TAG, "COUNT START APP = " + MySharedPreferences.getInstance(context).getCountStartApp());
        // Set here and read back a few steps below, so zomLeverCurrent starts at 15 on each
        // create.
        GlobalValue.startApp = true;
        isFirstMoveToMyPosition = false;
        isAutoMoveMylocation_with_time = true;
        initGoogleTracking();
        mScreenWait = findViewById(R.id.screen_wait);
        zoomIn = (ImageButton) findViewById(R.id.zoom_in);
        zoomOut = (ImageButton) findViewById(R.id.zoom_out);
        // The compass reports its azimuth through onAccuracyChange and draws on the arrow view
        // assigned next.
        compass = new Compass(this);
        compass.setAccuracyChange(this);
        compass.arrowView = (ImageView) findViewById(R.id.main_image_arrow);

        // The two panels reuse ids such as address_lb, lat_long_lb and close_btn, so each lookup
        // is made inside its own panel to get the right view.
        layoutMarkerInfor = findViewById(R.id.layout_marker_infor);
        vach = (ImageView) findViewById(R.id.vach);
        travelLayout = (LinearLayout) layoutMarkerInfor.findViewById(R.id.travel_layout);
        markerAddress = (TextView) layoutMarkerInfor.findViewById(R.id.address_lb);
        markerLatLong = (TextView) layoutMarkerInfor.findViewById(R.id.lat_long_lb);
        distanceLb = (TextView) layoutMarkerInfor.findViewById(R.id.distance_lb);
        directionMsgText = (TextView) layoutMarkerInfor.findViewById(R.id.direction_msg_text);
        coordinateRealtime = (TextView) findViewById(R.id.coordinate_realtime);
        distance_ric_rac_Lb = (TextView) layoutMarkerInfor.findViewById(R.id.distance_ric_rac_lb);
        ric_rac_layout = layoutMarkerInfor.findViewById(R.id.ric_rac_layout);
        directionInfoView = (LinearLayout) findViewById(R.id.direction_info_view);
        distance_thang_layout = findViewById(R.id.distance_thang_layout);
        closeBtn = (ImageButton) layoutMarkerInfor.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutMarkerInfor.setVisibility(View.GONE);
            }
        });
        markerShareBtn = (ImageButton) layoutMarkerInfor.findViewById(R.id.marker_share_info_btn);
        // Shares the target's title and coordinates; nothing happens when there is no target.
        markerShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (markerTarget != null) {
                        Utilitys.shareLocation(context, Utilitys.getMarkerLocationAllInforToShare(context,
                                markerTarget.getTitle(), markerTarget.getPosition()));
                    }
                } catch (Exception e) {

                }
            }
        });
        // panel of my current location
        layoutMarkerMyLocation = findViewById(R.id.layout_marker_my_location);
        iconInfor = (ImageView) layoutMarkerMyLocation.findViewById(R.id.icon_img);
        indexInfor = (TextView) layoutMarkerMyLocation.findViewById(R.id.index_infor);

        markerAddressMyLocaton = (TextView) layoutMarkerMyLocation.findViewById(R.id.address_lb);
        markerLatLongMyLocaton = (TextView) layoutMarkerMyLocation.findViewById(R.id.lat_long_lb);
        magneticDeclinationText = (TextView) layoutMarkerMyLocation.findViewById(R.id.magnetic_declination_text);
        closeMyLocation = (ImageButton) layoutMarkerMyLocation.findViewById(R.id.close_btn);
        closeMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutMarkerMyLocation.setVisibility(View.GONE);
            }
        });
        saveFavoriteBtn = (ImageButton) layoutMarkerMyLocation.findViewById(R.id.save_favorite_btn);
        // Saves the current position as a history row with the favorite flag forced on, titled
        // with the current address.
        saveFavoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inseartHistory(markerMyLocation, getString(R.string.my_location_3, myAddressStr), true);
                Utilitys.showToast(context, getString(R.string.saved_favorite), false);
            }
        });

        // The radio buttons must be found before initRouterMode, whose listener reads them.
        rbDriving = (RadioButton) findViewById(R.id.rb_driving);
        rbBiCycling = (RadioButton) findViewById(R.id.rb_bicycling);
        rbWalking = (RadioButton) findViewById(R.id.rb_walking);
        rgModes = (RadioGroup) findViewById(R.id.rg_modes);
        initRouterMode();
        initSearchAction();
        searchLocationBtn = (ImageButton) findViewById(R.id.search_location_btn);
        searchLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPlaceAlert();
            }
        });

        searchCoordinateBtn = (ImageButton) findViewById(R.id.search_coordinate_btn);
        searchCoordinateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, SearchLocationActivity.class), PLACE_AUTOCOMPLETE_REQUEST_CODE);
            }
        });

        waitingBtn = (Button) findViewById(R.id.waiting_btn);
        waitingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The troubleshooting panel opens only while isNetWorkConnected is false;
                // otherwise the tap hides it.
                if (isShowMapThemeSetting()) {
                    initSettingForMapTheme(isNetWorkConnected, isLocationEnable, isGooogleServiceAvaiable);
                    layoutSettingForMapTheme.show(true);
                } else {
                    layoutSettingForMapTheme.hide();
                }
            }
        });
        compass_chi_so = (TextView) findViewById(R.id.compass_chi_so);
        chi_so_layout = (LinearLayout) findViewById(R.id.chi_so);
        vach_dung_tren = findViewById(R.id.vach_dung_tren);
        line_net_dut = findViewById(R.id.line_net_dut);
        layoutProgressSearch = (RelativeLayout) findViewById(R.id.layoutProgressSearch);
        layoutProgressSearch.setVisibility(View.GONE);
        layoutControlMylocation = (RelativeLayout) findViewById(R.id.control_my_location_layout);
        pinBtnLayout = (LinearLayout) findViewById(R.id.pin_btn_layout);
        myLocationBtn = (ImageButton) findViewById(R.id.my_location_btn);
        myExploreBtn = (ImageButton) findViewById(R.id.my_explore_btn);
        pinGoBtn = (ImageButton) findViewById(R.id.go_pin_btn);
        pinClearBtn = (ImageButton) findViewById(R.id.clear_pin_btn);
        pinBtnLayout.setVisibility(View.GONE);
        if (GlobalValue.startApp) {
            GlobalValue.startApp = false;
            GlobalValue.zomLeverCurrent = 15;
        }
        layoutSettingForMapTheme = (AnimatingRelativeLayout) findViewById(R.id.layout_setting_for_theme_map);
        layoutSettingForMapTheme.hide();

        latLongLb = (TextView) findViewById(R.id.lat_long_lb);
        posLayout = (LinearLayout) findViewById(R.id.pos);
        posLayout.setVisibility(View.GONE);

        goMyLocationOnGoogleMap = (ImageButton) findViewById(R.id.location_direction_img);
        // Hands the current position to an external map viewer and turns auto-follow back on; an
        // empty address is replaced by a fixed label.
        goMyLocationOnGoogleMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAutoMoveMylocation = true;
                String info = TextUtils.isEmpty(myAddressStr) ? "You are here" : myAddressStr;
                SupportedLatLngToSearch.openMapLocation(context, GlobalValue.mLatitude, GlobalValue.mLongtitude, info);
            }
        });
        goMarkerLocationOnGoogleMap = (ImageButton) findViewById(R.id.marker_location_direction_btn);
        // Opens external directions from the current position to the target; with no target,
        // getPosition throws and the error is only logged.
        goMarkerLocationOnGoogleMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SupportedLatLngToSearch.openMapMarkerDirection(context, new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude), markerTarget.getPosition());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        centerCursor = (ImageView) findViewById(R.id.center_cursor);
        // Acts on the map point under the screen centre: with no known position or a point more
        // than 3 m away it places a target there, while a point within 3 m of the current position
        // opens the my-location panel instead; for example, a centre 2 m from the fix shows the
        // panel.
        centerCursor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null) {
                    LatLng newpoit = googleMap.getCameraPosition().target;
                    if (GlobalValue.mLatitude == 0 && GlobalValue.mLongtitude == 0) {
                        tapOnMap(newpoit);
                    } else {
                        if (SphericalUtil.computeDistanceBetween(newpoit, new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude)) <= 3.0) {
                            markerInforPopup(markerMyLocation, true,
                                    getString(R.string.my_location));
                        } else {

                            tapOnMap(newpoit);
                        }
                    }
                }
            }
        });

        initLeftMenu();
        menuBtn = (ImageView) findViewById(R.id.menu_btn);
        // Does nothing when the drawer layout is missing; otherwise toggles the left drawer.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout == null) {
                    return;
                }
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        simpleCompass = (ImageView) findViewById(R.id.simple_compass);
        // Each tap cycles the stored compass state 0 → 1 → 2 → 0, which changeCompass shows as
        // full dial, simple dial and hidden.
        simpleCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int state = MySharedPreferences.getInstance(context).getCompassState();
                state++;
                if (state >= 3) {
                    state = 0;
                }
                MySharedPreferences.getInstance(context).putCompassState(state);
                changeCompass();
            }
        });
        // The callback and request must exist before buildLocationSettingsRequest reads
        // mLocationRequest; the map is requested last.
        mRequestingLocationUpdates = false;
        mLastUpdateTime = "";
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
        mapAsyn();
        menuBtn.setVisibility(View.VISIBLE);
    }

    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private Boolean mRequestingLocationUpdates;

    // bundle keys
    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";
    private Location mCurrentLocation;

    private String mLastUpdateTime;

    /**
     * Every location result stores the last fix and a time string, then updates the UI; updates
     * are requested from main-thread code with Looper.myLooper(), so the callback runs on the main
     * thread.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                mCurrentLocation = locationResult.getLastLocation();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                updateLocationUI(locationResult);
            }
        };
    }

    /**
     * High-accuracy updates using the interval constants UPDATE_INTERVAL_IN_MILLISECONDS and
     * FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Wraps the single location request so the settings client can check whether the device
     * settings meet it.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Requests updates only when both fine and coarse permissions are granted; otherwise it
     * returns silently.
     */
    private void startLocationUpdates() {
        if (checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        }
    }

    /**
     * Checks the device location settings before requesting updates. On success it starts updates;
     * if a resolution is required it shows the system dialog, whose answer arrives in
     * onActivityResult under REQUEST_LOCATION_CHECK_SETTINGS; if settings cannot be changed here
     * it shows a toast.
     */
    private void startLocationUpdatesAndCheckLocationSetting() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");
                        if (checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                && checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback, Looper.myLooper());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The settings client reports failures as ApiException, whose status code
                        // picks the branch below.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(MainActivity.this, REQUEST_LOCATION_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);
                                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                mRequestingLocationUpdates = false;
                        }
                    }
                });
    }

    private BroadcastReceiver networkBroadcastReceiver = null;
    private boolean isLocationEnable = true;
    private boolean isGooogleServiceAvaiable = true;

    /**
     * Wires the left drawer: each handled position runs its action and closes the drawer, and
     * positions without a case do nothing.
     */
    private void initLeftMenu() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);

        drawerListAdapert = new DrawerListAdapter(this);
        mDrawerList.setAdapter(drawerListAdapert);
        mDrawerList.setDivider(null);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                switch (position) {
                    case 1:
                        showMapTypeSelectorDialog();
                        closeDrawer();
                        break;

                    case 3:
                        shareMyLocation();
                        closeDrawer();
                        break;

                    case 4:
                        history();
                        closeDrawer();
                        break;

                    case 5:
                        // Launches the measure app when it is installed, otherwise offers its
                        // store page.
                        if (Utilitys.appInstalledOrNot(context, measure_app_package)) {
                            Utilitys.startAppOnDevice(context, measure_app_package);
                        } else {
                            msgInstallMapMeasure();
                        }
                        closeDrawer();
                        break;

                    case 6:
                        showCompassTypeSelectorDialog();
                        closeDrawer();
                        break;

                    case 8:
                        layoutMarkerMyLocation.setVisibility(View.GONE);
                        startActivityForResult(new Intent(context, SettingActivity.class), SETTING_REQUEST_CODE);
                        closeDrawer();
                        break;

                    case 10:
                        sendEmail(context, email, "Hi_my_friend!", defaultStr);
                        closeDrawer();
                        break;

                    case 11:
                        // With a newer version known, the item opens this app's store page;
                        // otherwise it shows the vote dialog.
                        if (isHaveNewVersion) {
                            Utilitys.getAppFromGoogleMarket(context, BaseActivity.appPackage);
                        } else {
                            showVoteDialog();
                        }
                        closeDrawer();
                        break;

                    case 12:
                        startActivity(new Intent(context, Introduction.class));
                        closeDrawer();
                        break;

                    case 13:
                        try {
                            // The store app link is tried first; if no activity handles it, the
                            // same search opens as a web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleStudio")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        closeDrawer();
                        break;

                    case 14:
                        closeDrawer();
                        break;
                }
            }
        });

        // The window draws behind the system bars, so the drawer list gets a bottom margin the
        // height of the navigation bar.
        int padding = Util.getNavigationBarHeight(this);
        drawerListAdapert.setMarginBottom(padding);
    }

    /**
     * Reuses the search request code, so a place picked from history is handled like a search
     * result in onActivityResult.
     */
    private void history() {
        startActivityForResult(new Intent(context, HistoryActivity.class), PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * The route info view and the external-directions button always share one visibility.
     */
    private void showDirectionInforView(boolean isShow) {
        int state = View.VISIBLE;
        if (!isShow) {
            state = View.GONE;
        }
        directionInfoView.setVisibility(state);
        goMarkerLocationOnGoogleMap.setVisibility(state);
    }

    /**
     * Applies the stored compass state: 0 shows the full dial, 1 the simple dial, and any other
     * value hides the dial and its markings and stops the compass sensor. Satellite and hybrid
     * maps get the _2 dial images, which are drawn for dark backgrounds. Exceptions are swallowed.
     */
    private void changeCompass() {
        try {
            int cpState = MySharedPreferences.getInstance(context).getCompassState();
            vach.setVisibility(View.VISIBLE);
            switch (cpState) {
                case 0:
                    chi_so_layout.setVisibility(View.VISIBLE);
                    vach_dung_tren.setVisibility(View.VISIBLE);
                    line_net_dut.setVisibility(View.VISIBLE);
                    myExploreBtn.setVisibility(View.VISIBLE);
                    compass.start();
                    if ((googleMap != null) && ((googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) || (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE))) {
                        compass.arrowView.setImageResource(R.drawable.bg_compass_2);
                    } else {
                        compass.arrowView.setImageResource(R.drawable.bg_compass_1);
                    }
                    break;

                case 1:
                    chi_so_layout.setVisibility(View.VISIBLE);
                    vach_dung_tren.setVisibility(View.VISIBLE);
                    line_net_dut.setVisibility(View.VISIBLE);
                    myExploreBtn.setVisibility(View.VISIBLE);
                    compass.start();
                    if ((googleMap != null) && ((googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) || (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE))) {
                        compass.arrowView.setImageResource(R.drawable.bg_compass_simple_2);
                    } else {
                        compass.arrowView.setImageResource(R.drawable.bg_compass_simple_1);
                    }
                    break;

                default:
                    compass.arrowView.setImageResource(R.drawable.empty_icon);
                    vach.setVisibility(View.INVISIBLE);
                    chi_so_layout.setVisibility(View.INVISIBLE);
                    vach_dung_tren.setVisibility(View.INVISIBLE);
                    line_net_dut.setVisibility(View.INVISIBLE);
                    myExploreBtn.setVisibility(View.INVISIBLE);
                    compass.stop();
                    break;
            }
        } catch (Exception e) {
        }
    }

    private QuickAction searchAction;

    /**
     * Builds the search popup with two items, address search through HistoryActivity and
     * coordinate search through SearchLocationActivity; both return to onActivityResult under
     * PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    private void initSearchAction() {
        ActionItem adressSearchItem = new ActionItem(ID_SEARCH_NORMAL, getString(R.string.go_to_address), ContextCompat.getDrawable(context, R.drawable.ic_place));
        ActionItem latLngSearchItem = new ActionItem(ID_SEARCH_COORDINATES, getString(R.string.go_to_coordinates), ContextCompat.getDrawable(context, R.drawable.ic_coordinate_2));

        searchAction = new QuickAction(this, 1);
        //add action items into QuickAction
        searchAction.addActionItem(adressSearchItem, QuickAction.Position.TOP);
        searchAction.addActionItem(latLngSearchItem, QuickAction.Position.BOTTOM);
        //Set listener for action item clicked
        searchAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {
                    case ID_SEARCH_NORMAL:
                        startActivityForResult(new Intent(context, HistoryActivity.class), PLACE_AUTOCOMPLETE_REQUEST_CODE);
                        break;

                    case ID_SEARCH_COORDINATES:
                        startActivityForResult(new Intent(context, SearchLocationActivity.class), PLACE_AUTOCOMPLETE_REQUEST_CODE);
                        break;

                    case ID_MEASEURE_FEATURE:
                        if (Utilitys.appInstalledOrNot(context, measure_app_package)) {
                            Utilitys.startAppOnDevice(context, measure_app_package);
                        } else {
                            msgInstallMapMeasure();
                        }
                        break;

                    case ID_SETTING:
                        layoutMarkerMyLocation.setVisibility(View.GONE);
                        startActivityForResult(new Intent(context, SettingActivity.class), SETTING_REQUEST_CODE);
                        break;

                    case ID_FEEDBACK:
                        sendEmail(context, email, "Hi_my_friend!", defaultStr);
                        break;

                    case ID_SAHRE_MY_LOCATION:
                        shareMyLocation();
                        break;

                }
            }
        });

        //set listener for the dismiss event
        searchAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Shares the current address and the GlobalValue coordinates as plain text through the system
     * chooser.
     */
    private void shareMyLocation() {
        String shareMsg = Utilitys.getMarkerLocationAllInforToShare(context,
                myAddressStr, new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude));
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String subString = "Here is my location";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subString);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_my_location_title)));
    }

    /**
     * The install dialog is built on first use and reused afterwards.
     */
    public void msgInstallMapMeasure() {
        if (dialogMapMeaseNeedInstall == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustomize);
            builder.setPositiveButton(R.string.button_go, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Utilitys.getAppFromGoogleMarket(context, measure_app_package);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.setTitle(R.string.need_install);
            builder.setMessage(R.string.need_install_map_measure);
            dialogMapMeaseNeedInstall = builder.create();
        }

        dialogMapMeaseNeedInstall.show();
    }

    /**
     * The item order matches the stored compass states 0, 1 and 2, so the state works directly as
     * the checked index.
     */
    private final static CharSequence COMPASS_TYPE_ITEMS[] = {"Full style", "Simple", "Hide"};
    private void showCompassTypeSelectorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustomize);
        builder.setTitle(getString(R.string.compass_type));
        builder.setSingleChoiceItems(COMPASS_TYPE_ITEMS, MySharedPreferences.getInstance(context).getCompassState(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                MySharedPreferences.getInstance(context).putCompassState(item);
                changeCompass();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private final static CharSequence MAP_TYPE_ITEMS[] = {"Normal", "Hybrid", "Satellite", "Terrain"};
    /**
     * Maps the current map type to its list index (Normal 0, Hybrid 1, Satellite 2, Terrain 3) and
     * back again on selection; any other type selects Normal. If googleMap is null the exception
     * is caught and an error toast is shown.
     */
    private void showMapTypeSelectorDialog() {
        try {
            int index = 0;
            switch (googleMap.getMapType()) {
                case GoogleMap.MAP_TYPE_SATELLITE:
                    index = 2;
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    index = 3;
                    break;
                case GoogleMap.MAP_TYPE_HYBRID:
                    index = 1;
                    break;
                default:
                    index = 0;
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustomize);
            builder.setTitle(getString(R.string.setting_map_title));
            builder.setSingleChoiceItems(MAP_TYPE_ITEMS, index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                        case 1:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            break;
                        case 2:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            break;
                        case 3:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            break;
                        default:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                    }
                    // Colours are updated before saving, and the saved value is the GoogleMap type
                    // constant, not the list index, because initMap passes it straight to
                    // setMapType.
                    changeColor();
                    MySharedPreferences.getInstance(context).putMapType(googleMap.getMapType());
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            Utilitys.showToast(context, getString(R.string.setting_map_error));
        }
    }

    /**
     * Satellite and hybrid maps get the _2 colours and images for dark imagery, other types the
     * default ones; it ends with changeCompass so the dial image follows the same choice.
     * googleMap must be non-null here.
     */
    public void changeColor() {
        if ((googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) || (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)) {
            coordinateRealtime.setTextColor(ContextCompat.getColor(context, R.color.coordinate_realtime_2));
            coordinateRealtime.setBackgroundResource(R.drawable.coordinate_realtime_bg2);
            centerCursor.setImageResource(R.drawable.ic_center_new_white_2);
            if (compass_chi_so != null)
                compass_chi_so.setTextColor(ContextCompat.getColor(context, R.color.chi_so_2));
            if (polylineStartEnd != null)
                polylineStartEnd.setColor(ContextCompat.getColor(context, R.color.direct_navigation_2));
            if (chi_so_layout != null)
                chi_so_layout.setBackgroundResource(R.drawable.bg_gradient_4_4);
        } else {
            coordinateRealtime.setTextColor(ContextCompat.getColor(context, R.color.coordinate_realtime_1));
            coordinateRealtime.setBackgroundResource(R.drawable.coordinate_realtime_bg);
            centerCursor.setImageResource(R.drawable.ic_center_new_2);
            if (compass_chi_so != null)
                compass_chi_so.setTextColor(ContextCompat.getColor(context, R.color.chi_so));
            if (polylineStartEnd != null)
                polylineStartEnd.setColor(ContextCompat.getColor(context, R.color.direct_navigation));
            if (chi_so_layout != null)
                chi_so_layout.setBackgroundResource(R.drawable.bg_gradient_4_5);
        }
        changeCompass();
    }

    /**
     * Requires a CustomMapFragment with id map in the layout; onMapReady runs once the map is
     * available.
     */
    private void mapAsyn() {
        CustomMapFragment mapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            isMapReady = true;
            initMap();
        } else {
            log.e(TAG, "googleMap is NULL  <------");
            String message = getString(R.string.load_map_fail_msg);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            MySharedPreferences.getInstance(context).putCountStartApp(0);
        }
    }

    /**
     * Sets up the map once it exists: UI settings, listeners, zoom buttons, map type, pin buttons,
     * restoring the last target or last position, and finally either starting location or asking
     * for permission.
     */
    private void initMap() {
        isMapLoaded = false;
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        googleMap.setOnMapLoadedCallback(MainActivity.this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMapClickListener(this);

        // Pads the map by 110 px left and right and 100 px top and bottom so its own controls stay
        // clear of the overlays.
        googleMap.setPadding(110, 100, 110, 100);
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (googleMap != null) {
                            // The new level is always stored from the current zoom ±1; during
                            // auto-bearing the camera is not animated, but onAccuracyChange uses
                            // the stored level on its next move.
                            GlobalValue.zomLeverCurrent = googleMap.getCameraPosition().zoom + 1;
                            if (!isAutoBearing)
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(GlobalValue.zomLeverCurrent));
                        }
                    }
                });
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (googleMap != null) {
                            GlobalValue.zomLeverCurrent = googleMap.getCameraPosition().zoom - 1;
                            if (!isAutoBearing)
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(GlobalValue.zomLeverCurrent));
                        }

                    }
                });
            }
        });

        if ((MySharedPreferences.getInstance(context).getThemeIndex() == 0)
                || (MySharedPreferences.getInstance(context).getCountStartApp() == 1)) {
            Utilitys.hasConnection(MainActivity.this);
        }
        // Replaces the listener set above; both paths end in tapOnMap.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                tapOnMap(point);
            }
        });
        // A stored 0 falls back to satellite; any other stored value is used as the map type
        // constant.
        if (MySharedPreferences.getInstance(context).getMapType() == 0) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            googleMap.setMapType(MySharedPreferences.getInstance(context).getMapType());
        }

        changeColor();
        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLocationAction();
            }
        });

        myExploreBtn.setImageResource(R.drawable.ic_direction_white);
        // Toggles auto-bearing at zoom 18. Turning it off points the camera north again and stops
        // the blinking icon; turning it on starts the blink. The target panel is closed unless the
        // my-location panel is showing.
        myExploreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalValue.zomLeverCurrent = mapZoomLike;
                isAutoBearing = !isAutoBearing;
                if (layoutMarkerMyLocation.getVisibility() != View.VISIBLE) {
                    layoutMarkerInfor.setVisibility(View.GONE);
                }
                if (!isAutoBearing) {
                    updateCamera(0);
                    removeAutoBearingBtn();
                } else {
                    handleExploreBtnBlink.post(runnableExploreBtnBlink);
                }
            }
        });

        // remove the target marker and its route
        pinClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAutoBearing = false;
                removeAutoBearingBtn();
                pinBtnLayout.setVisibility(View.GONE);
                clearMap();

                layoutProgressSearch.setVisibility(View.GONE);
                layoutMarkerInfor.setVisibility(View.GONE);
                MySharedPreferences.getInstance(context).setMarkerLatestLat("");
                MySharedPreferences.getInstance(context).setMarkerLatestLng("");
            }
        });
        // move the camera to the target marker
        pinGoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isAutoBearing = false;
                    isAutoMoveMylocation = false;
                    removeAutoBearingBtn();
                    if ((googleMap != null) && (markerTarget != null)) {
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(markerTarget.getPosition()).zoom(mapZoomLike).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
                        markerInforPopup(markerTarget);
                    }
                } catch (Exception e) {
                }
            }
        });

        // restore the last marker, otherwise the last known location
        final String latStr = MySharedPreferences.getInstance(context).getMarkerLatestLat();
        final String lngStr = MySharedPreferences.getInstance(context).getMarkerLatestLng();
        if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr)) {
            // Posted with no delay, so it runs after initMap returns; the restored point goes
            // through tapOnMap, which reverse-geocodes it and redraws the route. Unparsable
            // strings are skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Double lat = Double.parseDouble(latStr);
                        Double lng = Double.parseDouble(lngStr);
                        isMarkerInforWhenStartApp = true;
                        moveCamera(new LatLng(lat, lng), mapZoomLike);
                        addMarker(new LatLng(lat, lng));
                    } catch (Exception e) {

                    }
                }
            }, 0);
        } else {
            // Without a saved target, the camera only jumps to the last saved fix, and no marker
            // is added.
            String lat = MySharedPreferences.getInstance(context).getMyLocationLat();
            String lng = MySharedPreferences.getInstance(context).getMyLocationLng();
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                try {
                    Double lat_ = Double.parseDouble(lat);
                    Double lng_ = Double.parseDouble(lng);
                    moveCamera(new LatLng(lat_, lng_), mapZoomLike);
                } catch (Exception e) {
                }
            }
        }

        // With both permissions the blue dot is enabled and the settings check starts 2000 ms
        // later; without them the explanation dialog comes first.
        if (checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            googleMap.setMyLocationEnabled(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLocationUpdatesAndCheckLocationSetting();
                }
            }, 2000);
        } else {
            msgBeforRequestPermissionLocation();
        }
    }

    // the user dragged the map
    @Override
    public void onUpdateMapAfterUserInterection() {
        log.e(TAG, "drag map");
        // The third drag stops auto-follow, and every drag restarts the two-minute timer; for
        // example, a drag at t = 0 s lets the runnable turn follow back on at t = 120 s unless
        // another drag comes first.
        onDragCount++;
        if (onDragCount >= 3)
            isAutoMoveMylocation = false;
        handleRequestAutoUpdateWithTime.removeCallbacksAndMessages(null);
        handleRequestAutoUpdateWithTime.postDelayed(runnableAutoUpdateLocationReques, timeAutoLocationRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                try {
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        if (data.hasExtra("Switch_Search")) {
                            boolean keySearch = bundle.getBoolean("Switch_Search", true);
                            searchLocation(keySearch);
                        } else if (data.hasExtra("Keyword_Input")) {
                            String strToSearch = bundle.getString("Keyword_Input", "");
                            if (!TextUtils.isEmpty(strToSearch)) {
                                layoutProgressSearch.setVisibility(View.VISIBLE);
                                new SupportedLatLngToSearch(strToSearch, MainActivity.this);
                            }
                        } else if (data.hasExtra("LAT_Input") && (data.hasExtra("LONG_Input"))) {
                            String latStr = bundle.getString("LAT_Input", "");
                            String longStr = bundle.getString("LONG_Input", "");
                            if ((!TextUtils.isEmpty(latStr)) && (!TextUtils.isEmpty(longStr))) {
                                // Text that is not a number makes the Double constructor throw;
                                // the catch below only logs it.
                                LatLng newLocation = new LatLng(new Double(latStr), new Double(longStr));
                                isAutoMoveMylocation = false;
                                moveToNewLocation(newLocation.latitude, newLocation.longitude, GlobalValue.zomLeverCurrent, 500);
                                addMarker(newLocation);
                            }
                        }
                    }
                } catch (Exception e) {
                    log.e("onActivityResult", e.toString());
                }

                break;

            case SETTING_REQUEST_CODE:
                // Setting changes refresh the target panel only when the coordinate format or the
                // distance unit changed; with no target, getPosition throws and the inner catch
                // returns.
                try {
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    if (data.hasExtra("Switch_Search")) {
                        searchLocation(bundle.getBoolean("Switch_Search", true));
                        return;
                    }
                    boolean isChangeCoordFormat = bundle.getBoolean("CHANGE_COORDINATE_FORMAT");
                    boolean isChangeMeasureUnit = bundle.getBoolean("CHANGE_MEASURE_UNIT");
                    if (!(isChangeCoordFormat || isChangeMeasureUnit)) {
                        return;
                    }
                    try {
                        markerLatLong.setText(getString(R.string.gps_coordinates, Utilitys.getFormattedLocationInDegree(context, markerTarget.getPosition(), false, 7)));
                        distanceLb.setText(Utilitys.CalculationByDistance(context,
                                new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude), markerTarget.getPosition()));
                        distance_ric_rac_Lb.setText(Utilitys.formatDistance(context, GlobalValue.distanceRicRac));
                        return;
                    } catch (Exception e) {
                        return;
                    }

                } catch (Exception e) {
                    log.e("onActivityResult", e.toString());
                }
                break;
            case REQUEST_LOCATION_CHECK_SETTINGS:
                try {
                    // Once the user has enabled location, updates start and myLocationAction runs
                    // 1000 ms later, giving the first fix time to arrive.
                    if (resultCode == RESULT_OK) {
                        Toast.makeText(getApplicationContext(), "GPS enabled", Toast.LENGTH_LONG).show();
                        startLocationUpdates();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    myLocationAction();
                                } catch (Exception e) {

                                }
                            }
                        }, 1000);
                    } else {
                        mRequestingLocationUpdates = false;
                    }
                } catch (Exception e) {
                    log.e("onActivityResult", e.toString());
                }
                break;
            case PLAY_SERVICES_RESOLUTION_REQUEST: {
                try {
                    // A successful Play services resolution restarts the settings check and
                    // location updates.
                    if (resultCode == RESULT_OK) {
                        startLocationUpdatesAndCheckLocationSetting();
                    }
                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    log.e("onActivityResult", e.toString());
                }
            }
        }
    }

    /**
     * The progress dialog is created on first use and reused afterwards.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new BaseActivity.MyProgressDialog(context);
        }
        progressDialog.show();
    }

    /**
     * Shows the search progress layout, starts HistoryActivity for simple search or
     * SearchLocationActivity otherwise, and hides the progress when the task finishes.
     */
    private void searchLocation(final boolean isSearchSimple) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                layoutProgressSearch.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (isSearchSimple) {
                        startActivityForResult(new Intent(context, HistoryActivity.class), PLACE_AUTOCOMPLETE_REQUEST_CODE);
                    } else {
                        startActivityForResult(new Intent(context, SearchLocationActivity.class), PLACE_AUTOCOMPLETE_REQUEST_CODE);
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                layoutProgressSearch.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the place-search dialog. The clear button shows only while there is text, Enter or
     * Done presses Go, and focus brings up the keyboard through a posted runnable. Go refuses when
     * offline and otherwise shows the wait screen and geocodes the trimmed text, with results
     * arriving in onSearchAddressSuccess or onSearchAddressError. The dialog cannot be cancelled,
     * so only Close and Go dismiss it.
     */
    private void showSearchPlaceAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.layout_search_place, null);
            final EditText searchEditText = (EditText) dialogView.findViewById(R.id.search_location_edit_text);
            final ImageView clearBtn = (ImageView) dialogView.findViewById(R.id.clear_btn);
            Button closeButton = (Button) dialogView.findViewById(R.id.close_btn);
            final Button goBtn = (Button) dialogView.findViewById(R.id.go_btn);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    clearBtn.setVisibility(s.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
                }
            });
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                        goBtn.performClick();
                    }
                    // Returning false leaves the editor's default action handling in place after
                    // Go is pressed.
                    return false;
                }
            });
            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    searchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            searchEditText.requestFocus();
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEditText.setText("");
                }
            });
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utilitys.hideKeyboard(context, searchEditText);
                    dialog.dismiss();
                }
            });
            goBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Utilitys.hasConnection(context)) {
                        Utilitys.showToast(context, getString(R.string.no_connection), true);
                        return;
                    }
                    showWaitScreen(true);
                    new SupportedLatLngToSearch(searchEditText.getText().toString().trim(), MainActivity.this);
                    Utilitys.hideKeyboard(context, searchEditText);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    //Get search result
    @Override
    public void onSearchAddressSuccess(SearchResult searchResult) {
        showWaitScreen(false);
        log.w(TAG, "onSearchAddressSuccess");
        log.w(TAG, "address findout: " + searchResult.getAddress());
        if (googleMap == null) {
            return;
        }
        isAutoMoveMylocation = false;
        isAutoBearing = false;
        removeAutoBearingBtn();
        boolean isAnimation = false;
        try {
            layoutProgressSearch.setVisibility(View.GONE);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(searchResult.getPosition()).zoom(mapZoomLike).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
            addMarker(searchResult.getAddress(), searchResult.getPosition(), isAnimation);
        } catch (Exception e) {
            log.e("onSearchAddressSuccess  FAIL");
        }
    }

    //Get error result
    @Override
    public void onSearchAddressError() {
        showWaitScreen(false);
        try {
            Utilitys.showToast(context, getString(R.string.no_location_found), false);
        } catch (Exception e) {
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Changing the travel mode stores it and places the same target again, which clears the map
     * and requests a new route; with no target, getTitle throws and the change is ignored.
     */
    private void initRouterMode() {
        rgModes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                try {
                    if (rbDriving.isChecked()) {
                        mMode = RouterMode.MODE_DRIVING;
                    } else if (rbBiCycling.isChecked()) {
                        mMode = RouterMode.MODE_BICYCLING;
                    } else if (rbWalking.isChecked()) {
                        mMode = RouterMode.MODE_WALKING;
                    }
                    directionMsgText.setText(R.string.loading);
                    showErrorRouterMsg = true;
                    addMarker(markerTarget.getTitle(), markerTarget.getPosition(), false);
                } catch (Exception e) {
                }
            }
        });
    }

    private PolylineOptions polylineOptions;

    @Override
    public void AddPolilynine(final PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googleMap.addPolyline(polylineOptions);
                layoutProgressSearch.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void noDirection() {
        layoutProgressSearch.setVisibility(View.GONE);
    }

    @Override
    public void getDirectionsSeccess() {
        layoutProgressSearch.setVisibility(View.GONE);
        markerInforPopup(markerTarget);
    }

    /**
     * Removes every map object and nulls the references, so later code treats them as absent; the
     * saved marker strings are left alone.
     */
    private void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
        }
        haveMarker = false;
        lineContemplated = null;
        polylineStartEnd = null;
        markerStart = null;
        markerMyLocation = null;
        markerTarget = null;
    }

    /**
     * Goes through tapOnMap, so the title comes from reverse geocoding; nothing is placed if the
     * map is not ready or the device is offline.
     */
    private void addMarker(LatLng latLng) {
        tapOnMap(latLng);
    }

    /**
     * Replaces everything on the map with a single target. The map is cleared first, so the old
     * target, the start and my-location markers and both lines go. The position is saved as
     * decimal strings (21.0285 becomes "21.0285") for the restore in initMap. The start marker,
     * my-location marker and straight line are added only when the position is known.
     * distanceRicRac is emptied, so the panel shows the direction message until a route arrives.
     * The route is requested only with a network connection and a known position. All exceptions
     * are swallowed.
     */
    private void addMarker(String title, LatLng latLng, boolean animation) {
        if (googleMap != null) {
            clearMap();
            MySharedPreferences.getInstance(context).setMarkerLatestLat(latLng.latitude + "");
            MySharedPreferences.getInstance(context).setMarkerLatestLng(latLng.longitude + "");

            LatLng startLatLng = null;
            try {
                startLatLng = new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude);
                haveMarker = true;
                markerTarget = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(title)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                startInfo = myAddressStr;
                int colorCode = ContextCompat.getColor(this, R.color.direct_navigation);
                if ((googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) || (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)) {
                    colorCode = ContextCompat.getColor(context, R.color.direct_navigation_2);
                }

                // A 0 in either coordinate counts as an unknown position here; for example, lat
                // 0.0 with lng 105.8 adds no start markers and no line, and below it skips the
                // route request.
                if ((startLatLng.latitude != 0) && (startLatLng.longitude != 0)) {
                    // The start icon and the my-location pin begin at the same point; only the
                    // my-location pin and the line's first point follow later fixes in
                    // updateLocationUI.
                    markerStart = googleMap.addMarker(new MarkerOptions()
                            .position(startLatLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start)));
                    markerMyLocation = googleMap.addMarker(new MarkerOptions()
                            .position(startLatLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_4_map)));
                    polylineStartEnd = googleMap.addPolyline(new PolylineOptions().add(startLatLng, latLng).width(3).color(colorCode));
                } else {
                    markerStart = null;
                    markerMyLocation = null;
                }
                // Pin buttons appear and the stored route distance is emptied, so the panel shows
                // the direction message until a route arrives.
                pinBtnLayout.setVisibility(View.VISIBLE);
                GlobalValue.distanceRicRac = "";
                GlobalValue.start_address = "";
                if (!Utilitys.hasConnection(context)) {
                    layoutMarkerInfor.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                } else if ((startLatLng.latitude == 0) || (startLatLng.longitude == 0)) {
                    noDirection();
                } else {
                    DirectionsJSONParser parser = new DirectionsJSONParser(MainActivity.this, MainActivity.this, mMode);
                    parser.showProgress(animation);
                    parser.drawDirection(MainActivity.this, startLatLng, latLng);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only with both coordinates non-zero: adds the my-location pin, opens its panel and moves the
     * camera with duration 0.
     */
    private void addMarkerMyLocation() {
        try {
            LatLng target;
            if ((GlobalValue.mLatitude != 0) && (GlobalValue.mLongtitude != 0)) {
                target = new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude);
                markerMyLocation = null;
                markerMyLocation = googleMap.addMarker(new MarkerOptions()
                        .position(target)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_4_map))
                );
                markerInforPopup(markerMyLocation, true, getString(R.string.my_location));
                moveToNewLocation(GlobalValue.mLatitude, GlobalValue.mLongtitude, GlobalValue.zomLeverCurrent, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Zooms out to 8 over 1000 ms, then flies to zoom 11 over 4000 ms centred on the current
     * position; with no fix, the previous screen centre is used.
     */
    private void myLocationOnStart() {
        try {
            GlobalValue.zomLeverCurrent = 11;
            if ((GlobalValue.mLatitude != 0) && (GlobalValue.mLongtitude != 0)) {
                GlobalValue.pointCenterScreen = new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude);
            }
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(8), 1000, null);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(GlobalValue.pointCenterScreen).zoom(GlobalValue.zomLeverCurrent).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 4000, null);
        } catch (Exception e) {
            log.error(TAG, "myLocationOnStart: " + e.toString());
        }
    }

    /**
     * True only when the permission is granted to this context.
     */
    public static boolean checkPermission(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the permission is already granted it calls mapAsyn, which runs onMapReady and initMap
     * again.
     */
    protected void requestPermission(String permissionName, int permissionRequestCode) {
        if (ActivityCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{permissionName},
                    permissionRequestCode);
        } else {
            mapAsyn();
        }
    }

    /**
     * Same as above for several permissions; the request is made only if at least one is missing.
     */
    protected void requestPermission(String[] permissionName, int permissionRequestCode) {
        if (!hasPermissions(this, permissionName)) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionName,
                    permissionRequestCode);
        } else {
            mapAsyn();
        }
    }

    /**
     * Below Android M, or with a null context or array, the answer is true; otherwise every
     * permission must be granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (permissions.length == 0)
            return;
        boolean allPermissionClear = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allPermissionClear = false;
                break;
            }
        }

        if (!allPermissionClear) {
            boolean someDenied = false;
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Log.e("denied", permission);
                } else {
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        Log.e("allowed", permission);
                    } else {
                        Log.e("set to never ask again", permission);
                        someDenied = true;
                    }
                }
            }
            if (someDenied) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("Permissions Required")
                        .setMessage("You have forcefully denied some of the required permissions " +
                                "for this action. Please open settings, go to \"Permissions\" and allow them.")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false);
                builder.create().show();
            }
        } else {
            switch (requestCode) {
                case LOCATION_REQUEST_CODE:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (googleMap != null)
                            googleMap.setMyLocationEnabled(true);
                        // Location switched off goes through the settings check; otherwise updates
                        // start and myLocationAction runs 1000 ms later.
                        if (!isLocationEnabled(context)) {
                            startLocationUpdatesAndCheckLocationSetting();
                        } else {
                            startLocationUpdates();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        myLocationAction();
                                    } catch (Exception e) {

                                    }
                                }
                            }, 1000);
                        }
                    }
                    break;
            }
        }

    }

    private Polyline lineContemplated;
    private int lineContemplatedColor;

    /**
     * Keeps a two-point line from the current position to the given point. The line is created on
     * first use, only when both coordinates are non-zero, and afterwards only its points change;
     * for example, fix (21.0, 105.8) and camera centre (21.01, 105.8) give a line between those
     * two points.
     */
    private void changeLineContemplated(LatLng newPointLatLng) {
        LatLng start = new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude);
        ArrayList<LatLng> list = new ArrayList<LatLng>();
        list.add(start);
        list.add(newPointLatLng);
        if (lineContemplated == null) {
            lineContemplatedColor = ContextCompat.getColor(this, R.color.line_distance_realtime);
            if ((start.latitude != 0) && (start.longitude != 0))
                lineContemplated = googleMap.addPolyline(new PolylineOptions().width(3).color(lineContemplatedColor));
        }
        if (lineContemplated != null)
            lineContemplated.setPoints(list);
    }

    @Override
    public void onCameraMove() {
        if ((googleMap != null) && (GlobalValue.mLatitude != 0) && (GlobalValue.mLongtitude != 0)) {
            changeLineContemplated(googleMap.getCameraPosition().target);
        }
    }

    @Override
    public void onCameraIdle() {
        log.e("camera change");
        if (googleMap != null)
            changeLineContemplated(googleMap.getCameraPosition().target);
        updateCoordinateRealtime();
        try {
            float mapZom = googleMap.getCameraPosition().zoom;
            if (mapZom < 5) {
                GlobalValue.zomLeverCurrent = 15;
            } else
                GlobalValue.zomLeverCurrent = mapZom;
        } catch (Exception e) {
        }
    }

    /**
     * Shows the camera centre in degrees, using precision 7 with the stored coordinate format.
     */
    private void updateCoordinateRealtime() {
        try {
            if (googleMap != null) {
                String latLongStr = Utilitys.getFormattedLocationInDegree(context,
                        googleMap.getCameraPosition().target, true, 7);
                coordinateRealtime.setText(latLongStr);
            }
        } catch (Exception e) {
        }
    }

    /**
     * From API 19 it reads LOCATION_MODE, and a missing setting leaves 0, which equals
     * LOCATION_MODE_OFF and gives false; older versions treat any non-empty allowed-providers
     * string as enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * Always moves the camera to the point once the map is ready; only when online does it show
     * progress, reverse-geocode the point on a worker thread and then place the target with the
     * found address. Offline taps move the camera and add no marker.
     */
    public void tapOnMap(final LatLng point) {
        if (isMapReady) {
            isAutoMoveMylocation = false;
            moveToNewLocation(point.latitude, point.longitude, GlobalValue.zomLeverCurrent, 500);
            if (Utilitys.hasConnection(context)) {

                layoutProgressSearch.setVisibility(View.VISIBLE);

                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return SupportedLatLngToSearch.getAddressFromLocation(context, point.latitude, point.longitude);
                    }

                    @Override
                    protected void onPostExecute(String address) {
                        addMarker(address, point, false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }
    }

    public enum DonviType {
        km, mile
    }

    /**
     * Shows the target panel for the marker.
     */
    private void markerInforPopup(Marker marker) {
        markerInforPopup(marker, false, "");
    }

    /**
     * An empty index shows the target panel and saves the marker to history. A non-empty index
     * shows the my-location panel, filled only when the index equals the start_2 or my_location
     * string. The work is posted to a Handler, so it runs after the current event.
     */
    private void markerInforPopup(final Marker marker, final boolean isMakerMyLocation, final String index) {
        if (marker == null)
            return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isMakerMyLocation) {
                        markerAddress.setText(marker.getTitle());
                        markerLatLong.setText(getString(R.string.gps_coordinates, Utilitys.getFormattedLocationInDegree(context, marker.getPosition(), false, 7)));
                        LatLng start = new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude);
                        // Here the position counts as unknown only when both coordinates are 0,
                        // which hides the route info view.
                        if ((GlobalValue.mLatitude == 0) && (GlobalValue.mLongtitude == 0)) {
                            showDirectionInforView(false);
                        } else
                            showDirectionInforView(true);
                        distanceLb.setText(Utilitys.CalculationByDistance(context, start, marker.getPosition()));
                        // route distance, if a route was found
                        if (!TextUtils.isEmpty(GlobalValue.distanceRicRac)) {
                            distance_ric_rac_Lb.setText(Utilitys.formatDistance(context, GlobalValue.distanceRicRac));
                            ric_rac_layout.setVisibility(View.VISIBLE);
                            directionMsgText.setVisibility(View.GONE);
                        } else {
                            // Without a route distance, the message names the selected travel
                            // mode.
                            String typeMode = "";
                            if (rbDriving.isChecked()) {
                                typeMode = getString(R.string.str_rb_driving);
                            } else if (rbBiCycling.isChecked()) {
                                typeMode = getString(R.string.str_rb_bicycling);
                            } else if (rbWalking.isChecked()) {
                                typeMode = getString(R.string.str_rb_walking);
                            }
                            directionMsgText.setText(getString(R.string.direction_error, typeMode));
                            directionMsgText.setVisibility(View.VISIBLE);
                            ric_rac_layout.setVisibility(View.GONE);
                        }
                    }
                    if (TextUtils.isEmpty(index)) {
                        layoutMarkerInfor.setVisibility(View.VISIBLE);
                        layoutMarkerMyLocation.setVisibility(View.GONE);
                    } else {
                        layoutMarkerInfor.setVisibility(View.GONE);
                        layoutMarkerMyLocation.setVisibility(View.VISIBLE);
                        indexInfor.setText(index);
                        if (index.equalsIgnoreCase(getString(R.string.start_2))) {
                            iconInfor.setImageResource(R.drawable.ic_start);
                            markerAddressMyLocaton.setText(startInfo);
                            markerLatLongMyLocaton.setText(getString(R.string.gps_coordinates, Utilitys.getFormattedLocationInDegree(context, marker.getPosition(), false, 7)));
                        } else if (index.equalsIgnoreCase(getString(R.string.my_location))) {
                            iconInfor.setImageResource(R.drawable.pin_4_map);
                            markerAddressMyLocaton.setText(myAddressStr);
                            markerLatLongMyLocaton.setText(getString(R.string.gps_coordinates, Utilitys.getFormattedLocationInDegree(context, GlobalValue.mLatitude, GlobalValue.mLongtitude)));
                        }
                    }
                    // Only the target panel saves to history; my-location panels do not.
                    if ((!isMakerMyLocation) && (TextUtils.isEmpty(index))) {
                        inseartHistory(marker, marker.getTitle());
                    }
                } catch (Exception e) {
                }
            }
        };
        new Handler().post(runnable);
    }

    /**
     * Saves without forcing the favorite flag, so an existing favorite stays a favorite.
     */
    private void inseartHistory(Marker marker, String address) {
        inseartHistory(marker, address, false);
    }

    /**
     * Runs 1000 ms later on the main thread. Coordinates are rounded to 8 digits so the same point
     * finds its row again. An existing row is deleted and a new one inserted with the current
     * date. isFavorite forces the flag to 1; otherwise an existing row keeps its flag and a new
     * row gets 0. The cursor is kept in the field so onDestroy can close it; the one before is
     * closed here.
     */
    private void inseartHistory(final Marker marker, final String address, final boolean isFavorite) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String date = Utilitys.getCurrentDate_2();
                    double lat = Utilitys.roundEightDigit(marker.getPosition().latitude);
                    double lng = Utilitys.roundEightDigit(marker.getPosition().longitude);
                    if (cursor != null)
                        cursor.close();
                    cursor = db.selectHistoryData("" + lat, "" + lng);
                    // For example, saving the same point twice replaces the old row; if the old
                    // row had favorite 1, the new row keeps 1 even when isFavorite is false.
                    int favorite = 0;
                    // replace an existing entry for the same point, keeping its favorite flag
                    if ((cursor != null) && (cursor.getCount() != 0)) {
                        cursor.moveToFirst();
                        favorite = cursor.getInt(cursor
                                .getColumnIndex(MyDataBase.favorite));
                        int stt = cursor.getInt(cursor
                                .getColumnIndex(MyDataBase.stt));
                        db.deleteHistoryItem(stt);
                    }
                    HistoryObject historyObject = new HistoryObject(1, date, address, lat, lng, isFavorite ? 1 : favorite);
                    db.insertHistoryData(historyObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Close only dismisses; OK dismisses and opens this app's store page.
     */
    private void showVoteDialog() {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_vote_app);
        dialog.setCancelable(true);
        Button closeBtn = (Button) dialog.findViewById(R.id.close_vote_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okBtn = (Button) dialog.findViewById(R.id.ok_vote_button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Utilitys.getAppFromGoogleMarket(context, BaseActivity.appPackage);
            }
        });
        dialog.show();
    }

    @Override
    public void onMapLoaded() {
        isMapLoaded = true;
        layoutProgressSearch.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MySharedPreferences.getInstance(context).getCountStartApp() == 1) {
                    startActivity(new Intent(context, Introduction.class));
                }
            }
        }, 2000);
        log.e(TAG, "onMapLoaded <====");
    }

    private Handler handleExploreBtnBlink = new Handler();
    private ImageButton closeBtn;
    private ImageView vach;
    public int timeExploreBtnBlink = 1000;
    public boolean blinkStatus = true;
    /**
     * Toggles the explore icon every 1000 ms. Clearing the handler before reposting keeps one
     * pending copy. removeAutoBearingBtn and onDestroy stop it.
     */
    public Runnable runnableExploreBtnBlink = new Runnable() {
        @Override
        public void run() {
            blinkStatus = !blinkStatus;
            if (blinkStatus)
                myExploreBtn.setImageResource(R.drawable.ic_direction_red);
            else
                myExploreBtn.setImageResource(R.drawable.ic_direction_white);
            handleExploreBtnBlink.removeCallbacksAndMessages(null);
            handleExploreBtnBlink.postDelayed(this, timeExploreBtnBlink);
        }
    };

    /**
     * Resets the explore icon to white, stops the blink and undoes the rotation set by
     * updateCamera; callers clear isAutoBearing themselves.
     */
    private void removeAutoBearingBtn() {
        myExploreBtn.setImageResource(R.drawable.ic_direction_white);
        handleExploreBtnBlink.removeCallbacksAndMessages(null);
        myExploreBtn.setRotation(0);
    }

    @Override
    public void onBackPressed() {
        if (layoutSettingForMapTheme.isShown()) {
            layoutSettingForMapTheme.hide(true);
        } else if (layoutProgressSearch.getVisibility() == View.VISIBLE) {
            layoutProgressSearch.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Jumps without animation; callers run it after the map is ready.
     */
    public void moveCamera(LatLng pointFocus, float zomLeverCurrent) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pointFocus, zomLeverCurrent));
    }

    /**
     * Always stores the point as the screen centre, even without a map. The first call after
     * create jumps to zoom 18 and ignores the zoom and duration it was given; later calls animate
     * with them. For example, a tap at zoom 12 with duration 500 animates over 500 ms and stays at
     * zoom 12.
     */
    public void moveToNewLocation(Double lat, Double lng, float zomLeverCurrent, int duration) {
        GlobalValue.pointCenterScreen = new LatLng(lat, lng);
        if (googleMap == null)
            return;
        try {
            CameraPosition cameraPosition;
            if (!isFirstMoveToMyPosition) {
                isFirstMoveToMyPosition = true;
                cameraPosition = new CameraPosition.Builder().target(GlobalValue.pointCenterScreen)
                        .zoom(mapZoomLike) // Sets the zoom
                        .build(); // Creates a CameraPosition from the builder
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                googleMap.moveCamera(cameraUpdate);
            } else {
                cameraPosition = new CameraPosition.Builder().target(GlobalValue.pointCenterScreen)
                        .zoom(zomLeverCurrent) // Sets the zoom
                        .build(); // Creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), duration, null);
            }
        } catch (Exception e) {

        }
    }

    //update lable Posittion
    private void updateLablePossition(final boolean isUpdateAdress) {
        // Runs on the UI thread. When asked to update the address, it reverse-geocodes on every
        // 5th call, or every 2nd while the my-location panel is open, and also whenever no address
        // is known yet; for example, with the panel closed, calls 0, 5 and 10 geocode. The
        // coordinate string is built first so the label matches the address request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String latitute = GlobalValue.mLatitude + "";
                    String longtitude = GlobalValue.mLongtitude + "";
                    if (latitute.equals("") && longtitude.equals("")) {
                        posLayout.setVisibility(View.GONE);
                    } else {
                        posLayout.setVisibility(View.VISIBLE);
                    }

                    int tl = 5;
                    if (isUpdateAdress) {
                        if (layoutMarkerMyLocation.getVisibility() != View.VISIBLE) {
                            tl = 5;
                        } else {
                            tl = 2;
                        }
                        if (countUpdateAddress % tl == 0 || TextUtils.isEmpty(myAddressStr)) {
                            latLongStr = Utilitys.getFormattedLocationInDegree(context, GlobalValue.mLatitude, GlobalValue.mLongtitude);
                            startAsyncTaskInParallel(new UpdateMyLocationAddress());

                        }
                        countUpdateAddress++;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private String latLongStr = "";

    /**
     * Runs the address task on the thread pool so it does not wait behind other AsyncTasks.
     */
    private void startAsyncTaskInParallel(UpdateMyLocationAddress updateMyLocationAddress) {
        updateMyLocationAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reverse-geocodes the current global position in the background, then stores the result as
     * myAddressStr; the labels change only when the result is not empty.
     */
    class UpdateMyLocationAddress extends AsyncTask<Void, Boolean, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return SupportedLatLngToSearch.getAddressFromLocation(context, GlobalValue.mLatitude, GlobalValue.mLongtitude);
        }

        @Override
        protected void onPostExecute(String address) {
            myAddressStr = address;
            log.e(TAG, "update address   <<---- " + myAddressStr);
            try {
                if (!TextUtils.isEmpty(myAddressStr)) {
                    markerAddressMyLocaton.setText(myAddressStr);
                    markerLatLongMyLocaton.setText(getString(R.string.gps_coordinates, latLongStr));
                }
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mRequestingLocationUpdates = false;
                    }
                });
        super.onPause();
        compass.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
        if (isLocationEnabled(MainActivity.this)) {
            startLocationUpdates();
        }
        int comState = MySharedPreferences.getInstance(context).getCompassState();
        if ((comState == compassFull) || (comState == compassSimple)) {
            compass.start();
        }
        countUpdateAddress = 0;
        if (haveMarker)
            pinBtnLayout.setVisibility(View.VISIBLE);
        if (!isShowMapThemeSetting()) {
            layoutSettingForMapTheme.hide();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowMapThemeSetting()) {
                        initSettingForMapTheme(isNetWorkConnected, isLocationEnable, isGooogleServiceAvaiable);
                        layoutSettingForMapTheme.show(true);
                    }
                }
            }, 1000);
        }
        updateCoordinateRealtime();
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(networkBroadcastReceiver);
        } catch (Exception e) {
        }
        // Both runnables re-arm themselves, so they are removed here to stop with the activity.
        handleRequestAutoUpdateWithTime.removeCallbacksAndMessages(null);
        handleExploreBtnBlink.removeCallbacksAndMessages(null);
        super.onDestroy();
        try {
            if (cursor != null)
                cursor.close();
        } catch (Exception E) {
        }
        try {
            if (db != null)
                db.close();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //update UI of possition, Address, Location
    private void updateLocationUI(LocationResult locationResult) {
        Location location = locationResult.getLastLocation();
        log.e(TAG, "my location changed   <<<<<<========-------- " + location.getLatitude() + " " + location.getLongitude());
        GlobalValue.mLatitude = location.getLatitude();
        GlobalValue.mLongtitude = location.getLongitude();
        geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), location.getTime());
        try {
            if (geomagneticField != null) {
                log.e(TAG, "magnetic declination = " + geomagneticField.getDeclination());
                // Shown with two decimals; for example, a declination of -1.4567 displays as
                // -1.46.
                magneticDeclinationText.setText(getString(R.string.magnetic_declination,formatter_two_dec.format(geomagneticField.getDeclination())));
            } else {
                magneticDeclinationText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            magneticDeclinationText.setVisibility(View.GONE);
        }
        if ((GlobalValue.mLatitude != 0) && (GlobalValue.mLongtitude != 0)) {
            MySharedPreferences.getInstance(context).putMyLocationLat(GlobalValue.mLatitude + "");
            MySharedPreferences.getInstance(context).putMyLocationLng(GlobalValue.mLongtitude + "");
            updateLablePossition(true);
            if (MySharedPreferences.getInstance(context).getCompassState() == compassFull || (MySharedPreferences.getInstance(context).getCompassState() == compassSimple)) {
                myExploreBtn.setVisibility(View.VISIBLE);
            }
        } else {
            myExploreBtn.setVisibility(View.INVISIBLE);
        }

        if (isAutoMoveMylocation && isAutoMoveMylocation_with_time) {
            isAutoMoveMylocation_with_time = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAutoMoveMylocation_with_time = true;
                }
            }, 4000);
            moveToNewLocation(GlobalValue.mLatitude, GlobalValue.mLongtitude, GlobalValue.zomLeverCurrent, 3000);
        }
        // The my-location pin is added when missing and either the button was pressed or there is
        // no target, so a placed target is not joined by a pin unless asked for.
        if ((markerMyLocation == null) && (isMyLocationBtnPress || (markerTarget == null))) {
            addMarkerMyLocation();
            isMyLocationBtnPress = false;
        }
        try {
            if (markerMyLocation != null) {
                LatLng latLng = new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude);
                markerMyLocation.setPosition(latLng);
                if (polylineStartEnd != null) {
                    ArrayList<LatLng> list = new ArrayList<LatLng>();
                    list.add(latLng);
                    // The straight line exists only together with a target, because addMarker
                    // creates both and clearMap removes both.
                    list.add(markerTarget.getPosition());
                    polylineStartEnd.setPoints(list);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        log.e(TAG, "--->>>  onAnimationEnd");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        log.e(TAG, "--->>>  onAnimationRepeat");
    }

    @Override
    public void onAnimationStart(Animation animation) {
        log.e(TAG, "--->>>  onAnimationStart");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            if (marker.equals(markerTarget)) {
                pinGoBtn.performClick();
            } else {
                String message = "";
                if (marker.equals(markerStart)) {
                    message = getString(R.string.start_2);
                } else if (marker.equals(markerMyLocation)) {
                    message = getString(R.string.my_location);
                }
                markerInforPopup(marker, true, message);
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onMapClick(LatLng point) {
        tapOnMap(point);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping an info window simply closes it.
        marker.hideInfoWindow();
    }

    private void initGoogleTracking() {
        // Posted so the tracker call runs after onCreate; it records one screen view.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                googleTracker = ((MyApplication) getApplication()).getDefaultTracker();
                googleTracker.setScreenName("Compass EldeRa Main");
                googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        });
    }

    @Override
    public void onAccuracyChange(float azimuth) {
        Utilitys.updateText(compass_chi_so, azimuth);
        if (isAutoBearing && (googleMap != null)) {
            if (MySharedPreferences.getInstance(context).getThemeIndex() == 0) {
                updateCamera(azimuth, GlobalValue.zomLeverCurrent);
            }
        }
    }

    /**
     * Puts the camera on the current position with the given bearing and zoom, without animation,
     * and counter-rotates the explore icon; for example, bearing 90 gives a rotation of -90.
     */
    public void updateCamera(float bearing, float zomLeverCurrent) {
        try {
            CameraPosition currentPlace = new CameraPosition.Builder()
                    .target(new LatLng(GlobalValue.mLatitude, GlobalValue.mLongtitude))
                    .bearing(bearing).zoom(zomLeverCurrent).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            myExploreBtn.setRotation(0 - bearing);
        } catch (Exception e) {
        }
    }

    /**
     * Uses zoom 18.
     */
    public void updateCamera(float bearing) {
        updateCamera(bearing, mapZoomLike);
    }

    @Override
    public void updateLocation(Location location) {
        log.e(TAG, "update new location  <------");
    }

    /**
     * Handles the my-location button. Without both permissions it shows the explanation dialog;
     * with location off it runs the settings check; with no fix yet it shows a waiting toast,
     * possibly the troubleshooting panel, and starts updates. Otherwise it centres on the fix at
     * zoom 18 over 1000 ms, turns auto-bearing off and shows the my-location panel, adding the pin
     * if it is missing.
     */
    private void myLocationAction() {
        checkPlayServices();
        isMyLocationBtnPress = true;
        countUpdateAddress = 0;
        if (checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if(googleMap != null && !googleMap.isMyLocationEnabled()) {
                googleMap.setMyLocationEnabled(true);
            }
            if (!isLocationEnabled(context)) {
                startLocationUpdatesAndCheckLocationSetting();
                return;
            }
            isAutoMoveMylocation = true;
            onDragCount = 0;
            if ((GlobalValue.mLatitude == 0) && (GlobalValue.mLongtitude == 0)) {
                String message = getString(R.string.waiting_location);
                Utilitys.showToast(context, message, true);
                if (isShowMapThemeSetting()) {
                    initSettingForMapTheme(isNetWorkConnected, isLocationEnable, isGooogleServiceAvaiable);
                    layoutSettingForMapTheme.show();
                } else {
                    layoutSettingForMapTheme.hide();
                }
                startLocationUpdates();
            } else {
                // Closing the follow gate for 2300 ms keeps the next fix from starting a second
                // camera animation over this one.
                isAutoMoveMylocation_with_time = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAutoMoveMylocation_with_time = true;
                    }
                }, 2300);

                GlobalValue.zomLeverCurrent = mapZoomLike;
                try {
                    isAutoBearing = false;
                    removeAutoBearingBtn();
                    markerInforPopup(markerMyLocation, true, getString(R.string.my_location));

                    moveToNewLocation(GlobalValue.mLatitude, GlobalValue.mLongtitude, GlobalValue.zomLeverCurrent, 1000);
                    if (markerMyLocation == null) {
                        addMarkerMyLocation();
                    }
                    if ((markerMyLocation != null) && (markerTarget == null)) {
                        markerInforPopup(markerMyLocation, true, getString(R.string.my_location));
                    }

                } catch (Exception e) {
                }
                updateLablePossition(true);
            }
        } else {
            msgBeforRequestPermissionLocation();
        }
    }

    /**
     * The troubleshooting panel is shown only while offline.
     */
    private boolean isShowMapThemeSetting() {
        return !isNetWorkConnected;
    }

    /**
     * Each help row is hidden when its condition is met (network connected, location on, services
     * available); the row views are found once and kept, while the buttons are looked up and
     * re-bound on every call.
     */
    private void initSettingForMapTheme(boolean isNetworkConnect, boolean locationEnable, boolean isGooogleServiceAvaiable) {
        log.e(TAG, "isNetworkConnect = " + isNetworkConnect);
        log.e(TAG, "isLocationEnable = " + locationEnable);
        log.e(TAG, "isLocationEnable = " + locationEnable);
        if (go_network_layout == null) {
            go_network_layout = (LinearLayout) findViewById(R.id.go_network_layout);
        }
        if (go_gps_layout == null) {
            go_gps_layout = (LinearLayout) findViewById(R.id.go_gps_layout);
        }
        if (go_service_layout == null) {
            go_service_layout = (LinearLayout) findViewById(R.id.go_service_layout);
        }
        go_network_layout.setVisibility(isNetworkConnect ? View.GONE : View.VISIBLE);
        go_gps_layout.setVisibility(locationEnable ? View.GONE : View.VISIBLE);
        go_service_layout.setVisibility(isGooogleServiceAvaiable ? View.GONE : View.VISIBLE);

        goNetworkSettingBtn = (LinearLayout) findViewById(R.id.go_network_btn);
        goNetworkSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(intent);
            }
        });
        goWifiSettingBtn = (LinearLayout) findViewById(R.id.go_wifi_btn);
        goWifiSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
        });
        goSettingGpsBtn = (LinearLayout) findViewById(R.id.go_gps_btn);
        goSettingGpsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        goGooglePlayServiceBtn = (LinearLayout) findViewById(R.id.go_google_play_service_btn);
        goGooglePlayServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilitys.getAppFromGoogleMarket(context, "com.google.android.gms");
            }
        });

        exitMsgSettingMapTheme = (Button) findViewById(R.id.exit_layout_msg_map_setting);
        exitMsgSettingMapTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSettingForMapTheme.hide(true);
            }
        });
    }

    /**
     * Returns whether the Google Maps app is installed; a missing package gives false.
     */
    private boolean isGoogleMapsInstalled() {
        try {
            return context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showMessageInstallGoogleMap(final Context context) {
        DialogQuestion dialogQuestion = new DialogQuestion(context,
                context.getString(R.string.app_name),
                context.getString(R.string.strInstallGoogleMap),
                R.string.button_go,
                R.string.button_no,
                new DialogQuestionListener() {
                    @Override
                    public void btnOkClick() {
                        Utilitys.getAppFromGoogleMarket(context, "com.google.android.apps.maps");
                    }

                    @Override
                    public void btnNoClick() {
                    }
                });
        dialogQuestion.show();
    }

    private void showMessageInstallGooglePlayService(final Context context) {
        // The dialog appears only when Play services do not report SUCCESS, and OK opens the Play
        // services store page.
        int checkGooglePlay = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (checkGooglePlay != ConnectionResult.SUCCESS) {
            DialogQuestion dialogQuestion = new DialogQuestion(context,
                    context.getString(R.string.app_name),
                    context.getString(R.string.strInstallGoogleMap),
                    R.string.button_go,
                    R.string.button_no,
                    new DialogQuestionListener() {
                        @Override
                        public void btnOkClick() {
                            Utilitys.getAppFromGoogleMarket(context, "com.google.android.gms");
                        }

                        @Override
                        public void btnNoClick() {
                        }
                    });
            dialogQuestion.show();
        }
    }

    /**
     * Acts only while the troubleshooting panel is visible, re-reading isNetWorkConnected: offline
     * refreshes and shows it, online hides it.
     */
    public void networkNotify(boolean isConnect) {
        if (layoutSettingForMapTheme.isShown()) {
            if (isShowMapThemeSetting()) {
                initSettingForMapTheme(isNetWorkConnected, isLocationEnable, isGooogleServiceAvaiable);
                layoutSettingForMapTheme.show();
            } else {
                layoutSettingForMapTheme.hide();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Listens for connectivity changes until onDestroy unregisters it; a connection triggers
     * networdConnected, a loss clears the flag and updates the panel.
     */
    private void regisNetWorkBroadcast() {
        networkBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Utilitys.hasConnection(context)) {
                    networdConnected();
                } else {
                    log.e(TAG, "NETWORK DISCONNECT");
                    isNetWorkConnected = false;
                    networkNotify(false);
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcastReceiver, intentFilter);
    }

    /**
     * Every reconnection also runs the version check, which returns at once after the server has
     * set isRequested.
     */
    private void networdConnected() {
        log.e(TAG, "NETWORK CONNECTION");
        isNetWorkConnected = true;
        networkNotify(true);
        checkAppVersion();
    }

    public boolean checkNetWork_toast() {
        // Shows a toast and returns false when there is no connection.
        if (!Utilitys.hasConnection(this)) {
            Toast.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public boolean checkNetWork() {
        // When offline it makes the no-network layout visible and returns false.
        if (!Utilitys.hasConnection(context)) {
            if (noNetworkLayout.getVisibility() != View.VISIBLE) {
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
            return false;
        }
        return true;
    }

    private void msgBeforRequestPermissionLocation() {
        msgBeforRequestPermissionLocation("");
    }

    /**
     * Any earlier dialog is dismissed first so only one is shown; Next requests both location
     * permissions, and an empty message falls back to the default text.
     */
    private void msgBeforRequestPermissionLocation(String message_) {
        try {
            if (dialogmMsgBeforRequestPermissionLocation != null) {
                dialogmMsgBeforRequestPermissionLocation.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustomize);
            builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    requestPermission(PERMISSIONS_LOCATION, LOCATION_REQUEST_CODE);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).setTitle(R.string.location_permission);
            if (message_.isEmpty()) {
                builder.setMessage(R.string.msg_approve_permission_location);
            } else {
                builder.setMessage(message_);
            }
            dialogmMsgBeforRequestPermissionLocation = builder.create();
            dialogmMsgBeforRequestPermissionLocation.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows or hides the full-screen wait view used during address searches.
     */
    public void showWaitScreen(boolean isShow) {
        if (isShow)
            mScreenWait.setVisibility(View.VISIBLE);
        else
            mScreenWait.setVisibility(View.GONE);
    }
}
