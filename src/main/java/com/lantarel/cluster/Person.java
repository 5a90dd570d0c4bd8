/*
 * Holds one user's id, name, photo drawable resource and map position as a clusterable map item.
 * Title and snippet are always null.
 */
package com.lantarel.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A user shown as a clusterable marker on the map.
 */

public class Person implements ClusterItem
{
    public final String name;
    /**
     * A drawable resource id, which PersonRenderer draws into the marker icons.
     */
    public final int profilePhoto;
    private final LatLng mPosition;
    private long mUserId;

    public Person(long userId, LatLng position, String name, int pictureResource)
    {
        this.name = name;
        profilePhoto = pictureResource;
        mPosition = position;
        mUserId = userId;
    }

    public long getUserId()
    {
        return mUserId;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public LatLng getPosition()
    {
        return mPosition;
    }

    @Override
    public String getSnippet()
    {
        return null;
    }

    @Override
    public String getTitle()
    {
        return null;
    }
}
