package ucd.mlg.application.browser.ui.dialog;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogramMask;

/**
 * Table model which represents a list of the leaf SoftClusterNodes in the dendrogram.
 */
public class LeafNodeTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 2209190121904371462L;

	public static final boolean DEFAULT_USE_VISIBLE_ONLY = true;

	private static final Class<?>[] COL_CLASSES = new Class<?>[] { String.class, Double.class };
	private static final String[] COL_NAMES = new String[] { "Node Id", "Split Factor" };


	/** The wrapper dendrogram model for this table */
	protected BrowserModel model;

	/** Whether or not to show visible nodes only */
	protected boolean useVisibleOnly;

	/** Cached values */
	protected int maxTreeHeight;
	/**
	 * Null when no tree is loaded. Every accessor treats null as an empty table.
	 */
	protected ArrayList<SoftClusterNode> leafNodes;

	public LeafNodeTableModel(BrowserModel model) {
		this.model = model;

		// Initialize flag
		this.useVisibleOnly = DEFAULT_USE_VISIBLE_ONLY;
	}

	/**
	 * Must be called publicly for all model changes (either tree available or tree invalided)
	 */
	public void modelUpdated() {
		// Cleared first, so a missing tree leaves no stale rows.
		leafNodes = null;

		if (model == null || !model.hasTree()) {
			maxTreeHeight = 0;
			fireTableDataChanged();
			return;
		}

		// Cache the max tree height
		maxTreeHeight = model.getTree().getHeight();
		SoftDendrogramMask treeMask = model.getTreeMask();

		// Cache all leaf nodes once per model update
		leafNodes = useVisibleOnly ? treeMask.getVisibleLeafNodes() : treeMask.getDendrogram().getLeafNodes();

		// Notify the table that we're new
		fireTableDataChanged();
	}

	public SoftClusterNode getRowNode(int rowIndex) {
		// -1 means no selection. Any other out-of-range index throws from ArrayList.get.
		if (leafNodes == null || rowIndex == -1)
			return null;

		return leafNodes.get(rowIndex);
	}

	/**
	 * Return 2 columns, for the node ids and for split factors
	 */
	@Override
	public int getColumnCount() {
		return COL_NAMES.length;
	}

	/** Return the class based on the column data */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The index must be 0 or 1, matching COL_NAMES.
		return COL_CLASSES[columnIndex];
	}

	/** Return hardcoded column names */
	@Override
	public String getColumnName(int columnIndex) {
		return COL_NAMES[columnIndex];
	}

	@Override
	public int getRowCount() {
		return leafNodes == null ? 0 : leafNodes.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (leafNodes == null)
			return "";

		// Any column other than 0 returns the split factor.
		if (columnIndex == 0) {
			return leafNodes.get(rowIndex).getId();
		} else {
			return leafNodes.get(rowIndex).getSplitFactor();
		}
	}

	/**
	 * @return the model
	 */
	public BrowserModel getModel() {
		return model;
	}

	/**
	 * @return the useVisibleOnly
	 */
	public boolean isUseVisibleOnly() {
		return useVisibleOnly;
	}

	/**
	 * @param useVisibleOnly the useVisibleOnly to set
	 */
	public void setUseVisibleOnly(boolean useVisibleOnly) {
		// Takes effect only on the next modelUpdated call. No table event is fired here.
		this.useVisibleOnly = useVisibleOnly;
	}
}
