package net.bratezo.engine.manager.binaryIO;

import net.bratezo.engine.manager.RunManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BinaryIOManagerTest {

    @Test
    public void readsBackATrackFile() throws Exception {
        File file = File.createTempFile("track", ".bin");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(2);
            out.writeDouble(116.39);
            out.writeDouble(39.90);
            out.writeDouble(116.40);
            out.writeDouble(39.91);
        }
        RunManager run = BinaryIOManager.readBinary(file.getPath());
        assertEquals(2, run.GPSList.size());
        assertEquals(116.39, run.GPSList.get(0).getLon(), 0);
        assertEquals(39.91, run.GPSList.get(1).getLat(), 0);
    }
}
