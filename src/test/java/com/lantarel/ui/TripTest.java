/*
 * Checks following a route, going to a destination and planning a round trip. Tests open routes by
 * link or through the planning forms, move the device with GPS fixes and read the outcome. They
 * read it from the screen text, the RouteViewFragment's routeId, TripPreference and the database's
 * use counts and destination history. goToTyped and startTrip are the shared steps. startTrip's
 * taps also stop a running trip, since the same button and sheet serve both.
 */
package com.lantarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantarel.AppTestRunner;
import com.lantarel.util.TripPreference;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Follow a route, go to a destination, plan a round trip. */
@RunWith(AppTestRunner.class)
public class TripTest extends ScreenTest {

    /**
     * Opens the go-to form, searches the typed address and waits for the server's answer. The
     * result is a dialog about free uses or the Plus account, which the caller answers.
     */
    private void goToTyped(String address) {
        device.execute("menu nav_go_to_route");
        device.execute("wait 1000");
        device.execute("type editTextDestinationAdd " + address);
        device.execute("tap findRoot");
        device.execute("wait 2000");
    }

    /**
     * Confirms the trip sheet with its defaults; on a running trip the same taps stop it.
     */
    private void startTrip() {
        device.execute("tap start_stop_tracking_button");
        device.execute("tap button_track_ok");
    }

    @Test
    public void followingARouteShowsItsPointsOfInterestAndTheDistanceAsTheDeviceMoves() {
        device.start();
        device.execute("link lantarel://route?id=101");
        device.execute("wait 1500");
        String view = screen();
        assertTrue(view, view.contains("marker 'Start'") && view.contains("marker 'End'"));
        // Besides the named Start and End markers the route shows four untitled ones, its points
        // of interest.
        assertEquals(4, markers(view).size());
        // Tapping a point of interest opens its window with the distance to it.
        device.execute("tap map " + markers(view).get(1));
        assertTrue(screen().contains("Distance:"));
        device.execute("tap close");

        // A fix before the start gives the trip its starting position.
        device.execute("gps 50.779 4.418");
        startTrip();
        assertEquals("Stop", tripButton());
        assertEquals("101", TripPreference.getCurrentTripId(context));
        // The waits let each fix be handled before the next, so covered and remaining distance
        // follow the device.
        device.execute("wait 3000");
        device.execute("gps 50.783 4.423");
        device.execute("wait 3000");
        device.execute("gps 50.786 4.431");
        String going = screen();
        // After two moves the trip reports distance covered and remaining, and warns of a nearby
        // point of interest.
        assertTrue(going, going.contains("Covered\n1.22 km\nRemaining\n3.64 km") && going.contains("Beech cathedral is near"));

        startTrip();
        // Without recording, confirming the sheet stops the trip and clears the current trip id.
        assertEquals("a trip not recorded stops at the sheet's OK", "Start", tripButton());
        assertEquals(TripPreference.TRIP_NO_ONGOING, TripPreference.getCurrentTripId(context));
    }

    @Test
    public void aRecordedTripPausesContinuesAndStops() {
        device.start();
        logIn("anna@example.org", "forest1");
        device.execute("link lantarel://route?id=102");
        device.execute("wait 1500");
        device.execute("tap start_stop_tracking_button");
        // Logged in, the record option is already checked when the sheet opens on a route.
        assertTrue(screen().contains("(x) Record my track"));
        device.execute("tap button_track_ok");
        // Each sheet choice moves the stored recording status: recording, paused, then running
        // again and stopped.
        assertEquals(TripPreference.TRIP_RECORDING, TripPreference.getTripRecordingStatus(context));
        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_record_pause");
        device.execute("tap button_track_ok");
        assertEquals("Start", tripButton());
        assertEquals(TripPreference.TRIP_RECORDING_PAUSED, TripPreference.getTripRecordingStatus(context));
        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_record_continue");
        device.execute("tap button_track_ok");
        assertEquals("Stop", tripButton());
        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_record_stop");
        device.execute("tap button_track_ok");
        device.execute("wait 1000");
        assertEquals("Start", tripButton());
    }

    @Test
    public void aClusterOfPointsOfInterestListsThemAndARowOpensItsWindow() {
        device.start();
        device.execute("link lantarel://route?id=104");
        device.execute("wait 1500");
        List<String> at = markers(screen());
        // The points stand so close that the map draws a single cluster marker.
        assertEquals("seven points close together make one cluster", 1, at.size());
        device.execute("tap map " + at.get(0));
        String list = screen();
        assertTrue(list, list.contains("Bluebell carpet") && list.contains("Quiet bench"));
        device.execute("tap Old oak");
        // Choosing a row of the cluster's list opens that point's own window.
        assertTrue(screen().contains("Old oak\nClose\nDistance:0.66 km"));
    }

    @Test
    public void goingToATypedAddressOpensTheServersRouteAndKeepsTheDestination() {
        device.start();
        device.execute("gps 50.84 4.40");
        device.execute("menu nav_go_to_route");
        device.execute("wait 1000");
        device.execute("tap findRoot");
        // An empty address is refused before any request.
        assertTrue(screen().contains("toast: Enter a destination address"));
        goToTyped("Tervuren");
        // The first use reports ten free uses left; button_negative goes on without upgrading.
        assertTrue(screen().contains("You can use this 10 more times for free."));
        device.execute("tap button_negative");
        device.execute("wait 2000");
        // No routing option was picked, so the route comes from the walking default.
        assertEquals("the walking default, Footpaths", "15", ((RouteViewFragment) module()).routeId);
        // That one free use is now counted in the database.
        assertEquals(1, db.getSubscriptionDetails(30));
        // The resolved address is stored first in the destination history, in the entry's routeId
        // field.
        assertEquals("Tervuren Park, 3080 Tervuren", db.getDestinationHistory().get(0).routeId);

        startTrip();
        device.execute("menu nav_go_to_route");
        device.execute("wait 1000");
        // With a go-to trip running, reopening the form offers to resume it; Yes returns to the
        // same route, still running.
        assertTrue(screen().contains("You have an ongoing Go to trip. Resume it?"));
        device.execute("tap Yes");
        assertEquals("15", ((RouteViewFragment) module()).routeId);
        assertEquals("Stop", tripButton());
    }

    @Test
    public void aDestinationIsPickedOnTheMapOrFromTheEarlierOnes() {
        device.start();
        device.execute("gps 50.84 4.40");
        device.execute("menu nav_go_to_route");
        device.execute("wait 1000");
        device.execute("tap radioAddAddressFromMap");
        device.execute("type edit Nowhereville");
        // In map mode a place search with no match says so, and findRoot without a picked place is
        // refused.
        assertTrue(screen().contains("No place found for \"Nowhereville\""));
        device.execute("tap findRoot");
        assertTrue(screen().contains("toast: Pick a destination"));
        device.execute("tap editTextDestination");
        device.execute("type edit Atomium");
        device.execute("tap selectRoutingOptions");
        // Shortest routing changes the server's answer, here route 38.
        device.execute("tap Shortest");
        device.execute("tap findRoot");
        device.execute("wait 2000");
        device.execute("tap button_negative");
        device.execute("wait 2000");
        assertEquals("38", ((RouteViewFragment) module()).routeId);

        device.execute("menu nav_go_to_route");
        device.execute("wait 1000");
        device.execute("tap radioPreviousAddresses");
        device.execute("tap Atomium, Atomium, 1020 Brussels");
        device.execute("tap findRoot");
        device.execute("wait 2000");
        // Picking an earlier address still goes through the gate: the uses left drop from ten to
        // nine.
        assertTrue(screen().contains("You can use this 9 more times for free."));
    }

    @Test
    public void aRoundTripNeedsALengthAndItsLoopIsOfferedForResuming() {
        device.start();
        device.execute("gps 50.84 4.40");
        device.execute("menu nav_round_trip");
        device.execute("wait 1000");
        device.execute("tap findRoot");
        // The form refuses to search until a length is set on the seek bar.
        assertTrue(screen().contains("toast: Indicate the approximate length"));
        device.execute("tap approximateLengthSeekBar 100 10");
        assertTrue(screen().contains("28 km"));
        device.execute("tap findRoot");
        device.execute("wait 2000");
        device.execute("tap button_negative");
        device.execute("wait 2000");
        assertEquals("15", ((RouteViewFragment) module()).routeId);
        startTrip();
        device.execute("menu nav_round_trip");
        device.execute("wait 1000");
        // A started round trip is offered for resuming; No keeps the planning form open.
        assertTrue(screen().contains("You have an ongoing Round trip trip. Resume it?"));
        device.execute("tap No");
        assertTrue(module() instanceof PlanRoundTripFragment);
    }

    @Test
    public void theGateCountsFreeUsesThenAsksToLogInAndLetsAPlusAccountBy() {
        device.start();
        device.execute("gps 50.84 4.40");
        goToTyped("Tervuren");
        // Signed out, choosing to upgrade only asks to log in.
        device.execute("tap button_positive");
        assertTrue(screen().contains("toast: Log in to upgrade"));
        // Ten uses are written straight into the database, the whole free allowance, so the next
        // search hits the limit.
        for (int i = 0; i < 10; i++) {
            db.insertOrUpdateSubscriptionDetails(30);
        }
        goToTyped("Overijse");
        assertTrue(screen().contains("You used all your free times. Log in to upgrade."));
        device.execute("tap button_positive");
        // The upgrade button then leads to the login screen.
        assertTrue(module() instanceof LoginFragment);

        logIn("ben@example.org", "hills2");
        goToTyped("Overijse");
        assertTrue(screen().contains("You have a Plus account."));
        device.execute("tap button_positive");
        device.execute("wait 2000");
        assertTrue(module() instanceof RouteViewFragment);
        // With a Plus account the gate lets the search through without counting it, so the ten
        // stored uses stay ten.
        assertEquals("a Plus account's use is not counted", 10, db.getSubscriptionDetails(30));
    }

    @Test
    public void offlineBothFormsAreHiddenBehindTheWayToOnlineOffline() {
        device.start();
        device.execute("menu nav_online");
        device.execute("tap Go offline");
        device.execute("menu nav_round_trip");
        device.execute("wait 1000");
        // Offline, the round trip form hides its search button, and the go-to form shows a notice
        // whose overlay leads to the online/offline screen.
        assertFalse(screen().contains("Find the route"));
        device.execute("menu nav_go_to_route");
        device.execute("wait 1000");
        String form = screen();
        assertTrue(form, form.contains("Going to a destination needs the internet.") && !form.contains("Find the route"));
        device.execute("tap over_lay_action");
        assertTrue(module() instanceof OnlineOfflineFragment);
    }
}
