package com.ralreno.oncon.listener;

/** Told when the account's head picture has been uploaded or downloaded anew. */
public interface AccHeadPicUploadListener {
	void accHeadPicUpload();
}
