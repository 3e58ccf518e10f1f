/*
 * Each test starts from a window with the example tree loaded and opens one of the Object, Leaf
 * Node and Class browser dialogs from its menu item without waiting. It reads the dialog's tables
 * in view order, selects rows by the value in their first column, and presses the dialog's button
 * that selects a node in the main window, then checks the dendrogram's selection. The last test
 * closes the Object Browser, changes the cut-off and opens the browser again to check that the
 * listed nodes follow the new cut-off.
 */
package ucd.mlg.application.browser.ui.dialog;

import static org.junit.Assert.assertEquals;
import static ucd.mlg.application.browser.ui.BrowserTestSupport.*;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ucd.mlg.application.browser.ui.BrowserTestSupport.TestWindow;

/**
 * The Object, Leaf Node and Class browsers opened from the Tools menu on the example tree.
 */
public class BrowserDialogsTest {

	TestWindow win;

	@Before
	public void open() {
		win = openWindow();
		// Waits for the load to finish, so every browser opens on a complete tree.
		win.loadAndWait(TOY);
	}

	@After
	public void dispose() {
		edt(() -> win.dispose());
	}

	@Test
	public void objectBrowserListsNodesOfAnObjectAndFindsOne() {
		win.clickLater("Object Browser...");
		ObjectDialog dialog = waitForWindow(ObjectDialog.class);
		assertEquals(Arrays.asList("o1", "o2", "o3", "o4", "o5", "o6"), column(dialog.tableObjects, 0));
		select(dialog.tableObjects, "o1");
		assertEquals(Arrays.asList("A", "X1", "X2"), column(dialog.tableNodes, 0));
		// Column 2 holds o1's weight in each listed node: 0.9 in A, 0.45 in X1 and 0.3 in X2.
		assertEquals(Arrays.asList(0.9, 0.45, 0.3), column(dialog.tableNodes, 2));
		select(dialog.tableNodes, "X1");
		edt(() -> dialog.btnFind.doClick(0));
		assertEquals("X1", win.selectedNode().getId());
		close(dialog, "Close");
	}

	@Test
	public void leafBrowserShowsLeafWeightsAndClassesAndFindsOne() {
		win.clickLater("Leaf Node Browser...");
		LeafDialog dialog = waitForWindow(LeafDialog.class);
		List<Object> leaves = column(dialog.tableLeaves, 0);
		// Leaf order is not fixed, so the ids are sorted before they are compared.
		assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(leaves.stream().sorted().toArray()));
		assertEquals(Arrays.asList(1.0, 1.0, 1.0), column(dialog.tableLeaves, 1));
		select(dialog.tableLeaves, "B");
		assertEquals(Arrays.asList("o3", "o4", "o2"), column(dialog.tableNodeWeights, 0));
		assertEquals("alpha", column(dialog.tableClasses, 0).get(0));
		edt(() -> dialog.btnFind.doClick(0));
		assertEquals("B", win.selectedNode().getId());
		close(dialog, "Close");
	}

	@Test
	public void classBrowserRanksBestNodesAndFindsOne() {
		win.clickLater("Class Browser...");
		ClassDialog dialog = waitForWindow(ClassDialog.class);
		assertEquals(Arrays.asList("beta", "alpha"), column(dialog.tableClasses, 0));
		List<Object> r = column(dialog.tableClasses, 2), precision = column(dialog.tableClasses, 3),
				recall = column(dialog.tableClasses, 4);
		// Columns 2 to 4 hold r, precision and recall, formatted to two decimals; beta is listed
		// first and alpha second.
		assertEquals("0.87 0.50 1.00 / 0.77 1.00 1.00", String.format("%.2f %.2f %.2f / %.2f %.2f %.2f", r.get(0),
				precision.get(0), recall.get(0), r.get(1), precision.get(1), recall.get(1)));
		// For each class, the Node button must select its best node: X2 for beta and A for alpha.
		for (String[] best : new String[][] { { "beta", "X2" }, { "alpha", "A" } }) {
			select(dialog.tableClasses, best[0]);
			edt(() -> dialog.btnNode.doClick(0));
			assertEquals(best[1], win.selectedNode().getId());
		}
		// After alpha is selected, the node table lists o1, o2 and o3.
		assertEquals(Arrays.asList("o1", "o2", "o3"), column(dialog.tableNodes, 0));
		close(dialog, "Close");
	}

	@Test
	public void objectBrowserFollowsTheCutOff() {
		win.clickLater("Object Browser...");
		ObjectDialog dialog = waitForWindow(ObjectDialog.class);
		select(dialog.tableObjects, "o1");
		close(dialog, "Close");
		win.setCutOff("Maximum splitting factor", 0.5);
		win.clickLater("Object Browser...");
		waitForWindow(ObjectDialog.class);
		// Uses the dialog found at the first opening, so the same ObjectDialog instance must come
		// back. Under the 0.5 splitting factor, o1 is listed only in X1 and X2.
		select(dialog.tableObjects, "o1");
		assertEquals(Arrays.asList("X1", "X2"), column(dialog.tableNodes, 0));
		close(dialog, "Close");
	}
}
