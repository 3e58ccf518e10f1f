/*
 * Sortable table listing each dataset object's id beside its weight in the selected node, sorted
 * by weight in descending order by default. handleUpdate rebuilds the id column from the browser
 * model's dataset. nodeSelected then pairs those ids with a node's weights, so it shows nothing
 * until handleUpdate has run with a dataset loaded. Data goes into a TrimmedVectorTableModel,
 * which maps rows back to original object indices for getSelectedObjectIndex.
 */
package ucd.mlg.application.browser.ui;

import javax.swing.table.TableColumn;

import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.model.NodeListener;
import ucd.mlg.application.browser.ui.util.TrimmedVectorTableModel;
import ucd.mlg.application.browser.ui.util.WeightCellRenderer;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.swing.util.SortableTable;
import ucd.mlg.swing.util.TableSorter;
import ucd.mlg.swing.util.UpdateListener;

public class NodeVectorTable extends SortableTable implements UpdateListener, NodeListener {
	private static final long serialVersionUID = -3448892656253235697L;

	protected static final double DEFAULT_MAX_VALUE = 1.0;
	
	protected BrowserModel browserModel;

	/**
	 * One row per dataset object, holding only its id in column 0; null while no dataset is
	 * loaded.
	 */
	protected Object[][] objectData;
	
	public NodeVectorTable(BrowserModel browserModel) {
		
		// The default model declares a single String column, titled with the browser model's
		// object label.
		this(browserModel, new TrimmedVectorTableModel(new String[] { browserModel.getObjectString() },new Class[] { String.class } ));
		
	}
	
	public NodeVectorTable(BrowserModel browserModel, TrimmedVectorTableModel tableModel) {
		super(tableModel);
		
		this.browserModel = browserModel;
		
		// The last column is treated as the weight column and rendered with a maximum of
		// DEFAULT_MAX_VALUE.
		TableColumn col = getColumnModel().getColumn(getColumnModel().getColumnCount()-1);
		col.setCellRenderer(new WeightCellRenderer(this, false, DEFAULT_MAX_VALUE));
		
		// sort descending by the weight column
		sorter.setSortingStatus(getColumnModel().getColumnCount()-1, TableSorter.DESCENDING);
	}


	@Override
	public void handleUpdate() {
		if (!browserModel.hasDataset()) {
			objectData = null;
			getBaseModel().clear();
		} else {
			objectData = createObjectData(browserModel.getDataset());
			// Ids are loaded with null weights until a node is selected.
			getBaseModel().setData(objectData,null);
		}
		// Any selection referred to rows of the old data, so it is dropped.
		clearSelection();
	}
	
	protected Object[][] createObjectData(Dataset dataset) {
		int n = dataset.size();
		Object[][] objectData = new Object[n][1];
		for (int obIndex = 0; obIndex < n; obIndex++) {
			objectData[obIndex][0] = dataset.getObjectId(obIndex);
		}
		return objectData;
	}

	@Override
	public void nodeSelected(SoftClusterNode node) {
		if (browserModel == null || objectData == null || node == null) {
			getBaseModel().clear();
		} else {
			// Weights are paired with objectData by position, so the node's weight vector must
			// have one entry per dataset object.
			getBaseModel().setData(objectData, node.getWeights());
		}
	}

	@Override
	public TrimmedVectorTableModel getBaseModel() {
		return (TrimmedVectorTableModel) super.getBaseModel();
	}
	
	public int getSelectedObjectIndex() {
		// getModelSelectedRow undoes the sorter's ordering, and getOriginalIndex then maps the
		// trimmed row back to a dataset object index.
		return getBaseModel().getOriginalIndex(getModelSelectedRow());
	}

	public BrowserModel getBrowserModel() {
		return browserModel;
	}
	
	
}
