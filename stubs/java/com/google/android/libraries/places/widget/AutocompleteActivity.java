/* Stand-in for the Places SDK (com.google.android.libraries.places), which no registry here serves:
 * the members this app calls, answered by the device (its last known location and Geocoder). */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

/** A plain search screen: the typed place, resolved by the device's Geocoder, is handed back. */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setId(android.R.id.edit);
        query.setHint("Search a place");
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        Button search = new Button(this);
        search.setId(android.R.id.button1);
        search.setText("Search");
        search.setOnClickListener(v -> search());
        layout.addView(query);
        layout.addView(search);
        setContentView(layout);
    }

    private void search() {
        String text = query.getText().toString().trim();
        Intent result = new Intent();
        try {
            // Unlike the SDK's live suggestions, one Geocoder lookup of the typed text picks the
            // place, and empty text skips the lookup and ends as an error.
            List<Address> found = text.isEmpty() ? null : new Geocoder(this).getFromLocationName(text, 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                result.putExtra(Autocomplete.NAME, address.getFeatureName() != null ? address.getFeatureName() : text);
                result.putExtra(Autocomplete.ADDRESS, address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : text);
                result.putExtra(Autocomplete.LATITUDE, address.getLatitude());
                result.putExtra(Autocomplete.LONGITUDE, address.getLongitude());
                setResult(RESULT_OK, result);
            } else {
                result.putExtra(Autocomplete.STATUS, "No place found for \"" + text + "\"");
                setResult(RESULT_ERROR, result);
            }
        } catch (IOException e) {
            result.putExtra(Autocomplete.STATUS, e.getMessage());
            setResult(RESULT_ERROR, result);
        }
        // Each search ends the screen, whether a place was found or not.
        finish();
    }
}
