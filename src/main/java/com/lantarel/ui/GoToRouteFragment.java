/*
 * Runs the screen where the user picks a route type, a routing option and a destination, then asks
 * the server for a route and opens the route view. Tapping a route type icon fills the shared
 * RouteRequest with the type and its first routing option. The destination comes from one of three
 * radio modes: the place picker, saved history, or free text that is geocoded in a background
 * service. Every mode records success in the place picker helper's hasResult flag, which findRoute
 * reads. findRoute checks the inputs in a fixed order, fetches the current position once, then
 * shows a subscription dialog whose answer decides whether the route API is called. When the app
 * is offline, the form is hidden and replaced by an overlay that links to the online/offline
 * settings.
 */
package com.lantarel.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.lantarel.db.DBAdapter;
import com.lantarel.helper.AlertHelper;
import com.lantarel.helper.ProgressHelper;
import com.lantarel.model.Name;
import com.lantarel.model.Response;
import com.lantarel.model.RouteRequest;
import com.lantarel.model.Tree;
import com.lantarel.model.TypeHierarchy;
import com.lantarel.model.WayPoint;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.FetchAddressIntentService;
import com.lantarel.util.PlacePickerHelper;
import com.lantarel.util.SearchPref;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.TripPreference;
import com.lantarel.util.Util;
import com.lantarel.view.DropdownPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick method handles the offline overlay button, the
 * routing field, the destination field and the find button.
 */
public class GoToRouteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed with both permission requests in hasLocationPermission; nothing in this
     * class reads it back.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private View mContentView;
    /**
     * Created only in the online branch to run the delayed ongoing-trip check; removeCallBacks
     * clears and nulls it.
     */
    private Handler mHandler;
    private AppCompatEditText mSelectRouting, mSelectDestination, mAddDestination;
    private RadioGroup mRadioGroupDestination;
    private TextView mSelectedRouteText;
    /**
     * Created on the first geocode request and reused for later ones.
     */
    private AddressResultReceiver mAddressResultReceiver;
    private AppCompatButton mFindRoute;
    private DBAdapter mDbAdapter;
    /**
     * Null until a route type is chosen; initComponents preselects walking, so it is normally set
     * once setup finishes.
     */
    private TypeHierarchy mSelectedRouteType;
    /**
     * Its hasResult flag marks the destination as resolved in all three radio modes, not only the
     * picker. A history pick and a successful geocode set it; a mode change and any edit of the
     * free-text field clear it.
     */
    private PlacePickerHelper mPlacePickerHelper;
    /**
     * Collects route type, routing id, start position and destination, and is passed whole to the
     * route API. The start position is fetched once and kept for later presses of the find button.
     */
    private RouteRequest mRouteRequest;
    private ProgressHelper mProgressHelper;
    private AlertHelper mAlertHelper;

    /**
     * Arguments bundle is empty; the fragment needs no input to start.
     */
    public static GoToRouteFragment newInstance() {
        Bundle args = new Bundle();
        GoToRouteFragment fragment = new GoToRouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setHasOptionsMenu is required for onCreateOptionsMenu below to be called for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_go_to_route, container, false);
    }

    @Override
    protected void initComponents(View rootView) {
        mSelectedRouteText = rootView.findViewById(R.id.labelSelectedRouteType);
        mSelectRouting = rootView.findViewById(R.id.selectRoutingOptions);
        mSelectDestination = rootView.findViewById(R.id.editTextDestination);
        mAddDestination = rootView.findViewById(R.id.editTextDestinationAdd);
        mRadioGroupDestination = rootView.findViewById(R.id.radioGroupDestination);
        mFindRoute = rootView.findViewById(R.id.findRoot);
        mContentView = rootView.findViewById(R.id.content_view);
        // The adapter gets this fragment so that a tap on a route type icon can call back into
        // onRouteSelected.
        RouteTypeAdapter mRouteTypeAdaptor = new RouteTypeAdapter(initAvailableRouteTypes(), R.layout.row_go_to_route_type, this);
        RecyclerView mRecyclerViewRouteTypes = rootView.findViewById(R.id.routeTypeList);
        mRecyclerViewRouteTypes.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewRouteTypes.setHasFixedSize(true);
        mRecyclerViewRouteTypes.setAdapter(mRouteTypeAdaptor);
        // Listeners are registered before mPlacePickerHelper exists; they only read it in
        // callbacks driven by user input.
        setEventListeners();
        mPlacePickerHelper = new PlacePickerHelper(getActivity());
        mDbAdapter = new DBAdapter(getActivity());
        mAlertHelper = new AlertHelper(getActivity());
        // Must come after the findViewById calls, because the offline branch hides mContentView
        // and mFindRoute.
        checkUserOfflineStatus(rootView);
        // Must exist before selectRouteType below, since onRouteSelected writes the route type and
        // routing id into it.
        mRouteRequest = new RouteRequest();
        // Preselects walking: highlights its icon, sets the label and fills the routing field with
        // walking's first routing option.
        mRouteTypeAdaptor.selectRouteType(getResources().getInteger(R.integer.route_type_walking_id));
        mProgressHelper = new ProgressHelper(getActivity());
    }

    private void checkUserOfflineStatus(View view) {
        // Online shows the form and checks for an unfinished trip. Offline replaces the form with
        // an explanation overlay.
        if (SettingsPref.isOnline(getActivity())) {
            // Check whether a trip was still running when the app was last closed.
            mHandler = new Handler();
            // Delayed by 500 ms. removeCallBacks drops the pending runnable when the view or
            // fragment is destroyed.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    checkForOngoingGoToTrip();
                }
            }, 500);
        } else {
            // The overlay button is handled by onClick under over_lay_action, which opens the
            // online/offline module.
            View offLineOverReason = view.findViewById(R.id.overlay_view);
            mContentView.setVisibility(View.GONE);
            mFindRoute.setVisibility(View.GONE);
            offLineOverReason.setVisibility(View.VISIBLE);
            ((TextView) offLineOverReason.findViewById(R.id.over_lay_reason)).setText(R.string.label_go_to_no_offline);
            AppCompatButton onOfflineSettings = offLineOverReason.findViewById(R.id.over_lay_action);
            ((TextView) onOfflineSettings).setText(R.string.label_online_offline_setting);
            onOfflineSettings.setOnClickListener(this);
        }
    }

    private void checkForOngoingGoToTrip() {
        // Only stored types 1 and 2 get a label. Any other value leaves tripType null, so no
        // prompt appears.
        final int onGoingTripType = TripPreference.getOnGoingTripType(getActivity());
        String tripType = null;
        switch (onGoingTripType) {
            case 1:
                tripType = getString(R.string.label_go_to);
                break;

            case 2:
                tripType = getString(R.string.label_round);
                break;
        }
        if (tripType != null) {
            // Yes reopens the route view with the stored current trip id and the same trip type.
            // No has an empty callback, so the dialog just closes and the form stays.
            mAlertHelper.showAlert(null, getString(R.string.label_active_trip, tripType), getString(R.string.common_yes), getString(R.string.no), new AlertHelper.PositiveCallBack() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).startRouteView(TripPreference.getCurrentTripId(getActivity()), onGoingTripType);
                }
            }, new AlertHelper.NegativeCallBack() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items come from a resource array. The offline item is added only while offline, and
        // the filter item follows SearchPref.
        ModuleConfig.initToolBarMenu(menu, getResources().getIntArray(R.array.m_go_to_route_menu_items));
        if (!SettingsPref.isOnline(getActivity())) {
            ModuleConfig.addOfflineMenu(menu);
        }
        ModuleConfig.addFilterMenu(menu, SearchPref.showFilter(getActivity()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Set event listeners.
     */
    private void setEventListeners() {
        mSelectRouting.setOnClickListener(this);
        mSelectDestination.setOnClickListener(this);
        mFindRoute.setOnClickListener(this);
        // Any change to the free-text address clears the resolved flag, so findRoute geocodes the
        // new text again.
        mAddDestination.addTextChangedListener(mAddDestinationTextWatcher);
        mRadioGroupDestination.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Every mode switch clears the flag and both fields, so a destination from the
                // previous mode cannot reach the request. Clearing mAddDestination also fires its
                // text watcher, which clears the flag a second time.
                mPlacePickerHelper.setHasResult(false);
                mSelectDestination.setText(null);
                mAddDestination.setText(null);
                switch (checkedId) {
                    // Map mode shows the picker field with a search icon and opens the picker at
                    // once.
                    case R.id.radioAddAddressFromMap:
                        setDrawableRight(mSelectDestination, R.drawable.ic_search);
                        mSelectDestination.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the hidden field's space, so swapping
                        // the two fields does not move the layout.
                        mAddDestination.setVisibility(View.INVISIBLE);
                        focusOnView(mSelectDestination);
                        showPlacePicker();
                        break;
                    // History mode shows the same field with a dropdown icon and opens the
                    // saved-address list at once.
                    case R.id.radioPreviousAddresses:
                        setDrawableRight(mSelectDestination, R.drawable.ic_arrow_drop_down_black_24dp);
                        mSelectDestination.setVisibility(View.VISIBLE);
                        mAddDestination.setVisibility(View.INVISIBLE);
                        focusOnView(mSelectDestination);
                        showAddressHistory();
                        break;
                    // Free-text mode only swaps the fields; no lookup happens until findRoute
                    // geocodes the text.
                    case R.id.radioAddAddress:
                        mSelectDestination.setVisibility(View.INVISIBLE);
                        mAddDestination.setVisibility(View.VISIBLE);
                        focusOnView(mAddDestination);
                        break;
                }
            }
        });
    }

    /*
     * Prepare list of route type view.
     */
    private List<TypeHierarchy> initAvailableRouteTypes() {
        // Initiate all supported route types.
        Resources resources = getResources();
        // One TypeHierarchy is built per id in route_types_ids, in array order, which is also the
        // order of the horizontal list.
        final int[] routeTypeAvailableList = resources.getIntArray(R.array.route_types_ids);
        List<TypeHierarchy> mAvailableRoutes = new ArrayList<>();
        TypeHierarchy routeType;
        //Get all available routes
        for (int id : routeTypeAvailableList) {
            // Each id must match one of the five branches below. Otherwise these stay 0, and
            // getIntArray(0) throws Resources.NotFoundException.
            int routeTypeResourceId = 0, routeTypeActiveResourceId = 0, routingItemsId = 0, routingNames = 0;
            String routeTypeName = null;
            routeType = new TypeHierarchy();
            routeType.id = id;
            Name name = new Name();
            if (id == resources.getInteger(R.integer.route_type_cycle_id)) {
                routeTypeName = getString(R.string.route_type_cycle_name);
                routeTypeResourceId = R.drawable.ic_route_type_cycle;
                routeTypeActiveResourceId = R.drawable.ic_route_type_cycle_checked;
                routingItemsId = R.array.route_type_cycle_routing_ids;
                routingNames = R.array.route_type_cycle_routing;
            } else if (id == resources.getInteger(R.integer.route_type_walking_id)) {
                routeTypeName = getString(R.string.route_type_walking_name);
                routeTypeResourceId = R.drawable.ic_route_type_walking;
                routeTypeActiveResourceId = R.drawable.ic_route_type_walking_checked;
                routingItemsId = R.array.route_type_walking_routing_ids;
                routingNames = R.array.route_type_walking_routing;
            } else if (id == resources.getInteger(R.integer.route_type_motorcycle_id)) {
                routeTypeName = getString(R.string.route_type_motorcycle_name);
                routeTypeResourceId = R.drawable.ic_route_type_motor_cycle;
                routeTypeActiveResourceId = R.drawable.ic_route_type_motor_cycle_checked;
                routingItemsId = R.array.route_type_motorcycle_routing_ids;
                routingNames = R.array.route_type_motorcycle_routing;
            } else if (id == resources.getInteger(R.integer.route_type_race_cycle_id)) {
                routeTypeName = getString(R.string.route_type_race_cycle_name);
                routeTypeResourceId = R.drawable.ic_route_type_race_cycle;
                routeTypeActiveResourceId = R.drawable.ic_route_type_race_cycle_checked;
                routingItemsId = R.array.route_type_race_cycle_routing_ids;
                routingNames = R.array.route_type_race_cycle_routing;
            } else if (id == resources.getInteger(R.integer.route_type_mtb_id)) {
                routeTypeName = getString(R.string.route_type_mtb_name);
                routeTypeResourceId = R.drawable.ic_route_type_mtb;
                routeTypeActiveResourceId = R.drawable.ic_route_type_mtb_checked;
                routingItemsId = R.array.route_type_mtb_routing_ids;
                routingNames = R.array.route_type_mtb_routing;
            }
            List<Tree> trees = new ArrayList<>();
            int[] routingIds = resources.getIntArray(routingItemsId);
            // The names array is read in parallel with the ids: index i names routingIds[i], so it
            // must be at least as long as the ids array.
            String[] routingNamesList = resources.getStringArray(routingNames);
            Tree tree;
            for (int i = 0; i < routingIds.length; i++) {
                int treeId = routingIds[i];
                tree = new Tree();
                tree.id = treeId;
                Name treeName = new Name();
                treeName.en = routingNamesList[i];
                tree.name = treeName;
                trees.add(tree);
            }
            name.en = routeTypeName;
            routeType.resourceId = routeTypeResourceId;
            routeType.selectedResourceId = routeTypeActiveResourceId;
            // activeResourceId is the icon actually bound. It starts as the plain icon, and
            // refreshItems swaps in selectedResourceId for the chosen type.
            routeType.activeResourceId = routeType.resourceId;
            routeType.name = name;
            routeType.tree = trees;
            mAvailableRoutes.add(routeType);
        }
        return mAvailableRoutes;
    }

    /**
     * Called when user select each route type from UI
     */
    private void onRouteSelected(TypeHierarchy typeHierarchy) {
        // Each type change resets the routing choice to the type's first tree entry. get(0)
        // requires every route type to have at least one routing option.
        mSelectedRouteText.setText(typeHierarchy.name.en);
        mSelectedRouteType = typeHierarchy;
        mRouteRequest.setRouteType(mSelectedRouteType.id);
        mRouteRequest.setRouteId(mSelectedRouteType.tree.get(0).id);
        mSelectRouting.setText(mSelectedRouteType.tree.get(0).name.en);
    }

    /**
     * The only caller, findRoute, checks device location and hasLocationPermission before calling
     * this method.
     */
    @SuppressLint("MissingPermission")
    private void getUserCurrentLocation() {
        if (getActivity() == null) {
            return;
        }
        // Progress is shown before the async query; both the success and failure listeners dismiss
        // it.
        mProgressHelper.show(getString(R.string.please_wait), false);
        // Initialize Places.
        if (!Places.isInitialized()) {
            // Places is initialized once per process, using the maps key string resource.
            Places.initialize(getActivity(), getString(R.string.google_maps_key));
        }
        // Create a new Places client instance.
        PlacesClient placesClient = Places.createClient(getActivity());
        // Use fields to define the data types to return.
        List<Place.Field> placeFields = Collections.singletonList(Place.Field.LAT_LNG);
        // Use the builder to create a FindCurrentPlaceRequest.
        FindCurrentPlaceRequest request = FindCurrentPlaceRequest.builder(placeFields).build();
        // Call findCurrentPlace and handle the response.
        placesClient.findCurrentPlace(request).addOnSuccessListener(new OnSuccessListener<FindCurrentPlaceResponse>() {
            @Override
            public void onSuccess(@NonNull FindCurrentPlaceResponse response) {
                mProgressHelper.dismiss();
                List<PlaceLikelihood> placeIds = response.getPlaceLikelihoods();
                if (placeIds.isEmpty()) {
                    showActionPreventedToast("Failed to fetch your current position");
                    return;
                }
                // The first likelihood's coordinate becomes the start position. findRoute then
                // skips this lookup on later presses because the start is no longer null.
                mRouteRequest.setStartPosition(placeIds.get(0).getPlace().getLatLng());
                // Show pop up for the subscription response.
                showSubscriptionStatusPopUp();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                mProgressHelper.dismiss();
                // Only an ApiException produces a toast. Other failure types only dismiss the
                // progress dialog.
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    showActionPreventedToast(apiException.getMessage() != null ? apiException.getMessage() : "Failed to fetch your current position");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.over_lay_action:
                ((MainActivity) getActivity()).goToModule(getResources().getInteger(R.integer.m_go_offline_online));
                break;

            case R.id.selectRoutingOptions:
                showRoutingOptions();
                break;

            // A tap on the destination field reopens the chooser for the current mode. Without a
            // route type it shows a prompt instead.
            case R.id.editTextDestination:
                if (mSelectedRouteType == null) {
                    showMessage(getString(R.string.label_select_routing), false);
                } else if (mRadioGroupDestination.getCheckedRadioButtonId() == R.id.radioPreviousAddresses) {
                    showAddressHistory();
                } else {
                    showPlacePicker();
                }
                break;

            case R.id.findRoot:
                findRoute();
                break;
        }
    }

    private void showPlacePicker() {
        // With location off, a settings dialog appears. Without permission, a request is started
        // and the picker stays closed, so the user must tap again. A null intent from the helper
        // does nothing.
        if (!Util.isDeviceLocationAware(getActivity())) {
            Util.displayGpsSettingsDialog(getActivity());
            return;
        }
        if (!hasLocationPermission()) {
            return;
        }
        Intent intent = mPlacePickerHelper.getPlacePickerIntent();
        if (intent != null) {
            startActivityForResult(intent, PlacePickerHelper.REQUEST_PLACE_PICKER);
        }
    }

    /**
     * Method to check input fields and find possible route between source and destination
     */
    private void findRoute() {
        // The checks run in order and stop at the first that applies. For example, in free-text
        // mode with text but no result, the service geocodes the text; on success the receiver
        // calls findRoute again, this branch is then skipped, the start position is fetched, and
        // the subscription popup follows.
        int checkedRadioButton = mRadioGroupDestination.getCheckedRadioButtonId();
        if (mSelectRouting.getText().toString().isEmpty()) {
            showMessage(getString(R.string.label_select_routing_option), false);
        } else if (checkedRadioButton == R.id.radioAddAddress && mAddDestination.getText().toString().isEmpty()) {
            focusOnView(mAddDestination);
            showMessage(getString(R.string.label_enter_destination_address), false);
        } else if ((checkedRadioButton == R.id.radioAddAddressFromMap || checkedRadioButton == R.id.radioPreviousAddresses) && !mPlacePickerHelper.hasResult()) {
            focusOnView(mSelectDestination);
            showMessage(getString(R.string.label_pick_destination), false);
        } else if (checkedRadioButton == R.id.radioAddAddress && !mAddDestination.getText().toString().isEmpty() && !mPlacePickerHelper.hasResult()) {
            // The lookup is asynchronous. AddressResultReceiver sets the destination and the flag,
            // then re-enters findRoute.
            startFetchAddressService(mAddDestination.getText().toString());
        } else if (mRouteRequest == null || mRouteRequest.getStartPosition() == null) {
            if (!Util.isDeviceLocationAware(getActivity())) {
                Util.displayGpsSettingsDialog(getActivity());
                return;
            }
            if (!hasLocationPermission()) {
                return;
            }
            getUserCurrentLocation();
        } else {
            // All inputs are ready. The popup's answer, handled in onSubscribeActions, decides
            // whether the route API is called.
            showSubscriptionStatusPopUp();
        }
    }

    /**
     * Show all available routing options for selected route type
     */
    private void showRoutingOptions() {
        if (mSelectedRouteType == null) {
            showMessage(getString(R.string.label_select_route_type), false);
            return;
        }
        final List<Tree> routingOptionsNamesList = mSelectedRouteType.tree;
        // The names list is built in the same order as the tree, so the dropdown position also
        // indexes routingOptionsNamesList.
        List<String> routingOptionsNames = new ArrayList<String>(routingOptionsNamesList.size());
        for (Tree tree : routingOptionsNamesList) {
            routingOptionsNames.add(tree.name.en);
        }
        DropdownPopup dropdownPopup = new DropdownPopup(getActivity());
        dropdownPopup.initWithAnchorView(mSelectRouting);
        dropdownPopup.setAdapter(getActivity(), R.layout.layout_drop_down, routingOptionsNames);
        dropdownPopup.setOnClickListener(new DropdownPopup.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String itemValue, int position) {
                // The picked option's tree id becomes the route id sent to the API.
                mRouteRequest.setRouteId(routingOptionsNamesList.get(position).id);
                mSelectRouting.setText(itemValue);
            }
        });
        dropdownPopup.show();
    }

    /*
     * Open dialogue to show previous user selected destination addresses.
     */
    private void showAddressHistory() {
        // An empty history shows a toast and opens no dropdown.
        final List<WayPoint> addressHistoryList = mDbAdapter.getDestinationHistory();
        if (addressHistoryList.size() == 0) {
            showActionPreventedToast(getString(R.string.label_no_destination_history));
            return;
        }
        List<String> addressListToDisplay = new ArrayList<>();
        for (WayPoint wayPoint : addressHistoryList) {
            // The shown text is each WayPoint's routeId, which getRouteDetailsBetweenTwoPoints
            // fills with the destination label when it saves history.
            addressListToDisplay.add(wayPoint.routeId);
        }
        DropdownPopup dropdownPopup = new DropdownPopup(getActivity());
        dropdownPopup.initWithAnchorView(mSelectDestination);
        dropdownPopup.setAdapter(getActivity(), R.layout.layout_drop_down, addressListToDisplay);
        dropdownPopup.setOnClickListener(new DropdownPopup.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String itemValue, int position) {
                mSelectDestination.setText(itemValue);
                WayPoint wayPoint = addressHistoryList.get(position);
                // Coordinates are stored as strings by Double.toString when saved.
                // Double.parseDouble throws NumberFormatException if a stored value is not
                // numeric.
                mRouteRequest.setDestinationPosition(new LatLng(Double.parseDouble(wayPoint.latitude), Double.parseDouble(wayPoint.longitude)));
                // mSelectDestination has no text watcher, so setting its text above does not clear
                // the flag set here.
                mPlacePickerHelper.setHasResult(true);
            }
        });
        dropdownPopup.show();
    }

    /**
     * Check whether pre condition for accessing device location satisfy or not.
     */
    private boolean hasLocationPermission() {
        // Returns true if either fine or coarse location is granted; both must be missing to
        // trigger a request.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, the request is sent only after the user
            // confirms the explanation dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertHelper alertHelper = new AlertHelper(getActivity());
                alertHelper.showAlert(getString(R.string.permission_location_rationale),
                        getString(R.string.settings_dialog_ok), new
                                AlertHelper.PositiveCallBack() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(getActivity(),
                                                new String[]{
                                                        Manifest.permission
                                                                .ACCESS_COARSE_LOCATION,
                                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                                MY_PERMISSIONS_REQUEST_LOCATION);
                                    }
                                }, false);
            } else {
                // Both branches then return false. Callers stop on false, so the action that
                // needed location ends here and the user repeats it after granting.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission
                                        .ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            // MY_PERMISSIONS_REQUEST_LOCATION is an
            // app-defined int constant. The callback method gets the
            // result of the request.
            return false;
        } else {
            // Permission has already been granted
            return true;
        }
    }

    /*
     * Show subscription pop up before generating the route.
     */
    private void showSubscriptionStatusPopUp() {
        // The value 30 passed here is the same value recorded by insertOrUpdateSubscriptionDetails
        // when action 1 comes back. The dismiss listener is attached right after show.
        SubscribeFeaturesDialogueFragment fragment = SubscribeFeaturesDialogueFragment.newInstance(30);
        fragment.show(getChildFragmentManager(), fragment.getTag());
        fragment.setOnDismissListener(onSubscribeActions);
    }

    private void showActionPreventedToast(String message) {
        // Uses a short Toast; getContext is read at call time.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the address the user entered in the background.
     */
    private void startFetchAddressService(String location) {
        // Without a Geocoder backend on the device, a message is shown and no service is started.
        if (!Geocoder.isPresent()) {
            showMessage(getString(R.string.label_no_geo_geocoder), false);
            return;
        }
        // The receiver and the entered text travel as intent extras. The receiver later reads its
        // result under RESULT_DATA_KEY.
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
        if (mAddressResultReceiver == null) {
            // The Handler binds to the calling thread's looper, so onReceiveResult runs on the UI
            // thread and can update views.
            mAddressResultReceiver = new AddressResultReceiver(new Handler());
        }
        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.lantarel.startup.RECEIVER", mAddressResultReceiver);
        // Pass the location data as an extra to the service.
        intent.putExtra("com.lantarel.startup.LOCATION_DATA_EXTRA", location);
        // Start the service. If the service isn't already running, it is instantiated and started
        // (creating a process for it if needed); if it is running then it remains running. The
        // service kills itself automatically once all intents are processed.
        getActivity().startService(intent);
    }

    /**
     * Listener for the subscription results. It is called once user response for subscription dialogue.
     */
    private final SubscribeFeaturesDialogueFragment.OnSubscribeActions onSubscribeActions = new SubscribeFeaturesDialogueFragment.OnSubscribeActions() {
        // Action 4 opens login/register. Action 1 requests the route and counts the use. Actions 0
        // and 6 request the route without counting. Action 2 shows an upgrade toast. Any other
        // code does nothing.
        @Override
        public void onActionCompleted(int action) {
            switch (action) {
                case 4:
                    ((MainActivity) getActivity()).goToModule(getResources().getInteger(R.integer.m_login_register));
                    break;

                case 1:
                    getRouteDetailsBetweenTwoPoints(true);
                    break;

                case 0:
                    getRouteDetailsBetweenTwoPoints(false);
                    break;

                case 6:
                    getRouteDetailsBetweenTwoPoints(false);
                    break;

                case 2:
                    showActionPreventedToast(getString(R.string.label_login_to_upgrade));
                    break;
            }
        }
    };

    /*
     * Call get Route detail api to find route between two parts.
     */
    private void getRouteDetailsBetweenTwoPoints(final boolean needToUpdateCount) {
        // The request runs asynchronously with the whole mRouteRequest; onBegin shows progress
        // before the call.
        new ApiManager(getActivity(), new ApiManager.APIResponse() {
            @Override
            public void onBegin(int requestId) {
                mProgressHelper.show(getString(R.string.please_wait), false);
            }

            @Override
            public void onCompleted(Response response, int requestId) {
                // The stored current trip is reset before the new route view opens.
                Util.resetTrip(getActivity(), TripPreference.getCurrentTripId(getActivity()));
                // True only for action 1 from the subscription dialog.
                if (needToUpdateCount) {
                    mDbAdapter.insertOrUpdateSubscriptionDetails(30);
                }
                String selectWayType;
                int selectedRadioButtonId = mRadioGroupDestination.getCheckedRadioButtonId();
                // A destination chosen from history is not saved again. Otherwise the label comes
                // from whichever field the mode shows: free text or picker text.
                if (selectedRadioButtonId != R.id.radioPreviousAddresses) {
                    if (selectedRadioButtonId == R.id.radioAddAddress) {
                        selectWayType = mAddDestination.getText().toString();
                    } else {
                        selectWayType = mSelectDestination.getText().toString();
                    }
                    // Update/Add unique history with unique latitude and longitude.
                    WayPoint wayPoint = new WayPoint();
                    wayPoint.routeId = selectWayType;
                    // Saved as strings, matching the parsing in showAddressHistory.
                    wayPoint.latitude = Double.toString(mRouteRequest.getDestinationPosition().latitude);
                    wayPoint.longitude = Double.toString(mRouteRequest.getDestinationPosition().longitude);
                    mDbAdapter.insertDestinationAddressHistory(wayPoint);
                }
                // The response body is not read; the route view opens with the route id as text
                // and trip type 1, the value checkForOngoingGoToTrip labels as go-to.
                mProgressHelper.dismiss();
                ((MainActivity) getActivity()).startRouteView(String.valueOf(mRouteRequest.getRouteId()), 1);
            }

            @Override
            public void onError(Response response, int requestId) {
                // Progress is always dismissed, but an alert appears only when an error response
                // object exists.
                mProgressHelper.dismiss();
                if (response != null) {
                    mAlertHelper.showAlert(response.getErrorMessage(), getString(R.string.settings_dialog_ok), true);
                }
            }
        }, ApiManager.ROUTE_INFO_BETWEEN_TWO_POINTS).execute(mRouteRequest);
    }

    /*
     * Listener to be called on afterTextChanged of add destination text box. To reset is place picker has result
     */
    private final TextWatcher mAddDestinationTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on programmatic setText too, which is why AddressResultReceiver sets the flag
            // only after writing the text.
            mPlacePickerHelper.setHasResult(false);
        }
    };


    private void setDrawableRight(AppCompatEditText componentEditText, @DrawableRes int resId) {
        // Puts the drawable at the right end of the field. AppCompatResources lets vector
        // drawables load on older API levels.
        componentEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getActivity(), resId), null);
    }

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    private class AddressResultReceiver extends ResultReceiver {
        /**
         * The handler decides which thread runs onReceiveResult.
         */
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from FetchAddressIntentService and updates the UI in this fragment.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Display the address string or an error message sent from the intent service.
            if (resultCode == 0) {
                // Result code 0 means success; the Address object travels under the same key that
                // carries the error message on failure.
                Address address = resultData.getParcelable("com.lantarel.startup.RESULT_DATA_KEY");

                ArrayList<String> addressFragments = new ArrayList<>();

                // getMaxAddressLineIndex returns -1 when there are no lines, so the loop adds
                // nothing and the field is left empty. Lines are joined with the platform line
                // separator.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                mAddDestination.setText(TextUtils.join(System.getProperty("line.separator"), addressFragments));
                // Moves the cursor to the end of the new text.
                mAddDestination.setSelection(mAddDestination.length());
                mRouteRequest.setDestinationPosition(new LatLng(address.getLatitude(), address.getLongitude()));
                // Must follow setText: that call fires the text watcher, which clears the flag.
                // Setting it back here keeps the geocoded destination, so the findRoute call below
                // passes the geocode branch.
                mPlacePickerHelper.setHasResult(true);
                findRoute();
            } else {
                // On failure, the flag and the field are cleared, and the service's message from
                // the bundle is shown.
                mPlacePickerHelper.setHasResult(false);
                mAddDestination.setText(null);
                showMessage(resultData.getString("com.lantarel.startup.RESULT_DATA_KEY"), false);
            }
        }
    }

    /**
     * Adapter to show all the available route types options to user.
     */
    private static class RouteTypeAdapter extends RecyclerView.Adapter<RouteTypeAdapter.ViewHolder> {

        /**
         * The list is shared with the fragment's selections; refreshItems rewrites each item's
         * activeResourceId in place.
         */
        private List<TypeHierarchy> items;
        private int itemLayout;
        /**
         * Typed as Fragment and cast back in onRouteSelected to reach the fragment's private
         * method.
         */
        private Fragment goToRouteFragment;

        RouteTypeAdapter(List<TypeHierarchy> item, int layout, Fragment goToRouteFragment) {
            this.items = item;
            this.itemLayout = layout;
            this.goToRouteFragment = goToRouteFragment;
        }

        /**
         * Example: with walking and cycle in the list, selecting walking gives walking its
         * selectedResourceId and cycle its plain resourceId. notifyDataSetChanged then rebinds
         * every row with the new icons.
         */
        private void refreshItems(TypeHierarchy selectedItem) {
            //Update current active item
            for (final TypeHierarchy item : items) {
                item.activeResourceId = item.id == selectedItem.id ? item.selectedResourceId : item.resourceId;
            }
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The item is captured per bind, and the click listener is replaced on each rebind so
            // it always matches the current row.
            final TypeHierarchy item = items.get(position);
            holder.mRouteTypeImage.setImageResource(item.activeResourceId);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves to the adapter's own onRouteSelected, which updates both the
                    // fragment and the highlighted icon.
                    onRouteSelected(item);
                }
            });
        }

        /**
         * Selects the first item whose id matches. With no match, nothing is selected and the
         * fragment's route type stays null.
         */
        private void selectRouteType(int routeId) {
            for (TypeHierarchy item : items) {
                if (item.id == routeId) {
                    onRouteSelected(item);
                    break;
                }
            }
        }

        /**
         * Nested classes may call the enclosing class's private members, so the cast gives direct
         * access to the fragment's handler.
         */
        private void onRouteSelected(TypeHierarchy item) {
            ((GoToRouteFragment) goToRouteFragment).onRouteSelected(item);
            refreshItems(item);
        }

        @Override
        public int getItemCount() {
            // One row per route type built by initAvailableRouteTypes.
            return items.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mRouteTypeImage;

            public ViewHolder(View itemView) {
                super(itemView);
                // Looked up once per holder and reused across rebinds.
                mRouteTypeImage = itemView.findViewById(R.id.routeTypeImage);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Both this and onDestroy call removeCallBacks; the second call does nothing because
        // mHandler is already null.
        super.onDestroyView();
        removeCallBacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCallBacks();
    }

    private void removeCallBacks() {
        if (null != mHandler) {
            // A null token removes every pending callback and message, including the delayed trip
            // check.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Give focus to the UI for which user need feedback to provide information
     */
    private void focusOnView(final View view) {
        // Posting defers the scroll until after pending layout, when getBottom reflects the view's
        // final position.
        if (mContentView != null) {
            mContentView.post(new Runnable() {
                @Override
                public void run() {
                    mContentView.scrollTo(0, view.getBottom());
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are passed to the superclass.
        if (requestCode == PlacePickerHelper.REQUEST_PLACE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                // The helper parses the picked place; its coordinate becomes the destination and
                // its name and address fill the field.
                mPlacePickerHelper.parsePickedPlace(data);
                mRouteRequest.setDestinationPosition(mPlacePickerHelper.getLatLng());
                mSelectDestination.setText(getString(R.string.label_selected_stop, mPlacePickerHelper.getName(), mPlacePickerHelper.getAddress()));
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                showMessage(status.getStatusMessage(), false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
