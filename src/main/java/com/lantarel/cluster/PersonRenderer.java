/*
 * Renders Person markers on a clustered map. A single person is drawn by putting their photo into
 * an inflated marker layout and snapshotting it with an IconGenerator. A cluster is drawn as a
 * MultiDrawable of up to four photos plus the cluster size. After a single marker is placed, an
 * avatar is downloaded from a URL built from the user id, and the marker is redrawn with it. All
 * single markers share one ImageView and one IconGenerator, so each icon must be made right after
 * its image is set, including inside the asynchronous download callback.
 */
package com.lantarel.cluster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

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
import com.lantarel.model.MultiDrawable;
import com.lantarel.startup.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws profile photos inside markers (using IconGenerator).
 * When there are multiple people in the cluster, draw multiple photos (using MultiDrawable).
 */
public class PersonRenderer extends DefaultClusterRenderer<Person>
{
    private final IconGenerator mIconGenerator;
    private final IconGenerator mClusterIconGenerator;
    private final ImageView mImageView;
    private final ImageView mClusterImageView;
    private final int mDimension;
    private final Context mContext;

    /**
     * The context is cast to Activity to get a LayoutInflater, so it must be an Activity. Both
     * layouts are inflated without a parent because the IconGenerators host them.
     */
    public PersonRenderer(Context context, GoogleMap map, ClusterManager<Person> clusterManager)
    {
        super(context, map, clusterManager);
        mContext = context;
        mIconGenerator = new IconGenerator(context);
        mClusterIconGenerator = new IconGenerator(context);

        // getDimension returns pixels as a float, and the cast truncates them, so 48.7 becomes 48.
        mDimension = (int) context.getResources().getDimension(R.dimen.custom_profile_image);

        View multiProfile = ((Activity) context).getLayoutInflater().inflate(R.layout.multi_profile, null);
        // The ImageView is taken from the same inflated view that is set as content, so changing
        // its drawable changes what makeIcon renders.
        mClusterIconGenerator.setContentView(multiProfile);
        mClusterImageView = multiProfile.findViewById(R.id.image);


        View singleProfile = ((Activity) context).getLayoutInflater().inflate(R.layout.marker_icon, null);
        mImageView = singleProfile.findViewById(R.id.marker_image);
        mIconGenerator.setContentView(singleProfile);
    }

    @Override
    protected void onBeforeClusterItemRendered(Person person, MarkerOptions markerOptions)
    {
        // Draw a single person.
        // Set the info window to show their name.
        mImageView.setImageResource(person.profilePhoto);

        // makeIcon snapshots the content view as it is now, so the photo must be set first, as the
        // line above does.
        Bitmap icon = mIconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(person.name);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Person> cluster, MarkerOptions markerOptions)
    {
        // Draw multiple people.
        // Note: this method runs on the UI thread. Don't spend too much time in here.
        List<Drawable> profilePhotos = new ArrayList<>(Math.min(4, cluster.getSize()));
        // Every photo and the combined drawable use the same square bounds, with side mDimension.
        int width = mDimension;
        int height = mDimension;

        for (Person p : cluster.getItems())
        {
            // Draw 4 at most.
            if (profilePhotos.size() == 4) break;
            Drawable drawable = mContext.getResources().getDrawable(p.profilePhoto);
            // Bounds are set on each photo before MultiDrawable combines them.
            drawable.setBounds(0, 0, width, height);
            profilePhotos.add(drawable);
        }
        MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
        multiDrawable.setBounds(0, 0, width, height);

        mClusterImageView.setImageDrawable(multiDrawable);
        // makeIcon(String) adds the text to the snapshot. A cluster of 7 people shows four photos
        // and the text "7".
        Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    protected void onClusterItemRendered(Person person, final Marker marker)
    {
        // Runs the library's default handling before the avatar download starts.
        super.onClusterItemRendered(person, marker);

        // %1$d fills both width and height with 32, and %2$d is the user id, so user 1234 gives a
        // path ending in w/32/h/32/id/1234. Locale.US keeps the digits ASCII.
        String profileImage = String.format(Locale.US, "https://storage.tripsite.example/avatar/user/w/%1$d/h/%1$d/id/%2$d", 32, person.getUserId());
        GlideApp.with(mContext)
                .asBitmap()
                .load(profileImage)
                .dontAnimate()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        // Reuses the shared ImageView, so the icon must be made immediately while
                        // it still holds this avatar.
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

    @Override
    protected void onClusterRendered(Cluster<Person> cluster, Marker marker)
    {
        super.onClusterRendered(cluster, marker);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster)
    {
        // Render as a cluster only when it holds more than one person.
        return cluster.getSize() > 1;
    }
}
