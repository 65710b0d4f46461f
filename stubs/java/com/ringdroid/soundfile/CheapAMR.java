// Stand-in for the sound-file library's AMR reader: reads an AMR-NB file ("#!AMR\n" header, then
// frames of one header byte and the payload its mode names) and counts its 20 ms frames.
package com.ringdroid.soundfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CheapAMR {
	/** Payload bytes after the frame header byte, by frame type (modes 0-7, SID 8, no data 15). */
	private static final int[] PAYLOAD = { 12, 13, 15, 17, 19, 20, 26, 31, 5, -1, -1, -1, -1, -1, -1, 0 };
	private static final String MAGIC = "#!AMR\n";
	private int mNumFrames;

	public void ReadFile(File inputFile) throws java.io.FileNotFoundException, IOException {
		mNumFrames = 0;
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inputFile)));
		try {
			byte[] magic = new byte[MAGIC.length()];
			if (in.read(magic) != magic.length || !MAGIC.equals(new String(magic, "ISO-8859-1"))) {
				throw new IOException("not an AMR file: " + inputFile);
			}
			int header;
			while ((header = in.read()) >= 0) {
				int size = PAYLOAD[(header >> 3) & 0x0F];
				if (size < 0) {
					break;
				}
				try {
					in.readFully(new byte[size]);
				} catch (EOFException cut) {
					break;
				}
				mNumFrames++;
			}
		} finally {
			in.close();
		}
	}

	public int getNumFrames() {
		return mNumFrames;
	}
}
