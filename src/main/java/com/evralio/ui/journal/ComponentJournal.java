package com.evralio.ui.journal;

import com.evralio.application.Application;
import com.evralio.myportal.mainpanel.TabMenuButton;
import com.evralio.ui.components.ComponentPanel;
import com.evralio.ui.components.table.CustomTableCellRenderer;
import com.evralio.ui.directories.ContactMenu;
import com.evralio.ui.journal.model.IMXCallHistoryTableModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callsjournal.CallHistoryItem;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The calls journal: tabs all, incoming, outgoing and open calls (11). A double click or the dial
 * column calls the other party back; the menu column or a right click opens its contact menu.
 */
public class ComponentJournal extends ComponentPanel {
	private static final long serialVersionUID = 1L;

	private final IMXCallHistoryTableModel model;

	public ComponentJournal() {
		super(0);
		setName(Controller.getInstance().getDictionary().getPhrase("components_calls_journal"));
		if (selectedMenu != 1 && selectedMenu != 2 && selectedMenu != 11)
			selectedMenu = 0;
		getTable().setName("Journal");
		model = new IMXCallHistoryTableModel(getTable());
		getTable().setModel(model);
		getTable().setDefaultRenderer(Object.class, new CustomTableCellRenderer());
		model.setCellRenderers();
		addMenu(new TabMenuButton(0, Application.getPhrase("calls_journal_tabs_all", "All"), selectedMenu == 0));
		addMenu(new TabMenuButton(1, Application.getPhrase("calls_journal_tabs_incoming", "Incoming"), selectedMenu == 1));
		addMenu(new TabMenuButton(2, Application.getPhrase("calls_journal_tabs_outgoing", "Outgoing"), selectedMenu == 2));
		addMenu(new TabMenuButton(11, Controller.getInstance().getDictionary().getPhrase("callsjournal_opencalls"),
				selectedMenu == 11));
		setSelectedMenu(selectedMenu);
		setMinWidth(700);
		Controller.getInstance().getCallHistoryManager().addCallHistoryListener(model);

		getTable().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewRow = getTable().rowAtPoint(e.getPoint());
				if (viewRow < 0)
					return;
				int row = getTable().convertRowIndexToModel(viewRow);
				int column = getTable().columnAtPoint(e.getPoint());
				int columns = getTable().getColumnCount();
				CallHistoryItem item = model.getDataVector().get(row);
				if (Application.isRightClickEvent(e) || column == columns - 1) {
					ContactItem ci = item.getAssociatedContact();
					if (ci != null)
						new ContactMenu(ci, false).show(e.getComponent(), e.getX(), e.getY() + 15);
				} else if (e.getClickCount() == 2 || column == columns - 2 && e.getClickCount() == 1) {
					Application.getInstance().makeCall(item.getDirection() == 0 ? item.getCallingNumber() : item.getCalledNumber());
				}
			}
		});
	}

	public void setSelectedMenu(int id) {
		super.setSelectedMenu(id);
		model.setMode(id);
	}

	/** Reads the journal again, e.g. after midnight. */
	public void reloadJournal() {
		model.reload();
	}
}
