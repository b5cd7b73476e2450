package evralio.vsl.ui.settings.view;

import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.IHM550Connection;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;
import com.evralio.vsl.hm550.interfaces.responses.adapters.StreamingAdapter;

import evralio.vsl.backend.Controller;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Puts a local file on the server as one of a user's resources (type 12 the recorded name, 2 the
 * greeting, 13 a status greeting), or removes the resource. Do not use it on the thread that
 * delivers the server's results.
 */
public class ResourceUploader {
	/** Bytes a message carries; a unit holds at most 8191. */
	private static final int CHUNK = 8000;

	private final int resourceType, userID;
	private final String name;
	private final File file;

	public ResourceUploader(int resourceType, String name, int userID, File file) {
		this.resourceType = resourceType;
		this.name = name;
		this.userID = userID;
		this.file = file;
	}

	/** Sends the file piece by piece, each once the server has taken the one before. */
	public void upload() throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		int offset = 0;
		do {
			byte[] part = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + CHUNK));
			send(Controller.getInstance().getConnection().Request_Streaming_WriteResource(resourceType, name, userID, offset, part));
			offset += part.length;
		} while (offset < data.length);
	}

	public void delete() throws Exception {
		send(Controller.getInstance().getConnection().Request_Streaming_DeleteResource(resourceType, name, userID));
	}

	private void send(HM550Message msg) throws Exception {
		final long requestID = msg.getRequestID();
		final boolean[] successful = new boolean[1];
		final CountDownLatch done = new CountDownLatch(1);
		IHM550ResponseListener listener = new StreamingAdapter() {
			@Override
			public void OnResult_Streaming_WriteResource(long request_id, boolean ok) {
				answer(request_id, ok);
			}

			@Override
			public void OnResult_Streaming_DeleteResource(long request_id, boolean ok) {
				answer(request_id, ok);
			}

			private void answer(long request_id, boolean ok) {
				if (request_id == requestID) {
					successful[0] = ok;
					done.countDown();
				}
			}
		};
		IHM550Connection connection = Controller.getInstance().getConnection();
		connection.addListener(listener);
		try {
			connection.SendData(msg);
			if (!done.await(10, TimeUnit.SECONDS) || !successful[0])
				throw new IOException("resource " + resourceType + "/" + name + " not stored");
		} finally {
			connection.removeListener(listener);
		}
	}
}
