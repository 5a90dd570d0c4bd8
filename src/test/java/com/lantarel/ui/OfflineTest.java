/*
 * Exercises route info, downloading a route for offline use, switching between online and offline,
 * and the last-viewed list. openDownload opens a route by deep link, then menu code 12, which
 * shows its download screen, waiting after each step. downloaded() reads the route overview table
 * directly: a row counts only with is_all_route 2 and isCompleted 1. Some checks read the app's
 * private fields by reflection, such as the points of interest, the downloaded rows and the map's
 * overlays. These are states the screen text does not show.
 */
package com.lantarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.lantarel.AppTestRunner;
import com.lantarel.db.DBConstant;
import com.lantarel.startup.R;
import com.lantarel.util.CustomTileProvider;
import com.lantarel.util.YoutubePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Route info, download for offline use, online/offline, last viewed. */
@RunWith(AppTestRunner.class)
public class OfflineTest extends ScreenTest {

    private void openDownload(String routeId) {
        device.execute("link lantarel://route?id=" + routeId);
        // Each wait of 1000 ms lets the backend's answer arrive before the next step.
        device.execute("wait 1000");
        device.execute("menu 12");
        device.execute("wait 1000");
    }

    private boolean downloaded(String routeId) {
        try (Cursor cursor = context.getContentResolver().query(DBConstant.RO_URI, null,
                "is_all_route = 2 AND isCompleted = 1 AND _id = ?", new String[]{routeId}, null)) {
            return cursor.getCount() > 0;
        }
    }

    @Test
    public void routeInfoShowsTheRouteItsPointsOfInterestTheirVideoAndLinks() {
        device.start();
        device.execute("link lantarel://route?id=101");
        device.execute("menu 5");
        device.execute("wait 1000");
        String info = screen();
        assertTrue(info, info.contains("Sonian Forest loop") && info.contains("4.86 km | by Carla") && info.contains("Beech cathedral"));
        RecyclerView list = device.front().findViewById(R.id.recyclerView);
        List<?> points = ReflectionHelpers.getField(device.front(), "poiArrayList");
        // One view holder is bound first to every YouTube row and then to every Image row. It ends
        // as a picture bound into a holder that videos used before it.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        for (String type : new String[]{"YouTube", "Image"}) {
            for (int i = 0; i < points.size(); i++) {
                if (type.equals(ReflectionHelpers.getField(points.get(i), "fileType"))) {
                    list.getAdapter().bindViewHolder(row, i);
                }
            }
        }
        // After that reuse the indicator must have no click listener, so the picture opens no
        // player.
        assertFalse("a picture reused from a video opens no player", row.itemView.findViewById(R.id.roinfo_ro_indicator).hasOnClickListeners());
        device.execute("tap videoThumb");
        assertTrue(device.front() instanceof YoutubePlayer);
        device.execute("back");
        device.execute("tap Menu");
        // Menu opens a screen whose url extra must be the point's link.
        assertEquals("http://www.trailmaps.example/inn", device.front().getIntent().getStringExtra("url"));
        device.execute("back");
        // After back, the point named Hidden spring must not be listed.
        assertFalse(screen().contains("Hidden spring"));
    }

    @Test
    public void theFirstDownloadIsFreeAndItsTilesMakeTheRouteDownloaded() {
        device.start();
        openDownload("102");
        assertTrue(screen().contains("Your first download is free."));
        device.execute("tap download");
        device.execute("wait 2000");
        assertTrue(downloaded("102"));
        // Tile files under Tiles/13 in the external cache are named x_y.png. The first one is
        // split into x and y and read back through CustomTileProvider at zoom 13; zoom 5 has no
        // file, so its tile is null.
        String[] tile = new File(context.getExternalCacheDir(), "Tiles/13").list()[0].replace(".png", "").split("_");
        assertTrue(new CustomTileProvider(context).getTile(Integer.parseInt(tile[0]), Integer.parseInt(tile[1]), 13) != null);
        assertNull("a zoom level not downloaded gives no tile", new CustomTileProvider(context).getTile(0, 0, 5));
    }

    @Test
    public void aSecondDownloadAsksToLogInAndThenForPlusUnlessTheAuthorHasIt() {
        device.start();
        openDownload("102");
        device.execute("tap download");
        device.execute("wait 2000");
        // A second download, of route 106, asks for a login. After logging in, the download screen
        // asks for Plus, while route 104 is stated as free by its author.
        openDownload("106");
        assertTrue(screen().contains("Log in to download more routes."));
        device.execute("tap downloadWarning");
        assertTrue(device.front() instanceof LoginActivity);
        device.execute("type id anna@example.org");
        device.execute("type password forest1");
        device.execute("tap login");
        device.execute("wait 1000");
        assertTrue(device.front() instanceof DownloadRouteActivity);
        assertTrue(screen().contains("A Plus account is needed."));
        device.execute("back");
        openDownload("104");
        assertTrue(screen().contains("This route by Carla is free to download."));
    }

    @Test
    public void withoutStorageOrSpaceNothingIsDownloaded() {
        device.start();
        // With external storage removed, the download is refused at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        openDownload("102");
        device.execute("tap download");
        assertTrue(screen().contains("Not enough storage space to download."));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted again but reported with 100 blocks and none free, so the download
        // ends in "No space" and the route is not marked downloaded.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        device.execute("back");
        openDownload("102");
        device.execute("tap download");
        device.execute("wait 1000");
        assertTrue(screen().contains("No space"));
        assertFalse(downloaded("102"));
    }

    @Test
    public void offlineTheDownloadedRoutesAreListedOpenedAndForgotten() {
        device.start();
        openDownload("102");
        device.execute("tap download");
        device.execute("wait 2000");
        device.execute("menu nav_online");
        String list = screen();
        assertTrue(list, list.contains("Tervuren park walk") && list.contains("2.2 km"));
        // The online/offline module's first row shows score 3, the stars for the backend's 0.6.
        List<?> rows = ReflectionHelpers.getField(module(), "mDownloadedRoutes");
        assertEquals("0.6 is three stars", 3, (int) ReflectionHelpers.<Integer>getField(rows.get(0), "score"));

        // Offline, the downloaded route still opens; deleting it with OK removes it from the list
        // and from the table.
        device.execute("tap Go offline");
        device.execute("tap Tervuren park walk");
        assertEquals("102", ((RouteViewFragment) module()).routeId);
        device.execute("menu nav_online");
        device.execute("tap delete");
        device.execute("tap OK");
        assertFalse(screen().contains("Tervuren park walk"));
        assertFalse(downloaded("102"));
    }

    @Test
    public void offlineTheMapDrawsTheDownloadedTilesOnce() {
        device.start();
        device.execute("menu nav_online");
        device.execute("tap Go offline");
        device.execute("menu nav_record_track");
        device.execute("wait 1000");
        // The map of the record screen must hold exactly one tile overlay when offline.
        GoogleMap map = ReflectionHelpers.getField(module(), "gMap");
        assertEquals(1, ReflectionHelpers.<List<?>>getField(map, "tileOverlays").size());
    }

    @Test
    public void lastViewedListsTheRoutesOpenedNewestFirst() {
        device.start();
        device.execute("link lantarel://route?id=101");
        device.execute("wait 1000");
        // Route 102, opened last, is listed above 101. Opening 101 from the list makes it the
        // newest, so Route info then opens for 101.
        device.execute("link lantarel://route?id=102");
        device.execute("menu nav_last_viewed");
        String list = screen();
        assertTrue(list, list.indexOf("Tervuren park walk") < list.indexOf("Sonian Forest loop"));
        device.execute("tap Sonian Forest loop");
        assertEquals("101", ((RouteViewFragment) module()).routeId);
        device.execute("wait 1000");
        device.execute("menu nav_last_viewed");
        device.execute("tap Route info");
        assertEquals("just viewed, first", "101", device.front().getIntent().getStringExtra("route_id"));
    }
}
