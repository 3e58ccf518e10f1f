/*
 * Shows a bold header label above a sortable table of per-class validation scores for the node
 * picked in the dendrogram. Node selections and model updates are passed on to its
 * ClassVectorTableModel, and then the header is rebuilt from the model's natural classes and the
 * current node. A model update also drops the current node, so the header goes back to its
 * unselected or no-class text.
 */
package ucd.mlg.application.browser.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.model.NodeListener;
import ucd.mlg.application.browser.ui.util.WeightCellRenderer;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.swing.util.GUIUtils;
import ucd.mlg.swing.util.SortableTable;
import ucd.mlg.swing.util.TableSorter;
import ucd.mlg.swing.util.UpdateListener;

public class ClassInfoPanel extends JPanel implements NodeListener, UpdateListener
{
	private static final long serialVersionUID = 342264839292199256L;

	final static String UNSELECTED_LABEL = "No Node Selected";
	
	final static String NOCLASS_LABEL = "No %s Information";
	
	final static String SELECTED_LABEL = "Node Validation";
	
	protected BrowserModel model;
	
	protected JLabel topLabel;
	
	protected SortableTable table;
	
	protected ClassVectorTableModel tableModel;
	
	protected JScrollPane scrollTable;
	
	protected SoftClusterNode currentNode;
	
	
	public ClassInfoPanel(BrowserModel parentModel,BrowserConfiguration config)
	{
		model = parentModel;
		
		setLayout(new BorderLayout());
		Color shadowColor = GUIUtils.darker(UIManager
				.getColor("control"), 0.6);
		setBorder(new LineBorder(shadowColor));
		
		// The table model shares this panel's browser model and configuration, so both read the
		// same natural classes.
		tableModel = new ClassVectorTableModel(parentModel,config);
		
		table = new SortableTable(tableModel);
		// Column 1 holds each class's score; sorting it descending puts the highest-scoring class
		// in the first row.
		table.getColumnModel().getColumn(1).setCellRenderer(new WeightCellRenderer(table,false,1.0));
		// sort descending by score
		table.getSorter().setSortingStatus(1, TableSorter.DESCENDING);
		
		scrollTable = new JScrollPane(table,
				  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
		
		topLabel = new JLabel();
		topLabel.setBackground(table.getBackground());
		
		Font f = topLabel.getFont();
		// XOR toggles the bold bit, so a plain font turns bold and an already bold font turns
		// plain.
		topLabel.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
		
		updateLabel();
		
		add(topLabel,BorderLayout.NORTH);
		add(scrollTable,BorderLayout.CENTER);
	}
	
	public void handleUpdate()
	{
		tableModel.handleUpdate();
		// The table is refreshed first; clearing the node afterwards makes updateLabel show the
		// unselected text.
		currentNode = null;
		updateLabel();
	}

	public void nodeSelected(SoftClusterNode node) {
		currentNode = node;
		tableModel.nodeSelected(node);
		updateLabel();
	}
	
	public void updateLabel()
	{
		// The checks run in priority order: missing class information wins over a missing
		// selection. The class label fills %s, so "Class" gives "No Class Information".
		if (model == null || !model.hasNaturalClasses())
		{
			topLabel.setText(String.format(NOCLASS_LABEL,model.getClassString()));
		}
		else if (currentNode == null)
		{
			topLabel.setText(UNSELECTED_LABEL);
		}
		else
		{
			topLabel.setText(SELECTED_LABEL);
		}
	}
}
