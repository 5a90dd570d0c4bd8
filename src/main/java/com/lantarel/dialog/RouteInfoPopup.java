/*
 * Shows a summary dialog for a single route, looked up by its id. Calling show restarts a loader
 * in the hosting activity with this dialog as the callback. onCreateLoader queries the route's
 * columns for that _id, and onLoadFinished turns the cursor into a SearchResponse through
 * DBAdapter and fills the views; an empty result closes the dialog. The info and view buttons
 * close the dialog and, when the context is a MainActivity, open route info or the route view. The
 * context must be an Activity because show casts it to reach the loader manager.
 */
package com.lantarel.dialog;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantarel.GlideApp;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.model.SearchResponse;
import com.lantarel.startup.R;
import com.lantarel.ui.MainActivity;
import com.lantarel.util.Util;
import com.lantarel.view.RButton;
import com.lantarel.view.RatingBar;

public class RouteInfoPopup extends AlertDialog implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private Context context;
    private String routeId;
    private TextView title, distance;
    private ImageView avatar;
    private RatingBar rating;
    private ImageView roType;
    private RButton routeInfo, routeView;

    public RouteInfoPopup(Context context, String routeId) {
        super(context);
        this.context = context;
        this.routeId = routeId;
    }

    @Override
    public void show() {
        super.show();
        ((Activity) context).getLoaderManager().restartLoader(Constant.LOADER_MARKER_INFO, null, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.route_over_view_info_window, null);
        setContentView(convertView);
        initComponents(convertView);
    }

    private void initComponents(View v) {
        title = v.findViewById(R.id.ro_title);
        distance = v.findViewById(R.id.ro_distance_in_km_mile);
        rating = v.findViewById(R.id.ratingBar);
        avatar = v.findViewById(R.id.route_owner_image);
        roType = v.findViewById(R.id.ro_type);
        routeInfo = v.findViewById(R.id.ro_pop_up_btn_info);
        routeView = v.findViewById(R.id.ro_pop_up_btn_rview);
        routeInfo.setOnClickListener(this);
        routeView.setOnClickListener(this);
    }

    private void setInfoWindow(SearchResponse routes) {
        GlideApp.with(context)
                .load("http://storage.routes.example/avatar/user/id/" + routes.owner.id)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.avatar_img)
                .into(avatar);
        GlideApp.with(context)
                .load("http://theme.routes.example/rty/route/ty" + routes.type.id + "-si" + 32 + ".png")
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(roType);
        // The English name field is used for the title.
        title.setText(routes.name.en);
        distance.setText(context.getString(R.string.ro_dis) + " " + Util.distanceToString(context, routes.length));
        // The score becomes whole stars in the same way as the route list; for example, 0.5 gives
        // 2.5 and shows 2.
        int rate = (int) (routes.score * 5);
        rating.setRating(rate);
        // The close button's listener is attached only here, once a route has loaded; before that,
        // the dialog closes only by back press or an outside touch.
        findViewById(R.id.ro_list_close).setOnClickListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == Constant.LOADER_MARKER_INFO) {
            try {
                // The single placeholder is bound to routeId, so at most the rows with that _id
                // come back.
                return new CursorLoader(context, DBConstant.RO_URI, new String[]{"type", "_id", "ownerid", "length", "score", "name"}, "_id = ? ", new String[]{routeId}, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == Constant.LOADER_MARKER_INFO) {
            try {
                if (cursor.getCount() > 0) {
                    DBAdapter dbAdapter = new DBAdapter(context);
                    // DBAdapter builds the SearchResponse (owner, type, name, length, score) from
                    // the loaded cursor.
                    setInfoWindow(dbAdapter.getMarkerInfoForRouteOverView(cursor));
                } else
                    dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons and chooses its action by view id; each action
        // closes the dialog first.
        switch (v.getId()) {
            case R.id.ro_list_close:
                dismiss();
                break;
            case R.id.ro_pop_up_btn_info:
                dismiss();
                if (context instanceof MainActivity) {
                    ((MainActivity) context).startRouteInfo(routeId);
                }
                break;
            case R.id.ro_pop_up_btn_rview:
                dismiss();
                if (context instanceof MainActivity) {
                    ((MainActivity) context).startRouteView(routeId, 0);
                }
                break;
        }
    }
}
