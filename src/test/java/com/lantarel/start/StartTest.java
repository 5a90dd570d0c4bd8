/*
 * Starts the app on a new Device and checks, by the text of its screen dump, that home shows Home,
 * Start and Info and that opening the menu shows drawer items.
 */
package com.lantarel.start;

import static org.junit.Assert.assertTrue;

import com.lantarel.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void appStartsToHomeWithItsDrawer() {
        Device device = new Device().start();
        String home = device.execute("screen");
        assertTrue(home, home.contains("Home") && home.contains("Start") && home.contains("Info"));

        device.execute("tap Open the menu");
        String drawer = device.execute("screen");
        assertTrue(drawer, drawer.contains("Routes on the map") && drawer.contains("Record a track"));
    }
}
