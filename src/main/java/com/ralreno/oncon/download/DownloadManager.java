package com.ralreno.oncon.download;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder under the name the url ends with. setDownload(false) pauses it;
 * the next download of the same url goes on from the bytes already on disk.
 */
public class DownloadManager {
	private volatile boolean download = true;
	private DownloadService service;

	public DownloadManager(Context context) {
		service = new DownloadService(context);
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public void download(String url, File dir, ProgressBarListener listener) throws Exception {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		int done = file.exists() ? Math.min(service.getDone(url), (int) file.length()) : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		if (done > 0) {
			conn.setRequestProperty("Range", "bytes=" + done + "-");
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new Exception("download " + url + ": HTTP " + code);
		}
		if (code == HttpURLConnection.HTTP_OK) {
			done = 0;// the server sends the whole file
		}
		listener.getMax(done + conn.getContentLength());
		listener.getDownload(done, 1);
		InputStream in = conn.getInputStream();
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		try {
			out.setLength(done);
			out.seek(done);
			byte[] buf = new byte[8192];
			int n;
			while (download && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				listener.getDownload(n, 0);
			}
		} finally {
			service.update(url, done);
			out.close();
			in.close();
			conn.disconnect();
		}
	}
}
