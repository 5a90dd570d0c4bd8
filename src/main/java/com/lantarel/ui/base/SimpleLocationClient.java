/*
 * Base fragment that gets the device position from the Google Play services location API and turns
 * it into map bounds for subclasses. The client is built in onCreate, connected from onStart
 * through connectLocationService and disconnected in onStop. Once it is connected, onConnected
 * reads the last known location and passes a bounds box around it to setBoundingCoordinates. When
 * neither the network nor the GPS provider is enabled, the bounds come instead from two coordinate
 * arrays in resources. Subclasses override setBoundingCoordinates and locationError, and may call
 * startPeriodicUpdates and stopPeriodicUpdates to get onLocationChanged callbacks.
 */
package com.lantarel.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lantarel.helper.AlertHelper;
import com.lantarel.startup.R;
import com.lantarel.util.RLog;
import com.lantarel.util.Util;

public abstract class SimpleLocationClient extends BaseFragment implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code sent with every permission request here; the result goes to the hosting
     * activity's onRequestPermissionsResult, not to this class.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    protected GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Request code for the Play services resolution screen; its outcome goes to the activity's
     * onActivityResult.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the client only once per fragment instance; this fragment registers itself for
        // connection callbacks and failures.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
    }

    protected void connectLocationService() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Skips Play services entirely when both providers are off, because no fix could be
        // obtained; the default bounds are used straight away.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            setDefaultCoordinates();
        } else {
            RLog.e("Step 1");
            // An already connected client can answer at once, so bounds are set here without
            // waiting for onConnected.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Location location = getLocation();
                RLog.e("Step 2");
                if (location != null) {
                    RLog.e("Step 3");
                    setBoundingCoordinates(Util.calculateBounds(5.0, new LatLng(location.getLatitude(), location.getLongitude())));
                } else {
                    RLog.e("Step 4");
                    // Calling connect on a client that is already connected does not fire
                    // onConnected again, so a null location here gives no further bounds until a
                    // new connection is made.
                    mGoogleApiClient.connect();
                }
            } else {
                RLog.e("Step 5");
                // The bounds then arrive later through onConnected, or an error arrives through
                // onConnectionFailed.
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Reads index 0 as latitude and index 1 as longitude from each array; a non-numeric entry
     * makes parseDouble throw NumberFormatException.
     */
    public void setDefaultCoordinates() {
        String[] minCoordinateArray = getResources().getStringArray(R.array.min_coordinates);
        String[] maxCoordinateArray = getResources().getStringArray(R.array.max_coordinates);
        LatLng maxCoordinates = new LatLng(Double.parseDouble(maxCoordinateArray[0]), Double.parseDouble(maxCoordinateArray[1]));
        LatLng minCoordinates = new LatLng(Double.parseDouble(minCoordinateArray[0]), Double.parseDouble(minCoordinateArray[1]));
        // LatLngBounds takes the south-west corner first, so min_coordinates must hold the smaller
        // latitude and longitude.
        LatLngBounds bounds = new LatLngBounds(minCoordinates, maxCoordinates);
        setBoundingCoordinates(bounds);
    }

    @Override
    public void onStop() {
        // Disconnecting before super.onStop pairs with the connect made from onStart, so the
        // client only runs while the fragment is visible.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the bounds are worked out again each time the fragment comes
        // back into view.
        connectLocationService();
    }

    /**
     * Empty hook; subclasses override it to use the bounds from the default arrays or from the
     * current location.
     */
    protected void setBoundingCoordinates(LatLngBounds bounds) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLocation can still return null here, either while permission is being asked for or
        // when no location has been recorded yet, and then nothing is sent to
        // setBoundingCoordinates.
        Location location = getLocation();
        if (location != null) {
            setBoundingCoordinates(Util.calculateBounds(5.0, new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    /**
     * Returns the last known location, or requests the location permission and returns null.
     */
    public Location getLocation() {
        // The last location is only read if at least one of the fine and coarse permissions is
        // granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a reason should be shown, the request is made only after the
            // user presses OK in the alert.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertHelper alertHelper = new AlertHelper(getActivity());
                alertHelper.showAlert(getString(R.string.permission_location_rationale),
                        getString(R.string.settings_dialog_ok), new AlertHelper.PositiveCallBack() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        }, false);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        // The permission request runs asynchronously, so the caller gets null even if the user
        // then grants access and has to ask again.
        return null;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and failure both go to the same locationError hook, so subclasses cannot tell
        // them apart.
        locationError();
    }

    protected void locationError() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // locationError is called before any resolution is tried, so the subclass hears of the
        // failure even if resolution later succeeds.
        locationError();
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // A failed resolution intent is only printed; no retry or further callback
                // follows.
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty by default; updates only arrive after startPeriodicUpdates has registered this
     * fragment as the listener.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /*
   * Start the updates
   */
    protected void startPeriodicUpdates() {
        // Builds a new request on every call, so the interval settings are always those set in
        // createLocationRequest.
        createLocationRequest();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertHelper alertHelper = new AlertHelper(getActivity());
                alertHelper.showAlert(getString(R.string.permission_location_rationale),
                        getString(R.string.settings_dialog_ok), new AlertHelper.PositiveCallBack() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        }, false);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            // Needs a connected client; callers should start updates only after onConnected has
            // run.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /*
     * Stop the updates
     */
    protected void stopPeriodicUpdates() {
        // Removes this fragment as listener; it pairs with startPeriodicUpdates and has no effect
        // on the connection itself.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /*
     * Create the location request
     */
    protected void createLocationRequest() {
        // Intervals are in milliseconds: updates are asked for about every 5 seconds but may
        // arrive as often as once a second if other apps request them.
        mLocationRequest = new LocationRequest();
        /*
         * Set the update interval
         */
        mLocationRequest.setInterval(5000L);
        /*
         * Set the fastest update interval
         */
        mLocationRequest.setFastestInterval(1000L);
        /*
         * Set the accuracy for the updates
         */
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
}
