/*
 * Shows a scrollable list of routes for a map area, with each row showing its name, rating, type
 * icon, length and distance from the user. When online, every new area from setBoundingCoordinates
 * or a first location fix starts an API request through executeRequest. A non-empty reply restarts
 * the list loader, whose cursor onLoadFinished swaps into the adapter. When offline, the
 * downloaded-routes loader is started instead and new areas are ignored. Taps on a row store the
 * route id in MainActivity and then switch modules.
 */
package com.lantarel.ui;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lantarel.GlideApp;
import com.lantarel.LantaRel;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.model.Search;
import com.lantarel.service.ApiManager;
import com.lantarel.service.AsyncHttpCall;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseLocationFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.CursorRecyclerViewAdapter;
import com.lantarel.util.GATracker;
import com.lantarel.util.SearchPref;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.Util;
import com.lantarel.view.RatingBar;

import java.util.HashMap;
import java.util.List;

/**
 * Lists routes for the current map area. Online, it asks the API for the area and then re-reads
 * the local route table with LOADER_ROUTE_LIST. Offline, it shows only completed routes from
 * LOADER_ROUTE_DOWNLOADED.
 */
public class RouteListFragment extends BaseLocationFragment implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Created in initComponents with no cursor. The loader callbacks later swap cursors into it.
     */
    private RouteListAdapter routeListAdapter;
    /**
     * Holds the latest fix from onLocationChanged and is read by onBindViewHolder. While it is
     * null, rows get an empty distance-to-start part.
     */
    private Location mLastKnownLocation;
    /**
     * Area from the most recent setBoundingCoordinates call. Together with the inherited
     * lastSelectedBound, it decides whether onLocationChanged should derive an area itself.
     */
    private LatLngBounds bound;

    public static RouteListFragment newInstance() {
        Bundle args = new Bundle();

        RouteListFragment fragment = new RouteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Must be set before the menu is built, or onCreateOptionsMenu is never called for this
        // fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_route_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HashMap<String,String> params = new HashMap<>();
        params.put("App_Page_Type", "Route_List");
        initAd(view, params);
        initLoadingWindow(view);
        // Any exception from the content-code lookup is swallowed, so ad, loading window and
        // loader setup still run. The message appears only when a stored response exists.
        DBAdapter rdb = new DBAdapter(getActivity());
        try {
            if (rdb.getContentCodeResponse() != null) {
                showMessage(getResources().getString(R.string.content_code_active_message), false);
            }
        }catch(Exception e){

        }

        //reload
        if(LantaRel.isReload) {
            // The flag is cleared before wiping, so the route overview table is emptied once per
            // time another part of the app sets the flag.
            LantaRel.isReload = false;
            DBAdapter db = new DBAdapter(getActivity().getApplicationContext());
            db.wipeRouteOverViewScreen();
        }


        // Offline, only the stored completed routes are shown and no request is made.
        if (!SettingsPref.isOnline(getActivity().getApplicationContext())) {
            getLoaderManager().restartLoader(Constant.LOADER_ROUTE_DOWNLOADED, null, this);
        } else {
            // Online with no previously selected area, nothing is requested here. The first
            // request waits for setBoundingCoordinates or a location fix.
            if(lastSelectedBound!=null) {
                Search search = Util.getSearchSettingsObject(getActivity(), lastSelectedBound.southwest, lastSelectedBound.northeast);
                executeRequest(search);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuItems[];
        // Menu ids come from an int-array resource. The offline entry is added only while offline,
        // and the filter entry's visibility follows SearchPref.
        menuItems = getResources().getIntArray(R.array.m_route_list_menu_items);
        ModuleConfig.initToolBarMenu(menu, menuItems);
        if(!SettingsPref.isOnline(getActivity()))
            ModuleConfig.addOfflineMenu(menu);
        ModuleConfig.addFilterMenu(menu, SearchPref.showFilter(getActivity()));
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        RecyclerView routeList = view.findViewById(R.id.ro_info_list);
        // use a linear layout manager
        RecyclerView.LayoutManager rlayoutManager = new LinearLayoutManager(getActivity());

        routeList.setLayoutManager(rlayoutManager);
        // Rows appear only after onLoadFinished swaps in a non-empty cursor.
        routeListAdapter = new RouteListAdapter(getActivity(), null);
        routeList.setAdapter(routeListAdapter);
        GATracker.getInstance(getActivity()).sendScreen("Route List", getActivity());

    }

    protected void setRouteId(String routeId)
    {
        // Stores the id under "route_id" in MainActivity's bundle. Both click handlers call this
        // before goToModule, so the target module can read it.
        Bundle bundle = new Bundle();
        bundle.putString("route_id", routeId);
        ((MainActivity) getActivity()).setBundleParam(bundle);

    }

    @Override
    protected void setBoundingCoordinates(LatLngBounds bounds){
        // Lets the base class record the area before this class stores it and requests data.
        super.setBoundingCoordinates(bounds);
        this.bound = bounds;
        // Offline, the new area is stored but no request is sent, so the list keeps showing
        // downloaded routes.
        if (SettingsPref.isOnline(getActivity().getApplicationContext())) {
            Search search = Util.getSearchSettingsObject(getActivity(), bound.southwest, bound.northeast);
            executeRequest(search);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        super.onConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);

    }

    @Override
    protected void toggleAutoPanStatus(boolean status){
        //don't do anything
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both loaders query the same URI and projection and differ only in their selection. For
        // example, offline yields rows with isCompleted = 1, and online yields rows with
        // is_all_route = 0.
        if (id == Constant.LOADER_ROUTE_DOWNLOADED) {
            // This loader reads completed routes only.
            String select = "isCompleted = ?";
            String[] selectID = { "1" };
            return new CursorLoader(getActivity().getApplicationContext(), DBConstant.RO_URI, Constant.ROUTE_OVERVIEW_LIST_PROJECTION, select, selectID, null);

        }
        if (id == Constant.LOADER_ROUTE_LIST) {
            String select = "is_all_route = ?";
            // This loader reads rows whose is_all_route is 0.
            String[] selectid = { "0" };
            return new CursorLoader(getActivity().getApplicationContext(), DBConstant.RO_URI, Constant.ROUTE_OVERVIEW_LIST_PROJECTION, select, selectid, null);

        }

        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if ((loader.getId() == Constant.LOADER_ROUTE_LIST) || (loader.getId() == Constant.LOADER_ROUTE_DOWNLOADED)) {
            // An empty cursor is not swapped in, so the previous rows and the progress bar state
            // stay as they were.
            if(cursor.getCount()>0) {
                showProgressBar(false);
                routeListAdapter.swapCursor(cursor);
            }
            // While offline, the offline notice is shown after every finished load from either
            // loader.
            if (!SettingsPref.isOnline(getActivity().getApplicationContext())) {
                showMessage(getResources().getString(R.string.offline_route_overview_message), false);

            }


        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only a reset of the list loader clears the adapter's cursor.
        if (loader.getId() == Constant.LOADER_ROUTE_LIST) {
            routeListAdapter.changeCursor(null);
        }
    }

    private class RouteListAdapter extends CursorRecyclerViewAdapter<RouteListAdapter.ViewHolder> {

        /**
         * @param context The context
         * @param c       The database cursor, can be null if the cursor is not available yet
         */

        public RouteListAdapter(Context context, Cursor c) {
            super(context, c);
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, Cursor cursor) {
            holder.routeTitle.setText(cursor.getString(cursor.getColumnIndex("name")));
            // The score is multiplied by five and truncated toward zero. For example, 0.75 becomes
            // 3.75 and then 3, and 0.99 becomes 4.
            int a = (int) (cursor.getFloat(cursor.getColumnIndex("score")) * 5);
            holder.mRatingBar.setRating(a);
            String images = "http://theme.trailsite.example/rty/route/ty";
            // The icon URL is the fixed base string, then the row's type value, then "-si64.png".
            // Glide shows the placeholder while the image loads.
            String typeIcon = images + cursor.getString(cursor.getColumnIndex("type")) + "-si64.png";
            GlideApp.with(getActivity())
                    .load(typeIcon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.no_image)
                    .centerCrop()
                    .into(holder.typeIcon);


            // Captured per bind, so each recycled holder's listeners are replaced with ones for
            // the current row.
            final String routeId = cursor.getString(cursor.getColumnIndex("_id"));
            //info icon opens the route info module
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the info icon checks for a null id. A row tap passes the id through as
                    // it is.
                    if (routeId != null) {
                        setRouteId(routeId);
                        ((MainActivity) getActivity()).goToModule(getResources().getInteger(R.integer.m_route_info));
                    }
                }
            });
            //row opens the route view module
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRouteId(routeId);
                    ((MainActivity) getActivity()).goToModule(getResources().getInteger(R.integer.m_route_view));
                }
            });
            //get distance to start point
            Location startLocation = new Location("startPoint");
            // Coordinates are read as floats into a Location named only for this distance
            // calculation.
            startLocation.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
            startLocation.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));

            // The row text is the route length, " - ", then the distance-to-start string. The
            // second distance comes from Location.distanceTo, which measures in meters.
            String textViewText = Util.distanceToString(getActivity(),cursor.getLong(cursor.getColumnIndex("length")));

            String disToStartText = mLastKnownLocation!=null? getString(R.string.distance_to_start,Util.distanceToString(getActivity(),
                mLastKnownLocation.distanceTo(startLocation))):"";
            holder.routeDistance.setText(textViewText+" - "+disToStartText);

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rlist_row, parent, false);

            return new ViewHolder(itemView);
        }


        protected class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView typeIcon;
            private TextView routeTitle;
            private TextView routeDistance;
            private RatingBar mRatingBar;
            private ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                routeTitle = itemView.findViewById(R.id.rlist_title);
                routeDistance = itemView.findViewById(R.id.rlist_distance);
                mRatingBar= itemView.findViewById(R.id.ratingBar);
                imageView= itemView.findViewById(R.id.rlist_rinfo);
                typeIcon= itemView.findViewById(R.id.rlist_ricon);
            }
        }
    }
    /**
     * Shows the progress bar, then asks the API for route overviews matching the search. The
     * callback looks only at the size of the response list. The rows shown come from the local
     * table through LOADER_ROUTE_LIST.
     */
    private void executeRequest(Search eSearch) {
        showProgressBar(true);
        new AsyncHttpCall(getActivity().getApplicationContext(), new ApiManager.APIResponse<com.lantarel.model.Response, Void>() {

            @Override
            public void onBegin(int callID) {

            }

            @Override
            public void onCompleted(com.lantarel.model.Response obj, int callID) {
                // The reply can arrive after the fragment is detached. In that case getString and
                // getLoaderManager cannot be used, so the result is dropped.
                if (isAdded() && (getActivity() != null)) {
                    // An empty response only shows a message. Otherwise LOADER_ROUTE_LIST is restarted so
                    // the list re-queries the local table.
                    if (((List) obj.getApiResponse()).size() == 0) {
                        showProgressBar(false);
                        showMessage(getString(R.string.list_no_route_available), false);
                    } else {
                        // The progress bar stays visible until onLoadFinished receives a non-empty
                        // cursor.
                        getLoaderManager().restartLoader(Constant.LOADER_ROUTE_LIST, null, RouteListFragment.this);
                    }
               }
            }

            @Override
            public void onError(com.lantarel.model.Response obj, int callId) {
                // Every error hides the progress bar, but only the no-network code shows a
                // message.
                if (isAdded() && getActivity() != null) {
                    showProgressBar(false);
                    if (obj.getErrorCode() == Constant.ERROR_NO_NETWORK) {
                        showMessage(getString(R.string.no_network), true);
                    }
                }

            }

        }).getRouteOverView(eSearch);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored on every fix, so rows bound later use the newest position for their
        // distance-to-start text.
        mLastKnownLocation = location;
        // Only when no area has come from the base class or setBoundingCoordinates. Once bound is
        // set, later fixes only update mLastKnownLocation.
        if(lastSelectedBound == null && bound == null) {
            LatLng oLatLng = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
            // Builds an area around the current position using Util.calculateBounds with 5.0.
            // Going through setBoundingCoordinates stores it and, when online, starts a request.
            setBoundingCoordinates(Util.calculateBounds(5.0, oLatLng));
        }
    }

}
