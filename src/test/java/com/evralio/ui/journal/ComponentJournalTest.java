package com.evralio.ui.journal;

import static com.evralio.vsl.hm550.Ui.edt;
import static com.evralio.vsl.hm550.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evralio.application.Application;
import com.evralio.theme.TestTheme;
import com.evralio.vsl.hm550.TestServer;

import evralio.vsl.backend.Controller;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ComponentJournalTest {

	private ComponentJournal journal;

	/** The test's calls in the tab: direction and number. */
	private List<String> tab(int id) throws Exception {
		List<String> rows = new ArrayList<String>();
		edt(() -> {
			journal.setSelectedMenu(id);
			for (int r = 0; r < journal.getTable().getModel().getRowCount(); r++) {
				String number = String.valueOf(journal.getTable().getModel().getValueAt(r, 3));
				if (number.contains("030471"))
					rows.add(journal.getTable().getModel().getValueAt(r, 1) + " " + number);
			}
		});
		return rows;
	}

	private static void call(String from, String to) throws Exception {
		TestServer.get().command("hangup " + TestServer.get().command("call " + from + " " + to).split(" ")[1]);
	}

	@Test
	void finishedCallsShowInTheirTabs() throws Exception {
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
		Application.getInstance().getClientSettings().setInt("comp_visibility", 15);
		edt(() -> journal = (ComponentJournal) Application.getInstance().getMainWindow().getJournal(false));
		try {
			call("0304711", "100");
			call("100", "0304712");
			waitFor("two calls in the journal", () -> Controller.getInstance().getCallHistoryManager().getCallHistoryItems().stream()
					.filter(i -> (i.getCallingNumber().getDisplayNumber() + i.getCalledNumber().getDisplayNumber()).contains("030471")).count() == 2);
			String in = Controller.getInstance().getDictionary().getPhrase("windows_traypop_inboundCall");
			String out = Controller.getInstance().getDictionary().getPhrase("windows_traypop_outboundCall");
			assertEquals(List.of(out + " 0304712", in + " 0304711"), tab(0));
			assertEquals(List.of(in + " 0304711"), tab(1));
			assertEquals(List.of(out + " 0304712"), tab(2));
			assertEquals(List.of(in + " 0304711"), tab(11));
		} finally {
			Controller.getInstance().getDatabase().execute("DELETE FROM tblcallhistory WHERE ch_calling LIKE '030471%' OR ch_called LIKE '030471%'");
		}
	}
}
