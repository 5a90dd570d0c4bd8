/*
 * Checks the settings screen, the content code screen and the go-premium screen. Settings are
 * changed through choose, which opens a row, picks an option and confirms. They are read back from
 * the screen text, SettingsPref and the window flags. A Device built with PaidBilling gets a buy
 * intent, and the test feeds the purchase result back to the activity by hand so the app reports
 * the subscription to the Backend.
 */
package com.lantarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.android.vending.billing.UnpaidBillingService;
import com.lantarel.AppTestRunner;
import com.lantarel.start.Device;
import com.lantarel.startup.R;
import com.lantarel.util.SettingsPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.Backend;

/** Settings, content code, go premium. */
@RunWith(AppTestRunner.class)
public class SettingsTest extends ScreenTest {

    /**
     * The confirming tap on okText stores the choice; tapping cancelText instead keeps the earlier
     * one, as the first test checks.
     */
    private void choose(String row, String choice) {
        device.execute("tap " + row);
        device.execute("tap " + choice);
        device.execute("tap okText");
    }

    /**
     * FLAG_KEEP_SCREEN_ON is one bit among the window's flags, so the mask isolates it.
     */
    private boolean keepsTheScreenOn() {
        return (device.front().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void eachSettingIsStoredAndShownAgainAndBackReturns() {
        device.start();
        // The route list is opened first so that back from settings has a screen to return to.
        device.execute("menu nav_route_list");
        device.execute("menu nav_settings");
        choose("mapTypeLayout", "Satellite");
        choose("unitLayout", "Miles");
        choose("autoopenDistanceLayout", "100");
        choose("mapOrientationLayout", "Direction of travel");
        device.execute("tap screenOnSwitch");
        // The flag must be set while settings is still in front, not only once the screen is
        // reopened.
        assertTrue("at once", keepsTheScreenOn());
        device.execute("tap back");
        assertTrue(module() instanceof RouteListFragment);

        device.execute("menu nav_settings");
        String settings = screen();
        // The auto-open distance chosen as 100 is shown in the new unit: 100 m / 0.9144 ≈ 109.4,
        // hence 109 yd.
        assertTrue(settings, settings.contains("Map type\nSatellite") && settings.contains("within\n109 yd")
                && settings.contains("Units\nMiles") && settings.contains("Map orientation\nDirection of travel")
                && settings.contains("(x) Keep the screen on"));
        device.execute("tap mapTypeLayout");
        device.execute("tap Terrain");
        device.execute("tap cancelText");
        // Terrain is picked but cancelled, so the stored index stays the one Satellite was saved
        // as.
        assertEquals("cancel keeps the choice", 1, SettingsPref.getMapIndex(context));
    }

    @Test
    public void resetBringsBackTheDefaults() {
        device.start();
        device.execute("menu nav_settings");
        choose("unitLayout", "Miles");
        device.execute("tap screenOnSwitch");
        device.execute("tap resetButton");
        String settings = screen();
        assertTrue(settings, settings.contains("Units\nKilometres") && settings.contains("( ) Keep the screen on")
                && settings.contains("toast: Settings reset to their defaults"));
        // Reset clears the window flag at once, not only the switch.
        assertFalse(keepsTheScreenOn());
    }

    @Test
    public void anotherLanguageClearsTheCacheAndRestartsTheApp() {
        device.start();
        logIn("anna@example.org", "forest1");
        device.execute("menu nav_settings");
        // Picking the language already in use leaves settings open.
        choose("lanLayout", "English");
        assertTrue("the same language changes nothing", module() instanceof SettingsFragment);
        choose("lanLayout", "Català");
        device.execute("wait 1000");
        // A different language restarts to home and stores the new code.
        assertTrue(module() instanceof HomeFragment);
        assertEquals("ca", SettingsPref.getLanguageCode(context));
        // Clearing the cache also signs out, so the login entry is open again and answers ok.
        assertEquals("signed out with the cache", "ok", device.execute("menu nav_login"));
        device.execute("link lantarel://route?id=101");
        device.execute("menu 5");
        device.execute("wait 1000");
        // Route content is now fetched in Catalan.
        assertTrue(screen().contains("Volta pel bosc de Soignes"));
    }

    @Test
    public void aContentCodeIsCheckedStoredUsedBySearchesAndReset() {
        device.start();
        device.execute("menu nav_code");
        device.execute("tap cc_submit");
        // An empty field is refused before any check.
        assertTrue(screen().contains("toast: Enter a content code"));
        device.execute("type content_code_edittext NOPE");
        assertTrue(screen().contains("toast: This content code is not valid"));
        device.execute("type content_code_edittext LOCKED");
        assertTrue(screen().contains("toast: You have no permission for this content code"));
        // A refused code leaves the reset button disabled; only an accepted code enables it.
        assertFalse(device.front().findViewById(R.id.cc_reset_btn).isEnabled());
        device.execute("type content_code_edittext CARLA2024");
        assertTrue(screen().contains("toast: Content code accepted"));
        assertTrue(device.front().findViewById(R.id.cc_reset_btn).isEnabled());

        device.execute("tap go_btn");
        device.execute("gps 50.8 4.42");
        device.execute("wait 3000");
        String map = screen();
        assertTrue(map, map.contains("A content code is active"));
        // With the code active the map shows only that code's routes: three markers, counted by
        // splitting on the label.
        assertEquals("Carla's routes only", 3, map.split("marker at").length - 1);

        device.execute("menu nav_code");
        device.execute("tap cc_reset_btn");
        // Cancel leaves the code in place; OK clears it, brings back the field's placeholder and
        // disables reset.
        device.execute("tap Cancel");
        assertTrue(device.front().findViewById(R.id.cc_reset_btn).isEnabled());
        device.execute("tap cc_reset_btn");
        device.execute("tap OK");
        assertTrue(screen().contains("[Content code]"));
        assertFalse(device.front().findViewById(R.id.cc_reset_btn).isEnabled());
    }

    @Test
    public void offlineTheContentCodeLeadsToOnlineOffline() {
        device.start();
        device.execute("menu nav_online");
        device.execute("tap Go offline");
        device.execute("menu nav_code");
        // Offline, the content code screen offers to go online, and OK leads to the online/offline
        // screen.
        assertTrue(screen().contains("Content codes are not available offline. Go online?"));
        device.execute("tap OK");
        assertTrue(module() instanceof OnlineOfflineFragment);
    }

    @Test
    public void goPremiumScrollsItsPagesAsksToLogInAndBuysNothingUnpaid() {
        device.start();
        device.execute("menu nav_go_premium");
        ViewPager pages = device.front().findViewById(R.id.viewPager);
        int first = pages.getCurrentItem();
        device.execute("wait 5000");
        // The pager moves on by itself within five seconds.
        assertNotEquals(first, pages.getCurrentItem());
        device.execute("tap button_in_app_option_one");
        // Signed out, a purchase option only asks to log in.
        assertTrue(screen().contains("toast: Log in to upgrade"));

        logIn("anna@example.org", "forest1");
        device.execute("menu nav_go_premium");
        device.execute("wait 1000");
        // Counted before the tap so the check proves this purchase attempt added no job.
        int jobs = Backend.methods().jobs().size();
        device.execute("tap button_in_app_option_two");
        device.execute("wait 2000");
        assertEquals(jobs, Backend.methods().jobs().size());
        assertTrue(screen().contains("One year"));

        device.execute("menu nav_logout");
        device.execute("tap Yes");
        logIn("ben@example.org", "hills2");
        device.execute("menu nav_go_premium");
        device.execute("wait 1000");
        // This account already has Plus, which the screen shows instead of the offers.
        assertTrue(screen().contains("You have a Plus account."));
    }

    /** A Play Store whose buyer pays: the buy intent is given. */
    private static class PaidBilling extends UnpaidBillingService.Binder {
        /**
         * Returns response code 0, the billing API's success value, with a pending intent as
         * BUY_INTENT, so the app goes on to launch it.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }

    @Test
    public void aPaidPurchaseIsSentToTheServerAsASubscription() {
        // Replaced before start so the app binds this billing from the outset.
        device = new Device(new PaidBilling());
        device.start();
        logIn("dirk@example.org", "share4");
        device.execute("menu nav_go_premium");
        device.execute("wait 1000");
        device.execute("tap button_in_app_option_one");
        device.execute("wait 1000");
        Activity main = device.front();
        // The launched intent's request code is read back so the result below reaches the app as
        // the answer to its own request.
        ShadowActivity.IntentSenderRequest buy = shadowOf(main).getLastIntentSenderRequest();
        // The purchase data is the JSON from which the app takes the product and the token.
        Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"myrouteyou_plus_1_month\",\"purchaseToken\":\"token-1\"}");
        // onActivityResult is protected, so it is called by reflection, as the store would call it
        // when the buyer pays.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "onActivityResult",
                ClassParameter.from(int.class, buy.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, paid));
        device.execute("wait 2000");

        // The newest job is the one the app sent for this purchase, carrying actionId 72 and the
        // token.
        String job = Backend.methods().jobs().get(Backend.methods().jobs().size() - 1);
        assertTrue(job, job.contains("\"actionId\":72") && job.contains("token-1"));
        // The Backend now lists the privilege for the account, and the screen switches to the Plus
        // message.
        assertTrue(Backend.methods().privileges(1004).contains("34"));
        assertTrue(screen().contains("You have a Plus account."));
    }
}
