/*
 * Stand-in for the picture-translation server (see README.md), on loopback only. It checks the
 * sign and the languages as the service does and answers in the service's JSON, but translates
 * nothing (no served package can): the picture comes back as it was sent.
 * Alone: java -cp target/classes picserver.PicTranslateServer <port> <appid> <key>
 */
package picserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PicTranslateServer {

    public static final String PATH = "/api/trans/sdk/picture";
    /** The codes the translation screen's language list uses. */
    static final Set<String> LANGUAGES = new HashSet<>(Arrays.asList("auto", "zh", "en", "jp", "kor",
            "fra", "spa", "ru", "pt", "de", "it", "dan", "nl", "may", "swe", "id", "pl", "rom", "tr", "el", "hu"));

    private final HttpServer server;
    private final String appId;
    private final String key;
    /** The query of the last request, for a look at what was sent. */
    public volatile Map<String, String> lastQuery;

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public PicTranslateServer(int port, String appId, String key) throws IOException {
        this.appId = appId;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Any request method reaches this, where the service takes a POST, and every reply has status
     * 200, errors included. Only appid, salt, cuid, mac, sign, from and to are read from the
     * query, and other fields are not looked at.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        lastQuery = query;
        byte[] image = imagePart(exchange.getRequestHeaders().getFirst("Content-Type"),
                readAll(exchange.getRequestBody()));
        String answer;
        if (!appId.equals(query.get("appid")) || image == null
                || !md5((appId + md5(image) + query.get("salt") + query.get("cuid") + query.get("mac") + key)
                .getBytes(StandardCharsets.UTF_8)).equals(query.get("sign"))) {
            answer = "{\"error_code\":\"54001\",\"error_msg\":\"Invalid Sign\"}";
        } else if (!LANGUAGES.contains(query.get("from")) || !LANGUAGES.contains(query.get("to"))) {
            answer = "{\"error_code\":\"58001\",\"error_msg\":\"Invalid language\"}";
        } else {
            // The success answer holds only data.pasteImg with the bytes that were sent, where the
            // service also returns the recognised and translated text.
            answer = "{\"error_code\":\"0\",\"error_msg\":\"success\",\"data\":{\"pasteImg\":\""
                    + Base64.getEncoder().encodeToString(image) + "\"}}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The bytes of the multipart part named "image", or null when there is none. */
    static byte[] imagePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
        // the body starts with the boundary without the line break before it
        byte[] text = new byte[body.length + 2];
        text[0] = '\r';
        text[1] = '\n';
        System.arraycopy(body, 0, text, 2, body.length);
        int start = indexOf(text, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(text, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(text, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"image\"")) {
                return Arrays.copyOfRange(text, headersEnd + 4, next);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        PicTranslateServer server = new PicTranslateServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("picture-translation stand-in at " + server.url());
    }
}
