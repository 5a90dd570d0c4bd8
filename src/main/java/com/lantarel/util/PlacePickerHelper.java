/*
 * Wraps the Places Autocomplete screen for an activity. getPlacePickerIntent builds the
 * full-screen picker intent for the caller to launch, and parsePickedPlace copies the place
 * returned in the result intent into fields that the getters expose. The activity is held only
 * weakly, so parsing returns without effect if it has been collected. Fields keep earlier values
 * when a new place lacks them, and hasResult becomes true once a place has been parsed.
 */
package com.lantarel.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.lantarel.startup.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PlacePickerHelper {

    public static final int REQUEST_PLACE_PICKER = 200;

    private static final String TAG = "PlacePickerHelper";

    private WeakReference<Activity> mActivityWeakReference;

    private String name;
    private String address;
    private String phone;
    private LatLng latLng;

    private boolean hasResult;

    public PlacePickerHelper( Activity activity ) {

        mActivityWeakReference = new WeakReference<>( activity );

    }

    public Intent getPlacePickerIntent() {

        Activity activity = mActivityWeakReference.get();

        // Places is initialized with the app's maps key the first time an intent is built in the
        // process.
        if (!Places.isInitialized()) {
            Places.initialize(activity, activity.getString(R.string.google_maps_key));
        }

        // Only these four fields are requested, so the returned Place carries values only for
        // name, address, location and phone number.
        List<Place.Field> fields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.PHONE_NUMBER);

        Intent intent = new Autocomplete.IntentBuilder( AutocompleteActivityMode.FULLSCREEN, fields)
                .build(activity);

        // Customize Places UI
        intent.putExtra( "primary_color", ContextCompat.getColor(activity, R.color.colorPrimary) );
        intent.putExtra( "primary_color_dark", ContextCompat.getColor(activity, R.color.colorPrimary) );

        return intent;
    }

    public void parsePickedPlace( Intent data ) {

        Activity activity = mActivityWeakReference.get();

        if ( activity == null ) {
            return;
        }

        Place place = Autocomplete.getPlaceFromIntent(data);

        // Each value is copied only when present, so a place without a phone number leaves phone
        // as it was after any earlier pick.
        if ( place.getName() != null ) {
            setName( place.getName() );
        }

        if ( place.getAddress() != null ) {
            setAddress( place.getAddress() );
        }

        if ( place.getPhoneNumber() != null ) {
            setPhone( place.getPhoneNumber() );
        }

        if ( place.getLatLng() != null ) {
            setLatLng( place.getLatLng() );
        }

        // Set even when every field was null, so it means a pick was parsed, not that any value is
        // present.
        setHasResult(true);
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    private void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    private void setPhone(String phone) {
        this.phone = phone;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    private void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public boolean hasResult() {
        return hasResult;
    }

    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }
}
