/*
 * Exercises the record view end to end through the Device's text commands. Each test starts the
 * device, usually logs in and sets a GPS fix, opens the record view and starts recording. It then
 * feeds timed fixes and reads the screen text, the map fragment's fields, the database,
 * TripPreference and the Backend's job list. The private helpers build on one another: recording
 * needs the login and the open view first, and stopRecording only applies once a recording has
 * started.
 */
package com.lantarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.lantarel.AppTestRunner;
import com.lantarel.start.Device;
import com.lantarel.util.TripPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.Backend;

/** Record a track, trip statistics, share my position, nearby users. */
@RunWith(AppTestRunner.class)
public class RecordTest extends ScreenTest {

    /**
     * Counts every job the Backend has received whose JSON holds "actionId":76. Tests read it
     * before and after a step and compare only the difference, so jobs from earlier steps or tests
     * do not skew the result.
     */
    private long tracksSent() {
        return Backend.methods().jobs().stream().filter(job -> job.contains("\"actionId\":76")).count();
    }

    /**
     * The fix is set before the record view opens so the view has a position at once; the
     * one-second wait lets the view settle before the next tap.
     */
    private void logInAndOpenTheRecordViewAt(String latitude, String longitude) {
        logIn("anna@example.org", "forest1");
        device.execute("gps " + latitude + " " + longitude);
        device.execute("menu nav_record_track");
        device.execute("wait 1000");
    }

    /**
     * Starts tracking from the option sheet with its defaults accepted; the record option starts
     * checked, as theRecordOptionTurnsOffAndOnAgain shows.
     */
    private void logInAndRecordFrom(String latitude, String longitude) {
        logInAndOpenTheRecordViewAt(latitude, longitude);
        device.execute("tap start_stop_tracking_button");
        device.execute("tap button_track_ok");
    }

    /** Fixes five seconds apart, each 22 m further north and 10 m higher. */
    private void walk(double latitude, double longitude, int fixes) {
        // Fix i lies i × 0.0002° north of the given latitude at altitude 100 + 10i. For three
        // fixes from 50.84 that is 50.8402, 50.8404 and 50.8406 at 110, 120 and 130 m. Callers
        // that walk on pass the last latitude reached, e.g. 50.8406, so the track keeps heading
        // north.
        for (int i = 1; i <= fixes; i++) {
            // The wait comes before each fix, so three fixes take fifteen seconds of trip time.
            device.execute("wait 5000");
            device.execute("gps " + (latitude + i * 0.0002) + " " + longitude + " " + (100 + 10 * i));
        }
    }

    /**
     * Stop is a choice on the same sheet as pause and continue; the two-second wait lets the save
     * and the upload finish before anything is checked.
     */
    private void stopRecording() {
        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_record_stop");
        device.execute("tap button_track_ok");
        device.execute("wait 2000");
    }

    @Test
    public void aRecordedTrackIsDrawnPausedResumedAndSentAsAGpxJob() {
        device.start();
        logInAndRecordFrom("50.84", "4.40");
        // Read before any fix so the final check sees exactly one more upload.
        long sent = tracksSent();
        walk(50.84, 4.40, 3);
        // After the activity is paused, stopped and resumed, the track must still be one polyline
        // with its three points, not drawn a second time.
        leaveAndComeBack();
        Polyline track = ReflectionHelpers.getField(module(), "polyline");
        assertEquals(3, track.getPoints().size());
        GoogleMap map = ReflectionHelpers.getField(module(), "gMap");
        List<Polyline> lines = ReflectionHelpers.getField(map, "polylines");
        // Counts polylines with points on the map object itself, so an empty line does not count
        // but a duplicate of the track would.
        assertEquals("the track, drawn once", 1, lines.stream().filter(line -> !line.getPoints().isEmpty()).count());

        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_record_pause");
        device.execute("tap button_track_ok");
        assertEquals("Start", tripButton());
        // This fix at 50.8408 would become a fourth point if pausing did not stop recording.
        walk(50.8406, 4.40, 1);
        assertEquals("no point while paused", 3, track.getPoints().size());
        device.execute("menu nav_home");
        device.execute("menu nav_record_track");
        device.execute("tap Continue");
        device.execute("tap trip_slider_toggle");
        String stats = screen();
        // While paused, the statistics show the trip time but not the active time.
        assertTrue(stats, stats.contains("Trip time") && !stats.contains("Active time"));
        device.execute("tap trip_slider 4 4");
        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_record_continue");
        device.execute("tap button_track_ok");
        walk(50.8408, 4.40, 1);

        stopRecording();
        assertTrue(screen().contains("Your track is saved."));
        // Pausing and continuing still produce a single upload, made at stop.
        assertEquals(sent + 1, tracksSent());
        // Nothing is left in the table of routes that failed to sync.
        assertTrue(db.getRecordedRoutesFailedSyncWithBackend().isEmpty());
    }

    @Test
    public void theRecordOptionTurnsOffAndOnAgain() {
        device.start();
        logInAndOpenTheRecordViewAt("50.84", "4.40");
        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_record_track");
        // The record option starts checked, so the first tap clears it and the second sets it
        // again.
        assertTrue(screen().contains("( ) Record my track"));
        device.execute("tap radio_record_track");
        assertTrue(screen().contains("(x) Record my track"));
    }

    @Test
    public void aSignedOutUserIsAskedToLogInToRecordOrShare() {
        device.start();
        device.execute("menu nav_record_track");
        device.execute("tap start_stop_tracking_button");
        // Signed out, the option starts unchecked and tapping it only brings up the login toast;
        // the share option likewise stays unchecked.
        assertTrue(screen().contains("( ) Record my track"));
        device.execute("tap radio_record_track");
        assertTrue(screen().contains("toast: Please log in first"));
        device.execute("tap radio_share_position");
        assertTrue(screen().contains("( ) Share my position"));
    }

    @Test
    public void aTrackThatCouldNotBeSentIsKeptAndSentAtTheNextStart() {
        device.start();
        logInAndRecordFrom("50.84", "4.40");
        walk(50.84, 4.40, 3);
        // Counted after the fixes so only the upload at stop or at the next start can change it.
        long sent = tracksSent();
        Backend.setUnreachable(true);
        // With the backend unreachable the upload fails, so no saved message appears and the route
        // is kept in the failed-sync table.
        stopRecording();
        Backend.setUnreachable(false);
        assertFalse(screen().contains("Your track is saved."));
        assertEquals(1, db.getRecordedRoutesFailedSyncWithBackend().size());

        // A new Device shares the same context and database, so starting it stands for the next
        // app start, which must upload the kept route and empty the table.
        device = new Device();
        device.start();
        device.execute("wait 2000");
        assertEquals(sent + 1, tracksSent());
        assertTrue(db.getRecordedRoutesFailedSyncWithBackend().isEmpty());
    }

    @Test
    public void aRunningRecordingIsContinuedLeftOrReplacedAtTheUsersChoice() {
        device.start();
        logInAndRecordFrom("50.84", "4.40");
        walk(50.84, 4.40, 3);
        // Opening a route link while recording asks what to do with the running recording; Cancel
        // keeps the record view.
        device.execute("link lantarel://route?id=101");
        assertTrue(screen().contains("A recording is running. What do you want to do?"));
        device.execute("tap Cancel");
        assertTrue(module() instanceof RecordViewFragment);

        device.execute("menu nav_home");
        device.execute("menu nav_record_track");
        device.execute("tap Continue");
        // Back on the record view the recording is still running, so the button reads Stop.
        assertEquals("Stop", tripButton());

        long sent = tracksSent();
        device.execute("menu nav_record_track");
        // Starting a new recording and answering No to the following question discards the old
        // one: no job is sent and the status returns to not recording.
        device.execute("tap Start new");
        device.execute("tap No");
        assertEquals("the recording is deleted, not sent", sent, tracksSent());
        assertEquals("Start", tripButton());
        assertEquals(TripPreference.TRIP_NOT_RECORDING, TripPreference.getTripRecordingStatus(context));
    }

    @Test
    public void tripStatisticsFollowTheFixesAndSettingsResetsThem() {
        device.start();
        logInAndRecordFrom("50.84", "4.40");
        walk(50.84, 4.40, 3);
        device.execute("tap trip_slider_toggle");
        String stats = screen();
        // Worked from walk: three points 22 m apart make 44 m, shown as 0.04 km; the last altitude
        // is 130 m; fifteen seconds of fixes give a trip time in the tens of seconds, hence
        // 00:00:1.
        assertTrue(stats, stats.contains("Distance\n0.04\nkm") && stats.contains("Height\n130\nm")
                && stats.contains("Trip time\n00:00:1"));
        device.execute("tap trip_slider 4 4");

        device.execute("menu nav_settings");
        device.execute("tap Reset travel statistics");
        device.execute("menu nav_record_track");
        device.execute("tap Continue");
        walk(50.8406, 4.40, 1);
        device.execute("tap trip_slider_toggle");
        stats = screen();
        // After the reset only one fix is walked, so the distance is 0 km and the trip time, five
        // seconds, is under ten, hence 00:00:0.
        assertTrue(stats, stats.contains("Distance\n0\nkm") && stats.contains("Trip time\n00:00:0"));
    }

    @Test
    public void myPositionIsSharedWithAGroupIJoinUntilIStop() {
        device.start();
        logInAndOpenTheRecordViewAt("50.779", "4.418");
        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_record_track");
        device.execute("tap radio_share_position");
        // A search with no match shows the empty message; then the own-group checkbox is ticked
        // and a matching search picks the group to share with.
        device.execute("type edit_text_search zzz");
        assertTrue(screen().contains("No groups found"));
        device.execute("tap checkbox_own_group");
        device.execute("type edit_text_search forest");
        device.execute("tap Forest walkers");
        assertTrue(screen().contains("Position shared with: Forest walkers"));
        device.execute("tap button_track_ok");
        walk(50.779, 4.418, 1);
        // One fix after the sheet is confirmed is enough for the Backend to hold a last position
        // under 1001.
        assertNotNull(Backend.methods().lastPosition(1001));

        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_record_track");
        device.execute("tap button_track_ok");
        // This sheet change and its confirmation end the sharing without a waiting message. The
        // Backend's position is removed and the stored group id returns to -1.
        assertFalse(screen().contains("Please wait"));
        assertNull(Backend.methods().lastPosition(1001));
        assertEquals(-1L, (long) TripPreference.getShareWithGroupId(context));

        device.execute("tap start_stop_tracking_button");
        device.execute("tap radio_share_position");
        // Reopening the share option lists the group, showing the user joined it.
        assertTrue("now a member", screen().contains("Forest walkers"));
    }

    @Test
    public void usersSharingTheirPositionNearbyShowOnTheMapWithTheirWindow() {
        device.start();
        logInAndRecordFrom("50.779", "4.418");
        walk(50.779, 4.418, 1);
        String map = screen();
        // Takes the text after the named user's marker label up to the line end, the "x y"
        // coordinates the tap command accepts.
        String dirk = map.substring(map.indexOf("marker 'Dirk Maes' at ") + "marker 'Dirk Maes' at ".length()).split("\n")[0];
        device.execute("tap map " + dirk);
        device.execute("wait 1000");
        // That user's window gives the position they share.
        assertTrue(screen().contains("Dirk Maes\nClose\nLocation  Latitude : 50.7795 Longitude : 4.421"));
    }
}
