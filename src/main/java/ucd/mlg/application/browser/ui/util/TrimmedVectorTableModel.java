package ucd.mlg.application.browser.ui.util;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.matrix.VectorUtils;

/**
 * Uses trimmed lists to display
 * corresponding rows of a vector. The vector models the weight of each
 * row of the table; rows are ordered by sorting the vector, and rows whose weight
 * falls below the threshold are considered "unweighted" or "unused" and trimmed.
 */
public class TrimmedVectorTableModel extends VectorTableModel
{
	private static final long serialVersionUID = -7956011892352595191L;
	
	/**
	 * Default value for the threshold
	 */
	static final double DEFAULT_THRESHOLD = 1e-14;
	
	/**
	 * Weight threshold that trims the model from the view
	 */
	protected double threshold;
	
	/**
	 * Holds all the indices of the rows that we are displaying, given this truncated view
	 */
	protected int[] trimmedIndices;
	
	public TrimmedVectorTableModel(String[] objectColumnNames, Class<?>[] objectColumnClasses, double threshold)
	{
		super(objectColumnNames, objectColumnClasses);
		
		this.threshold = threshold;
	}
	
	public TrimmedVectorTableModel(String[] objectColumnNames, Class<?>[] objectColumnClasses)
	{
		this(objectColumnNames, objectColumnClasses, DEFAULT_THRESHOLD);
	}
	
	/**
	 * Get the total number of rows, which is a truncated dataset
	 * from the tables original rows
	 */
	public int getRowCount()
	{
		return (trimmedIndices == null) ? 0 : trimmedIndices.length;
	}

	/**
	 * Return the correct object data for our modified row indices
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (trimmedIndices == null)
			return "";
		
		// Maps a view row to its row in objectData and vector. Example: with trimmedIndices {4,
		// 0}, view row 1 reads original row 0.
		int origIndex = trimmedIndices[rowIndex];
		return super.getValueAt(origIndex, columnIndex);
	}
	
	/**
	 * Sets the backend datamodel to the given data and vector, and
	 * populate the truncated indices. Also informs any table ui that the
	 * data has changed so they can fire update events.
	 * @param objectData
	 * @param vector
	 */
	public void setData(Object[][] objectData, Vector vector)
	{
		this.objectData = objectData;
		this.vector = vector;
	
		// Cleared first, so a null vector or an all-below-threshold vector leaves no rows.
		trimmedIndices = null;
		if (vector != null)
		{
			int numTargets = vector.size();
			int indices[] = new int[numTargets];
			
			// This loop stops at the first weight below the threshold, so it relies on the sorted
			// weights being in descending order. It also relies on indices holding the original
			// row of each sorted entry.
			DenseVector sorted = VectorUtils.sort(vector, true, indices);
			int cutOff = 0;
			for (cutOff = 0; cutOff < numTargets; cutOff++)
				if (sorted.get(cutOff) < threshold)
					break;
			
			// When even the largest weight is below the threshold, trimmedIndices stays null and
			// getRowCount returns 0.
			if (cutOff > 0)
			{
				trimmedIndices = new int[cutOff];
				System.arraycopy(indices, 0, trimmedIndices, 0, cutOff);
			}
		}
		
		fireTableDataChanged();
	}
	
	/**
	 * Convert just received table index/rowIndex back to the original rowIndex
	 * when we started with all the original data
	 * 
	 * @param rowIndex
	 * @return -1 if rowIndex is -1
	 */
	public int getOriginalIndex(int rowIndex)
	{
		// -1 is passed through unchanged, matching JTable's "no selection" value.
		if (rowIndex == -1)
			return -1;
		
		return trimmedIndices[rowIndex];
	}
	
	/**
	 * @return Weight threshold that trims the model from the view
	 */
	public double getThreshold()
	{
		return threshold;
	}

	public void setThreshold(double threshold)
	{
		// Only a changed threshold re-runs setData, which rebuilds the trimmed rows and fires a
		// data change.
		if (threshold != this.threshold)
		{
			this.threshold = threshold;
			
			setData(getObjectData(), getVector());
		}
	}
}
