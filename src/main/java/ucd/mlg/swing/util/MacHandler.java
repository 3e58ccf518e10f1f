/*
 * Hooks the macOS application menu to a main window through the com.apple.eawt API: About opens
 * the window's about dialog and Quit calls the window's exit. AbstractMainWindow constructs it
 * when it detects macOS.
 */
package ucd.mlg.swing.util;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

public class MacHandler extends Application {
  public MacHandler(AbstractMainWindow mainPanel) {
    addApplicationListener(new AboutBoxHandler(mainPanel));
  }

  class AboutBoxHandler extends ApplicationAdapter {
    private AbstractMainWindow window;

    public AboutBoxHandler(AbstractMainWindow mainPanel) {
      this.window = mainPanel;
    }

    public void handleAbout(ApplicationEvent event) {
      event.setHandled(true);
      window.about();
    }

    @Override
    public void handleQuit(ApplicationEvent event) {
      event.setHandled(false);
      window.exit();
    }
  }
}
