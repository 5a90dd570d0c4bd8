/*
 * Shows routes as clustered markers on a Google map. Online, each time the camera stops, the
 * visible region is sent as a route search, and the results are merged into the cluster manager.
 * Offline, a cursor loader reads the stored, completed routes instead. The addedRoute list keeps
 * marker ids unique across batches, so only new routes are added and reclustering happens only
 * when something changed. The map is set up asynchronously, so gMap, mClusterManager and the map
 * listeners exist only after onMapReady has run.
 */
package com.lantarel.ui;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.lantarel.LantaRel;
import com.lantarel.cluster.RItem;
import com.lantarel.cluster.ROverViewRender;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.dialog.RouteInfoListPopup;
import com.lantarel.dialog.RouteInfoPopup;
import com.lantarel.model.ContentCodeResponse;
import com.lantarel.model.Response;
import com.lantarel.model.Search;
import com.lantarel.model.SearchResponse;
import com.lantarel.service.ApiManager;
import com.lantarel.service.AsyncHttpCall;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseLocationFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.GATracker;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.SearchPref;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.TripCustomSettings;
import com.lantarel.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class RouteOverViewFragment extends BaseLocationFragment implements GoogleMap.OnMarkerClickListener,LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnCameraMoveListener {
    private ImageButton mToggleAutoPan;
    private CardView more;
    private AppCompatEditText mSearchLocation;
    private ImageButton mToggleBearing;
    private MapScaleView scaleView;

    /**
     * Limits the "no route for this criteria" dialog to one showing per fragment instance, on top
     * of the user's stored preference.
     */
    private boolean mCanShowRouteCriteriaNotMatchAlert = true;
    /**
     * Stays true until the first batch of routes is handled while a content code is stored, so the
     * camera is recentred on that batch only once.
     */
    private boolean isContentCodeSet = true;
    private MapView mapView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this flag, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_route, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the current trip disallows auto-pan, the stored status is forced off before
        // onMapReady reads it to set the toggle icon.
        if (!TripCustomSettings.isCurrentTripAutoPanEnabled(getActivity())){
            SettingsPref.setAutoPanStatus(getActivity(), false);
        }

        HashMap<String, String> dimensionMap = new HashMap<String, String>();
        dimensionMap.put("App_Page_Type", "Route_Overview");
        initAd(view, dimensionMap);

        // MapView needs its lifecycle forwarded by hand: onCreate here, and onResume, onPause,
        // onLowMemory and onDestroy in the matching overrides below. Without these calls the map
        // does not render or release its resources.
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        initLoadingWindow(view);
        initComponents(view);
        initMap(mapView);
        promptGpsSettings();
        checkContentCodeIsActive();
        // The reload flag is cleared only when gMap is already set; otherwise it stays true.
        if (LantaRel.isReload) {
            if (null != this.gMap) {
                LantaRel.isReload = false;
                refreshMap();
            }
        }

        // Offline, routes come from the local database through LOADER_ROUTE_DOWNLOADED instead of the API.
        if (!SettingsPref.isOnline(getActivity().getApplicationContext())) {
            getLoaderManager().restartLoader(Constant.LOADER_ROUTE_DOWNLOADED, null,this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void initComponents(View view) {
        GATracker.getInstance(getActivity()).sendScreen("Route OverView", getActivity());
        more = view.findViewById(R.id.more);
        mSearchLocation = view.findViewById(R.id.edit_text_search);
        mToggleAutoPan = view.findViewById(R.id.toggle_autopan);
        mToggleBearing = view.findViewById(R.id.toggle_bearing);
        scaleView = view.findViewById(R.id.scaleView);

        more.requestFocus();
        // With false, the icon only reflects the stored bearing state and nothing is changed.
        toggleBearingIcon(false);
        mToggleAutoPan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // toggleAutoPan takes the current status and stores its negation, so passing the
                // stored value flips it on each tap.
                boolean autoPan = SettingsPref
                        .getAutoPanStatus(getActivity());
                toggleAutoPan(autoPan);
            }
        });

        mToggleBearing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleBearing();
            }
        });


        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity())
                        .goToModule(getResources()
                                .getInteger(
                                        R.integer.m_route_list));
            }
        });

        mSearchLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    moveMapPositionDialogue(mSearchLocation.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
    }


    protected void initMap(MapView mapView) {
        // The -1 icon value is passed straight to the cluster renderer.
        setMarkerCustomView(mapView, -1);
    }

    private void setMarkerCustomView(MapView mapView, int icon) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // All map setup sits in this callback because the GoogleMap instance is only
                // available once the MapView has finished loading asynchronously.
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                gMap = googleMap;
                if (checkLocationPermission()) {
                    gMap.setMyLocationEnabled(true);
                    gMap.getUiSettings().setMyLocationButtonEnabled(false);
                }

                mClusterManager = new ClusterManager<RItem>(getActivity(),
                        gMap);
                if (mClusterManager != null) {
                    mClusterManager.setRenderer(new ROverViewRender(
                            getActivity(), gMap, mClusterManager, icon));
                }

                // Marker clicks go through this fragment to the cluster manager, which then fires
                // the cluster and item listeners set in setMarkerListener.
                gMap.setOnMarkerClickListener(RouteOverViewFragment.this);
                setMarkerListener();
                initMapLoader();
                initTileOverlay();


                // Records why the camera started moving, so the idle listener can tell user
                // gestures apart from programmatic animations.
                gMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                        lastMoveBy = i;
                    }
                });

                gMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Stays false until setBoundingCoordinates runs; before then, idle events
                        // do not trigger reclustering.
                        if(mCanTriggerClusterIdle) {
                            mClusterManager.onCameraIdle();
                        }
                        // if the map has moved due to user gesture and autopan is enabled
                        // autopan should be disabled
                        if (lastMoveBy == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE &&
                                SettingsPref.getAutoPanStatus(getActivity())) {
                            // Passing true stores false, so a drag by the user turns auto-pan off.
                            toggleAutoPan(true);
                        }

                        // Each idle event while online requests the routes inside the visible
                        // region, and the results are merged into the existing markers.
                        if (SettingsPref.isOnline(getActivity().getApplicationContext())){
                            LatLngBounds bounds = getBounds();
                            executeRequest(bounds.southwest,bounds.northeast);
                        }

                        scaleView.update(gMap.getCameraPosition().zoom, gMap.getCameraPosition().target.latitude);
                    }
                });

                boolean autoPan = SettingsPref.getAutoPanStatus(getActivity());
                // Passing the negation stores the same value again, so the stored status is
                // unchanged and only the icon and toast are refreshed. For example, a stored true
                // gives toggleAutoPan(false), which stores true, shows the location_found icon and
                // the auto_pan_on toast.
                toggleAutoPan(!autoPan);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // When a privilege refresh is pending, the activity opens a login session tagged with this
        // class name.
        if (PreferenceUtil.getPrivilegeRefreshStatus(getActivity())) {
            ((MainActivity) getActivity())
                    .openLoginSession(RouteOverViewFragment.class.getName());
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void toggleAutoPanStatus(boolean newStatus) {
        // Acts only while auto-pan is on; toggleAutoPan then stores the negation of newStatus.
        boolean autopanCurrentStatus = SettingsPref
                .getAutoPanStatus(getActivity());
        if(autopanCurrentStatus) {
            toggleAutoPan(newStatus);
        }
    }

    private void promptGpsSettings() {

        // The GPS settings dialog is shown only when auto-pan is on, because auto-pan follows the
        // device location.
        if (SettingsPref.getAutoPanStatus(getActivity())) {
            Util.displayGpsSettingsDialog(getActivity());
        }
    }

    private void checkContentCodeIsActive() {
        ContentCodeResponse contentCode = getContentCode();
        // Any stored content code, even if it cannot be read fully, triggers the message; a failed
        // read counts as no code.
        if (null != contentCode) {
            showMessage(getResources().getString(R.string.content_code_active_message), true);
        }
    }

    /**
     * status is the current auto-pan state and the opposite value is stored. When turning auto-pan
     * on with the GPS provider disabled, the GPS settings dialog is shown first, but the status is
     * stored as on regardless. The toast and icon describe the new state.
     */
    private void toggleAutoPan(boolean status) {

        boolean isGPSEnabled = ((LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        int resImageId;
        int strRes;
        if (!status) {

            if (!isGPSEnabled) {
                Util.displayGpsSettingsDialog(getActivity());
            }
            resImageId = R.drawable.ic_action_location_found;
            strRes = R.string.auto_pan_on;
        } else {
            resImageId = R.drawable.ic_action_location_off;
            strRes = R.string.auto_pan_off;
        }

        SettingsPref.setAutoPanStatus(getActivity(), !status);
        Toast.makeText(getActivity(), getString(strRes), Toast.LENGTH_SHORT)
                .show();
        mToggleAutoPan.setImageResource(resImageId);
    }

    private void toggleBearing() {
        // The returned value is the state before the tap, so a bearing that was on is stored as
        // orientation 0 and shown with the bearing_off toast, while one that was off is stored as
        // 1.
        boolean isSet = toggleBearingIcon(true);
        SettingsPref.setMapOrientation(getActivity(), isSet ? 0 : 1);
        Toast.makeText(getActivity(),
                getString(isSet ? R.string.bearing_off : R.string.bearing_on),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the icon for the state that will hold after the call, without writing any preference.
     * status equals isOn == isExecute. For example, isOn true with isExecute false gives false and
     * the ic_bearing_on icon; isOn true with isExecute true gives true and ic_bearing_off. The
     * return value is always the stored state before any change.
     */
    private boolean toggleBearingIcon(boolean isExecute) {
        boolean isOn = SettingsPref.isBearingEnabled(getActivity());

        boolean status = isOn ? (isExecute ? true : false)
                : (isExecute ? false : true);
        int resImage = status ? R.drawable.ic_bearing_off
                : R.drawable.ic_bearing_on;
        mToggleBearing.setImageResource(resImage);
        return isOn;
    }

    private void executeRequest(LatLng start, LatLng end) {
        if (!SettingsPref.isOnline(getActivity().getApplicationContext())) return;

        // The refreshing indicator is turned off in both onCompleted and onError, but only while
        // the fragment is still attached.
        setRefreshingStatus(true);

        // The search combines the user's stored search settings with the two corners of the
        // visible region.
        Search search = Util
                .getSearchSettingsObject(getActivity(), start, end);

        new AsyncHttpCall(getActivity().getApplicationContext(),
                new ApiManager.APIResponse<Response, Void>() {

                    @Override
                    public void onCompleted(Response param, int requestId) {
                        /*The response may be received when the fragment is already removed and detached
                         and also when the activity is closed*/
                        if (isAdded() && null != getActivity()) {
                            // The API response is taken to be a list of SearchResponse for this
                            // request.
                            List<SearchResponse> searchResponse = (List<SearchResponse>) param
                                    .getApiResponse();

                            // An empty result removes every marker and empties addedRoute, so
                            // routes returned later are added again. The alert appears only while
                            // the filter is shown.
                            if (searchResponse.size() == 0) {

                                mClusterManager.clearItems();
                                addedRoute.clear();
                                mClusterManager.cluster();

                                if (SearchPref.showFilter(getActivity()))
                                    showNoRouteForThisCriteriaAlert();
                            } else {
                                setRoutes(searchResponse);
                            }

                            setRefreshingStatus(false);
                        }
                    }

                    @Override
                    public void onBegin(int requestId) {
                    }

                    @Override
                    public void onError(Response param, int requestId) {
                        if(isAdded() && null != getActivity()) {
                            setRefreshingStatus(false);
                            // no network
                            if (param.getErrorCode() == Constant.ERROR_NO_NETWORK) {
                                showMessage(
                                        getString(R.string.no_network), true);
                            }
                        }
                    }
                }).getRouteOverView(search);

    }

    private void showNoRouteForThisCriteriaAlert() {
        if (!isAdded() || null == getActivity()) return;
        // The stored preference, set from the dialog's checkbox, can suppress this alert
        // permanently.
        if (!PreferenceUtil.canShowRouteSearchCriteriaDialogStatus(getActivity())) return;

        if (mCanShowRouteCriteriaNotMatchAlert) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.dialog_invalid_route_criteria);
            String msg = getString(R.string.no_route_hint_1);
            SpannableStringBuilder builder = new SpannableStringBuilder(msg);
            ImageSpan span = new ImageSpan(getActivity(), R.drawable.ic_filter);
            // Replaces the one character right after the first "(" in the message with the filter
            // icon. If the message has no "(", indexOf returns -1 and the span covers the first
            // character.
            builder.setSpan(span, msg.indexOf("(") + 1, msg.indexOf("(") + 2,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            TextView message = (TextView) dialog
                    .findViewById(R.id.label_hint_1);
            message.setText(builder);

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isAdded() && null != getActivity()) {
                        // A checked "don't show" box stores false, so later calls return early at
                        // the preference check above.
                        PreferenceUtil.setCanShowRouteSearchCriteriaDialogStatus(
                                getActivity(), !((AppCompatCheckBox) dialog
                                        .findViewById(R.id.checkNoShowThisMessage))
                                        .isChecked());
                    }
                    dialog.dismiss();
                }
            };

            dialog.findViewById(R.id.button_ok).setOnClickListener(listener);
            dialog.show();
            // The flag is cleared once the dialog is shown, so later empty results in this
            // fragment do not open a second dialog.
            mCanShowRouteCriteriaNotMatchAlert = false;
        }
    }

    @Override
    public void
    onLocationChanged(Location location) {
        blockAutoRefresh = true;
        //if the location is received but the fragment is already removed
        if(!isAdded() || null == getActivity()) return;

        if(null == getContentCode()) {
            // With no content code stored, updateCurrentLocation runs twice: first while
            // blockAutoRefresh is true, then with it false. When a code is stored, only the second
            // call runs.
            updateCurrentLocation(location, false, false);
        }
        blockAutoRefresh = false;
        updateCurrentLocation(location, false, false);
    }

    private ContentCodeResponse getContentCode() {
        // A new adapter is created on each call; any exception while reading becomes null, so
        // callers treat a failed read as no content code.
        DBAdapter db = new DBAdapter(getActivity());
        try {
            return db.getContentCodeResponse();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void setBoundingCoordinates(LatLngBounds bounds) {
        // The bounds argument is not read here. The call enables reclustering on camera idle and
        // registers this fragment for camera moves, which keep the scale bar current during a
        // drag.
        mCanTriggerClusterIdle = true;
        gMap.setOnCameraMoveListener(this);
    }

    private void setRoutes(List<SearchResponse> searchResponses) {

        if (null == searchResponses) return;
        // Null input is ignored, while an empty list still reaches addMarkers.
        addMarkers(searchResponses);
    }


    private ArrayList<String> addedRoute = new ArrayList<String>();

    private void addMarkers(List<SearchResponse> searchResponses) {
        ContentCodeResponse code = getContentCode();

        // This runs only for the first batch after creation while a content code is stored. The
        // camera centers on the route start points at zoom 0, or on a single route's start at
        // zoom 3.
        if (code != null && isContentCodeSet) {
            // The flag is cleared before any camera move, so an empty first batch also uses up the
            // one-time recentre.
            isContentCodeSet = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (searchResponses.size() > 1) {

                for (SearchResponse item : searchResponses) {
                    builder.include(new LatLng(item.begin.latLng.latitude,
                            item.begin.latLng.longitude));
                }
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                        builder.build().getCenter(), 0f);
                gMap.animateCamera(cu);
            } else if (searchResponses.size() == 1) {
                SearchResponse response = searchResponses.get(0);
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        response.begin.latLng.latitude,
                        response.begin.latLng.longitude), 3f));
            }
        }

        // Offline, every batch recentres the camera at zoom 13 on the centre of the bounds around
        // all route start points. The size check keeps LatLngBounds.Builder.build from running
        // with no points, which throws.
        if (!SettingsPref.isOnline(getActivity())) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (searchResponses.size() > 0) {

                for (SearchResponse item : searchResponses) {
                    builder.include(new LatLng(item.begin.latLng.latitude,
                            item.begin.latLng.longitude));
                }
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                        builder.build().getCenter(), 13f);
                gMap.animateCamera(cu);
            } else if (searchResponses.size() == 1) {
                SearchResponse response = searchResponses.get(0);
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        response.begin.latLng.latitude,
                        response.begin.latLng.longitude), 13f));
            }
        }


        // The visible region read here decides whether the "more" card is shown.
        LatLngBounds bounds = gMap.getProjection().getVisibleRegion().latLngBounds;
        boolean isMarkerOutsideOfViewPort = false;
        boolean isClusterChanged = false;
        for (SearchResponse searchResponse : searchResponses) {
            // Routes are keyed by their id as a string. A route that is already present is not
            // added again, but its start point is still checked against the viewport.
            if (!addedRoute.contains(String.valueOf(searchResponse.id))) {
                addedRoute.add(String.valueOf(searchResponse.id));
                addItemsToClusterManager(searchResponse);
                isClusterChanged = true;
            }
            if (!bounds.contains(new LatLng(searchResponse.begin.latLng.latitude,   searchResponse.begin.latLng.longitude))) {
                isMarkerOutsideOfViewPort = true;
            }
        }

        // Reclustering runs only when at least one new route was added in this batch.
        if (isClusterChanged) {
            mClusterManager.cluster();
        }

        // The card is shown if any start point in this batch lies outside the view. For example,
        // with three routes and one outside, it becomes visible; if all three are inside, it is
        // hidden.
        more.setVisibility(isMarkerOutsideOfViewPort ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        mClusterManager.onMarkerClick(marker);
        // Returning true consumes the click, so the map does not run its default marker behaviour
        // of centring and opening an info window.
        return true;
    }

    private void showDialog(int x, int y, String id) {
        // Opens the detail popup for one route id.
        RouteInfoPopup galleryPopup = new RouteInfoPopup(getActivity(), id);
        galleryPopup.show();

    }

    private void showDialog(int x, int y, Collection<RItem> value) {
        // Returns early when the fragment is detached, since the popup needs an activity context.
        if (getActivity() == null) return;
        RouteInfoListPopup galleryPopup = new RouteInfoListPopup(getActivity(), value);
        galleryPopup.show();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // This loader reads the locally stored routes whose isCompleted column is "1". It is used
        // only when the device is offline. Any other id gets no loader.
        if (loaderId == Constant.LOADER_ROUTE_DOWNLOADED) {
            String where = "isCompleted = ?";
            String[] whereArgs = new String[]{"1"};
            // The query uses the shared route overview projection and no sort order, so rows come
            // in the provider's default order.
            return new CursorLoader(getActivity().getApplicationContext(),
                    DBConstant.RO_URI, Constant.ROUTE_OVERVIEW_PROJECTION, where,
                    whereArgs, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        if (loader.getId() == Constant.LOADER_ROUTE_DOWNLOADED) {

            // Without Play services the method returns at once, so neither routes nor the offline
            // message are shown.
            if (!servicesConnected()) {
                return;
            }

            if (data.getCount() != 0) {
                // The cursor conversion and marker update are posted to the current thread's
                // looper and run later. The attachment check happens when the task runs, and any
                // exception while reading the cursor is dropped.
                Handler handler = new Handler();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (null != getActivity() && isAdded()) {
                                List<SearchResponse> response = new DBAdapter(getActivity()
                                        .getApplicationContext()).convertCursorToSearchResponse(data);
                                setRoutes(response);
                            }
                        } catch (Exception e) {
                            // handling cursor exception
                        }
                    }
                });
            } else {
                // deleting items as we're offline
                if(null != mClusterManager) {
                    // An empty offline result clears all markers and the id list. This runs only
                    // once the map callback has created the cluster manager.
                    mClusterManager.clearItems();
                    addedRoute.clear();
                    mClusterManager.cluster();
                }
            }
        }

        // While offline, the message is shown after each load of this loader.
        if (!SettingsPref.isOnline(getActivity().getApplicationContext())) {
            showMessage(getResources().getString(R.string.offline_route_overview_message), false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public static RouteOverViewFragment newInstance() {
        // The bundle is empty; it exists so the fragment has an arguments object.
        Bundle args = new Bundle();
        RouteOverViewFragment fragment = new RouteOverViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setMarkerListener() {
        mClusterManager
                .setOnClusterClickListener(new ClusterManager.OnClusterClickListener<RItem>() {
                    @Override
                    public boolean onClusterClick(Cluster<RItem> cluster) {
                        // The cluster's screen position is computed, but the list popup is built
                        // from the cluster's items alone.
                        Point screenPos = gMap
                                .getProjection()
                                .toScreenLocation(cluster.getPosition());
                        showDialog(screenPos.x, screenPos.y, cluster.getItems());
                        return true;
                    }
                });
        mClusterManager
                .setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<RItem>() {
                    @Override
                    public boolean onClusterItemClick(RItem item) {
                        Point screenPos = gMap.getProjection().toScreenLocation(
                                item.getPosition());

                        showDialog(screenPos.x, screenPos.y, item.id);
                        return true;
                    }
                });
    }

    /**
     * Starts as a programmatic animation, so an idle event before any gesture does not turn
     * auto-pan off.
     */
    private int lastMoveBy = GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION;
    /**
     * False until setBoundingCoordinates runs.
     */
    private boolean mCanTriggerClusterIdle;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base menu items come from a resource array. An offline item is added only when there
        // is no network, and the filter menu's state follows the search preference.
        ModuleConfig.initToolBarMenu(
                menu,
                getResources().getIntArray(R.array.m_route_overview_menu_items));

        if (!SettingsPref.isOnline(getActivity())) {
            ModuleConfig.addOfflineMenu(menu);
        }
        ModuleConfig.addFilterMenu(menu, SearchPref.showFilter(getActivity()));
        super.onCreateOptionsMenu(menu, inflater);
    }




    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onCameraMove() {
        // Camera callbacks can arrive after detach. The scale depends on latitude as well as zoom,
        // because the length a pixel covers on the ground varies with latitude on the map's
        // projection.
        if(isAdded()) {
            scaleView.update(gMap.getCameraPosition().zoom,gMap.getCameraPosition().target.latitude);
        }
    }

}
