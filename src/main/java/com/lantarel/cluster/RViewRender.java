/*
 * Draws Google Maps markers for RItem points with custom bitmaps: a group that passes the cluster
 * test becomes one badge showing its item count, and each other item gets an icon from the item
 * layout, later replaced by its photo once Glide loads the item's URL. Two IconGenerators, built
 * in init, each reuse one inflated view for every marker. makeIcon draws that view's current
 * state, so each change to the view must come right before its capture.
 */
package com.lantarel.cluster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.lantarel.GlideApp;
import com.lantarel.startup.R;

public class RViewRender extends DefaultClusterRenderer<RItem> {

    private IconGenerator mClusterIconGenerator;
    private IconGenerator mIconGenerator;
    /**
     * Shared label in the cluster layout; it is rewritten for each cluster just before that
     * cluster's icon is captured.
     */
    private TextView count;
    /**
     * Shared image in the item layout; it keeps the last photo loaded for any item.
     */
    private ImageView mImageView;
    private Context context;

    public RViewRender(Context context, GoogleMap map, ClusterManager<RItem> clusterManager) {
        super(context, map, clusterManager);
        init(context);
    }

    public RViewRender(Context context, GoogleMap googleMap,
                       ClusterManager<RItem> clusterManager, int markerCollection) {
        super(context, googleMap, clusterManager);
        init(context);
    }


    /**
     * The context must be an Activity, because both layouts are inflated through its
     * LayoutInflater; any other Context fails here with ClassCastException.
     */
    private void init(Context context) {
        this.context = context;
        mClusterIconGenerator = new IconGenerator(context);
        View multiProfile = ((Activity) context).getLayoutInflater().inflate(R.layout.clustor_icon, null);
        count = multiProfile.findViewById(R.id.marker_count);
        mClusterIconGenerator.setContentView(multiProfile);
        mClusterIconGenerator.setBackground(new ColorDrawable(Color.TRANSPARENT));

        mIconGenerator = new IconGenerator(context);
        View roundedImageView = ((Activity) context).getLayoutInflater().inflate(R.layout.marker_icon, null);
        mIconGenerator.setContentView(roundedImageView);
        mImageView = roundedImageView.findViewById(R.id.marker_image);
        mIconGenerator.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    protected void onBeforeClusterItemRendered(RItem item,
                                               MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        // The icon is captured from the shared image view as it stands, so it may show another
        // item's last photo or the layout's default content; onClusterItemRendered swaps in this
        // item's photo later.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
    }

    @Override
    protected void onBeforeClusterRendered(@NonNull Cluster<RItem> cluster, @NonNull MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);

        int size = cluster.getItems().size();

        // Set before makeIcon, since the capture reads the label's current text: a 12-item cluster
        // sets "12" and its bitmap shows 12.
        count.setText(String.valueOf(size));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon()));
    }

    /**
     * Returning false makes the base renderer place each item of the group as its own marker: six
     * items give six photo markers, seven give one count badge.
     */
    @Override
    protected boolean shouldRenderAsCluster(@NonNull Cluster<RItem> cluster) {
        // Only groups of more than six items are drawn as a cluster.
        return cluster.getItems().size() > 6;
    }

    @Override
    protected void onClusterItemRendered(RItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        String url = clusterItem.getPoiUrl();
        // Without a URL no request is made and the marker keeps the icon from
        // onBeforeClusterItemRendered.
        if (url != null) {
            GlideApp.with(context)
                    .asBitmap()
                    .load(url)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            mImageView.setImageBitmap(bitmap);
                            // An IllegalArgumentException from building or applying the icon is
                            // printed, and the marker keeps its earlier icon.
                            try {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }
}
