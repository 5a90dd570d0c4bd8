package com.rv.restclient;

import android.app.Activity;
import android.os.Bundle;

public class RestclientActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No content view is set, so this activity shows an empty window.
        super.onCreate(savedInstanceState);
    }
}
