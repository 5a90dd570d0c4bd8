/*
 * Shows one route and follows the device along it. initRoute picks routeId, and the loader then
 * reads that route's stored row. If no row exists, fetchRoute downloads the route and restarts the
 * loader. showRoute decodes and draws the line, clusters the points of interest and hands a
 * RouteRecord to the record view. After that, each location fix runs followRoute and
 * reachPointsOfInterest, which share routePoints, routeLength, pois, poisReached and offRoute.
 */
package com.lantarel.ui;

import android.database.Cursor;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.lantarel.cluster.RItem;
import com.lantarel.cluster.RViewRender;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBConstant;
import com.lantarel.dialog.PoiInfoWindow;
import com.lantarel.dialog.PoiListPopup;
import com.lantarel.model.PointsOfInterest;
import com.lantarel.model.Response;
import com.lantarel.model.Route;
import com.lantarel.model.RouteRecord;
import com.lantarel.model.WayPoint;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.TripPreference;
import com.lantarel.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows a route on the map (module 4): the route of the "route_id" argument, from the stored
 * active route or fetched first, drawn with its start, end and points of interest. As the device
 * moves it shows the distance covered and remaining, warns when off the route, and warns about
 * or opens points of interest nearby. The trip, its recording, statistics and sharing are those of
 * the record view.
 */
public class RouteViewFragment extends RecordViewFragment {

    /** In metres: farther from the route than this is off the route. */
    private static final int NEAR_ROUTE = 300;

    /**
     * Stays empty until showRoute runs, so location fixes skip all route work until a route is
     * drawn.
     */
    private List<LatLng> routePoints = Collections.emptyList();
    /**
     * Geodesic length of the whole line in metres. It is computed once per showRoute and serves as
     * the total for the remaining distance and the progress bar.
     */
    private double routeLength;
    /**
     * A point's position in this list is its id. It is passed to the cluster manager as the item
     * index and queried as _id in the POI table.
     */
    private List<PointsOfInterest> pois = Collections.emptyList();
    /**
     * Positions of points already opened or announced. This class never removes entries, so each
     * point fires at most once while the fragment lives, even if the route is shown again.
     */
    private final Set<Integer> poisReached = new HashSet<>();
    /**
     * Kept so that a later showRoute can remove the old line and markers before drawing new ones.
     */
    private Polyline routeLine;
    private Marker startMarker, endMarker;
    /**
     * True when the previous fix was beyond NEAR_ROUTE. The warning fires only when this changes
     * from false to true.
     */
    private boolean offRoute;

    public static RouteViewFragment newInstance(Bundle args) {
        RouteViewFragment fragment = new RouteViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The route asked for, else the trip going on, else the default route. */
    @Override
    protected void initRoute() {
        // The "route_id" argument wins. Without one, the current trip id is used.
        Bundle args = getArguments();
        routeId = args != null ? args.getString("route_id") : null;
        if (routeId == null) {
            routeId = TripPreference.getCurrentTripId(getActivity());
        }
        // This check runs on whichever id was chosen above, so a "route_id" argument equal to the
        // no-trip marker also gets the default route.
        if (TripPreference.TRIP_NO_ONGOING.equals(routeId)) {
            routeId = getString(R.string.default_route_id);
        }
        mDbAdapter.updateToLatestViewedRoute(routeId);
    }

    @Override
    protected void initMap(MapView mapView, int icon) {
        super.initMap(mapView, icon);
        // Clustering is set up only once the map is ready. Tapping a cluster lists its points in a
        // popup, and tapping one point opens its info window. Returning true consumes the click.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mClusterManager = new ClusterManager<>(getActivity(), googleMap);
                mClusterManager.setRenderer(new RViewRender(getActivity(), googleMap, mClusterManager));
                mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<RItem>() {
                    @Override
                    public boolean onClusterClick(Cluster<RItem> cluster) {
                        new PoiListPopup(getActivity(), routeId, cluster.getItems()).show();
                        return true;
                    }
                });
                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<RItem>() {
                    @Override
                    public boolean onClusterItemClick(RItem item) {
                        new PoiInfoWindow(getActivity(), item).show();
                        return true;
                    }
                });
            }
        });
    }

    /** A route has no record track of its own: its stored row stays as it is. */
    @Override
    protected void insertRecordTrackDetails() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keep-screen-on flag is added only when that setting is enabled.
        if (SettingsPref.getScreenOnStatus(getActivity())) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderType, Bundle args) {
        // Selects the stored active route whose _id is routeId, so initRoute must have set routeId
        // before the loader starts.
        return new CursorLoader(getActivity().getApplicationContext(), DBConstant.ACTIVE_ROUTE_URI, null,
                "_id = ?", new String[]{routeId}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results from other loaders, results that arrive after the fragment has left its
        // activity, and results while servicesConnected() is false are all dropped.
        if (loader.getId() != Constant.LOADER_ROUTE_VIEW || getActivity() == null || !isAdded() || !servicesConnected()) {
            return;
        }
        // No stored row. On success fetchRoute restarts this loader, so this method runs again and
        // takes the branch below.
        if (data.getCount() == 0) {
            fetchRoute();
            return;
        }
        // Any failure while reading or drawing is printed, and the route is simply not shown.
        try {
            // getRoute closes its cursor, so it gets one of its own rather than the loader's.
            showRoute(mDbAdapter.getRoute(getActivity().getContentResolver().query(DBConstant.ACTIVE_ROUTE_URI,
                    null, "_id = ?", new String[]{routeId}, null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks the server for the route, which is stored, so that the loader finds it. */
    private void fetchRoute() {
        // When offline only the message appears. Nothing retries once the device is back online.
        if (!SettingsPref.isOnline(getActivity())) {
            showMessage(R.string.get_online_to_view, true);
            return;
        }
        Bundle args = getArguments();
        // Asks for GET_ROUTE in the language given by the "language" argument, or null when there
        // is no such argument.
        ApiManager apiManager = new ApiManager(getActivity(), new ApiManager.APIResponse() {
            @Override
            public void onBegin(int requestCode) {
                setRefreshingStatus(true);
            }

            @Override
            public void onCompleted(Response response, int requestCode) {
                // The loader is restarted only while the fragment is still added, since the loader
                // manager belongs to an attached fragment.
                setRefreshingStatus(false);
                if (isAdded()) {
                    getLoaderManager().restartLoader(Constant.LOADER_ROUTE_VIEW, null, RouteViewFragment.this);
                }
            }

            @Override
            public void onError(Response response, int requestCode) {
                setRefreshingStatus(false);
                // Error code 1026 shows the no_network text, and any other error shows the
                // server's own message.
                showMessage(response.getErrorCode() == 1026 ? getString(R.string.no_network) : response.getErrorMessage(), true);
            }
        }, ApiManager.GET_ROUTE, args != null ? args.getString("language") : null);
        List<Integer> ids = new ArrayList<>();
        // routeId must parse as an int. A non-numeric id throws NumberFormatException here, before
        // any request is sent.
        ids.add(Integer.parseInt(routeId));
        apiManager.execute(ids);
    }

    private void showRoute(Route route) {
        // Decodes the encoded polyline into points. routeLength is their summed geodesic length in
        // metres.
        routePoints = PolyUtil.decode(route.geometry.google);
        routeLength = SphericalUtil.computeLength(routePoints);
        // startMarker and endMarker are always created together with routeLine, so one null check
        // covers all three.
        if (routeLine != null) {
            routeLine.remove();
            startMarker.remove();
            endMarker.remove();
        }
        routeLine = gMap.addPolyline(new PolylineOptions().addAll(routePoints)
                .color(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).width(8));
        startMarker = gMap.addMarker(new MarkerOptions().position(route.begin.latLng).title(getString(R.string.route_start))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        endMarker = gMap.addMarker(new MarkerOptions().position(route.end.latLng).title(getString(R.string.route_end))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        // A null list becomes empty, so this method and reachPointsOfInterest can loop without
        // null checks.
        pois = route.pois != null ? route.pois : Collections.<PointsOfInterest>emptyList();
        // Old items are cleared first so a reload does not duplicate points. cluster() then
        // redraws with the new items.
        mClusterManager.clearItems();
        for (int i = 0; i < pois.size(); i++) {
            addItemToClusterManager(routeId, pois.get(i).location, i);
        }
        mClusterManager.cluster();

        // The record view is filled from this route: start and end become WayPoints and the stored
        // waypoints are added. currentRoute is assigned before restoreTripValuesFromLocal and
        // setRouteView run.
        RouteRecord record = new RouteRecord();
        record.id = routeId;
        record.routeTripType = route.routeTripType;
        record.begin = wayPoint(route.begin.latLng);
        record.end = wayPoint(route.end.latLng);
        record.routeWayPoints = mDbAdapter.getWayPoints(routeId);
        currentRoute = record;
        restoreTripValuesFromLocal();
        setRouteView(record);
        setBoundsBuilder(route.bounds.minLatLng, route.bounds.maxLatLng, 0);
    }

    /**
     * Coordinates are stored as text through Double.toString; latitude 41.5 becomes "41.5".
     */
    private WayPoint wayPoint(LatLng at) {
        WayPoint wayPoint = new WayPoint();
        wayPoint.routeId = routeId;
        wayPoint.latitude = Double.toString(at.latitude);
        wayPoint.longitude = Double.toString(at.longitude);
        return wayPoint;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The record view handles the fix first. The route work below needs a drawn route and an
        // attached fragment.
        super.onLocationChanged(location);
        if (!isAdded() || getActivity() == null || routePoints.isEmpty()) {
            return;
        }
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        followRoute(here);
        reachPointsOfInterest(here);
    }

    /** Distance covered and remaining along the route, from its point nearest to the device. */
    private void followRoute(LatLng here) {
        // Distances are measured to vertices, not to segments. On a straight 1 km leg with
        // vertices only at its ends, a device at the middle is 500 m from the route and therefore
        // beyond NEAR_ROUTE.
        int nearest = 0;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < routePoints.size(); i++) {
            double distance = SphericalUtil.computeDistanceBetween(here, routePoints.get(i));
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        // Truncated to whole metres for the record view.
        distanceToNearestPointInRoute = (int) nearestDistance;
        // Covered distance is the line length from the first vertex to the nearest one. With legs
        // of 100, 200 and 300 m and nearest index 2, covered is 300, remaining is 300 and progress
        // is 50.
        double covered = SphericalUtil.computeLength(routePoints.subList(0, nearest + 1));
        double remaining = routeLength - covered;
        distanceCoveredTV.setText(isMetricUnit ? Util.toKm(covered, true) : Util.toMiles(covered, true));
        distanceRemainTV.setText(isMetricUnit ? Util.toKm(remaining, true) : Util.toMiles(remaining, true));
        // A zero-length route, such as one with a single point, shows 0 progress instead of
        // dividing by zero.
        progressBar.setProgress(routeLength > 0 ? (int) Math.round(100 * covered / routeLength) : 0);

        // Exactly 300 m still counts as near. Beyond that the progress layout is hidden.
        boolean near = nearestDistance <= NEAR_ROUTE;
        mRouteProgressLayout.setVisibility(near ? View.VISIBLE : View.GONE);
        // The sound and message need three things: a change from near to off, a trip that has
        // started, and the off-route sound setting enabled. offRoute is updated on every fix
        // afterwards, so later off-route fixes stay quiet until the device comes back near.
        if (!near && !offRoute && !mTripYetToStart && SettingsPref.getOffRouteSoundStatus(getActivity())) {
            // getRingtone can return null, hence the check before playing.
            Ringtone sound = RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (sound != null) {
                sound.play();
            }
            showMessage(R.string.off_route, true);
        }
        offRoute = !near;
    }

    /** A point of interest within the set distance opens, or is announced, once. */
    private void reachPointsOfInterest(LatLng here) {
        // When both settings are off the method returns before touching poisReached, so points
        // passed in that state can still fire later.
        boolean autoOpen = SettingsPref.getAutoOpenStatus(getActivity());
        if (!autoOpen && !SettingsPref.getPOIWarningStatus(getActivity())) {
            return;
        }
        // The reach in metres comes from the string array entry at the chosen index, and every
        // entry must parse as an integer.
        int reach = Integer.parseInt(getResources().getStringArray(R.array.Poidistance)[SettingsPref.getPOIDistanceIndex(getActivity())]);
        for (int i = 0; i < pois.size(); i++) {
            LatLng poi = new LatLng(pois.get(i).location.centroid.latitude, pois.get(i).location.centroid.longitude);
            // Skips points already handled and points whose centroid is farther than reach.
            if (poisReached.contains(i) || SphericalUtil.computeDistanceBetween(here, poi) > reach) {
                continue;
            }
            // The point is marked before the window or message, so the next fix does not repeat
            // it.
            poisReached.add(i);
            RItem item = new RItem();
            item.id = routeId;
            // The item's POI id is the list position as text, matching the ids given to the
            // cluster items in showRoute.
            item.poiId = Integer.toString(i);
            if (autoOpen) {
                new PoiInfoWindow(getActivity(), item).show();
            } else {
                // In warning mode the stored POI row is read only for its name, and the message
                // always uses the name's en text.
                Cursor cursor = getActivity().getContentResolver().query(DBConstant.POI_URI, null,
                        "route_id = ? AND _id = ?", new String[]{routeId, item.poiId}, null);
                showMessage(getString(R.string.poi_near, mDbAdapter.getPointOfInterest(cursor).location.name.en), true);
                cursor.close();
            }
        }
    }
}
