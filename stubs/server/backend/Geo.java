/* Part of the backend replacement (stubs/server): the geometry its answers are worked out with. */
package backend;

import java.util.ArrayList;
import java.util.List;

final class Geo {

    private static final double EARTH_RADIUS = 6371008.8;

    private Geo() {
    }

    /** Metres between two points, by the haversine formula. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    static double length(List<double[]> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += distance(points.get(i - 1), points.get(i));
        }
        return total;
    }

    /** The point the given metres north and east of a point. */
    static double[] offset(double[] from, double north, double east) {
        return new double[]{from[0] + Math.toDegrees(north / EARTH_RADIUS),
                from[1] + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(from[0]))))};
    }

    /** The straight line from a to b, a point about every 100 m. */
    static List<double[]> line(double[] a, double[] b) {
        List<double[]> points = new ArrayList<>();
        int steps = Math.max(1, (int) (distance(a, b) / 100));
        for (int i = 0; i < steps; i++) {
            points.add(new double[]{a[0] + (b[0] - a[0]) * i / steps, a[1] + (b[1] - a[1]) * i / steps});
        }
        points.add(b);
        return points;
    }

    /** {minLat, minLon, maxLat, maxLon} of the points. */
    static double[] bounds(List<double[]> points) {
        double[] box = {90, 180, -90, -180};
        for (double[] p : points) {
            box[0] = Math.min(box[0], p[0]);
            box[1] = Math.min(box[1], p[1]);
            box[2] = Math.max(box[2], p[0]);
            box[3] = Math.max(box[3], p[1]);
        }
        return box;
    }

    static String point(double[] p) {
        return "POINT(" + p[1] + " " + p[0] + ")";
    }

    static String box(double[] box) {
        return "BOX(" + box[1] + " " + box[0] + "," + box[3] + " " + box[2] + ")";
    }

    /** The points in Google's encoded polyline format. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /** The slippy-map tile column of a longitude at a zoom level. */
    static int tileX(double lon, int zoom) {
        return (int) Math.floor((lon + 180) / 360 * (1 << zoom));
    }

    /** The slippy-map tile row of a latitude at a zoom level. */
    static int tileY(double lat, int zoom) {
        double rad = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << zoom));
    }
}
