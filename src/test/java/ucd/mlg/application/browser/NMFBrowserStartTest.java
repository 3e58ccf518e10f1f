package ucd.mlg.application.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ucd.mlg.application.browser.ui.BrowserTestSupport.*;

import javax.swing.JLabel;

import org.junit.Test;

import ucd.mlg.application.browser.ui.BrowserWindow;

/**
 * The README's start: main with the example tree shows a window with the tree and its classes.
 */
public class NMFBrowserStartTest {

	@Test
	public void startWithATreeArgument() {
		NMFBrowser.main(new String[] { TOY.getPath() });
		BrowserWindow win = waitForWindow(BrowserWindow.class);
		String status = "Data: toy (6 objects)  Classification=toy (2 classes)   -  Tree nodes=5 leaves=3 cut=Split_factor(0.9)";
		// Disposing the window would end the JVM (windowClosed calls exit), so it is only hidden.
		try {
			waitFor(() -> find(win.getContentPane(), JLabel.class, l -> status.equals(l.getText())) != null, "status");
			assertEquals("Ensemble NMF Tree Browser - toy", win.getTitle());
			assertTrue(win.getModel().hasNaturalClasses());
		} finally {
			edt(() -> win.setVisible(false));
		}
	}
}
