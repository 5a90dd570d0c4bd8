/*
 * Shows one route's header and its points of interest, reading both from the local database and
 * fetching the route over the network when it is missing locally. A location client is built once,
 * connected in onStart and disconnected in onStop. Its connection or its failure restarts the
 * cursor loader, and a finished network fetch restarts it again. onLoadFinished fills the header
 * from the route row and copies cursor rows into poiArrayList, which the RecyclerView adapter
 * reads by reference. Rows of the secret type are kept only when the last known location lies
 * within 50 metres, and each row shows HTML text whose links open an in-app web view, plus an
 * image or video preview chosen by its file type.
 */
package com.lantarel.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.lantarel.GlideApp;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.helper.AlertHelper;
import com.lantarel.model.RInfo;
import com.lantarel.model.Response;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseActivity;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.GATracker;
import com.lantarel.util.RLog;
import com.lantarel.util.Util;
import com.lantarel.util.YoutubePlayer;
import com.lantarel.view.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own loader and location-client listener, so the callbacks below share routeId,
 * mLastLocation and poiArrayList as plain fields.
 */
public class RouteInfoActivity
        extends BaseActivity
        implements
        LoaderManager.LoaderCallbacks<Cursor>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code sent with both location permission requests in getLocation.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Loader id checked in onCreateLoader and onLoadFinished; for any other id onCreateLoader
     * returns null.
     */
    private static final int ROUTE_INFO_LOADER = 102;
    private RouteInfoAdapter routeInfoAdapter;
    /**
     * Created once and handed to the adapter, which keeps this same instance; setPOIItems clears
     * and refills it in place, so the adapter sees each reload without being replaced.
     */
    private ArrayList<POI> poiArrayList = new ArrayList<>();
    /**
     * Set from the launch extras; when still null at load time the default route id resource is
     * used. It must parse as an integer before executeRequest runs, or Integer.parseInt throws.
     */
    private String routeId;
    private String languageCode;
    private ProgressBar materialProgressBar;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays null until onConnected reads a location with permission granted; while it is null
     * every secret-type POI is filtered out.
     */
    private Location mLastLocation;
    /**
     * Values of the file_type column that decide how a row's media is shown.
     */
    private static final String YOUTUBE = "YouTube";
    private static final String IMAGE = "Image";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ro_info);
        initToolBar(getString(R.string.m_route_info_title), true);
        // Builds the location client here, because onStart calls connect on it without a null
        // check.
        initLocation();
        // Ad targeting parameters that identify this page.
        final HashMap<String, String> adParams = new HashMap<>();
        adParams.put("App_Page_Type", "Route_Info");
        initAd(adParams);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        materialProgressBar = findViewById(R.id.progressBar);
        // Reads route_id and language from the launch extras, which the database query and the
        // network request both depend on.
        initRouteInfo(getIntent().getExtras());
        GATracker.getInstance(this).sendScreen("Route Info", this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the activity's list itself, not a copy.
        routeInfoAdapter = new RouteInfoAdapter(poiArrayList);
        recyclerView.setAdapter(routeInfoAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ModuleConfig.initToolBarMenu(menu, getResources().
                getIntArray(R.array.m_route_info_menu_items));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        // Connecting leads to onConnected or onConnectionFailed, and either one restarts the POI
        // loader.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with connect in onStart; a later onStart reconnects the same client.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
            super.onSaveInstanceState(bundle);
        else
            super.onSaveInstanceState(outState);
    }

    private void initRouteInfo(Bundle bundle) {
        if (bundle != null) {
            if (routeId != null) {
                DBAdapter adapter = new DBAdapter(RouteInfoActivity.this);
                adapter.updateToLatestViewedRoute(routeId);
            }
            // A missing key leaves the field null; routeId then falls back to the default resource
            // in onCreateLoader.
            routeId = bundle.getString("route_id");
            languageCode = bundle.getString("language");
            RLog.e("The route id" + routeId);
            setBundleParam(bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the null-guarded build, so the existing client is kept and no second one is
        // made.
        initLocation();
    }

    private void initLocation() {
        // This guard keeps a single client for the activity's lifetime.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Falls back to the default route when no id came with the launch extras.
        if (routeId == null) {
            routeId = getString(R.string.default_route_id);
            setDefaultBundle();
        }
        if (id == ROUTE_INFO_LOADER) {
            // Selects only this route's POI rows with the id bound as a parameter; the null
            // projection and sort order return every column in provider order.
            return new CursorLoader(getApplicationContext(), DBConstant.POI_URI,
                    null, "route_id = ?", new String[]{routeId},
                    null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == ROUTE_INFO_LOADER) {
            // Same fallback as in onCreateLoader.
            if (null == routeId) {
                routeId = getString(R.string.default_route_id);
            }
            DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
            // A null route row means the route has not been stored locally yet.
            RInfo routeInfo = dbAdapter.getRouteInfo(routeId);
            if (routeInfo != null) {
                // The raw cursor count, taken before secret-type filtering, decides whether the
                // description only scrolls.
                setRouteInfoHeader(routeInfo, data.getCount());
                setPOIItems(data);
            } else {
                // Fetches the route; on completion the loader is restarted and its result arrives
                // here again.
                executeRequest();
            }
        }
    }

    private void setPOIItems(Cursor data) {
        // Clearing first makes each load replace the list instead of appending to it.
        poiArrayList.clear();
        // A cursor delivered again has been read before: it is read from its first row.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            POI poi = new POI();
            poi.name = data.getString(data.getColumnIndex("name"));
            poi.description = data.getString(data.
                    getColumnIndex("description"));
            poi.imageUrl = data.getString(data.
                    getColumnIndex("file_name"));
            poi.fileType = data.getString(data.getColumnIndex("file_type"));
            poi.type = data.getString(data.getColumnIndex("type"));
            poi.lat = data.getDouble(data.getColumnIndex("latitude"));
            poi.lon = data.getDouble(data.getColumnIndex("longitude"));
            // Secret-type POIs that are too far away, or checked with no known location, are
            // dropped here.
            if (checkSecretPOI(poi)) {
                poiArrayList.add(poi);
            }
        }
        routeInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true for any POI that is not of the secret type; a secret one passes only with a
     * known location no more than 50 metres away. For example, a secret POI 49.9 m away is kept
     * and one 50.1 m away is dropped.
     */
    private boolean checkSecretPOI(POI poi) {
        String secretType = getResources().getString(R.string.secret_poi);
        if (poi != null && poi.type != null && poi.type.equals(secretType)) {
            if (mLastLocation == null) {
                return false;
            }
            // A bare Location carries the POI's coordinates so distanceTo can give the distance in
            // metres.
            Location loc = new Location("");
            loc.setLatitude(poi.lat);
            loc.setLongitude(poi.lon);
            // Get distance
            float distance = mLastLocation.distanceTo(loc);
            Log.e("Distance", "" + distance);
            // A distance of exactly 50 metres still counts as near.
            if (distance > 50) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ROUTE_INFO_LOADER:
                break;
        }
    }

    private void initLoader() {
        // restartLoader rather than initLoader runs a fresh query on every call, so a reconnect or
        // a finished download replaces the previous cursor.
        getLoaderManager().restartLoader(ROUTE_INFO_LOADER, null, this);
    }

    private void executeRequest() {
        ApiManager requestManager =
                new ApiManager<>(getApplicationContext(),
                        new ApiManager.APIResponse<Response, Void>() {
                            @Override
                            public void onBegin(int requestId) {
                                // The header is hidden while the request runs and is shown again
                                // only on success.
                                materialProgressBar.setVisibility(View.VISIBLE);
                                findViewById(R.id.roinfo_header_layout).setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onCompleted(Response response, int
                                    requestId) {
                                materialProgressBar.setVisibility(View.GONE);
                                findViewById(R.id.roinfo_header_layout).setVisibility(View.VISIBLE);
                                // Queries the database again now that the request has finished.
                                initLoader();
                            }

                            @Override
                            public void onError(Response errorResponse, int requestId) {
                                // Only a missing network shows a message; other errors just hide
                                // the spinner and leave the header hidden.
                                materialProgressBar.setVisibility(View.GONE);
                                if (errorResponse.getErrorCode() == Constant.ERROR_NO_NETWORK) {
                                    showMessage(getString(R.string.no_network), true);
                                }
                            }
                        }, ApiManager.GET_ROUTE, languageCode);
        List<Integer> paramIds = new ArrayList<>();
        // The route id is sent as a one-element integer list; a non-numeric id makes parseInt
        // throw NumberFormatException before any request starts.
        paramIds.add(Integer.parseInt(routeId));
        requestManager.execute(new List[]{paramIds});
    }

    /**
     * Fills the header views. The score is multiplied by 5 for the rating bar, so a score of 0.8
     * shows 4 stars.
     */
    private void setRouteInfoHeader(RInfo routeInfo, int poiItems) {
        TextView routeInfoTitle = findViewById(R.id.roinfo_ro_title);
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        TextView routeInfoDesc = findViewById(R.id.roinfo_desc);
        TextView routeInfoDistance = findViewById(R.id.roinfo_ro_distance);
        ImageView routeInfoType = findViewById(R.id.roinfo_rotype);

        // Set ratings
        ratingBar.setRating(routeInfo.score * 5.0F);
        // Set route name
        routeInfoTitle.setText(routeInfo.name);
        // Set route desc
        if (routeInfo.desc != null) {
            // Html.fromHtml turns the stored description markup into styled text, and
            // LinkMovementMethod lets its links be tapped.
            routeInfoDesc.setText(Html.fromHtml(routeInfo.desc));
            routeInfoDesc.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // With no POI rows the description gets a plain scrolling method, which replaces the link
        // handling set just above.
        if (poiItems == 0) {
            routeInfoDesc.setMovementMethod(new ScrollingMovementMethod());
        }


        // The distance line puts the formatted distance and the author label in one colour and the
        // author name in another, with both colours taken from string resources.
        String distString = Util.distanceToString(this, routeInfo.distance);
        // Set route distance
        routeInfoDistance.setText(Html.fromHtml("<font color=" +
                getString(R.string.ro_info_distance_color) + ">" + distString + " | "
                + getString(R.string.ro_author_name) + "</font>" + "<font color=" +
                getString(R.string.ro_info_authorname_color) + ">"
                + routeInfo.authorName + "</font>"));
        // Set route type
        String imageUrl = "http://theme.routes.example/rty/route/ty" + routeInfo.type + "-si64.png";
        // The route-type icon is built from routeInfo.type and shows a placeholder until it loads,
        // using Glide's automatic disk caching.
        GlideApp.with(this).load(imageUrl).
                placeholder(R.drawable.no_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(routeInfoType);

    }

    /**
     * Holds one cursor row. imageUrl keeps the file_name column, which the adapter uses as an
     * image file name or as a video id depending on fileType.
     */
    protected class POI {
        private String name;
        private String description;
        private String imageUrl;
        private String fileType;
        private String type;
        private double lat;
        private double lon;

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The location is read before the load so checkSecretPOI can use it; a null result, from
        // missing permission or no fix, hides secret POIs for this load.
        mLastLocation = getLocation();
        initLoader();
    }

    private Location getLocation() {
        // When neither fine nor coarse location is granted, it requests both and returns null at
        // once. The dialog or system prompt answers later, so this call does not wait for it.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Show an explanation to the user asynchronously -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertHelper(this).showAlert(getString(R.string.permission_location_rationale), getString(R.string.settings_dialog_ok),
                        new AlertHelper.PositiveCallBack() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(RouteInfoActivity.this,
                                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        }, false);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            // No location is known yet; mLastLocation is set again only on a later onConnected.
            return null;
        } else {
            // getLastLocation can itself return null when no recent fix is cached.
            return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Loads the POIs without a location, so every secret-type one is hidden.
        initLoader();
    }

    /**
     * Binds poiArrayList rows to roinfo_row views. It reads the shared list directly, so
     * getItemCount follows every refill.
     */
    private class RouteInfoAdapter
            extends RecyclerView.Adapter<RouteInfoAdapter.ViewHolder> {
        private ArrayList<POI> poiArrayList;

        public RouteInfoAdapter(ArrayList<POI> dataSet) {
            poiArrayList = dataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.roinfo_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            POI mItemDetails = poiArrayList.get(position);
            holder.title.setText(mItemDetails.name);
            // A null description is bound as empty text, which also clears text left over from an
            // earlier use of the row.
            setTextViewHTML(holder.description, mItemDetails.description == null ? "" : mItemDetails.description);
            final String fileName = mItemDetails.imageUrl;
            final String type = mItemDetails.fileType;
            // Rows with no file name hide the media view entirely.
            if (fileName == null) {
                holder.indicator.setVisibility(View.GONE);
            } else {
                holder.indicator.setVisibility(View.VISIBLE);
            }
            // fileType picks the media source. "Image" loads a 400x400 thumbnail by file name.
            // "YouTube" treats the file name as a video id, loads its preview and opens the player
            // on tap. Any other type only hides the video overlay. A reused row may still hold a
            // video's click handler, which only a video sets again.
            holder.indicator.setOnClickListener(null);
            if (IMAGE.equals(type)) {
                holder.videoThumb.setVisibility(View.GONE);
                final String imageUrl = "http://storage.routes.example/image/thumbnail/width/400/height/400/filename/" + fileName;
                GlideApp.with(RouteInfoActivity.this).load(imageUrl)
                        .placeholder(R.drawable.no_image)
                        .into(holder.indicator);
            } else if (YOUTUBE.equals(type)) {
                final String imageUrl = "http://img.youtube.com/vi/" + fileName + "/mqdefault.jpg";
                holder.indicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fileName != null) {
                            final Intent youtubeIntent = new Intent(getBaseContext(),
                                    YoutubePlayer.class);
                            // The player receives the file name as its video_id extra.
                            youtubeIntent.putExtra("video_id", fileName);
                            startActivity(youtubeIntent);
                        }
                    }
                });
                holder.videoThumb.setVisibility(View.VISIBLE);
                GlideApp.with(RouteInfoActivity.this).load(imageUrl)
                        .placeholder(R.drawable.no_video)
                        .into(holder.indicator);
            } else {
                holder.videoThumb.setVisibility(View.GONE);
                // No picture of this type is loaded: a reused row drops its earlier one.
                GlideApp.with(RouteInfoActivity.this).clear(holder.indicator);
            }
        }

        /**
         * Parses the HTML, swaps each URLSpan for a span that opens WebViewActivity, and sets a
         * link movement method so taps reach those spans.
         */
        private void setTextViewHTML(TextView text, String html) {
            CharSequence sequence = Html.fromHtml(html);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            // Collects every URL span across the whole text.
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span);
            }
            text.setText(strBuilder);
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Replaces one URLSpan with a ClickableSpan over the same start, end and flags, so the
         * link keeps its range but opens inside the app.
         */
        private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    Intent intent = new Intent(RouteInfoActivity.this, WebViewActivity.class);
                    String url = span.getURL();
                    if (url.startsWith("//")) {
                        url = url.replaceFirst("//", "http://");
                    }
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            };
            // The new span is added before the old one is removed; start, end and flags were read
            // first because they are gone once the span is removed.
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        }

        @Override
        public int getItemCount() {
            return poiArrayList.size();
        }

        protected class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView description;
            private ImageView indicator;
            private ImageView videoThumb;


            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.roinfo_ro_title);
                description = itemView.findViewById(R.id.roinfo_description);
                indicator = itemView.findViewById(R.id.roinfo_ro_indicator);
                videoThumb = itemView.findViewById(R.id.videoThumb);
                // Sets the media view's height to 9/16 of the display width for a 16:9 frame; with
                // integer division a 1080-pixel-wide display gives 9720 / 16 = 607.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = ((size.x) * 9) / 16;
                indicator.getLayoutParams().height = height;
            }
        }
    }
}
