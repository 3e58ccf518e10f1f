package ucd.mlg.application.browser.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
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
import ucd.mlg.application.browser.ui.ClassVectorTableModel;
import ucd.mlg.application.browser.ui.NodeVectorTable;
import ucd.mlg.application.browser.ui.util.WeightCellRenderer;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.swing.util.FormattedCellRenderer;
import ucd.mlg.swing.util.SortableTable;
import ucd.mlg.swing.util.TableSearchAdapter;
import ucd.mlg.swing.util.TableSorter;
import ucd.mlg.swing.util.UpdateListener;

/**
 * Dialog that contains a table listing the leaf nodes in the dendrogram. Also includes a 
 * JTabbedPane which contains both SoftClusterNode vector table and a class vector table.
 */
public class LeafDialog extends JDialog implements UpdateListener, ActionListener {

	private static final long serialVersionUID = -3791265441383960265L;

	static final String DIALOG_TITLE = "Leaf Node Browser";
	static final String LABEL_TITLE = "Select a leaf node to display node information:";
	static final String CHECKBOX_TITLE = "Include visible nodes only";
	
	private static final int DEFAULT_WIDTH = 800;
	private static final int DEFAULT_HEIGHT = 500;

	// Dialog buttons
	protected JButton btnFind, btnClose;

	// Dialog layout
	protected JSplitPane splitter;
	protected JLabel lblTop;
	protected JPanel panelTop;

	// All components
	protected SortableTable tableLeaves;
	protected LeafNodeTableModel modelTableLeaves;
	protected JScrollPane scrollTableLeaves;

	// Right tabs for the two vector tables (nodes, classes)
	protected JTabbedPane tabs;

	// Node weight vector table
	protected NodeVectorTable tableNodeWeights;
	protected JScrollPane scrollNodeTable;

	// Class weight vector table
	protected SortableTable tableClasses;
	protected ClassVectorTableModel modelTableClasses;
	protected JScrollPane scrollTableClasses;

	/**
	 * Notified in insertion order when Find is pressed. A listener added twice is notified twice.
	 */
	protected Vector<NodeListener> listeners = new Vector<NodeListener>();

	/**
	 * Modal. When config.isUseClasses() is false, tableClasses and modelTableClasses stay null,
	 * and both the selection listener and handleUpdate check for that.
	 */
	public LeafDialog(Frame owner, BrowserModel model, BrowserConfiguration config) {
		super(owner, DIALOG_TITLE, true);
        setLayout(new BorderLayout());

        // Top panel with a message
		lblTop = new JLabel(LABEL_TITLE);

		panelTop = new JPanel(new GridLayout(1, 1));
		panelTop.add(lblTop);
		panelTop.setBorder(new EmptyBorder(10, 10, 10, 10));
        add(panelTop, BorderLayout.NORTH);

        // Add leaf node listing table; displays ALL Nodes (but visible only by default, as determined by model)
		modelTableLeaves = new LeafNodeTableModel(model);
		tableLeaves = new SortableTable(modelTableLeaves);
		// Initial sort is on column 1 (split factor).
		tableLeaves.getSorter().setSortingStatus(1, TableSorter.DESCENDING);
		tableLeaves.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// For the two columns
		TableColumn col = tableLeaves.getColumnModel().getColumn(0);

		 // Add centering to the column
		DefaultTableCellRenderer ren = new DefaultTableCellRenderer();
		ren.setHorizontalAlignment(SwingConstants.CENTER);
		col.setCellRenderer(ren);

        // Add formatted numbers to the split factor column, since they are values
		col = tableLeaves.getColumnModel().getColumn(1);
		col.setCellRenderer(new FormattedCellRenderer("%.2f", SwingConstants.CENTER));

		// Add selection listener to select the backing table
		tableLeaves.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			// getModelSelectedRow maps the view row back to the model row, so sorting never
			// mismatches rows and leaf nodes. With no selection the row is -1: a null node is
			// passed to both tables and Find is disabled.
			public void valueChanged(ListSelectionEvent e) {
				// Get the original row index
				int originalRow = tableLeaves.getModelSelectedRow();

				// Get the node associated
				SoftClusterNode selectedNode = modelTableLeaves.getRowNode(originalRow);

				// Update for each of the two tables
				tableNodeWeights.clearSelection();
				// tableNodeWeights is assigned later in this constructor. Selection events only
				// arrive after construction, so it is set by then.
				tableNodeWeights.nodeSelected(selectedNode);

				// Only update if valid (classes might not exist)
				if (tableClasses != null) {
					tableClasses.clearSelection();
					modelTableClasses.nodeSelected(selectedNode);
				}

				// Only allow finding when a row is selected
				btnFind.setEnabled(originalRow != -1);
			}
		});

		// Typing while the table has focus searches column 0, the node id.
		tableLeaves.addKeyListener(new TableSearchAdapter(tableLeaves, 0));
		scrollTableLeaves = new JScrollPane(tableLeaves, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Matches the viewport to the table colour, so the empty area below the rows blends in.
		scrollTableLeaves.getViewport().setBackground(UIManager.getColor("Table.background"));

		// Add the node and class vector tables in tab panes
		tabs = new JTabbedPane();
		tabs.setTabPlacement(JTabbedPane.BOTTOM);

		// SoftClusterNode weights
		tableNodeWeights = new NodeVectorTable(model);
		tableNodeWeights.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableNodeWeights.addKeyListener(new TableSearchAdapter(tableNodeWeights, 0));

		scrollNodeTable = new JScrollPane(tableNodeWeights);
		// The tab title is the object string with "s" appended.
		tabs.addTab(model.getObjectString() + "s", scrollNodeTable);

		// Only add class vectors, if they exist
		if (config.isUseClasses()) {
			// Class weights
	        modelTableClasses = new ClassVectorTableModel(model, config);
	        tableClasses = new SortableTable(modelTableClasses);

			// Add a color cell renderer to the weight column
	        TableColumn tc = tableClasses.getColumnModel().getColumn(1);
			tc.setCellRenderer(new WeightCellRenderer(tableClasses, false, 1.0));

			// Sort the table by the weight column by default
			tableClasses.getSorter().setSortingStatus(1, TableSorter.DESCENDING);

			scrollTableClasses = new JScrollPane(tableClasses, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			// Pluralise the classString
			String strClasses = model.getClassString();
			// Examples: "box" becomes "boxes", "class" becomes "classes", "label" becomes
			// "labels". getClassString must not return null here.
			strClasses += strClasses.endsWith("x") || strClasses.endsWith("s") ? "es" : "s";

			tabs.addTab(strClasses, scrollTableClasses);
		}

		splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitter.setBorder(new EmptyBorder(0, 10, 10, 10));
		add(splitter, BorderLayout.CENTER);

		// Add to splitter panes
		splitter.setLeftComponent(scrollTableLeaves);
		splitter.setRightComponent(tabs);

		// Give the leaf table 30% of any extra space
		splitter.setResizeWeight(0.3);

        // Find will select the node in the tree via listeners
        btnFind = new JButton("Find in Tree");
        // Stays disabled until a leaf row is selected.
        btnFind.setEnabled(false);
        btnFind.setActionCommand("find");
        btnFind.addActionListener(this);

        // Close will make everything not visible via listener
        btnClose = new JButton("Close");
        btnClose.setActionCommand("close");
        btnClose.addActionListener(this);

        // Add a border panel for the buttons
		JPanel panelBottom = new JPanel(new GridLayout(1, 2));
		// The BoxLayout replaces the GridLayout. The leading glue pushes both buttons to the right
		// edge.
		panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.X_AXIS));
		panelBottom.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		panelBottom.add(Box.createHorizontalGlue());
		panelBottom.add(btnFind);
        panelBottom.add(Box.createRigidArea(new Dimension(10, 0)));
        panelBottom.add(btnClose);

		add(panelBottom, BorderLayout.SOUTH);

		// Set frame size
		setMinimumSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		pack();
	}

	/**
	 * Rebuilds the leaf cache, then refreshes the right-hand tables. The class model is refreshed
	 * only when classes are in use.
	 */
	public void handleUpdate() {
		modelTableLeaves.modelUpdated();
		tableNodeWeights.handleUpdate();
		
		if (modelTableClasses != null)
			modelTableClasses.handleUpdate();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("close")) {
			setVisible(false);
		} else if (cmd.equals("find")) {
			// Get the original row index
			int originalRow = tableLeaves.getModelSelectedRow();

			// Get the node associated
			SoftClusterNode selectedNode = modelTableLeaves.getRowNode(originalRow);

			// The node is null when nothing is selected or no tree is loaded. In that case no
			// listener is called.
			if (selectedNode != null) {
				// Notify all listeners
				for (NodeListener listener : listeners)
					listener.nodeSelected(selectedNode);
			}
		}
	}

	public void addNodeListener(NodeListener listener) {
		listeners.add(listener);
	}
}
