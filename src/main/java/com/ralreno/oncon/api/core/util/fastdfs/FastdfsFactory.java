package com.ralreno.oncon.api.core.util.fastdfs;

import android.content.Context;

/**
 * Makes the file-server client for a network type; HTTP is the one the screens use.
 */
public class FastdfsFactory {

	public enum NetworkType {
		HTTP
	}

	public static Fastdfs create(Context context, NetworkType type) {
		return new FastdfsHttp();
	}
}
