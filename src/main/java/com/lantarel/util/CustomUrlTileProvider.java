package com.lantarel.util;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds each tile URL by substituting zoom, x and y into the template. For example,
 * ".../{z}/{x}/{y}.png" with zoom 3, x 4 and y 2 gives ".../3/4/2.png".
 */
public class CustomUrlTileProvider extends UrlTileProvider {

    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;
    private static final int BUFFER_SIZE = 16 * 1024;

    private String baseUrl;
	/** Creates a new instance of a CustomUrlTileProvider object.
	 * @param baseUrl The URL template with {z}, {x} and {y} placeholders. */
	public CustomUrlTileProvider(String baseUrl) {
		super(TILE_WIDTH, TILE_HEIGHT);
        this.baseUrl = baseUrl;
	}

	/** The callback method that needs to be implemented to return the
	 * URLs for your tiles. The Google Maps API will call this for any
	 * tiles that it needs.
	 * 
	 * @param x The x coordinate of the tile.
	 * @param y The y coordinate of the tile.
	 * @param zoom The zoom level of the tile.
	 * @return The URL of the tile, or null if it is malformed.
	 */
	@Override
	public URL getTileUrl(int x, int y, int zoom) {
        try {
            // Every occurrence of each placeholder is replaced. A template lacking one simply
            // omits that value.
            String mapURL = baseUrl.replace("{z}", ""+zoom).replace("{x}",""+x).replace("{y}",""+y);
            RLog.d("Map url" + mapURL);
            return new URL(mapURL);
        }catch ( MalformedURLException ex ){
            ex.printStackTrace();

        }
        return null;
	}
}
