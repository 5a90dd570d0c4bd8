/*
 * Checks movement between modules. Drawer items are named by id and toolbar items by number; the
 * tests also cover back, deep links, Home and Info. Each test starts the app and checks the screen
 * text, the front module or the reply of a menu command. That reply is "ok", or "no drawer item"
 * followed by the id when the item is hidden. assertShows fails with the whole screen dump, so a
 * missing text can be seen in its context.
 */
package com.lantarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantarel.AppTestRunner;
import com.lantarel.util.SettingsPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Drawer, toolbar and back; deep links; Home; Info. */
@RunWith(AppTestRunner.class)
public class NavigationTest extends ScreenTest {

    private void assertShows(String... texts) {
        String screen = device.execute("screen");
        // Every text must occur, and the failure message carries the full screen.
        for (String text : texts) {
            assertTrue(text + " is not in\n" + screen, screen.contains(text));
        }
    }

    @Test
    public void aDrawerItemOpensItsModuleWithItsToolbarAndHidesItsOwnEntry() {
        device.start();
        assertEquals("ok", device.execute("menu nav_settings"));
        assertShows("Settings", "<Home>", "Reset travel statistics");
        // While Settings is open its own drawer entry is hidden, so asking for it again is
        // refused.
        assertEquals("no drawer item nav_settings", device.execute("menu nav_settings"));
        assertEquals("ok", device.execute("menu nav_route_list"));
        assertShows("Route list", "<Routes on the map>", "<Search filter>");
    }

    @Test
    public void toolbarItemsOpenTheModulesOfTheirCodes() {
        device.start();
        // Code 2 shows Info, and codes 1 and then 51 reach the route search with its type filter.
        device.execute("menu 2");
        assertShows("Info", "About LantaRel");
        device.execute("menu 1");
        device.execute("menu 51");
        assertShows("Search routes", "All types");
    }

    @Test
    public void backGoesOneModuleBackThenAsksAndASecondBackLeaves() {
        device.start();
        device.execute("tap Start");
        device.execute("menu 6");
        device.execute("back");
        assertTrue(module() instanceof RouteOverViewFragment);
        // At the first module back shows a prompt. After 2500 ms a back shows the prompt again
        // instead of leaving, so it has expired. Only a second back right after it closes the app,
        // and front() is then null.
        device.execute("back");
        assertShows("Press back again to leave");
        device.execute("wait 2500");
        device.execute("back");
        assertShows("Press back again to leave");
        assertEquals("ok\n(the app closed)", device.execute("back"));
        assertNull(device.front());
    }

    @Test
    public void aDeepLinkOpensTheRouteOfItsFirstNumberAndAnotherLinkTheNextRoute() {
        device.start();
        // This link's id is empty and its route is 102, and 102 is what opens. The second link
        // carries 101 in its path.
        device.execute("link lantarel://open?ref=abc&id=&route=102");
        assertEquals("102", ((RouteViewFragment) module()).routeId);
        device.execute("link http://www.trailmaps.example/route/101/map");
        assertEquals("101", ((RouteViewFragment) module()).routeId);
    }

    @Test
    public void offlineALinkToARouteNotDownloadedLeadsToOnlineOffline() {
        // The app is set offline before start, so a link to route 104, never downloaded, shows the
        // notice, and OK opens OnlineOfflineFragment.
        SettingsPref.setAppOnlineStatus(RuntimeEnvironment.getApplication(), false);
        device.start();
        device.execute("link lantarel://open?id=104");
        assertShows("This route is not downloaded. Go online to view it.");
        device.execute("tap OK");
        assertTrue(module() instanceof OnlineOfflineFragment);
    }

    @Test
    public void homeStartsTheOverviewAndShowsInfo() {
        device.start();
        device.execute("tap Start");
        assertTrue(module() instanceof RouteOverViewFragment);
        device.execute("menu nav_home");
        device.execute("tap Info");
        assertShows("About LantaRel", "Download a route with its map");
    }

    @Test
    public void infoIsInEnglishWhenTheLanguageHasNoPage() {
        // With language setting 1, Info still shows its English heading.
        SettingsPref.setLanguage(RuntimeEnvironment.getApplication(), 1);
        device.start();
        device.execute("menu nav_general");
        assertShows("About LantaRel");
    }
}
