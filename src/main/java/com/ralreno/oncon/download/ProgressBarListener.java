package com.ralreno.oncon.download;

/** Progress of one download. */
public interface ProgressBarListener {
	/** Total size in bytes. */
	void getMax(int size);

	/** flag 0: size more bytes arrived; flag 1: size bytes are done in all (a resumed download). */
	void getDownload(int size, int flag);
}
