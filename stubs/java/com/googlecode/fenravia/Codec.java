// Stand-in for the voice library's native iLBC codec wrapper: encoding and decoding hand on to the
// Java iLBC codec served with libjitsi (20 ms mode: 320 PCM bytes <-> 38 iLBC bytes); the CAF
// wrapping of the recorder's frame file is written here.
package com.googlecode.fenravia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.AudioFormat;

import org.jitsi.impl.neomedia.codec.audio.ilbc.JavaDecoder;
import org.jitsi.impl.neomedia.codec.audio.ilbc.JavaEncoder;

public class Codec {
	static final int PCM_FRAME = 320, ILBC_FRAME = 38;
	/** The line that starts the recorder's raw frame file. */
	static final String ILBC_HEADER = "#!iLBC20\n";
	private static final AudioFormat PCM = new AudioFormat(AudioFormat.LINEAR, 8000, 16, 1,
			AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);
	private static Codec instance;
	private final JavaEncoder encoder = new JavaEncoder();
	private final JavaDecoder decoder = new JavaDecoder();
	private final Format ilbcFormat;

	private Codec() {
		encoder.setInputFormat(PCM);
		encoder.setFormatParameters(Collections.singletonMap("mode", "20"));
		try {
			encoder.open();
			ilbcFormat = encoder.getOutputFormat();
			decoder.setInputFormat(ilbcFormat);
			decoder.open();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized Codec instance() {
		if (instance == null) {
			instance = new Codec();
		}
		return instance;
	}

	/** Encodes whole 20 ms PCM frames of in[offset, offset+len); returns the bytes written to out. */
	public synchronized int encode(byte[] in, int offset, int len, byte[] out, int outOffset) {
		int written = 0;
		for (int p = offset; p + PCM_FRAME <= offset + len; p += PCM_FRAME) {
			written += run(encoder, in, p, PCM_FRAME, PCM, out, outOffset + written);
		}
		return written;
	}

	/** Decodes whole 38-byte iLBC frames of in[offset, offset+len); returns the PCM bytes written to out. */
	public synchronized int decode(byte[] in, int offset, int len, byte[] out, int outOffset) {
		int written = 0;
		for (int p = offset; p + ILBC_FRAME <= offset + len && outOffset + written + PCM_FRAME <= out.length; p += ILBC_FRAME) {
			written += run(decoder, in, p, ILBC_FRAME, ilbcFormat, out, outOffset + written);
		}
		return written;
	}

	private static int run(javax.media.Codec codec, byte[] in, int offset, int len, Format format, byte[] out, int outOffset) {
		Buffer src = new Buffer();
		src.setData(in);
		src.setOffset(offset);
		src.setLength(len);
		src.setFormat(format);
		Buffer dst = new Buffer();
		codec.process(src, dst);
		System.arraycopy((byte[]) dst.getData(), dst.getOffset(), out, outOffset, dst.getLength());
		return dst.getLength();
	}

	/**
	 * Wraps the recorder's frame file ("#!iLBC20" line, then 38-byte frames) into a CAF file: file
	 * header, 'desc' chunk (8 kHz mono 'ilbc', 38 bytes and 160 frames a packet) and 'data' chunk,
	 * 68 bytes before the first frame.
	 */
	public void writeCaffHeader(String ilbcPath, String cafPath) throws IOException {
		byte[] frames = readAll(ilbcPath);
		int skip = frames.length >= ILBC_HEADER.length()
				&& new String(frames, 0, ILBC_HEADER.length(), "ISO-8859-1").equals(ILBC_HEADER) ? ILBC_HEADER.length() : 0;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(cafPath));
		try {
			out.writeBytes("caff");
			out.writeShort(1);
			out.writeShort(0);
			out.writeBytes("desc");
			out.writeLong(32);
			out.writeDouble(8000);
			out.writeBytes("ilbc");
			out.writeInt(0);
			out.writeInt(ILBC_FRAME);
			out.writeInt(160);
			out.writeInt(1);
			out.writeInt(0);
			out.writeBytes("data");
			out.writeLong(4 + frames.length - skip);
			out.writeInt(0);
			out.write(frames, skip, frames.length - skip);
		} finally {
			out.close();
		}
	}

	/** Writes the frames of the CAF file's 'data' chunk, after the "#!iLBC20" line, to ilbcPath. */
	public void parseCaffHeaderConfig(String cafPath, String ilbcPath) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(cafPath));
		FileOutputStream out = new FileOutputStream(ilbcPath);
		try {
			byte[] type = new byte[4];
			in.readFully(type);
			if (!"caff".equals(new String(type, "ISO-8859-1"))) {
				throw new IOException("not a CAF file: " + cafPath);
			}
			in.readInt();
			out.write(ILBC_HEADER.getBytes("ISO-8859-1"));
			while (true) {
				try {
					in.readFully(type);
				} catch (EOFException end) {
					break;
				}
				long size = in.readLong();
				if ("data".equals(new String(type, "ISO-8859-1"))) {
					in.readInt();
					byte[] buf = new byte[4096];
					long left = size < 0 ? Long.MAX_VALUE : size - 4;
					int n;
					while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
						out.write(buf, 0, n);
						left -= n;
					}
					break;
				}
				in.skipBytes((int) size);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static byte[] readAll(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
