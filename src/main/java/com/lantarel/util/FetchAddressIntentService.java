/*
 * Looks up an address for a place name on the IntentService worker thread and reports the outcome
 * to a ResultReceiver supplied by the caller. onHandleIntent reads the receiver and place-name
 * extras, asks Geocoder for at most one match, and hands either the first Address or an error
 * message to deliverResultToReceiver. Result code 0 carries the Address and code 1 carries a
 * message, both under the same RESULT_DATA_KEY extra, so a receiver must check the code before
 * reading the value.
 */
package com.lantarel.util;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.lantarel.startup.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressIS";
    /**
     * Set from each incoming intent before any result is sent; deliverResultToReceiver relies on
     * it being non-null.
     */
    private ResultReceiver mReceiver;


    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String errorMessage = "";

        mReceiver = intent.getParcelableExtra("com.lantarel.startup.RECEIVER");

        if (mReceiver == null) {
            Log.e(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        // Get the location passed to this service through an extra.
        String place = intent.getStringExtra("com.lantarel.startup.LOCATION_DATA_EXTRA");

        if ( place == null ){

            Log.e(TAG, "No location data provided");
            deliverResultToReceiver(1, null, "No location data provided" );
            return;

        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        try {
            // The argument 1 limits the lookup to one candidate, which is why only
            // addresses.get(0) is read below.
            addresses = geocoder.getFromLocationName(place, 1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid place names.
            errorMessage = getString(R.string.invalid_place_name);
            Log.e(TAG, errorMessage + ". " + place, illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            // A message already set by either catch block is kept, so an I/O failure reports the
            // service-not-available text instead of the generic no-address text.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e(TAG, errorMessage );
            }
            deliverResultToReceiver(1, null, errorMessage);
        } else {
            Address address = addresses.get(0);
            deliverResultToReceiver(0, address, null );
        }

    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, Address address, String message) {

        Bundle bundle = new Bundle();

        if ( resultCode == 0 )
            bundle.putParcelable("com.lantarel.startup.RESULT_DATA_KEY", address );
        else
            bundle.putString("com.lantarel.startup.RESULT_DATA_KEY", message);

        mReceiver.send(resultCode, bundle);

    }
}
