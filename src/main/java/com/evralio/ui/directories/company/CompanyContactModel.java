package com.evralio.ui.directories.company;

import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.directories.ContactsModel;

import evralio.vsl.backend.Controller;

/**
 * The company directory: the contacts the whole company shares (contact source 2).
 */
public class CompanyContactModel extends ContactsModel {
	private static final long serialVersionUID = 1L;

	public CompanyContactModel(CustomTable table) {
		super(table, "_icon", "table_headings_name", "table_headings_company", "table_headings_business1",
				"table_headings_business2", "table_headings_mobile", "office_fax", "table_headings_email", "_dial", "_menu");
		setRows(Controller.getInstance().getContactManager().getCompanyContacts());
	}
}
