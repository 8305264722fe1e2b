package shawn.projection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoogleProjectionTest {

    @Test
    public void lonLatToPixelAndBackComesBack() {
        Projection pj = new GoogleProjection();
        PixelPoint centre = pj.lonlatToPixel(new LonLatPoint(0, 0), 0);
        assertEquals(128, centre.x, 1e-9);
        assertEquals(128, centre.y, 1e-9);
        PixelPoint p = pj.lonlatToPixel(new LonLatPoint(116.397, 39.908), 15);
        LonLatPoint back = pj.pixelToLonLat(p, 15);
        assertEquals(116.397, back.lon, 1e-9);
        assertEquals(39.908, back.lat, 1e-9);
        // north is up: a point further north has a smaller y
        assertEquals(true, pj.lonlatToPixel(new LonLatPoint(116.397, 39.918), 15).y < p.y);
    }
}
