/*
 * Shows a dismissable list dialog of the points of interest in one cluster on a route, filled from
 * a content provider query. Calling show restarts a loader in the hosting activity's loader
 * manager with this dialog as the callback. onCreateLoader builds a query limited to the route id
 * and the poi ids of the given items. onLoadFinished hands the cursor to the adapter, or closes
 * the dialog when nothing matched. Tapping a row closes the list and opens a PoiInfoWindow for
 * that poi; the constructor's context must be an Activity, since show casts it to reach the loader
 * manager.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantarel.cluster.RItem;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBConstant;
import com.lantarel.startup.R;
import com.lantarel.util.CursorRecyclerViewAdapter;

import java.util.Collection;

public class PoiListPopup extends AlertDialog implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView mRecyclerView;
    private PoiPopupAdapter mPoiPopupAdapter;
    /**
     * Cluster members; only their poiId values are read, and their iteration order fixes the order
     * of the selection arguments.
     */
    private Collection<RItem> items;
    private Context context;
    private String routeId;

    public PoiListPopup(Context context, String routeId, Collection<RItem> items) {
        super(context);
        this.items = items;
        this.context = context;
        this.routeId = routeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.ro_list, null);
        setContentView(convertView);
        initComponents(convertView);
    }

    private void initComponents(View v) {
        mRecyclerView = v.findViewById(R.id.ro_pop_up_list);
        // The adapter starts with no cursor, so the list stays empty until onLoadFinished swaps
        // one in.
        mPoiPopupAdapter = new PoiPopupAdapter(context, null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mPoiPopupAdapter);
        v.findViewById(R.id.ro_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The loader starts only after super.show has run onCreate, so the adapter exists when
        // results arrive; restartLoader drops any earlier result for the same id, so each popup
        // queries its own items.
        super.show();
        ((Activity) context).getLoaderManager().restartLoader(Constant.LOADER_ROUTE_VIEW_CLUSTER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == Constant.LOADER_ROUTE_VIEW_CLUSTER) {
            try {
                // the route id is bound first, the poi ids follow
                String[] selectionArgs = new String[items.size() + 1];
                // Null ids are bound as empty strings so the argument array holds no nulls; the
                // route id takes slot 0 to match the first placeholder.
                selectionArgs[0] = routeId == null ? "" : routeId;
                int n = 1;
                for (RItem item : items) {
                    selectionArgs[n] = item.poiId == null ? "" : item.poiId;
                    n++;
                }
                // new String(new char[k]) holds k NUL chars, each turned into "?,", and the filter
                // adds one final "?", giving one placeholder per item; for three items this yields
                // "?,?," plus "?" to match selectionArgs[1..3].
                String placeholders = new String(new char[items.size() - 1]).replace("\0", "?,");
                String filter = "route_id = ? and _id " + "IN(" + placeholders + "?)";
                return new CursorLoader(context, DBConstant.POI_URI, new String[]{"_id", "name"}, filter, selectionArgs, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results for any other loader id, or an empty result, close the dialog instead of showing
        // an empty list.
        if (loader.getId() == Constant.LOADER_ROUTE_VIEW_CLUSTER && cursor.getCount() > 0) {
            mPoiPopupAdapter.swapCursor(cursor);
        } else
            dismiss();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == Constant.LOADER_ROUTE_VIEW_CLUSTER)
            mPoiPopupAdapter.changeCursor(null);
    }

    public class PoiPopupAdapter extends CursorRecyclerViewAdapter<PoiPopupAdapter.ViewHolder> {

        public PoiPopupAdapter(Context context, Cursor c) {
            super(context, c);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView itemName, poiIndex;

            public ViewHolder(View itemView) {
                super(itemView);
                itemName = itemView.findViewById(R.id.ro_pop_list_row_title);
                poiIndex = itemView.findViewById(R.id.ro_pop_list_row_title_index);

            }
        }

        public void displayInfoWindow(RItem rItem) {
            if (PoiListPopup.this.context != null) {
                PoiInfoWindow r = new PoiInfoWindow(PoiListPopup.this.context, rItem);
                r.setOnDismissListener(null);
                r.show();
            }
        }


        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final Cursor cursor) {
            viewHolder.itemName.setText(cursor.getString(cursor.getColumnIndex("name")));
            // The row's index text holds the _id, which the click handler reads back as the poi
            // id.
            viewHolder.poiIndex.setText(cursor.getString(cursor.getColumnIndex("_id")));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The info window gets a new RItem carrying only the route id and the poi id
                    // read from the row; its other fields keep whatever the (0, 0) constructor
                    // sets.
                    RItem rItem = new RItem(0, 0);
                    rItem.id = routeId;
                    rItem.poiId = viewHolder.poiIndex.getText().toString();
                    displayInfoWindow(rItem);
                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ro_pop_item, parent, false);
            return new ViewHolder(v);
        }
    }

}
