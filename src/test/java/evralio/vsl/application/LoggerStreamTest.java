package evralio.vsl.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerStreamTest {

	@TempDir
	Path dir;

	@Test
	void writesLinesToItsFileAndDebugOnlyInDebugMode() throws Exception {
		LoggerStream log = new LoggerStream(dir.toString(), "alice", true);
		log.LogStandard(getClass(), "test", "started");
		log.LogDebug(getClass(), "test", "hidden");
		log.setDebug(true);
		log.LogDebug(getClass(), "test", "shown");
		log.close();

		assertEquals(new File(dir.toFile(), "CC-Logs/alice"), log.getLogFolder());
		List<String> lines = Files.readAllLines(Path.of(log.getLogPath()));
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).endsWith("LoggerStreamTest.test: started"));
		assertTrue(lines.get(1).contains("DEBUG") && lines.get(1).endsWith("shown"));
	}

	@Test
	void disabledLogWritesNoFile() throws Exception {
		LoggerStream log = new LoggerStream(dir.toString(), "bob", false);
		log.LogError(getClass(), "failed");
		log.close();
		assertFalse(log.getLogFolder().exists());
	}
}
