/*
 * Checks that clicking a sortable table's header sorts by the column under the click, and that a
 * second click reverses the order. The click lands 5 pixels past the first column's width, which
 * puts it in the weight column.
 */
package ucd.mlg.swing.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.table.DefaultTableModel;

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
	public void headerClickSortsTheClickedColumn() {
		SortableTable table = new SortableTable(base());
		// Weights 9, 10 and 100 give bac in numeric order; as text they would order 10.0, 100.0,
		// 9.0 and give acb.
		for (String expected : new String[] { "bac", "cab" }) {
			table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
					table.getColumnModel().getColumn(0).getWidth() + 5, 5, 1, false));
			assertEquals(expected, ids(table.getSorter()));
		}
	}
}
