package com.ralreno.core.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Posts a request body to a server and returns the answer's body as text. Any failure (no
 * connection, time-out, an answer other than 2xx) gives null. close() aborts a post in progress.
 */
public class NetworkPostCore {

    static final String JSON = "application/json; charset=UTF-8";
    static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    private volatile HttpURLConnection conn;

    /**
     * @param json    true: the body is JSON, false: a form
     * @param isNew   the newer ".../v1.0" services; they take the same post
     */
    public String sendPost(String url, byte[] data, int timeout, boolean json, boolean isNew) {
        return post(url, data, timeout, json ? JSON : FORM);
    }

    /** A JSON post with the default time-out of 30 s. */
    public String sendPost(String url, byte[] data, boolean isNew) {
        return sendPost(url, data, 30000, true, isNew);
    }

    String post(String url, byte[] data, int timeout, String contentType) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            conn = c;
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", contentType);
            c.setFixedLengthStreamingMode(data.length);
            OutputStream out = c.getOutputStream();
            out.write(data);
            out.close();
            int code = c.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), charsetOf(c.getContentType()));
        } catch (Exception e) {
            android.util.Log.e("com.ralreno.chewutong", "post to " + url + ": " + e);
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
            conn = null;
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (Exception ignored) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    public void close() {
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }
}
