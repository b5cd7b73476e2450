package evralio.vsl.backend.jni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import org.junit.jupiter.api.Test;

class LogUploaderTest {

	@Test
	void theLogIsPutOnTheServerHost() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] got = new String[1];
		server.createContext("/", exchange -> {
			got[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(201, -1);
			exchange.close();
		});
		server.start();
		File log = File.createTempFile("client", ".log");
		try {
			Files.writeString(log.toPath(), "started\n");
			LogUploader.port = server.getAddress().getPort();
			assertEquals(201, LogUploader.upload("127.0.0.1", "myPortal", log.getPath()));
			assertEquals("PUT /ausvc/logs/myPortal/" + log.getName() + " started\n", got[0]);
			assertThrows(NoSuchFileException.class, () -> LogUploader.upload("127.0.0.1", "myPortal", log.getPath() + ".gone"));
		} finally {
			server.stop(0);
			log.delete();
		}
	}
}
