package com.evralio.vsl.hm550.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileReader;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs against the database of db/start.sh, loaded with src/test/resources/db/testdata.sql.
 */
class DBConnectionTest {

	static DBConnection db;

	@BeforeAll
	static void connect() throws Exception {
		Properties p = new Properties();
		try (FileReader r = new FileReader("stubs/server.properties")) {
			p.load(r);
		}
		db = new DBConnection("127.0.0.1", "5432", p.getProperty("db.name"), p.getProperty("db.user"), p.getProperty("db.password"));
	}

	@Test
	void readsUserRow() throws Exception {
		IResultSet rs = db.getRS("SELECT * FROM tblusers WHERE user_login=E'" + DBConnection.escapeString("bob") + "'");
		assertTrue(rs.next());
		assertEquals(2, rs.getLong("user_id"));
		assertEquals("101", rs.getString("user_extension"));
		assertEquals(0, rs.getInt("user_change_password"));
		assertFalse(rs.next());
	}

	@Test
	void savesProfileActionWithDigitAsText() throws Exception {
		long id = db.getNextSequenceValue("tblvoicemailprofiles_vmp_id_seq");
		assertEquals(id + 1, db.getNextSequenceValue("tblvoicemailprofiles_vmp_id_seq"));
		db.execute("INSERT INTO tblvoicemailprofileactions (vmpa_vmp_id, vmpa_digit, vmpa_action, vmpa_action_params, vmpa_notes) VALUES ("
				+ id + ", '7', 2, E'" + DBConnection.escapeString("it's \\ here") + "', '')");
		IResultSet rs = db.getRS("SELECT * FROM tblvoicemailprofileactions WHERE vmpa_vmp_id=" + id);
		assertTrue(rs.next());
		assertEquals(7, rs.getInt("vmpa_digit"));
		assertEquals("it's \\ here", rs.getString("vmpa_action_params"));
		db.execute("DELETE FROM tblvoicemailprofileactions WHERE vmpa_vmp_id=" + id);
	}

	@Test
	void emptyDigitIsNotANumber() throws Exception {
		IResultSet rs = db.getRS("SELECT ''::text AS d, NULL::text AS n");
		rs.next();
		assertThrows(NumberFormatException.class, () -> rs.getInt("d"));
		assertNull(rs.getInt("n"));
	}

	@Test
	void userConfigVectorRoundTrip() throws Exception {
		assertNull(db.getUserConfig(2, 124));
		assertEquals(0, db.getUserConfigVector(2, 124, ">>>>").size());
		db.setUserConfig(2, 124, new Vector<String>(List.of("3", "0", "11")));
		assertEquals(List.of("3", "0", "11"), db.getUserConfigVector(2, 124, ">>>>"));
		db.setUserConfig(2, 124, "5");
		assertEquals("5", db.getUserConfig(2, 124));
		db.execute("DELETE FROM tbluserconfig WHERE uc_user_id=2 AND uc_entry_type=124");
		assertEquals("Evralio", db.getConfigurationParameter("system_branding_text"));
		assertNull(db.getConfigurationParameter("no_such_parameter"));
	}
}
