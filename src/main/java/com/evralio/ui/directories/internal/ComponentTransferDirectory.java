package com.evralio.ui.directories.internal;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.directories.contact.SearchResultModel;
import com.evralio.ui.directories.search.ServerSearchThread;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A window to pick a contact, e.g. where to transfer a call: a search over the directories of
 * the mode (bits: 1 internal, 2 personal, 4 company) and a button that hands the picked contact
 * (or, when numbers are allowed, the typed number) to the callback. A double click picks too.
 */
public class ComponentTransferDirectory extends JDialog {
	private static final long serialVersionUID = 1L;

	private final int scope;
	private final JLabel titleLabel = new JLabel();
	private final ThemeTextField searchField = new ThemeTextField(50);
	private final SearchResultModel model = new SearchResultModel();
	private final CustomTable table = new CustomTable(true);
	private final ThemeButton actionButton = new ThemeButton("");
	private IContactSelected callback;
	private boolean allowNumber;
	private ServerSearchThread search;

	public ComponentTransferDirectory(MainWindow owner, String title, String actionText, int mode, IContactSelected callback,
			boolean allowNumber) {
		super(owner);
		// Application.getSearchScope's bits: 1 users, 4 personal, 8 company.
		scope = ((mode & 1) != 0 ? 1 : 0) | ((mode & 2) != 0 ? 4 : 0) | ((mode & 4) != 0 ? 8 : 0);
		this.callback = callback;
		ThemePanel content = new ThemePanel();
		content.setLayout(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		titleLabel.setFont(ThemeFonts.getFont16Bold());
		titleLabel.setForeground(ThemeColors.getInstance().getTextColor());
		JLabel hint = new JLabel(Controller.getInstance().getDictionary().getPhrase("components_directories_search"));
		hint.setForeground(ThemeColors.getInstance().getTextColor());
		ThemePanel top = new ThemePanel();
		top.setLayout(new BorderLayout(0, 4));
		top.add(titleLabel, BorderLayout.NORTH);
		top.add(hint, BorderLayout.WEST);
		top.add(searchField, BorderLayout.SOUTH);
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				search();
			}

			public void removeUpdate(DocumentEvent e) {
				search();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		searchField.addActionListener(e -> pick());
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setContactCellRenderer();
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					pick();
			}
		});
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(420, 300));
		scroll.getViewport().setOpaque(false);
		scroll.setOpaque(false);
		actionButton.addActionListener(e -> pick());
		content.add(top, BorderLayout.NORTH);
		content.add(scroll, BorderLayout.CENTER);
		content.add(actionButton, BorderLayout.SOUTH);
		setContentPane(content);
		setText(title, actionText, allowNumber);
		pack();
		setLocationRelativeTo(owner);
	}

	public void setText(String title, String actionText, boolean allowNumber) {
		setTitle(title);
		titleLabel.setText(title);
		actionButton.setText(actionText);
		this.allowNumber = allowNumber;
	}

	public void setCallback(IContactSelected callback) {
		this.callback = callback;
	}

	public void clearSelection() {
		table.clearSelection();
	}

	/** Searches from the third character on. */
	private void search() {
		if (search != null)
			search.stopSearch();
		// Cleared behind any results the stopped search has already queued for the event thread.
		SwingUtilities.invokeLater(() -> {
			model.getDataVector().clear();
			model.fireTableDataChanged();
		});
		String text = searchField.getText().trim();
		if (text.length() > 2) {
			search = new ServerSearchThread(text, false, scope);
			search.addSearchListener(model);
			search.start();
		}
	}

	/** The selected contact, else the typed number if allowed, goes to the callback. */
	private void pick() {
		ContactItem ci = table.getSelectedRow() >= 0 ? (ContactItem) model.getValueAtRow(table.convertRowIndexToModel(table
				.getSelectedRow())) : null;
		String text = searchField.getText().trim();
		if (ci == null && allowNumber && TypeCasting.isPhoneNumber(text))
			ci = Application.getInstance().createContactForNumber(text);
		if (ci != null) {
			setVisible(false);
			callback.ContactSelected(ci);
		}
	}
}
