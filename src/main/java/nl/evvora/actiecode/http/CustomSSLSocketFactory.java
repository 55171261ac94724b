/*
 * Implements HttpClient's LayeredSocketFactory on top of the platform's default SSLSocketFactory.
 * There are two ways to get a socket: a fresh connection through connectSocket, or TLS layered
 * over an existing plain socket through createSocket(Socket, …). Both pass through verifyHost
 * before the socket is handed back.
 */
package nl.evvora.actiecode.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory of the https scheme: the platform's default trust managers, and the host name
 * checked against the server's certificate.
 */
public class CustomSSLSocketFactory implements LayeredSocketFactory {

    private final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        // Reuses the socket the connection manager passes in, otherwise makes an unconnected one
        // from the default factory.
        Socket socket = sock != null ? sock : createSocket();
        // Binds only when a local address or a positive port is given; Math.max maps a negative
        // port to 0, meaning any free port.
        if (localAddress != null || localPort > 0) {
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // Both timeouts come from the request's params, and a value of 0 means no limit.
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // The cast holds because the default SSLSocketFactory makes SSLSockets. getSession starts
        // the handshake if it has not run yet, so the verifier sees the server's certificate.
        verifyHost((SSLSocket) socket, host);
        return socket;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
        verifyHost(sslSocket, host);
        return sslSocket;
    }

    private void verifyHost(SSLSocket socket, String host) throws IOException {
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            // SSLPeerUnverifiedException is an IOException, so the request fails instead of using
            // the connection.
            throw new SSLPeerUnverifiedException("Certificate does not match " + host);
        }
    }
}
