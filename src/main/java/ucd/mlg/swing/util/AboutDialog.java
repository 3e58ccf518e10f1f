/*
 * Builds an About dialog that lists the owner's application name, version, description and URL in
 * one column above a right-aligned Close button. The constructor lays out, packs and centres the
 * dialog but does not show it.
 */
package ucd.mlg.swing.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the owner's ApplicationInfo: name, version, description and URL, with a Close button. The
 * dialog sizes itself and centres on the owner.
 */
public class AboutDialog extends JDialog {

  private static final long serialVersionUID = 4417239504436018517L;

  public AboutDialog(AbstractMainWindow owner) {
    // The call to super must come first, so the title reads the application info inline before
    // info is fetched again for the labels.
    super(owner, "About " + owner.getAppInfo().getName());
    ApplicationInfo info = owner.getAppInfo();

    // Zero rows and one column give one row per label, 4 pixels apart.
    JPanel text = new JPanel(new GridLayout(0, 1, 0, 4));
    text.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));
    text.add(new JLabel(info.getName()));
    text.add(new JLabel("Version " + info.getVersion()));
    text.add(new JLabel(info.getDescrption()));
    text.add(new JLabel(info.getUrl()));

    JButton btnClose = new JButton("Close");
    btnClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Hiding and then disposing closes the dialog and frees its native resources.
        setVisible(false);
        dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(btnClose);

    getContentPane().add(text, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(btnClose);
    setResizable(false);
    // Packing first fixes the final size, which centring on the owner then uses.
    pack();
    setLocationRelativeTo(owner);
  }
}
