/*
 * Lists routes whose is_viewd column equals "2", newest last_viewed_time first, in a RecyclerView
 * fed by a CursorLoader. initComponents creates the adapter with no cursor and then restarts the
 * loader, and onLoadFinished swaps the query result into that same adapter, so rows appear only
 * once a load completes. Each bound row captures its route id; a tap stores that id in a bundle on
 * MainActivity and then asks it to switch module, to the route view from the row or to the route
 * info from the row's info image.
 */
package com.lantarel.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantarel.GlideApp;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBConstant;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.util.CursorRecyclerViewAdapter;
import com.lantarel.util.Util;
import com.lantarel.view.RatingBar;

import java.util.HashMap;

public class LastViewedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView mRecyclerView;

    private LastViewedRoutesAdapter mLastViewedRoutesAdapter;

    public static LastViewedFragment newInstance() {
        Bundle args = new Bundle();
        LastViewedFragment fragment = new LastViewedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*
    * Instance Methods
    * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_last_viewed, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        HashMap<String, String> kevword = new HashMap<>();
        kevword.put("App_Page_Type", "Route_List");
        initAd(view, kevword);
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        mRecyclerView = view.findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLastViewedRoutesAdapter = new LastViewedRoutesAdapter(getActivity(), null);
        mRecyclerView.setAdapter(mLastViewedRoutesAdapter);

        // restartLoader discards any loader already registered under LOADER_ROUTE_LIST and runs
        // the query again, so each call here reloads the list instead of reusing an earlier
        // result.
        getLoaderManager().restartLoader(Constant.LOADER_ROUTE_LIST, null, this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The value is passed as a bound argument, so the column is compared with the string "2";
        // the sort puts the most recently viewed route at the top.
        String selection = "is_viewd = ?";
        String[] selectionArgs = new String[] {
                "2"
        };
        // The adapter reads the length, name, score, type and _id columns by name, so the shared
        // projection must include all of them.
        return new CursorLoader(getActivity().getApplicationContext(),
                DBConstant.RO_URI, Constant.ROUTE_OVERVIEW_LIST_PROJECTION,
                selection, selectionArgs, "last_viewed_time DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each delivered result replaces the adapter's cursor, so binding always reads from the
        // loader's latest query.
        mLastViewedRoutesAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /*
    * Inner Classes
    * */
    private class LastViewedRoutesAdapter extends CursorRecyclerViewAdapter<LastViewedRoutesAdapter.ViewHolder> {

        /**
         * Activity context from initComponents, used to format distances and as the Glide request
         * context.
         */
        private Context context;

        public LastViewedRoutesAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            this.context = context;
        }

        @Override
        public void onBindViewHolder(LastViewedRoutesAdapter.ViewHolder holder, Cursor cursor) {
            holder.routeDistance.setText(Util.distanceToString(context, cursor.getLong((cursor.getColumnIndex("length")))));
            holder.routeTitle.setText(cursor.getString(cursor.getColumnIndex("name")));

            // The float score is multiplied by 5 and truncated, not rounded: a score of 0.75 gives
            // 3.75 and a rating of 3, and 0.99 gives 4.
            int scoreInt = (int) (cursor.getFloat(cursor.getColumnIndex("score")) * 5);
            holder.mRatingBar.setRating(scoreInt);

            // The icon address embeds the row's type value, so each route type maps to one image;
            // Glide caches it on disk, shows no_image while loading, and center-crops it into
            // typeIcon.
            String url = "http://theme.lantarel.com/rty/route/ty" + cursor.getString(cursor.getColumnIndex("type")) + "-si64.png";
            GlideApp.with(context).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.no_image)
                    .centerCrop()
                    .into(holder.typeIcon);

            // Read once per bind and captured by both listeners; since the listeners are replaced
            // on every bind, a recycled row always acts on the route it currently shows. A null
            // _id makes both taps do nothing.
            final String routeId = cursor.getString(cursor.getColumnIndex("_id"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(routeId != null) {
                        // The id is placed in MainActivity's bundle before goToModule runs; both
                        // casts require the host activity to be MainActivity.
                        setRouteId(routeId);
                        ((MainActivity)getActivity()).goToModule(getResources().getInteger(R.integer.m_route_view));
                    }
                }
            });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (routeId != null) {
                        // Same as the row tap, but the info image leads to the route info module.
                        setRouteId(routeId);
                        ((MainActivity)getActivity()).goToModule(getResources().getInteger(R.integer.m_route_info));
                    }
                }
            });
        }

        protected void setRouteId(String routeId) {
            Bundle bundle = new Bundle();
            bundle.putString("route_id", routeId);
            ((MainActivity)getActivity()).setBundleParam(bundle);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView adds the row itself; passing parent still
            // lets the row's layout parameters apply.
            View view = inflater.inflate(R.layout.rlist_row, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Looks up the row's views once, so binding does not search the hierarchy for every item.
         */
        protected class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView typeIcon, imageView;
            private TextView routeTitle,  routeDistance;
            private RatingBar mRatingBar;

            public ViewHolder(View itemView) {
                super(itemView);
                typeIcon = itemView.findViewById(R.id.rlist_ricon);
                routeTitle = itemView.findViewById(R.id.rlist_title);
                routeDistance = itemView.findViewById(R.id.rlist_distance);
                imageView = itemView.findViewById(R.id.rlist_rinfo);
                mRatingBar = itemView.findViewById(R.id.ratingBar);
            }
        }
    }
}
