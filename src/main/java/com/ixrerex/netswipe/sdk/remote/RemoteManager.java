package com.ixrerex.netswipe.sdk.remote;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.OcrResultStatus;
import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ixrerex.netswipe.sdk.remote.ssl.SslVerifier;
import com.ixrerex.netswipe.sdk.util.log.SdkLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

/**
 * Reads a card remotely: uploads a card image to the card-reading server at serverAddress (scheme,
 * host, port and path) and reports to its listener. Over https a server is trusted only through
 * CertChainTrustManager, whose SslVerifier checks the certificate for the host of serverAddress.
 */
public class RemoteManager {

    /** Takes the place of the listener once stopped. */
    private static final RemoteManagerListener SILENT = new RemoteManagerListener() {
        public void onRequestReference(String requestReference) { }
        public void onCardInformation(NetswipeCardInformation cardInformation, String requestReference, boolean expiryAvailable) { }
        public void onOcrErrorNoBo() { }
        public void onPollingProgress(int progressEvents, OcrResultStatus status, NetswipeCardInformation cardInformation, String requestReference, boolean expiryAvailable) { }
        public void onError(String errorMessage) { }
    };

    final Context context;
    final String serverAddress;
    final String merchantApiToken;
    final String merchantApiSecret;
    final boolean expiryRequired;
    /**
     * A new random id for each manager, so each manager is its own session.
     */
    final String sessionId = UUID.randomUUID().toString();
    final String merchantReportingCriteria = "";
    final int cardInformationOptions = 0;
    final HttpClient httpClient;
    Location location;
    /**
     * Volatile because stop() swaps it from the caller's thread while the scan's background thread
     * calls it.
     */
    volatile RemoteManagerListener listener;
    volatile boolean stopped;
    volatile RemoteCallState callState;
    String cameraPosition;
    String orientationMode;
    String imageSize;
    String flashMode;
    byte[] imageData;
    private OcrScanTask task;

    public RemoteManager(Context context, String serverAddress, String merchantApiToken, String merchantApiSecret,
                         boolean expiryRequired, RemoteManagerListener listener) {
        this.context = context;
        this.serverAddress = serverAddress;
        this.merchantApiToken = merchantApiToken;
        this.merchantApiSecret = merchantApiSecret;
        this.expiryRequired = expiryRequired;
        this.listener = listener;
        try {
            // Certificates are checked against the host of serverAddress only, so a server reached
            // under another name fails the check.
            SslVerifier verifier = new SslVerifier(Uri.parse(serverAddress).getHost());
            httpClient = HttpClients.custom().setSSLSocketFactory(tls(verifier.sslContext().getSocketFactory())).build();
        } catch (GeneralSecurityException e) {
            // Without a TLS context the manager cannot work at all, so construction fails with an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * https connections over the given TLS sockets. httpclient's own SSLConnectionSocketFactory is not
     * used: Android's legacy org.apache.http.conn.ssl classes shadow the httpclient ones it needs.
     */
    private static LayeredConnectionSocketFactory tls(final SSLSocketFactory sockets) {
        return new LayeredConnectionSocketFactory() {
            public Socket createSocket(HttpContext context) {
                // Left unconnected; connectSocket connects it and then puts TLS on top.
                return new Socket();
            }

            public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                        InetSocketAddress local, HttpContext context) throws IOException {
                Socket plain = PlainConnectionSocketFactory.INSTANCE.connectSocket(timeout, socket, host, remote, local, context);
                // The host name, not the resolved address, goes to the TLS layer, so the handshake
                // sees the server's name.
                return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
            }

            public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
                // true: closing the TLS socket also closes the plain socket under it.
                SSLSocket layered = (SSLSocket) sockets.createSocket(socket, target, port, true);
                // The handshake runs now, so a certificate the trust manager rejects fails the
                // connect instead of the first write.
                layered.startHandshake();
                return layered;
            }
        };
    }

    /** Uploads the image with its details and reports to the listener (runs OcrScanTask). */
    public void startOcrScan(byte[] imageData, String cameraPosition, String orientationMode, String imageSize, String flashMode) {
        // The details go on the manager, since the manager is all that OcrScanTask is given.
        this.imageData = imageData;
        this.cameraPosition = cameraPosition;
        this.orientationMode = orientationMode;
        this.imageSize = imageSize;
        this.flashMode = flashMode;
        task = new OcrScanTask(this);
        // Uses the thread pool so the scan does not queue behind other AsyncTasks on the serial
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** After this the listener hears nothing more. */
    public void stop() {
        // Flag and listener change before the task is cancelled, so a reply that arrives during
        // cancellation reaches only SILENT.
        stopped = true;
        listener = SILENT;
        // Null when no scan was started.
        if (task != null)
            task.cancel(true);
    }

    /** Compares a reply's text with a value without turning the text into a String. */
    boolean matches(StringBuilder text, String value) {
        // Null text, such as an absent reply field, never matches.
        return text != null && value.contentEquals(text);
    }

    void handleError(Exception e) {
        // Some exceptions carry no message; toString then still gives the class name.
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        SdkLogger.warn("RemoteManager", message);
        // After stop() this is SILENT, so later errors are only logged.
        listener.onError(message);
    }
}
