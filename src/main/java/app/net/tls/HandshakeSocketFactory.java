package app.net.tls;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an already connected socket in TLS and records connect and handshake times on owner.
 */
class HandshakeSocketFactory extends SSLSocketFactory
  {
  final TimedConnection owner;
  HandshakeSocketFactory(TimedConnection owner)
    {
    this.owner = owner;
  }

  @Override
  public String[] getDefaultCipherSuites() { return new String[0]; }

  @Override
  public String[] getSupportedCipherSuites() { return new String[0]; }

  @Override
  public Socket createSocket(String host, int port) { return null; }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) { return null; }

  @Override
  public Socket createSocket(InetAddress address, int port) { return null; }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localInetAddress, int localPort) { return null; }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
    // Taken when the TCP connect has finished, so connectEnd minus connectStart is the connect
    // time.
    owner.connectEnd = SystemClock.elapsedRealtime();
    // the handshake gets whatever is left of the overall timeout
    int timeout = owner.connectTimeout - (int)(owner.connectEnd - owner.connectStart);
    // E.g. a 10000 ms timeout with a 3000 ms connect leaves 7000 ms for the handshake. A connect
    // that used it all leaves 1 ms, since 0 would mean no limit; only a 0 timeout gives none.
    SSLCertificateSocketFactory factory =
      (SSLCertificateSocketFactory)SSLCertificateSocketFactory.getDefault(timeout>0? timeout:(owner.connectTimeout>0? 1:0), null);
    // These bracket the handshake (the factory's host name check in createSocket runs it, and
    // startHandshake finishes it), so handshake time is reported apart from connect time.
    owner.handshakeStart = SystemClock.elapsedRealtime();
    SSLSocket secure = (SSLSocket)factory.createSocket(socket, host, port, autoClose);
    secure.setEnabledProtocols(secure.getEnabledProtocols());
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
      {
      factory.setUseSessionTickets(secure, false);
      factory.setHostname(secure, host);
    }
    else
      {
      try
        {
        Method setHostnameMethod = secure.getClass().getMethod("setHostname", String.class);
        Method setSessionTicketsMethod = secure.getClass().getMethod("setUseSessionTickets", boolean.class);
        setHostnameMethod.invoke(secure, host);
        setSessionTicketsMethod.invoke(secure, false);
      }
      catch(Exception ignored)
        {
      }
    }
    secure.startHandshake();
    owner.handshakeEnd = SystemClock.elapsedRealtime();
    return secure;
  }
}
