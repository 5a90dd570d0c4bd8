/*
 * Lets the user plan a round trip by choosing a route type from a horizontal icon list, a routing
 * option from a dropdown and an approximate length on a seek bar, then requesting the trip from
 * the server. initComponents builds the route types from resources and preselects walking. Online,
 * it prompts after a short delay to resume an ongoing trip; offline, it covers the form with an
 * overlay. findRoute validates the form, fetches the device position through Places if none is
 * stored, and shows a subscription dialog whose dismissal callback sends the request and opens the
 * route view. mRouteRequest is shared across these steps and collects the type, routing id,
 * distance and start position.
 */
package com.lantarel.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.lantarel.db.DBAdapter;
import com.lantarel.helper.AlertHelper;
import com.lantarel.helper.ProgressHelper;
import com.lantarel.model.Name;
import com.lantarel.model.Response;
import com.lantarel.model.RouteRequest;
import com.lantarel.model.Tree;
import com.lantarel.model.TypeHierarchy;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.SearchPref;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.TripPreference;
import com.lantarel.util.Util;
import com.lantarel.view.DropdownPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlanRoundTripFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Unit suffix appended to the seek bar value for the length label.
     */
    private static final String DISTANCE_UNIT_METRIC = "km";
    /**
     * Request code passed to ActivityCompat.requestPermissions for both location permissions.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private AppCompatEditText mSelectRouting;
    private AppCompatEditText mSelectDestination;
    private TextView mRangeTextView;
    private AppCompatSeekBar mDistanceSeekBar;
    private AppCompatButton mFindRoute;
    private View mContentView;
    /**
     * Route type last chosen in the adapter; null until onRouteSelected runs, which
     * showRoutingOptions checks for.
     */
    private TypeHierarchy mSelectedRouteType;
    /**
     * Accumulates type, routing id, distance and start position across user actions and is the
     * payload sent by getNearRoundTrip.
     */
    private RouteRequest mRouteRequest;
    private AlertHelper mAlertHelper;
    private ProgressHelper mProgressHelper;
    /**
     * Created only in online mode; kept so removeCallBacks can cancel the delayed ongoing-trip
     * prompt.
     */
    private Handler mHandler;
    private TextView mSelectedRouteText;
    private DBAdapter mDbAdapter;

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static PlanRoundTripFragment newInstance()
    {

        Bundle args = new Bundle();

        PlanRoundTripFragment fragment = new PlanRoundTripFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_round_trip, container, false);
    }

    /**
     * Wires views and helpers, then builds and fills the route type list.
     */
    @Override
    protected void initComponents(View v)
    {
        mRangeTextView = v.findViewById(R.id.approximateLength);
        mSelectedRouteText = v.findViewById(R.id.labelSelectedRouteType);
        mSelectRouting = v.findViewById(R.id.selectRoutingOptions);
        mSelectDestination = v.findViewById(R.id.editTextDestination);
        mFindRoute = v.findViewById(R.id.findRoot);
        mContentView = v.findViewById(R.id.content_view);
        // The list is filled from initAvailableRouteTypes and reports taps back to this fragment
        // through onRouteSelected.
        RecyclerView routeTypeList = v.findViewById(R.id.routeTypeList);
        RouteTypeAdapter routeTypeAdapter = new RouteTypeAdapter(initAvailableRouteTypes(), R.layout.row_go_to_route_type, this);
        routeTypeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        routeTypeList.setHasFixedSize(true);
        routeTypeList.setAdapter(routeTypeAdapter);
        mDbAdapter = new DBAdapter(getActivity());
        mAlertHelper = new AlertHelper(getActivity());
        setEventListeners();
        setUpApproximateLengthBar(v);
        checkUserOfflineStatus(v);
        // Must exist before selectRouteType on the next line, because that call goes through
        // onRouteSelected, which writes the type and routing id into this request.
        mRouteRequest  = new RouteRequest();
        // Preselects walking, so the label, the routing field and the highlighted icon start
        // filled in.
        routeTypeAdapter.selectRouteType(getResources().getInteger(R.integer.route_type_walking_id));
        mProgressHelper = new ProgressHelper(getActivity());
    }

    /**
     * Chooses between the working form and an offline overlay, based on the online setting.
     */
    private void checkUserOfflineStatus(View v)
    {
        if (SettingsPref.isOnline(getActivity())) {
            // Display plan a round trip form and check for ongoing go-to trip.
            mHandler = new Handler();
            // Runs the ongoing-trip check after 500 ms rather than right away. removeCallBacks
            // cancels it if the view or fragment is destroyed first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkForOngoingGoToTrip();
                }
            }, 500);
        } else {
            // Offline: hides the form and the find button, and shows an overlay whose button is
            // handled in onClick through over_lay_action.
            View overLayView = v.findViewById(R.id.overlay_view);
            mContentView.setVisibility(View.GONE);
            mFindRoute.setVisibility(View.GONE);
            overLayView.setVisibility(View.VISIBLE);
            TextView overLayText = overLayView.findViewById(R.id.over_lay_reason);
            overLayText.setText(R.string.label_round_trip_no_available_offline);
            AppCompatButton appCompatButton = overLayView.findViewById(R.id.over_lay_action);
            appCompatButton.setText(R.string.label_online_offline_setting);
            appCompatButton.setOnClickListener(this);
        }
    }

    /**
     * Keeps the length label in step with the seek bar, for example progress 25 shows "25 km".
     */
    private void setUpApproximateLengthBar(View v)
    {
        mDistanceSeekBar = v.findViewById(R.id.approximateLengthSeekBar);
        mDistanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mRangeTextView.setText(progress + " " + DISTANCE_UNIT_METRIC);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Asks whether to resume a stored trip. Trip type 1 uses the go-to label, type 2 the round
     * label, and any other value shows no alert.
     */
    private void checkForOngoingGoToTrip()
    {
        String tripText = null;
        final int onGoingTripType = TripPreference.getOnGoingTripType(getActivity());
        switch (onGoingTripType) {
            case 1: tripText = getString(R.string.label_go_to); break;
            case 2: tripText = getString(R.string.label_round); break;
        }
        if(tripText != null) {
            mAlertHelper.showAlert(null, getString(R.string.label_active_trip, tripText), getString(R.string.common_yes), getString(R.string.no), new AlertHelper.PositiveCallBack() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MainActivity activity = (MainActivity) getActivity();
                    // On "yes" the stored current trip id and its type are handed to MainActivity
                    // to reopen the route view.
                    activity.startRouteView(TripPreference.getCurrentTripId(getActivity()), onGoingTripType);
                }
            }, new AlertHelper.NegativeCallBack() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }, false );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Toolbar items come from an integer array resource. The offline item is added only when
        // the app is offline, and the filter item follows the search preference.
        ModuleConfig.initToolBarMenu(menu, getResources().getIntArray(R.array.m_round_trip_menu_items));
        if (!SettingsPref.isOnline(getActivity())) {
            ModuleConfig.addOfflineMenu(menu);
        }
        ModuleConfig.addFilterMenu(menu, SearchPref.showFilter(getActivity()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setEventListeners()
    {
        // The fragment is the single click listener, and onClick dispatches on view id.
        mSelectRouting.setOnClickListener(this);
        mSelectDestination.setOnClickListener(this);
        mFindRoute.setOnClickListener(this);
    }

    /**
     * Posting defers the scroll until after the current layout pass. The cast assumes content_view
     * is a ScrollView.
     */
    private void scrollToBottom() {
        if (mContentView != null) {
            mContentView.post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) mContentView).fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Builds one TypeHierarchy per id in route_types_ids. Each id is compared with the five route
     * type integer resources to pick its name, normal and checked icons, and the pair of arrays
     * holding its routing option ids and texts.
     */
    private List<TypeHierarchy> initAvailableRouteTypes() {
        Resources resources = getResources();
        List<TypeHierarchy> typeHierarchyList = new ArrayList<>();
        int[] routeTypeIds = resources.getIntArray(R.array.route_types_ids);
        for(int routeTypeIdsIndex = 0; routeTypeIdsIndex < routeTypeIds.length; routeTypeIdsIndex++) {
            int id = routeTypeIds[routeTypeIdsIndex];
            TypeHierarchy typeHierarchy = new TypeHierarchy();
            typeHierarchy.id = id;
            Name name = new Name();
            int resourceId = 0;
            int selectedResourceId = 0;
            int routeOptionTextArrayId = 0;
            int routeOptionIdsArrayId = 0;
            String typeName = null;
            if(id == resources.getInteger(R.integer.route_type_cycle_id)) {
                typeName = getString(R.string.route_type_cycle_name);
                resourceId = R.drawable.ic_route_type_cycle;
                selectedResourceId = R.drawable.ic_route_type_cycle_checked;
                routeOptionIdsArrayId = R.array.route_type_cycle_routing_ids;
                routeOptionTextArrayId = R.array.route_type_cycle_routing;
            } else if(id == resources.getInteger(R.integer.route_type_walking_id)) {
                typeName = getString(R.string.route_type_walking_name);
                resourceId = R.drawable.ic_route_type_walking;
                selectedResourceId = R.drawable.ic_route_type_walking_checked;
                routeOptionIdsArrayId = R.array.route_type_walking_routing_ids;
                routeOptionTextArrayId = R.array.route_type_walking_routing;
            } else if(id == resources.getInteger(R.integer.route_type_motorcycle_id)) {
                typeName = getString(R.string.route_type_motorcycle_name);
                resourceId = R.drawable.ic_route_type_motor_cycle;
                selectedResourceId = R.drawable.ic_route_type_motor_cycle_checked;
                routeOptionIdsArrayId = R.array.route_type_motorcycle_routing_ids;
                routeOptionTextArrayId = R.array.route_type_motorcycle_routing;
            } else if(id == resources.getInteger(R.integer.route_type_race_cycle_id)) {
                typeName = getString(R.string.route_type_race_cycle_name);
                resourceId = R.drawable.ic_route_type_race_cycle;
                selectedResourceId = R.drawable.ic_route_type_race_cycle_checked;
                routeOptionIdsArrayId = R.array.route_type_race_cycle_routing_ids;
                routeOptionTextArrayId = R.array.route_type_race_cycle_routing;
            } else if(id == resources.getInteger(R.integer.route_type_mtb_id)) {
                typeName = getString(R.string.route_type_mtb_name);
                resourceId = R.drawable.ic_route_type_mtb;
                selectedResourceId = R.drawable.ic_route_type_mtb_checked;
                routeOptionIdsArrayId = R.array.route_type_mtb_routing_ids;
                routeOptionTextArrayId = R.array.route_type_mtb_routing;
            }

            // The option id and text arrays are read as parallel arrays, so index i of one pairs
            // with index i of the other.
            List<Tree> routeTypeOptions = new ArrayList<>();
            int[] routeTypeOptionIds = resources.getIntArray(routeOptionIdsArrayId);
            String[] routeTypeOptionTexts = resources.getStringArray(routeOptionTextArrayId);

            // For example, if type 1 listed option ids {28, 29}, skipRoutingOption would drop 29
            // and only 28 would become a Tree.
            for(int routeIndex = 0; routeIndex < routeTypeOptionIds.length; routeIndex++) {
                // Skip some options
                if (skipRoutingOption(id, routeTypeOptionIds[routeIndex])) {
                    continue;
                }
                Tree tree = new Tree();
                tree.id = routeTypeOptionIds[routeIndex];
                Name optionName = new Name();
                optionName.en = routeTypeOptionTexts[routeIndex];
                tree.name = optionName;
                routeTypeOptions.add(tree);
            }
            name.en = typeName;
            typeHierarchy.resourceId = resourceId;
            typeHierarchy.selectedResourceId = selectedResourceId;
            // Each type starts showing its unselected icon; refreshItems later switches the chosen
            // one to its checked icon.
            typeHierarchy.activeResourceId = typeHierarchy.resourceId;
            typeHierarchy.name = name;
            typeHierarchy.tree = routeTypeOptions;
            typeHierarchyList.add(typeHierarchy);
        }
        return typeHierarchyList;
    }

    /**
     * Returns true for option ids hidden under a given route type id: 29 under type 1, 50 and 51
     * under type 3, and 30 under type 6. Other types hide nothing.
     */
    private boolean skipRoutingOption(int routeType, int routingId)
    {
        // Some routing option ids are hidden for certain route types.
        switch (routeType) {
            case 1: return containsValue(routingId, new Integer[] {29});
            case 3: return containsValue(routingId, new Integer[] {50, 51});
            case 6: return containsValue(routingId, new Integer[] {30});
            default: return false;
        }
    }

    /**
     * Sorts the array in place so that binarySearch is valid. A non-negative index means the value
     * was found, for example 51 in {50, 51} gives index 1 and true.
     */
    private boolean containsValue(int val, Integer[] integers)
    {
        Arrays.sort(integers);
        return (Arrays.binarySearch(integers, val) >= 0);
    }

    /**
     * Called for both the initial preselection and user taps. It records the type and resets the
     * routing id and field to the type's first option, so switching types drops the earlier
     * routing choice.
     */
    private void onRouteSelected(TypeHierarchy typeHierarchy)
    {
        mSelectedRouteText.setText(typeHierarchy.name.en);
        mSelectedRouteType = typeHierarchy;
        mRouteRequest.setRouteType(typeHierarchy.id);
        mRouteRequest.setRouteId(mSelectedRouteType.tree.get(0).id);
        mSelectRouting.setText(mSelectedRouteType.tree.get(0).name.en);
    }

    /**
     * Location permission is checked beforehand by hasLocationPermission in findRoute, which is
     * the only caller.
     */
    @SuppressLint("MissingPermission")
    private void getUserCurrentLocation()
    {
        if (getActivity() == null) {
            return;
        }
        // A non-cancelable progress dialog stays up until the success or failure listener
        // dismisses it.
        mProgressHelper.show(getString(R.string.please_wait), false);
        // Places is set up lazily on first use with the maps key resource.
        if(!Places.isInitialized()) {
            Places.initialize(getActivity(), getString(R.string.google_maps_key));
        }

        // Use fields to define the data types to return.
        List<Place.Field> placeFields = Collections.singletonList(Place.Field.LAT_LNG);

        // Use the builder to create a FindCurrentPlaceRequest.
        FindCurrentPlaceRequest request = FindCurrentPlaceRequest.builder(placeFields).build();

        // Get the likely places - that is, the businesses and other points of interest that
        // are the best match for the device's current location.
        PlacesClient placesClient = Places.createClient(getActivity());
        Task<FindCurrentPlaceResponse> placeResponse = placesClient.findCurrentPlace(request);
        placeResponse.addOnSuccessListener(new OnSuccessListener<FindCurrentPlaceResponse>() {
            @Override
            public void onSuccess(FindCurrentPlaceResponse response) {
                mProgressHelper.dismiss();
                List<PlaceLikelihood> placeLikelihoods = response.getPlaceLikelihoods();
                if (placeLikelihoods.isEmpty()) {
                    showActionPreventedToast("Failed to fetch your current position");
                    return;
                }
                // The most likely place's coordinates become the start position. The flow then
                // continues straight to the subscription dialog, so one tap on find leads through
                // to the request once the position is known.
                mRouteRequest.setStartPosition(placeLikelihoods.get(0).getPlace().getLatLng());
                showSubscriptionStatusPopUp();
            }
        });
        placeResponse.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                mProgressHelper.dismiss();
                // Only an ApiException produces a toast; any other failure just removes the
                // progress dialog.
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    showActionPreventedToast(apiException.getMessage() != null ? apiException.getMessage() : "Failed to fetch your current position");
                }
            }
        });
    }

    /**
     * Handles the routing field, the find button and the offline overlay button. Other ids, such
     * as the destination field, fall through without action.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {

            case R.id.selectRoutingOptions: {
                showRoutingOptions();
            } break;
            case R.id.findRoot: {
                findRoute();
            } break;
            case R.id.over_lay_action: {
                MainActivity activity = (MainActivity) getActivity();
                // Opens the online/offline setting module so the user can switch back to online
                // mode.
                activity.goToModule(getResources().getInteger(R.integer.m_go_offline_online));
            } break;
        }
    }

    /**
     * Checks run in a fixed order: a routing option first, then a non-zero length, then a start
     * position. Only when all are present does it go on to the subscription dialog.
     */
    private void findRoute()
    {
        // The distance is stored before validation, so the request always carries the seek bar's
        // current value.
        mRouteRequest.setDistance(mDistanceSeekBar.getProgress());
        if(mSelectRouting.getText().toString().isEmpty()) {
            showMessage(getString(R.string.label_select_routing_option), false);
        } else if(mDistanceSeekBar.getProgress() == 0) {
            showMessage(getString(R.string.label_indicate_approx_length), false);
            // The hint refers to the seek bar near the bottom, so the form is scrolled down to it.
            scrollToBottom();
        } else if(mRouteRequest == null || mRouteRequest.getStartPosition() == null) {
            // Without location services on, the GPS settings dialog is shown and no position is
            // fetched on this tap.
            if(!Util.isDeviceLocationAware(getActivity())) {
                Util.displayGpsSettingsDialog(getActivity());
            } else {
                if (hasLocationPermission()) {
                    getUserCurrentLocation();
                }
            }
        } else {
            showSubscriptionStatusPopUp();
        }
    }

    /**
     * Builds a list of display names in the same order as the selected type's options, so the
     * tapped dropdown position indexes straight back into the Tree list for the routing id.
     */
    private void showRoutingOptions() {
        if(mSelectedRouteType == null) {
            showMessage(getString(R.string.label_select_route_type), false);
            return;
        }
        final List<Tree> routingOptionsNamesList = mSelectedRouteType.tree;
        final List<String> routingOptionsList = new ArrayList<>(routingOptionsNamesList.size());
        for(Tree option : routingOptionsNamesList) {
            routingOptionsList.add(option.name.en);
        }
        DropdownPopup dropdownPopup = new DropdownPopup(getActivity());
        dropdownPopup.initWithAnchorView(mSelectRouting);
        dropdownPopup.setAdapter(getActivity(), R.layout.layout_drop_down, routingOptionsList);
        dropdownPopup.setOnClickListener(new DropdownPopup.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String selectedItem, int position) {
                mRouteRequest.setRouteId(routingOptionsNamesList.get(position).id);
                mSelectRouting.setText(selectedItem);
            }
        });
        dropdownPopup.show();
    }

    /**
     * Returns true if either fine or coarse location is granted. Otherwise it requests both, after
     * a rationale dialog when the system asks for one, and returns false so this tap does not
     * fetch a location.
     */
    private boolean hasLocationPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String permissionRequiredText = getString(R.string.permission_location_rationale);
                AlertHelper alertHelper = new AlertHelper(getActivity());
                alertHelper.showAlert(permissionRequiredText, getString(R.string.settings_dialog_ok), new AlertHelper.PositiveCallBack() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                }, false);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }

            return false;
        }
        return true;
    }

    /**
     * Shows the subscription dialog as a child fragment. Its result arrives through
     * onSubscribeActions, registered as the dismiss listener.
     */
    private void showSubscriptionStatusPopUp() {
        SubscribeFeaturesDialogueFragment subscribeFeaturesDialogueFragment = SubscribeFeaturesDialogueFragment.newInstance(30);
        subscribeFeaturesDialogueFragment.show(getChildFragmentManager(), subscribeFeaturesDialogueFragment.getTag());
        subscribeFeaturesDialogueFragment.setOnDismissListener(onSubscribeActions);
    }

    /**
     * Maps dialog outcomes: 0 and 6 request the trip, 1 requests it and also updates stored
     * subscription details, 2 shows a login toast, and 4 opens the login/register module. Other
     * values do nothing.
     */
    private final SubscribeFeaturesDialogueFragment.OnSubscribeActions onSubscribeActions = new SubscribeFeaturesDialogueFragment.OnSubscribeActions() {
        @Override
        public void onActionCompleted(int actionType) {
            switch (actionType) {
                case 0: {
                    getNearRoundTrip(false);
                } break;
                case 1: {
                    getNearRoundTrip(true);
                } break;
                case 6: {
                    getNearRoundTrip(false);
                } break;
                case 2: {
                    showActionPreventedToast("Please login to upgrade");
                } break;
                case 4: {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.goToModule(getResources().getInteger(R.integer.m_login_register));
                } break;
            }
        }
    };

    private void showActionPreventedToast(String msg)
    {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends mRouteRequest with the ROUTE_GET_ROUND_TRIP request id. The flag decides whether
     * subscription details are updated on success.
     */
    private void getNearRoundTrip(final boolean needToUpdateCount) {
        new ApiManager<>(getActivity(), new ApiManager.APIResponse() {
            @Override
            public void onBegin(int requestID) {
                mProgressHelper.show(getString(R.string.please_wait), false);
            }

            @Override
            public void onCompleted(Response response, int requestID) {
                // Before opening the new trip, the stored current trip is reset through
                // Util.resetTrip.
                String tripId = TripPreference.getCurrentTripId(getActivity());
                Util.resetTrip(getActivity(), tripId);
                if (needToUpdateCount) {
                    mDbAdapter.insertOrUpdateSubscriptionDetails(30);
                }
                mProgressHelper.dismiss();
                MainActivity activity = (MainActivity) getActivity();
                // Opens the route view with the request's routing id as a string and trip type 2,
                // the type labelled as a round trip in checkForOngoingGoToTrip.
                activity.startRouteView(String.valueOf(mRouteRequest.getRouteId()), 2);
            }

            @Override
            public void onError(Response apiError, int requestID) {
                mProgressHelper.dismiss();
                // A null error gives no alert beyond dismissing the progress dialog.
                if (apiError != null) {
                    mAlertHelper.showAlert(apiError.getErrorMessage(), getString(R.string.settings_dialog_ok), true);
                }
            }
        }, ApiManager.ROUTE_GET_ROUND_TRIP).execute(mRouteRequest);
    }

    /**
     * Cancels the delayed prompt so it cannot run against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeCallBacks();
    }

    /**
     * Calling removeCallBacks again here is harmless, because the handler is nulled after the
     * first call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCallBacks();
    }

    private void removeCallBacks() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Static, so it holds the fragment explicitly and casts it back to reach onRouteSelected.
     */
    private static class RouteTypeAdapter extends RecyclerView.Adapter<RouteTypeAdapter.ViewHolder>
    {
        private List<TypeHierarchy> items;
        private int itemLayout;
        private Fragment planRoundTripFragment;

        RouteTypeAdapter(List<TypeHierarchy> items, int itemLayout, Fragment planRoundTripFragment) {
            this.items = items;
            this.itemLayout = itemLayout;
            this.planRoundTripFragment = planRoundTripFragment;
        }

        /**
         * Switches the matching type to its checked icon and every other type to its normal icon,
         * then rebinds all rows so only one appears selected.
         */
        private void refreshItems(TypeHierarchy selectedRouteType) {
            for(TypeHierarchy typeHierarchy: items) {
                if(typeHierarchy.id == selectedRouteType.id) {
                    typeHierarchy.activeResourceId = typeHierarchy.selectedResourceId;
                } else {
                    typeHierarchy.activeResourceId = typeHierarchy.resourceId;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            return new ViewHolder(v);
        }
        /**
         * The row's click listener captures that row's TypeHierarchy, so a tap selects exactly the
         * bound type.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final TypeHierarchy typeHierarchy = items.get(position);
            // Show route icon.
            holder.mRouteTypeImage.setImageResource(typeHierarchy.activeResourceId);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRouteSelected(typeHierarchy);
                }
            });
        }

        /**
         * Selects the first type with the given id and does nothing if none matches. Used by
         * initComponents to preselect walking.
         */
        private void selectRouteType(int routeTypeId) {
            findLoop: // label allows breaking out of loop
            for(TypeHierarchy routeTypeHierarchy: items) {
                if(routeTypeHierarchy.id == routeTypeId) {
                    onRouteSelected(routeTypeHierarchy);
                    break findLoop;
                }
            }
        }

        /**
         * Updates the fragment's state first, then refreshes the icons, so the label, the request
         * and the highlighted icon change together.
         */
        private void onRouteSelected(TypeHierarchy typeHierarchy) {
            ((PlanRoundTripFragment)planRoundTripFragment).onRouteSelected(typeHierarchy);
            refreshItems(typeHierarchy);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the icon view so binding does not repeat findViewById.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mRouteTypeImage;
            public ViewHolder(View itemView) {
                super(itemView);
                mRouteTypeImage = itemView.findViewById(R.id.routeTypeImage);
            }
        }
    }
}
