/*
 * Serves Google Maps tiles from PNG files already stored on the device rather than from the
 * network. getTile asks readTileImage for the bytes; readTileImage opens the path built by
 * getTileFile under the app's external cache folder, copies the file into memory in 16 KB chunks,
 * and the bytes are wrapped in a 256 by 256 Tile. A read failure, including a missing file or
 * running out of memory, yields null rather than an exception.
 */
package com.lantarel.util;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CustomTileProvider implements TileProvider {

    private static final int TILE_WIDTH = 256;
    // Height of each tile (in pixels).
    private static final int TILE_HEIGHT = 256;
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Used only to find the external cache directory on each tile request.
     */
    private Context context;

    public CustomTileProvider(Context context) {
        this.context = context;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {

        byte[] image = readTileImage(x, y, zoom);
        if ( image != null ) {
            RLog.d( "The title image size " + image.length );
        }
        return image == null ? null : new Tile(TILE_WIDTH, TILE_HEIGHT, image);
    }

    private byte[] readTileImage(int x, int y, int zoom) {
        FileInputStream in = null;
        ByteArrayOutputStream buffer = null;

        try {
            in = new FileInputStream(getTileFile(x, y, zoom));
            buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[BUFFER_SIZE];
            // read returns -1 at end of file, and each pass writes exactly the nRead bytes it
            // filled, so a short final chunk is not padded.
            while ((nRead = in.read(data, 0, BUFFER_SIZE)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();

            return buffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whether or not the read succeeded, and close failures are
            // swallowed so they cannot replace the value already being returned.
            if (in != null) try {
                in.close();
            } catch (Exception ignored) {
            }
            if (buffer != null) try {
                buffer.close();
            } catch (Exception ignored) {
            }
        }
    }

    private File getTileFile(int x, int y, int zoom) {
        File directory = context.getExternalCacheDir();
        File tileFolder = new File(directory.getAbsolutePath() + "/Tiles/" + zoom );
        // A zoom level that was not downloaded has no folder, and list() gives null.
        String[] files = tileFolder.list();
        RLog.e("Folder content" + (files == null ? 0 : files.length) + "zoom value" + zoom );
        // For x = 3, y = 5 and zoom = 12 this resolves to <external cache>/Tiles/12/3_5.png, with
        // y used as given.
        return new File(tileFolder, x + "_" + y + ".png");
    }

    private int fixYCoordinate(int y, int zoom) {
        int size = 1 << zoom; // size = 2^zoom
        return size - 1 - y;
    }
}
