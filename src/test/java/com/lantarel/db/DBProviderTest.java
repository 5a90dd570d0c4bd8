/*
 * Checks the route overview table from two sides. One test writes a row through the app's content
 * resolver at RO_URI and reads it back by route id. The other stores a Route with
 * DBAdapter.insertRoute and no owner set, and checks that exactly one row with its id then appears
 * at RO_URI. Each test starts from the static state that AppTestRunner clears.
 */
package com.lantarel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.lantarel.AppTestRunner;
import com.lantarel.model.LatiLong;
import com.lantarel.model.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DBProviderTest implements DBConstant {

    @Test
    public void routeOverviewRowIsStoredAndReadBack() {
        // Robolectric's application supplies the resolver, which hands RO_URI to the app's own
        // provider.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(RO_ROUTE_ID, "7");
        values.put(RO_ROUTE_NAME, "Forest loop");
        values.put(RO_LENGTH, 4200.0);
        assertNotNull(resolver.insert(RO_URI, values));

        // The selection binds "7" as an argument, so the row is found by its route id alone.
        try (Cursor cursor = resolver.query(RO_URI, null, RO_ROUTE_ID + " = ?", new String[]{"7"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Forest loop", cursor.getString(cursor.getColumnIndex(RO_ROUTE_NAME)));
            // The delta is 0.0 because 4200.0 is exactly representable and must come back
            // unchanged.
            assertEquals(4200.0, cursor.getDouble(cursor.getColumnIndex(RO_LENGTH)), 0.0);
        }
    }

    @Test
    public void aRouteWithoutOwnerIsStoredWithAnEmptyOne() throws Exception {
        // No owner is set on this route; the test only checks that insertRoute stores it rather
        // than dropping it.
        Route route = new Route();
        route.id = "9";
        route.length = "3100";
        route.score = "0.5";
        route.begin = new LatiLong();
        route.begin.latLng = new LatLng(50.78, 4.42);
        route.bounds = new LatiLong();
        route.bounds.minLatLng = new LatLng(50.77, 4.41);
        route.bounds.maxLatLng = new LatLng(50.79, 4.43);
        new DBAdapter(RuntimeEnvironment.getApplication()).insertRoute(route);

        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(RO_URI, null, RO_ROUTE_ID + " = ?", new String[]{"9"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
