/*
 * Each test gets a fresh TestWindow from open and disposes it in dispose, so no tree, dialog or
 * selection carries over between tests. Most tests load the example tree, then drive menus, key
 * presses, mouse clicks and dialogs through BrowserTestSupport and check the title, the status
 * line, which menu items are enabled, the dendrogram panel and the side tables. Swing work runs
 * through edt or get on the event thread. Actions that open a dialog are started with clickLater
 * and answered with close, because a click made through edt would not return until the dialog
 * closed.
 */
package ucd.mlg.application.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ucd.mlg.application.browser.ui.BrowserTestSupport.*;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucd.mlg.application.browser.ui.BrowserTestSupport.TestWindow;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.swing.util.AboutDialog;
import ucd.mlg.swing.util.JDoubleSlider;

/**
 * The browser window's menus, keys and dialogs on the example tree (under Xvfb).
 */
public class BrowserWindowTest {

	/**
	 * The status line's data and classification part after the toy tree loads with its class list;
	 * tests append the tree part, which changes with the cut-off.
	 */
	static final String LOADED = "Data: toy (6 objects)  Classification=toy (2 classes)   -  ";
	/**
	 * Taken from the look and feel, so looking up a button by its text matches the OK button the
	 * dialogs actually show.
	 */
	static final String OK = UIManager.getString("OptionPane.okButtonText");

	/**
	 * Gives each test its own directory for the class list and tree files it writes.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	TestWindow win;

	@Before
	public void open() {
		win = openWindow();
	}

	@After
	public void dispose() {
		// TestWindow overrides exit, so disposing here leaves the JVM running for the next test.
		edt(() -> win.dispose());
	}

	@Test
	public void openTreeLoadsNeighbouringClassList() {
		assertEquals("No data loaded", win.statusText());
		// Only the tree file is chosen, yet the status expects the toy classification with 2
		// classes, so loading a tree also loads its class list.
		win.choose("Open Tree...", TOY);
		assertEquals("Test Browser - toy", win.getTitle());
		assertEquals(LOADED + "Tree nodes=5 leaves=3 cut=Split_factor(0.9)", win.statusText());
		assertTrue(win.menuItem("Class Browser...").isEnabled());
	}

	@Test
	public void openClassificationReplacesClasses() throws Exception {
		win.loadAndWait(TOY);
		File clist = tmp.newFile("other.clist");
		// Three classes, and one listed object is not in the dataset; the load is still expected
		// to succeed and replace the class count while the status keeps the name toy.
		Files.write(clist.toPath(), "x: o1,o2\ny: o3\nz: o5,o6,unknown\n".getBytes());
		win.choose("Open Classification...", clist);
		assertTrue(win.statusText(), win.statusText().contains("Classification=toy (3 classes)"));
		assertEquals(3, win.getModel().getNaturalClasses().size());
	}

	@Test
	public void closeResetsTitleStatusAndMenus() {
		win.loadAndWait(TOY);
		win.click("Close");
		assertFalse(win.getModel().hasTree());
		assertEquals("Test Browser", win.getTitle());
		assertEquals("No data loaded", win.statusText());
		assertFalse(win.menuItem("Zoom In").isEnabled());
		assertTrue(win.menuItem("Open Tree...").isEnabled());
	}

	@Test
	public void zoomButtonsFollowTheLoadedTree() {
		// Buttons 0 and 1 start disabled, both become enabled once a tree loads, and button 0 is
		// disabled again after Close.
		assertFalse(get(() -> win.openButtonList.get(0).isEnabled() || win.openButtonList.get(1).isEnabled()));
		win.loadAndWait(TOY);
		assertTrue(get(() -> win.openButtonList.get(0).isEnabled() && win.openButtonList.get(1).isEnabled()));
		win.click("Close");
		assertFalse(get(() -> win.openButtonList.get(0).isEnabled()));
	}

	@Test
	public void zoomInOutAndFit() {
		win.loadAndWait(TOY);
		for (Object[] step : new Object[][] { { "Zoom In", 1.1 }, { "Zoom Out", 0.9 } }) {
			// The expected size comes from the current size inside the same edt call as the click,
			// so nothing can resize the panel in between.
			edt(() -> {
				Dimension expected = scaledSize((Double) step[1]);
				win.menuItem((String) step[0]).doClick(0);
				assertEquals(expected, win.dendroViewer.getPreferredSize());
			});
		}
		edt(() -> {
			win.menuItem("Zoom To Fit").doClick(0);
			// Zoom To Fit must set the preferred size to the viewport's current size.
			assertEquals(win.scrollDendro.getViewport().getSize(), win.dendroViewer.getPreferredSize());
		});
	}

	/**
	 * Truncates each scaled side to int; for example, a width of 700 at 0.9 gives 630.
	 */
	Dimension scaledSize(double factor) {
		return new Dimension((int) (win.dendroViewer.getWidth() * factor), (int) (win.dendroViewer.getHeight() * factor));
	}

	@Test
	public void plusMinusZoomAndEscapeClearsSelection() {
		win.loadAndWait(TOY);
		for (int key : new int[] { KeyEvent.VK_PLUS, KeyEvent.VK_MINUS }) {
			double factor = key == KeyEvent.VK_PLUS ? 1.1 : 0.9;
			edt(() -> {
				Dimension expected = scaledSize(factor);
				press(key);
				assertEquals(expected, win.dendroViewer.getPreferredSize());
			});
		}
		// Selecting and pressing Escape are separate edt calls; a null result means Escape posted
		// a null selection to the dendrogram's listeners.
		edt(() -> win.dendroViewer.selectNode(win.node("A")));
		edt(() -> press(KeyEvent.VK_ESCAPE));
		assertEquals(null, win.selectedNode());
	}

	@Test
	public void escapeActsOnce() {
		win.loadAndWait(TOY);
		AtomicInteger cleared = new AtomicInteger();
		edt(() -> {
			// press hands the event to every key listener of the content pane, so a count of
			// exactly 1 shows that only one of them reacts to Escape.
			win.dendroViewer.addNodeListener(node -> cleared.incrementAndGet());
			press(KeyEvent.VK_ESCAPE);
		});
		assertEquals(1, cleared.get());
	}

	/** Hands a key press to every key listener of the content pane, as focus delivery would. */
	void press(int keyCode) {
		// The event has time 0, no modifiers and CHAR_UNDEFINED; keyPressed is called directly, so
		// no component needs keyboard focus.
		KeyEvent e = new KeyEvent(win.getContentPane(), KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : win.getContentPane().getKeyListeners())
			l.keyPressed(e);
	}

	@Test
	public void nodeLabelModes() {
		win.loadAndWait(TOY);
		SoftClusterNode x1 = win.node("X1");
		// Expected label of X1 for each mode: empty for None, its splitting factor to two
		// decimals, its class alpha, or its id.
		String[][] modes = { { "None", "" }, { "Split Factor", String.format("%.2f", x1.getBranchSplittingFactor()) },
				{ "Class", "alpha" }, { "Node Id", "X1" } };
		for (String[] mode : modes) {
			win.click(mode[0]);
			// The mode name is the assertion message, so a failure names the mode.
			assertEquals(mode[0], mode[1], get(() -> win.dendroViewer.nodeLabels.get(x1)));
		}
		win.click("Class");
		assertEquals("beta", get(() -> win.dendroViewer.nodeLabels.get(win.node("X2"))));
	}

	@Test
	public void clickingANodeFillsTheSidePanels() {
		win.loadAndWait(TOY);
		edt(() -> {
			DendrogramPanel dv = win.dendroViewer;
			SoftClusterNode a = win.node("A");
			// The click point is the node's relative position scaled by the panel's available size
			// and offset by X_GAP_LEFT, which this test also uses as the y offset.
			int x = DendrogramPanel.X_GAP_LEFT + (int) (dv.getAvailableWidth() * dv.nodeRelativeX.get(a));
			int y = DendrogramPanel.X_GAP_LEFT + (int) (dv.getAvailableHeight() * dv.nodeRelativeY.get(a));
			dv.dispatchEvent(new MouseEvent(dv, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
		});
		assertEquals("A", win.selectedNode().getId());
		// Column 1 of the first two rows of the node information table must read A and then X1.
		assertEquals(Arrays.asList("A", "X1"), get(() -> Arrays.asList(win.nodeInfoPanel.tableModel.getValueAt(0, 1),
				win.nodeInfoPanel.tableModel.getValueAt(1, 1))));
		assertEquals(Arrays.asList("o1", "o2", "o3"), column(win.tableNodeWeights, 0));
		// Weights of o1, o2 and o3 in node A, in the table's view order.
		assertEquals(Arrays.asList(0.9, 0.8, 0.1), column(win.tableNodeWeights, 1));
		assertEquals("alpha", column(win.classInfoPanel.table, 0).get(0));
	}

	@Test
	public void findNodeSelectsItOrReportsIt() {
		win.loadAndWait(TOY);
		findNode("X1");
		assertEquals("X1", win.selectedNode().getId());
		findNode("nope");
		// An unknown id shows an Error dialog and must leave the earlier selection X1 in place.
		close(waitForDialog("Error"), OK);
		assertEquals("X1", win.selectedNode().getId());
	}

	/**
	 * Opens Find Node without waiting, types the id into the dialog's first text field, presses OK
	 * and waits for the dialog to close.
	 */
	void findNode(String id) {
		win.clickLater("Find Node...");
		JDialog dialog = waitForDialog("Find");
		edt(() -> find(dialog, JTextField.class, t -> true).setText(id));
		close(dialog, OK);
	}

	@Test
	public void cutOffNoneLeafCountAndSplitFactor() {
		win.loadAndWait(TOY);
		// Without a cut-off all 5 nodes and 3 leaves show; a limit of 2 leaves, or a maximum
		// splitting factor of 0.5, leaves 3 nodes and 2 leaves.
		win.setCutOff("No cut-off", null);
		assertTrue(win.statusText().endsWith("Tree nodes=5 leaves=3 cut=None"));
		win.setCutOff("Number of leaf nodes", 2);
		assertTrue(win.statusText().endsWith("Tree nodes=3 leaves=2 cut=Leaf_count(2)"));
		win.setCutOff("Maximum splitting factor", 0.5);
		assertEquals(LOADED + "Tree nodes=3 leaves=2 cut=Split_factor(0.5)", win.statusText());
		// Under the 0.5 splitting factor the visible leaves are C and X1, in that order.
		assertEquals(Arrays.asList("C", "X1"), get(() -> Arrays.asList(
				win.getModel().getTreeMask().getVisibleLeafNodes().get(0).getId(),
				win.getModel().getTreeMask().getVisibleLeafNodes().get(1).getId())));
	}

	@Test
	public void leafSliderFollowsTheTree() {
		win.loadAndWait(TOY);
		// The filter skips the JDoubleSlider to reach the leaf-count slider; once the tree loads,
		// its maximum must equal the toy tree's 3 leaves, without the dialog being opened.
		assertEquals(3, (int) get(() -> find(win.dialogCutOff, JSlider.class, s -> !(s instanceof JDoubleSlider)).getMaximum()));
	}

	@Test
	public void aboutShowsTheApplicationInfo() {
		win.clickLater("About");
		AboutDialog about = waitForWindow(AboutDialog.class);
		// Each ApplicationInfo value given in TestWindow's constructor must appear as a whole
		// label, with the version shown as "Version 1.5".
		for (String text : new String[] { "Test Browser", "Version 1.5", "A description", "http://example.org" })
			assertTrue(text, get(() -> find(about, JLabel.class, l -> l.getText().equals(text)) != null));
		close(about, "Close");
	}

	@Test
	public void missingOrMalformedTreeShowsErrorAndLeavesModelEmpty() throws Exception {
		File malformed = tmp.newFile("bad.tree");
		// Two tab-separated lines that the loader is expected to reject.
		Files.write(malformed.toPath(), "objects\to1,o2\nleaf\tA\t1\t1\t0.5\n".getBytes());
		for (File tree : new File[] { new File(tmp.getRoot(), "missing.tree"), malformed }) {
			// loadTree is not wrapped in edt, so the error dialog it raises does not block the
			// test thread.
			win.loadTree(tree);
			close(waitForDialog("Error loading dendrogram"), OK);
			// After each failed load the model must hold neither a dataset nor a tree, and the
			// window must be back in its empty state.
			assertFalse(win.getModel().hasDataset() || win.getModel().hasTree());
			assertEquals("Test Browser", win.getTitle());
			assertFalse(win.menuItem("Close").isEnabled());
		}
	}
}
