package com.lantarel.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.model.Bound;
import com.lantarel.model.Name;
import com.lantarel.model.Score;
import com.lantarel.model.Search;
import com.lantarel.model.SearchCondition;
import com.lantarel.model.Type;
import com.lantarel.model.UserPreference;
import com.lantarel.startup.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Shared helpers: distances and units, bounds, tile levels, dates, names by language, the route
 * search built from the stored filter, the GPS dialog, trips, storage and serialising.
 */
public final class Util {

    private Util() {
    }

    /** The bounds reaching the given kilometres north, south, east and west of the center. */
    public static LatLngBounds calculateBounds(double distanceKm, LatLng center) {
        double latDelta = Math.toDegrees(distanceKm / 6371.0);
        double lonDelta = latDelta / Math.cos(Math.toRadians(center.latitude));
        return new LatLngBounds(new LatLng(center.latitude - latDelta, center.longitude - lonDelta),
                new LatLng(center.latitude + latDelta, center.longitude + lonDelta));
    }

    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /** Offers to open the location settings, for features that need the GPS. */
    public static void displayGpsSettingsDialog(final Context context) {
        if (isDeviceLocationAware(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.settings_gps_dialog_details)
                .setPositiveButton(R.string.settings_dialog_ok, (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.settings_dialog_cancel, null)
                .show();
    }

    public static boolean isDeviceLocationAware(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** A distance in the unit of the settings, e.g. "2.5 km" or "1.6 mi". */
    public static String distanceToString(Context context, double meters) {
        return SettingsPref.isMetric(context) ? toKm(meters, true) : toMiles(meters, true);
    }

    public static String toKm(double meters, boolean withUnit) {
        return doubleToDecimal(meters * Constant.ONE_METER_IN_KILOMETER) + (withUnit ? " km" : "");
    }

    public static String toMiles(double meters, boolean withUnit) {
        return doubleToDecimal(meters * Constant.ONE_METER_IN_MILES) + (withUnit ? " mi" : "");
    }

    /** At most two decimals, e.g. 11.1803 gives "11.18" and 3.0 gives "3". */
    public static String doubleToDecimal(double value) {
        String text = String.format(Locale.US, "%.2f", value);
        return text.replaceAll("\\.?0+$", "");
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Free space of the external storage in MB. */
    public static double freeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024.0 * 1024.0);
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static float getDefaultMinScore(Context context) {
        return context.getResources().getInteger(R.integer.map_min_score);
    }

    public static float getDefaultMaxScore(Context context) {
        return context.getResources().getInteger(R.integer.map_max_score);
    }

    /** A duration as hours, minutes and seconds, e.g. "01:05:09". */
    public static String getFormattedTimeDifferenceFromMills(long duration) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, duration));
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String getFormattedTimeFromCurrentMills(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** The map type of an entry of R.array.maptypes: Google's types, 4 for Mapbox and 5 for the topographic overlay. */
    public static int getGoogleMapType(int mapIndex) {
        switch (mapIndex) {
            case 1:
                return GoogleMap.MAP_TYPE_SATELLITE;
            case 2:
                return GoogleMap.MAP_TYPE_TERRAIN;
            case 3:
                return GoogleMap.MAP_TYPE_HYBRID;
            case 4:
                return Constant.OPEN_STREET_MAP;
            case 5:
                return Constant.TOP_GRAPHIC_MAP;
            default:
                return GoogleMap.MAP_TYPE_NORMAL;
        }
    }

    public static String getLanguageCode(Context context, int index) {
        return context.getResources().getStringArray(R.array.language_codes)[index];
    }

    /** The name in the app's language, else English, else the first there is. */
    public static String getName(Name name) {
        if (name == null) {
            return null;
        }
        String language = Locale.getDefault().getLanguage();
        String text = "ca".equals(language) ? name.ca : name.en;
        if (text == null || text.isEmpty()) {
            text = name.en != null && !name.en.isEmpty() ? name.en : name.ca;
        }
        return text;
    }

    /** The auto-open distance of an entry of R.array.Poidistance, in the unit of the settings. */
    public static String getPOIDistance(Context context, int index) {
        int meters = Integer.parseInt(context.getResources().getStringArray(R.array.Poidistance)[index]);
        return SettingsPref.isMetric(context) ? meters + " m" : Math.round(meters / 0.9144) + " yd";
    }

    /** The route search for the area, with the filter stored in SearchPref. */
    public static Search getSearchSettingsObject(Context context, LatLng southwest, LatLng northeast) {
        Search search = new Search();
        SearchCondition condition = new SearchCondition();
        condition.bound = new Bound();
        condition.bound.min.latitude = southwest.latitude;
        condition.bound.min.longitude = southwest.longitude;
        condition.bound.max.latitude = northeast.latitude;
        condition.bound.max.longitude = northeast.longitude;

        if (SearchPref.getTypeId(context) != 0) {
            condition.typeid = new ArrayList<Integer>();
            condition.typeid.add(SearchPref.getTypeId(context));
        }
        UserPreference userId = new DBAdapter(context).getUserPreference("id");
        if (SearchPref.getAuthorIndex(context) == 1 && userId != null) {
            condition.owner = new ArrayList<Integer>();
            condition.owner.add(Integer.parseInt(userId.value));
        }
        int languageIndex = SearchPref.getLanguageIndex(context);
        if (languageIndex > 0) {
            condition.language = getLanguageCode(context, languageIndex - 1);
        }
        if (!SearchPref.getKeyword(context).isEmpty()) {
            condition.keywords = SearchPref.getKeyword(context);
        }
        // Lengths are kept in km and searched in metres; the largest length means no upper bound.
        condition.lengthMin = SearchPref.getMinLength(context) * 1000;
        int maxLength = SearchPref.getMaxLength(context);
        condition.lengthMax = maxLength >= context.getResources().getInteger(R.integer.route_search_max_distance) ? 0 : maxLength * 1000;
        Score score = new ScoreSelection().getScore((int) SearchPref.getMinScore(context), (int) SearchPref.getMaxScore(context));
        condition.scoreMin = score.min;
        condition.scoreMax = score.max;

        search.condition = condition;
        search.allRoutes = Constant.LATEST_ROUTES;
        search.limit = 50;
        search.offset = 0;
        return search;
    }

    /**
     * The zoom level that shows a route of the given length in metres: for mode 1, the deepest
     * level its tiles are downloaded for; for mode 0 (no length), the level to view it at.
     */
    public static int getTilelevel(int mode, double routeLength) {
        if (mode == 0 || routeLength <= 0) {
            return 14;
        }
        return routeLength < 5000 ? 16 : routeLength < 20000 ? 15 : 14;
    }

    public static String getTypeID(Type type) {
        return type == null ? null : type.id;
    }

    public static String getUnitName(Context context, int index) {
        return context.getResources().getStringArray(R.array.units)[index];
    }

    /** False when the server's answer carries an error, as for a user who is not logged in. */
    public static boolean isAuthorizedRequest(Object apiResponse) {
        try {
            return apiResponse != null && new JSONObject(apiResponse.toString()).isNull("error");
        } catch (Exception e) {
            return false;
        }
    }

    public static void printLongString(String text) {
        for (int start = 0; start < text.length(); start += 4000) {
            Log.d("Util", text.substring(start, Math.min(text.length(), start + 4000)));
        }
    }

    /** Ends the stored trip: its state, its recorded points and its live status. */
    public static void resetTrip(Context context, String tripId) {
        TripPreference.setTripStatus(context, TripPreference.TRIP_STATUS_NO_ONGOING);
        TripPreference.setTripRecordingStatus(context, TripPreference.TRIP_NOT_RECORDING);
        TripPreference.setCurrentTripId(context, TripPreference.TRIP_NO_ONGOING);
        TripPreference.setOnGoingTripType(context, TripPreference.TRIP_TYPE_DEFAULT);
        DBAdapter db = new DBAdapter(context);
        db.deleteWayPointRecording(tripId);
        db.wipeCurrentTripStatus();
    }

    public static void setApplicationLanguage(Context context, String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Recording needs Android 4.4 or newer. */
    public static boolean versionCheckForOldDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
}
