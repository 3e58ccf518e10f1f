package ucd.mlg.application.browser.ui;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.application.browser.io.BrowserIO;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.ui.dialog.CutOffDialog;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.swing.util.ApplicationInfo;
import ucd.mlg.swing.util.JDoubleSlider;

/**
 * Drives a real BrowserWindow from a test thread: work runs on the event thread, and modal dialogs
 * are opened with later(...) and then found and answered through their own buttons.
 */
public class BrowserTestSupport {

	public static final File TOY = new File("examples/toy.tree");

	/**
	 * BrowserWindow that does not end the JVM when disposed, and counts updateMenus calls, which
	 * mark the end of a successful load.
	 */
	public static class TestWindow extends BrowserWindow {
		private static final long serialVersionUID = 1L;
		final AtomicInteger menuUpdates = new AtomicInteger();

		public TestWindow() {
			super(new ApplicationInfo("Test Browser", 1.5, "A description", "http://example.org"),
					new BrowserModel(), new BrowserIO(), new BrowserConfiguration());
		}

		@Override
		public void exit() {
		}

		@Override
		protected void updateMenus() {
			super.updateMenus();
			menuUpdates.incrementAndGet();
		}

		public String statusText() {
			return get(() -> status.getText());
		}

		public SoftClusterNode node(String id) {
			return model.getTree().getNode(id);
		}

		/** The node last posted by the dendrogram to its listeners. */
		public SoftClusterNode selectedNode() {
			return get(() -> dendroViewer.lastSelectedNode);
		}

		public JMenuItem menuItem(String text) {
			for (int i = 0; i < getJMenuBar().getMenuCount(); i++) {
				for (Component c : getJMenuBar().getMenu(i).getMenuComponents()) {
					if (c instanceof JMenu) {
						for (Component sub : ((JMenu) c).getMenuComponents())
							if (sub instanceof JMenuItem && text.equals(((JMenuItem) sub).getText())) return (JMenuItem) sub;
					} else if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
						return (JMenuItem) c;
					}
				}
			}
			throw new AssertionError("no menu item " + text);
		}

		/** Clicks a menu item on the event thread and waits for its action to finish. */
		public void click(String menuText) {
			edt(() -> menuItem(menuText).doClick(0));
		}

		/** Clicks a menu item whose action opens a modal dialog, without waiting. */
		public void clickLater(String menuText) {
			SwingUtilities.invokeLater(() -> menuItem(menuText).doClick(0));
		}

		public void loadAndWait(File treeFile) {
			int before = menuUpdates.get();
			loadTree(treeFile);
			waitFor(() -> menuUpdates.get() > before, "tree loaded");
		}

		/** Picks a file in the chooser that the menu item opens, through approveSelection. */
		public void choose(String menuText, File file) {
			int before = menuUpdates.get();
			clickLater(menuText);
			JFileChooser chooser = find(waitForDialog(null), JFileChooser.class, c -> true);
			edt(() -> {
				chooser.setSelectedFile(file.getAbsoluteFile());
				chooser.approveSelection();
			});
			waitFor(() -> menuUpdates.get() > before, "file loaded");
		}

		/**
		 * Sets the cut-off through the Set Cut-Off Level dialog: the radio whose text starts with
		 * radioPrefix, its slider set to value (if not null), then OK.
		 */
		public void setCutOff(String radioPrefix, Number value) {
			clickLater("Set Cut-Off Level...");
			CutOffDialog dialog = waitForWindow(CutOffDialog.class);
			edt(() -> {
				JRadioButton radio = find(dialog, JRadioButton.class, r -> r.getText().startsWith(radioPrefix));
				radio.doClick(0);
				if (value instanceof Double) {
					find(radio.getParent(), JDoubleSlider.class, s -> true).setValue((Double) value);
				} else if (value != null) {
					find(radio.getParent(), JSlider.class, s -> true).setValue((Integer) value);
				}
				button(dialog, UIManager.getString("OptionPane.okButtonText")).doClick(0);
			});
			edt(() -> { });
		}
	}

	public static TestWindow openWindow() {
		return get(() -> {
			TestWindow win = new TestWindow();
			win.initUI(900, 600);
			win.setVisible(true);
			return win;
		});
	}

	public static void edt(Runnable r) {
		get(() -> {
			r.run();
			return null;
		});
	}

	public static <T> T get(Callable<T> c) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		List<T> result = new ArrayList<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.add(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get(0);
	}

	/** Polls the condition on the event thread for up to 10 seconds. */
	public static void waitFor(BooleanSupplier condition, String what) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!get(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Window> T waitForWindow(Class<T> type) {
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) return found.add(type.cast(w));
			return false;
		}, type.getSimpleName());
		return found.get(0);
	}

	/** A showing dialog with the given title, or any showing dialog that holds a file chooser. */
	public static JDialog waitForDialog(String title) {
		List<JDialog> found = new ArrayList<JDialog>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && (title == null
						? find((JDialog) w, JFileChooser.class, c -> true) != null : title.equals(((JDialog) w).getTitle())))
					return found.add((JDialog) w);
			}
			return false;
		}, "dialog " + title);
		return found.get(0);
	}

	/** Clicks a dialog's button and waits until the dialog has closed. */
	public static void close(Window dialog, String buttonText) {
		edt(() -> button(dialog, buttonText).doClick(0));
		waitFor(() -> !dialog.isShowing(), "dialog closed");
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Depth-first search of the component tree; null if nothing matches. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, p);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** The values of one column, in view order. */
	public static List<Object> column(JTable table, int col) {
		return get(() -> {
			List<Object> values = new ArrayList<Object>();
			for (int row = 0; row < table.getRowCount(); row++)
				values.add(table.getValueAt(row, col));
			return values;
		});
	}

	/** Selects the first view row whose column 0 holds the value. */
	public static void select(JTable table, Object value) {
		edt(() -> {
			int row = column(table, 0).indexOf(value);
			table.setRowSelectionInterval(row, row);
		});
	}
}
