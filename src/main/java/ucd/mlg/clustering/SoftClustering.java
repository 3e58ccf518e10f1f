/*
 * Holds a soft clustering as an n-by-k matrix of object weights, with one row per dataset object
 * and one column per cluster; k comes from the column count. An object counts as assigned when it
 * has a positive weight in some cluster. Weights are read and written one cell at a time with
 * bounds checks, replaced wholesale by copying from a matrix of the same shape, or zeroed one
 * cluster at a time.
 */
package ucd.mlg.clustering;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.VectorUtils;

public class SoftClustering 
	extends FixedClustering {
	
	/**
	 * Object-by-cluster weights; the constructors require the row count to equal dataset.size().
	 */
	protected Matrix V;
	
	public SoftClustering(Dataset dataset, int k) {
		super(dataset, k);
		V = new DenseMatrix(dataset.size(), k);
	}
	
	/**
	 * Shares the original's matrix by reference, so weight changes made through either clustering
	 * appear in both.
	 */
	public SoftClustering(Dataset dataset, SoftClustering originalClustering) {
		super(dataset, originalClustering.size());
		if(originalClustering.getWeights().numRows() != dataset.size()) {
			throw new IndexOutOfBoundsException("Cannot create new clustering from original clustering on dataset of different size.");
		}
		
		this.V = originalClustering.getWeights();
	}
	
	/**
	 * Adopts V without copying; its column count becomes k.
	 */
	public SoftClustering(Dataset dataset, Matrix V) {
		super(dataset, V.numColumns());
		if(V.numRows() != dataset.size()) {
			throw new IndexOutOfBoundsException("Cannot create new soft clustering from membership matrix on dataset of different size.");
		}
		
		this.V = V;
	}
	
	public double getWeight(int obIndex, int clusterIndex) {
		if(obIndex < 0 || obIndex >= V.numRows()) {
			throw new IndexOutOfBoundsException("Invalid object index: " + obIndex);
		}
		if(clusterIndex < 0 || clusterIndex >= k) {
			throw new IndexOutOfBoundsException("Invalid cluster index: " + clusterIndex);
		}
		
		return V.get(obIndex, clusterIndex);		
	}

	public void setWeight(int obIndex, int clusterIndex, double weight) {
		if(obIndex < 0 || obIndex >= V.numRows()) {
			throw new IndexOutOfBoundsException("Invalid object index " + obIndex);
		}
		if(clusterIndex < 0 || clusterIndex >= k) {
			throw new IndexOutOfBoundsException("Invalid cluster index " + clusterIndex);
		}
		
		V.set(obIndex, clusterIndex, weight);
	}
	
	/**
	 * Overwrites the contents of the existing matrix instead of swapping references, after
	 * requiring identical dimensions.
	 */
	public void assignWeights(DenseMatrix V) {
		if(!MatrixUtils.isSameDimensions(V, this.V)) {
			throw new IndexOutOfBoundsException("Cannot assign object weights from matrix of size " + V.numRows() + "x" + V.numColumns());
		}
		
		this.V.set(V);
	}

	public void clear(int clusterIndex) {
		// Verify cluster index.
		if(clusterIndex < 0 || clusterIndex >= k) {
			throw new IndexOutOfBoundsException("Invalid cluster index: " + clusterIndex);
		}
		
		// Clear membership scores for the selected cluster across all objects.
		int n = V.numRows();
		for(int obIndex = 0; obIndex < n; obIndex++) {
			V.set(obIndex, clusterIndex, 0);
		}
	}

	@Override
	public boolean isAssigned(int obIndex) {
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			if(V.get(obIndex, clusterIndex) > 0) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public int getAssignedCount() {
		// Uses row sums, so a row holding 0.7 and -0.7 sums to 0 and is not counted, even though
		// isAssigned returns true for it.
		double[] rowSums = MatrixStats.rowSums(V);
		
		int assigned = 0;
		for(double sum : rowSums) {
			if(sum > 0) {
				assigned++;
			}
		}
		
		return assigned;
	}

	public Matrix getWeights() {
		return V;
	}

	@Override
	public SoftClustering copy() {
		// Copies the weight matrix and clones the cluster names, so the duplicate can be changed
		// independently.
		SoftClustering dupe = new SoftClustering(this.dataset, this.getWeights().copy());
		dupe.clusterNames = this.clusterNames.clone();
		return dupe;
	}

	@Override
	public String toString() {
		// Prints each cluster's column of object weights on its own line.
		StringBuffer buffer = new StringBuffer();
		
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			buffer.append("C" + clusterIndex + ":{" + VectorUtils.toCommaString(MatrixUtils.viewColumn(V, clusterIndex)) + "}");
			
			buffer.append("\n");
		}
		
		return buffer.toString();
	}

}
