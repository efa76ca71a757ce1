/*
 * Builds and sends one signed multipart POST. trans starts a new thread for each call. post reads
 * the whole picture into memory, signs it and sends it, and the answer body or any exception
 * reaches the callback on that thread. setConfig must come first; a missing config or language
 * ends in onFailure, since all of post's exceptions are caught.
 */
package com.talvalia.myphototext.translate;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Client of the picture-translation HTTP API: posts the picture of a Config and hands the body of
 * the answer to a HttpStringCallback. The system property {@value #URL_PROPERTY} points it at
 * another address.
 */
public class PicTranslate {

    public static final String URL_PROPERTY = "pictranslate.url";
    static final String DEFAULT_URL = "https://fanyi-api.baidu.com/api/trans/sdk/picture";
    static final String CUID = "APICUID";
    static final String MAC = "mac";
    private static final String BOUNDARY = "----PicTranslateBoundary";

    private Config config;

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Sends the request off the calling thread.
     */
    public void trans(final HttpStringCallback callback) {
        new Thread(() -> {
            try {
                // If onSuccess itself throws, onFailure then runs with that exception as well.
                callback.onSuccess(post());
            } catch (Exception e) {
                callback.onFailure(e);
            }
        }).start();
    }

    private String post() throws IOException {
        byte[] image;
        try (InputStream in = new FileInputStream(config.picPath)) {
            image = readAll(in);
        }
        String salt = String.valueOf(System.currentTimeMillis());
        // The signature is the MD5 hex of, in this order and with no separator: appId, the
        // picture's MD5 hex, salt, the fixed cuid and mac, and the key. The salt is the current
        // time in milliseconds.
        String sign = md5((config.appId + md5(image) + salt + CUID + MAC + config.securityKey)
                .getBytes(StandardCharsets.UTF_8));
        // Only the three free-form values are URL-encoded; salt, sign, the fixed values and the
        // two integers need no escaping.
        String query = "from=" + enc(config.from) + "&to=" + enc(config.to) + "&appid=" + enc(config.appId)
                + "&salt=" + salt + "&cuid=" + CUID + "&mac=" + MAC + "&version=3"
                + "&erase=" + config.erase + "&paste=" + config.paste + "&sign=" + sign;
        // The property is read on every request, so setting it affects the next call.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty(URL_PROPERTY, DEFAULT_URL) + "?" + query).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // A single form part named image, sent as raw bytes between the opening and closing
        // boundary lines; the file name sent is always image.jpg, whatever the picture is.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image.jpg\""
                    + "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(image);
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, so an error body is never read and the call
        // ends in onFailure; disconnect runs either way.
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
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

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** 32 lower-case hex digits. */
    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            // Formatter treats each digest Byte as unsigned for %02x, so negative bytes also give
            // two digits; 16 bytes make the 32.
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
