package com.evralio.vsl.hm550.filestream;

import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.IHM550Connection;
import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;
import com.evralio.vsl.hm550.interfaces.responses.adapters.StreamingAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A file on the server, read in the chunks the server streams: opening asks for the first chunk,
 * and a read past the bytes at hand asks for the next one. Do not open it on the thread that
 * delivers the server's results.
 */
public class ServerFileInputStream extends InputStream {
	private final ILoggingSystem logger;
	private final IHM550Connection connection;
	private final int site;
	private final int userID;
	private final String path;
	/** The file's size, -1 when the server has no such file. */
	private long size = -1;
	/** Where chunk starts in the file. */
	private long offset = 0;
	private byte[] chunk = new byte[0];
	private int position = 0;

	public ServerFileInputStream(ILoggingSystem logger, IHM550Connection connection, int site, int userID, String path)
			throws IOException {
		this.logger = logger;
		this.connection = connection;
		this.site = site;
		this.userID = userID;
		this.path = path;
		fetch(0);
	}

	public boolean exists() {
		return size >= 0;
	}

	@Override
	public int read() throws IOException {
		if (position == chunk.length) {
			if (offset + chunk.length >= size)
				return -1;
			fetch(offset + chunk.length);
			if (chunk.length == 0)
				return -1;
		}
		return chunk[position++] & 0xFF;
	}

	private void fetch(long from) throws IOException {
		final long[] requestID = new long[1];
		final CountDownLatch done = new CountDownLatch(1);
		IHM550ResponseListener listener = new StreamingAdapter() {
			@Override
			public void OnResult_Streaming_ReadFile(long request_id, int file_size, byte[] data) {
				if (request_id == requestID[0]) {
					size = file_size;
					chunk = data == null ? new byte[0] : data;
					done.countDown();
				}
			}
		};
		connection.addListener(listener);
		try {
			HM550Message msg = connection.Request_Streaming_ReadFile(site, userID, path, from);
			requestID[0] = msg.getRequestID();
			connection.SendData(msg);
			if (!done.await(10, TimeUnit.SECONDS))
				throw new IOException("no answer for " + path);
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.LogException(ex);
			throw new IOException(ex);
		} finally {
			connection.removeListener(listener);
		}
		offset = from;
		position = 0;
	}
}
