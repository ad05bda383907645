/*
 * Stands in for the card-reading server that OcrScanTask talks to, which can't be had. It runs on
 * loopback and answers from what it receives; ZXing reading a code in the image stands in for the
 * server's card OCR. Upload and polls come to the same address (see address()).
 *
 * Upload (multipart form): credentials other than the ones it was made with answer status ERROR with
 * an errorText. Otherwise status OK with a fresh requestReference and, when ZXing reads a code in
 * mobileOCRImage whose text is "<card number>" or "<card number> <MM>/<YY>" (for example
 * "4111111111111111" or "4111111111111111 12/27"), ocrStatus OCR_SUCCESS with cardNumber and, when the
 * text holds them, cardExpiryMonth and cardExpiryYear; when it reads none, ocrStatus OCR_ERROR.
 *
 * Polls (url-encoded form: merchantApiToken, merchantApiSecret, requestReference), for the reference of
 * an OCR_ERROR answer: httpOcrRequestStatus PENDING with nrOfProgressEvents 1, then 2, then
 * NOT_READABLE with 3, after which the reference is forgotten. A reference it never gave (or forgot)
 * answers status TIMEOUT.
 */
package com.ixrerex.netswipe.server;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CardReadingServer {

    private static final int PENDING_POLLS = 2;
    private static final Pattern CARD = Pattern.compile("(\\d{12,19})(?: (\\d{2})/(\\d{2}))?");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final String merchantApiToken;
    private final String merchantApiSecret;
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();
    private HttpServer server;

    public CardReadingServer(String merchantApiToken, String merchantApiSecret) {
        this.merchantApiToken = merchantApiToken;
        this.merchantApiSecret = merchantApiSecret;
    }

    /**
     * Starts serving on a free loopback port: https with the key store's key and certificate chain, or
     * http when keyStore is null. Returns the address to give RemoteManager.
     */
    public String start(KeyStore keyStore, char[] keyPassword) throws IOException, GeneralSecurityException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (keyStore == null) {
            server = HttpServer.create(address, 0);
        } else {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, keyPassword);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.createContext("/", this::answer);
        server.start();
        return (keyStore == null ? "http" : "https") + "://localhost:" + server.getAddress().getPort() + "/ocr";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        boolean upload = type.startsWith("multipart/");
        Map<String, String> fields = upload ? parts(body, type) : form(body);
        String reply;
        if (!merchantApiToken.equals(fields.get("merchantApiToken")) || !merchantApiSecret.equals(fields.get("merchantApiSecret"))) {
            reply = "\"status\":\"ERROR\",\"errorText\":\"Unknown merchant API token or secret\"";
        } else if (upload) {
            String reference = UUID.randomUUID().toString();
            reply = "\"status\":\"OK\",\"requestReference\":\"" + reference + "\",";
            Matcher card = CARD.matcher(readCode(fields.getOrDefault("mobileOCRImage", "").getBytes(ISO_8859_1)));
            if (card.matches()) {
                reply += "\"ocrStatus\":\"OCR_SUCCESS\",\"cardNumber\":\"" + card.group(1) + "\"";
                if (card.group(2) != null)
                    reply += ",\"cardExpiryMonth\":\"" + card.group(2) + "\",\"cardExpiryYear\":\"" + card.group(3) + "\"";
            } else {
                polls.put(reference, 0);
                reply += "\"ocrStatus\":\"OCR_ERROR\"";
            }
        } else {
            String reference = String.valueOf(fields.get("requestReference"));
            Integer events = polls.computeIfPresent(reference, (key, count) -> count + 1);
            if (events == null) {
                reply = "\"status\":\"TIMEOUT\",\"nrOfProgressEvents\":0";
            } else {
                if (events > PENDING_POLLS)
                    polls.remove(reference);
                reply = "\"status\":\"OK\",\"httpOcrRequestStatus\":\"" + (events > PENDING_POLLS ? "NOT_READABLE" : "PENDING")
                        + "\",\"nrOfProgressEvents\":" + events;
            }
        }
        byte[] json = ("{" + reply + "}").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    /** The text of the code ZXing reads in the image; "" when it reads none. */
    private static String readCode(byte[] image) throws IOException {
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
        if (picture == null)
            return "";
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = picture.getRGB(0, 0, width, height, null, 0, width);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return "";
        }
    }

    /** The parts of a multipart form body, each as ISO-8859-1 text (one char a byte). */
    private static Map<String, String> parts(String body, String type) {
        Map<String, String> fields = new HashMap<>();
        String boundary = "\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : ("\r\n" + body).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (head > 0 && name.find() && name.start() < head)
                fields.put(name.group(1), part.substring(head + 4));
        }
        return fields;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return fields;
    }
}
