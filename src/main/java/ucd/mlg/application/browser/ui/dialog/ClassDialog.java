/*
 * Modal dialog that lists, for each natural class, the tree node matching it best and lets the
 * user locate that node in the tree. Selecting a row in the upper class table loads that node's
 * object weights into the lower NodeVectorTable. It also points ClassMaskProvider at the class, so
 * objects not assigned to it are coloured FG_COLOR_MASKED. "Find in Tree" passes the chosen node
 * to each registered NodeListener. handleUpdate must follow any browser model change: it refreshes
 * the mask before the two tables that render with it.
 */
package ucd.mlg.application.browser.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.model.NodeListener;
import ucd.mlg.application.browser.ui.NodeVectorTable;
import ucd.mlg.application.browser.ui.util.TrimmedVectorTableModel;
import ucd.mlg.application.browser.ui.util.WeightCellRenderer;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.swing.util.ColorMaskCellRenderer;
import ucd.mlg.swing.util.FormattedCellRenderer;
import ucd.mlg.swing.util.MaskProvider;
import ucd.mlg.swing.util.SortableTable;
import ucd.mlg.swing.util.TableSorter;
import ucd.mlg.swing.util.UpdateListener;

public class ClassDialog extends JDialog implements UpdateListener, ActionListener {
	
	private static final long serialVersionUID = -6708073648330275588L;
	
	static final String LABEL_TITLE = "Select a class to display most relevant tree node:";
	static final String CHECKBOX_TITLE = "Include visible nodes only";
	
	static final int DEFAULT_WIDTH = 650;
	static final int DEFAULT_HEIGHT = 620;
	
	static final Color FG_COLOR_MASKED = Color.RED;
	
	/**
	 * Fractions of table width per column: five for the class table, two for the node table.
	 */
	static final double[] TABLE_CLASS_COL_WIDTHS = {0.45,0.08,0.25,0.11,0.11};
	static final double[] TABLE_NODES_COL_WIDTHS = {0.45,0.55};
	
	
	protected JSplitPane splitter;
	protected JLabel lblTop;
	protected JPanel panelTop;
	protected JCheckBox checkVisible;
	
	protected ClassValidationTableModel classTableModel;
	protected SortableTable tableClasses;
	protected JScrollPane scrollTableClasses;
	
	protected NodeVectorTable tableNodes;
	protected JScrollPane scrollTableNode;
	
	protected JButton btnNode;
	protected JButton btnClose;
	
	/**
	 * Receivers of the node chosen with "Find in Tree", notified in the order they were added.
	 */
	protected Vector<NodeListener> listeners = new Vector<NodeListener>();
	
	
	protected ClassMaskProvider maskProvider;

	public ClassDialog(Frame owner, BrowserModel model, BrowserConfiguration config) {
		super(owner, model.getClassString() + " Browser", true);
		
		setLayout(new BorderLayout());
		
		lblTop = new JLabel(LABEL_TITLE);
		lblTop.setBorder(new EmptyBorder(0,0,10,0));
		
		panelTop = new JPanel(new GridLayout(2,1));
		panelTop.add(lblTop);
		
		checkVisible = new JCheckBox(CHECKBOX_TITLE, true);
		panelTop.add(checkVisible);
		
		panelTop.setBorder(new EmptyBorder(10,10,10,10));
		add(panelTop,BorderLayout.NORTH);
		
		checkVisible.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// If a row was selected, clearing the selection fires the selection listener with
				// no row, which resets the mask target, empties the node table and disables the
				// button before the class rows are rebuilt.
				classTableModel.setUseVisibleOnly(checkVisible.getModel().isSelected());
				tableClasses.clearSelection();
				classTableModel.handleUpdate();
			}
		});
		
		classTableModel = new ClassValidationTableModel(model,config);
		tableClasses = new SortableTable(classTableModel);
		
		// sort descending by the correlation column
		tableClasses.getSorter().setSortingStatus(2,TableSorter.DESCENDING);
		
		// Column 2 holds correlation, drawn against a maximum of 1.0; precision and recall in
		// columns 3 and 4 are shown to two decimals.
		tableClasses.getColumnModel().getColumn(2).setCellRenderer(new WeightCellRenderer(tableClasses,false,1.0));
		tableClasses.getColumnModel().getColumn(3).setCellRenderer(new FormattedCellRenderer("%.2f", SwingConstants.CENTER));
		tableClasses.getColumnModel().getColumn(4).setCellRenderer(new FormattedCellRenderer("%.2f", SwingConstants.CENTER));
		
		tableClasses.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableClasses.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Model row of the selection, or -1 when nothing is selected; -1 gives class index
				// -1 and a null node, which unmasks every row and clears the node table.
				int origRowIndex = tableClasses.getModelSelectedRow();
				maskProvider.setTargetClassIndex(classTableModel.getClassIndex(origRowIndex));
				tableNodes.nodeSelected(classTableModel.getRowNode(origRowIndex));
				btnNode.setEnabled(origRowIndex != -1);
			};
		});
		
		scrollTableClasses = new JScrollPane(
				tableClasses, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollTableClasses.getViewport().setBackground(UIManager.getColor("Table.background"));
		
		tableNodes = new NodeVectorTable(model);
		// Column 1 holds the weights, so objects are listed by decreasing weight in the selected
		// node.
		tableNodes.getSorter().setSortingStatus(1,TableSorter.DESCENDING);
		
		maskProvider = new ClassMaskProvider(model);
		
		TableColumn col = tableNodes.getColumnModel().getColumn(0);
		// Id cells consult the mask provider row by row, so objects outside the selected class are
		// coloured FG_COLOR_MASKED.
		col.setCellRenderer(new ColorMaskCellRenderer(new DefaultTableCellRenderer(), maskProvider, FG_COLOR_MASKED, tableNodes.getBackground()));
		col = tableNodes.getColumnModel().getColumn(1);
		col.setCellRenderer(new WeightCellRenderer(tableNodes,false,1.0));
		
		scrollTableNode = new JScrollPane(tableNodes,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollTableNode.getViewport().setBackground(UIManager.getColor("Table.background"));
		
		splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitter.setBorder(new EmptyBorder(0,10,10,10));
		add(splitter,BorderLayout.CENTER);
		
		splitter.setLeftComponent(scrollTableClasses);
		splitter.setRightComponent(scrollTableNode);
		// The class table receives 42% of any extra vertical space when the dialog is resized.
		splitter.setResizeWeight(0.42);
		
		btnNode = new JButton("Find in Tree");
		btnNode.setEnabled(false);
		btnNode.setActionCommand("find");
		btnNode.addActionListener(this);
		
		btnClose = new JButton("Close");
		btnClose.setActionCommand("close");
		btnClose.addActionListener(this);
		
		JPanel panelBottom = new JPanel(new GridLayout(1,2));
		panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.X_AXIS));
		panelBottom.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		// Glue pushes both buttons to the right edge.
		panelBottom.add(Box.createHorizontalGlue());
		panelBottom.add(btnNode);
		panelBottom.add(Box.createRigidArea(new Dimension(10,0)));
		panelBottom.add(btnClose);
		
		add(panelBottom,BorderLayout.SOUTH);
		
		// set default (min/preferred) sizes and pack (to fix column widths)
		setMinimumSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		pack();
		
		// finalize sizing of columns
		tableClasses.setPreferredColumnWidths(TABLE_CLASS_COL_WIDTHS);
		tableNodes.setPreferredColumnWidths(TABLE_NODES_COL_WIDTHS);
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// The class table gets focus on opening, so keyboard navigation starts there.
				tableClasses.requestFocusInWindow();
			}
		});
	}

	@Override
	public void handleUpdate() {
		// The mask provider takes the current natural classes first, resetting its target class if
		// they changed.
		maskProvider.modelUpdated();
		tableNodes.clearSelection();
		tableNodes.handleUpdate();
		classTableModel.handleUpdate();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("close")) {
			setVisible(false);
		} else if (cmd.equals("find")) {
			// With no selection origRow is -1, getRowNode returns null and no listener is
			// notified.
			int origRow = tableClasses.getModelSelectedRow();
			SoftClusterNode selectedNode = classTableModel.getRowNode(origRow);
			if (selectedNode != null) {
				for (NodeListener listener : listeners) {
					listener.nodeSelected(selectedNode);
				}
			}
		}
	}
	
	public void addNodeListener(NodeListener listener) {
		listeners.add(listener);
	}

	
	/**
	 * Decides, for each row of the node table, whether the object lies outside the target class.
	 * The view row is mapped through the sorter to a trimmed-model row and then to the original
	 * object index, which is checked against the natural classes. Nothing is masked while there
	 * are no classes or the target is -1.
	 */
	class ClassMaskProvider implements MaskProvider {
		BrowserModel model;
		OverlappingClustering classes;
		int targetClassIndex;
		public ClassMaskProvider(BrowserModel model) {
			this.model = model;
			targetClassIndex = -1;
		}
		@Override
		public boolean isMasked(int rowIndex) {
			if (classes != null && targetClassIndex >= 0) {
				int trimmedRowIndex = tableNodes.getSorter().modelIndex(rowIndex);
				int obIndex = ((TrimmedVectorTableModel)tableNodes.getSorter().getTableModel()).getOriginalIndex(trimmedRowIndex);
				return !classes.isAssigned(obIndex,targetClassIndex);
			}
			return false;
		}
		public void modelUpdated() {
			// The target is reset when the classes are null or are a different clustering object
			// (a reference comparison), because the old class index may not belong to them.
			if (classes != model.getNaturalClasses() || model.getNaturalClasses() == null) {
				targetClassIndex = -1;
			}
			classes = model.getNaturalClasses();
		}
		public int getTargetClassIndex() {
			return targetClassIndex;
		}
		public void setTargetClassIndex(int targetClassIndex) {
			this.targetClassIndex = targetClassIndex;
		}
	}

}
