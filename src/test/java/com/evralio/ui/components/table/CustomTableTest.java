package com.evralio.ui.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.theme.TestTheme;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class CustomTableTest {

	static class Model extends CustomTableModel implements SortableTableModel {
		final List<String[]> rows = new ArrayList<String[]>(Arrays.asList(new String[][] { { "b", "2" }, { "c", "1" }, { "a", "3" } }));

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int column) {
			return rows.get(row)[column];
		}

		public void sortColumn(int column, boolean descending) {
			Comparator<String[]> order = Comparator.comparing(row -> row[column]);
			rows.sort(descending ? order.reversed() : order);
			fireTableDataChanged();
		}
	}

	private static void click(CustomTable table, int column) {
		Rectangle r = table.getTableHeader().getHeaderRect(column);
		table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void clickedHeaderSortsTheModelAndAgainReverses() {
		TestTheme.load();
		CustomTable table = new CustomTable();
		Model model = new Model();
		table.setModel(model);
		assertTrue(table.getTableHeader().getColumnModel().getColumn(1).getHeaderRenderer() instanceof CustomTableHeaderRenderer);
		click(table, 1);
		assertEquals("c", table.getValueAt(0, 0));
		assertEquals(1, table.getSortedIndex());
		click(table, 1);
		assertEquals("a", table.getValueAt(0, 0));
		assertTrue(table.isSortDescOrder());
		click(table, 0);
		assertEquals("a", table.getValueAt(0, 0));
		assertEquals("c", table.getValueAt(2, 0));
	}

	@Test
	void enterEndsTheTypedSearch() {
		TestTheme.load();
		CustomTable table = new CustomTable();
		Model model = new Model();
		model.rows.set(0, new String[] { "ba", "2" });
		table.setModel(model);
		for (char key : new char[] { 'b', '\n', 'a' })
			table.keyTyped(new KeyEvent(table, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
		assertEquals(2, table.getSelectedRow());
	}

	@Test
	void theIconRendererPaintsTheCellsNewValue() {
		TestTheme.load();
		CustomTable table = new CustomTable();
		table.setModel(new Model());
		IconSelectedCellRenderer renderer = new IconSelectedCellRenderer(null, "tip");
		renderer.getTableCellRendererComponent(table, "x", false, false, 0, 1);
		renderer.getTableCellRendererComponent(table, "y", false, false, 0, 1);
		assertEquals("y", renderer.getText());
	}
}
