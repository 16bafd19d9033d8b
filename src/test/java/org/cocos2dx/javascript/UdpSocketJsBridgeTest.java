/*
 * Exercises the UDP bridge on loopback against plain DatagramSockets. UdpSocketJsBridge works
 * through static calls on a socket that create or bind sets up asynchronously. The tests therefore
 * send repeatedly until the peer hears something, and poll readPackets, which returns null until
 * datagrams have come in. Every test closes the bridge afterwards so the next one starts without a
 * socket.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UdpSocketJsBridgeTest {
    /**
     * One 64-byte buffer is reused by every receive; the payloads here are only a few bytes.
     */
    private final DatagramPacket received = new DatagramPacket(new byte[64], 64);

    @After
    public void close() {
        UdpSocketJsBridge.close(true);
    }

    private static DatagramSocket peer() throws Exception {
        // Port 0 lets the system pick a free port. The 200 ms timeout makes each receive give up
        // instead of blocking, so 50 tries last about 10 s.
        DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        peer.setSoTimeout(200);
        return peer;
    }

    /** The socket is made on another thread: send "hi" until the peer hears it (at most 10 s). */
    private void sendUntilHeard(DatagramSocket peer) throws Exception {
        // With a null host and port 0 the data goes to the address given to create. aGk= is the
        // Base64 form of the hi the peer checks for.
        sendUntilHeard(peer, () -> UdpSocketJsBridge.send("aGk=", null, 0));
    }

    private void sendUntilHeard(DatagramSocket peer, Runnable send) throws Exception {
        for (int i = 0; i < 50; i++) {
            send.run();
            try {
                peer.receive(received);
                return;
            } catch (SocketTimeoutException e) {
                // not there yet
            }
        }
        fail("the peer heard nothing");
    }

    private static String readPacketsWithin5s() throws Exception {
        String packets = null;
        // Polls every 100 ms, 50 times, so it gives up with null after about 5 s.
        for (int i = 0; i < 50 && packets == null; i++) {
            Thread.sleep(100);
            packets = UdpSocketJsBridge.readPackets();
        }
        return packets;
    }

    @Test
    public void createSendsToPeerAndReadsItsAnswer() throws Exception {
        try (DatagramSocket peer = peer()) {
            UdpSocketJsBridge.create("127.0.0.1", peer.getLocalPort());
            sendUntilHeard(peer);
            assertEquals("hi", new String(received.getData(), 0, received.getLength(), "UTF-8"));
            // The answers go back to the address the bridge sent from.
            peer.send(new DatagramPacket("ok".getBytes("UTF-8"), 2, received.getSocketAddress()));
            peer.send(new DatagramPacket("go".getBytes("UTF-8"), 2, received.getSocketAddress()));
            // The pause lets both datagrams arrive, so that one read returns them together.
            Thread.sleep(500);
            // Each datagram comes back as Base64 without padding, in arrival order, joined by
            // commas: ok then go.
            assertEquals("b2s,Z28", readPacketsWithin5s());
        }
    }

    @Test
    public void bindReceivesDatagramsSentToIt() throws Exception {
        int port;
        // The probe only finds a free port, and it is closed so that the bridge can bind that
        // port.
        try (DatagramSocket probe = peer()) {
            port = probe.getLocalPort();
        }
        UdpSocketJsBridge.bind("127.0.0.1", port);
        String packets = null;
        try (DatagramSocket sender = peer()) {
            for (int i = 0; i < 50 && packets == null; i++) {
                sender.send(new DatagramPacket("hey".getBytes("UTF-8"), 3, InetAddress.getLoopbackAddress(), port));
                Thread.sleep(100);
                packets = UdpSocketJsBridge.readPackets();
            }
        }
        // Several hey datagrams may have arrived by the first read, so only the first entry is
        // checked.
        assertEquals("aGV5", packets.split(",")[0]);
    }

    @Test
    public void clientSendsAgainWhenCreatedAfterClose() throws Exception {
        // A client made directly, apart from the bridge's static socket, so that it can be closed
        // and created again.
        UDPSocketClient client = new UDPSocketClient();
        try (DatagramSocket peer = peer()) {
            client.create("127.0.0.1", peer.getLocalPort());
            sendUntilHeard(peer, () -> client.send("hi".getBytes()));
            client.close(true);
            // The tasks see the close within 5 s and end.
            Thread.sleep(6000);
            client.create("127.0.0.1", peer.getLocalPort());
            sendUntilHeard(peer, () -> client.send("hi".getBytes()));
        } finally {
            client.close(true);
        }
    }

    @Test
    public void sendWithoutOpenSocketDropsData() throws Exception {
        try (DatagramSocket peer = peer()) {
            UdpSocketJsBridge.send("aGk=", "127.0.0.1", peer.getLocalPort());
            // Before create the data is dropped, and there is nothing to read.
            assertNull(UdpSocketJsBridge.readPackets());
            UdpSocketJsBridge.create("127.0.0.1", peer.getLocalPort());
            sendUntilHeard(peer);
            // The bridge's own sends are not read back as packets.
            assertNull(UdpSocketJsBridge.readPackets());
            UdpSocketJsBridge.close(true);
            UdpSocketJsBridge.send("aGk=", null, 0);
            try {
                // The peer times out after 200 ms, which shows that the send after close went
                // nowhere.
                peer.receive(received);
                fail("sent after close");
            } catch (SocketTimeoutException e) {
                // dropped
            }
        }
    }
}
