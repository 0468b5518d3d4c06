package app.net.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class TimedConnectionTest {
    @Test
    public void connectIsTimedBeforeTheHandshake() throws Exception {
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
            server.close();
            TimedConnection refused = new TimedConnection(5000);
            try {
                refused.open("127.0.0.1", server.getLocalPort());
                fail();
            } catch (IOException expected) {
                assertEquals(0, refused.connectEnd);
            }
        }
    }
}
