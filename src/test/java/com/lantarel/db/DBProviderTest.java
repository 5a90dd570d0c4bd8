package com.lantarel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.lantarel.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DBProviderTest implements DBConstant {

    @Test
    public void routeOverviewRowIsStoredAndReadBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(RO_ROUTE_ID, "7");
        values.put(RO_ROUTE_NAME, "Forest loop");
        values.put(RO_LENGTH, 4200.0);
        assertNotNull(resolver.insert(RO_URI, values));

        try (Cursor cursor = resolver.query(RO_URI, null, RO_ROUTE_ID + " = ?", new String[]{"7"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Forest loop", cursor.getString(cursor.getColumnIndex(RO_ROUTE_NAME)));
            assertEquals(4200.0, cursor.getDouble(cursor.getColumnIndex(RO_LENGTH)), 0.0);
        }
    }
}
