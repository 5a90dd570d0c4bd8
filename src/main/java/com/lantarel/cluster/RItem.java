/*
 * A clusterable map item for either a route or a location. Its public fields are filled in after
 * construction. Items without a locationId build a marker URL from typeID and a star-rating URL
 * from score. Items with a null typeID build a location marker URL from locationId.
 */
package com.lantarel.cluster;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class RItem  implements ClusterItem
{
    private final LatLng mPosition;
    public String name;
    public String id;
    public long distance;
    public String ownerId;
    public String typeID;
    public float score;
    public String locationId;
    public String poiId;


    public RItem(double lat, double lng)
    {
        mPosition = new LatLng(lat, lng);
    }

    /**
     * Leaves the position null, so getPosition returns null for items made this way.
     */
    public RItem()
    {
        mPosition = null;
    }


    @Override
    public LatLng getPosition()
    {
        return mPosition;
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public String getSnippet()
    {
        return null;
    }

    public String getMarkerUrl()
    {
        String markerUrl = null;
        // An empty locationId counts the same as a null one, because TextUtils.isEmpty accepts
        // both.
        if (TextUtils.isEmpty(locationId))
            markerUrl = "http://theme.tripsite.example/rty/route/marker/ty" + typeID + "-si64x68.png";
        return markerUrl;
    }

    public String getStarUrl()
    {
        String starUrl = null;
        // The product is truncated, so a score of 0.75 gives 3.75 and then 3.
        if (TextUtils.isEmpty(locationId))
            starUrl = "http://theme.tripsite.example/rty/star/rw2-sc" + (int) (score * 5) + "-mx5.png";
        return starUrl;
    }


    public String getPoiUrl()
    {
        String poiUrl = null;
        // Only a null typeID qualifies here; an empty typeID string does not, unlike the isEmpty
        // checks above.
        if (typeID == null)
            poiUrl = "http://theme.tripsite.example/rty/location/marker/ty" + locationId + "-si64x68.png";
        return poiUrl;
    }
}
