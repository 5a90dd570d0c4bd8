/*
 * Shows a bottom-sheet dialog where the user turns trip recording on or off, pauses, continues or
 * stops a recording, picks a map orientation, and starts or stops sharing their position with a
 * group. setupDialog builds the form in a fixed order: inflate the layout, look up the views, read
 * the trip type argument, set the controls from the stored trip settings, then attach listeners.
 * One click listener routes every tap, and mIsRecordChecked is shared between it and the record
 * option's checked-change listener. Saving writes the chosen values to TripPreference and notifies
 * the registered callback once. Stopping position sharing goes through an ApiManager request, and
 * starting it goes through a group picker whose result returns in onActivityResult.
 */
package com.lantarel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lantarel.db.DBAdapter;
import com.lantarel.helper.AlertHelper;
import com.lantarel.helper.ProgressHelper;
import com.lantarel.model.Response;
import com.lantarel.model.UserPreference;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.util.TripCustomSettings;
import com.lantarel.util.TripPreference;

/**
 * Bottom sheet for the trip recording, map orientation and position sharing settings.
 * Use the {@link StartTrackRecordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StartTrackRecordFragment extends BottomSheetDialogFragment {

    /**
     * Bundle key that newInstance stores the trip type under; initData reads it back and uses 0
     * when the key is absent.
     */
    private static final String ARG_PARAM = "ARG_PARAM";

    // Record control radio Group
    private final int RADIO_GROUP_RECORD_CONTROL = 1;

    // Map Orientation radio Group
    private final int RADIO_GROUP_MAP_ORIENTATION = 2;

    /**
     * Shown or hidden by manageTripSettingsComponents: the record and share layouts appear only
     * when no recording is running or paused, and the control layout appears only when one is.
     */
    private View mRecordLayout;
    private View mSharePositionLayout;
    private View mRecordControlLayout;
    private View mRecordContinueLayout;
    private View mRecordPauseLayout;

    private AppCompatRadioButton mRecordContinueRadio;
    private AppCompatRadioButton mRecordPauseRadio;
    private AppCompatRadioButton mRecordStopRadio;
    private AppCompatRadioButton mInDirectionOfMotionRadio;
    private AppCompatRadioButton mTrackUpRadio;
    private AppCompatRadioButton mSharePositionsWithRadio;
    private AppCompatRadioButton mRecordRadio;

    private AppCompatButton mButtonTrackCancel;
    private AppCompatButton mButtonSaveTripSettings;

    private AppCompatTextView mSharePositionsWithRadioText;

    /**
     * Starts true, so the first tap on a checked record option unchecks it.
     */
    private boolean mIsRecordChecked = true;
    /**
     * Written to TripPreference as the ongoing trip type when the settings are saved.
     */
    private int mCurrentTripType;

    /**
     * Both helpers are created lazily on first use.
     */
    private ProgressHelper mProgressHelper;
    private AlertHelper mAlertHelper;
    /**
     * Cleared after it is notified, so it fires at most once per fragment instance.
     */
    private OnTripSettingsUpdated mOnTripSettingsUpdated;

    /**
     * Created in initComponents; getLoginUserId reads the logged-in user through it.
     */
    private DBAdapter mDbAdapter;

    /**
     * The trip type is passed through fragment arguments, so it is restored when the framework
     * recreates the fragment.
     */
    public static StartTrackRecordFragment newInstance(int tripType) {
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, tripType);

        StartTrackRecordFragment fragment = new StartTrackRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The order is required: removeBackgroundColor needs the view attached by setContentView,
        // and manageTripSettingsComponents and addEventListener use the fields set by
        // initComponents.
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.dialog_record_track, null);
        dialog.setContentView(contentView);

        removeBackgroundColor(contentView);

        initComponents(contentView);
        initData();
        manageTripSettingsComponents();
        addEventListener(contentView);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On show, finds the bottom-sheet container and expands it fully, so the whole form is
        // visible without dragging; if the container is not found, the default state is kept.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(android.support.design.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

    private void removeBackgroundColor(View contentView) {
        // The parent is the container that setContentView placed the layout in; making it
        // transparent leaves only the inflated layout's own background visible.
        View parentView = (View) contentView.getParent();
        parentView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorTransparent));
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public StartTrackRecordFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initComponents(View contentView) {
        mRecordControlLayout = contentView.findViewById(R.id.control_recording_layout);
        mRecordLayout = contentView.findViewById(R.id.record_track_layout);
        mRecordContinueLayout = contentView.findViewById(R.id.record_continue_layout);
        mRecordPauseLayout = contentView.findViewById(R.id.record_pause_layout);
        mSharePositionLayout = contentView.findViewById(R.id.share_position_layout);

        mButtonTrackCancel = contentView.findViewById(R.id.button_track_cancel);
        mButtonSaveTripSettings = contentView.findViewById(R.id.button_track_ok);
        mSharePositionsWithRadioText = contentView.findViewById(R.id.label_share_position);

        initRadioButtons(contentView);

        // Must exist before manageTripSettingsComponents calls canRecord, which queries the
        // database through getLoginUserId.
        mDbAdapter = new DBAdapter(getContext());
    }

    private void initData() {
        mCurrentTripType = getArguments().getInt(ARG_PARAM, 0);
    }

    private void initRadioButtons(View contentView) {
        mRecordContinueRadio = contentView.findViewById(R.id.radio_record_continue);
        mRecordPauseRadio = contentView.findViewById(R.id.radio_record_pause);
        mRecordStopRadio = contentView.findViewById(R.id.radio_record_stop);
        mInDirectionOfMotionRadio = contentView.findViewById(R.id.radio_map_orientation_dom);
        mTrackUpRadio = contentView.findViewById(R.id.radio_map_orientation_tu);
        mRecordRadio = contentView.findViewById(R.id.radio_record_track);
        mSharePositionsWithRadio = contentView.findViewById(R.id.radio_share_position);
    }

    private void addEventListener(View contentView) {
        // The close icon, both buttons and every radio share one listener that dispatches on the
        // view id.
        contentView.findViewById(R.id.image_view_close).setOnClickListener(mOnClickListener);
        mButtonTrackCancel.setOnClickListener(mOnClickListener);
        mButtonSaveTripSettings.setOnClickListener(mOnClickListener);
        mRecordContinueRadio.setOnClickListener(mOnClickListener);
        mRecordPauseRadio.setOnClickListener(mOnClickListener);
        mRecordStopRadio.setOnClickListener(mOnClickListener);
        mInDirectionOfMotionRadio.setOnClickListener(mOnClickListener);
        mTrackUpRadio.setOnClickListener(mOnClickListener);
        mRecordRadio.setOnClickListener(mOnClickListener);
        mSharePositionsWithRadio.setOnClickListener(mOnClickListener);

        mRecordRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a tap's clearing counts here: checked changes made with setChecked in
                // manageTripSettingsComponents happen while the button is not pressed and leave
                // mIsRecordChecked as it was, and a tap that checks the button is counted by the
                // click handler below, which runs after this.
                if (mRecordRadio.isPressed() && !b) {
                    mIsRecordChecked = false;
                }
            }
        });

    }

    /**
     * The record-control and orientation radios are kept to one choice per group in code, by
     * resetRadioSelection.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.button_track_ok:
                    // Saves the settings and dismisses; cancel and close dismiss without saving or
                    // notifying the callback.
                    updateTripSettings();
                    break;
                case R.id.button_track_cancel:
                case R.id.image_view_close:
                    dismiss();
                    break;
                case R.id.radio_record_continue:
                case R.id.radio_record_pause:
                case R.id.radio_record_stop:
                    resetRadioSelection(v.getId(), RADIO_GROUP_RECORD_CONTROL);
                    break;
                case R.id.radio_map_orientation_tu:
                case R.id.radio_map_orientation_dom:
                    resetRadioSelection(v.getId(), RADIO_GROUP_MAP_ORIENTATION);
                    break;
                case R.id.radio_record_track:
                    if (canRecord()) {
                        // A RadioButton never unchecks itself on a tap, so the click handler
                        // clears it while mIsRecordChecked is true, letting the record option act
                        // as an on/off switch; otherwise the tap has checked it.
                        if (mIsRecordChecked)
                            mRecordRadio.setChecked(false);
                        else
                            mIsRecordChecked = true;
                    } else {
                        // A user who cannot record has the tick removed right away and sees a
                        // toast explaining why.
                        mRecordRadio.setChecked(false);
                        showRecordingPreventedToast(hasRecordingFeature());
                    }
                    break;
                case R.id.radio_share_position:
                    sharePositionsWithDialogue();
                    break;

            }
        }
    };

    /**
     * Three outcomes: without recording rights the radio is unticked and a toast is shown; when
     * sharing is off, the group picker opens with request code 100; when sharing is on, a
     * confirmation alert is shown whose OK button calls stopSharingLocation.
     */
    private void sharePositionsWithDialogue() {

        if (!canRecord()) {
            mSharePositionsWithRadio.setChecked(false);
            showRecordingPreventedToast(hasRecordingFeature());
        } else {

            if (!isLocationSharingEnabled()) {
                // Group picker request code
                startActivityForResult(new Intent(getActivity(), GroupPickerActivity.class), 100);
            } else {

                // stopSharingLocation's error path reuses this instance; it exists by then because
                // that method is only called from this alert.
                if (mAlertHelper == null)
                    mAlertHelper = new AlertHelper(getActivity());

                mAlertHelper.showAlert(
                        null,
                        getString(R.string.stop_sharing_location),
                        getString(R.string.settings_dialog_ok),
                        getString(R.string.settings_dialog_cancel),
                        new AlertHelper.PositiveCallBack() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                stopSharingLocation();
                            }
                        },
                        new AlertHelper.NegativeCallBack() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        },
                        true);
            }
        }
    }

    /**
     * A true flag shows the login prompt; a false flag shows the recording-not-available message.
     */
    private void showRecordingPreventedToast(boolean isLoginMISingInMIssingInteger) {
        if (isLoginMISingInMIssingInteger)
            Toast.makeText(getContext(), R.string.prompt_login, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), R.string.recording_no_available, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks only the tapped button in its group and unchecks the rest; for example, tapping pause
     * sets continue false, pause true and stop false. An unknown group value changes nothing.
     */
    private void resetRadioSelection(int selectedRadioButton, int selectedButtonGroup) {
        switch (selectedButtonGroup) {
            case RADIO_GROUP_RECORD_CONTROL:
                mRecordContinueRadio.setChecked(selectedRadioButton == mRecordContinueRadio.getId());
                mRecordPauseRadio.setChecked(selectedRadioButton == mRecordPauseRadio.getId());
                mRecordStopRadio.setChecked(selectedRadioButton == mRecordStopRadio.getId());
                break;
            case RADIO_GROUP_MAP_ORIENTATION:
                mInDirectionOfMotionRadio.setChecked(selectedRadioButton == mInDirectionOfMotionRadio.getId());
                mTrackUpRadio.setChecked(selectedRadioButton == mTrackUpRadio.getId());
                break;
        }
    }

    /**
     * Registers the callback that updateTripSettings notifies after saving; dismissing by any
     * other route does not call it.
     */
    public void setOnDismissListener(OnTripSettingsUpdated onTripSettingsUpdated) {
        this.mOnTripSettingsUpdated = onTripSettingsUpdated;
    }

    /**
     * Example: a stored status of 2 (paused) with continue ticked gives recordStatus 1 and
     * tripStatus 1. Pause gives 2 and 1, and stop gives 3 and 0. With none of these and the record
     * option unticked, the old recording status is kept and tripStatus stays 1.
     */
    private void updateTripSettings() {
        Context context = getContext();

        int oldRecordingStatus = TripPreference.getTripRecordingStatus(context);

        // Trip status: 1 = continuing, 0 = stopped
        int tripStatus = 1;
        // Recording status: 1 = recording, 2 = paused, 3 = stopped
        int recordStatus = oldRecordingStatus;

        // A ticked record option counts as recording only when neither pause nor stop is ticked.
        if (mRecordContinueRadio.isChecked() ||
                (mRecordRadio.isChecked() && !mRecordStopRadio.isChecked() && !mRecordPauseRadio.isChecked())) {
            tripStatus = 1;
            recordStatus = 1;
        } else if (mRecordPauseRadio.isChecked()) {
            recordStatus = 2;
            tripStatus = 1;
        } else if (mRecordStopRadio.isChecked()) {
            recordStatus = 3;
            tripStatus = 0;
        }

        // Direction of motion stores 1 and track-up stores 0; with neither ticked, the stored
        // orientation is written back unchanged.
        int mapOrientation = TripPreference.getMapOrientation(context);


        if (mInDirectionOfMotionRadio.isChecked())
            mapOrientation = 1;
        else if (mTrackUpRadio.isChecked())
            mapOrientation = 0;

        TripPreference.setTripRecordingStatus(context, recordStatus);
        TripPreference.setTripStatus(context, tripStatus);
        TripPreference.setMapOrientation(context, mapOrientation);
        TripPreference.setOnGoingTripType(context, mCurrentTripType);
        // The share status comes from the radio as it stands, so a cancelled group pick, which
        // unticks it, saves false.
        TripPreference.setShareWithStatus(context, mSharePositionsWithRadio.isChecked());


        if (mOnTripSettingsUpdated != null) {
            // The callback learns only whether the recording status differs from the stored one.
            mOnTripSettingsUpdated.onSettingsSaved(oldRecordingStatus != recordStatus);
            mOnTripSettingsUpdated = null;
        }

        dismiss();
    }

    private void manageTripSettingsComponents() {
        // Example: while recording and not paused, only the control layout shows, with the pause
        // row visible and the continue row hidden. While paused, the continue row replaces the
        // pause row. With neither, only the record and share layouts show.
        boolean isRecording = TripCustomSettings.isRecordingMode(getContext());
        boolean isRecordingPaused = TripCustomSettings.isRecordingPaused(getContext());

        if (!isRecordingPaused) {
            // When paused, the record option keeps its current state. Otherwise it is ticked only
            // if the user can record.
            mRecordRadio.setChecked(canRecord());
        }

        mRecordLayout.setVisibility(isRecording || isRecordingPaused ? View.GONE : View.VISIBLE);
        mSharePositionLayout.setVisibility(isRecording || isRecordingPaused ? View.GONE : View.VISIBLE);
        mRecordControlLayout.setVisibility(!isRecording && !isRecordingPaused ? View.GONE : View.VISIBLE);
        mRecordContinueLayout.setVisibility(isRecordingPaused ? View.VISIBLE : View.GONE);
        mRecordPauseLayout.setVisibility(isRecordingPaused ? View.GONE : View.VISIBLE);

        // Update Settings values
        mInDirectionOfMotionRadio.setChecked(TripCustomSettings.isOrientationBearingActivated(getContext()));
        mTrackUpRadio.setChecked(TripCustomSettings.isOrientationTrackUpActivated(getContext()));
        mSharePositionsWithRadio.setChecked(TripPreference.getShareWithPreference(getActivity()));

        // The label follows the stored share flag, not the radio just set.
        setPositionSharingRadioText();
    }

    private boolean canRecord() {
        // The user counts as logged in when the database holds a preference under the key "id".
        return  getLoginUserId() != null && hasRecordingFeature();
    }

    private void stopSharingLocation() {

        if (mProgressHelper == null)
            mProgressHelper = new ProgressHelper(getActivity());

        // onBegin shows a progress dialog. On success, the sharing flag, group id and group name
        // are cleared locally and the radio and label are reset. On error, an alert appears only
        // when the response carries a message.
        new ApiManager<>(getActivity(), new ApiManager.APIResponse() {
            @Override
            public void onBegin(int requestType) {
                mProgressHelper.show(getString(R.string.please_wait), false);
            }

            @Override
            public void onCompleted(Response result, int requestType) {
                mProgressHelper.dismiss();
                mSharePositionsWithRadio.setChecked(false);
                TripPreference.setShareWithStatus(getActivity(), false);
                TripPreference.setShareWithGroupId(getActivity(), -1L);
                TripPreference.setShareGroupName(getActivity(), null);
                setPositionSharingRadioText();
            }

            @Override
            public void onError(Response result, int requestType) {
                mProgressHelper.dismiss();
                if (result.getErrorMessage() != null) {
                    Log.e("onError", result.getErrorMessage());
                    mAlertHelper.showAlert(
                            result.getErrorMessage(),
                            getString(R.string.settings_dialog_ok),
                            true);
                }
            }

        }, ApiManager.STOP_SHARING_LOCATION).execute(Long.valueOf(Long.parseLong(getLoginUserId().value)));
    }

    private UserPreference getLoginUserId() {
        // Returns null when no logged-in user is stored, which canRecord treats as not logged in.
        return mDbAdapter.getUserPreference("id");
    }

    private boolean hasRecordingFeature() {
        return true;
    }

    /**
     * Implemented by the caller to learn that settings were saved and whether the recording status
     * changed.
     */
    interface OnTripSettingsUpdated {
        void onSettingsSaved(boolean isConfigChanged);
    }

    private boolean isLocationSharingEnabled() {
        // Sharing counts as on if either the stored flag is true or a positive group id is stored;
        // a successful stop clears both, setting the flag to false and the id to -1.
        return TripPreference.getShareWithPreference(getActivity()) || TripPreference.getShareWithGroupId(getActivity()) > 0L;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning result, whatever the request code, sets MainActivity's skip flag when that
        // is the host activity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSkipLoadingPreviousModule(true);
        }

        // For the group picker, OK shows the group name read from TripPreference and cancel
        // unticks the radio; other result codes leave the form unchanged.
        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    mSharePositionsWithRadioText.setText(getString(R.string.shared_position_with_group)
                            .concat(TripPreference.getShareWithGroupName(getActivity())));
                    break;
                case Activity.RESULT_CANCELED:
                    mSharePositionsWithRadio.setChecked(false);
                    break;
            }
        }
    }

    private void setPositionSharingRadioText() {
        // Example: with sharing stored as on, the label is the shared-with text followed by the
        // stored group name; otherwise it is the invitation to share.
        mSharePositionsWithRadioText.setText(
                TripPreference.getShareWithPreference(getActivity())
                        ? getString(R.string.shared_position_with_group).concat(TripPreference.getShareWithGroupName(getActivity()))
                        : getString(R.string.share_your_position_with_members_of_a_group));
    }
}
