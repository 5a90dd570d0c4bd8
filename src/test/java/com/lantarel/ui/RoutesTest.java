/*
 * Checks the route overview map, the route search filter and the route list. Tests move the device
 * with GPS fixes or searched places, and read untitled markers from the screen text through
 * markers, tapping them by their "x y" position. Fragment fields read by reflection and SearchPref
 * show what the screen does not. SettingsPref values are set before start so the app reads them on
 * creation. hasPixelsNotGold draws a view into a bitmap to check its colours.
 */
package com.lantarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.lantarel.AppTestRunner;
import com.lantarel.startup.R;
import com.lantarel.util.SearchPref;
import com.lantarel.util.SettingsPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Routes on the map, search filters, route list. */
@RunWith(AppTestRunner.class)
public class RoutesTest extends ScreenTest {

    @Test
    public void theOverviewShowsTheRoutesOfTheAreaAndAMarkerLeadsToTheRoute() {
        device.start();
        device.execute("tap Start");
        device.execute("wait 1000");
        // The first untitled marker on the start map is a cluster whose window lists the routes it
        // groups.
        device.execute("tap map " + markers(screen()).get(0));
        String cluster = screen();
        assertTrue(cluster, cluster.contains("Hallerbos bluebell hike") && cluster.contains("Waterloo race loop"));
        device.execute("tap Close");

        device.execute("gps 50.7790 4.4200");
        device.execute("type edit_text_search Tervuren");
        // Near the searched place the first marker is a route whose window gives its distance and
        // leads to its route view.
        device.execute("tap map " + markers(screen()).get(0));
        assertTrue(screen().contains("Distance: 2.2 km"));
        device.execute("tap Route view");
        assertEquals("102", ((RouteViewFragment) module()).routeId);
    }

    @Test
    public void theOverviewShowsARouteAgainAfterAnAreaWithoutRoutes() {
        device.start();
        device.execute("tap Start");
        device.execute("gps 50.7790 4.4200");
        device.execute("type edit_text_search Tervuren");
        // get(0) throws when no marker is on screen, so this line alone asserts that the area
        // shows at least one.
        markers(screen()).get(0);
        device.execute("type edit_text_search Atomium");
        // An area without routes shows no untitled marker; the next search must bring the route
        // back.
        assertFalse(screen().contains("marker at"));
        device.execute("type edit_text_search Tervuren");
        markers(screen()).get(0);
    }

    @Test
    public void theCurrentLocationMarkerStopsAtTheLatestFix() {
        device.start();
        device.execute("tap Start");
        device.execute("gps 50.7790 4.4200");
        device.execute("gps 50.7800 4.4210");
        // The wait lets the marker reach its place; the delta of 0 demands the exact coordinates
        // of the second fix, not a point on the way.
        device.execute("wait 1500");
        Marker me = ReflectionHelpers.getField(module(), "currentLocation");
        assertEquals(50.7800, me.getPosition().latitude, 0);
        assertEquals(4.4210, me.getPosition().longitude, 0);
    }

    @Test
    public void withoutAutoZoomTheFirstFixStillLetsClustersFollowTheCamera() {
        SettingsPref.setAutoZoomToScale(context, false);
        device.start();
        device.execute("tap Start");
        device.execute("gps 50.7790 4.4200");
        assertTrue(ReflectionHelpers.<Boolean>getField(module(), "mCanTriggerClusterIdle"));
    }

    @Test
    public void theSearchFilterIsKeptNarrowsTheOverviewAndResetClearsIt() {
        device.start();
        device.execute("menu 51");
        device.execute("tap TypeLayout");
        device.execute("tap Walking");
        device.execute("tap Hiking");
        device.execute("type routeSearchKeyword forest");
        // Taps the range bar at 250, 24, which sets the length range shown as Min 0.0 to Max 4.0.
        device.execute("tap rangebar 250 24");
        String filter = screen();
        assertTrue(filter, filter.contains("Hiking") && filter.contains("Min: 0.0,Max: 4.0"));
        device.execute("tap Show routes");
        assertTrue(SearchPref.showFilter(context));
        // Splitting on the marker label gives one more part than occurrences: "marker at 1\nmarker
        // at 2" gives 3 parts and a count of 2. Here exactly one route passes the filter.
        assertEquals(1, screen().split("marker at").length - 1);

        device.execute("menu 51");
        // Clearing type, keyword and score turns the filter off, so showFilter becomes false.
        for (String reset : new String[]{"resetRouteType", "resetKeyword", "resetScore"}) {
            device.execute("tap " + reset);
        }
        device.execute("tap Show routes");
        assertFalse(SearchPref.showFilter(context));
    }

    @Test
    public void inMilesTheLengthRangeIsConvertedAtTheMileRatio() {
        SettingsPref.setUnit(context, 1);
        device.start();
        device.execute("menu 51");
        // In miles the top of the length range reads 124, the figure 200 km gives at 1.609 km per
        // mile (200 / 1.609 ≈ 124.3).
        assertTrue(screen().contains("More than 124mi"));
    }

    @Test
    public void theTypePickerSaysWhenItsTypesCannotBeHadAndClosesOnBackAfterAReturn() {
        device.start();
        device.execute("menu 51");
        Backend.setUnreachable(true);
        device.execute("tap TypeLayout");
        device.execute("wait 1000");
        assertTrue(screen().contains("toast: Something went wrong. Please try again."));
        // On failure the loading overlay must be hidden again, not left showing.
        assertEquals(View.GONE, device.front().findViewById(R.id.loadingLayout).getVisibility());
        Backend.setUnreachable(false);
        device.execute("back");

        device.execute("tap TypeLayout");
        device.execute("wait 1000");
        assertTrue(screen().contains("Walking"));
        // After the activity is paused and resumed with the picker open, back must still close it
        // and leave MainActivity in front.
        leaveAndComeBack();
        device.execute("back");
        assertTrue(device.front() instanceof MainActivity);
    }

    @Test
    public void theListShowsTheRoutesOfTheFirstFixNearestFirstAndOpensThem() {
        device.start();
        device.execute("menu nav_route_list");
        device.execute("gps 50.7790 4.4200");
        // The list keeps the routes found at the first fix; this later fix must not reload it with
        // another area's routes.
        device.execute("gps 50.8240 4.5140");
        String list = screen();
        assertTrue(list, list.indexOf("Sonian Forest loop") < list.indexOf("Sonian singletrack"));
        assertFalse(list, list.contains("Tervuren park walk"));
        // The rating bar's empty stars must be drawn in a colour other than the gold of the filled
        // ones.
        assertTrue("the empty stars are not gold", hasPixelsNotGold(module().getView().findViewById(R.id.ratingBar)));

        device.execute("tap Route info");
        assertTrue(screen().contains("A shady loop under the beeches."));
        device.execute("back");
        device.execute("tap Sonian singletrack");
        assertEquals("106", ((RouteViewFragment) module()).routeId);
    }

    private static boolean hasPixelsNotGold(View stars) {
        // Draws the view into a bitmap of its own size so its pixels can be read.
        Bitmap drawn = Bitmap.createBitmap(stars.getWidth(), stars.getHeight(), Bitmap.Config.ARGB_8888);
        stars.draw(new Canvas(drawn));
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int pixel = drawn.getPixel(x, y);
                // gold is #ffbf00, edges blended in alike; an empty star has no such red
                if (Color.alpha(pixel) > 0x10 && Color.red(pixel) < 0x80) {
                    return true;
                }
            }
        }
        // Reached when every visible pixel has red of at least 0x80.
        return false;
    }

    @Test
    public void anAreaWithoutRoutesSaysSoAndStopsTheSpinner() {
        device.start();
        device.execute("menu nav_route_list");
        device.execute("gps 51.2100 3.2200");
        device.execute("wait 1000");
        String empty = screen();
        // A fix where no routes exist gives the toast, and the spinner must be hidden.
        assertTrue(empty, empty.contains("toast: No routes in this area"));
        assertEquals(View.GONE, module().getView().findViewById(R.id.progressBar).getVisibility());
    }
}
