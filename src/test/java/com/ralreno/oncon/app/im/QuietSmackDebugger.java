package com.ralreno.oncon.app.im;

import java.io.Reader;
import java.io.Writer;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.packet.Packet;

/**
 * The Smack debugger of the test JVM (system property smack.debuggerClass, set in pom.xml): the
 * IM core turns Smack's debugging on, whose default debugger is a desktop window that a headless
 * JVM cannot open. This one leaves the streams as they are and logs nothing (no passwords).
 */
public class QuietSmackDebugger implements SmackDebugger {
	private Reader reader;
	private Writer writer;

	public QuietSmackDebugger(Connection connection, Writer writer, Reader reader) {
		this.reader = reader;
		this.writer = writer;
	}

	public void userHasLogged(String user) {
	}

	public Reader getReader() {
		return reader;
	}

	public Writer getWriter() {
		return writer;
	}

	public Reader newConnectionReader(Reader newReader) {
		return reader = newReader;
	}

	public Writer newConnectionWriter(Writer newWriter) {
		return writer = newWriter;
	}

	public PacketListener getReaderListener() {
		return new PacketListener() {
			public void processPacket(Packet packet) {
			}
		};
	}

	public PacketListener getWriterListener() {
		return null;
	}
}
