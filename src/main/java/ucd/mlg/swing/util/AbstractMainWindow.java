/*
 * Provides a base frame for Swing applications. A subclass supplies the menu bar, tool bar and
 * dialogs, and initUI assembles them around a content pane that has a status label at the bottom.
 * On platforms other than macOS, an Exit item and a Help menu with About are added. On macOS, a
 * MacHandler routes the system About and Quit to the same about and exit methods. Closing the
 * window ends the process, and the empty action and key handlers are left for subclasses to
 * override.
 */
package ucd.mlg.swing.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public abstract class AbstractMainWindow extends JFrame implements WindowListener, ActionListener, KeyListener {

  private static final long serialVersionUID = -3711431455494474992L;
  protected ApplicationInfo appInfo;
  /**
   * Created only in createContentPane, so setStatus and clearStatus fail with a null pointer until
   * initUI has run.
   */
  protected JLabel status;

  public AbstractMainWindow(ApplicationInfo appInfo) {
    super(appInfo.getName());
    this.appInfo = appInfo;
  }

  /**
   * Call before showing the frame. The content pane must be installed before the tool bar is
   * added, because the tool bar goes into that pane's NORTH slot.
   */
  public void initUI(int width, int height) {
    JMenuBar menuBar = createMenuBar();
    addDefaultMenus(menuBar);
    setJMenuBar(menuBar);
    setContentPane(createContentPane());
    getContentPane().add(createToolBar(), BorderLayout.NORTH);
    initDialogs();
    addWindowListener(this);
    setSize(width, height);
  }

  protected JPanel createContentPane() {
    JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.setOpaque(true);
    // The panel is made focusable so that this frame's key handlers can receive events.
    contentPane.addKeyListener(this);
    contentPane.setFocusable(true);
    status = new JLabel("");
    status.setBorder(BorderFactory.createLoweredBevelBorder());
    contentPane.add(status, BorderLayout.SOUTH);
    return contentPane;
  }

  protected abstract void initDialogs();

  protected abstract JMenuBar createMenuBar();

  protected abstract JToolBar createToolBar();

  protected void addDefaultMenus(JMenuBar menuBar) {
    // The presence of the mrj.version system property is taken as the macOS test.
    boolean isMacOs = System.getProperty("mrj.version") != null;
    // Exit is appended only when the subclass menu bar has at least one menu; an empty bar gets
    // just the Help menu.
    if (menuBar.getMenuCount() > 0 && !isMacOs) {
      JMenu menu = menuBar.getMenu(0);
      menu.addSeparator();
      JMenuItem menuItem = new JMenuItem("Exit", KeyEvent.VK_X);
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exit();
        }
      });
      menu.add(menuItem);
    }
    if (!isMacOs) {
      JMenu menu = new JMenu("Help");
      menu.setMnemonic(KeyEvent.VK_H);
      menuBar.add(menu);
      JMenuItem menuItem = new JMenuItem("About");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          about();
        }
      });
      menu.add(menuItem);
    } else {
      new MacHandler(this);
    }
  }

  public void exit() {
    System.exit(0);
  }

  public void about() {
    AboutDialog dialogAbout = new AboutDialog(this);
    dialogAbout.setModal(true);
    dialogAbout.setVisible(true);
  }

  protected void setStatus(String text) {
    status.setText(text);
  }

  protected void clearStatus() {
    setStatus("");
  }

  @Override
  public void windowClosed(WindowEvent e) {
    exit();
  }

  @Override
  public void windowClosing(WindowEvent e) {
    exit();
  }

  @Override
  public void windowActivated(WindowEvent e) {
  }

  @Override
  public void windowDeactivated(WindowEvent e) {
  }

  @Override
  public void windowDeiconified(WindowEvent e) {
  }

  @Override
  public void windowIconified(WindowEvent e) {
  }

  @Override
  public void windowOpened(WindowEvent e) {
  }

  @Override
  public void actionPerformed(ActionEvent e) {
  }

  @Override
  public void keyPressed(KeyEvent e) {
  }

  @Override
  public void keyReleased(KeyEvent e) {
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  public ApplicationInfo getAppInfo() {
    return appInfo;
  }
}
