package ucd.mlg.application.browser.ui.dialog;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogramMask;

/**
 * A table model holding most relevant nodes for the selected object.
 */
public class TopNodeTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 2209190121904371462L;
	
	/** Default mode determining whether to display visible nodes only */
	public static final boolean DEFAULT_USE_VISIBLE_ONLY = true;
	
	/** Column classes */
	private static final Class<?>[] COL_CLASSES = {
		// Column 0 = cluster id
		String.class, 
		// Column 1 = node depth
		Integer.class,
		// Column 2 = node weight
		Double.class
	};
	
	/** Column names */
	private static final String[] COL_NAMES = {
		// Column 0
		"Node Id", 
		// Column 1
		"Depth",
		// Column 2
		"Weight"
	};
	
	/** Model holding the dataset and the tree with optional mask */
	protected BrowserModel model; 
	
	/** Configuration  */
	protected BrowserConfiguration config;
	
	/** Determine whether to use visible nodes or all nodes */
	protected boolean useVisibleOnly;

	/** Internally monitor the "current" object corresponding to your list. */
	protected int currentObIndex = -1;
	
	/** Row data lists. */
	protected ArrayList<String> nodeIds = new ArrayList<String>();
	/**
	 * These four lists are parallel: same length and same order, one entry per row. getRowCount
	 * uses nodeIds alone, so they must always be filled and cleared together.
	 */
	protected ArrayList<Integer> nodeDepths = new ArrayList<Integer>();
	protected ArrayList<Double> nodeWeights = new ArrayList<Double>();
	protected ArrayList<SoftClusterNode> rowNodes = new ArrayList<SoftClusterNode>();
	
	/**
	 * Construct a node model from the specified (required) model.
	 * @param model the browser model to take tree and mask from
	 * @param config the browser configuration
	 */
	public TopNodeTableModel(BrowserModel model, BrowserConfiguration config) {
		this.model = model;
		this.config = config;
		// setObjectIndex reads this flag on each call, so a change takes effect only at the next
		// recompute.
		this.useVisibleOnly = DEFAULT_USE_VISIBLE_ONLY;
	}
	
	/**
	 * Clear all rows and the current object index after the backing data changed.
	 */
	public void modelUpdated() {
		// Clear node lists and notify
		nodeIds.clear();
		// All four parallel lists are cleared together so row counts stay consistent.
		nodeDepths.clear();
		nodeWeights.clear();
		rowNodes.clear();
		
		// Be sure to clear the current object index - data has changed!
		this.currentObIndex = -1;
		
		// currentObIndex was reset above, so the next setObjectIndex always recomputes even for
		// the same index. Without this, its equal-index early return would leave the table empty.
		this.fireTableDataChanged();
	}

	/**
	 * Set the corresponding object row index into the model.
	 * This should correspond to current weight information
	 * in the tree weights; otherwise, update tree first!
	 * 
	 * @param obIndex a valid row index into the dataset
	 */
	public void setObjectIndex(int obIndex) {
		// Don't do anything if there is no model or model is invalid
		if (this.currentObIndex == obIndex ||
				this.model == null ||
				!this.model.hasTree())
			return;
		
		// Set the object index, even if it's actually invalid!
		this.currentObIndex = obIndex;
		
		// Clear the node lists, regardless
		nodeIds.clear();
		// Rows are dropped even for an invalid index. A negative index ends with an empty table
		// and a change event.
		nodeDepths.clear();
		nodeWeights.clear();
		rowNodes.clear();
		
		// If the row index is valid
		if (obIndex >= 0) {
			// Only reached with a non-null model that has a tree. The mask supplies either its
			// visible nodes or the full dendrogram node list, depending on useVisibleOnly.
			SoftDendrogramMask treeMask = this.model.getTreeMask();
			// Get the visible nodes, or all nodes in the tree
			ArrayList<SoftClusterNode> allAvailableNodes = (useVisibleOnly) ? 
					treeMask.getVisibleNodes() : treeMask.getDendrogram().getNodeList();
			
			// Iterate over all available nodes in the tree, retaining only positive weights
			for (SoftClusterNode node : allAvailableNodes) {
				
				// Each node's weight vector is indexed by dataset object index, so obIndex must be
				// below its size. Weights at or below 1e-14, including zero and negatives, are
				// skipped. An object with no weight above that gets an empty table.
				Vector weights = node.getWeights();
				// Accumulate node info if weight found
				double nodeWeight = weights.get(obIndex);
				
				// Filter out unlikely weights:
				if (nodeWeight > 1e-14) {
					// Add to arrays
					nodeIds.add(node.getId());
					// Appended in lockstep with the other three lists, so a row index resolves to
					// the same node in each.
					nodeWeights.add(nodeWeight);
					nodeDepths.add(node.getDepth());	
					// And the node itself
					rowNodes.add(node);
				} // closes if
			} // closes fore
		} // closes if valid index
		
		// Notify the table of new data
		this.fireTableDataChanged();		
	}
	
	/**
	 * Get the object index corresponding to this model.
	 * 
	 * @return an index into this class's dataset/tree mask
	 */
	public int getObjectIndex() {
		return this.currentObIndex;
	}
	
	
	
	/**
	 * Get the corresponding cluster node for the specified row index.
	 * This is used internally by the UI dialog/table.
	 * 
	 * @param rowIndex a row index regarding currently displayed rows
	 * @return the node corresponding to the specified row index or null if none is found
	 */
	public SoftClusterNode getRowNode(int rowIndex) {
		// If the row node list or selected index are not valid, return null
		if (this.rowNodes == null || rowIndex == -1)
			return null;
		
		// Return the cluster node
		return this.rowNodes.get(rowIndex);
	}	
	
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// One column per name
		return COL_NAMES.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int columnIndex) {
		// Return the static class listing
		return COL_CLASSES[columnIndex];
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex) {
		return COL_NAMES[columnIndex];
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		// Return the node list size
		return nodeIds.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Node id, depth, or otherwise the weight
		if (columnIndex == 0) {
			// rowIndex is a model row. Values outside 0 to getRowCount()-1 throw from the list.
			return nodeIds.get(rowIndex);
		} else if (columnIndex == 1) {
			return nodeDepths.get(rowIndex);
		} else {
			// Any column other than 0 or 1 is read as the weight column.
			return nodeWeights.get(rowIndex);
		}
	}
	
	
	
	/**
	 * Get convenience access to the backing model.
	 * 
	 * @return the model for this table
	 */
	public BrowserModel getModel() {
		return this.model;
	}

	/**
	 * Determine whether this model will refer to visible nodes in the tree mask
	 * or all nodes in the tree.
	 * 
	 * @return true if this is active
	 */
	public boolean isUseVisibleOnly() {
		return useVisibleOnly;
	}

	/**
	 * Set whether or not this model will refer to visible nodes in the tree mask.
	 * 
	 * @param useVisibleOnly true if this is active
	 */
	public void setUseVisibleOnly(boolean useVisibleOnly) {
		// Neither fires an event nor recomputes rows. Callers follow with modelUpdated or
		// setObjectIndex, as ObjectDialog does.
		this.useVisibleOnly = useVisibleOnly;
	}
}
