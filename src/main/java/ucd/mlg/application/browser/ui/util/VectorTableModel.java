package ucd.mlg.application.browser.ui.util;

import javax.swing.table.AbstractTableModel;

import no.uib.cipr.matrix.Vector;

/**
 * Creates a table model that combines object data and a vector. Vector is
 * viewed as the last column of the resulting data.
 */
public class VectorTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 543781980552968675L;

	/**
	 * Weights displayed as the last column of the table
	 */
	protected Vector vector;
	
	/**
	 * Contains all the object data that will be displayed
	 */
	protected Object[][] objectData;
	
	protected String[] objectColumnNames;
	protected Class<?>[] objectColumnClasses;

	public VectorTableModel(String[] objectColumnNames, Class<?>[] objectColumnClasses)
	{
		super();
		
		this.objectColumnNames = objectColumnNames;
		this.objectColumnClasses = objectColumnClasses;
	}
	
	public int getColumnCount()
	{
		// The extra column is the weight column, which is always last.
		return objectColumnNames.length + 1;
	}

	/**
	 * We dont have much to give the column's Name, Weight will have to do
	 */
	public String getColumnName(int columnIndex)
	{
		return (columnIndex == objectColumnNames.length) ? "Weight" : objectColumnNames[columnIndex];
	}
	
	/**
	 * Class of the given column; the last (weight) column holds Doubles
	 */
	public Class<?> getColumnClass(int columnIndex)
	{
		return (columnIndex == objectColumnClasses.length) ? Double.class : objectColumnClasses[columnIndex];
	}
	
	public int getRowCount()
	{
		// The row count comes from the vector, so objectData must have at least vector.size()
		// rows.
		return (vector == null) ? 0 : vector.size();
	}

	/**
	 * Check if this is the weight column if so pull data but a different
	 * method than the rest of the columns
	 * 
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The weight column index equals the number of object columns. This check uses
		// objectColumnClasses while getColumnName uses objectColumnNames, so the two arrays must
		// have the same length.
		if (columnIndex == objectColumnClasses.length)
			return (vector == null) ? 0.0 : vector.get(rowIndex);
		
		// Row i of objectData must describe the same item as entry i of the vector.
		return objectData[rowIndex][columnIndex];
	}

	/**
	 * Sets the backend datamodel to the given data and vector. Also informs any table ui that the
	 * data has changed so they can fire update events.
	 * 
	 * @param objectData
	 * @param vector
	 */
	public void setData(Object[][] objectData, Vector vector)
	{
		this.objectData = objectData;
		this.vector = vector;
		
		fireTableDataChanged();
	}
	
	public Vector getVector()
	{
		return vector;
	}
	
	public Object[][] getObjectData()
	{
		return objectData;
	}
	
	/**
	 * Clears all model data by setting datasource to null
	 */
	public void clear()
	{
		// Both sources become null, so subclasses that override setData also end up with no rows.
		setData(null, null);
	}
}
