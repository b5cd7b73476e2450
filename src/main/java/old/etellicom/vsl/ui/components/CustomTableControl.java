package old.etellicom.vsl.ui.components;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class CustomTableControl extends JTable {
	private static final long serialVersionUID = 1L;

	/**
	 * A list to pick a row from: its cells are not edited.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * For a table that sits in a panel inside the pane rather than straight in it: the pane then
	 * follows the selection itself, so a row selected from code scrolls into view.
	 */
	public void setScrollPane(final JScrollPane pane) {
		getSelectionModel().addListSelectionListener(e -> {
			if (getSelectedRow() >= 0)
				pane.getViewport().scrollRectToVisible(SwingUtilities.convertRectangle(this, getCellRect(getSelectedRow(), 0, true), pane.getViewport()));
		});
	}
}
