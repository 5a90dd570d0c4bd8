/*
 * Shows a dismissable dialog listing routes taken straight from an in-memory collection, with no
 * database query. Each row shows distance, name, a star rating and a type icon loaded through
 * Glide. Tapping a row opens the route view and tapping its info icon opens route info; both close
 * the dialog first. Navigation happens only when the context is a MainActivity; otherwise the tap
 * just closes the dialog.
 */
package com.lantarel.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantarel.GlideApp;
import com.lantarel.cluster.RItem;
import com.lantarel.startup.R;
import com.lantarel.ui.MainActivity;
import com.lantarel.util.Util;
import com.lantarel.view.RatingBar;

import java.util.ArrayList;
import java.util.Collection;

public class RouteInfoListPopup extends AlertDialog {
    private Context context;
    private RecyclerView mRecyclerView;
    private RouteListPopupAdapter mRouteListPopupAdapter;
    private Collection<RItem> items;

    public RouteInfoListPopup(Context context, Collection<RItem> items) {
        super(context);
        this.items = items;
        this.context = context;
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
        // The collection is copied into an ArrayList so the adapter can fetch rows by position;
        // rows follow the collection's iteration order.
        mRouteListPopupAdapter = new RouteListPopupAdapter(context, new ArrayList<>(items));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mRouteListPopupAdapter);
        v.findViewById(R.id.ro_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public class RouteListPopupAdapter extends RecyclerView.Adapter<RouteListPopupAdapter.ViewHolder> {
        /**
         * This context is the same object as the dialog's context and shadows that field inside
         * the adapter.
         */
        private Context context;
        private ArrayList<RItem> items;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView routeTitle, routeDistance;
            private RatingBar mRatingBar;
            private ImageView typeIcon, routeInfo;

            public ViewHolder(View itemView) {
                super(itemView);
                typeIcon = itemView.findViewById(R.id.rlist_ricon);
                routeTitle = itemView.findViewById(R.id.rlist_title);
                routeDistance = itemView.findViewById(R.id.rlist_distance);
                mRatingBar = itemView.findViewById(R.id.ratingBar);
                routeInfo = itemView.findViewById(R.id.rlist_rinfo);

            }
        }

        public RouteListPopupAdapter(Context context, ArrayList<RItem> items) {
            this.items = items;
            this.context = context;
        }


        @Override
        public RouteListPopupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rlist_row, parent, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(final RouteListPopupAdapter.ViewHolder holder, final int position) {
            final RItem rItem = this.items.get(position);
            holder.routeDistance.setText(Util.distanceToString(context, rItem.distance));
            holder.routeTitle.setText(rItem.name);
            // The score is scaled by 5 and truncated to whole stars; for example, 0.78 gives 3.9
            // and shows 3 stars.
            int rating = (int) (rItem.score * 5);
            holder.mRatingBar.setRating(rating);
            // The icon address is built from the route's type id and a fixed size of 64; the
            // no_image placeholder shows until Glide finishes loading into the row.
            String imageUrl = "http://theme.routes.example/rty/route/ty" + rItem.typeID + "-si" + 64 + ".png";
            GlideApp.with(context)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.no_image)
                    .centerCrop()
                    .into(holder.typeIcon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before navigating, so it is gone when the route screen
                    // opens.
                    dismiss();
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startRouteView(rItem.id, 0);
                    }
                }
            });
            holder.routeInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startRouteInfo(rItem.id);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }
}
