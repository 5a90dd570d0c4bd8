/*
 * Shared map fragment that owns a Play services location client, a GoogleMap with its tile
 * overlay, and a location marker, and turns each location reading into marker and camera moves.
 * The client is built in onCreate, connected in onStart and disconnected in onStop; once connected
 * it requests fused updates, whose LocationListener callback is left to subclasses. Camera moves
 * all pass through setBearing, and visible regions are handed to subclasses through
 * setBoundingCoordinates. A typed address search runs through a background service whose
 * ResultReceiver pans the camera to the place found.
 */
package com.lantarel.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.lantarel.cluster.RItem;
import com.lantarel.helper.AlertHelper;
import com.lantarel.model.PoiLocation;
import com.lantarel.model.SearchResponse;
import com.lantarel.startup.R;
import com.lantarel.ui.MainActivity;
import com.lantarel.ui.RouteOverViewFragment;
import com.lantarel.util.CustomTileProvider;
import com.lantarel.util.CustomUrlTileProvider;
import com.lantarel.util.FetchAddressIntentService;
import com.lantarel.util.MarkerAnimation;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.RLog;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.Util;

/**
 * Several methods branch on whether this instance is a RouteOverViewFragment: only that subclass
 * registers as camera move listener, gets the first-reading camera setup, frames the fallback
 * region on map load and saves its last bounds on pause.
 */
public abstract class BaseLocationFragment extends BaseFragment implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Duration in milliseconds handed to MarkerAnimation for each marker move after the first
     * reading.
     */
    private static final int DEFAULT_MARKER_ANIMATION_DURATION = 1000;

    /**
     * Saved in onPause; being static, it outlives this fragment instance so a later one can
     * restore it. It stays -1 until the first save, but it is only read together with
     * lastSelectedBound, which is null until then.
     */
    protected static float lastZoomLevel = -1;
    /**
     * Visible region saved beside lastZoomLevel; centerCameraToProperPosition uses its center only
     * when it is non-null.
     */
    protected static LatLngBounds lastSelectedBound;

    /**
     * Device position marker, created hidden on the first reading and animated afterwards; the
     * address search also treats it as proof that a position is known.
     */
    protected Marker currentLocation;

    /**
     * Overlay currently on the map, or null; kept so initTileOverlay can remove it before adding
     * another.
     */
    protected TileOverlay overlay;

    /**
     * Built once by initLocationClient; onStart and onStop use it without a null check, so that
     * method must have run first, as onCreate ensures.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * This class never assigns the map, and most methods dereference it without a check, so
     * subclasses must set it before these methods run.
     */
    protected GoogleMap gMap;

    /**
     * Request code used by both the Play services error dialog and the connection resolution
     * activity.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Built by createLocationRequest and reused on every requestLocationUpdates call.
     */
    private LocationRequest mLocationRequest;
    /**
     * Stays null unless initLoadingWindow runs, in which case setRefreshingStatus does nothing.
     */
    private ProgressBar progressBar;

    // blocks the automatic map refresh
    protected boolean blockAutoRefresh;

    /**
     * Created on the first address search and reused for every later one.
     */
    private AddressResultReceiver mAddressResultReceiver;


    /**
     * Request code passed with each runtime location permission prompt.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    /**
     * Target of both add methods; while it is null, items passed to them are dropped.
     */
    protected ClusterManager<RItem> mClusterManager;

    /**
     * Builds the location client before the view exists so that onStart can connect it, then
     * records the map visit in preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLocationClient();

        PreferenceUtil.userVisitedMap(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A subclass must call this with a layout holding R.id.progressBar for loading states to show.
     */
    protected void initLoadingWindow(View rootView) {
        progressBar = rootView.findViewById(R.id.progressBar);
    }

    /**
     * The null check keeps one client across repeated calls, while the request itself is rebuilt
     * each time. Callbacks go to this fragment: onConnected starts updates and onConnectionFailed
     * attempts resolution.
     */
    protected void initLocationClient() {
        createLocationRequest();

        if (mGoogleApiClient == null)
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
    }

    /**
     * Asks for high-accuracy updates about every 5000 ms, while accepting them as often as every
     * 1000 ms when they are available sooner.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000L);
        mLocationRequest.setFastestInterval(1000L);
        mLocationRequest.setPriority
                (LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * true shows the bar; false uses GONE, so the bar also stops taking layout space.
     */
    protected void setRefreshingStatus(boolean b) {
        int vis = b ? View.VISIBLE : View.GONE;
        if (progressBar != null)
            progressBar.setVisibility(vis);
    }

    /**
     * Remove previous tile overlay
     */
    private void clearOverlay() {

        // Nulling the field after removal makes a second call a no-op.
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
    }

    /**
     * Picks tiles from settings on each call, including every resume. Online, type 4 with map
     * index 4 adds the first URL overlay without changing the map type, type 5 adds the second,
     * and any other pair, such as type 4 with index 2, only calls setMapType with the type.
     * Offline, MAP_TYPE_NONE hides the base map and only locally provided tiles are drawn.
     */
    protected void initTileOverlay() {
        // The previous overlay is removed first, so repeated onResume calls do not stack
        // overlays.
        if (SettingsPref.isOnline(getActivity())) {
            // Only the route overview listens for camera moves; the instanceof check guarantees
            // the cast succeeds.
            if (this instanceof RouteOverViewFragment) {
                RouteOverViewFragment r = (RouteOverViewFragment) this;
                gMap.setOnCameraMoveListener(r);
            }

            clearOverlay();

            int googleMapType = SettingsPref.getGoogleMapType(getActivity());
            int mapIndex = SettingsPref.getMapIndex(getActivity());

            if (googleMapType == 4
                    && mapIndex == 4) {
                overlay = gMap
                        .addTileOverlay(new TileOverlayOptions()
                                .tileProvider(new CustomUrlTileProvider("http://a.tiles.mapbox.com/v3/MAPBOX_MAP_ID/{z}/{x}/{y}.png")));
            } else if (googleMapType == 5) {
                overlay = gMap
                        .addTileOverlay(new TileOverlayOptions()
                                .tileProvider(new CustomUrlTileProvider("http://tiles.example/overlay/m/16/{z}/{x}/{y}.png")));
            } else {
                gMap.setMapType(googleMapType);
            }
        } else {
            // offline: use locally provided tiles only
            clearOverlay();
            gMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            overlay = gMap
                    .addTileOverlay(new TileOverlayOptions()
                            .tileProvider(new CustomTileProvider(getActivity())));
        }
    }

    /**
     * Copies one search result into a cluster item placed at its begin point, carrying score, type
     * id, id, display name from Util.getName and length as distance. A null begin, latLng or type
     * throws NullPointerException before anything is added.
     */
    protected void addItemsToClusterManager(SearchResponse searchResponse) {

        RItem offsetItem = new RItem(searchResponse.begin.latLng.latitude, searchResponse.begin.latLng.longitude);

        offsetItem.score = searchResponse.score;
        offsetItem.typeID = searchResponse.type.id;
        // Concatenation with an empty literal turns the id into its text form, e.g. 42 becomes
        // "42".
        offsetItem.id = searchResponse.id + "";
        offsetItem.name = Util.getName(searchResponse.name);
        offsetItem.distance = searchResponse.length;

        if (mClusterManager != null)
            mClusterManager.addItem(offsetItem);

    }

    /**
     * Acts only when both network and GPS providers are off, so no reading can arrive; the map is
     * then framed from fixed resource coordinates once loading finishes, and the progress bar is
     * shown meanwhile.
     */
    protected void initMapLoader() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // load the bounding coordinates from resources
                    String[] min = getResources().getStringArray(R.array.min_coordinates);
                    String[] max = getResources().getStringArray(R.array.max_coordinates);

                    // Index 0 of each array is read as latitude and index 1 as longitude; a
                    // non-numeric entry throws NumberFormatException. min must be the southwest
                    // corner, because LatLngBounds rejects a first point north of the second.
                    LatLng maxLatLng = new LatLng(Double.parseDouble(max[0]), Double.parseDouble(max[1]));
                    LatLng minLatLng = new LatLng(Double.parseDouble(min[0]), Double.parseDouble(min[1]));

                    LatLngBounds previouslyVisitedScreen = new LatLngBounds(
                            minLatLng, maxLatLng);

                    // Only the route overview frames the region, reports it and unregisters the
                    // callback; for other subclasses the callback stays set and does nothing.
                    if (BaseLocationFragment.this instanceof RouteOverViewFragment) {
                        setBounds(minLatLng, maxLatLng);
                        setBoundingCoordinates(previouslyVisitedScreen);

                        gMap.setOnMapLoadedCallback(null);
                    }
                }
            });

            //show progress bar while the map loads
            setRefreshingStatus(true);
        }
    }

    /**
     * Start location updates
     */
    private void startPeriodicUpdates() {
        // Updates are requested only if fine or coarse permission is held. With neither, the user
        // is asked for both, after a rationale dialog when the system says one should be shown,
        // and the method returns without requesting updates.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertHelper(getActivity()).showAlert(
                        getString(R.string.permission_location_rationale),
                        getString(R.string.settings_dialog_ok),
                        new AlertHelper.PositiveCallBack() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        }, false);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return;
        }

        // Readings go to this fragment's onLocationChanged until stopPeriodicUpdates removes the
        // same listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Stop location updates
     */
    private void stopPeriodicUpdates() {
        // Needs a connected client; onStop checks that before calling.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Applies one reading. The first creates the marker hidden and sets first; later ones animate
     * it over 1000 ms and turn it to the reading's bearing. For the route overview, the first
     * online reading goes to centerCameraToProperPosition, otherwise auto pan animates to the
     * default zoom; a later online reading with auto pan also sets blockAutoRefresh and calls
     * onAutoPanOpen. Other subclasses follow the reading through onAutoPanOpen when auto pan is
     * on, or only rotate the camera on later readings.
     */
    protected void updateCurrentLocation(Location invoked, boolean setCameraPosition, boolean controlZoomLevel) {
        // A fix that comes before the map is ready has no map to show it on.
        if (gMap == null) {
            return;
        }
        boolean first = false;
        LatLng currentLocationLatLng = new LatLng(invoked.getLatitude(), invoked.getLongitude());
        CameraPosition cameraPosition;

        boolean autoPan = SettingsPref.getAutoPanStatus(getActivity());
        if (currentLocation == null && gMap != null) {
            currentLocation = gMap.addMarker(new MarkerOptions()
                    .position(currentLocationLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.integer.current_location_icon)));

            // Added invisible, so the first reading only places the marker.
            currentLocation.setVisible(false);
            first = true;
        } else {
            MarkerAnimation.animateMarker(gMap, currentLocation, currentLocationLatLng, DEFAULT_MARKER_ANIMATION_DURATION);

            // Location.getBearing returns 0 for a reading without bearing, so such a reading turns
            // the marker to north.
            currentLocation.setRotation(invoked.getBearing());
        }

        if (this instanceof RouteOverViewFragment) {
            /** First time load **/
            if (first && SettingsPref.isOnline(getActivity())) {
                centerCameraToProperPosition(invoked, currentLocationLatLng, first);
            } else if (autoPan) {
                /**
                 * Move the camera to the current location with the default zoom level
                 */
                int zoom = getResources().getInteger(R.integer.default_zoom_level);

                CameraPosition.Builder builder = new CameraPosition.Builder()
                        .target(currentLocationLatLng)
                        .zoom(zoom);

                setBearing(invoked, builder);

                cameraPosition = builder.build();

                gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            /** We have to pan to current marker **/
            if (autoPan && !first && SettingsPref.isOnline(getActivity())) {

                // Set before onAutoPanOpen runs; nothing in this class clears it again.
                blockAutoRefresh = true;

                onAutoPanOpen(invoked, currentLocationLatLng, true, controlZoomLevel);
            }
        } else {

            // Here onAutoPanOpen gets fetchData false, so the camera always follows; with auto pan
            // off, updateBearing runs on later readings and keeps the target.
            if (autoPan) {
                onAutoPanOpen(invoked, currentLocationLatLng, false, controlZoomLevel);

            } else if (!first)
                updateBearing(invoked, currentLocationLatLng, autoPan);
            if (setCameraPosition) {
                return;
            }
        }

    }

    /**
     * Keeps the current zoom, except that exactly 0 is replaced by the default zoom resource,
     * applies the bearing when enabled, and keeps the current target unless autoPan is true. This
     * class calls it only with autoPan false.
     */
    private void updateBearing(Location invoked, LatLng currentLocationLatLng, boolean autoPan) {
        float curZoom = gMap.getCameraPosition().zoom;

        if (curZoom == 0f)
            curZoom = getResources().getInteger(R.integer.default_zoom_level);

        //keep the same zoom level
        CameraPosition.Builder currentPosition = new CameraPosition.Builder()
                .zoom(curZoom);

        setBearing(invoked, currentPosition);

        //keep the current camera target unless auto pan is on
        if (!autoPan)
            currentPosition.target(gMap.getCameraPosition().target);
        else
            currentPosition.target(currentLocationLatLng);

        CameraPosition cameraPositionWithLocationBearing = currentPosition.build();

        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionWithLocationBearing));
    }

    /**
     * Every branch needs first to be true, so false does nothing. With auto zoom on, a bound saved
     * by an earlier pause restores its center and lastZoomLevel through moveCamera, without
     * animation, and the visible region is then reported, saved bound or not. With auto zoom off,
     * Util.calculateBounds around the reading with 5.0 gives the reported region.
     */
    private void centerCameraToProperPosition(Location invoked, LatLng currentLocationLatLng, boolean first) {
        CameraPosition cameraPosition;
        if (SettingsPref.getAutoZoomStatus(getActivity().getApplicationContext()) && first) {

            int zoom = getResources().getInteger(R.integer.default_zoom_level);

            if (lastSelectedBound != null) {
                CameraPosition.Builder builder = new CameraPosition.Builder()
                        .target(lastSelectedBound.getCenter())
                        .zoom(lastZoomLevel);

                setBearing(invoked, builder);

                cameraPosition = builder.build();
                gMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


            }
            setBoundingCoordinates(gMap.getProjection().getVisibleRegion().latLngBounds);
        } else if (first) {
            setBoundingCoordinates(Util.calculateBounds(5.0, currentLocationLatLng));


        }

    }

    /**
     * Hook for the map's visible region, called from initMapLoader, centerCameraToProperPosition
     * and refreshMap; the base version does nothing.
     */
    protected void setBoundingCoordinates(LatLngBounds latLngBounds) {
        // this will be overriden by subclasses
    }

    /**
     * Re-reports the current visible region; with no map it does nothing.
     */
    protected void refreshMap() {
        if (gMap != null)
            setBoundingCoordinates(gMap.getProjection().getVisibleRegion().latLngBounds);
    }

    //callback
    protected abstract void toggleAutoPanStatus(boolean b);

    /**
     * The zoom is kept unless it is 0 or controlZoomLevel is true, when it becomes the default
     * zoom resource with fetchData and 14 without. Only with fetchData is the camera left still
     * when the marker lies strictly inside the visible box: southwest (10,20) and northeast
     * (11,21) with the marker at (10.5,20.5) logs and skips, while a marker exactly on an edge
     * still moves the camera.
     */
    private void onAutoPanOpen(Location invoked, LatLng currentLocationLatLng, boolean fetchData, boolean controlZoomLevel) {

        boolean move = true;

        float zoom = gMap.getCameraPosition().zoom;

        if (zoom == 0 || controlZoomLevel) {
            if (fetchData)
                zoom = getResources().getInteger(R.integer.default_zoom_level);
            else
                zoom = 14;
        }

        // Only move the camera when the marker is not visible in the viewing bounds
        LatLngBounds currentScreen = gMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng southwest = currentScreen.southwest;
        LatLng northeast = currentScreen.northeast;

        // Tests the marker's current position, not currentLocationLatLng.
        LatLng markerCoordinate = currentLocation.getPosition();

        if (fetchData
                && southwest.latitude < markerCoordinate.latitude && southwest.longitude < markerCoordinate.longitude
                && northeast.latitude > markerCoordinate.latitude && northeast.longitude > markerCoordinate.longitude)
            move = false;

        if (!move)
            RLog.e("Current location is visible");
        else {
            CameraPosition.Builder builder = new CameraPosition.Builder()
                    .target(currentLocationLatLng)
                    .zoom(zoom);

            setBearing(invoked, builder);

            CameraPosition cameraPosition = builder.build();

            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    /**
     * Always animates to the found address at the default zoom; the Location built by the receiver
     * has bearing 0, so setBearing adds none.
     */
    private void autoPanToSearchLocation(Location location, LatLng latlng) {
        int zoom = getResources().getInteger(R.integer.default_zoom_level);

        CameraPosition.Builder builder = new CameraPosition.Builder()
                .target(latlng)
                .zoom(zoom);

        setBearing(location, builder);

        CameraPosition cameraPosition = builder.build();

        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    /**
     * Adds the bearing only when the setting is on and the value is above 0; otherwise the builder
     * keeps bearing 0, north up. For example 90 with the setting on points the camera east, while
     * 0 adds nothing.
     */
    private void setBearing(Location invoked, CameraPosition.Builder builder) {
        // rotate the camera with bearing if it is enabled
        float bearing = invoked.getBearing();
        if (SettingsPref.isBearingEnabled(getActivity()) && bearing > 0) {
            builder.bearing(bearing);
        }
    }

    /**
     * Requires a non-null map.
     */
    protected LatLngBounds getBounds() {
        return gMap.getProjection().getVisibleRegion().latLngBounds;
    }

    /**
     * southwest must lie south of northeast, or LatLngBounds throws IllegalArgumentException. The
     * box is fitted into the screen width by the screen height minus 150 dp, with 30 px padding;
     * on a 1080x1920 screen where 150 dp is 450 px, that area is 1080x1470.
     */
    protected void setBounds(LatLng southwest, LatLng northeast) {
        LatLngBounds newCircleRegion = new LatLngBounds(
                southwest, northeast);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int bottomMargin = height - Util.dpToPx(150); // screen height minus 150dp
        gMap.animateCamera(CameraUpdateFactory
                .newLatLngBounds(newCircleRegion, width, bottomMargin, 30));
    }

    /**
     * Offline, it centers on the box at zoom 13 instead of fitting it; online it frames like the
     * two-argument overload.
     */
    protected void setBounds(LatLng southwest, LatLng northeast, float curZoom) {

        LatLngBounds newCircleRegion = new LatLngBounds(
                southwest, northeast);

        // Offline: zoom to a fixed level around the center
        if (!SettingsPref.isOnline(getActivity())) {
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newCircleRegion.getCenter(), 13.0f));
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            int bottomMargin = height - Util.dpToPx(150); // screen height minus 150dp
            gMap.animateCamera(CameraUpdateFactory
                    .newLatLngBounds(newCircleRegion, width, bottomMargin, 30));
        }

    }

    /**
     * LatLngBounds.Builder makes the smallest box holding both points, so unlike setBounds the two
     * points may come in either order; framing is otherwise the same.
     */
    protected void setBoundsBuilder(LatLng southwest, LatLng northeast, float curZoom) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(southwest);
        builder.include(northeast);

        // Offline: zoom to a fixed level around the center
        if (!SettingsPref.isOnline(getActivity())) {
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), 13.0f));
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            int bottomMargin = height - Util.dpToPx(150); // screen height minus 150dp
            gMap.animateCamera(CameraUpdateFactory
                    .newLatLngBounds(builder.build(), width, bottomMargin, 30));
        }

    }

    /**
     * Returns true only when Play services reports SUCCESS. For a user-resolvable error it shows a
     * dialog with request code 9000 before returning false; other errors return false without a
     * dialog.
     */
    protected boolean servicesConnected() {
        // Check that Google Play services is available
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != ConnectionResult.SUCCESS) {
            // Show the error dialog if the user can resolve the problem
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;

    }

    /**
     * Places an item at the POI centroid; id takes sitePoiName, poiId the given typeId as text,
     * and locationId the POI's type id.
     */
    protected void addItemToClusterManager(String sitePoiName, PoiLocation poi, int typeId) {

        RItem offsetItem = new RItem(poi.centroid.latitude, poi.centroid.longitude);

        offsetItem.id = sitePoiName;
        offsetItem.poiId = typeId + "";
        offsetItem.locationId = poi.type.id;

        if (mClusterManager != null)
            mClusterManager.addItem(offsetItem);

    }


    /**
     * Re-applies tiles on every resume so changed map or online settings take effect; skipped
     * while the map is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (gMap != null) {
            initTileOverlay();
        }
    }

    /**
     * Saves zoom and visible region into the static fields before super.onPause, only for the
     * route overview and only when the map exists.
     */
    @Override
    public void onPause() {
        if (gMap != null && this instanceof RouteOverViewFragment) {
            /** Backup last selected bound and last zoom level **/

            lastZoomLevel = gMap.getCameraPosition().zoom;
            lastSelectedBound = gMap.getProjection().getVisibleRegion().latLngBounds;
        }

        super.onPause();
    }

    /**
     * Updates are removed only while connected, since removal needs a connected client; disconnect
     * then runs in every case.
     */
    @Override
    public void onStop() {
        // Disconnecting the client invalidates it.
        if (mGoogleApiClient.isConnected())
            stopPeriodicUpdates();


        mGoogleApiClient.disconnect();

        super.onStop();
    }

    @Override
    public void onStart() {
        // Connecting leads to onConnected, which requests updates, so each start that connects
        // requests them again.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        startPeriodicUpdates();
    }

    /**
     * Shows a message, then, if Play services offers a resolution, starts it with request code
     * 9000; a SendIntentException is only printed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showMessage("Location Service connection failed", false);

        if (connectionResult.hasResolution()) {
            try {

                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Same check and prompt as startPeriodicUpdates, but returns true when either permission is
     * held and false after prompting; the user's answer arrives later through the permission
     * result callback, not through this return value.
     */
    public boolean checkLocationPermission() {

        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertHelper(getActivity()).showAlert(
                        getString(R.string.permission_location_rationale),
                        getString(R.string.settings_dialog_ok),
                        new AlertHelper.PositiveCallBack() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        }, false);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;

        } else {
            return true;
        }
    }


    /**
     * The cast requires the host to be MainActivity, or a ClassCastException follows. An empty
     * string only hides the keyboard; any other text shows progress and starts the geocoding
     * service.
     */
    public void moveMapPositionDialogue(String location) {

        ((MainActivity) getActivity()).hideSoftKeyboard();

        if (location.isEmpty()) {
        } else {
            setRefreshingStatus(true);
            startFetchAddressService(location);
        }

    }


    /**
     * Start fetching address for the given name of address
     *
     * @param location may be the name of: country, city, road, house number or zip code
     */
    private void startFetchAddressService(String location) {
        // Geocoder.isPresent is false when the device has no geocoding backend; the search then
        // ends with a message.
        if (!Geocoder.isPresent()) {
            showMessage(getString(R.string.label_no_geo_geocoder), false);
            return;
        }

        // The service must read both extras under these same key strings; the receiver travels in
        // the intent so the service can send its result back.
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);

        /* Create an instance of AddressResultReceiver */
        if (mAddressResultReceiver == null)
            mAddressResultReceiver = new AddressResultReceiver(new Handler());
        /* Pass the result receiver as an extra to the service */
        intent.putExtra("com.lantarel.startup.RECEIVER", mAddressResultReceiver);
        /* Pass the location data as an extra to the service */
        intent.putExtra("com.lantarel.startup.LOCATION_DATA_EXTRA", location);

        // Start the service for getting the address
        getActivity().startService(intent);
    }


    /**
     * Update position of the camera to retrieved address from the service
     */
    private class AddressResultReceiver extends ResultReceiver {
        /**
         * onReceiveResult runs on the looper of this handler; startFetchAddressService makes it
         * with new Handler(), which binds to the calling thread.
         */
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Progress is hidden for success and error alike.
            setRefreshingStatus(false);

            // Use the address
            // or show the error message sent from the intent service.
            if (resultCode == 0) {
                // Result code 0 is taken as success; the same key then holds an Address, and
                // otherwise an error string.
                Address addressResult = resultData.getParcelable("com.lantarel.startup.RESULT_DATA_KEY");

                // This Location only feeds setBearing, and its bearing stays 0, so no rotation is
                // added.
                Location address = new Location("");
                address.setLatitude(addressResult.getLatitude());
                address.setLongitude(addressResult.getLongitude());
                LatLng addressLatLng = new LatLng(address.getLatitude(), address.getLongitude());

                // check if current location is found
                if (currentLocation != null) {
                    // A known device position is required: the subclass turns auto pan on, then
                    // the camera animates to the address; without one, the GPS details message is
                    // shown and the camera stays.
                    toggleAutoPanStatus(true);
                    autoPanToSearchLocation(address, addressLatLng);
                } else {
                    showMessage(R.string.settings_gps_dialog_details, false);
                }
            } else {
                // Show the error message from the service.
                showMessage(resultData.getString("com.lantarel.startup.RESULT_DATA_KEY"), false);
            }
        }
    }
}
