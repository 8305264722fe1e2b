/*
 * Maps degrees to world pixels and back at a given zoom level; pixelToLonLat is the inverse of
 * lonlatToPixel.
 */
package shawn.projection;

/**
 * Web Mercator on 256-pixel tiles: at zoom level z the world is 256 * 2^z pixels wide.
 */
public class GoogleProjection implements Projection {
    private static final int TILE_SIZE = 256;

    private static double worldSize(int level) {
        return TILE_SIZE * Math.pow(2, level);
    }

    @Override
    public PixelPoint lonlatToPixel(LonLatPoint point, int level) {
        double size = worldSize(level);
        double x = (point.lon + 180) / 360 * size;
        double sinLat = Math.sin(Math.toRadians(point.lat));
        // e.g. lon 0, lat 0 at level 0 gives (128, 128); latitudes beyond about ±85.05 fall
        // outside 0..size.
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size;
        return new PixelPoint(x, y);
    }

    @Override
    public LonLatPoint pixelToLonLat(PixelPoint point, int level) {
        double size = worldSize(level);
        double lon = point.x / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * point.y / size;
        // Inverse Mercator: y at size/2 gives n = 0 and lat 0.
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LonLatPoint(lon, lat);
    }
}
