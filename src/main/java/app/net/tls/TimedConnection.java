package app.net.tls;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Opens a TLS connection and keeps how long the TCP connect and the TLS handshake took.
 */
public class TimedConnection {
    long connectStart;
    long connectEnd;
    long handshakeStart;
    long handshakeEnd;
    final int connectTimeout;

    public TimedConnection(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /** Connects within connectTimeout; the handshake gets what the connect left of it. */
    public SSLSocket open(String host, int port) throws IOException {
        Socket socket = new Socket();
        try {
            connectStart = SystemClock.elapsedRealtime();
            socket.connect(new InetSocketAddress(host, port), connectTimeout);
            return (SSLSocket) new HandshakeSocketFactory(this).createSocket(socket, host, port, true);
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
    }

    public long getConnectTime() {
        return connectEnd - connectStart;
    }

    public long getHandshakeTime() {
        return handshakeEnd - handshakeStart;
    }
}
