/*
 * Shows a map with the current track, stores location fixes as way points while a trip runs, and
 * keeps live trip figures such as speed, distance and active time. onViewCreated requests the map
 * asynchronously, sets routeId and starts a cursor loader. The loader's result becomes
 * currentRoute, restores the saved figures and draws the polyline. After that, each location
 * update moves the camera, may send the position to a sharing group, may store a way point and,
 * once the line is drawn, updates mTripLiveStatus in the database and on screen. The start dialog
 * and the paused or stopped settings drive mTripYetToStart and mRecordingPaused, which gate all of
 * this.
 */
package com.lantarel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.lantarel.LantaRel;
import com.lantarel.adapter.TripDetailsAdapter;
import com.lantarel.cluster.Person;
import com.lantarel.cluster.PersonRenderer;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.dialog.PersonInfoWindow;
import com.lantarel.helper.AlertHelper;
import com.lantarel.helper.ProgressHelper;
import com.lantarel.model.Response;
import com.lantarel.model.Route;
import com.lantarel.model.RouteRecord;
import com.lantarel.model.TripDetails;
import com.lantarel.model.TripLiveStatus;
import com.lantarel.model.UserPreference;
import com.lantarel.model.WayPoint;
import com.lantarel.model.userlocation.Result;
import com.lantarel.model.userlocation.UserLocationResult;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseLocationFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.RLog;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.TripCustomSettings;
import com.lantarel.util.TripPreference;
import com.lantarel.util.Util;
import com.lantarel.view.MarginDecoration;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Serves as its own loader callback for the record track query; gMap, mClusterManager and helpers
 * such as updateCurrentLocation and servicesConnected come from BaseLocationFragment.
 */
public class RecordViewFragment extends BaseLocationFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "RouteView";

    /**
     * Minimum distance in metres between stored way points, compared against Location.distanceTo,
     * which returns metres.
     */
    private static final int THRESHOLD_DISTANCE = 15;

    /**
     * Minimum gap in seconds used for way point recording, for sending the position to the group
     * and for spacing nearby user searches.
     */
    private static final int THRESHOLD_TIME_SECOND = 5;

    private MapView mapView;



    private String lastRouteId = "";

    private static final String DEFAULT_DISTANCE_IMPERIAL = "0 mi";
    private static final String DEFAULT_DISTANCE_METRIC = "0 km";

    private static final String DEFAULT_SPEED_IMPERIAL = "0 mi/hr";
    private static final String DEFAULT_SPEED_METRIC = "0 km/hr";

    private static final String SPEED_IMPERIAL_UNIT = " mi/hr";
    private static final String SPEED_METRIC_UNIT = " km/hr";

    /**
     * Read from settings in initComponents; picks km and km/hr or mi and mi/hr for every figure
     * shown.
     */
    protected boolean isMetricUnit;
    /**
     * Set at the end of drawPolyLine; onLocationChanged computes stats only once the track has
     * been drawn.
     */
    private boolean readyForRouteStatCal;
    /**
     * Set by the first counted fix with a non-zero speed, so zero-speed fixes before movement are
     * not counted; no method here clears it.
     */
    private boolean startCalculations;

    /**
     * Metres to the nearest point of the route, or -1 when unknown; isUserNearByRoute treats 0 to
     * 300 as near, and resetTripValuesLocal sets it back to -1.
     */
    protected int distanceToNearestPointInRoute = -1;

    /**
     * Running totals in metres and in summed metres per second; they are copied into
     * mTripLiveStatus on each counted fix and restored from it after a reload.
     */
    private double totalDistanceCovered, accumulatedSpeed;
    /**
     * End of the loaded route, parsed from currentRoute.end in setRouteView.
     */
    protected double endLatitude, endLongitude;

    private Polyline polyline;
    /**
     * LatLng list behind the drawn line; drawPolyLine rebuilds it and the camera idle listener
     * scans it to see whether the track is on screen.
     */
    private List<LatLng> polylinePoints = new ArrayList<>();
    /**
     * Previous counted fix, used for distance; the idle runnable also uses its time as a clock and
     * moves that time forward.
     */
    private Location lastLocation;
    public String routeId;
    /**
     * Options kept so the line can be added again from scratch when it has no points.
     */
    private PolylineOptions rectOptions = new PolylineOptions();

    protected ProgressBar progressBar;


    protected TextView distanceRemainTV, distanceCoveredTV;

    private TextView speedTV, tripDistanceTV;
    private TextView speedTVUnit, tripDistanceTVUnit;

    protected View mRouteProgressLayout;

    private LinearLayout mStatScreenLayout;
    private SlidingLayer mTripSlider;
    private RecyclerView mTripDetailsRecyclerView;
    private TripDetailsAdapter mTripDetailsAdapter;
    private TextView mTripValuesUpdating;
    private AppCompatButton mTripStatusResetButton;
    private AppCompatButton mStartTripButton;
    private ImageButton mToggleTripSlider;

    private View mStartTrackingLayout;

    /**
     * Track built from the loader cursor; it is null until the first load, and several methods
     * check for that before use.
     */
    protected RouteRecord currentRoute;

    /**
     * Number of counted fixes, which is the divisor for the average speed.
     */
    private int locationCount;

    /**
     * Whether nearby users are searched and shown; initUserPreferences reads it once.
     */
    private boolean isShowSharedPositionEnabled;

    /**
     * Id taken from the stored "id" user preference, or 0 when there is none; sharing and nearby
     * search only run when it is above 0.
     */
    private long mCurrentUserId;

    private Handler mUserIdleDetectHandler;

    private Runnable mUserIdleDetectRunnable;

    /**
     * Hides the slider toggle button while the layer opens and shows it again when the layer
     * closes, so only one way to open the details is visible.
     */
    private final SlidingLayer.OnInteractListener mOnInteractListener = new SlidingLayer.OnInteractListener() {
        @Override
        public void onOpen() {
            mToggleTripSlider.setVisibility(View.GONE);
        }

        @Override
        public void onShowPreview() {
        }

        @Override
        public void onClose() {
            mToggleTripSlider.setVisibility(View.VISIBLE);
        }

        @Override
        public void onOpened() {
        }

        @Override
        public void onPreviewShowed() {
        }

        @Override
        public void onClosed() {
        }
    };

    /**
     * Read from settings; when false, the stat strip stays hidden and onLocationChanged skips all
     * stat work.
     */
    private boolean needToShowStatScreen;

    /**
     * Live figures of the current trip, held in memory and mirrored to the database; null before
     * the first counted fix and after a reset.
     */
    private TripLiveStatus mTripLiveStatus;

    /**
     * Copied from TripCustomSettings in manageTripComponents; while true, stats, idle time and
     * active time are not updated.
     */
    private boolean mRecordingPaused;

    protected DBAdapter mDbAdapter;

    private ResetTravelStatsReceiver mResetTravelStatsReceiver;

    /**
     * Location of the last stored way point, used for the distance and time gates in
     * recordWayPoint.
     */
    private Location mLastRecordedLocation;

    /**
     * Last position sent to the group; sends are spaced by more than THRESHOLD_TIME_SECOND of fix
     * time.
     */
    private Location mLastKnownLocation;

    /**
     * Number of users shown after the last search, so an empty result clears the markers only when
     * some are on the map.
     */
    private int mUserLocationSize;

    private MapScaleView mScaleView;

    /**
     * Separate from the inherited mClusterManager; it holds the people found by the nearby search.
     */
    private ClusterManager<Person> mPersonClusterManager;

    private ProgressHelper mProgressHelper;

    /**
     * Lets other components reset the trip figures through the RESET_TRAVEL_STATS local broadcast
     * registered in initResetTravelStatsReceiver.
     */
    private class ResetTravelStatsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            resetTripValuesLocal();
        }
    }

    /**
     * Called when the start dialog is dismissed after its settings were saved.
     */
    private final StartTrackRecordFragment.OnTripSettingsUpdated mOnTripSettingsUpdated
            = new StartTrackRecordFragment.OnTripSettingsUpdated() {
        @Override
        public void onSettingsSaved(boolean showRecordTrackDialog) {
            // A trip that was running but whose settings now say it was never recorded is cleared:
            // sharing is stopped without saving, the stored trip is reset and the local figures
            // are wiped.
            if (mTripYetToStart == false && TripCustomSettings.isNeverRecorded(getActivity())) {

                if (isLocationSharingEnabled()) {
                    stopSharingLocation(false);
                }

                Util.resetTrip(getActivity(), TripPreference.getCurrentTripId(getActivity()));

                resetTripValuesLocal();

            }

            // Refreshes the controls and state in every case; when the dialog asked for it, it
            // also handles stop, pause or resume.
            manageTripComponents(showRecordTrackDialog);
        }
    };

    /**
     * One listener for every control, dispatching by view id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                // Wipes the figures in memory and in the database, then closes the details layer.
                case R.id.button_track_values_reset:
                    resetTripValuesLocal();
                    mTripSlider.closeLayer(true);
                    break;

                // Tapping the stat strip opens the details layer and fills it with the current
                // figures.
                case R.id.layout_rout_status:
                    mTripSlider.openLayer(true);
                    initOrUpdateTripDetails();
                    break;

                case R.id.start_stop_tracking_button:

                    // On devices flagged by Util.versionCheckForOldDevice, an alert is shown and
                    // recording cannot start.
                    if (Util.versionCheckForOldDevice()) {
                        new AlertHelper(getActivity()).showAlert(getString(R.string.label_feature_not_support),
                                getString(R.string.settings_dialog_ok), true);
                        return;
                    }

                    // A previous recording could not be synced: offer to save it or start over
                    if (mTripYetToStart && mDbAdapter.checkRouteRecordSyncFailedWithBackend(routeId)) {
                        // Save stops sharing first when sharing is on, and that call saves once
                        // the server replies. Start over deletes the stored way points for routeId
                        // and opens the start dialog. Cancel only closes the alert.
                        new AlertHelper(getActivity()).showAlert(null, getString(R.string.warning_existing_record),
                                getString(R.string.label_save),
                                getString(R.string.label_start_over),
                                getString(R.string.settings_dialog_cancel),
                                new AlertHelper.PositiveCallBack() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (isLocationSharingEnabled()) {
                                            stopSharingLocation(true);
                                        } else {
                                            saveLastRecordedTrip(false);
                                        }
                                    }
                                }, new AlertHelper.NegativeCallBack() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mDbAdapter.deleteWayPointRecording(routeId);
                                        showRecordPopUp();
                                    }
                                }, new AlertHelper.NeutralCallBack() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, true);
                        return;
                    }

                    showRecordPopUp();
                    break;

                // Turning auto-pan on also sets mIsForcePan, so the next fix moves the camera
                // straight away.
                case R.id.toggle_autopan: {
                    boolean isCurrentlyOn = SettingsPref.getAutoPanStatus(getActivity());
                    if (!isCurrentlyOn) {
                        mIsForcePan = true;
                    }
                    toggleAutoPan(isCurrentlyOn, true);
                    break;
                }

                case R.id.toggle_bearing:
                    toggleBearing(true);
                    break;

                // The toggle closes an open layer; otherwise it opens the layer and fills it.
                case R.id.trip_slider_toggle:
                    if (mTripSlider.isOpened()) {
                        mTripSlider.closeLayer(true);
                        break;
                    }
                    mTripSlider.openLayer(true);
                    initOrUpdateTripDetails();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * True while no trip is running; manageTripComponents reads it from TripCustomSettings, and it
     * blocks way point recording, idle timing and stats.
     */
    protected boolean mTripYetToStart;

    /**
     * Arguments are attached before the fragment is added, as fragments require, so they survive
     * recreation.
     */
    public static RecordViewFragment newInstance(Bundle args) {
        RecordViewFragment fragment = new RecordViewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Opens the start dialog as a child fragment, passing the route trip type, or 0 before any
     * route has loaded, and listens for its saved settings.
     */
    private void showRecordPopUp() {

        StartTrackRecordFragment fragment = StartTrackRecordFragment
                .newInstance(currentRoute != null ? currentRoute.routeTripType : 0);

        fragment.show(getChildFragmentManager(), fragment.getTag());

        fragment.setOnDismissListener(mOnTripSettingsUpdated);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_route_view, container, false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView needs each lifecycle call passed on to it; onDestroy, onResume and onPause do
        // the same.
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the idle loop; onDestroyView does this too, and repeating it is harmless because
        // both steps are guarded or repeatable.
        releaseUserDetectsObjects();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses mDbAdapter, so the adapter created in initComponents must already exist.
        initUserPreferences();

        // When the current trip does not allow auto-pan, the stored setting is turned off before
        // the map setup reads it.
        if (!TripCustomSettings.isCurrentTripAutoPanEnabled(getActivity())) {
            SettingsPref.setAutoPanStatus(getActivity(), false);
        }

        initLoadingWindow(view);

        initResetTravelStatsReceiver();

        mapView = view.findViewById(R.id.map);
        // savedInstanceState is handed to the MapView, as its lifecycle requires.
        mapView.onCreate(savedInstanceState);

        // Only requests the map; the listeners and cluster manager are installed in the
        // asynchronous ready callback.
        initMap(mapView, R.integer.route_view_cluster_icon);
        initRoute();

        // Loads the track for routeId, which initRoute has just set.
        initLoader();

        // Shows the controls for the stored trip state without running the stop, pause or resume
        // handling.
        manageTripComponents(false);

        // Starts the idle check, which runs once a minute.
        detectUserStandingStill();

    }

    /**
     * Reads the shared position setting and the current user's id; when the preference is missing,
     * mCurrentUserId stays 0.
     */
    private void initUserPreferences() {

        isShowSharedPositionEnabled = SettingsPref.getShowSharedPositionStatus(getActivity());

        UserPreference userIdPreference = mDbAdapter.getUserPreference("id");

        if (userIdPreference != null) {
            // The stored preference value is a string and is parsed as a long.
            mCurrentUserId = Long.parseLong(userIdPreference.value);
        }

    }

    @Override
    protected void initComponents(View view) {

        super.initComponents(view);

        progressBar = view.findViewById(R.id.progress_bar_distance);

        distanceRemainTV = view.findViewById(R.id.distance_remain);
        distanceCoveredTV = view.findViewById(R.id.distance_covered);
        speedTV = view.findViewById(R.id.speed);
        speedTVUnit = view.findViewById(R.id.speedUnit);
        tripDistanceTV = view.findViewById(R.id.avg_speed);
        tripDistanceTVUnit = view.findViewById(R.id.trip_distance_unit);

        // Both distance views start at zero in the chosen unit.
        isMetricUnit = SettingsPref.isMetric(getActivity());
        if (isMetricUnit) {
            distanceRemainTV.setText(DEFAULT_DISTANCE_METRIC);
            distanceCoveredTV.setText(DEFAULT_DISTANCE_METRIC);
        } else {
            distanceRemainTV.setText(DEFAULT_DISTANCE_IMPERIAL);
            distanceCoveredTV.setText(DEFAULT_DISTANCE_IMPERIAL);
        }

        mToggleAutoPan = view.findViewById(R.id.toggle_autopan);
        mToggleBearing = view.findViewById(R.id.toggle_bearing);
        toggleBearingIcon(false);

        isMetricUnit = SettingsPref.isMetric(getActivity());
        needToShowStatScreen = SettingsPref.getShowStatScreenStatus(getActivity());

        // When auto-pan is stored as on, Util.displayGpsSettingsDialog is called at startup.
        if (SettingsPref.getAutoPanStatus(getActivity())) {
            Util.displayGpsSettingsDialog(getActivity());
        }

        mStatScreenLayout = view.findViewById(R.id.layout_rout_status);

        mRouteProgressLayout = view.findViewById(R.id.layout_rout_progress);
        mStartTrackingLayout = view.findViewById(R.id.start_tracking_layout);
        mStartTripButton = view.findViewById(R.id.start_stop_tracking_button);
        mTripSlider = view.findViewById(R.id.trip_slider);
        mToggleTripSlider = view.findViewById(R.id.trip_slider_toggle);
        mTripDetailsRecyclerView = view.findViewById(R.id.trip_details_list);
        // Trip details are laid out in two columns.
        mTripDetailsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mTripValuesUpdating = view.findViewById(R.id.text_view_updating_values);
        mTripStatusResetButton = view.findViewById(R.id.button_track_values_reset);
        mScaleView = view.findViewById(R.id.scaleView);

        mTripDetailsRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));

        mTripDetailsRecyclerView.setHasFixedSize(true);

        // Created here; initUserPreferences, the loader callbacks and the trip methods all use it.
        mDbAdapter = new DBAdapter(getActivity());

        addEventListeners();
    }

    /**
     * Syncs the controls and state fields with the stored trip settings. When
     * showRecordTrackDialog is true, it also saves and resets a stopped trip, or does the
     * pause-clock bookkeeping for a paused or resumed one.
     */
    private void manageTripComponents(boolean showRecordTrackDialog) {

        FragmentActivity activity = getActivity();

        // Reloads the running state from settings, so the checks below and the other methods see
        // the latest value.
        mTripYetToStart = TripCustomSettings.isTripYetToStart(activity);

        mStartTrackingLayout.setVisibility(View.VISIBLE);

        // The stat strip and the slider toggle only appear for a running trip; the strip also
        // needs the stat screen setting.
        mStatScreenLayout.setVisibility(needToShowStatScreen
                && !mTripYetToStart ? View.VISIBLE : View.GONE);

        mToggleTripSlider.setVisibility(!mTripYetToStart ? View.VISIBLE : View.GONE);

        boolean recordingPaused = TripCustomSettings.isRecordingPaused(activity);

        // Follows the stored state, also when the view is made anew during a paused trip.
        mRecordingPaused = recordingPaused;

        // Start on the plain background is shown when no trip runs or recording is paused;
        // otherwise Stop on the burgundy background.
        mStartTripButton
                .setBackgroundResource(recordingPaused || mTripYetToStart
                        ? R.drawable.circular_background : R.drawable.circular_background_burgundy_red);
        mStartTripButton.setText(getString(recordingPaused || mTripYetToStart
                ? R.string.label_start : R.string.label_stop));

        if (!mTripYetToStart) {

            // When TripCustomSettings reports "-1" as matching, bearing is switched on if it is
            // off. toggleAutoPan(false, false) turns auto-pan on without a toast, the trip's
            // auto-pan flag is set, and the next fix forces a pan.
            if (TripCustomSettings.isTripIdMatching(activity, "-1")) {

                if (!SettingsPref.isBearingEnabled(activity)) {
                    toggleBearing(false);
                }

                toggleAutoPan(false, false);

                TripPreference.setAutoPanStatus(getActivity(), true);

                mIsForcePan = true;

            }

            // Stores this route as the current trip and writes its track details to the database.
            TripPreference.setCurrentTripId(activity, routeId);

            insertRecordTrackDetails();
        }

        if (showRecordTrackDialog) {

            // Stop saves the track, then clears the figures and marks no trip as running. When
            // sharing is on, the save waits for the stop-sharing reply.
            if (TripCustomSettings.isRecordingStopped(activity)) {

                if (isLocationSharingEnabled()) {
                    stopSharingLocation(true);
                } else {
                    saveLastRecordedTrip(false);
                }

                resetTripValuesLocal();

                mTripYetToStart = true;

            } else {
                // Resume adds the time since the pause began to the pause total; pause records
                // when it began. Both do nothing while mTripLiveStatus is null.
                if (TripCustomSettings.isRecordingMode(activity)) {
                    // trip resumed
                    updateTripStatusValues(2);
                }

                if (mRecordingPaused) {
                    // trip paused
                    updateTripStatusValues(1);
                }
            }

        }
    }

    /**
     * Writes currentRoute's track info, and does nothing before the loader has produced a route.
     */
    protected void insertRecordTrackDetails() {
        if (currentRoute != null) {
            mDbAdapter.insertRecordTrackInformation(currentRoute);
        }
    }

    private ImageButton mToggleAutoPan;
    private ImageButton mToggleBearing;

    /**
     * Every control uses the same listener, which tells them apart by id.
     */
    private void addEventListeners() {
        mToggleAutoPan.setOnClickListener(mOnClickListener);
        mToggleBearing.setOnClickListener(mOnClickListener);
        mStartTripButton.setOnClickListener(mOnClickListener);
        mToggleTripSlider.setOnClickListener(mOnClickListener);
        mTripStatusResetButton.setOnClickListener(mOnClickListener);
        mStatScreenLayout.findViewById(R.id.layout_rout_status).setOnClickListener(mOnClickListener);
        mTripSlider.setOnInteractListener(mOnInteractListener);
    }

    @Override
    public void onResume() {

        super.onResume();

        mapView.onResume();

        // Reopen the login session when the privileges need to be refreshed
        if (PreferenceUtil.getPrivilegeRefreshStatus(getActivity())) {
            ((MainActivity) getActivity()).openLoginSession(RecordViewFragment.class.getName());
        }

    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * isCurrentlyOn is the state being left: true turns auto-pan off, false turns it on. The
     * stored setting becomes its opposite and the icon follows. A toast is shown only when
     * isOnClick is set. Turning off also clears the trip's auto-pan flag. Turning on while the GPS
     * provider is off opens the GPS settings dialog.
     */
    private void toggleAutoPan(boolean isCurrentlyOn, boolean isOnClick) {

        int drawableID;
        int stringID;
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        final boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isCurrentlyOn) {
            if (!enabled) {
                Util.displayGpsSettingsDialog(getActivity());
            }
            drawableID = R.drawable.ic_action_location_found;
            stringID = R.string.auto_pan_on;
        } else {
            stringID = R.string.auto_pan_off;
            drawableID = R.drawable.ic_action_location_off;
        }
        SettingsPref.setAutoPanStatus(getActivity(), !isCurrentlyOn);

        mToggleAutoPan.setImageResource(drawableID);

        if (isOnClick) {
            Toast.makeText(getActivity(), getString(stringID), Toast.LENGTH_SHORT).show();
        }

        if (isCurrentlyOn) {
            TripPreference.setAutoPanStatus(getActivity(), false);
        }

    }

    /**
     * Flips bearing: toggleBearingIcon shows the new icon and returns the old state. The stored
     * orientation becomes 0 when bearing was on and 1 when it was off.
     */
    private void toggleBearing(boolean isOnClick) {

        int stringID;

        boolean isCurrentlyOn = toggleBearingIcon(true);

        SettingsPref.setMapOrientation(getActivity(), isCurrentlyOn ? 0 : 1);

        if (isOnClick) {
            // The toast names the new state, so bearing_off when it was on.
            stringID = isCurrentlyOn ? R.string.bearing_off : R.string.bearing_on;
            Toast.makeText(getActivity(), getString(stringID), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Updates the bearing icon, showing the toggled state when {@code forToggle} is set,
     * and returns whether bearing is currently enabled.
     */
    private boolean toggleBearingIcon(boolean forToggle) {

        int drawableId;
        boolean isCurrentlyOn;

        isCurrentlyOn = SettingsPref.isBearingEnabled(getActivity());

        boolean showOn = isCurrentlyOn;

        if (forToggle) {
            showOn = !showOn;
        }

        drawableId = showOn ? R.drawable.ic_bearing_on : R.drawable.ic_bearing_off;

        mToggleBearing.setImageResource(drawableId);

        return isCurrentlyOn;
    }

    protected void initMap(MapView mapView, int icon) {
        setMarkerCustomView(mapView, icon);
    }

    private void setMarkerCustomView(MapView mapView, final int icon) {

        // All map setup waits for the ready callback; until then this class has not set gMap or
        // mPersonClusterManager.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @SuppressWarnings("MissingPermission")
            @Override
            public void onMapReady(GoogleMap googleMap) {

                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                gMap = googleMap;

                // The my-location layer is enabled only when location permission is held, and its
                // built-in button is hidden.
                if (checkLocationPermission()) {
                    //noinspection MissingPermission
                    gMap.setMyLocationEnabled(true);

                    gMap.getUiSettings().setMyLocationButtonEnabled(false);
                }

                mPersonClusterManager = new ClusterManager<>(getActivity(), gMap);
                mPersonClusterManager.setRenderer(new PersonRenderer(getActivity(), gMap, mPersonClusterManager));

                LantaRel.isRouteViewVisited = true;

                // Clears the map before the tile overlay and listeners are added.
                gMap.clear();

                initTileOverlay();

                gMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                        // Remembers why the camera last moved, so the idle listener can recognise
                        // user gestures.
                        lastMoveBy = i;
                    }
                });

                gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Both cluster managers see every marker click, the person manager first;
                        // the result is true if either took it.
                        boolean consumed = mPersonClusterManager.onMarkerClick(marker);
                        if (mClusterManager != null) {
                            consumed = mClusterManager.onMarkerClick(marker) || consumed;
                        }
                        // The map's default marker click handling runs only for a marker that no
                        // cluster manager has taken.
                        return consumed;
                    }
                });

                gMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // Keeps the scale bar matched to the zoom and latitude while the camera
                        // moves.
                        mScaleView.update(gMap.getCameraPosition().zoom, gMap.getCameraPosition().target.latitude);
                    }
                });

                gMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {

                        // Each time the camera stops, a nearby search is tried, which throttles
                        // itself, and the inherited cluster manager reclusters.
                        searchNearByUser();
                        if (mClusterManager != null) {
                            mClusterManager.onCameraIdle();
                        }

                        // After a user gesture with auto-pan on, skip the scale update while route points are visible
                        if (lastMoveBy == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE &&
                                SettingsPref.getAutoPanStatus(getActivity()) && currentRoute != null) {
                            LatLngBounds latLngBounds = gMap.getProjection().getVisibleRegion().latLngBounds;
                            for (LatLng loc : polylinePoints) {
                                if (latLngBounds.contains(loc)) {
                                    return;
                                }
                            }
                        }

                        mScaleView.update(gMap.getCameraPosition().zoom, gMap.getCameraPosition().target.latitude);

                    }
                });

                // Re-apply the saved auto-pan state so the button reflects it
                boolean isCurrentlyOn = SettingsPref.getAutoPanStatus(getActivity());
                // The opposite of the stored value is passed, so the stored setting is kept.
                // Stored on passes false: the setting stays true and the on icon shows. Stored off
                // passes true: it stays off and the trip flag is also cleared. A toast is shown
                // either way.
                toggleAutoPan(!isCurrentlyOn, true);

                mPersonClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Person>() {
                    @Override
                    public boolean onClusterItemClick(Person person) {

                        // Tapping a person opens the info window and returns true, so the map
                        // shows no default info window.
                        displayPersonInfoWindow(person);

                        return true;
                    }
                });

                mPersonClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Person>() {
                    @Override
                    public boolean onClusterClick(Cluster<Person> cluster) {

                        String firstName = cluster.getItems().iterator().next().name;

                        LatLngBounds.Builder builder = LatLngBounds.builder();

                        // Zooms to fit every person in the cluster with 100 pixels of padding.
                        for (ClusterItem item : cluster.getItems()) {
                            builder.include(item.getPosition());
                        }

                        LatLngBounds bounds = builder.build();

                        try {
                            // Any exception from the camera update is printed, and the click still
                            // counts as handled.
                            gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                });

            }
        });
    }

    /**
     * The route id always comes from the default_route_id resource, and the database records it as
     * the latest viewed route.
     */
    protected void initRoute() {
        routeId = getString(R.string.default_route_id);
        mDbAdapter.updateToLatestViewedRoute(routeId);
        if (lastRouteId != null && !lastRouteId.equals(routeId)) {
            lastRouteId = routeId;
        }
    }

    private void initResetTravelStatsReceiver() {

        mResetTravelStatsReceiver = new ResetTravelStatsReceiver();

        // Registered with LocalBroadcastManager, so only broadcasts sent within this app reach it.
        IntentFilter intentFilter = new IntentFilter("com.lantarel.action.RESET_TRAVEL_STATS");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mResetTravelStatsReceiver, intentFilter);

    }

    /**
     * Fills the details grid only while the slider is open. Without live figures it shows the
     * updating label and hides the reset button. Otherwise it creates the adapter once and
     * refreshes it on later calls.
     */
    private void initOrUpdateTripDetails() {

        if (mTripSlider.isClosed()) {
            return;
        }

        mTripValuesUpdating.setVisibility(mTripLiveStatus == null ? View.VISIBLE : View.GONE);

        mTripStatusResetButton.setVisibility(mTripLiveStatus != null ? View.VISIBLE : View.GONE);

        if (mTripLiveStatus == null) {
            return;
        }

        if (mTripDetailsAdapter == null) {

            mTripDetailsAdapter = new TripDetailsAdapter(getTripDetails());

            mTripDetailsRecyclerView.setAdapter(mTripDetailsAdapter);

        } else {
            mTripDetailsAdapter.refreshAdapter(getTripDetails());
        }

    }

    /**
     * Builds the grid rows from mTripLiveStatus; both callers reach this only after checking it is
     * not null.
     */
    private List<TripDetails> getTripDetails() {

        isUserNearByRoute();

        List<TripDetails> tripDetailsList = new ArrayList<>();

        tripDetailsList.add(new TripDetails(getString(R.string.label_speed), getSpeed(mTripLiveStatus.tripCurrentSpeed), false));

        // Average speed in metres per second is the summed speeds over the counted fixes; getSpeed
        // converts it, so 60 m/s summed over 6 fixes gives 10 m/s, or 36 km/hr before formatting.
        double tripAverageSpeed = mTripLiveStatus.tripAccumulatedSpeed / (double) mTripLiveStatus.tripTotalLocationUpdateCount;

        tripDetailsList.add(new TripDetails(getString(R.string.label_avg_speed), getSpeed(tripAverageSpeed), false));

        String tripTotalDistance = isMetricUnit ? Util.toKm(mTripLiveStatus.tripTotalDistanceCovered, true)
                : Util.toMiles(mTripLiveStatus.tripTotalDistanceCovered, true);

        tripDetailsList.add(new TripDetails(getString(R.string.label_trip_distance), tripTotalDistance, true));

        // Total time runs from tripStartedTime, which is set when the status is first inserted or
        // restored from the database.
        long tripDuration = System.currentTimeMillis() - mTripLiveStatus.tripStartedTime;

        String tripTotalTime = Util.getFormattedTimeDifferenceFromMills(tripDuration);

        tripDetailsList.add(new TripDetails(getString(R.string.label_trip_time), tripTotalTime, true));

        String currentFormattedTime = Util.getFormattedTimeFromCurrentMills(System.currentTimeMillis());

        tripDetailsList.add(new TripDetails(getString(R.string.label_current_time),
                currentFormattedTime, true));

        tripDetailsList.add(new TripDetails(getString(R.string.label_height),
                Math.round(mTripLiveStatus.tripCurrentAltitude) + " m", true));

        // Active time leaves out pauses and is hidden while paused; 30 minutes since the start
        // with 5 minutes paused shows 25 minutes.
        if (!mRecordingPaused) {
            String activeTime = Util.getFormattedTimeDifferenceFromMills(tripDuration - mTripLiveStatus.tripPauseTime);
            tripDetailsList.add(new TripDetails(getString(R.string.label_active_time), activeTime, true));
        }

        return tripDetailsList;
    }

    /**
     * A range check only; -1 (unknown) and anything over 300 count as away.
     */
    private boolean isUserNearByRoute() {
        return distanceToNearestPointInRoute <= 300
                && distanceToNearestPointInRoute >= 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items come from the route view array; when offline, the offline item is added.
        ModuleConfig.initToolBarMenu(menu, getResources().getIntArray(R.array.m_route_view_menu_items));
        if (!SettingsPref.isOnline(getActivity())) {
            ModuleConfig.addOfflineMenu(menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every 60 seconds, if the last fix is more than 60 seconds old during an unpaused running
     * trip, the gap is added to the pause time.
     */
    private void detectUserStandingStill() {

        mUserIdleDetectHandler = new Handler();

        mUserIdleDetectRunnable = new Runnable() {
            public void run() {
                if (lastLocation != null && isUserStandingStill() && mTripLiveStatus != null) {

                    // For example, a last fix 90 seconds old adds 90000 ms, and tripLastPauseTime
                    // is cleared.
                    mTripLiveStatus.tripPauseTime += System.currentTimeMillis() - lastLocation.getTime();

                    mTripLiveStatus.tripLastPauseTime = 0;

                    // Saved with code 2, the same code updateTripStatusValues uses on resume.
                    mDbAdapter.updateCurrentTripStatus(mTripLiveStatus, 2);

                    // Moving the fix time to now means the next tick adds only the time since this
                    // one, so no span is counted twice.
                    lastLocation.setTime(System.currentTimeMillis());
                }

                // Reposts itself; releaseUserDetectsObjects stops the loop.
                mUserIdleDetectHandler.postDelayed(this, 60000L);
            }
        };

        mUserIdleDetectHandler.postDelayed(mUserIdleDetectRunnable, 60000L);
    }

    /**
     * The caller must check lastLocation for null first; more than 60 whole seconds are needed, so
     * exactly 60 does not count.
     */
    private boolean isUserStandingStill() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastLocation.getTime())
                > 60L && !mTripYetToStart && !mRecordingPaused;
    }

    @Override
    public void onDestroyView() {

        // Stops the idle loop before the views go away.
        releaseUserDetectsObjects();

        super.onDestroyView();
    }

    private void releaseUserDetectsObjects() {
        if (mUserIdleDetectHandler != null) {
            // Passing null removes every pending runnable and message of this handler.
            mUserIdleDetectHandler.removeCallbacksAndMessages(null);
        }

        if (mUserIdleDetectRunnable != null) {
            mUserIdleDetectRunnable = null;
        }
    }

    @Override
    protected void toggleAutoPanStatus(boolean isAutoPan) {

    }


    /**
     * Reason for the latest camera move; it starts as a developer move so the first idle is not
     * treated as a gesture.
     */
    private int lastMoveBy = GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION;
    
    /**
     * Makes the next location update move the camera. It is true at start so the first fix centres
     * the map, and it is cleared after each update.
     */
    private boolean mIsForcePan = true;

    @Override
    public void onLocationChanged(Location location) {

        // Location callbacks can arrive after the fragment is detached, and they are dropped then.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // The camera and location are updated for every fix, before any trip check.
        updateCurrentLocation(location, mTripYetToStart, mIsForcePan);

        mIsForcePan = false;

        shareLastKnownLocationWithGroup(location);

        recordWayPoint(location);

        // Stats run only with the stat screen on, the track drawn, a trip running and recording
        // not paused.
        if (needToShowStatScreen && readyForRouteStatCal && !mTripYetToStart && !mRecordingPaused) {

            double currentRawSpeed = 0;

            RLog.d(TAG, "hasSpeed : " + location.hasSpeed());

            RLog.d(TAG, "speed : " + location.getSpeed());

            // Location speed is in metres per second; fixes without a speed count as 0.
            if (location.hasSpeed()) {
                currentRawSpeed = location.getSpeed();
            }

            if (currentRawSpeed != 0) {
                startCalculations = true;
            }

            // For a counted fix, distance, count and summed speed are updated, then stored, and
            // the grid and strip are refreshed.
            if (startCalculations) {
                calculateRouteStat(location);

                locationCount++;
                accumulatedSpeed += currentRawSpeed;


                insertOrUpdateTripValuesLocal(currentRawSpeed, location);

                initOrUpdateTripDetails();

                String currentSpeed = getSpeed(currentRawSpeed);

                // The unit is cut off at the first space because it has its own view; "0 km/hr"
                // shows "0".
                speedTV.setText(currentSpeed.substring(0, currentSpeed.indexOf(" ")));
                // mTripLiveStatus has just been set by insertOrUpdateTripValuesLocal, so it is not
                // null here.
                tripDistanceTV.setText(isMetricUnit ? Util.toKm(mTripLiveStatus.tripTotalDistanceCovered, false)
                        : Util.toMiles(mTripLiveStatus.tripTotalDistanceCovered, false));

                speedTVUnit.setText(isMetricUnit ? SPEED_METRIC_UNIT : SPEED_IMPERIAL_UNIT);
                tripDistanceTVUnit.setText(isMetricUnit ? "km" : "mi");

                mRouteProgressLayout.setVisibility(isUserNearByRoute() ? View.VISIBLE : View.GONE);

            }

        }
    }

    /**
     * Sends the fix to the server when sharing is on and the user id is known, only if more than 5
     * seconds of fix time have passed since the last send. With no earlier send, the gap counts as
     * 10 seconds, so the first fix is always sent.
     */
    private void shareLastKnownLocationWithGroup(Location location) {

        if (isLocationSharingEnabled() && mCurrentUserId > 0) {

            long diffSec = mLastKnownLocation != null ? TimeUnit.MILLISECONDS
                    .toSeconds(location.getTime() - mLastKnownLocation.getTime())
                    : THRESHOLD_TIME_SECOND * 2;

            if (diffSec > THRESHOLD_TIME_SECOND) {

                if (!isAdded()) {
                    return;
                }

                // Stored before the request, so a failed send still starts the wait.
                mLastKnownLocation = location;

                ApiManager.APIResponse apiResponse = new ApiManager.APIResponse() {
                    @Override
                    public void onBegin(int taskCode) {

                    }

                    @Override
                    public void onCompleted(Response response, int taskCode) {

                        verboseLog("shareLastKnowLocation", response.getApiResponse().toString());

                    }

                    @Override
                    public void onError(Response response, int taskCode) {

                        verboseLog("shareLastKnowLocation", response.getErrorMessage());

                    }
                };

                // The reply is only logged.
                new ApiManager(getActivity(), apiResponse, ApiManager.SAVE_LAST_KNOWN_LOCATION)
                        .execute(mCurrentUserId, location);
            }

        }

    }

    /**
     * Wall-clock time of the last nearby search request, or 0 before the first.
     */
    private long mLastSearchNearByUserTime;

    /**
     * Shows other users in the visible area as clustered markers, requesting their positions at
     * most once per more than 5 seconds.
     */
    private void searchNearByUser() {

        if (!isShowSharedPositionEnabled || mCurrentUserId <= 0) {
            return;
        }

        // People are reclustered on every camera idle, even when the request is throttled.
        mPersonClusterManager.onCameraIdle();

        long diffSec = mLastSearchNearByUserTime != 0 ?
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mLastSearchNearByUserTime)
                : THRESHOLD_TIME_SECOND * 2;

        // The first call uses a gap of 10 seconds, so it always goes through.
        if (diffSec > THRESHOLD_TIME_SECOND) {

            if (!isAdded()) {
                return;
            }

            mLastSearchNearByUserTime = System.currentTimeMillis();

            ApiManager.APIResponse apiResponse = new ApiManager.APIResponse() {
                @Override
                public void onBegin(int taskCode) {
                }

                @Override
                public void onCompleted(Response response, int taskCode) {

                    if (!isAdded()) {
                        return;
                    }

                    if (response.getApiResponse() == null) {
                        return;
                    }

                    // The code casts the reply of this task to UserLocationResult.
                    UserLocationResult userLocationResult = (UserLocationResult) response.getApiResponse();

                    List<Result> userLocationList = userLocationResult.getResult();

                    try {

                        // Serialised only for the verbose log; a failure here does not stop the
                        // marker update.
                        ObjectMapper objectMapper = new ObjectMapper();

                        String userLocationJsonString = objectMapper.writeValueAsString(userLocationResult);

                        verboseLog("searchNearByUser", userLocationJsonString);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // For an empty result, markers are cleared only when the previous search
                    // showed some.
                    if (userLocationList.size() == 0) {
                        if (mUserLocationSize > 0) {

                            mPersonClusterManager.clearItems();
                            mPersonClusterManager.cluster();

                            mUserLocationSize = 0;

                            verboseLog("searchNearByUser", "Clear Clustering....");
                        } else {

                            verboseLog("searchNearByUser", "No Result....");
                        }

                        return;
                    }

                    verboseLog("searchNearByUser", "Clustering....");
                    // On each non-empty result, the markers are replaced, not merged.
                    mPersonClusterManager.clearItems();


                    for (Result userLocation : userLocationList) {

                        Person item = new Person(userLocation.getId(), userLocation.getLastPosition().latLng,
                                Util.getName(userLocation.getName()), R.drawable.avatar_img);
                        mPersonClusterManager.addItem(item);
                    }

                    mPersonClusterManager.cluster();

                    mUserLocationSize = userLocationList.size();

                }

                @Override
                public void onError(Response response, int taskCode) {

                    verboseLog("searchNearByUser", response.getErrorMessage());

                }
            };

            // Searches within the bounds of the visible map.
            new ApiManager(getActivity(), apiResponse, ApiManager.SEARCH_NEAR_BY_USER)
                    .execute(mCurrentUserId, gMap.getProjection().getVisibleRegion().latLngBounds);
        }


    }

    /**
     * Stores a way point when a trip runs in recording mode and the device moved more than 15 m
     * and more than 5 s since the last stored point. Before the first point, the gap defaults to
     * 10 s and 30 m, so the first fix passes. For example, 20 m after 4 s is skipped, while 20 m
     * after 6 s is stored.
     */
    private void recordWayPoint(Location location) {

        long diffSec = 10;

        boolean isRecordingMode = TripCustomSettings.isRecordingMode(getActivity());

        if (mLastRecordedLocation != null) {
            diffSec = TimeUnit.MILLISECONDS.toSeconds(location.getTime() - mLastRecordedLocation.getTime());
        }

        float distanceTo = 30;

        if (mLastRecordedLocation != null) {
            distanceTo = mLastRecordedLocation.distanceTo(location);
        }

        boolean deviceMoved = distanceTo > THRESHOLD_DISTANCE && diffSec > THRESHOLD_TIME_SECOND;

        verboseLog("recordWayPoint==", "diffSec: " + diffSec + ", distanceTo: " + distanceTo
                + ", recordingMode: " + isRecordingMode
                + ", mTripYetToStart: " + mTripYetToStart);



        if (!mTripYetToStart && isRecordingMode && deviceMoved) {

            verboseLog("WayPointRecording==", location.toString());

            try {

                WayPoint wayPoint = new WayPoint();
                wayPoint.routeId = routeId;
                wayPoint.latitude = Double.toString(location.getLatitude());
                wayPoint.longitude = Double.toString(location.getLongitude());
                wayPoint.elevation = Double.toString(location.getAltitude());
                wayPoint.dateTime = Long.toString(location.getTime());

                // Stored first; the last recorded location and the line change only when the
                // insert did not throw.
                mDbAdapter.insertWayPoint(wayPoint);

                mLastRecordedLocation = location;

                updatePolyline(wayPoint);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Do nothing.
    }

    private void initLoader() {
        // restartLoader discards any earlier loader with this id and queries again.
        getLoaderManager().restartLoader(Constant.LOADER_ROUTE_VIEW, null, this);
    }

    /**
     * Queries the record track rows whose RT_ID equals routeId; a null routeId falls back to the
     * default id. Other loader ids get null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderType, Bundle arg1) {
        if (routeId == null) {
            routeId = getString(R.string.default_route_id);
        }
        if (loaderType == Constant.LOADER_ROUTE_VIEW) {
            return new CursorLoader(getActivity().getApplicationContext(),
                    DBConstant.RECORD_TRACK_URI, null,
                    "RT_ID = ?",
                    new String[]{
                            routeId
                    }, null);

        }
        return null;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Ignores other loaders and any result arriving after the fragment has left.
        if (loader.getId() != Constant.LOADER_ROUTE_VIEW
                || getActivity() == null || !isAdded()) {
            return;
        }

        // The result is dropped while servicesConnected reports false.
        if (!servicesConnected()) {
            return;
        }

        // The same cursor delivered again, as when the app comes back to the front, has been read
        // and closed: the track drawn from it stays as it is.
        if (data.isClosed()) {
            return;
        }

        try {

            // Builds the track from the cursor; the id and trip type are set here, not read from
            // it.
            currentRoute = mDbAdapter.getRecordTrackWayPoints(data);
            currentRoute.id = routeId;
            currentRoute.routeTripType = 3;

            // Figures are restored before drawing, so stats continue from the stored totals once
            // drawPolyLine sets readyForRouteStatCal.
            restoreTripValuesFromLocal();

            setRouteView(currentRoute);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    private boolean isLocationSharingEnabled() {
        return TripPreference.getShareWithPreference(getActivity())
                && TripPreference.getShareWithGroupId(getActivity()) > 0;
    }

    /**
     * Tells the server to stop sharing and shows a wait dialog while it runs. On success it clears
     * the local sharing settings; with stopRecording it then saves the trip, and the save
     * dismisses the dialog. On error the sharing settings stay as they are and the server message
     * is shown.
     */
    private void stopSharingLocation(final boolean stopRecording) {

        if (mProgressHelper == null) {
            mProgressHelper = new ProgressHelper(getActivity());
        }

        ApiManager.APIResponse apiResponse = new ApiManager.APIResponse() {
            @Override
            public void onBegin(int taskCode) {
                mProgressHelper.show(getString(R.string.please_wait), false);
            }

            @Override
            public void onCompleted(Response response, int taskCode) {

                TripPreference.setShareWithStatus(getActivity(), false);
                TripPreference.setShareWithGroupId(getActivity(), -1);
                TripPreference.setShareGroupName(getActivity(), null);

                if (stopRecording) {
                    saveLastRecordedTrip(true);
                } else {
                    mProgressHelper.dismiss();
                }

            }

            @Override
            public void onError(Response response, int taskCode) {

                mProgressHelper.dismiss();

                verboseLog("onError", response.getErrorMessage());

                if (response.getErrorMessage() != null) {
                    showMessage(response.getErrorMessage(), false);
                }


            }
        };

        new ApiManager(getActivity(), apiResponse, ApiManager.STOP_SHARING_LOCATION)
                .execute(mCurrentUserId);


    }

    /**
     * Sends the recorded route through MainActivity. manageProgress means the wait dialog from
     * stopSharingLocation is open and is dismissed on every exit, including the early one when
     * there is no route or activity.
     */
    private void saveLastRecordedTrip(final boolean manageProgress) {

        final Context context = getActivity();

        if (currentRoute == null || context == null) {

            if (manageProgress) {
                mProgressHelper.dismiss();
            }

            return;
        }

        currentRoute.id = routeId;

        ((MainActivity) context).saveRecordedRoute(manageProgress, null, getRoute(currentRoute), new MainActivity.ActionListener() {
            @Override
            public void onSuccess(Object obj) {

                if (!isAdded()) {
                    return;
                }

                if (manageProgress) {
                    mProgressHelper.dismiss();
                }

                // Controls are refreshed after either outcome; success also shows the saved alert.
                manageTripComponents(false);

                new AlertHelper(context).showAlert(getString(R.string.info_route_saved),
                        getString(R.string.settings_dialog_ok), true);

            }

            @Override
            public void onFailure(int errorCode) {

                if (!isAdded()) {
                    return;
                }

                if (manageProgress) {
                    mProgressHelper.dismiss();
                }

                manageTripComponents(false);

                // A 401 error code sends the user back to login.
                if (errorCode == 401) {
                    ((MainActivity) context).forceRedirectUserToLogin();
                }

            }

        });

    }

    /**
     * Reads the active route row whose _id matches route.id; without an activity, an empty Route
     * is returned. The id is set either way.
     */
    private Route getRoute(RouteRecord route) {
        Route newRoute = new Route();
        if (getActivity() != null) {
            Cursor activeRoute = getActivity().getContentResolver().query(DBConstant.ACTIVE_ROUTE_URI, new String[]{}, "_id = ?", new String[]{
                    route.id
            }, null);

            newRoute = mDbAdapter.getActiveRecordRouteInfo(activeRoute);

        }

        newRoute.id = route.id;

        return newRoute;
    }

    /**
     * Fits the camera between the route's begin and end, draws the line and keeps the end point.
     * Auto-pan is switched off during this and restored at the end, so the stored setting is
     * unchanged afterwards. If begin or end fails to parse, the camera is left as it is.
     */
    protected void setRouteView(RouteRecord currentRoute) {

        boolean isAutoPanOn = SettingsPref.getAutoPanStatus(getActivity());

        if (isAutoPanOn) {
            SettingsPref.setAutoPanStatus(getActivity(), false);
        }

        try {
            float zoomLevel = Util.getTilelevel(0, 0);

            if (currentRoute.begin != null && currentRoute.end != null) {
                setBoundsBuilder(new LatLng(Double.parseDouble(currentRoute.begin.latitude), Double
                                .parseDouble(currentRoute.begin.longitude)),
                        new LatLng(Double.parseDouble(currentRoute.end.latitude), Double
                                .parseDouble(currentRoute.end.longitude)), zoomLevel);
            }
        } catch (Exception e) {
        }

        drawPolyLine(currentRoute);
        
        // A route without an end keeps the previous end coordinates.
        if (currentRoute.end != null) {

            endLatitude = Double.parseDouble(currentRoute.end.latitude);
            endLongitude = Double.parseDouble(currentRoute.end.longitude);

        }

        if (isAutoPanOn) {
            SettingsPref.setAutoPanStatus(getActivity(), true);
        }

    }

    /**
     * Opens the person's info window after 500 ms, first checking that the fragment is still
     * attached.
     */
    private void displayPersonInfoWindow(final Person person) {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (!isAdded()) {
                    return;
                }

                PersonInfoWindow personInfoWindow = new PersonInfoWindow(getActivity(), person);
                personInfoWindow.setOnDismissListener(null);
                personInfoWindow.show();

            }
        }, 500);

    }

    /**
     * Posted to a Handler on the calling thread's looper, so it runs after the current work. It
     * rebuilds the line from the route's way points and then lets stats start.
     */
    private void drawPolyLine(final RouteRecord currentRoute) {

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // The fragment may have been replaced by then.
                if (!isAdded()) {
                    return;
                }

                // A reload draws the recorded way points anew, in place of the line drawn before.
                polylinePoints.clear();
                rectOptions = new PolylineOptions();
                if (polyline != null) {
                    polyline.remove();
                }

                // Offline, or with a map type above 3, the line gets z-index 1000, so it draws
                // above overlays with a lower z-index.
                if (!SettingsPref.isOnline(getActivity().getApplicationContext())
                        || SettingsPref.getGoogleMapType(getActivity().getApplicationContext()) > 3)
                    rectOptions.zIndex(1000);

                rectOptions.color(ContextCompat.getColor(getActivity(), R.color.poly_line_color_cyan));
                rectOptions.width(5);

                // restore the polyline from the recorded way points
                if (currentRoute.routeWayPoints != null) {
                    for (WayPoint nameValue : currentRoute.routeWayPoints) {
                        polylinePoints.add(new LatLng(Double.parseDouble(nameValue.latitude), Double
                                .parseDouble(nameValue.longitude)));
                    }
                }
                rectOptions.addAll(polylinePoints);

                // Added even with no way points, so polyline is set from here on and
                // updatePolyline can extend it.
                polyline = gMap.addPolyline(rectOptions);

                readyForRouteStatCal = true;
            }

        });
    }

    /**
     * Appends a stored way point to the line. Before drawPolyLine has run, polyline is null and
     * the point exists only in the database. An empty line is added again from polylinePoints;
     * otherwise the point list is extended and set back.
     */
    private void updatePolyline(WayPoint wayPoint) {

        if (polyline != null) {

            List<LatLng> points = polyline.getPoints();

            if (points.size() == 0) {
                polylinePoints.add(new LatLng(Double.parseDouble(wayPoint.latitude), Double
                        .parseDouble(wayPoint.longitude)));
                rectOptions.addAll(polylinePoints);
                polyline = gMap.addPolyline(rectOptions);
                return;
            }

            points.add(new LatLng(Double.parseDouble(wayPoint.latitude), Double.parseDouble(wayPoint.longitude)));

            polyline.setPoints(points);
        }
    }

    /**
     * Converts metres per second for display: 10 m/s is multiplied by 3.6 to give 36 km/hr, or by
     * 2.23694 to give about 22.4 mi/hr, before formatting. A zero speed shows the default text.
     */
    private String getSpeed(double currentRawSpeed) {
        String speed;

        if (isMetricUnit) {
            if (currentRawSpeed != 0) {
                currentRawSpeed = currentRawSpeed * 3.6;
                speed = Util.doubleToDecimal(currentRawSpeed) + SPEED_METRIC_UNIT;
            } else {
                speed = DEFAULT_SPEED_METRIC;
            }
        } else {
            if (currentRawSpeed != 0) {
                currentRawSpeed = currentRawSpeed * 2.23694;
                speed = Util.doubleToDecimal(currentRawSpeed) + SPEED_IMPERIAL_UNIT;
            } else {
                speed = DEFAULT_SPEED_IMPERIAL;
            }
        }

        return speed;
    }

    /**
     * Adds the straight-line metres since the previous counted fix; the first fix after a reset
     * adds 0.
     */
    private void calculateRouteStat(Location location) {

        double distanceToWayPoint = 0;

        if (lastLocation != null) {
            distanceToWayPoint = lastLocation.distanceTo(location);
        }

        lastLocation = location;

        totalDistanceCovered += distanceToWayPoint;

    }

    /**
     * The first counted fix creates the status with the start time set to now and inserts it;
     * later fixes update the totals with code 0. Current speed and altitude are then set on the
     * object for the details grid.
     */
    private void insertOrUpdateTripValuesLocal(double speed, Location location) {

        if (mTripLiveStatus == null) {
            mTripLiveStatus = new TripLiveStatus();

            mTripLiveStatus.tripId = currentRoute.id;
            mTripLiveStatus.tripTotalDistanceCovered = totalDistanceCovered;
            mTripLiveStatus.tripStartedTime = System.currentTimeMillis();
            mTripLiveStatus.tripAccumulatedSpeed = accumulatedSpeed;
            mTripLiveStatus.tripTotalLocationUpdateCount = locationCount;

            mDbAdapter.insertCurrentTripStatusValues(mTripLiveStatus);

        } else {
            mTripLiveStatus.tripTotalDistanceCovered = totalDistanceCovered;
            mTripLiveStatus.tripAccumulatedSpeed = accumulatedSpeed;
            mTripLiveStatus.tripTotalLocationUpdateCount = locationCount;

            mDbAdapter.updateCurrentTripStatus(mTripLiveStatus, 0);

        }

        mTripLiveStatus.tripCurrentSpeed = speed;
        mTripLiveStatus.tripCurrentAltitude = location.getAltitude();

    }

    /**
     * Code 1 marks a pause start and code 2 a resume; other codes and a null status do nothing.
     */
    private void updateTripStatusValues(int tripPausedResume) {

        if (mTripLiveStatus == null) {
            return;
        }

        switch (tripPausedResume) {

            // trip paused
            case 1:
                mTripLiveStatus.tripLastPauseTime = System.currentTimeMillis();
                mDbAdapter.updateCurrentTripStatus(mTripLiveStatus, tripPausedResume);
                break;

            // trip resumed
            case 2:

                // For example, a pause started at 1000 and a resume at 5000 add 4000 ms. A resume
                // without a recorded pause start adds nothing.
                if (mTripLiveStatus.tripLastPauseTime > 0) {
                    mTripLiveStatus.tripPauseTime += System.currentTimeMillis() - mTripLiveStatus.tripLastPauseTime;
                }

                mTripLiveStatus.tripLastPauseTime = 0;

                mDbAdapter.updateCurrentTripStatus(mTripLiveStatus, tripPausedResume);

                break;

            default:
                break;

        }

    }

    /**
     * Loads the stored status for the route and copies its totals, so counting continues rather
     * than starting from zero.
     */
    protected void restoreTripValuesFromLocal() {

        if (currentRoute != null) {

            mTripLiveStatus = mDbAdapter.getCurrentTripStatus(currentRoute.id);

            if (mTripLiveStatus != null) {
                accumulatedSpeed = mTripLiveStatus.tripAccumulatedSpeed;
                locationCount = mTripLiveStatus.tripTotalLocationUpdateCount;
                totalDistanceCovered = mTripLiveStatus.tripTotalDistanceCovered;
            }

        }

    }

    /**
     * Clears the totals in memory, the stored status and the snapshot views; the next counted fix
     * starts a fresh status with a new start time.
     */
    private void resetTripValuesLocal() {

        lastLocation = null;

        totalDistanceCovered = 0;
        locationCount = 0;
        accumulatedSpeed = 0;
        distanceToNearestPointInRoute = -1;

        mTripYetToStart = true;

        mDbAdapter.wipeCurrentTripStatus();

        mTripLiveStatus = null;

        mTripYetToStart = false;

        resetTripStatusSnapshotView();

    }

    /**
     * Speed and trip distance show dashes until the next counted fix.
     */
    private void resetTripStatusSnapshotView() {

        speedTV.setText("--");
        tripDistanceTV.setText("--");

        distanceRemainTV.setText(isMetricUnit ? DEFAULT_DISTANCE_METRIC : DEFAULT_DISTANCE_IMPERIAL);
        distanceCoveredTV.setText(isMetricUnit ? DEFAULT_DISTANCE_METRIC : DEFAULT_DISTANCE_IMPERIAL);

        progressBar.setProgress(0);

        mRouteProgressLayout.setVisibility(isUserNearByRoute() ? View.VISIBLE : View.GONE);

    }

}
