package com.ralreno.core.network;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file from a URL to a path, going on from an earlier part when asked.
 */
public class HttpDownload {

    /**
     * @param range  bytes already in the file: asked for the rest ("Range"); a server that sends
     *               the whole file again makes it start over
     * @param header an extra request header; one with an empty name is not sent
     * @return true when the whole answer was written to the file
     */
    public static boolean downLoad(String url, String path, long range, NameValuePair header) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(30000);
            c.setReadTimeout(60000);
            if (range > 0) {
                c.setRequestProperty("Range", "bytes=" + range + "-");
            }
            if (header != null && header.getName() != null && header.getName().length() > 0) {
                c.setRequestProperty(header.getName(), header.getValue());
            }
            int code = c.getResponseCode();
            if (code == 416 && range > 0) {
                return true; // the file is already complete
            }
            if (code != 200 && code != 206) {
                return false;
            }
            File f = new File(path);
            File dir = f.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            long expected = c.getContentLengthLong();
            long written = 0;
            InputStream in = c.getInputStream();
            FileOutputStream out = new FileOutputStream(f, code == 206);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    written += n;
                }
            } finally {
                out.close();
                in.close();
            }
            return expected < 0 || written == expected;
        } catch (Exception e) {
            android.util.Log.e("com.ralreno.chewutong", "download " + url + ": " + e);
            return false;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
