/*
 * Implements the three blocking file operations over plain HTTP for the thread-based Fastdfs
 * callers. uploadFile posts a local file's bytes and parses an id out of a <result> reply.
 * downloadFile streams a file from a URL built from that id into local storage, and deleteFile
 * sends the id to a delete endpoint and checks for a "0" reply. Each of the three logs exceptions
 * and turns them into its failure value (null or -1) instead of throwing. copyfile is a separate
 * local file-to-file copy helper.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FastdfsHttp extends Fastdfs {
	/**
	 * All three base URLs take the chewutong.server system property when it is set, so then they
	 * share one host and port; only when it is unset do the download and upload/delete defaults
	 * differ in port.
	 */
	private static final String DOWNLOAD_URL = System.getProperty("chewutong.server", "http://files.example:8090") + "/";
	private static final String UPLOAD_URL = System.getProperty("chewutong.server", "http://files.example:9090") + "/plugins/fileproxy/fileproxy?type=upload&fileNameOrId=";
	// 用来删除文件的servlet地址
	private static final String DELETE_URL = System.getProperty("chewutong.server", "http://files.example:9090") + "/plugins/fileproxy/fileproxy?type=delete&fileNameOrId=";


	@Override
	public String uploadFile(String srcFilepath) {
		File f = new File(srcFilepath);
		// f is never null after new File, so the check reduces to: a missing source file yields
		// null without any request.
		if (f != null && !f.exists()) {
			return null;
		}
		String file_id = null;

		HttpURLConnection conn = null;
		OutputStream out = null;
		// 得到服务器端的反馈
		InputStream in = null;
		FileInputStream is = null;
		try {
			// The file's name, URL-encoded, is passed as the fileNameOrId query value; the body
			// written below is the file's raw bytes.
			URL url = new URL(UPLOAD_URL + URLEncoder.encode(f.getName()));

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("Content-type",
					"multipart/form-data;boundary=-----------7d318fd100112");
			conn.setRequestProperty("Accept-Encoding", "gzip,   deflate");

			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Post 请求不能使用缓存
			conn.setUseCaches(false);
			// The timeouts of 180000 ms (three minutes) apply to connecting and to each read.
			conn.setRequestMethod("POST");
			// 设置每个http连接时间超时时间
			conn.setConnectTimeout(180000);
			// 设置读取http响应内容超时时间
			conn.setReadTimeout(180000);

			// 写数据
			int len = 0;
			byte[] b = new byte[1024];
			is = new FileInputStream(f);
			out = conn.getOutputStream();
			while ((len = is.read(b)) != -1) {
				out.write(b, 0, len);
			}

			// 向http请求发送数据
			out.flush();

			// getResponseCode sends the request and waits; any status but 200 leaves file_id null.
			int status_code = conn.getResponseCode();
			if (status_code == 200) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				len = 0;
				in = conn.getInputStream();
				byte[] b_answer = new byte[1024];
				while ((len = in.read(b_answer)) != -1) {
					baos.write(b_answer, 0, len);
				}
				byte[] ret = baos.toByteArray();
				baos.close();
				String xmlString = new String(ret, "UTF-8").trim();
				if (xmlString.startsWith("<result>")
						&& xmlString.endsWith("</result>")) {
					// 8 is the length of "<result>"; for example "<result>abc</result>" gives
					// "abc". A reply without both tags yields null.
					file_id = xmlString.substring(8,
							xmlString.lastIndexOf("</result>"));
				}
			}
		} catch (Exception e) {
			file_id = null;
			Log.e("com.ralreno.chewutong", e.getMessage(), e);

		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}
		return file_id;
	}

	@Override
	public int downloadFile(String file_id, String dstFilePath) {
		int result = -1;
		// Null arguments return -1 without any network access.
		if (file_id == null || dstFilePath == null) {
			return result;

		}
		InputStream is = null;
		FileOutputStream os = null;
		try {
			// The first 11 characters of the id are dropped before it is appended to the download
			// base; an id shorter than that throws, which is caught and gives -1.
			file_id = file_id.substring(11);

			URL url = new URL(DOWNLOAD_URL + file_id);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// 设置每个http连接时间超时时间
			urlConn.setConnectTimeout(180000);
			// 设置读取http响应内容超时时间
			urlConn.setReadTimeout(180000);
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.connect();
			is = urlConn.getInputStream();
			File dstFile = new File(dstFilePath);
			File parentF = dstFile.getParentFile();
			// Missing parent directories are created; a destination path with no parent makes
			// getParentFile return null, the call throws into the catch, and -1 is returned.
			if (!parentF.exists()) {
				parentF.mkdirs();
			}
			// FileOutputStream truncates any existing file at this path.
			os = new FileOutputStream(dstFile);

			byte[] buffer = new byte[1024];
			int size;
			while ((size = is.read(buffer)) != -1) {
				os.write(buffer, 0, size);
				os.flush();
			}
			// HttpURLConnection throws from getInputStream on error statuses, so only a readable
			// body reaches here; the finally block still closes both streams before 0 is returned.
			return 0;
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}

		}
		return result;
	}

	// -1 when fail,0 when success
	@Override
	public int deleteFile(String file_id) {
		// -1 covers every failure: a null id, an exception, or a reply other than "0".
		int result = -1;
		if (file_id == null) {
			return result;
		}
		InputStream is = null;
		try {
			URL url = new URL(DELETE_URL + file_id);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			// Limits are shorter than for transfers: 10 s to connect and 30 s per read.
			urlConn.setConnectTimeout(10000);
			// 设置读取http响应内容超时时间
			urlConn.setReadTimeout(30000);
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.connect();

			is = urlConn.getInputStream();

			byte[] buf = new byte[1024];
			// Only one read of up to 1024 bytes is made, and the unused tail stays zero bytes;
			// trim strips every char up to space, so a reply of "0" followed by zeros compares
			// equal to "0".
			is.read(buf);
			String get_ret = new String(buf);

			if (get_ret.trim().equals("0")) {
				return 0;
			} else {
				return -1;
			}

		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Returns false when the source is missing, not a regular file or unreadable, or when toFile
	 * exists and rewrite is false; with rewrite true an existing target is deleted first. Parent
	 * directories of toFile are created before the target check.
	 */
	public boolean copyfile(File fromFile, File toFile, Boolean rewrite) {
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return false;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists() && rewrite) {
			toFile.delete();
		} else if (toFile.exists()) {
			return false;
		}

		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			// The loop ends when read returns -1; for a non-empty buffer read does not return 0.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();
			return true;

		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
			return false;
		} finally {
			try {
				if (fosfrom != null) {
					fosfrom.close();
				}
			} catch (IOException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			try {
				if (fosto != null) {
					fosto.close();
				}
			} catch (IOException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}

	}

}
