package com.evralio.ui.directories.personal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ImportPersonalDirectoryThreadTest {

	@Test
	void readsSemicolonFilesByTheirHeadingsAndRefusesUnknownOnes() throws Exception {
		Vector<String[]> records = ImportPersonalDirectoryThread.read(List.of("\uFEFFE-mail Address;Other;first name",
				"\"a;b@x.org\";z;Ann", ";x;", "; ;Bo"));
		assertEquals(2, records.size());
		assertArrayEquals(new String[] { "Ann", "", "", "", "", "", "", "a;b@x.org" }, records.get(0));
		assertEquals("Bo", records.get(1)[0]);
		assertThrows(IOException.class, () -> ImportPersonalDirectoryThread.read(List.of("Name,Phone", "Ann,1")));
		assertThrows(IOException.class, () -> ImportPersonalDirectoryThread.read(List.of()));
	}
}
