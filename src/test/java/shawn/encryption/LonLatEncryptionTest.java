package shawn.encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import shawn.projection.LonLatPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LonLatEncryptionTest {

    @Test
    public void offsetsBeijingAndLeavesPointsOutsideChina() {
        LonLatEncryption lle = new LonLatEncryption();
        LonLatPoint paris = lle.encrypt(new LonLatPoint(2.35, 48.85));
        assertEquals(2.35, paris.lon, 0);
        assertEquals(48.85, paris.lat, 0);
        LonLatPoint beijing = lle.encrypt(new LonLatPoint(116.397, 39.908));
        assertEquals(0.0062, beijing.lon - 116.397, 0.0005);
        assertEquals(0.0013, beijing.lat - 39.908, 0.0005);
    }

    @Test
    public void matrixBuilderPrintsPointAndOffsetLines() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            EncryptionMatrixBuilder.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().split("\n");
        assertTrue(lines.length > 140000);
        String[] first = lines[0].split("\t");
        assertEquals(4, first.length);
        assertEquals("115.375", first[0]);
        assertEquals("39.415", first[1]);
        assertEquals(0.006, Double.parseDouble(first[2]), 0.002);
        assertEquals(0.001, Double.parseDouble(first[3]), 0.001);
    }
}
