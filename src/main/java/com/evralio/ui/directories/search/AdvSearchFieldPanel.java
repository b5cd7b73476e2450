package com.evralio.ui.directories.search;

import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;

import evralio.vsl.backend.Controller;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The advanced search: one field a contact field, the most results wanted, and a search button
 * whose action command ("search", or "stop" while searching) goes to the given listener.
 */
public class AdvSearchFieldPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** The fields, in the order of their keys (SearchProvider.FIELD_FIRSTNAME to FIELD_EMAIL). */
	private static final String[] NAMES = { "table_headings_firstname", "table_headings_surname", "table_headings_company",
			"contacts_phone_number", "table_headings_email" };

	private final ThemeTextField[] fields = new ThemeTextField[NAMES.length];
	private final ThemeComboBox limit = new ThemeComboBox(new Object[] { 50, 100, 200, 500 });
	private final ThemeButton btnSearch = new ThemeButton(Controller.getInstance().getDictionary().getPhrase(
			"components_directories_search"));

	public AdvSearchFieldPanel(ActionListener listener) {
		super(new FlowLayout(FlowLayout.LEFT, 8, 4));
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		btnSearch.setActionCommand("search");
		btnSearch.addActionListener(listener);
		for (int i = 0; i < NAMES.length; i++) {
			JLabel label = new JLabel(Controller.getInstance().getDictionary().getPhrase(NAMES[i]));
			label.setForeground(ThemeColors.getInstance().getTextColor());
			add(label);
			add(fields[i] = new ThemeTextField(50));
			fields[i].setColumns(10);
			fields[i].addActionListener(e -> btnSearch.doClick());
		}
		limit.setSelectedItem(100);
		add(limit);
		add(btnSearch);
	}

	public JButton getBtnSearch() {
		return btnSearch;
	}

	/** The filled fields, by their key: the contact field each value is to match. */
	public Hashtable<Integer, String> getKeys() {
		Hashtable<Integer, String> keys = new Hashtable<Integer, String>();
		for (int i = 0; i < fields.length; i++)
			if (fields[i].getText().trim().length() > 0)
				keys.put(i, fields[i].getText().trim());
		return keys;
	}

	public int getLimit() {
		return (Integer) limit.getSelectedItem();
	}
}
