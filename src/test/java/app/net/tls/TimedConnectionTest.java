/*
 * Checks how TimedConnection stamps its connect and handshake times, and which handshake timeout
 * it asks the platform's TLS factory for. A Robolectric shadow of
 * SSLCertificateSocketFactory.getDefault records each requested timeout, so the test can read the
 * remaining budget even though the real factory then fails on this host.
 */
package app.net.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TimedConnectionTest.HandshakeTimeouts.class)
public class TimedConnectionTest {
    /** Keeps the handshake timeout that each factory is asked for. */
    @Implements(SSLCertificateSocketFactory.class)
    public static class HandshakeTimeouts {
        /**
         * Static and never cleared, so it collects calls from the whole run; the exact list
         * asserted below needs this test to be its only caller.
         */
        static final List<Integer> asked = new ArrayList<>();

        @Implementation
        protected static SocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
            asked.add(handshakeTimeoutMillis);
            return new SSLCertificateSocketFactory(handshakeTimeoutMillis);
        }
    }

    @Test
    public void connectIsTimedBeforeTheHandshake() throws Exception {
        // Port 0 picks a free port; the system queues a client connect without any accept call, so
        // connects to it complete.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            TimedConnection connection = new TimedConnection(5000);
            try {
                connection.open("127.0.0.1", server.getLocalPort());
                fail("the platform's TLS factory does not run on this host");
            } catch (ClassCastException expected) {
                // SSLCertificateSocketFactory cannot run in Robolectric; the handshake is never reached
            }
            assertTrue(connection.connectStart > 0);
            assertTrue(connection.connectEnd >= connection.connectStart);
            // the handshake clock starts once the connect has ended, before the factory's createSocket
            assertTrue(connection.handshakeStart >= connection.connectEnd);
            assertEquals(0, connection.handshakeEnd);
            // a connect that used the whole timeout leaves the handshake the least time, not none
            TimedConnection spent = new TimedConnection(5000);
            // Backdating the start by the full 5000 ms leaves no handshake time in this
            // connection's budget.
            spent.connectStart = SystemClock.elapsedRealtime() - 5000;
            try (Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
                new HandshakeSocketFactory(spent).createSocket(socket, "127.0.0.1", server.getLocalPort(), true);
                fail();
            } catch (ClassCastException expected) {
                // The first entry comes from the open above and asks for the full 5000 ms; the
                // second, with the budget used up, asks for 1 ms rather than 0 or a negative
                // value.
                assertEquals(List.of(5000, 1), HandshakeTimeouts.asked);
            }
            // Closed here so the next open is refused; the second close at the end of the try does
            // no harm.
            server.close();
            TimedConnection refused = new TimedConnection(5000);
            try {
                refused.open("127.0.0.1", server.getLocalPort());
                fail();
            } catch (IOException expected) {
                // The connect end is stamped only when the connect succeeds.
                assertEquals(0, refused.connectEnd);
            }
        }
    }
}
