/*
 * Runs an Android app under Robolectric as its phone and its user. Text commands come in through
 * execute and act on the front windows, and most commands are followed by settle, which runs the
 * main looper in STEP slices until a slice changes nothing. The screens list serves as the back
 * stack. On every slice, follow opens the activities the front one started, starts the app's own
 * services, loads WebView pages, closes finishing activities and collects toasts. start must run
 * before any command so the launch activity exists, and notes gathered during a command are added
 * to its answer.
 */
package com.lantarel.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.UnpaidBillingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric as the device the app runs on: it starts the app, opens the activities and runs the
 * services that the app starts, hands a finished activity's result back to the one that asked for
 * it, and takes the user's commands:
 * <pre>
 * tap X [DX DY]   click the view whose id name, text or description is X (at DX, DY inside it)
 * type X TEXT     put TEXT into the field X, then its IME action where it has one
 * menu X          pick the drawer item X (id name), or the toolbar item X (module number)
 * back            the back key
 * wait MS         let the app, its looper and its background work run for MS milliseconds
 * gps LAT LON     a fix from the GPS
 * link URI        a deep link to the app
 * screen          the texts on screen, dialogs, map markers and toasts included
 * shot FILE       the screen as a PNG picture
 * </pre>
 */
public class Device {

    /**
     * STEP is the length in milliseconds of one settle slice: a real sleep of that long, then the
     * looper's clock moved by the same amount.
     */
    private static final long STEP = 50;
    /**
     * SETTLE is how long start and most commands let the app run after they act.
     */
    private static final long SETTLE = 500;

    /**
     * One back-stack entry; caller and requestCode let close hand the result back, and a
     * requestCode below zero means no result is wanted.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final IBinder billing;
    /**
     * Index 0 is the bottom of the stack and the last entry is the front; front and frontScreen
     * both read the last.
     */
    private final List<Screen> screens = new ArrayList<>();
    /**
     * Toast texts shown since the last screen command; screen prints them and then clears the
     * list.
     */
    private final List<String> toasts = new ArrayList<>();
    /**
     * The last URL each WebView was seen loading, so page-load callbacks fire once per new URL;
     * weak keys let views of destroyed activities drop out.
     */
    private final Map<WebView, String> pages = new WeakHashMap<>();
    /**
     * Messages gathered while a command runs, such as an unresolvable intent or the app closing;
     * execute appends them to the answer and empties the builder.
     */
    private final StringBuilder notes = new StringBuilder();
    /**
     * How many entries of Robolectric's shown-toast list have already been copied into toasts.
     */
    private int toastsSeen;
    /**
     * The previous simulated fix, from which gps works out speed and bearing.
     */
    private Location lastFix;
    /**
     * Reused target for refresh; it is replaced only when a window is wider or taller than it.
     */
    private Bitmap display;

    /** A device whose Play Store answers unpaid. */
    public Device() {
        this(new UnpaidBillingService.Binder());
    }

    /** A device whose Play Store answers with the given billing service. */
    public Device(IBinder billing) {
        this.billing = billing;
    }

    /**
     * Prepares mounted external storage with registered space, grants both location permissions,
     * enables location and the GPS provider, and routes the billing bind intent to this device's
     * binder. It then opens the launch activity with no caller and requestCode -1, and runs the
     * app for SETTLE milliseconds.
     */
    public Device start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent bind = new Intent(UnpaidBillingService.ACTION_BIND).setPackage(UnpaidBillingService.PACKAGE);
        // A bindService call from the app for this intent receives the binder given to the
        // constructor.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(UnpaidBillingService.PACKAGE, UnpaidBillingService.class.getName()), billing);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle(SETTLE);
        return this;
    }

    /** The activity in front, or null when the app is closed. */
    public Activity front() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).activity();
    }

    /** Runs one command and gives its answer. */
    public String execute(String line) {
        // rest is the line without its command word and keeps the spacing inside it; for example,
        // "type email a b" gives field "email" and text "a b". Missing or badly formed arguments
        // throw RuntimeExceptions, which the catch turns into a "failed:" answer.
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        String answer;
        try {
            switch (words[0]) {
                case "tap":
                    answer = tap(words);
                    break;
                case "type":
                    answer = type(words[1], rest.substring(words[1].length()).trim());
                    break;
                case "menu":
                    answer = menu(rest);
                    break;
                case "back":
                    answer = back();
                    break;
                case "wait":
                    settle(Long.parseLong(words[1]));
                    answer = "ok";
                    break;
                case "gps":
                    answer = gps(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            words.length > 3 ? Double.parseDouble(words[3]) : Double.NaN);
                    break;
                case "link":
                    open(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).addCategory(Intent.CATEGORY_BROWSABLE), null, -1);
                    answer = "ok";
                    break;
                case "screen":
                    // screen and shot return before the settle and notes handling below, so their
                    // notes wait for the next command; settle(0) still runs work that is already
                    // due.
                    settle(0);
                    return screen();
                case "shot":
                    settle(0);
                    return shot(rest);
                default:
                    return "unknown command: " + words[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = "failed: " + e;
        }
        // A "no ..." answer (nothing found) or a failure gets no extra time; any other answer lets
        // the app react for SETTLE so the effect shows on the next screen.
        if (!answer.startsWith("no ") && !answer.startsWith("failed")) {
            settle(SETTLE);
        }
        String said = notes.toString();
        notes.setLength(0);
        return said.isEmpty() ? answer : answer + "\n" + said.trim();
    }

    // ---- the app's activities and services

    private Screen frontScreen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /**
     * Resolves an implicit intent to an activity; if resolution or loading the class fails, it
     * leaves a note and opens nothing. CLEAR_TASK closes every screen first. singleTask reuses an
     * open activity of the same class: every screen above it is closed, and the intent is
     * delivered through newIntent. Otherwise the front screen is paused before the new one is
     * built and set up (created, started, resumed), and it is stopped only afterwards.
     */
    private void open(Intent intent, Screen caller, int requestCode) {
        PackageManager packageManager = app.getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = packageManager.resolveActivity(intent, 0);
            component = resolved == null ? null : new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        ActivityInfo info;
        Class<? extends Activity> type;
        try {
            info = packageManager.getActivityInfo(component, 0);
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            notes.append("(nothing on the device opens ").append(describe(intent)).append(")\n");
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!screens.isEmpty()) {
                close(frontScreen());
            }
        } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // Iterates a copy because close removes entries from screens.
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen.activity().getClass() == type) {
                    while (frontScreen() != screen) {
                        close(frontScreen());
                    }
                    screen.controller.pause().newIntent(intent).resume();
                    return;
                }
            }
        }
        Screen under = frontScreen();
        if (under != null) {
            under.controller.pause();
        }
        screens.add(new Screen(Robolectric.buildActivity(type, intent).setup(), caller, intent, requestCode));
        if (under != null) {
            under.controller.stop();
        }
    }

    /** Closes a screen: its result goes to the one that asked for it, and the one under it comes back. */
    private void close(Screen screen) {
        // Only closing the front screen restarts and resumes the one under it; closing a screen
        // further down, as follow can, just destroys it. A result is delivered only when the
        // caller is directly underneath and requestCode is not negative. It is delivered between
        // restart and resume, so the activity gets it before it resumes.
        boolean wasFront = screen == frontScreen();
        screen.controller.pause();
        screens.remove(screen);
        Screen under = frontScreen();
        if (wasFront && under != null) {
            under.controller.restart();
            if (screen.caller == under && screen.requestCode >= 0) {
                ShadowActivity finished = shadowOf(screen.activity());
                shadowOf(under.activity()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
            }
            under.controller.resume();
        }
        screen.controller.stop().destroy();
    }

    /** Opens what the app started, runs what it asked to, closes what finished. */
    private boolean follow() {
        // Drains every start recorded on the front activity, including plain starts, which carry a
        // negative requestCode and so get no result later. front stays the starter, so each new
        // screen records it as caller. Returns true when anything was opened, run or closed, which
        // keeps settle looping; page loads and toasts do not count as changes.
        boolean changed = false;
        Screen front = frontScreen();
        ShadowActivity.IntentForResult started;
        while (front != null && (started = shadowOf(front.activity()).getNextStartedActivityForResult()) != null) {
            open(started.intent, front, started.requestCode);
            changed = true;
        }
        Intent service;
        // Every start request is taken off the queue, but only the app's own services are built,
        // each one new, then created and given one start command.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // Services of other apps, such as the Play Store's, are bound by the device itself.
            if (service.getComponent() != null && app.getPackageName().equals(service.getComponent().getPackageName())) {
                try {
                    Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(type, service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    notes.append("(nothing on the device runs ").append(describe(service)).append(")\n");
                }
                changed = true;
            }
        }
        // Lets each shown window's WebViews load the URL they last asked for before finished
        // activities are closed below.
        for (View window : windows()) {
            loadPages(window);
        }
        // Checks a copy, since close changes screens; any activity that called finish is closed,
        // front or not.
        for (Screen screen : new ArrayList<>(screens)) {
            if (screen.activity().isFinishing()) {
                close(screen);
                changed = true;
                if (screens.isEmpty()) {
                    notes.append("(the app closed)\n");
                }
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        // Copies only toasts not yet seen, reading each shadow's private text field by reflection.
        for (; toastsSeen < shown.size(); toastsSeen++) {
            toasts.add(ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text"));
        }
        return changed;
    }

    /** The web engine: a page the app asked a WebView for loads, and its client hears so. */
    private void loadPages(View view) {
        // A URL differing from the recorded one counts as a new load: it is recorded and the
        // client's success callbacks run once. Groups are searched depth-first.
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null && !url.equals(pages.get(view))) {
                pages.put((WebView) view, url);
                shadowOf((WebView) view).performSuccessfulPageLoadClientCallbacks();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Lets the app run for the time given: its main looper, its other threads, and its clocks, the
     * looper's (virtual) in step with the wall clock.
     */
    private void settle(long millis) {
        // Each round runs due looper tasks and calls follow, and it returns once millis has passed
        // and that round changed nothing. Otherwise it sleeps STEP so other threads can work,
        // moves the looper clock by STEP and draws a frame. For example, settle(500) with a quiet
        // app runs rounds at 0, 50, …, 500: eleven calls to follow and ten sleeps.
        for (long time = 0; ; time += STEP) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            if (time >= millis && !changed) {
                return;
            }
            try {
                Thread.sleep(STEP);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and carries on with the round.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(STEP, TimeUnit.MILLISECONDS);
            refresh();
        }
    }

    /** The display: a frame of each window in front is drawn, which moves on what animates by scrolling. */
    private void refresh() {
        // Drawing each shown window runs its views' draw passes once per slice; hidden and
        // zero-sized windows are skipped.
        for (View window : windows()) {
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                if (display == null || display.getWidth() < window.getWidth() || display.getHeight() < window.getHeight()) {
                    display = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(display));
            }
        }
    }

    /**
     * Gives the action, then the data or else the component class, for notes; for example, a VIEW
     * intent with data gives "android.intent.action.VIEW" followed by the URI.
     */
    private static String describe(Intent intent) {
        return (intent.getAction() != null ? intent.getAction() + " " : "")
                + (intent.getData() != null ? intent.getData() : intent.getComponent() != null ? intent.getComponent().getClassName() : "");
    }

    // ---- what is on screen

    /** The windows in front: the front activity's and those opened over it, front last. */
    private List<View> windows() {
        // WindowManagerGlobal's mViews holds root views in the order they were added, so
        // everything from the front decor onward, such as dialogs and popups, counts as over it.
        // Root views added before it belong to activities lower in the stack and are left out.
        List<View> windows = new ArrayList<>();
        if (front() == null) {
            return windows;
        }
        View decor = front().getWindow().getDecorView();
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        boolean over = false;
        for (View root : all) {
            over |= root == decor;
            if (over && root.isShown()) {
                windows.add(root);
            }
        }
        return windows;
    }

    /**
     * The view a user can reach, by id name, else by text: in the front window, or under it while
     * that window lets touches by (a window that takes no focus is never modal).
     */
    private View find(String name) {
        // Tries an id match, then a text match; if neither is found, it scrolls the front window's
        // first scrollable list and retries, up to 20 times. Scrolls stay in place afterwards.
        for (int scrolls = 0; scrolls < 20; scrolls++) {
            View found = find(name, true);
            if (found == null) {
                found = find(name, false);
            }
            if (found != null || !scrollOn()) {
                return found;
            }
        }
        return null;
    }

    /** As a user looks further down a list: scrolls the front window's first list that can. */
    private boolean scrollOn() {
        List<View> windows = windows();
        View list = windows.isEmpty() ? null : scrollable(windows.get(windows.size() - 1));
        if (list == null) {
            return false;
        }
        // Scrolls by half the list's height; the idle runs the layout of the newly shown rows
        // before the next search.
        list.scrollBy(0, list.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Depth-first: returns the first shown view that can still scroll down and has a height;
     * hidden subtrees are skipped.
     */
    private static View scrollable(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view.canScrollVertically(1) && view.getHeight() > 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the front window first, then the windows beneath. The search stops after a window
     * that has neither FLAG_NOT_TOUCH_MODAL nor FLAG_NOT_FOCUSABLE, since touches do not pass it;
     * for example, a plain dialog hides the activity behind it. Windows without WindowManager
     * layout params let the search go on.
     */
    private View find(String name, boolean byId) {
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View window : windows) {
            View found = find(window, name, byId);
            if (found != null) {
                return found;
            }
            ViewGroup.LayoutParams params = window.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) params).flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                return null;
            }
        }
        return null;
    }

    /**
     * By id, the resource entry name must match exactly. By text, it matches text ignoring case,
     * or the text of a clickable span. The search is pre-order, so a matching parent is returned
     * before its children.
     */
    private View find(View view, String name, boolean byId) {
        if (!view.isShown()) {
            return null;
        }
        if (byId ? name.equals(idName(view)) : name.equalsIgnoreCase(text(view)) || link(view, name) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Where, inside a text view, its link of the given text is: a tap there follows it. */
    private static float[] link(View view, String name) {
        // Needs a laid-out TextView. It returns a point relative to the view: between the
        // horizontal positions of the span's start and end, in the middle of the start's line,
        // plus total padding. For example, a span from x 40 to 100 on a line from 0 to 20, with
        // padding 8, gives (78, 18).
        if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)
                || ((TextView) view).getLayout() == null) {
            return null;
        }
        TextView textView = (TextView) view;
        Spanned text = (Spanned) textView.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            if (text.subSequence(start, end).toString().trim().equalsIgnoreCase(name)) {
                Layout layout = textView.getLayout();
                int line = layout.getLineForOffset(start);
                return new float[]{textView.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(end)) / 2,
                        textView.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f};
            }
        }
        return null;
    }

    /**
     * Ids that the resources cannot name throw here and count as having no name.
     */
    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Falls back from text to hint to content description, trimmed; null when none is set.
     */
    private static String text(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text == null || text.length() == 0) {
            text = view instanceof TextView ? ((TextView) view).getHint() : null;
        }
        if (text == null || text.length() == 0) {
            text = view.getContentDescription();
        }
        return text == null ? null : text.toString().trim();
    }

    /**
     * Starts with the front activity's simple class name in brackets, lists each window's texts
     * front last, then the pending toasts, which are cleared.
     */
    private String screen() {
        StringBuilder out = new StringBuilder("[" + (front() == null ? "no app" : front().getClass().getSimpleName()) + "]");
        for (View window : windows()) {
            texts(window, out);
        }
        for (String toast : toasts) {
            out.append("\ntoast: ").append(toast);
        }
        toasts.clear();
        return out.toString();
    }

    /**
     * Hidden views and their subtrees print nothing. Each view gives at most one line, with
     * newlines turned into spaces. An empty EditText shows its hint in [ ], and other empty text
     * shows its description in < >. Checkable buttons get "(x) " or "( ) ", and errors are
     * appended; for example, a checked box "Remember" prints "(x) Remember". Maps and pages print
     * before the children.
     */
    private void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof MapView) {
            markers((MapView) view, out);
        }
        if (view instanceof WebView) {
            page((WebView) view, out);
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            } else if (text.isEmpty() && view.getContentDescription() != null) {
                text = "<" + view.getContentDescription() + ">";
            }
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + text;
            }
            if (textView.getError() != null) {
                text += " (error: " + textView.getError() + ")";
            }
            if (!text.isEmpty()) {
                out.append('\n').append(text.replace('\n', ' '));
            }
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
            out.append("\n<").append(view.getContentDescription()).append('>');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** The text of the page a WebView shows, for the app's own pages; else its address. */
    private void page(WebView view, StringBuilder out) {
        // Only URLs recorded by loadPages count. Asset pages are read from the app's assets.
        // Whitespace is collapsed first, so the head is all on one line and the head regex's "."
        // can span it. Each nonblank run between tags becomes a line; for example, "<p>Hi
        // <b>there</b></p>" gives "Hi" and "there". Other URLs print only their address.
        String url = pages.get(view);
        if (url == null) {
            return;
        }
        String asset = "file:///android_asset/";
        if (!url.startsWith(asset)) {
            out.append("\n<page ").append(url).append('>');
            return;
        }
        try (InputStream in = app.getAssets().open(url.substring(asset.length()))) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
            for (String line : html.replaceAll("<head>.*</head>", "").split("<[^>]*>")) {
                if (!line.trim().isEmpty()) {
                    out.append('\n').append(line.trim());
                }
            }
        } catch (IOException e) {
            out.append("\n<page not found ").append(url).append('>');
        }
    }

    /** The markers the map shows, where they stand in its view: a tap there clicks them. */
    private static void markers(MapView view, StringBuilder out) {
        // Reads the private map and markers fields by reflection; a map not yet set up prints
        // nothing.
        GoogleMap map = ReflectionHelpers.getField(view, "map");
        if (map == null) {
            return;
        }
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        for (Marker marker : markers) {
            Point at = map.getProjection().toScreenLocation(marker.getPosition());
            // Only visible markers whose projected point lies inside the view's bounds are listed.
            if (marker.isVisible() && at.x >= 0 && at.y >= 0 && at.x < view.getWidth() && at.y < view.getHeight()) {
                out.append("\nmarker ").append(marker.getTitle() != null ? "'" + marker.getTitle() + "' " : "")
                        .append("at ").append(at.x).append(' ').append(at.y - 8);
            }
        }
    }

    private String shot(String file) {
        if (front() == null) {
            return "no app on screen";
        }
        View decor = front().getWindow().getDecorView();
        // Draws on a white canvas the size of the front decor, each window at its place on screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            // A window other than the decor that reports position 0,0 is centred over the decor,
            // and everything drawn so far is dimmed with translucent black, as behind a dialog.
            if (window != decor && at[0] == 0 && at[1] == 0) {
                at[0] = (decor.getWidth() - window.getWidth()) / 2;
                at[1] = (decor.getHeight() - window.getHeight()) / 2;
                canvas.drawColor(0x66000000);
            }
            // save and restore undo each translation, so every window is placed from the canvas
            // origin.
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return "failed: " + e;
        }
        return "saved " + file;
    }

    // ---- the user's hands

    private String tap(String[] words) {
        // The last two words are a point only when there are at least four words and both are
        // digits. "tap Save 10 5" taps 10,5 inside Save, while "tap Page 2" looks for a view named
        // "Page 2".
        boolean at = words.length >= 4 && words[words.length - 1].matches("\\d+") && words[words.length - 2].matches("\\d+");
        String name = String.join(" ", Arrays.copyOfRange(words, 1, at ? words.length - 2 : words.length));
        View view = find(name);
        if (view == null) {
            return "no view " + name + " on screen";
        }
        // A view that has not been laid out cannot be hit by a touch, so its click runs directly.
        if (view.getWidth() == 0) {
            view.performClick();
            return "ok";
        }
        // as a user scrolls to it first
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Runs the scroll that requestRectangleOnScreen asked for before the view's position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float[] link = at ? null : link(view, name);
        // The point is in window coordinates: the view's place in the window plus the given
        // offset, else the link's centre, else the view's centre. The events go to the root, so
        // the view under that point gets the touch, as it would on a screen.
        float x = location[0] + (at ? Float.parseFloat(words[words.length - 2]) : link != null ? link[0] : view.getWidth() / 2f);
        float y = location[1] + (at ? Float.parseFloat(words[words.length - 1]) : link != null ? link[1] : view.getHeight() / 2f);
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        return "ok";
    }

    /**
     * Only an EditText qualifies. It is focused, its whole text is replaced and the cursor is
     * moved to the end. An IME action set in imeOptions, such as search or done, is then
     * performed, which reaches the field's editor-action listener.
     */
    private String type(String name, String text) {
        View view = find(name);
        if (!(view instanceof EditText)) {
            return "no field " + name + " on screen";
        }
        EditText field = (EditText) view;
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        if (action != EditorInfo.IME_ACTION_UNSPECIFIED && action != EditorInfo.IME_ACTION_NONE) {
            field.onEditorAction(action);
        }
        return "ok";
    }

    /**
     * A numeric name skips the drawer (id 0) and is used as a toolbar item id. Any other name is
     * looked up as an id resource of the app; a drawer item with that id must exist and be
     * visible. With no drawer, or an unknown name, the toolbar check follows, and it refuses
     * non-numeric names.
     */
    private String menu(String name) {
        if (front() == null) {
            return "no app on screen";
        }
        View decor = front().getWindow().getDecorView();
        NavigationView drawer = first(decor, NavigationView.class);
        int id = name.matches("\\d+") ? 0 : app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (drawer != null && id != 0) {
            MenuItem item = drawer.getMenu().findItem(id);
            if (item == null || !item.isVisible()) {
                return "no drawer item " + name;
            }
            drawer.getMenu().performIdentifierAction(id, 0);
            return "ok";
        }
        Toolbar toolbar = first(decor, Toolbar.class);
        if (toolbar == null || !name.matches("\\d+") || toolbar.getMenu().findItem(Integer.parseInt(name)) == null) {
            return "no toolbar item " + name;
        }
        toolbar.getMenu().performIdentifierAction(Integer.parseInt(name), 0);
        return "ok";
    }

    /**
     * Depth-first pre-order; unlike find, it also returns hidden views.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends down and up to the front-most window, so a dialog gets the key before the activity
     * under it.
     */
    private String back() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return "no app on screen";
        }
        View window = windows.get(windows.size() - 1);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return "ok";
    }

    /** A fix from the GPS; its speed and bearing come from the fix before, as a receiver works them out. */
    private String gps(double latitude, double longitude, double altitude) {
        // Accuracy is fixed at 5 metres; time comes from the wall clock and elapsed time from
        // SystemClock. Without an altitude word, the altitude stays unset.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        if (!Double.isNaN(altitude)) {
            fix.setAltitude(altitude);
        }
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Speed in m/s is distance in metres times 1000 over the gap in milliseconds; for example,
        // 10 m in 2000 ms gives 5 m/s. The first fix, or one not later than the last, gets no
        // speed or bearing.
        if (lastFix != null && fix.getTime() > lastFix.getTime()) {
            fix.setSpeed(lastFix.distanceTo(fix) * 1000f / (fix.getTime() - lastFix.getTime()));
            fix.setBearing(lastFix.bearingTo(fix));
        }
        lastFix = fix;
        LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Delivers the fix to the app through Robolectric's location manager.
        shadowOf(locationManager).simulateLocation(fix);
        return "ok";
    }
}
