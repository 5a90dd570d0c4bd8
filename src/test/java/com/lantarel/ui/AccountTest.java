/*
 * Drives the login, register and logout screens with Device commands such as menu, tap, type and
 * wait. Results are checked in the screen text, the front module, the user preferences stored in
 * the database and the backend's own state. Some tests prepare stored data before device.start(),
 * because starting the app reads the stored user and subscriptions. storeUserWithAFailedUpload
 * sets up a user kept from an earlier run with a recorded track not yet sent. SubscribedStore
 * answers purchase queries with one subscription and counts how often it is asked.
 */
package com.lantarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;
import com.lantarel.AppTestRunner;
import com.lantarel.model.Login;
import com.lantarel.model.RouteRecord;
import com.lantarel.model.UserPreference;
import com.lantarel.model.WayPoint;
import com.lantarel.service.ServiceImpl;
import com.lantarel.start.Device;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.TripPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Log in, register, log out, and the session at start. */
@RunWith(AppTestRunner.class)
public class AccountTest extends ScreenTest {

    @Test
    public void logInByEmailPutsTheUserInTheDrawerAfterTheMistakes() {
        device.start();
        device.execute("menu nav_login");
        // With both fields empty only the email error shows. With the email filled the password
        // error shows. A wrong password is refused by the backend in a dialog, which OK closes.
        device.execute("tap login");
        assertTrue(screen().contains("(error: Enter your email or user id)"));
        device.execute("type id anna@example.org");
        device.execute("tap login");
        assertTrue(screen().contains("(error: Enter your password)"));
        device.execute("type password forest2");
        device.execute("tap login");
        // The wait lets the backend's answer arrive before the screen is read.
        device.execute("wait 500");
        assertTrue(screen().contains("Wrong user or password"));
        device.execute("tap OK");

        logIn("anna@example.org", "forest1");
        assertTrue(module() instanceof RouteOverViewFragment);
        device.execute("tap Open the menu");
        String drawer = screen();
        assertTrue(drawer, drawer.contains("Anna Peeters") && drawer.contains("anna@example.org"));
        // Once logged in, the drawer no longer has the login item, so asking for it reports that.
        assertEquals("no drawer item nav_login", device.execute("menu nav_login"));
    }

    @Test
    public void logInByUserIdAndNotByANumberNoIdCanBe() {
        device.start();
        // An all-digit value that can be no user id fails validation, while 1002 logs in as an id
        // and leaves its id and privileges as stored preferences.
        logIn("99999999999", "hills2");
        assertTrue(screen().contains("(error: Enter a valid email or user id)"));
        logIn("1002", "hills2");
        assertEquals("1002", db.getUserPreference("id").value);
        assertEquals("34", db.getUserPreference("privileges").value);
    }

    @Test
    public void registerOpensTheRegisterPage() {
        device.start();
        device.execute("menu nav_login");
        // The report of the tap must contain the register page's address.
        assertTrue(device.execute("tap register").contains("http://www.lantarel.com/user/register"));
    }

    @Test
    public void logOutStopsSharingOnTheServerAndForgetsTheUser() throws Exception {
        device.start();
        logIn("anna@example.org", "forest1");
        Location here = new Location("gps");
        here.setLatitude(50.78);
        here.setLongitude(4.42);
        // Saving a location for user 1001 gives the backend a shared position, which logout must
        // remove.
        new ServiceImpl(context).saveLastKnownLocation(1001L, here);
        assertNotNull(Backend.methods().lastPosition(1001));

        device.execute("menu nav_logout");
        assertTrue(screen().contains("Do you want to log out now?"));
        device.execute("tap Yes");
        device.execute("wait 500");
        // After Yes and the wait, the backend holds no position for 1001. Locally the id
        // preference and hash token are gone, and Home is shown.
        assertNull(Backend.methods().lastPosition(1001));
        assertNull(db.getUserPreference("id"));
        assertNull(com.lantarel.util.UserPreference.getHashToken(context));
        assertTrue(module() instanceof HomeFragment);
    }

    @Test
    public void logOutDuringARecordingAsksFirst() {
        device.start();
        logIn("anna@example.org", "forest1");
        // These three trip preferences make a recording with trip id "0" look active, which makes
        // logout ask first.
        TripPreference.setTripRecordingStatus(context, TripPreference.TRIP_RECORDING);
        TripPreference.setTripStatus(context, TripPreference.TRIP_STATUS_STARTED);
        TripPreference.setCurrentTripId(context, "0");
        device.execute("menu nav_logout");
        String alert = screen();
        assertTrue(alert, alert.contains("Go back to it before you log out?") && alert.contains("Cancel"));
        // No means not going back to the recording: the user is logged out and the recording
        // status becomes not recording.
        device.execute("tap No");
        device.execute("wait 500");
        assertNull(db.getUserPreference("id"));
        assertEquals(TripPreference.TRIP_NOT_RECORDING, TripPreference.getTripRecordingStatus(context));
    }

    /** Ben as if logged in on an earlier run, with a recording whose upload failed. */
    private void storeUserWithAFailedUpload(boolean withHashToken) throws Exception {
        Login login = new Login();
        login.email = "ben@example.org";
        login.password = "hills2";
        // The login goes through ServiceImpl so that the hash token is one the backend issued for
        // this user.
        String hash = new JSONObject(new ServiceImpl(context).loginWithEmail(login))
                .getJSONObject("result").getJSONObject("verification").getString("identifier");
        // The session token is always cleared, so the app must log in again at start, using the
        // hash token only when withHashToken is true.
        com.lantarel.util.UserPreference.setHashToken(context, withHashToken ? hash : null);
        com.lantarel.util.UserPreference.setSessionToken(context, null);
        // The id and name are written as preference rows, as a login would leave them.
        for (String[] pair : new String[][]{{"id", "1002"}, {"name", "Ben Claes"}}) {
            UserPreference preference = new UserPreference();
            preference.key = pair[0];
            preference.value = pair[1];
            db.insertOrUpdateUserPreference(preference);
        }
        // Track "0" gets three waypoints, each 0.001 degree further north and 10000 ms later than
        // the one before.
        RouteRecord record = new RouteRecord();
        record.id = "0";
        record.routeTripType = 3;
        db.insertRecordTrackInformation(record);
        for (int i = 0; i < 3; i++) {
            WayPoint point = new WayPoint();
            point.routeId = "0";
            point.latitude = Double.toString(50.78 + i * 0.001);
            point.longitude = "4.42";
            point.elevation = "100";
            point.dateTime = Long.toString(1700000000000L + i * 10000);
            db.insertWayPoint(point);
        }
        // This sync history entry is what getRecordedRoutesFailedSyncWithBackend later finds as a
        // pending upload.
        db.insertOrUpdateRecordingSyncHistory("0");
    }

    @Test
    public void atStartAStoredUserLogsInAgainRefreshesPrivilegesAndSendsFailedUploads() throws Exception {
        storeUserWithAFailedUpload(true);
        // The job count taken before start lets the assert demand exactly one new job.
        int jobs = Backend.methods().jobs().size();
        device.start();
        // 1500 ms gives the new login, the privilege refresh and the upload time to finish.
        device.execute("wait 1500");
        assertEquals("34", db.getUserPreference("privileges").value);
        List<String> sent = Backend.methods().jobs();
        assertEquals(jobs + 1, sent.size());
        // The newest job is the upload, with action id 76 and owner 1002; once it is sent, no
        // failed sync is left.
        JSONObject job = new JSONObject(sent.get(sent.size() - 1));
        assertEquals(76, job.getInt("actionId"));
        assertEquals(1002, job.getJSONObject("input").getJSONObject("owner").getInt("id"));
        assertTrue(db.getRecordedRoutesFailedSyncWithBackend().isEmpty());
    }

    @Test
    public void atStartAStoredUserWithoutHashTokenIsSentToLogIn() throws Exception {
        storeUserWithAFailedUpload(false);
        device.start();
        // Without a hash token the stored user cannot log in again, so the app opens LoginFragment
        // with a prompt about the recordings.
        assertTrue(module() instanceof LoginFragment);
        assertTrue(screen().contains("Please log in again to send your recordings."));
    }

    /** The Play Store as it answers a user with a subscription: test code alone pays. */
    private static class SubscribedStore extends UnpaidBillingService.Binder {
        /**
         * Counts the getPurchases calls, so the test can see how often purchases are read.
         */
        int asked;

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            asked++;
            // The parent's Bundle is kept and its purchase list replaced with one subscription
            // entry.
            Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
            ArrayList<String> purchases = new ArrayList<>();
            purchases.add("{\"productId\":\"myrouteyou_plus_1_month\",\"purchaseToken\":\"t1\"}");
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
            return result;
        }
    }

    @Test
    public void subscriptionsAreReadAtMostOnceADayAndKeptForTheNextLogin() {
        // The first start uses no subscribed store, so no subscription data is stored.
        new Device().start();
        assertNull(PreferenceUtil.getSubscriptionDataJSON(context));

        SubscribedStore store = new SubscribedStore();
        // The second start reads and stores the subscription. The third start with the same store
        // must not ask again, so asked stays 1.
        device = new Device(store).start();
        assertTrue(PreferenceUtil.getSubscriptionDataJSON(context).contains("myrouteyou_plus_1_month"));
        new Device(store).start();
        assertEquals(1, store.asked);
    }
}
