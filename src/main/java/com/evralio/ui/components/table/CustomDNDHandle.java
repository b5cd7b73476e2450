/*
 * Supports dragging contacts out of a CustomTable whose model is a CustomTableModel. Each selected
 * row is mapped to its model index, read from the model, and turned into a ContactItem by the
 * application. The contacts are bundled into one Vector transferable, and getContacts unpacks
 * dropped data back into a Vector of contacts.
 */
package com.evralio.ui.components.table;

import com.evralio.application.Application;
import com.evralio.ui.journal.model.IMXCallHistoryTableModel;

import evralio.vsl.backend.contacts.ContactItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class CustomDNDHandle extends TransferHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public int getSourceActions(JComponent c) {
		// Only copy is offered, so a drop never asks the source table to remove the dragged rows.
		return TransferHandler.COPY;
	}

	@Override
	public Transferable createTransferable(JComponent comp) {
		if (comp instanceof CustomTable) {
			CustomTable grid = (CustomTable) comp;
			// With no selection, or with any other model, null is returned and no transfer starts.
			if (grid.getSelectedRow() >= 0) {
				if (grid.getModel() instanceof CustomTableModel) {
					int rows[] = grid.getSelectedRows();
					Vector<ContactItem> contact = new Vector<ContactItem>();
					for (int j = 0; j < rows.length; j++) {
						// Sorting or filtering can reorder rows, so a view index must be converted
						// before the model is read; e.g. view row 0 may be model row 5.
						final int row = grid.convertRowIndexToModel(rows[j]);
						System.out.println("grid.getSelectedRow():" + rows[j]
								+ ", converted: " + row);
						final Object object = ((CustomTableModel) grid
								.getModel()).getValueAtRow(row);
						ContactItem cont = Application.getInstance()
								.objectToContact(object);
						contact.add(cont);
					}
					return new CustomTransferableArray(contact);
				} else if (grid.getModel() instanceof IMXCallHistoryTableModel) {

				}
			}

		}
		return null;
	}

	/**
	 * Wraps a single contact and returns it for any requested flavor.
	 */
	private class CustomTransferable implements Transferable {

		public ContactItem contact;

		public CustomTransferable(ContactItem contact_) {
			contact = contact_;
		}

		public Object getTransferData(DataFlavor arg0)
				throws UnsupportedFlavorException, IOException {
			return contact;
		}

		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor d = new DataFlavor(
					"application/x-java-serialized-object;class=evralio.vsl.backend.contacts.ContactItem",
					"ContactItem");
			DataFlavor[] datas = new DataFlavor[1];
			datas[0] = d;
			return datas;
		}

		public boolean isDataFlavorSupported(DataFlavor arg0) {

			return false;
		}
	}

	/**
	 * Returns the whole Vector for any requested flavor, even though the advertised flavor names
	 * ContactItem, so receivers get a Vector.
	 */
	private class CustomTransferableArray implements Transferable {

		public Vector<ContactItem> contacts = null;

		public CustomTransferableArray(Vector<ContactItem> contact) {
			contacts = contact;
		}

		public Object getTransferData(DataFlavor arg0)
				throws UnsupportedFlavorException, IOException {
			return contacts;
		}

		public DataFlavor[] getTransferDataFlavors() {
			// A new flavor object is built on every call.
			DataFlavor d = new DataFlavor(
					"application/x-java-serialized-object;class=evralio.vsl.backend.contacts.ContactItem",
					"ContactItem");
			DataFlavor[] datas = new DataFlavor[1];
			datas[0] = d;
			return datas;
		}

		public boolean isDataFlavorSupported(DataFlavor arg0) {

			return false;
		}
	}

	/**
	 * Null or unknown types give an empty vector, a lone ContactItem gives one element, and a
	 * Vector keeps only its ContactItem elements, e.g. [contact, "x"] gives [contact].
	 */
	public static Vector<ContactItem> getContacts(Object o) {

		Vector<ContactItem> items = new Vector<ContactItem>();
		if (o == null)
			return items;

		if (o instanceof ContactItem) {
			items.add((ContactItem) o);
			return items;
		} else if (o instanceof Vector) {
			Vector<?> vector = (Vector<?>) o;
			for (Object object : vector) {
				if (object instanceof ContactItem) {
					items.add((ContactItem) object);
				}
			}
			return items;
		}

		return items;
	}

}
