/*
 * Gives module fragments hooks that run once their view exists, plus helpers for messages, the
 * progress bar, the keyboard, the ad banner and restarting the app. Message helpers check for an
 * activity first. The ad receiver registered by initAd stays registered until onDestroyView.
 */
package com.lantarel.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lantarel.startup.R;
import com.lantarel.util.RLog;

import java.util.HashMap;

/**
 * Base of every module screen. initComponents and initListeners run once the view is created.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set only by initAd. Null means there is nothing to unregister.
     */
    private BroadcastReceiver showAdReceiver;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view is created, so subclasses can look up views in it. Components are
        // set up before listeners.
        initComponents(view);
        initListeners();
    }

    protected void initComponents(View view) {
    }

    protected void initListeners() {
    }

    /** Shows the ad banner in the view, as BaseActivity.initAd does for a screen. */
    protected void initAd(View root, HashMap<String, String> params) {
        final View banner = root.findViewById(R.id.ad_view);
        BaseActivity.showAd(banner);
        // Each broadcast checks the network again and shows or hides the same banner.
        showAdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BaseActivity.showAd(banner);
            }
        };
        // Registered through the activity's LocalBroadcastManager, so initAd needs the fragment to
        // be attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showAdReceiver,
                new IntentFilter(getString(R.string.action_show_ad)));
    }

    @Override
    public void onDestroyView() {
        // Cleared after unregistering, so a later view can register again and a second
        // onDestroyView does nothing.
        if (showAdReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(showAdReceiver);
            showAdReceiver = null;
        }
        super.onDestroyView();
    }

    public void showMessage(String message, boolean important) {
        // Toasts are dropped while the fragment has no activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, important ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(int messageId, boolean important) {
        // The check comes before getString, which needs the fragment's resources.
        if (getActivity() != null) {
            showMessage(getString(messageId), important);
        }
    }

    public void verboseLog(String tag, String message) {
        RLog.d(tag + " " + message);
    }

    protected void showProgressBar(boolean show) {
        // Does nothing when the view is gone or the layout has no progressBar.
        View progressBar = getView() == null ? null : getView().findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void hideSoftKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Starts the app anew, so that a changed language applies to every screen. */
    protected void restartApplication() {
        Activity activity = getActivity();
        Intent start = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // NEW_TASK with CLEAR_TASK closes the task's existing screens, so the launch screen starts
        // fresh. The activity must still be present.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(start);
        activity.finish();
    }
}
