package ucd.mlg.application.browser.ui.dialog;

import javax.swing.table.AbstractTableModel;

import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.swing.util.UpdateListener;

/**
 * A simple single-column model holding the object ids of the
 * current dataset, indexed by dataset position.
 */
public class ObjectListTableModel extends AbstractTableModel 
	implements UpdateListener {

	/** Generated serial version UID */
	private static final long serialVersionUID = -2539967539090581778L;

	/** A model to get object id info */
	protected BrowserModel model;
	
	/** A list of all object ids */
	protected String[] objectIds;
	
	/**
	 * Construct a new model object maintaining the backing object id list.
	 * 
	 * @param model a model to get object ids from
	 */
	public ObjectListTableModel(BrowserModel model) {
		// objectIds stays null until the first handleUpdate, so the table starts with zero rows.
		this.model = model;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// Only one column
		return 1;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		// Return the object name
		return model.getObjectString();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		// Return the array size
		return objectIds == null ? 0 : objectIds.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Make sure the object id is present
		if (rowIndex >= 0 && objectIds != null) 
			return objectIds[rowIndex];
		
		else 
			return "";
	}
	
	
	/**
	 * Get convenience access to the backing model.
	 * 
	 * @return the model for this table
	 */
	public BrowserModel getModel() {
		return this.model;
	}
	
	/*
	 * (non-Javadoc)
	 * @see ucd.mlg.swing.util.UpdateListener#handleUpdate()
	 */
	public void handleUpdate() {
		// Update the object ids list if the model is not empty
		if (!model.hasDataset()) {
			// Null rather than an empty array. getRowCount and getValueAt both treat null as no
			// rows.
			this.objectIds = null;
			this.fireTableDataChanged();
			return;
		}
		
		// Else get the dataset and all valid object ids
		Dataset dataset = this.model.getDataset();
		// Array position equals dataset index. ObjectDialog relies on this and passes the model
		// row straight on as the object index.
		objectIds = new String[dataset.size()];
		
		for (int obIndex = 0; obIndex < objectIds.length; obIndex++) {
			// Ids are copied once per update, so later dataset changes show only after the next
			// handleUpdate.
			objectIds[obIndex] = dataset.getObjectId(obIndex);
		}
		
		// Notify table that data changed
		this.fireTableDataChanged();
	}
}
