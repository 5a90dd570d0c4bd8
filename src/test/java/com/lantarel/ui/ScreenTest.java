package com.lantarel.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lantarel.AppTestRunner;
import com.lantarel.db.DBAdapter;
import com.lantarel.start.Device;
import com.lantarel.startup.R;

import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the tests of the screens share: the app, the device it runs on, and common steps. */
@RunWith(AppTestRunner.class)
public abstract class ScreenTest {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final DBAdapter db = new DBAdapter(context);
    protected Device device = new Device();

    protected String screen() {
        return device.execute("screen");
    }

    /** The module MainActivity shows. */
    protected Fragment module() {
        return ((FragmentActivity) device.front()).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected void logIn(String id, String password) {
        device.execute("menu nav_login");
        device.execute("type id " + id);
        device.execute("type password " + password);
        device.execute("tap login");
        device.execute("wait 1000");
    }

    /** The user leaves the app for a while and comes back to the screen in front. */
    protected void leaveAndComeBack() {
        List<?> screens = ReflectionHelpers.getField(device, "screens");
        ActivityController<?> front = ReflectionHelpers.getField(screens.get(screens.size() - 1), "controller");
        front.pause().stop().restart().start().resume();
        device.execute("wait 500");
    }

    /** The text of the route or record view's start/stop button. */
    protected String tripButton() {
        return ((TextView) device.front().findViewById(R.id.start_stop_tracking_button)).getText().toString();
    }

    /** Where the map's untitled markers (routes, clusters, points of interest) stand, as "x y". */
    protected static List<String> markers(String screen) {
        List<String> at = new ArrayList<>();
        for (String line : screen.split("\n")) {
            if (line.startsWith("marker at ")) {
                at.add(line.substring("marker at ".length()));
            }
        }
        return at;
    }
}
