package com.lantarel.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lantarel.startup.R;
import com.lantarel.ui.DownloadRouteActivity;
import com.lantarel.ui.MainActivity;
import com.lantarel.ui.RouteInfoActivity;
import com.lantarel.util.RLog;

import java.util.HashMap;

/**
 * Base of every screen: its toolbar, the module it shows, the arguments shared between modules,
 * and messages. initComponents and initListeners run as soon as the content view is set.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The arguments of the module to show next (route_id, trip_type, language), shared by all screens. */
    public static Bundle bundle;

    /** The module asked for last; MainActivity shows it when it resumes. */
    public static int SELECTED_MODULE;

    public static final int REQUEST_DOWNLOAD = 12;

    /** The module shown now; -1 makes MainActivity show SELECTED_MODULE again. */
    protected int prevModule = -1;

    private Toolbar toolbar;

    private BroadcastReceiver showAdReceiver;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initComponents();
        initListeners();
    }

    protected void initComponents() {
    }

    protected void initListeners() {
    }

    protected void initToolBar(String title, boolean showHomeAsUp) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
        setToolbarTitle(title);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title == null ? "" : title);
        }
    }

    public void enableToolbarShadow(boolean enable) {
        View shadow = findViewById(R.id.toolbar_shadow);
        if (shadow != null) {
            shadow.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * Records the module to show. Route info (5) and download (12) are screens of their own, started
     * with the shared arguments; download is not recorded, so the module under it stays. Other
     * screens than MainActivity close, and MainActivity shows the module when it resumes.
     */
    public void goToModule(int key) {
        Intent extras = new Intent().putExtras(bundle != null ? bundle : new Bundle());
        if (key == 12) {
            startActivityForResult(extras.setClass(this, DownloadRouteActivity.class), REQUEST_DOWNLOAD);
            return;
        }
        SELECTED_MODULE = key;
        if (key == 5) {
            startActivity(extras.setClass(this, RouteInfoActivity.class));
        } else if (!(this instanceof MainActivity)) {
            finish();
        }
    }

    /** Toolbar items carry the code of the module they open; home goes back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            goToModule(item.getItemId());
        }
        return true;
    }

    public void setBundleParam(Bundle params) {
        bundle = params;
    }

    public void setRouteId(String routeId) {
        bundle = new Bundle();
        bundle.putString("route_id", routeId);
    }

    protected void setDefaultBundle() {
        setRouteId(getString(R.string.default_route_id));
    }

    public void showMessage(String message, boolean important) {
        Toast.makeText(this, message, important ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void verboseLog(String tag, String message) {
        RLog.d(tag + " " + message);
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
    }

    public boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    /**
     * Shows the screen's ad banner, a placeholder for the ad service: shown while the device is
     * online, and again on each show-ad broadcast (sent when the network changes).
     */
    protected void initAd(HashMap<String, String> params) {
        final View banner = findViewById(R.id.ad_view);
        showAd(banner);
        showAdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showAd(banner);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver,
                new IntentFilter(getString(R.string.action_show_ad)));
    }

    static void showAd(View banner) {
        ConnectivityManager manager = (ConnectivityManager) banner.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        banner.setVisibility(network != null && network.isConnected() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (showAdReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        }
        super.onDestroy();
    }
}
