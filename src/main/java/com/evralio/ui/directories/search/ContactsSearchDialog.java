/*
 * Modal dialog that lets the user search a directory and build a list of contacts, which it hands
 * back to its caller. Enter or the search button starts a ServerSearchThread that feeds hits into
 * searchModel, and a database query adds fax groups whose pilot extension equals the search text
 * to the same upper table. Chosen result rows, or a typed phone number, go into selectedModel in
 * the lower table, which stays hidden while that list is empty. The caller sets the starting list
 * with setSelectedContacts, shows the dialog, and reads getSelectedContacts afterwards: it returns
 * the edited list only if OK was pressed, and otherwise the vector that was passed in. Both table
 * models are subscribed to user and call events in init and unsubscribed in dispose.
 */
package com.evralio.ui.directories.search;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemeInputDialog;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.components.table.CustomTableCellRenderer;
import com.evralio.ui.components.table.CustomTableModel;
import com.evralio.ui.directories.contact.SearchResultModel;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Serves as the ActionListener for all six buttons and as an ISearchListener of the search thread,
 * so it learns when a search ends.
 */
public class ContactsSearchDialog extends JDialog implements ActionListener,
		ISearchListener  {

	private static final long	serialVersionUID	= 1L;

	// Search Pane
	private ThemeTextField		txtSearch;
	/**
	 * Its action command toggles between "SEARCH" and "STOP" and decides what the next click does;
	 * searchFinished sets it back to "SEARCH".
	 */
	private ThemeButton			btnSearch;

	private SearchResultModel	searchModel;
	private CustomTable			tblResult;
	private JScrollPane			spResult;
	private ThemeButton			btnAddToSelected;
	private ThemeButton			btnAddNumberToSelected;

	// Selected Pane
	private SelectedContactsModel	selectedModel;
	private CustomTable				tblSelected;
	private JScrollPane				spSelected;
	private ThemeButton				btnRemoveSelected;

	// Buttons List Panel
	private ThemeButton				btnOk;
	private ThemeButton				btnCancel;

	
	/**
	 * Thread started by the last click in SEARCH mode; a click in STOP mode calls stopSearch on
	 * it.
	 */
	private ServerSearchThread		_serverThread;

	/**
	 * Value handed to the caller; only setSelectedContacts and OK replace it, so Cancel leaves the
	 * vector the caller passed in.
	 */
	private Vector<ContactItem>	selctedItems	= new Vector<ContactItem>();
	private JPanel				selectedPanel;

	public ContactsSearchDialog(JDialog dlg) {
		super(dlg);
		init();
	}


	/**
	 * The anonymous listeners refer to buttons that are created later in this method, which works
	 * because they run only after events, when init has finished.
	 */
	private void init() {
		ThemeIcons.getInstance().setFrameTitleIcons(this);
		setModal(true);
		ThemePanel dsp = new ThemePanel();// Dialog Content Pane
		dsp.setLayout(new BorderLayout());

		setContentPane(dsp);

		// search components
		txtSearch = new ThemeTextField();
		btnSearch = new ThemeButton("");
		btnSearch.setActionCommand("SEARCH");
		btnSearch.setIcon(ThemeIcons.getInstance().getThemeIcon("Search", 16));
		btnSearch.setPreferredSize(new Dimension(30, btnSearch.getSize().height));
		// Enter goes through the same button click, so pressing Enter while a search is running
		// stops it instead of starting a new one.
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					btnSearch.doClick();
				}
			}
		});

		// create search result table
		searchModel = new SearchResultModel(); // table model
		tblResult = new CustomTable(true);
		tblResult.setDefaultRenderer(Object.class, new CustomTableCellRenderer());
		tblResult.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tblResult.setModel(searchModel);
		tblResult.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// shared by both tables for selection handling and contact tips
		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// do not take in consideration if the source is the selected table
				if (evt.getSource() == tblSelected) return;
				// Add is enabled only while exactly one result row is selected, which the Add
				// branch of actionPerformed relies on when it reads getSelectedRow.
				if (tblResult.getSelectedRowCount() == 1) {
					btnAddToSelected.setEnabled(true);
				} else {
					btnAddToSelected.setEnabled(false);
				}
			}
			
			
			@Override
			public void mouseExited(MouseEvent e) {
				Application.getInstance().getMainWindow().hideContactTip();
			}


			@Override
			public void mouseMoved(MouseEvent e) {
				CustomTable table = null;
				
				if(e.getSource() instanceof CustomTable) table = (CustomTable)e.getSource();
				
				if(table!=null&&
						table.getModel() instanceof CustomTableModel){
					// The view column is mapped to its real column id, so the tip appears only
					// over column 0 even if columns are moved; the row is mapped to the model
					// index in the same way.
					int column = table.columnAtPoint(e.getPoint());
					column=table.getRealColumnId(column);
					if(column==0){
						int row = table.rowAtPoint(e.getPoint());
						row = table.convertRowIndexToModel(row);
						Object object = ((CustomTableModel)table.getModel()).getValueAtRow(row);
						
						Point pointOnScreen = e.getLocationOnScreen();
						// offset X, Y
						int x = pointOnScreen.x+10;
						int y = pointOnScreen.y+10;
						Application.getInstance().getMainWindow().showContactTip(object,x,y);
						
					}else{
						Application.getInstance().getMainWindow().hideContactTip();
					}
					
				}
				
				
			}
		};
		tblResult.addMouseListener(ma);
		tblResult.addMouseMotionListener(ma);

		spResult = new JScrollPane(tblResult);
		spResult.setOpaque(false);
		spResult.getViewport().setOpaque(false);
		int tableWidth = tblResult.getPreferredSize().width;
		tblResult.getTableHeader().setPreferredSize(new Dimension(tableWidth, 35));
		tblResult.setContactCellRenderer();

		btnAddToSelected = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_add"));
		btnAddNumberToSelected = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("contacts_phone_number"));

		// create selected contacts table
		selectedModel = new SelectedContactsModel(); // table model
		tblSelected = new CustomTable(true);
		tblSelected.addMouseListener(ma);
		tblSelected.addMouseMotionListener(ma);
		
		tblSelected.setDefaultRenderer(Object.class, new CustomTableCellRenderer());

		tblSelected.setModel(selectedModel);
		tblSelected.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tblSelected.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// This second listener handles clicks on the selected table, because the shared listener
		// returns early for it; Remove is enabled only with exactly one selected row.
		tblSelected.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (tblSelected.getSelectedRowCount() == 1) {
					btnRemoveSelected.setEnabled(true);
				} else {
					btnRemoveSelected.setEnabled(false);
				}
			}
		});
		spSelected = new JScrollPane(tblSelected);
		spSelected.setOpaque(false);
		spSelected.getViewport().setOpaque(false);
		tblSelected.setContactCellRenderer();

		btnRemoveSelected = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_remove"));

		btnOk = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok"));
		// OK stays disabled until updateView finds at least one selected contact.
		btnOk.setEnabled(false);
		btnCancel = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel"));

		Dimension btnSize = new Dimension(100, 35);
		btnAddToSelected.setPreferredSize(btnSize);
		btnAddNumberToSelected.setPreferredSize(btnSize);
		btnRemoveSelected.setPreferredSize(btnSize);
		btnOk.setPreferredSize(btnSize);
		btnCancel.setPreferredSize(btnSize);

		// search panel
		JPanel searchPanel = new JPanel(new BorderLayout());
		searchPanel.setOpaque(false);

		JPanel topPanel = new JPanel();
		BorderLayout bl = new BorderLayout();
		bl.setHgap(5);

		topPanel.setLayout(bl);
		topPanel.setOpaque(false);
		topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		topPanel.add(txtSearch, BorderLayout.CENTER);
		topPanel.add(btnSearch, BorderLayout.EAST);

		JPanel buttonsSearchPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		buttonsSearchPanel.setOpaque(false);
		buttonsSearchPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		buttonsSearchPanel.add(btnAddToSelected);
		buttonsSearchPanel.add(btnAddNumberToSelected);

		spResult.setPreferredSize(new Dimension(spResult.getPreferredSize().width, 200));

		searchPanel.add(topPanel, BorderLayout.NORTH);
		searchPanel.add(spResult, BorderLayout.CENTER);
		searchPanel.add(buttonsSearchPanel, BorderLayout.SOUTH);

		// selected panel
		selectedPanel = new JPanel(new BorderLayout());
		selectedPanel.setOpaque(false);
		// Hidden until updateView sees a non-empty selected list, so the dialog first opens with
		// only the search area.
		selectedPanel.setVisible(false);

		JPanel buttonsSelectedPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		buttonsSelectedPanel.setOpaque(false);
		buttonsSelectedPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		buttonsSelectedPanel.add(btnRemoveSelected);

		spSelected.setPreferredSize(new Dimension(spResult.getPreferredSize().width, 170));

		selectedPanel.add(spSelected, BorderLayout.CENTER);
		selectedPanel.add(buttonsSelectedPanel, BorderLayout.SOUTH);

		// bottom Buttons panel
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		buttonsPanel.setOpaque(false);
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		buttonsPanel.add(btnOk);
		buttonsPanel.add(btnCancel);

		dsp.add(searchPanel, BorderLayout.NORTH);
		dsp.add(selectedPanel, BorderLayout.CENTER);
		dsp.add(buttonsPanel, BorderLayout.SOUTH);

		btnAddToSelected.setEnabled(false);
		btnRemoveSelected.setEnabled(false);

		// register action Listeners
		btnSearch.addActionListener(this);
		btnAddToSelected.addActionListener(this);
		btnAddNumberToSelected.addActionListener(this);
		btnRemoveSelected.addActionListener(this);
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);

		// ------- finalize UI
		pack();
		// Width is at least 700 pixels, and the minimum height is fixed at the height that pack
		// gave at this point.
		setMinimumSize(new Dimension(700, (int)getSize().getHeight()));
		setLocationRelativeTo(null);
		// dialog icon
		ThemeIcons.getInstance().setFrameIcons(this, "ContactSource_Unknown");

		setTitle(Controller.getInstance().getDictionary().getPhrase("add_contact"));

		// register for user and call events
		Controller.getInstance().getUserManager().subscribe(searchModel);
		Controller.getInstance().getCallManager().subscribe(searchModel);
		Controller.getInstance().getUserManager().subscribe(selectedModel);
		Controller.getInstance().getCallManager().subscribe(selectedModel);
	}


	@Override
	public void actionPerformed(ActionEvent evt) {
		// Every search click first empties the result table, so a stopped search also leaves it
		// cleared.
		if (evt.getSource() == btnSearch) {
			btnAddToSelected.setEnabled(false);

			searchModel.getDataVector().clear();
			searchModel.fireTableDataChanged();

			// A new thread starts only in SEARCH mode with non-empty text; both the result model
			// and this dialog listen, so hits fill the table and searchFinished resets the button.
			if (btnSearch.getActionCommand().equals("SEARCH") && txtSearch.getText().length() > 0) {
				_serverThread = new ServerSearchThread(txtSearch.getText().trim(),false,
						0);
				_serverThread.setName("ServerSearchDirectoryLoader");
				_serverThread.addSearchListener(searchModel);
				_serverThread.addSearchListener(this);
				_serverThread.start();

				btnSearch.setActionCommand("STOP");

				try {
					// Blocks the event thread for half a second before the database query below
					// runs.
					Thread.sleep(500);
				} catch (Exception e) {}
			} else if (btnSearch.getActionCommand().equals("STOP")) {

				// A click in STOP mode stops the running thread and returns the button to SEARCH
				// mode; the fax group query below still runs on every click, in either mode.
				_serverThread.stopSearch();
				btnSearch.setActionCommand("SEARCH");
			}

			// fax groups with more than one member whose pilot extension matches the search text
			String sql = "" +
					"SELECT * " +
					"FROM tblfaxgroups, " +
					"(SELECT fgu_fg_id,count(*) AS cnt FROM tblfaxgroupsusers GROUP BY fgu_fg_id) AS CNTTBL,  " +
					"tblfaxgroupspilots  " +
					"WHERE tblfaxgroups.fg_id=CNTTBL.fgu_fg_id " +
					"AND CNTTBL.cnt>1 " +
					"AND fg_id=tblfaxgroupspilots.fgp_fg_id " +
					"AND fgp_ext_extension=E'"+
					DBConnection.escapeString(txtSearch.getText().trim())+"'";

			// Each row becomes a contact with source -1 and entry ID "-1", the group name as first
			// name and the pilot extension as office fax, and goes straight into searchModel; any
			// database error is only printed and the table keeps what it already holds.
			try {
				IResultSet rs = Controller.getInstance().getDatabase().getRS(sql);
				while (rs.next()) {
					ContactItem ci = new ContactItem("", Controller.getInstance().getLogger(), Controller
							.getInstance()
							.getConnection(), Controller.getInstance().getUserManager());
					ci.setContactSource(-1);
					ci.setEntryID("-1");
					ci.setContactFirstname(rs.getString("fg_name"));
					ci.setContactPhoneOfficeFax(new PhoneNumber(rs.getString("fgp_ext_extension")));
					searchModel.searchResultFound(ci);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (evt.getSource() == btnAddToSelected) {

			// A contact that containsContact already finds in the selected list is skipped
			// silently, so the list and the table change only for new entries.
			ContactItem ci = searchModel.getDataVector().get(tblResult.getSelectedRow());
			if (!selectedModel.containsContact(ci)) {
				selectedModel.getContacts().add(ci);
				selectedModel.fireTableRowsInserted(selectedModel.getContacts().size() - 1, selectedModel
						.getContacts().size() - 1);

				updateView();
			}
		} else if (evt.getSource() == btnAddNumberToSelected) {

			String strNumber = ThemeInputDialog
					.showInputDialog(
							this,
							Controller.getInstance().getDictionary().getPhrase("contacts_phone_number"),
							Controller.getInstance().getDictionary().getPhrase("contacts_phone_number"), "",
							"");
			// A cancelled or blank answer does nothing; text that TypeCasting.isPhoneNumber
			// rejects shows an error and adds nothing.
			if (strNumber != null) {
				strNumber = strNumber.trim();
				if (strNumber.length() > 0) {
					if (TypeCasting.isPhoneNumber(strNumber)) {
						ContactItem ci = new ContactItem("", Controller.getInstance().getLogger(), Controller
								.getInstance().getConnection(), Controller.getInstance().getUserManager());
						// The number is stored as business phone 0 with a "U" prefix, e.g. input
						// "0301234" becomes new PhoneNumber("U0301234").
						ci.setContactPhoneBusiness(0, new PhoneNumber("U" + strNumber));

						if (!selectedModel.containsContact(ci)) {
							selectedModel.getContacts().add(ci);
							selectedModel.fireTableRowsInserted(selectedModel.getContacts().size() - 1,
									selectedModel.getContacts().size() - 1);

							updateView();
						}
					} else {
						ThemeDialog.showErrorPane(this, Controller.getInstance().getDictionary().getPhrase(
								"audioupload_warning"), Controller.getInstance().getDictionary().getPhrase(
								"invalid_number"));
					}
				}
			}
		} else if (evt.getSource() == btnRemoveSelected) {
			// Remove is enabled only with one selected row, so the index is valid; Remove is
			// disabled afterwards because that row is gone.
			int index = tblSelected.getSelectedRow();
			selectedModel.getContacts().remove(index);
			selectedModel.fireTableRowsDeleted(index, index);
			btnRemoveSelected.setEnabled(false);

			updateView();
		} else if (evt.getSource() == btnOk) {

			// The model's vector is a copy made in setSelectedContacts, or the model's own new
			// vector, so the caller's original vector is never modified.
			selctedItems = selectedModel.getContacts();
			dispose();
		} else if (evt.getSource() == btnCancel) {

			dispose();
		}
	}


	/**
	 * Shows the selected panel and enables OK only when at least one contact is chosen, then packs
	 * so the dialog grows or shrinks with the panel.
	 */
	private void updateView() {

		selectedPanel.setVisible(selectedModel.getContacts().size() > 0);
		btnOk.setEnabled(selectedPanel.isVisible());

		pack();

	}


	/**
	 * OK and Cancel both end here, so the four event subscriptions made in init are removed
	 * however the dialog closes.
	 */
	@Override
	public void dispose() {

		// unregister listener for users and calls
		Controller.getInstance().getUserManager().unsubscribe(searchModel);
		Controller.getInstance().getCallManager().unsubscribe(searchModel);
		Controller.getInstance().getUserManager().unsubscribe(selectedModel);
		Controller.getInstance().getCallManager().unsubscribe(selectedModel);

		super.dispose();
	}


	/**
	 * Left empty because the search thread also delivers each hit to searchModel, which adds it to
	 * the table.
	 */
	public void searchResultFound(ContactItem ci) {

	}


	/**
	 * Returns the search button to SEARCH mode so the next click starts a new search instead of
	 * stopping one.
	 */
	public void searchFinished() {
		btnSearch.setActionCommand("SEARCH");
	}


	/**
	 * Copies the data into the model so that edits in the dialog never touch the caller's vector,
	 * and null starts an empty list; this has to be called before the modal dialog is shown.
	 */
	public void setSelectedContacts(Vector<ContactItem> data) {
		selctedItems = data;

		if (data != null) {
			selectedModel.setContacts(new Vector<ContactItem>(data));
		} else {
			selectedModel.setContacts(new Vector<ContactItem>());
		}

		updateView();
	}


	public Vector<ContactItem> getSelectedContacts() {
		return selctedItems;
	}

}
