package ucd.mlg.swing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.junit.Test;

public class TableSorterTest {

	static DefaultTableModel base() {
		return new DefaultTableModel(new Object[][] { { "a", 10.0 }, { "b", 9.0 }, { "c", 100.0 } },
				new Object[] { "id", "weight" }) {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? String.class : Double.class;
			}
		};
	}

	static String ids(TableSorter sorter) {
		String s = "";
		for (int row = 0; row < sorter.getRowCount(); row++)
			s += sorter.getValueAt(row, 0);
		return s;
	}

	@Test
	public void sortsNumbersAsNumbersAndResortsOnBaseChange() {
		DefaultTableModel base = base();
		TableSorter sorter = new TableSorter(base);
		sorter.setSortingStatus(1, 1);
		assertEquals("bac", ids(sorter));
		sorter.setSortingStatus(1, -1);
		assertEquals("cab", ids(sorter));
		assertEquals(Arrays.asList(2, 0, 1), Arrays.asList(sorter.modelIndex(0), sorter.modelIndex(1), sorter.modelIndex(2)));
		base.setValueAt(1000.0, 1, 1);
		assertEquals("bca", ids(sorter));
		base.addRow(new Object[] { "d", 50.0 });
		assertEquals("bcda", ids(sorter));
	}

	@Test
	public void headerClicksSortAndDataChangesKeepTheRenderers() {
		DefaultTableModel base = base();
		SortableTable table = new SortableTable(base);
		TableCellRenderer renderer = new DefaultTableCellRenderer();
		table.getColumnModel().getColumn(1).setCellRenderer(renderer);
		for (String expected : new String[] { "bac", "cab" }) {
			table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
					table.getColumnModel().getColumn(0).getWidth() + 5, 5, 1, false));
			assertEquals(expected, ids(table.getSorter()));
		}
		base.setValueAt(1.0, 2, 1);
		base.fireTableDataChanged();
		assertEquals("abc", ids(table.getSorter()));
		assertSame(renderer, table.getColumnModel().getColumn(1).getCellRenderer());
	}
}
