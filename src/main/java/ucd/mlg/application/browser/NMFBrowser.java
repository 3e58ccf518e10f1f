/*
 * Starts the Swing tree browser. main sets two menu-related system properties when the mrj.version
 * property is present. It then hands control to the event thread, which tries to set the system
 * look and feel before calling run. run builds the window through createMainWindow, which gives it
 * a new model, IO helper and default configuration. It then sizes, centres and shows the window,
 * and loads a tree file if a path argument was given. createModel and createAppInfo are protected
 * factories that subclasses can override.
 */
package ucd.mlg.application.browser;

import java.awt.Dimension;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ucd.mlg.application.browser.io.BrowserIO;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.ui.BrowserWindow;
import ucd.mlg.swing.util.ApplicationInfo;

public class NMFBrowser  {

	static final String APP_NAME = "Ensemble NMF Tree Browser";
	static final double APP_VERSION = 0.98;
	
    public static final String DEFAULT_DESCRIPTION = "Jane Doe, Example Research Group";    
	public static final String DEFAULT_URL			 = new String("http://treebrowser.example/nmf");
    
    public static final double FRAC_WINSIZE  = 0.95;
    

    /**
     * Creates the main browser window, and displays it
     */
    public void run(String[] args) {
    	BrowserWindow win = createMainWindow(createAppInfo());
        
        // The window is sized to 95% of each screen dimension; for example, a 1920x1080 screen
        // gives 1824x1026.
        Dimension displaySize = win.getToolkit().getScreenSize();
        win.initUI((int) (displaySize.getWidth() * FRAC_WINSIZE),
        		   (int) (displaySize.getHeight() * FRAC_WINSIZE));
        
        // Centring uses the window's actual size after initUI, so with the example above x is 48;
        // a window larger than the screen would give a negative offset, which is clamped to 0.
        int x = (displaySize.width - win.getWidth()) / 2;
	    int y = (displaySize.height - win.getHeight()) / 2;
	    if (x < 0) x = 0;
	    if (y < 0) y = 0;
        
        win.setLocation(x, y);
        win.setVisible(true);
        
        // The first command-line argument is loaded only after the window is visible.
        if (args.length > 0)
        	win.loadTree(new File(args[0]));
    }
   

    public BrowserWindow createMainWindow(ApplicationInfo appInfo) {
    	return new BrowserWindow(appInfo, createModel(), new BrowserIO(), new BrowserConfiguration());
    }
    
    protected BrowserModel createModel() {
    	return new BrowserModel();
    }
    
    protected ApplicationInfo createAppInfo() {
    	return new ApplicationInfo(APP_NAME, APP_VERSION, DEFAULT_DESCRIPTION, DEFAULT_URL);
    }
    

    public static void main(final String[] args) {

        if (System.getProperty("mrj.version") != null) {
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", APP_NAME);
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }

        // All UI work runs on the event dispatch thread, and the look and feel is set before any
        // window exists so that every component uses it; if setting it fails, the default look and
        // feel stays.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception ex) {
                    System.err.println("Unable to load native look and feel");
                }

                new NMFBrowser().run(args);
            }
        });

    }

}
