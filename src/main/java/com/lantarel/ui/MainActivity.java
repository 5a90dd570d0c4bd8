/*
 * Hosts the app's navigation drawer and switches the content area between module fragments. Drawer
 * items, deep links, back presses and dialog choices all become integer module keys passed to
 * goToModule, which records them in moduleBackStack and picks the fragment, checked drawer item,
 * toolbar title and hidden drawer entries for that key. The route view and record track paths read
 * the inherited bundle plus trip and recording preferences to decide whether to warn, save, upload
 * or discard an ongoing recording before switching. On creation it opens a server session for a
 * stored user, which then refreshes privileges and retries recording uploads that failed earlier;
 * it also queries Play billing for subscriptions at most once a day.
 */
package com.lantarel.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.helper.AlertHelper;
import com.lantarel.helper.ProgressHelper;
import com.lantarel.model.RInfo;
import com.lantarel.model.Response;
import com.lantarel.model.Route;
import com.lantarel.model.RouteRecordRequest;
import com.lantarel.model.UserPreference;
import com.lantarel.model.WayPoint;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseActivity;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.SearchPref;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.TripCustomSettings;
import com.lantarel.util.TripPreference;
import com.lantarel.util.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main activity hosting the navigation drawer and the app modules.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Kept as a field so logout and goToModule can close the drawer after a delay without looking
     * it up again.
     */
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Keys of the modules shown, oldest first; onBackPressed reads the second-to-last entry to
     * decide where back goes, and goToModule skips key 12 when adding.
     */
    public ArrayList<Integer> moduleBackStack = new ArrayList<>();
    private AlertHelper mAlertHelper;
    /**
     * Id of the last drawer item tapped, so the same click handler can read it in both the title
     * check and the switch.
     */
    private int selectedMenu = R.id.nav_home;
    private TextView mUsername, mEmail;

    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms of it
     * closes the activity.
     */
    private long mBackPressed;

    /**
     * When set, takes over back handling from the module back stack; only an open drawer is
     * handled before it.
     */
    protected OnBackPressedListener onBackPressedListener;

    /**
     * Connection to the billing service, created in syncActiveSubscriptions and cleared again in
     * releaseInAppBilling.
     */
    private ServiceConnection mServiceConn;
    private IInAppBillingService mService;
    /**
     * Tells releaseInAppBilling whether bindService was called and unbindService is still owed, so
     * a second release does nothing.
     */
    private boolean mIsBound;
    /**
     * One-shot flag read in onResume: when true, the next resume skips refreshing the user header
     * and reloading the module, then clears it.
     */
    private boolean mSkipLoadingPreviousModule = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup order matters: the start-up module is shown first, so a deep link handled
        // afterwards can replace it with the route view.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        servicesConnected();

        // Only sends the session request when a user id and name are stored; a successful session
        // leads on to privilege refresh and upload retries.
        openLoginSession(MainActivity.class.getName());
        goToModule(getResources().getInteger(R.integer.m_start_up));

        //check if app is opened from deep link url
        checkDeepLinkOpen(getIntent());
        // Runs last and returns at once if subscriptions were synced in the last 24 hours.
        syncActiveSubscriptions();
    }


    /**
     * Returns true only when Google Play services reports SUCCESS; for any other result it returns
     * false, after showing Google's fix-up dialog if the error is one the user can resolve.
     */
    protected boolean servicesConnected() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {

            if (googleApiAvailability.isUserResolvableError(resultCode)) {

                // Request code 1 is passed with the dialog so a result from it can be told apart.
                googleApiAvailability.getErrorDialog(this, resultCode, 1).show();
            }

            return false;
        }

        return true;
    }


    /**
     * Looks for a route id in a deep link URI, first among query values and then among path
     * segments, and opens the first one made only of digits. For example "?id=123" opens route
     * 123, and a path "/route/456" splits into "", "route" and "456" and opens 456. An intent with
     * no data does nothing.
     */
    private void checkDeepLinkOpen(Intent intent) {
        Uri data = intent.getData();

        if (data != null) {
            Uri uri = Uri.parse(data.toString());
            try {
                Set<String> args = uri.getQueryParameterNames();
                // The first parameter whose value is all digits wins; remaining parameters and the
                // path are not checked.
                for (String arg : args) {
                    //Query String or URL Parameter check
                    String val = uri.getQueryParameter(arg);
                    // An empty value is skipped explicitly; a value like "12a" fails isDigitsOnly
                    // and is skipped too.
                    if (!val.isEmpty() && TextUtils.isDigitsOnly(val)) {
                        goToRouteView(val);
                        return;
                    }
                }

                //check if app is opened using a clean url with the route id in its path
                //it has not query part
                String[] paths = uri.getPath().split("/");
                for (int i = 0; i < paths.length; i++) {
                    // The leading "/" makes the first split element empty, which this check skips.
                    if (!paths[i].isEmpty() && TextUtils.isDigitsOnly(paths[i])) {
                        goToRouteView(paths[i]);
                        return;
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Stores the route id, then opens the route view directly when online or when the route is
     * downloaded; offline with no downloaded copy, it shows an alert whose OK button opens the
     * online/offline module instead.
     */
    private void goToRouteView(String val) {
        verboseLog("Deep Link Route Id===", "" + val);
        if (val != null) {
            setRouteId(val);
            // A link to another route while the route view shows must show it anew.
            prevModule = -1;
            // Offline mode only allows routes that getDownloadedStatus reports as completed
            // locally.
            if (!SettingsPref.isOnline(this)) {
                if (!getDownloadedStatus(val)) {
                    new AlertHelper(MainActivity.this).showAlert(MainActivity.this.getString(R.string.get_online_to_view),
                            MainActivity.this.getString(R.string.settings_dialog_ok),
                            new AlertHelper.PositiveCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.goToModule(MainActivity.this.getResources().getInteger(R.integer.m_go_offline_online));
                                }
                            }, false);
                } else {
                    goToModule(getResources().getInteger(R.integer.m_route_view));
                }
            } else {
                goToModule(getResources().getInteger(R.integer.m_route_view));
            }
        }
    }

    /**
     * Queries the route table for rows with is_all_route equal to "2" and the given _id, reading
     * isCompleted. The result follows the last row read: zero gives false, any other value true.
     * No rows or a null cursor give false.
     */
    public boolean getDownloadedStatus(String routeId) {
        String[] arrArgs = new String[2];
        arrArgs[0] = "2";
        arrArgs[1] = routeId;
        Cursor cursor = getContentResolver().query(DBConstant.RO_URI
                , new String[]{"isCompleted"}, "is_all_route = ?  and _id = ?"
                , arrArgs, null);

        boolean isCompleted = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                // A later row overwrites the flag, so with rows 1 then 0 the method returns false.
                if (status == 0) {
                    isCompleted = false;
                    continue;
                }
                isCompleted = true;
            }
            cursor.close();
        }

        return isCompleted;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A deep link arriving while this activity already exists goes through the same check as
        // on creation.
        super.onNewIntent(intent);

        //check if app is opened from deep link url
        checkDeepLinkOpen(intent);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // The toolbar title set here is replaced by each module's own title once goToModule runs.
        initToolBar("Home", false);

        mAlertHelper = new AlertHelper(MainActivity.this);

        drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's hamburger button; syncState below draws the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );

        drawer.addDrawerListener(toggle);

        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Both header views come from the first header of the navigation view and are filled by
        // initLoggedUser.
        mUsername = (TextView) navigationView.getHeaderView(0).findViewById(R.id.name);

        mEmail = (TextView) navigationView.getHeaderView(0).findViewById(R.id.email);


        // Tapping empty space in the root view hides the soft keyboard.
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });
    }

    /**
     * Back handling in priority order: close an open drawer, hand over to a registered listener,
     * go back one module, or require a second press within 2 seconds to exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else if (moduleBackStack.size() > 1) {
            // With a stack of 1, 6, 4 this picks 6; the stack is cleared and goToModule adds 6
            // again, leaving just 6, so the next back press falls through to the exit hint.
            int backToModule = moduleBackStack.get(moduleBackStack.size() - 2);

            moduleBackStack.clear();

            goToModule(backToModule);
        } else {
            // The first press only records the time and shows the hint; super.onBackPressed runs
            // only when the previous press was under 2000 ms ago.
            if (mBackPressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
                return;
            } else {
                showMessage(getString(R.string.info_exit), false);
            }

            mBackPressed = System.currentTimeMillis();
        }
    }

    /**
     * Sets the drawer header and login/logout entries from the stored user preferences. A user
     * counts as signed in only when both "id" and "name" exist; a signed-in user without a hash
     * token is forced back to login.
     */
    private void initLoggedUser() {
        DBAdapter db = new DBAdapter(this);
        UserPreference id = db.getUserPreference("id");
        UserPreference name = db.getUserPreference("name");

        if (id != null && name != null) {
            mUsername.setVisibility(View.VISIBLE);
            mEmail.setVisibility(View.VISIBLE);

            String userName = "";
            if (name != null)
                userName = name.value;
            mUsername.setText(userName);

            UserPreference email = db.getUserPreference("email");
            // A missing email row leaves the previous text in the email view; a present row with a
            // null value shows an empty string.
            if (email != null) {
                String mailId = "";
                if (email.value != null) {
                    mailId = email.value;
                }
                mEmail.setText(mailId);
            }

            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_login).setVisible(false);
            nav_Menu.findItem(R.id.nav_logout).setVisible(true);

            String mToken = com.lantarel.util.UserPreference.getHashToken(this);

            // No hash token means server calls cannot be authenticated, so the stored session is
            // cleared and the login module opens.
            if (mToken == null) {
                forceRedirectUserToLogin();
            }
        } else {
            mUsername.setVisibility(View.GONE);
            mEmail.setVisibility(View.GONE);
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_login).setVisible(true);
            nav_Menu.findItem(R.id.nav_logout).setVisible(false);

            // Signed-out users have the search author index reset to 0.
            SearchPref.setAuthorIndex(this, 0);
        }

    }

    /**
     * Shows the route view drawer entry only while the inherited bundle is non-null, that is, once
     * some route has been opened.
     */
    protected void initRouteView() {

        Menu nav_Menu = navigationView.getMenu();


        if (bundle == null) {
            nav_Menu.findItem(R.id.nav_route_view).setVisible(false);
        } else {
            nav_Menu.findItem(R.id.nav_route_view).setVisible(true);
        }
    }

    /**
     * Closes the drawer, then after 150 ms asks for confirmation. If a started recording is active
     * or paused, a three-way dialog offers going back to it, discarding it and signing out, or
     * cancelling; otherwise a plain yes/no sign-out dialog is shown. Signing out always stops
     * location sharing first and clears preferences only when that reports success.
     */
    private void doLogout() {
        drawer.closeDrawer(GravityCompat.START);
        //stop sharing location first
        //clear all data
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // check if record mode on
                final boolean isRecordMode = TripCustomSettings.isRecordingMode(MainActivity.this)
                        || TripCustomSettings.isRecordingPaused(MainActivity.this);

                boolean isTripYetToStart = TripCustomSettings.isTripYetToStart(MainActivity.this);

                // A trip that is still waiting to start has nothing recorded yet, so it gets the
                // plain sign-out dialog.
                final boolean showRecordedMessage = isRecordMode && !isTripYetToStart;

                //check if recording mode is on
                if (showRecordedMessage) {
                    final String currentRecordTripId = TripPreference.getCurrentTripId(MainActivity.this);

                    mAlertHelper.showAlert(null, getString(R.string.warning_record_sign_out),
                            getString(R.string.common_yes), getString(R.string.no),
                            getString(R.string.settings_dialog_cancel), new AlertHelper.PositiveCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //check if currently in route view
                                    if (MainActivity.this.prevModule != 4) {
                                        //create bundle for route view
                                        if (bundle == null)
                                            setBundle(currentRecordTripId);

                                        bundle.putString("route_id", currentRecordTripId);
                                        //switch back to route view
                                        setRouteViewFragment();
                                    }
                                }
                            }, new AlertHelper.NegativeCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //discard current trip and sign out
                                    stopSharingLocation(new ActionListener() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            Util.resetTrip(MainActivity.this, currentRecordTripId);
                                            clearUserPreference();
                                        }

                                        @Override
                                        public void onFailure(int responseCode) {
                                            verboseLog("stopSharingLocation", "onFailure===" + responseCode);
                                        }
                                    });
                                }
                            }, new AlertHelper.NeutralCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);
                } else {
                    mAlertHelper.showAlert("", getString(R.string.logout_now),
                            getString(R.string.common_yes), getString(R.string.no),
                            new AlertHelper.PositiveCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stopSharingLocation(new ActionListener() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            clearUserPreference();
                                        }

                                        @Override
                                        public void onFailure(int responseCode) {
                                            verboseLog("stopSharingLocation", "onFailure===" + responseCode);
                                        }
                                    });
                                }
                            }, new AlertHelper.NegativeCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);
                }
            }
        }, 150);
    }

    /**
     * Full sign-out: deletes all stored user preferences and both tokens, resets the plus-account
     * and search-criteria dialog flags, refreshes the drawer as signed out and returns to the
     * start-up module.
     */
    private void clearUserPreference() {
        new DBAdapter(this).deleteUserPreference();
        com.lantarel.util.UserPreference.setSessionToken(this, null);
        com.lantarel.util.UserPreference.setHashToken(this, null);
        PreferenceUtil.setNoShowPlusAccountMessageStatus(this, false);
        //enable can show route search criteria dialog
        PreferenceUtil.setCanShowRouteSearchCriteriaDialogStatus(this, true);

        initLoggedUser();
        goToModule(getResources().getInteger(R.integer.m_start_up));
    }

    /**
     * Lighter reset used when the server rejects the session: deletes only the basic user
     * preferences and tokens, refreshes the drawer and opens the login module instead of the
     * start-up module.
     */
    private void clearUserBasicPreference() {
        new DBAdapter(this).deleteUserBasicPreference();
        com.lantarel.util.UserPreference.setSessionToken(this, null);
        com.lantarel.util.UserPreference.setHashToken(this, null);
        initLoggedUser();
        goToModule(getResources().getInteger(R.integer.m_login_register));
    }

    /**
     * Shows a message whose OK button opens the online/offline module; used when a module needs a
     * connection and the app is offline.
     */
    private void goToOnline(final String message) {
        mAlertHelper.showAlert(message, getString(R.string.settings_dialog_ok),
                new AlertHelper.PositiveCallBack() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.goToModule(MainActivity.this.getResources().getInteger(R.integer.m_go_offline_online));
                    }
                }, false);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        hideSoftKeyboard();
        // Handle navigation view item clicks here.
        selectedMenu = item.getItemId();

        // These four entries are excluded because their modules set their own title or, for
        // logout, may not navigate at all.
        if (selectedMenu != R.id.nav_login && selectedMenu != R.id.nav_logout && selectedMenu != R.id.nav_record_track && selectedMenu != R.id.nav_route_view) {
            setToolbarTitle(item.getTitle().toString());
        }


        switch (item.getItemId()) {
            case R.id.nav_home:
                goToModule(getResources().getInteger(R.integer.m_start_up));
                break;
            case R.id.nav_record_track:
                goToModule(getResources().getInteger(R.integer.m_record_track));
                break;
            case R.id.nav_round_trip:
                goToModule(getResources().getInteger(R.integer.m_round_trip));
                break;
            case R.id.nav_go_to_route:
                goToModule(getResources().getInteger(R.integer.m_go_to_route));
                break;
            case R.id.nav_route_over_view:
                goToModule(getResources().getInteger(R.integer.m_route_overview));
                break;
            // The ongoing trip type is written into the bundle first so setRouteViewFragment can
            // choose between the route view and the record view.
            case R.id.nav_route_view:
                //set trip type in bundle

                setTripTypeInBundle(TripPreference.getOnGoingTripType(this));
                goToModule(getResources().getInteger(R.integer.m_route_view));
                break;
            case R.id.nav_route_list:
                goToModule(getResources().getInteger(R.integer.m_route_list));
                break;
            case R.id.nav_last_viewed:
                goToModule(getResources().getInteger(R.integer.m_last_viewed_routes));
                break;
            case R.id.nav_go_premium:
                goToModule(getResources().getInteger(R.integer.m_go_premium));
                break;
            case R.id.nav_code:
                goToModule(getResources().getInteger(R.integer.m_content_code));
                break;

            case R.id.nav_online:
                goToModule(getResources().getInteger(R.integer.m_go_offline_online));
                break;

            case R.id.nav_general:
                goToModule(getResources().getInteger(R.integer.m_info));
                break;
            case R.id.nav_login:
                goToModule(getResources().getInteger(R.integer.m_login_register));
                break;
            case R.id.nav_logout:
                doLogout();
                break;
            case R.id.nav_settings:
                goToModule(getResources().getInteger(R.integer.m_settings));
                break;
        }
        // Returning true marks the tapped item as the selected entry in the drawer.
        return true;
    }

    /**
     * Pass null to return back handling to the module back stack.
     */
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Central module switch. After the inherited goToModule runs, the key is logged and pushed on
     * the back stack, unless it is 12. If prevModule already equals SELECTED_MODULE it only closes
     * the drawer, so a module is not rebuilt when chosen twice. Otherwise each key sets its
     * fragment, checked drawer entry, title and hidden entries, the drawer closes after 350 ms,
     * and prevModule is updated to SELECTED_MODULE.
     */
    @Override
    public void goToModule(int key) {
        super.goToModule(key);
        verboseLog("goToModule MainActivity", "" + key);

        //module 12 is not kept in the back stack
        if (key != 12) {
            moduleBackStack.add(key);
        }

        // Shadow is turned on for every module here; only the go premium case turns it off again.
        enableToolbarShadow(true);

        // Dialog dismiss listeners set prevModule to -1 so that choosing the same module again
        // passes this check and reaches the switch.
        if (prevModule == SELECTED_MODULE) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        switch (key) {
            case 1:
                setFragment(HomeFragment.newInstance());
                navigationView.setCheckedItem(R.id.nav_home);

                setToolbarTitle(getResources().getString(R.string.m_start_up_title));

                excludeMenu(getResources().getIntArray(R.array.m_start_up_exclude_drawer));
                break;
            case 2:
                setFragment(InfoFragment.newInstance());
                navigationView.setCheckedItem(R.id.nav_general);

                setToolbarTitle(getResources().getString(R.string.m_info_title));

                excludeMenu(getResources().getIntArray(R.array.m_info_exclude_drawer));
                break;
            case 3:
                setFragment(RouteOverViewFragment.newInstance());
                navigationView.setCheckedItem(R.id.nav_route_over_view);

                setToolbarTitle(getResources().getString(R.string.m_route_overview_title));

                excludeMenu(getResources().getIntArray(R.array.m_route_overview_exclude_drawer));
                break;
            case 4:
                //check if current recording mode on
                routeView();
                break;
            case 6:
                setFragment(RouteListFragment.newInstance());
                navigationView.setCheckedItem(R.id.nav_route_list);

                setToolbarTitle(getResources().getString(R.string.m_route_list_title));

                excludeMenu(getResources().getIntArray(R.array.m_route_list_exclude_drawer));
                break;
            case 7:
            // Keys 7 and 51 both open route search, which needs a connection; offline they show
            // the online prompt instead and no drawer entry is checked.
            case 51:
                if (!SettingsPref.isOnline(this)) {
                    goToOnline(getString(R.string.search_module_not_available));
                } else {
                    setFragment(RouteSearchFragment.newInstance());

                    setToolbarTitle(getResources().getString(R.string.m_route_search_title));

                    excludeMenu(getResources().getIntArray(R.array.m_route_search_exclude_drawer));
                }
                break;
            case 8:
                // Settings receives prevModule so it knows which module it was opened from.
                setFragment(SettingsFragment.newInstance(prevModule));
                navigationView.setCheckedItem(R.id.nav_settings);

                setToolbarTitle(getResources().getString(R.string.m_settings_title));

                excludeMenu(getResources().getIntArray(R.array.m_settings_exclude_drawer));
                break;
            case 9:
                setFragment(OnlineOfflineFragment.newInstance());
                navigationView.setCheckedItem(R.id.nav_online);

                setToolbarTitle(getResources().getString(R.string.m_go_offline_online_title));

                excludeMenu(getResources().getIntArray(R.array.m_go_offline_online_exclude_drawer));
                break;
            case 10:
                // Content codes need a connection; offline only the online prompt appears.
                if (SettingsPref.isOnline(this)) {

                    setFragment(ContentCodeFragment.newInstance());
                    navigationView.setCheckedItem(R.id.nav_code);

                    setToolbarTitle(getResources().getString(R.string.m_content_code_title));

                    excludeMenu(getResources().getIntArray(R.array.m_content_code_exclude_drawer));
                } else {
                    goToOnline(getString(R.string.content_code_not_available));
                }
                break;
            case 13:
                setFragment(LastViewedFragment.newInstance());
                navigationView.setCheckedItem(R.id.nav_last_viewed);

                setToolbarTitle(getResources().getString(R.string.m_last_viewed_routes_title));

                excludeMenu(getResources().getIntArray(R.array.m_last_viewed_routes_exclude_drawer));
                break;
            case 14:
                setFragment(GoToRouteFragment.newInstance());
                navigationView.setCheckedItem(R.id.nav_go_to_route);

                setToolbarTitle(getResources().getString(R.string.m_go_to_route_title));

                excludeMenu(getResources().getIntArray(R.array.m_go_to_route_exclude_drawer));
                break;
            case 15:
                setFragment(PlanRoundTripFragment.newInstance());
                navigationView.setCheckedItem(R.id.nav_round_trip);

                setToolbarTitle(getResources().getString(R.string.m_round_trip_title));

                excludeMenu(getResources().getIntArray(R.array.m_round_trip_exclude_drawer));
                break;
            case 11:
                // After a successful login the drawer header and login/logout entries are
                // refreshed through initLoggedUser.
                setFragment(LoginFragment.newInstance(new LoginFragment.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        initLoggedUser();
                    }
                }));
                navigationView.setCheckedItem(R.id.nav_login);

                setToolbarTitle(getResources().getString(R.string.m_login_register_title));

                excludeMenu(getResources().getIntArray(R.array.m_login_register_exclude_drawer));
                break;
            case 16:
                //for go premium module the background content not needed.
                //so we hide the shadow view
                enableToolbarShadow(false);
                setFragment(GoPremiumFragment.newInstance());
                navigationView.setCheckedItem(R.id.nav_go_premium);

                setToolbarTitle(getResources().getString(R.string.m_go_premium_title));

                excludeMenu(getResources().getIntArray(R.array.m_go_premium_exclude_drawer));
                break;
            case 17: {

                boolean isTripYetToStart = TripCustomSettings.isTripYetToStart(this);

                // Same test as in doLogout: a recording that is active or paused and has actually
                // started triggers the warning instead of opening a fresh record view.
                final boolean showRecordedMessage = (TripCustomSettings.isRecordingMode(this) ||
                        TripCustomSettings.isRecordingPaused(this)) && !isTripYetToStart;
                //show messages recording is on or go to record view
                if (showRecordedMessage) {
                    // Shared by both dialogs below so that closing either one lets this module be
                    // chosen again.
                    final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            MainActivity.this.prevModule = -1;
                        }
                    };
                    // Created only if missing; the Continue button then sets route_id to the
                    // current trip before showing it.
                    if (bundle == null)
                        setBundle(TripPreference.getCurrentTripId(MainActivity.this));

                    //show active recording
                    mAlertHelper.showAlert(null, getString(R.string.warning_ongoing_record),
                            getString(R.string.label_continue), getString(R.string.label_start_new),
                            getString(R.string.settings_dialog_cancel), new AlertHelper.PositiveCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bundle.putString("route_id", TripPreference.getCurrentTripId(MainActivity.this));
                                    setRouteViewFragment();
                                }
                            }, new AlertHelper.NegativeCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //show warning message before start a new recording
                                    mAlertHelper.showAlert(null, getString(R.string.warning_current_recording_cancelled),
                                            getString(R.string.common_yes), getString(R.string.no),
                                            new AlertHelper.PositiveCallBack() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    String currentRecordTripId = TripPreference.getCurrentTripId(MainActivity.this);
                                                    saveLastRecordedTrip(currentRecordTripId, false);
                                                }
                                            }, new AlertHelper.NegativeCallBack() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    //delete current recording
                                                    Util.resetTrip(MainActivity.this, TripPreference.getCurrentTripId(MainActivity.this));
                                                    resetAutoPanBearingStatus();
                                                    //start new recording
                                                    setRecordTrackFragment(null);
                                                }
                                            }, true).setOnDismissListener(onDismissListener);
                                }
                            }, new AlertHelper.NeutralCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);

                    // Set on the first dialog as well, since Cancel or tapping outside dismisses
                    // it without calling any other handler.
                    mAlertHelper.getAlertDialog().setOnDismissListener(onDismissListener);

                } else {
                    setRecordTrackFragment(null);
                }
                break;
            }
            // Key 50 forwards to the online/offline module, so both 50 and that key end up pushed
            // on the back stack.
            case 50:
                goToModule(getResources().getInteger(R.integer.m_go_offline_online));
                break;
            default:
                break;
        }

        // Closing the drawer is delayed 350 ms so the fragment change starts before the drawer
        // slides away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.closeDrawer(GravityCompat.START);
            }
        }, 350);

        // Key 12 leaves prevModule unchanged, matching its absence from the back stack.
        if (key != 12) {
            prevModule = SELECTED_MODULE;
        }
    }

    /**
     * Decides what to do before showing the route in the bundle. The local isTripYetToStart holds
     * the negation of the preference, so true here means the trip has started. A started recording
     * plus a different requested route shows the continue/start-new dialog and returns; a started
     * recording plus the same route shows the current trip. With no active recording, a started
     * trip for another route is reset first, and a not-yet-started trip only resets auto-pan.
     */
    private void routeView() {
        boolean isTripYetToStart;
        if (bundle != null && bundle.containsKey("route_id")) {
            isTripYetToStart = !TripCustomSettings.isTripYetToStart(MainActivity.this);
            final boolean showRecordedMessage = (TripCustomSettings.isRecordingMode(this)
                    || TripCustomSettings.isRecordingPaused(this)) && isTripYetToStart;
            // Compares the requested route_id with the stored trip id, deciding whether the
            // request concerns the trip being recorded.
            boolean isTripCurrentOne = TripCustomSettings.isTripIdMatching(this, bundle.getString("route_id"));
            if (showRecordedMessage) {
                //another route is requested while a recording is ongoing
                if (!isTripCurrentOne) {
                    final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            MainActivity.this.prevModule = -1;
                        }
                    };

                    mAlertHelper.showAlert(null, getString(R.string.warning_ongoing_record),
                            getString(R.string.label_continue), getString(R.string.label_start_new),
                            getString(R.string.settings_dialog_cancel), new AlertHelper.PositiveCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Continue replaces the requested route with the recording so
                                    // the user returns to it.
                                    bundle.putString("route_id", TripPreference.getCurrentTripId(MainActivity.this));
                                    setRouteViewFragment();
                                }
                            }, new AlertHelper.NegativeCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //show warning message before start a new recording
                                    mAlertHelper.showAlert(null, getString(R.string.warning_current_recording_cancelled),
                                            getString(R.string.common_yes), getString(R.string.no),
                                            new AlertHelper.PositiveCallBack() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //user need to save the recording
                                                    //quit sharing location first
                                                    dialog.dismiss();
                                                    // Both answers stop location sharing first; true
                                                    // saves and uploads the recording, false deletes it,
                                                    // and either way the route view follows.
                                                    proceedAfterQuitSharingLocation(true);
                                                }
                                            }, new AlertHelper.NegativeCallBack() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //user confirm to delete current recording
                                                    //quit sharing location first
                                                    dialog.dismiss();
                                                    proceedAfterQuitSharingLocation(false);
                                                }
                                            }, true).setOnDismissListener(onDismissListener);
                                }
                            }, new AlertHelper.NeutralCallBack() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);

                    mAlertHelper.getAlertDialog().setOnDismissListener(onDismissListener);
                    return;
                }else{
                    // The same route was requested, so route_id is set to the stored trip id
                    // before the fragment is shown below.
                    bundle.putString("route_id", TripPreference.getCurrentTripId(MainActivity.this));
                }

            }else if(isTripYetToStart && !isTripCurrentOne){
                //user deleted current recording from record view
                resetAutoPanBearingStatus();
                Util.resetTrip(MainActivity.this, TripPreference.getCurrentTripId(MainActivity.this));
            }else if(!isTripYetToStart){
                resetAutoPanBearingStatus();
            }
            setRouteViewFragment();
        }
    }

    /**
     * Stops location sharing and then saves or discards the recording. If the stop request fails,
     * the sharing preferences are cleared locally and the save or discard still goes ahead, so the
     * user is never stuck in the dialog.
     */
    private void proceedAfterQuitSharingLocation(final boolean isSave) {
        //stop location sharing
        stopSharingLocation(new ActionListener() {
            @Override
            public void onSuccess(Object object) {
                saveRecordOrProceed(isSave);
            }

            @Override
            public void onFailure(int responseCode) {
                //reset location sharing
                resetLocationSharingStatus();
                saveRecordOrProceed(isSave);
            }
        });
    }

    /**
     * A group id of -1 makes isLocationSharingEnabled return false afterwards.
     */
    private void resetLocationSharingStatus() {
        TripPreference.setShareWithStatus(this, false);
        TripPreference.setShareWithGroupId(this, -1L);
        TripPreference.setShareGroupName(this, null);
    }

    /**
     * true uploads the current trip and lets saveLastRecordedTrip open the route view afterwards;
     * false deletes the trip, resets auto-pan and map orientation, and opens the route view at
     * once.
     */
    private void saveRecordOrProceed(boolean isSave) {
        if (isSave) {
            saveLastRecordedTrip(TripPreference.getCurrentTripId(MainActivity.this), false);
        } else {
            Util.resetTrip(MainActivity.this, TripPreference.getCurrentTripId(MainActivity.this));
            resetAutoPanBearingStatus();
            setRouteViewFragment();
        }
    }

    /**
     * method to set trip type to bundle
     */
    void setTripTypeInBundle(int tripType) {
        // Requires the bundle to exist; the route view drawer entry that calls this is only
        // visible while it does, and startRouteView and startRouteInfo create it just before.
        bundle.putInt("trip_type", tripType);
    }

    /**
     * Loads the active route row for routeId, sets its id and uploads it through
     * saveRecordedRoute. For a normal save, success resets auto-pan and opens the route view, a
     * 401 forces a new login, and any other failure or exception still opens the route view. A
     * retry (isRetry true) changes no screen.
     */
    private void saveLastRecordedTrip(String routeId, final boolean isRetry) {
        try {
            Cursor cursor = getContentResolver().query(DBConstant.ACTIVE_ROUTE_URI,
                    new String[0], "_id = ?",
                    new String[]{routeId}, null);
            DBAdapter db = new DBAdapter(MainActivity.this);
            // If no route can be read from the cursor, the route.id assignment throws and the
            // catch below handles it like a failed upload.
            Route route = db.getActiveRecordRouteInfo(cursor);
            route.id = routeId;
            saveRecordedRoute(isRetry, db, route, new ActionListener() {
                @Override
                public void onSuccess(Object object) {
                    if (!isRetry) {
                        resetAutoPanBearingStatus();
                        setRouteViewFragment();
                    }
                }

                @Override
                public void onFailure(int responseCode) {
                    if (!isRetry) {
                        if (responseCode == 401) {
                            forceRedirectUserToLogin();
                        } else {
                            setRouteViewFragment();
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (!isRetry) {
                setRouteViewFragment();
            }
        }
    }


    /**
     * Called when the server rejects the session: shows an upload error toast, then clears the
     * basic user data and opens the login module.
     */
    public void forceRedirectUserToLogin() {
        //we need to log out current user
        Toast.makeText(this, R.string.error_route_recording_upload, Toast.LENGTH_LONG).show();

        //move on login module
        clearUserBasicPreference();
    }

    /**
     * Turns auto-pan off in both preference stores and sets map orientation to 0, so a new route
     * opens unrotated and not following the user.
     */
    private void resetAutoPanBearingStatus() {
        TripPreference.setAutoPanStatus(this, false);
        //also change on shared preference
        SettingsPref.setAutoPanStatus(MainActivity.this, false);
        SettingsPref.setMapOrientation(MainActivity.this, 0);
    }

    /**
     * Copies the ongoing trip type into the bundle when one exists, then shows the record view for
     * trip type 3 and the route view for any other type. A null bundle is passed on as null.
     */
    private void setRouteViewFragment() {
        int routeType = TripPreference.getOnGoingTripType(this);

        //store the ongoing trip type in bundle
        if (bundle != null) {
            bundle.putInt("trip_type", routeType);
        }

        //trip type 3 opens the record track fragment
        if (routeType != 3) {
            setFragment(RouteViewFragment.newInstance(bundle));
            navigationView.setCheckedItem(R.id.nav_route_view);

            setToolbarTitle(getResources().getString(R.string.m_route_view_title));

            excludeMenu(getResources().getIntArray(R.array.m_route_view_exclude_drawer));
        } else {
            setRecordTrackFragment(bundle);
        }
    }

    /**
     * method to set record track fragment
     */
    private void setRecordTrackFragment(Bundle args) {
        setFragment(RecordViewFragment.newInstance(args));
        navigationView.setCheckedItem(R.id.nav_record_track);

        setToolbarTitle(getResources().getString(R.string.m_record_track_title));

        excludeMenu(getResources().getIntArray(R.array.m_record_track_exclude_drawer));
    }

    /**
     * On each resume, unless the skip flag is set, the drawer header is refreshed and the selected
     * module is shown again if it differs from prevModule; the skip flag is cleared after use.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isSkipLoadingPreviousModule()) {
            setSkipLoadingPreviousModule(false);
        } else {
            initLoggedUser();

            if (SELECTED_MODULE != prevModule) {
                goToModule(SELECTED_MODULE);
            }
        }


    }

    /**
     * After 400 ms, re-shows every drawer item except login, logout and route view, whose
     * visibility initLoggedUser and initRouteView manage, and then hides the items listed for the
     * current module. Showing all first makes sure items hidden by the previous module reappear.
     */
    private void excludeMenu(final int[] excludedMenu) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Menu menu = MainActivity.this.navigationView.getMenu();

                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getItemId() != R.id.nav_login && menu.getItem(i).getItemId() != R.id.nav_logout &&
                            menu.getItem(i).getItemId() != R.id.nav_route_view)
                        menu.getItem(i).setVisible(true);
                }

                ModuleConfig.excludeDrawerItem(menu, excludedMenu);
            }
        }, 400);
    }


    /**
     * Starts a new bundle for the route, adds the trip type and opens the route view module.
     */
    public void startRouteView(String route_id, int tripType) {
        setBundle(route_id);
        setTripTypeInBundle(tripType);
        goToModule(getResources().getInteger(R.integer.m_route_view));
    }

    /**
     * Same as startRouteView but with trip type 0 and the route info module.
     */
    public void startRouteInfo(String route_id) {
        setBundle(route_id);
        setTripTypeInBundle(0);
        goToModule(getResources().getInteger(R.integer.m_route_info));
    }

    /**
     * Always builds a new Bundle holding only route_id, so any trip_type set earlier is dropped
     * until set again.
     */
    private void setBundle(String route_id) {
        Bundle args = new Bundle();
        args.putString("route_id", route_id);
        setBundleParam(args);
    }

    /**
     * Uploads a recorded route when it has more than 2 waypoints and a user id is stored;
     * otherwise the local trip is deleted and the listener gets 406. For example, a route with
     * exactly 2 waypoints is discarded, not uploaded. A supplied DBAdapter is reused, else a new
     * one is made. Success requires both a non-401 status and Util.isAuthorizedRequest; only then
     * is the local trip deleted before onSuccess, and any other completed response is reported as
     * 401.
     */
    protected void saveRecordedRoute(boolean isRetry, @Nullable final DBAdapter db, @NonNull final Route currentRoute, @Nullable final ActionListener mActionListener) {
        DBAdapter activeDb;

        if (db != null)
            activeDb = db;
        else
            activeDb = new DBAdapter(this);

        final List<WayPoint> wayPoints = activeDb.getWayPoints(currentRoute.id);

        UserPreference userId = activeDb.getUserPreference("id");

        //check if user still is login or not
        //upload recording route to backend server
        if (wayPoints != null && wayPoints.size() > 2 && userId != null) {
            final RouteRecordRequest record = getRouteRecordRequest(currentRoute, userId, wayPoints, activeDb);

            //upload trace or route info not found
            if (record.wayPoints == null) {
                if (mActionListener != null) {
                    //reset trip as it is invalid
                    Util.resetTrip(MainActivity.this, currentRoute.id);
                    mActionListener.onFailure(HttpURLConnection.HTTP_NOT_ACCEPTABLE);
                }
                return;
            }

            // The sync history row is written before the request, so recordedRouteRetryPolicy can
            // find this route again if the upload does not complete.
            activeDb.insertOrUpdateRecordingSyncHistory(currentRoute.id);

            final ProgressHelper progressHelper = new ProgressHelper(this);
            // Retries run in the background without a progress dialog.
            if (!isRetry) {
                progressHelper.show(getString(R.string.please_wait), false);
            }
            final MainActivity context = this;

            new ApiManager<>(MainActivity.this, new ApiManager.APIResponse() {
                @Override
                public void onBegin(int apiRequestCode) {

                }

                @Override
                public void onCompleted(Response response, int apiRequestCode) {
                    Log.i("SAVE_ROUTE_ON_SUCCESS", response.getApiResponse().toString());
                    progressHelper.dismiss();
                    if (mActionListener != null) {
                        if (response.getHttpStatusCode() != HttpURLConnection.HTTP_UNAUTHORIZED &&
                                Util.isAuthorizedRequest(response.getApiResponse())) {

                            //delete trip after successfully store on server
                            Util.resetTrip(context, currentRoute.id);

                            mActionListener.onSuccess(response.getApiResponse());
                        } else {
                            mActionListener.onFailure(HttpURLConnection.HTTP_UNAUTHORIZED);
                        }
                    }

                }

                @Override
                public void onError(Response response, int apiRequestCode) {
                    // Network or server errors report the response's HTTP status and keep the
                    // local trip for a later retry.
                    verboseLog("SAVE_ROUTE_ON_ERROR", response.getErrorMessage());
                    progressHelper.dismiss();
                    if (mActionListener != null) {
                        mActionListener.onFailure(response.getHttpStatusCode());
                    }
                }
            }, ApiManager.SAVE_RECORDED_ROUTE).execute(record);
        } else {
            //reset trip automatically
            Util.resetTrip(this, currentRoute.id);

            //trace data can not be uploaded response code 406
            if (mActionListener != null)
                mActionListener.onFailure(HttpURLConnection.HTTP_NOT_ACCEPTABLE);
        }
    }

    /**
     * Builds the upload payload from the route, the stored user id and its waypoints. Creator,
     * version "1.1" and language "en" are fixed; name and description pass through Util.getName
     * only when present; trip type comes from the local route info or defaults to 0; the route
     * type id is parsed as an int only when the route has a type with an id.
     */
    @NonNull
    private RouteRecordRequest getRouteRecordRequest(Route currentRoute, UserPreference userId, List<WayPoint> wayPoints, DBAdapter activeDb) {
        RouteRecordRequest record = new RouteRecordRequest();
        record.routeId = currentRoute.id;
        record.authorId = userId.value;
        record.creator = getString(R.string.app_name);
        record.version = "1.1";
        if (currentRoute.name != null)
            record.name = Util.getName(currentRoute.name);
        if (currentRoute.description != null)
            record.description = Util.getName(currentRoute.description);
        record.language = "en";
        RInfo rInfo = activeDb.getRouteInfo(currentRoute.id);
        record.tripType = rInfo != null ? rInfo.tripType : 0;

        //get route type
        if (currentRoute.type != null && currentRoute.type.id != null)
            record.routeTypeId = Integer.parseInt(currentRoute.type.id);

        record.wayPoints = wayPoints;

        return record;
    }

    /**
     * Re-uploads each recording the database lists as not synced, in retry mode so no dialogs or
     * navigation appear; called after the privilege refresh succeeds.
     */
    private void recordedRouteRetryPolicy() {
        DBAdapter db = new DBAdapter(this);
        List<String> failedSyncRecordedRouteIds = db.getRecordedRoutesFailedSyncWithBackend();

        for (String recordedRouteId : failedSyncRecordedRouteIds) {
            Log.i("recordedRouteRetry==", recordedRouteId);
            //upload recording to backend as part of retry
            saveLastRecordedTrip(recordedRouteId, true);
        }
    }

    /**
     * Binds to the Play billing service at most once per 24 hours of elapsed time. For example, a
     * last sync 30 hours ago gives hoursDiff 30 and binds, while 5 hours gives 5 and returns. The
     * timestamp is only updated when purchases are found, so with none the next start queries
     * again.
     */
    private void syncActiveSubscriptions() {
        long lastSyncTimeStamp = PreferenceUtil.getLastSubscriptionDataSyncTime(this);
        long hoursDiff = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastSyncTimeStamp);

        if (hoursDiff < 24) {
            verboseLog("syncActiveSubscriptions", "SKIP===" + hoursDiff);
            return;
        }

        verboseLog("syncActiveSubscriptions", "BEGIN===");

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // The purchases query starts only once the binder has arrived, from this callback.
                mService = IInAppBillingService.Stub.asInterface(service);

                onSubscriptionServiceBind();
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the implicit bind intent to the Play Store app.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // Marked bound right after bindService so releaseInAppBilling will unbind it.
        mIsBound = true;
    }

    /**
     * Sends a stop-sharing request for the stored user. Without a stored user the listener gets
     * onSuccess(null) at once and no request is made. On success the sharing preferences are
     * cleared; on error it only fails when sharing is still enabled locally, otherwise the error
     * is treated as success.
     */
    private void stopSharingLocation(final ActionListener actionListener) {
        final DBAdapter db = new DBAdapter(this);
        UserPreference user = db.getUserPreference("id");
        if (user == null) {
            actionListener.onSuccess(null);
            return;
        }

        final ProgressHelper progressHelper = new ProgressHelper(this);

        long uId = Long.parseLong(user.value);
        new ApiManager<>(this, new ApiManager.APIResponse() {
            @Override
            public void onCompleted(Response response, int apiRequestCode) {
                progressHelper.dismiss();
                resetLocationSharingStatus();

                actionListener.onSuccess(response);
            }

            @Override
            public void onError(Response response, int apiRequestCode) {
                progressHelper.dismiss();
                // An error matters only if a group is still set; with no group there is nothing
                // left to stop, so the caller continues.
                if (isLocationSharingEnabled()) {
                    showMessage(response.getErrorMessage(), false);

                    actionListener.onFailure(response.getErrorCode());
                } else {
                    actionListener.onSuccess(response);
                }
            }

            @Override
            public void onBegin(int apiRequestCode) {
                progressHelper.show(getString(R.string.please_wait), false);
            }
        }, ApiManager.STOP_SHARING_LOCATION).execute(uId);
    }

    /**
     * A group id above 0 means sharing is on; the -1 stored by resetLocationSharingStatus means
     * off.
     */
    private boolean isLocationSharingEnabled() {
        long shareWithGroupId = TripPreference.getShareWithGroupId(this);

        return shareWithGroupId > 0;
    }


    /**
     * Starts the session chain only for a user with stored id and name; the last-session flag is
     * set false first and becomes true only when the session call succeeds.
     */
    public void openLoginSession(String tag) {
        DBAdapter db = new DBAdapter(this);

        UserPreference id = db.getUserPreference("id");
        UserPreference name = db.getUserPreference("name");

        //request priv info and create private session
        if (id != null && name != null) {
            verboseLog("openLoginSession===", tag);

            com.lantarel.util.UserPreference.setLastPrivateSessionOpenStatus(this, false);
            openLoginSessionWhenAppStarts(db);
        }

    }

    /**
     * Opens a private session on the server; on success it marks the session open and continues
     * with refreshUserPrivilege using the same DBAdapter.
     */
    private void openLoginSessionWhenAppStarts(final DBAdapter db) {
        // Create private session call
        new ApiManager<>(this, new ApiManager.APIResponse() {
            @Override
            public void onBegin(int apiRequestCode) {

            }

            @Override
            public void onCompleted(Response response, int apiRequestCode) {
                com.lantarel.util.UserPreference.setLastPrivateSessionOpenStatus(MainActivity.this, true);
                verboseLog("openLoginSessionWhenAppStarts===", "Success");
                //refresh user privilege info
                refreshUserPrivilege(db);
            }

            @Override
            public void onError(Response response, int apiRequestCode) {
                verboseLog("openLoginSessionWhenAppStarts===", "Failed");
                com.lantarel.util.UserPreference.setLastPrivateSessionOpenStatus(MainActivity.this, false);
            }

        }, ApiManager.SIGN_IN_TO_SESSION).execute();
    }

    /**
     * Fetches the user's privileges with request code 11 and the stored user id, stores them
     * through SaveUserAsync, clears the privilege refresh flag and then retries unsynced
     * recordings. The retries are started only after this call succeeds.
     */
    private void refreshUserPrivilege(final DBAdapter db) {
        //update new privilege information
        new ApiManager<>(this, new ApiManager.APIResponse() {
            @Override
            public void onBegin(int apiRequestCode) {

            }

            @Override
            public void onCompleted(Response response, int apiRequestCode) {
                verboseLog("openLoginSession===", "Success");

                //save user
                new SaveUserAsync().execute(response.getApiResponse().toString());
                PreferenceUtil.savePrivilegeRefreshStatus(MainActivity.this, false);

                recordedRouteRetryPolicy();
            }

            @Override
            public void onError(Response response, int apiRequestCode) {
                verboseLog("openLoginSession===", "Failed");
            }
        }, 11).execute(db.getUserPreference("id").value);
    }


    /**
     * Runs the subscriptions query off the main thread, stores the purchase data list's string
     * form with the current time when the list is not empty, and unbinds the service in every
     * outcome.
     */
    @SuppressLint("StaticFieldLeak")
    private void onSubscriptionServiceBind() {
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                try {
                    // Asks billing API version 3 for this package's "subs" purchases with no
                    // continuation token, so only the first page is read.
                    return mService.getPurchases(3,
                            MainActivity.this.getPackageName(), "subs", null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bundle o) {
                super.onPostExecute(o);

                // A missing RESPONSE_CODE reads as 1 and counts as failure; only 0 is accepted.
                if (o != null && o.getInt("RESPONSE_CODE", 1) == 0) {
                    ArrayList<String> productIdArr = o.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if (productIdArr != null && productIdArr.size() > 0) {
                        PreferenceUtil.saveSubscriptionDataJSON(MainActivity.this, productIdArr.toString());

                        PreferenceUtil.setLastSubscriptionDataSyncTime(MainActivity.this, System.currentTimeMillis());
                    }
                }

                releaseInAppBilling();
            }
        }.execute();
    }

    /**
     * Unbinds and clears the connection fields once; later calls find mIsBound false and do
     * nothing.
     */
    private void releaseInAppBilling() {
        if (mIsBound) {
            unbindService(mServiceConn);
            mService = null;
            mServiceConn = null;
            mIsBound = false;
        }
    }

    /**
     * Returns the fragment currently placed in the content container, or null when none is.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Implemented by screens that need their own back behavior and registered through
     * setOnBackPressedListener.
     */
    interface OnBackPressedListener {
        void doBack();
    }

    /**
     * Callback for the upload and stop-sharing flows; failure codes are HTTP statuses such as 401
     * for a rejected session or 406 for a recording that cannot be uploaded.
     */
    interface ActionListener {
        void onSuccess(Object object);

        void onFailure(int responseCode);
    }


    /**
     * Parses the privilege response in the background and stores the privileges as one
     * space-separated string under the "privileges" key; for example ["a","b"] is stored as "a b".
     * An empty list stores nothing, and any parse or database error is only printed.
     */
    public class SaveUserAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject json = new JSONObject(params[0]);
                JSONObject userData = json.getJSONObject("result");

                DBAdapter db = new DBAdapter(MainActivity.this);

                UserPreference user = new UserPreference();


                StringBuilder privilegesBuilder = new StringBuilder();
                JSONArray privileges = userData.getJSONArray("privileges");
                for (int i = 0; i < privileges.length(); i++) {
                    privilegesBuilder.append(privileges.get(i)).append(" ");
                }

                // Skipping an empty builder keeps an earlier stored privileges value instead of
                // overwriting it with an empty string.
                if (privilegesBuilder.length() > 0) {
                    user.key = "privileges";
                    user.value = privilegesBuilder.toString().trim();
                    db.insertOrUpdateUserPreference(user);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
        }
    }

    public boolean isSkipLoadingPreviousModule() {
        return mSkipLoadingPreviousModule;
    }

    /**
     * Set true before leaving for a screen whose return should not reload the module; onResume
     * clears it again.
     */
    public void setSkipLoadingPreviousModule(boolean mSkipLoadingPreviousModule) {
        this.mSkipLoadingPreviousModule = mSkipLoadingPreviousModule;
    }
}
