package ucd.mlg.application.browser.ui.dialog;

import java.awt.BorderLayout;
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
import ucd.mlg.application.browser.ui.util.WeightCellRenderer;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.swing.util.SortableTable;
import ucd.mlg.swing.util.TableSearchAdapter;
import ucd.mlg.swing.util.TableSorter;
import ucd.mlg.swing.util.UpdateListener;

/**
 * A dialog providing the user with a list of objects, and the
 * most relevant nodes for the currently selected object.
 */
public class ObjectDialog extends JDialog implements UpdateListener,ActionListener
{

	private static final long serialVersionUID = -6702173648330275588L;

	/** Title text on this dialog's label */
	static final String LABEL_TITLE = "Select a %s to display most relevant tree node(s):";
	
	/** Text on the checkbox determining which nodes to display. */
	static final String CHECKBOX_TITLE = "Include visible nodes only";
	
	/** Default width for the dialog. */
	private static final int DEFAULT_WIDTH = 650;
	
	/** Default height for the dialog.  */
	private static final int DEFAULT_HEIGHT = 480;
	
	/**
	 * Default column widths:
	 * 1/ Node Id / 2/ Depth / 3/ Weight
	 */
	static final double[] TABLE_NODES_COL_WIDTHS = {0.25,0.2,0.55};
	
	/** A splitter pane separating the two tables */
	protected JSplitPane splitter;
	
	/** A top label to display a title for the top table */
	protected JLabel lblTop;
	
	/** A top panel holding a label and a checkbox */
	protected JPanel panelTop;
	
	/** Show = use only visible nodes */
	protected JCheckBox checkVisible;

	/** A table to hold the row of target objects */
	protected SortableTable tableObjects;
	
	/** A model object backing the object list table */
	protected ObjectListTableModel modelTableObjects;
	
	/** A scrollpane holding the object list table */
	protected JScrollPane scrollTableObjects;
	
	/** A table to hold the list of most relevant nodes */
	protected SortableTable tableNodes;
	
	/** A model object backing the node table */
	protected TopNodeTableModel modelTableNodes;

	/** A scrollpane holding the node table */
	protected JScrollPane scrollTableNode;
	
	/** A button to trigger finding the node in the tree mask. */
	protected JButton btnFind;
	
	/** A button to close the dialog */
	protected JButton btnClose;
	
	/** A collection of node listeners to notify */
	protected Vector<NodeListener> listeners = new Vector<NodeListener>();
	
	
	/**
	 * A constructor setting up this dialog.
	 * 
	 * @param owner the frame that owns this dialog
	 * @param model the browser model backing this dialog
	 * @param config the configuration used for this dialog
	 */
	public ObjectDialog(Frame owner, BrowserModel model, BrowserConfiguration config)
	{
		// Call parent frame and set the title of this frame
		super(owner, model.getObjectString()+" Browser", true);
		
		// Set the content pane layout
		this.setLayout(new BorderLayout());
		
		// Create a top panel
		lblTop = new JLabel(String.format(LABEL_TITLE, model.getObjectString().toLowerCase()));
		lblTop.setBorder(new EmptyBorder(0,0,10,0));
		// Two rows: the title label above the checkbox.
		panelTop = new JPanel(new GridLayout(2,1));
		panelTop.add(lblTop);
		// Starts checked to match TopNodeTableModel.DEFAULT_USE_VISIBLE_ONLY. The listener only
		// fires on change, so the two must agree for the initial state to be consistent.
		checkVisible = new JCheckBox(CHECKBOX_TITLE, true);
		panelTop.add(checkVisible);
		panelTop.setBorder(new EmptyBorder(10,10,10,10));
		this.add(panelTop, BorderLayout.NORTH);
		
		// modelUpdated empties the rows and resets the current object index, so the node table
		// stays empty until setObjectIndex is called again. The reset also keeps a reselection of
		// the same object from being skipped.
		checkVisible.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Set the use visible only
				modelTableNodes.setUseVisibleOnly(
						checkVisible.getModel().isSelected());
				// Clear the table selection
				tableNodes.clearSelection();
				
				// Refresh the table node model
				modelTableNodes.modelUpdated();
			}
		});		
		
		// Set up the table of objects
		modelTableObjects = new ObjectListTableModel(model);
		tableObjects = new SortableTable(modelTableObjects);
		// Default sort by object id (column 0)
		tableObjects.getSorter().setSortingStatus(0, TableSorter.ASCENDING);
		// One object at a time, because the node table shows weights for a single object index.
		tableObjects.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		tableObjects.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Model row, not view row: the table is sorted, and model rows follow
						// dataset order. So this value is the object index into each node's weight
						// vector, or -1 when nothing is selected.
						int originalRow = tableObjects.getModelSelectedRow();
						
						// Clear the node list selection:
						tableNodes.clearSelection();
						// Update the node table with indices
						modelTableNodes.setObjectIndex(originalRow);
						
					}					
				});
		
		// Add the key search adapter on the object id column
		tableObjects.addKeyListener(new TableSearchAdapter(tableObjects, 0));
		
		
		// Add the table to the scroll pane
		scrollTableObjects = new JScrollPane(tableObjects, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// Make scrollpane and table backgrounds match
		scrollTableObjects.getViewport().setBackground(
				UIManager.getColor("Table.background"));		
		
		// Set up the table of nodes
		this.modelTableNodes = new TopNodeTableModel(model, config);
		// Node rows are looked up through getModelSelectedRow, because sorting reorders view rows
		// against the model's row lists.
		this.tableNodes = new SortableTable(modelTableNodes);
		// Default sort by weight (column 2)
		tableNodes.getSorter().setSortingStatus(2, TableSorter.DESCENDING);
		
		// Depth column
		TableColumn col = tableNodes.getColumnModel().getColumn(1);
		DefaultTableCellRenderer ren = new DefaultTableCellRenderer();
		ren.setHorizontalAlignment(SwingConstants.CENTER);
		col.setCellRenderer(ren);
		
		// Weight column
		col = tableNodes.getColumnModel().getColumn(2);
		col.setCellRenderer(new WeightCellRenderer(tableNodes, false, 1.0));
		
		
		// This is really simple, we only allow one node to be selected at a time
		tableNodes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Activate the Find button when a node is selected
		tableNodes.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					// Reads btnFind, which is assigned further down in the constructor. This works
					// only because selection events arrive after construction has finished.
					public void valueChanged(ListSelectionEvent e) {
						// Just make sure a node was selected
						btnFind.setEnabled(tableNodes.getModelSelectedRow() != -1);
					}					
				});
		scrollTableNode = new JScrollPane(tableNodes, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);	
		
		// Make scrollpane and table backgrounds match
		scrollTableNode.getViewport().setBackground(
				UIManager.getColor("Table.background"));	
		
		// Define the splitting pane
		splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitter.setBorder(new EmptyBorder(0,10,10,10));
		this.add(splitter, BorderLayout.CENTER);
		splitter.setLeftComponent(scrollTableObjects);
		splitter.setRightComponent(scrollTableNode);
		// The object table gets 35% of any extra width on resize, and the node table gets 65%.
		splitter.setResizeWeight(0.35);
		
		// Set up the buttons
		btnFind = new JButton("Find in Tree");
		// Stays disabled until a node row is selected. The node selection listener toggles it from
		// then on.
		btnFind.setEnabled(false);
		btnFind.setActionCommand("find");
		btnFind.addActionListener(this);
		
		btnClose = new JButton("Close");
		btnClose.setActionCommand("close");
		btnClose.addActionListener(this);
		
		// Create a bottom panel and add the button
		JPanel panelBottom = new JPanel(new GridLayout(1,2));
		panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.X_AXIS));
		panelBottom.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		// The glue takes all free space, pushing both buttons to the right edge with a 10 px gap
		// between them.
		panelBottom.add(Box.createHorizontalGlue());
		panelBottom.add(this.btnFind);
		panelBottom.add(Box.createRigidArea(new Dimension(10,0)));
		panelBottom.add(this.btnClose);
		
		this.add(panelBottom, BorderLayout.SOUTH);
		
		// The dialog cannot be shrunk below 650 x 480. pack then sizes it to the same preferred
		// size.
		this.setMinimumSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		this.setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		// Set the preferred sizes
		this.pack();
		
		// Set the preferred node table widths:
		tableNodes.setPreferredColumnWidths(TABLE_NODES_COL_WIDTHS);
		
		// Focus on the tables when first opened:
		this.addWindowListener(new WindowAdapter(){
			@Override
			public void windowOpened(WindowEvent e) {
				// Gives the object table focus on opening, so its key search adapter gets typing
				// at once.
				tableObjects.requestFocusInWindow();
			}
		});		
	}

	
	/* (non-Javadoc)
	 * @see ucd.mlg.swing.util.UpdateListener#handleUpdate()
	 */
	public void handleUpdate() {
		// Clear out the node and object selection:
		tableObjects.clearSelection();
		
		// Update the tables
		modelTableNodes.modelUpdated();		
		
		// Notify the object table
		modelTableObjects.handleUpdate();
	}

	/** 
	 * Handle all actions passed to this listener.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Get the command
		String cmd = e.getActionCommand();
		// Handle the alternative actions
		
		
		if (cmd.equals("close")) {
			// Only hides the dialog. The tables, their contents and the registered listeners stay
			// alive for the next show.
			setVisible(false);
		} else if (cmd.equals("find")) {
			// Get the selected node
			int origRow = this.tableNodes.getModelSelectedRow();
			// getRowNode returns null for -1 (no selection), and then no listener is called.
			SoftClusterNode selectedNode = this.modelTableNodes.getRowNode(origRow);
			
			if (selectedNode != null) {
				// Listeners are notified in the order they were added.
				for (NodeListener listener : listeners) {
					listener.nodeSelected(selectedNode);
				}
				return;
			}
			
		}
	}	
	
	/**
	 * Add a passed node listener to this object.
	 * 
	 * @param listener a listener to notify for selected nodes
	 */
	public void addNodeListener(NodeListener listener)
	{
		// No duplicate check: a listener added twice is notified twice per Find.
		listeners.add(listener);
	}
	

}
