package com.evralio.ui.directories.search;

import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.directories.ContactsModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

/**
 * The results of a directory search, at most maxRows of them, from the directories the search
 * options tick.
 */
public class SearchDirectoryModel extends ContactsModel implements ISearchListener {
	private static final long serialVersionUID = 1L;

	private final int maxRows;
	private int options = -1;

	public SearchDirectoryModel(CustomTable table, int maxRows) {
		super(table, "_icon", "table_headings_name", "table_headings_company", "table_headings_extension",
				"table_headings_business1", "table_headings_business2", "table_headings_mobile", "table_headings_home1",
				"office_fax", "table_headings_email", "table_headings_source", "_dial", "_menu");
		this.maxRows = maxRows;
	}

	/** The bits of the setting "searchOptions" (as ScopePanel keeps them) choose the directories shown. */
	public void setInternalSearchOption(int options, int internalOptions) {
		this.options = options;
	}

	public void clear() {
		onEdt(() -> {
			rows.clear();
			fireTableDataChanged();
		});
	}

	protected Object value(ContactItem ci, String key) {
		if (!key.equals("table_headings_source"))
			return super.value(ci, key);
		int source = ci.getContactSource();
		return Controller.getInstance().getDictionary().getPhrase(source == 0 ? "components_internal_directory"
				: source == 1 ? "components_personal_directory" : source == 2 ? "components_company_directory"
						: source == 3 || source == 6 ? "status_outlook" : "status_external");
	}

	/** The search option bit of a contact's directory, 0 for a directory without one. */
	static int optionBit(ContactItem ci) {
		switch (ci.getContactSource()) {
		case 0:
			return 2;
		case 1:
			return 8;
		case 2:
			return 16;
		case 32:
			return 4;
		default:
			return 0;
		}
	}

	public void searchResultFound(final ContactItem ci) {
		int bit = optionBit(ci);
		if ((bit == 0 || (options & bit) != 0) && rows.size() < maxRows)
			addRow(ci);
	}

	public void searchFinished() {
	}
}
