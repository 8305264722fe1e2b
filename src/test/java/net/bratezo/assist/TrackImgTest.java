/*
 * Tests TrackImg.drawLine, which renders a GPS track into a bitmap of a given size. The three
 * nearby points form a small bent track. count tallies the pixels near a colour and how many of
 * them touch the border. Type 2 draws only in the given colour and keeps off the edge; type 1
 * ignores that colour and draws a green line with dark shading plus start and end marks. Fewer
 * than two points give no bitmap.
 */
package net.bratezo.assist;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import net.bratezo.engine.manager.GpsPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackImgTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private final List<GpsPoint> track = Arrays.asList(new GpsPoint(116.390, 39.900),
            new GpsPoint(116.395, 39.904), new GpsPoint(116.400, 39.902));

    /** Pixels close to rgb; border counts those on the outer rows and columns. */
    private static int[] count(Bitmap b, int rgb) {
        int[] n = new int[2];
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                // Only near-opaque pixels (alpha over 200) within 24 per channel count, so
                // anti-aliased edges are left out.
                if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(rgb)) < 24
                        && Math.abs(Color.green(p) - Color.green(rgb)) < 24 && Math.abs(Color.blue(p) - Color.blue(rgb)) < 24) {
                    n[0]++;
                    if (x == 0 || y == 0 || x == b.getWidth() - 1 || y == b.getHeight() - 1) {
                        n[1]++;
                    }
                }
            }
        }
        return n;
    }

    @Test
    public void lineOnlyDrawsInTheGivenColourInsideTheImage() {
        Bitmap b = TrackImg.drawLine(186, 140, track, 2, Color.RED, res);
        assertEquals(186, b.getWidth());
        assertEquals(140, b.getHeight());
        int[] red = count(b, Color.RED);
        assertTrue(red[0] > 100);
        // No red pixel touches the edge, so the line is kept inside the image.
        assertEquals(0, red[1]);
        assertEquals(0, count(b, Color.GREEN)[0]);
    }

    @Test
    public void typeOneAddsStartAndEndMarksOnAShadedGreenLine() {
        Bitmap b = TrackImg.drawLine(186, 140, track, 1, Color.RED, res);
        assertTrue(count(b, Color.GREEN)[0] > 50);
        assertTrue(count(b, Color.BLACK)[0] > 0);
        assertTrue(count(b, 0xFF2E7D32)[0] > 20); // start.png
        assertTrue(count(b, 0xFFC62828)[0] > 20); // end.png
        // Type 1 never uses the colour it is given.
        assertEquals(0, count(b, Color.RED)[0]);
    }

    @Test
    public void fewerThanTwoPointsGiveNull() {
        assertNull(TrackImg.drawLine(186, 140, track.subList(0, 1), 2, Color.RED, res));
        assertNull(TrackImg.drawLine(186, 140, new ArrayList<GpsPoint>(), 1, Color.RED, res));
    }
}
