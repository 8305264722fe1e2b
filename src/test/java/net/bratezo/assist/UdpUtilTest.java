package net.bratezo.assist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UdpUtilTest {

    private static DatagramSocket receiver(String host) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setSoTimeout(5000);
        socket.bind(new InetSocketAddress(host, 0));
        return socket;
    }

    private static String receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    @Test
    public void groupAndMatchPacketsReachTheirReceivers() throws Exception {
        try (DatagramSocket group = receiver(Constants.endpoints_udp_group);
             DatagramSocket match = receiver(Constants.endpoints_udp_match)) {
            Constants.udpPortGroup = group.getLocalPort();
            Constants.udpPortMatch = match.getLocalPort();
            UdpUtil udp = UdpUtil.getInstance();
            udp.initGroupUpd();
            udp.initMatch();
            udp.executeGroup("group,1001,120.1,30.2");
            assertEquals("group,1001,120.1,30.2", receive(group));
            udp.executeMatch("match,1001,120.3,30.4");
            assertEquals("match,1001,120.3,30.4", receive(match));
        }
    }
}
