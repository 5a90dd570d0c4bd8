/*
 * Renders RItem markers. Groups of more than six items become a count badge on a transparent
 * background, and smaller groups show each item on its own. Each single marker first gets an icon
 * made from the shared marker layout as it currently looks. After rendering, an image is loaded
 * from the item's route or location URL and the marker icon is remade from it. The ImageView, the
 * count TextView and both IconGenerators are shared by all markers, so each icon has to be made
 * right after its view is updated.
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

public class ROverViewRender extends DefaultClusterRenderer<RItem>
{
    private IconGenerator mIconGenerator;
    private IconGenerator mClusterIconGenerator;
    private ImageView mImageView;
    private TextView count;
    private Context context;

    public ROverViewRender(Context context, GoogleMap map, ClusterManager<RItem> clusterManager)
    {
        super(context, map, clusterManager);
        init(context);
    }

    /**
     * Builds the renderer exactly as the three-argument constructor does.
     */
    public ROverViewRender(Context context, GoogleMap map, ClusterManager<RItem> clusterManager, int maxClusterItems)
    {
        super(context, map, clusterManager);
        init(context);
    }

    /**
     * Requires an Activity context for the inflater cast. Both generators get transparent
     * backgrounds, so only the layout content shows in the icons.
     */
    private void init(Context context)
    {
        this.context = context;
        mClusterIconGenerator = new IconGenerator(context);
        View multiProfile = ((Activity) context).getLayoutInflater().inflate(R.layout.clustor_icon, null);
        // The count view is part of the layout given to mClusterIconGenerator, so setting its text
        // changes the next badge that is made.
        count = multiProfile.findViewById(R.id.marker_count);
        mClusterIconGenerator.setContentView(multiProfile);
        mClusterIconGenerator.setBackground(new ColorDrawable(Color.TRANSPARENT));

        mIconGenerator = new IconGenerator(context);
        View singleProfile = ((Activity) context).getLayoutInflater().inflate(R.layout.marker_icon, null);
        mIconGenerator.setContentView(singleProfile);
        mImageView = singleProfile.findViewById(R.id.marker_image);
        mIconGenerator.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onBeforeClusterItemRendered(RItem item, MarkerOptions markerOptions)
    {
        // The snapshot shows whatever mImageView holds at this moment. onClusterItemRendered later
        // replaces it with the item's own image.
        Bitmap icon = mIconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<RItem> cluster, MarkerOptions markerOptions)
    {
        int clusterSize = cluster.getItems().size();
        // A group of 9 items gets a badge showing "9".
        count.setText(String.valueOf(clusterSize));
        Bitmap clusterIcon = mClusterIconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIcon));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<RItem> cluster)
    {
        // Render as a cluster only when it holds more than six items.
        return cluster.getItems().size() > 6;

    }

    @Override
    protected void onClusterItemRendered(RItem clusterItem, final Marker marker)
    {
        super.onClusterItemRendered(clusterItem, marker);
        // Avoids starting a Glide load for an activity that is shutting down.
        if (context instanceof Activity && ((Activity) context).isFinishing())
        {
            return;
        }

        String markerUrl = clusterItem.getMarkerUrl();
        // getMarkerUrl is null for items with a locationId: those load their location's marker.
        if (markerUrl == null)
            markerUrl = clusterItem.getPoiUrl();
        // Both URLs are null when the item has a non-empty locationId and a non-null typeID. Such
        // markers keep their initial icon.
        if (markerUrl != null)
            GlideApp.with(context)
                    .asBitmap()
                    .load(markerUrl)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            // Reuses the shared ImageView, so the icon is made right away while it
                            // still holds this item's image.
                            mImageView.setImageBitmap(resource);
                            try
                            {
                                // An IllegalArgumentException here is printed and ignored, so the
                                // marker keeps the icon it already had.
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
                            } catch (IllegalArgumentException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
    }
}
