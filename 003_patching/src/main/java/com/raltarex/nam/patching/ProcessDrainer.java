/*
 * Runs as a thread that copies a process output stream into the given byte buffer until end of
 * stream, then logs the collected text at fine level. getOutput decodes that buffer with the
 * default charset, so it shows the full output only after the thread has finished.
 */
package com.raltarex.nam.patching;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

class ProcessDrainer extends Thread {
	
	protected static Logger logger = Logger.getLogger(ProcessDrainer.class.getName());
	private InputStream is;
	private ByteArrayOutputStream bao;
	
	public ProcessDrainer(InputStream is, ByteArrayOutputStream bao) {
		this.is = is;
		this.bao = bao;
	}
	
	@Override
	public void run() {
		// Drain the stream into the buffer and log what was read.
		ReadableByteChannel source = Channels.newChannel(is);
		WritableByteChannel destination = Channels.newChannel(bao);
		try {
			ByteBuffer buffer = ByteBuffer.allocate(128 * 1024);
			while (source.read(buffer) != -1) {
				buffer.flip();
				// A channel write may take only part of the buffer, so it repeats until nothing is
				// left.
				while(buffer.hasRemaining()) {
					destination.write(buffer);
				}
				buffer.clear();
			}
			String logMessage = bao.toString(Charset.defaultCharset().name());
			if (logMessage != null && !logMessage.isEmpty()) {
				logger.fine(logMessage);
			}
		} catch (AsynchronousCloseException ace) {
			logger.log(Level.WARNING, "This process has not redirected the stdout/stderr.");
		} catch (IOException ioe) {
			logger.log(Level.WARNING, "Unable to drain the input stream for the process.", ioe);
		} finally {
			Util.close(source);
			// Closing this channel also closes the byte buffer, which has no effect on its
			// contents, so getOutput still works afterward.
			Util.close(destination);
		}
	}
	
	public void close() {
		Util.close(bao);
	}

	public String getOutput() {
		try {
			return bao.toString(Charset.defaultCharset().name());
		} catch (UnsupportedEncodingException e) {
			return bao.toString();
		}
	}
}
