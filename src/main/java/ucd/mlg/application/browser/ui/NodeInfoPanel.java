/*
 * Shows a fixed four-row property/value table for the selected tree node, under a bold heading
 * that switches between a selected and an unselected message. nodeSelected fills or blanks the
 * rows, and handleUpdate resets the panel by treating a model change as no selection. Rows are
 * created once in the constructor, and only their cell values are rewritten afterwards.
 */
package ucd.mlg.application.browser.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.model.NodeListener;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.swing.util.GUIUtils;
import ucd.mlg.swing.util.UpdateListener;

public class NodeInfoPanel extends JPanel implements NodeListener, UpdateListener {
	private static final long serialVersionUID = 342264859592499256L;
	
	static final String UNSELECTED_LABEL = "No Node Selected";
	static final String SELECTED_LABEL = "Current Node";
	/**
	 * Row i holds PROPERTIES[i], and nodeSelected writes values by fixed row index 0 to 3, so
	 * reordering this array must be matched there.
	 */
	static final String[] PROPERTIES = {"Node Id","Parent Node Id","Tree Depth","Split Factor"};
	
	protected BrowserModel model;
	
	protected JLabel topLabel;
	protected JTable table;
	protected DefaultTableModel tableModel;
	
	public NodeInfoPanel(BrowserModel model) {
		super();
		this.model = model;
		
		setLayout(new BorderLayout());
		Color shadowColor = GUIUtils.darker(UIManager.getColor("control"),0.6);
		setBorder(new LineBorder(shadowColor));
		
		table = new JTable();
		tableModel = new DefaultTableModel();
		tableModel.addColumn("Property");
		tableModel.addColumn("Value");
		// One empty row per property is added up front so that setValueAt in nodeSelected always
		// targets an existing row.
		for (int i = 0; i < PROPERTIES.length; i++) tableModel.addRow(new String[] {"",""});
		table.setModel(tableModel);
		table.setFocusable(false);
		
		topLabel = new JLabel(UNSELECTED_LABEL);
		topLabel.setBackground(table.getBackground());
		Font labelFont = topLabel.getFont();
		// XOR flips the bold bit, so a plain default font becomes bold.
		topLabel.setFont(labelFont.deriveFont(labelFont.getStyle() ^ Font.BOLD));
		
		add(topLabel,BorderLayout.NORTH);
		add(table,BorderLayout.CENTER);
		
	}
	@Override
	public void handleUpdate() {
		nodeSelected(null);
	}

	@Override
	public void nodeSelected(SoftClusterNode node) {
		table.setVisible(false);
		// A missing node, a missing model or a model without a dataset each blank both columns,
		// property names included.
		if (node == null || model == null || !model.hasDataset()) {
			topLabel.setText(UNSELECTED_LABEL);
			for (int i = 0; i < PROPERTIES.length; i++) {
				tableModel.setValueAt("", i, 0);
				tableModel.setValueAt("", i, 1);
			}
		} else {
			topLabel.setText(SELECTED_LABEL);
			for (int i = 0; i < PROPERTIES.length; i++) {
				tableModel.setValueAt(PROPERTIES[i],i,0);
			}
			tableModel.setValueAt(node.getId(),0,1);
			// A node without a parent, such as the root, shows "(NA)".
			tableModel.setValueAt(node.hasParent() ? node.getParent().getId() : "(NA)",1,1);
			tableModel.setValueAt(node.getDepth(),2,1);
			// The value is rounded to two decimals, so 0.4567 is shown as "0.46".
			tableModel.setValueAt(String.format("%.2f", node.getBranchSplittingFactor()),3,1);
		}
		table.setVisible(true);
		table.updateUI();
	}
	
	

}
