/*
 * Maps longitude/latitude points to pixel points at a zoom level and back.
 */
package shawn.projection;

/**
 * Converts between degrees and the pixels of a map at a zoom level.
 */
public interface Projection {
    PixelPoint lonlatToPixel(LonLatPoint point, int level);

    LonLatPoint pixelToLonLat(PixelPoint point, int level);
}
