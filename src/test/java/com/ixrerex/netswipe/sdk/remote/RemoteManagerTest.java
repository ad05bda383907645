/*
 * Tests RemoteManager against live local HTTP servers. These are CardReadingServer instances, over
 * plain HTTP or over HTTPS with keys made by keytool, and a scripted JDK HttpServer that returns
 * queued JSON bodies for each path. Each scan builds a JPEG holding a QR code, starts an OCR scan,
 * and reads the listener's calls from a Heard queue in the order they arrive. The tests cover the
 * card result, certificate checks, the expiry rule, polling until a final status, error reporting
 * and a manager stopped mid-flow. All servers are stopped after each test.
 */
package com.ixrerex.netswipe.sdk.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.OcrResultStatus;
import com.ixrerex.netswipe.server.CardReadingServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteManagerTest {

    static final String CARD = "4111111111111111";
    /**
     * Password of every key store made here; keytool receives the same literal as -storepass, and
     * the trust store property repeats it.
     */
    static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * Folder of the generated key stores, shared by all tests in the JVM and null until keys first
     * runs.
     */
    static File keys;
    final List<CardReadingServer> servers = new ArrayList<>();
    /**
     * Replies for each path of the scripted responder; each request takes the head of its path's
     * queue.
     */
    final Map<String, Queue<String>> replies = new HashMap<>();
    HttpServer responder;
    /**
     * The manager the responder stops on the stop and stop-polling paths; the test sets it before
     * its scan starts.
     */
    RemoteManager stopping;

    /** Hears a manager's listener calls, in order, and prints them. */
    static class Heard extends LinkedBlockingQueue<String> implements RemoteManagerListener {
        void hear(String call) {
            System.out.println(call);
            add(call);
        }
        String next() throws InterruptedException {
            // Waits up to 20 seconds and returns null on timeout, so a missing call fails the
            // equality assertion instead of hanging.
            return poll(20, TimeUnit.SECONDS);
        }
        static String card(NetswipeCardInformation c) {
            // A card with empty fields gives a space and a lone slash, which is why the progress
            // lines show two spaces before the slash.
            return c.getCardNumber() + " " + c.getExpiryDateMonth() + "/" + c.getExpiryDateYear();
        }
        public void onRequestReference(String reference) { hear("reference " + reference); }
        public void onCardInformation(NetswipeCardInformation c, String reference, boolean expiry) { hear("card " + card(c) + " " + expiry); }
        public void onOcrErrorNoBo() { hear("no bo"); }
        public void onPollingProgress(int events, OcrResultStatus status, NetswipeCardInformation c, String reference, boolean expiry) {
            hear("progress " + events + " " + status + " " + card(c) + " " + expiry);
        }
        public void onError(String message) { hear("error " + message); }
    }

    @After
    public void stopServers() {
        servers.forEach(CardReadingServer::stop);
        if (responder != null)
            responder.stop(0);
    }

    static byte[] image(String code) throws Exception {
        // A null code gives an all-white 240x240 image with no QR, which is never read as a card;
        // otherwise the QR fills the image with black modules.
        BitMatrix bits = code == null ? new BitMatrix(240) : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++)
                picture.setRGB(x, y, bits.get(x, y) ? 0 : 0xffffff);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    static Heard scan(String address, String secret, boolean expiryRequired, String code) throws Exception {
        Heard heard = new Heard();
        // Every scan uses the same token and fixed camera arguments, so only the address, secret,
        // expiry flag and QR content vary. Calls are read later from the returned queue, so it
        // does not matter whether they arrive during or after startOcrScan.
        new RemoteManager(RuntimeEnvironment.getApplication(), address, "token", secret, expiryRequired, heard)
                .startOcrScan(image(code), "back", "landscape", "1280x720", "off");
        return heard;
    }

    /** Starts a stand-in server: http, or https with the key store of that name. */
    String serve(String keyStoreFile) throws Exception {
        KeyStore keyStore = null;
        // A null name gives a plain HTTP server; a name loads that PKCS12 store from the generated
        // folder, making the keys first if needed.
        if (keyStoreFile != null) {
            keys();
            keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(keys, keyStoreFile))) {
                keyStore.load(in, PASSWORD);
            }
        }
        CardReadingServer server = new CardReadingServer("token", "secret");
        // Recorded so stopServers stops it after the test.
        servers.add(server);
        return server.start(keyStore, PASSWORD);
    }

    /** Serves each reply, in turn, at its path (the body of a JSON object); returns the address. */
    String respond(String path, String... answers) throws Exception {
        if (responder == null) {
            // Port 0 lets the system pick a free loopback port; one responder, created on the
            // first respond, serves all paths.
            responder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            responder.createContext("/", exchange -> {
                exchange.getRequestBody().readAllBytes();
                // The path without its leading slash is the key into replies, and each request
                // uses up the next queued reply.
                String at = exchange.getRequestURI().getPath().substring(1);
                String reply = replies.get(at).poll();
                // && binds tighter than ||. On the stop path the manager is stopped before its
                // first reply is sent; on stop-polling this happens only as a PENDING reply is
                // about to go out.
                if (at.equals("stop") || at.equals("stop-polling") && reply.contains("PENDING"))
                    stopping.stop();
                // Each queued answer is an object body without braces, so "status":"OK" is sent as
                // {"status":"OK"}.
                byte[] json = ("{" + reply + "}").getBytes();
                exchange.sendResponseHeaders(200, json.length);
                exchange.getResponseBody().write(json);
                exchange.close();
            });
            responder.start();
        }
        replies.put(path, new ArrayDeque<>(Arrays.asList(answers)));
        // The manager's address includes the path, so each test's manager reaches its own reply
        // queue.
        return "http://localhost:" + responder.getAddress().getPort() + "/" + path;
    }

    /**
     * Makes, once, a test CA whose certificate is also for localhost, a localhost key signed by it,
     * and a trust store of the CA, which becomes the platform's.
     */
    static void keys() throws Exception {
        // Keys are made once per JVM, and later tests reuse the folder and the trust store
        // properties already set.
        if (keys != null)
            return;
        keys = Files.createTempDirectory("keys").toFile();
        // The CA has basic constraints and a localhost name, so it can sign and also serve alone.
        // The server store imports the CA certificate before its signed certificate, so keytool
        // can link the reply to a chain.
        keytool("-genkeypair", "-keyalg", "EC", "-alias", "ca", "-dname", "CN=ca", "-ext", "bc:c", "-ext", "san=dns:localhost", "-keystore", "ca.p12");
        keytool("-exportcert", "-alias", "ca", "-keystore", "ca.p12", "-file", "ca.crt");
        keytool("-importcert", "-alias", "ca", "-keystore", "trust.p12", "-file", "ca.crt");
        keytool("-genkeypair", "-keyalg", "EC", "-alias", "s", "-dname", "CN=localhost", "-keystore", "server.p12");
        keytool("-importcert", "-alias", "ca", "-keystore", "server.p12", "-file", "ca.crt");
        keytool("-certreq", "-alias", "s", "-keystore", "server.p12", "-file", "s.csr");
        keytool("-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", "s.csr", "-outfile", "s.crt", "-ext", "san=dns:localhost");
        keytool("-importcert", "-alias", "s", "-keystore", "server.p12", "-file", "s.crt");
        // These properties make the JVM's default trust store hold only the test CA for HTTPS
        // connections made afterwards.
        System.setProperty("javax.net.ssl.trustStore", new File(keys, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    static void keytool(String... args) throws Exception {
        // Runs keytool from the running JDK with the shared store password and no prompts, inside
        // the keys folder so file names resolve there; any non-zero exit fails the test.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool", "-storepass", "changeit", "-noprompt"));
        command.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).directory(keys).inheritIO().start().waitFor());
    }

    @Test
    public void readsTheCardOnTheImage() throws Exception {
        Heard heard = scan(serve(null), "secret", true, CARD + " 12/27");
        // The first call is the request reference, 36 hex digits and dashes; the second is the
        // card with its expiry and true.
        assertTrue(heard.next().matches("reference [-0-9a-f]{36}"));
        assertEquals("card " + CARD + " 12/27 true", heard.next());
    }

    @Test
    public void trustsAChainTheTrustStoreAcceptsForTheHost() throws Exception {
        Heard heard = scan(serve("server.p12"), "secret", true, CARD + " 12/27");
        heard.next();
        assertEquals("card " + CARD + " 12/27 true", heard.next());
    }

    @Test
    public void refusesASingleCertificateOrOneForAnotherHost() throws Exception {
        // ca.p12 holds only the self-signed CA, so the served chain has one certificate and is
        // refused. server.p12 reached by IP address fails the host check against its localhost
        // name.
        Heard single = scan(serve("ca.p12"), "secret", true, CARD);
        Heard otherHost = scan(serve("server.p12").replace("localhost", InetAddress.getLoopbackAddress().getHostAddress()), "secret", true, CARD);
        assertEquals("error SSL Certificate Chain is not sufficient", single.next());
        assertTrue(otherHost.next().matches("error Certificate for <.*> doesn't match .*\\[localhost\\]"));
    }

    @Test
    public void expiryIsGivenOnlyWhenRequiredAndComplete() throws Exception {
        String address = serve(null);
        // Both scans use one server: with no expiry requirement, or with it but no expiry in the
        // QR, month and year come back empty and the flag is false.
        Heard notRequired = scan(address, "secret", false, CARD + " 12/27");
        Heard noExpiry = scan(address, "secret", true, CARD);
        notRequired.next();
        noExpiry.next();
        assertEquals("card " + CARD + " / false", notRequired.next());
        assertEquals("card " + CARD + " / false", noExpiry.next());
    }

    @Test
    public void anUnreadableImageIsPolledUntilNotReadable() throws Exception {
        // With no QR, the progress calls report PENDING twice and then NOT_READABLE, each with its
        // event count.
        Heard heard = scan(serve(null), "secret", true, null);
        heard.next();
        assertEquals("progress 1 PENDING  / false", heard.next());
        assertEquals("progress 2 PENDING  / false", heard.next());
        assertEquals("progress 3 NOT_READABLE  / false", heard.next());
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        // A wrong secret is refused and reaches onError. The scripted replies then give
        // OCR_ERROR_NO_BO, which produces the reference and onOcrErrorNoBo, and an unknown status,
        // which produces an error naming it.
        assertEquals("error Unknown merchant API token or secret", scan(serve(null), "wrong", true, CARD).next());
        String ok = "\"status\":\"OK\",\"requestReference\":\"r\",\"cardExpiryMonth\":\"12\",\"cardExpiryYear\":\"27\",\"ocrStatus\":";
        Heard noBo = scan(respond("nobo", ok + "\"OCR_ERROR_NO_BO\""), "secret", true, null);
        Heard unknown = scan(respond("unknown", ok + "\"OCR_LATER\""), "secret", true, null);
        assertEquals("reference r", noBo.next());
        assertEquals("no bo", noBo.next());
        unknown.next();
        assertEquals("error unknown ocrStatus: OCR_LATER", unknown.next());
    }

    @Test
    public void pollingEndsOnEachFinalStatus() throws Exception {
        String error = "\"status\":\"OK\",\"requestReference\":\"r\",\"ocrStatus\":\"OCR_ERROR\",\"cardExpiryMonth\":\"12\",\"cardExpiryYear\":\"27\"";
        // Each path first answers the scan with OCR_ERROR, and the second reply, to the poll, is
        // the final one. OK gives the card (month sent as the number 1); TIMEOUT and the unknown
        // request status LOST end as TIMEOUT and UNKNOWN.
        Heard read = scan(respond("ok", error, "\"status\":\"OK\",\"httpOcrRequestStatus\":\"OK\",\"nrOfProgressEvents\":4,\"cardNumber\":\"" + CARD
                + "\",\"cardExpiryMonth\":1,\"cardExpiryYear\":\"28\""), "secret", true, null);
        Heard timeout = scan(respond("timeout", error, "\"status\":\"TIMEOUT\",\"nrOfProgressEvents\":2"), "secret", true, null);
        Heard unknown = scan(respond("unknown", error, "\"status\":\"OK\",\"httpOcrRequestStatus\":\"LOST\",\"nrOfProgressEvents\":3"), "secret", true, null);
        // The three managers run at once; each one's reference call is skipped before its final
        // progress call is compared.
        read.next();
        timeout.next();
        unknown.next();
        assertEquals("progress 4 OK " + CARD + " 1/28 true", read.next());
        assertEquals("progress 2 TIMEOUT  / true", timeout.next());
        assertEquals("progress 3 UNKNOWN  / true", unknown.next());
    }

    @Test
    public void aStoppedManagerReportsNothing() throws Exception {
        Heard heard = new Heard();
        stopping = new RemoteManager(RuntimeEnvironment.getApplication(), respond("stop", "\"status\":\"OK\",\"requestReference\":\"r\",\"ocrStatus\":\"OCR_ERROR_NO_BO\""),
                "token", "secret", true, heard);
        stopping.startOcrScan(image(null), "back", "landscape", "1280x720", "off");
        // The responder stops the manager before the first reply goes out, so nothing arrives
        // within 3 seconds, not even the reference.
        assertNull(heard.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void aManagerStoppedWhilePendingPollsNoMore() throws Exception {
        String pending = "\"status\":\"OK\",\"httpOcrRequestStatus\":\"PENDING\",\"nrOfProgressEvents\":1";
        stopping = new RemoteManager(RuntimeEnvironment.getApplication(), respond("stop-polling", "\"status\":\"OK\",\"requestReference\":\"r\",\"ocrStatus\":\"OCR_ERROR\"",
                pending, pending, pending), "token", "secret", true, new Heard());
        stopping.startOcrScan(image(null), "back", "landscape", "1280x720", "off");
        // Seven seconds leaves time for more polls; two of the three PENDING replies still queued
        // means only one poll happened before polling stopped.
        Thread.sleep(7000);
        assertEquals(2, replies.get("stop-polling").size());
    }
}
