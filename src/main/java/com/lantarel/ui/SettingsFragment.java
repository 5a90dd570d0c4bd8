/*
 * Runs the app's settings screen: it loads stored values from SettingsPref into switches and
 * subtitle texts, and saves changes made through single-choice dialogs and switch toggles.
 * initComponents must run first, because it caches the hosting MainActivity in mActivity, wires
 * the row click listeners and then calls updateUI, which binds the views to fields and attaches
 * the checked-change listener. Changing the language, or a reset that changes it, deletes cached
 * database information on a background thread, stores the language and restarts the app. The back
 * button returns to the module index that newInstance placed in the fragment arguments.
 */
package com.lantarel.ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantarel.db.DBAdapter;
import com.lantarel.dialog.SingleChoiceDialog;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.GATracker;
import com.lantarel.util.SearchPref;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.Util;
import com.lantarel.view.RButton;

import java.util.HashMap;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Arguments key shared by newInstance, which writes the previous module index, and the back
     * branch of onClick, which reads it.
     */
    private static String prevModuleString = "prevModule";
    /**
     * Set in initComponents; dialogs, listeners and preference calls all read it, so none of them
     * may run before initComponents.
     */
    private MainActivity mActivity;

    private TextView mapTypeSubText;
    private TextView autoOpenDistanceSubtext;
    private TextView unitSubtext;

    private SwitchCompat autoOpenPoiSwitch;
    private SwitchCompat autoPanSwitch;
    private SwitchCompat offRouteSoundSwitch;
    private SwitchCompat sharedPositionSwitch;
    private SwitchCompat poiwarningSwitch;

    private TextView mapOrientationSubText;
    private SwitchCompat statsScreenSwitch;
    private SwitchCompat screenOnStatusSwitch;
    /**
     * Used only by onCheckedChanged, to check whether the GPS provider is enabled.
     */
    private LocationManager locationManager;

    /**
     * Stores the caller's module index in the arguments so the back button can return to it; a
     * fragment built without this factory has no such argument.
     */
    public static SettingsFragment newInstance(int prevModule) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(prevModuleString, prevModule);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, the framework would not call onCreateOptionsMenu for this fragment and the
        // toolbar menu below would never be built.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HashMap<String, String> pageViewParams = new HashMap<String, String>();
        pageViewParams.put("App_Page_Type", "Settings");
        // Passes a page-type map marking this screen as "Settings" to the base class's ad setup.
        initAd(view,pageViewParams);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the toolbar from the settings menu item array, then adds the filter entry
        // according to SearchPref.showFilter.
        ModuleConfig.initToolBarMenu(menu, getResources().getIntArray(R.array.m_settings_menu_items));
        ModuleConfig.addFilterMenu(menu, SearchPref.showFilter(getActivity()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void initComponents(final View view) {
        // The view parameter is final so the reset button's anonymous listener can capture it and
        // hand it to setResetSettings.
        super.initComponents(view);
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        mActivity = (MainActivity) getActivity();
        GATracker.getInstance(getActivity()).sendScreen("User Settings", getActivity());
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        LinearLayout lanLayout = view.findViewById(R.id.lanLayout);
        LinearLayout mapTypeLayout = view.findViewById(R.id.mapTypeLayout);
        LinearLayout autoOpenDistanceLayout = view.findViewById(R.id.autoopenDistanceLayout);
        LinearLayout mapOrientationLayout = view.findViewById(R.id.mapOrientationLayout);
        RButton resetButton = view.findViewById(R.id.resetButton);
        LinearLayout unitLayout = view.findViewById(R.id.unitLayout);
        RButton resetTravelButton = view.findViewById(R.id.resetTravelButton);
        Button backButton = view.findViewById(R.id.back);

        mapOrientationLayout.setOnClickListener(this);

        // The language row responds to taps only when the has_more_languages resource is true;
        // otherwise it stays inert and the language-change warning is hidden.
        if (getResources().getBoolean(R.bool.has_more_languages)) {
            lanLayout.setOnClickListener(this);
        } else {
            View messageView = view.findViewById(R.id.setting_change_lang_warning);
            messageView.setVisibility(View.GONE);
        }
        mapTypeLayout.setOnClickListener(this);
        autoOpenDistanceLayout.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        resetTravelButton.setOnClickListener(this);

        // Reset uses its own listener rather than onClick because setResetSettings needs the root
        // view to run updateUI again.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResetSettings(view);
            }
        });

        updateUI(view);
    }

    /**
     * Binds the switch and subtitle fields and fills them from the stored preferences. On the
     * first call the checked states are set before the listeners are attached, so those initial
     * assignments do not reach onCheckedChanged.
     */
    private void updateUI(View view) {
        TextView lanSubText = view.findViewById(R.id.lanSubtextTextView);
        mapTypeSubText = view.findViewById(R.id.mapTypeSubTextView);
        autoOpenDistanceSubtext = view.findViewById(R.id.distanceSubtextTextView);
        unitSubtext = view.findViewById(R.id.unitSubtextTextView);
        autoOpenPoiSwitch = view.findViewById(R.id.autoOpenPoiSwitch);
        autoPanSwitch = view.findViewById(R.id.autopanSwitch);
        offRouteSoundSwitch = view.findViewById(R.id.offRouteSoundSwitch);
        sharedPositionSwitch = view.findViewById(R.id.sharePositionSwitch);
        poiwarningSwitch = view.findViewById(R.id.poiWarningSwitch);
        statsScreenSwitch = view.findViewById(R.id.statsScreenSwitch);
        mapOrientationSubText = view.findViewById(R.id.mapOrientSubTextView);
        screenOnStatusSwitch = view.findViewById(R.id.screenOnSwitch);

        lanSubText.setText(SettingsPref.getLanguageName(mActivity));
        mapTypeSubText.setText(SettingsPref.getMapTypeName(mActivity));
        autoOpenDistanceSubtext.setText("" + SettingsPref.getPOIDistance(mActivity));
        unitSubtext.setText("" + SettingsPref.getUnitName(mActivity));
        mapOrientationSubText.setText(SettingsPref.getMapOrientation(mActivity));
        autoOpenPoiSwitch.setChecked(SettingsPref.getAutoOpenStatus(mActivity));
        autoPanSwitch.setChecked(SettingsPref.getAutoPanStatus(mActivity));
        offRouteSoundSwitch.setChecked(SettingsPref.getOffRouteSoundStatus(mActivity));
        sharedPositionSwitch.setChecked(SettingsPref.getShowSharedPositionStatus(mActivity));
        poiwarningSwitch.setChecked(SettingsPref.getPOIWarningStatus(mActivity));
        statsScreenSwitch.setChecked(SettingsPref.getShowStatScreenStatus(mActivity));
        screenOnStatusSwitch.setChecked(SettingsPref.getScreenOnStatus(mActivity));

        autoOpenPoiSwitch.setOnCheckedChangeListener(this);
        autoPanSwitch.setOnCheckedChangeListener(this);
        offRouteSoundSwitch.setOnCheckedChangeListener(this);
        sharedPositionSwitch.setOnCheckedChangeListener(this);
        poiwarningSwitch.setOnCheckedChangeListener(this);
        statsScreenSwitch.setOnCheckedChangeListener(this);
        screenOnStatusSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Sends each tapped row to its dialog or action by view id; an id with no branch does
        // nothing.
        int id = v.getId();
        if (id == R.id.lanLayout) {
            changeLanguage();
        } else if (id == R.id.mapTypeLayout) {
            setMapType();
        } else if (id == R.id.autoopenDistanceLayout) {
            setAutoOpenDistance();
        } else if (id == R.id.unitLayout) {
            setUnit();
        } else if (id == R.id.resetTravelButton) {
            setResetTravelStatistics();
        } else if (id == R.id.mapOrientationLayout) {
            setMapOrientation();
        } else if (id == R.id.back) {
            ((MainActivity)getActivity()).goToModule(getArguments().getInt(prevModuleString));
        }
    }

    /**
     * The dialog starts on the stored orientation index. A choice stores the new index, and the
     * subtitle is read back from the preferences, not from the list item.
     */
    private void setMapOrientation() {
        new SingleChoiceDialog(mActivity,
                0,
                R.array.mapOrientation,
                new SingleChoiceDialog.SingleChoiceList() {

                    @Override
                    public void onSelected(int index) {
                        SettingsPref.setMapOrientation(getActivity(), index);
                        mapOrientationSubText.setText(SettingsPref.getMapOrientation(mActivity));
                    }
                },
                SettingsPref.getMapOrientationIndex(mActivity),
                R.string.settings_set_mapOrientation
        ).show();
    }

    private void setResetTravelStatistics() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action string get it. The confirmation message is shown at once, without waiting
        // for any receiver.
        Intent resetTravelStats = new Intent("com.lantarel.action.RESET_TRAVEL_STATS");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(resetTravelStats);
        showMessage(getResources().getString(R.string.settings_reset_travel_statistics_message),false);
    }

    /**
     * To change the language.
     */
    private void changeLanguage() {
        // Read before the dialog opens and compared on selection, so picking the language already
        // in use does nothing. For example, with index 2 stored, choosing 2 changes nothing, while
        // choosing 0 clears the cache, stores 0 and restarts.
        final int lanIndex = SettingsPref.getLanguageCodeIndex(mActivity);
        new SingleChoiceDialog(mActivity,
                0,
                R.array.languages,
                new SingleChoiceDialog.SingleChoiceList() {
                    @Override
                    public void onSelected(int index) {
                        if (lanIndex != index) {
                            // The cache deletion is started on a background thread; storing the
                            // language and restarting follow immediately on this thread.
                            clearCache();
                            SettingsPref.setLanguage(mActivity, index);
                            restartApplication();
                        }
                    }
                },
                SettingsPref.getLanguageCodeIndex(mActivity),
                R.string.settings_select_language
        ).show();
    }

    /**
     * To set the map type.
     */
    private void setMapType() {
        new SingleChoiceDialog(mActivity,
                0, R.array.maptypes, new SingleChoiceDialog.SingleChoiceList() {

            @Override
            public void onSelected(int index) {
                // Stored through the application context; the subtitle is then refreshed from the
                // stored name.
                SettingsPref.setMapType(mActivity.getApplicationContext(), index);
                mapTypeSubText.setText(SettingsPref.getMapTypeName(mActivity));
            }
        },
                SettingsPref.getMapIndex(mActivity),
                R.string.settings_select_map_type).show();
    }

    /**
     * To select the Auto Open POI distance.
     */
    private void setAutoOpenDistance() {
        new SingleChoiceDialog(mActivity,
                0,
                R.array.Poidistance,
                new SingleChoiceDialog.SingleChoiceList() {

                    @Override
                    public void onSelected(int index) {
                        // The index is stored together with the current metric flag, so the chosen
                        // entry is read in the active unit system; the subtitle is then reread
                        // from the preferences.
                        SettingsPref.setPOIDistanceIndex(mActivity, index, SettingsPref.isMetric(mActivity));
                        autoOpenDistanceSubtext.setText(SettingsPref.getPOIDistance(mActivity));
                    }
                },
                SettingsPref.getPOIDistanceIndex(mActivity),
                R.string.settings_set_the_distance
        ).show();
    }

    /**
     * To reset all the settings options.
     */
    private void setResetSettings(View view) {
        // Compares the language index before and after the reset. If the reset changed it (for
        // example from 3 to a default of 0), the cache is cleared, the new index is stored through
        // setLanguage and the app restarts. Otherwise the views are refreshed in place. The reset
        // message is shown on both paths.
        int languageCodeIndex = SettingsPref.getLanguageCodeIndex(mActivity);
        SettingsPref.resetSettings(mActivity);
        int newLanguageCodeIndex = SettingsPref.getLanguageCodeIndex(mActivity);
        if (languageCodeIndex != newLanguageCodeIndex) {
            clearCache();

            SettingsPref.setLanguage(mActivity, newLanguageCodeIndex);
            restartApplication();
        }else {
            updateUI(view);
        }
        showMessage(getResources().getString(R.string.settings_reset_message),false);
    }

    /**
     * Clear cache
     */
    private void clearCache() {
        // Deletes all cached database information off the main thread and returns nothing, so
        // callers get no signal when it finishes.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                new DBAdapter(mActivity.getApplicationContext()).deleteAllCachedInformation();
                return null;
            }
        }.execute();
    }

    /**
     * To select the units like metric or imperial.
     */
    private void setUnit() {
        // The dialog starts on the stored unit index; a choice stores it and refreshes the
        // subtitle with the unit name.
        new SingleChoiceDialog(mActivity,
                0, R.array.units, new SingleChoiceDialog.SingleChoiceList() {

            @Override
            public void onSelected(int index) {
                SettingsPref.setUnit(mActivity.getApplicationContext(), index);
                unitSubtext.setText(SettingsPref.getUnitName(mActivity));
            }
        },
                SettingsPref.getUnitIndex(mActivity),
                R.string.settings_select_units).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // GPS state is read once per toggle, before the switch is identified.
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        int id = buttonView.getId();
        if (id == R.id.autoOpenPoiSwitch) {
            // For the location-based features (auto-open POI, auto pan, POI warning, stats
            // screen), switching one on while GPS is off opens the GPS settings dialog, but the
            // preference is still saved below.
            if (isChecked && !isGpsEnabled) {
                Util.displayGpsSettingsDialog(mActivity);
            }
            // Setting the state the switch already has does not fire the listener again, so this
            // does not recurse.
            autoOpenPoiSwitch.setChecked(isChecked);
            SettingsPref.setAutoOpenPOIStatus(mActivity, isChecked);
        } else if (id == R.id.autopanSwitch) {
            if (isChecked && !isGpsEnabled) {
                Util.displayGpsSettingsDialog(mActivity);
            }
            autoPanSwitch.setChecked(isChecked);
            SettingsPref.setAutoPanStatus(mActivity, isChecked);
        } else if (id == R.id.offRouteSoundSwitch) {
            offRouteSoundSwitch.setChecked(isChecked);
            SettingsPref.setOffRouteSound(mActivity, isChecked);
        } else if (id == R.id.sharePositionSwitch) {
            sharedPositionSwitch.setChecked(isChecked);
            SettingsPref.setShowSharedPosition(mActivity, isChecked);
        } else if (id == R.id.poiWarningSwitch) {
            if (isChecked && !isGpsEnabled) {
                Util.displayGpsSettingsDialog(mActivity);
            }
            poiwarningSwitch.setChecked(isChecked);
            SettingsPref.setPOIWarning(mActivity, isChecked);
        } else if (id == R.id.statsScreenSwitch) {
            if (isChecked && !isGpsEnabled) {
                Util.displayGpsSettingsDialog(mActivity);
            }
            statsScreenSwitch.setChecked(isChecked);
            SettingsPref.setShowStatusScreenStatus(mActivity, isChecked);
        } else if (id == R.id.screenOnSwitch) {
            screenOnStatusSwitch.setChecked(isChecked);
            SettingsPref.setScreenOnStatus(mActivity, isChecked);
            // Besides saving the preference, this applies or removes the keep-screen-on window
            // flag right away on the hosting activity.
            if(isChecked) {
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
