/*
 * Adds a second, feature-by-cluster weight matrix U to the soft object-by-cluster weights, so each
 * cluster carries a weight for every object and every feature. U has one row per dataset feature
 * and k columns. The constructors check its row count and then allocate a zero matrix, share the
 * original's U, or adopt the caller's. Clearing a cluster zeroes its column in both matrices, and
 * copy() duplicates both.
 */
package ucd.mlg.clustering;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.VectorUtils;

public class SoftBiclustering 
	extends SoftClustering 
	implements Biclustering {
	
	/**
	 * Feature weights, numFeatures rows by k columns; a feature counts as assigned to a cluster
	 * when its weight there is positive.
	 */
	protected Matrix U;
	
	public SoftBiclustering(Dataset dataset, int k) {
		super(dataset, k);
		this.U = new DenseMatrix(dataset.numFeatures(), k);
	}
	
	/**
	 * Shares both the object and the feature weight matrices with the original rather than copying
	 * them.
	 */
	public SoftBiclustering(Dataset dataset, SoftBiclustering originalBiclustering) {
		super(dataset, originalBiclustering);
		if(originalBiclustering.getFeatureWeights().numRows() != dataset.numFeatures()) {
			throw new IndexOutOfBoundsException("Cannot create new clustering from original clustering on dataset with different number of dimensions.");
		}
		
		this.U = originalBiclustering.getFeatureWeights();
	}
	
	/**
	 * Adopts V and U by reference; k is taken from V's column count.
	 */
	public SoftBiclustering(Dataset dataset, Matrix V, Matrix U) {
		super(dataset, V);
		if(U.numRows() != dataset.numFeatures()) {
			throw new IndexOutOfBoundsException("Cannot create new soft clustering from feature membership matrix with different number of dimensions.");
		}
		
		this.U = U;
	}
	
	public double getFeatureWeight(int featureIndex, int clusterIndex) {
		if(featureIndex < 0 || featureIndex >= U.numRows()) {
			throw new IndexOutOfBoundsException("Invalid feature index: " + featureIndex);
		}
		if(clusterIndex < 0 || clusterIndex >= k) {
			throw new IndexOutOfBoundsException("Invalid cluster index: " + clusterIndex);
		}
		
		return U.get(featureIndex, clusterIndex);		
	}

	public void setFeatureWeight(int featureIndex, int clusterIndex, double weight) {
		if(featureIndex < 0 || featureIndex >= U.numRows()) {
			throw new IndexOutOfBoundsException("Invalid feature index: " + featureIndex);
		}
		if(clusterIndex < 0 || clusterIndex >= k) {
			throw new IndexOutOfBoundsException("Invalid cluster index: " + clusterIndex);
		}
		
		U.set(featureIndex, clusterIndex, weight);
	}
	
	/**
	 * Copies the values into the existing U after checking for equal shape, so references already
	 * handed out by getFeatureWeights see the new weights.
	 */
	public void assignFeatureWeights(DenseMatrix U) {
		if(!MatrixUtils.isSameDimensions(U, this.U)) {
			throw new IndexOutOfBoundsException("Cannot assign features weights from matrix of size " + U.numRows() + "x" + U.numColumns());
		}
		
		this.U.set(U); 
	}

	@Override
	public void clear(int clusterIndex) {
		// The superclass validates the index and zeroes the object weights first, so an invalid
		// index throws before U is touched.
		super.clear(clusterIndex);
		
		// Also clear internal feature membership matrix.
		int m = U.numRows();
		for(int featureIndex = 0; featureIndex < m; featureIndex++) {
			U.set(featureIndex, clusterIndex, 0);
		}
	}

	public Matrix getFeatureWeights() {
		return U;
	}

	@Override
	public boolean isFeatureAssigned(int featureIndex) {
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			if(U.get(featureIndex, clusterIndex) > 0) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public int getAssignedFeatureCount() {
		// Counts features whose row sum is positive. A row mixing positive and negative weights
		// that sum to zero or less is not counted, although isFeatureAssigned reports true for it.
		double[] rowSums = MatrixStats.rowSums(U);
		
		int assigned = 0;
		for(double sum : rowSums) {
			if(sum > 0) {
				assigned++;
			}
		}
		
		return assigned;
	}

	@Override
	public SoftBiclustering copy() {
		// Copies both matrices and clones the name array, so the duplicate shares no weights or
		// names with this clustering.
		SoftBiclustering dupe = new SoftBiclustering(
			this.dataset,
			this.getWeights().copy(),
			this.getFeatureWeights().copy()
		);
		dupe.clusterNames = this.clusterNames.clone();
		return dupe;
	}

	@Override
	public String toString() {
		// One line per cluster: its column of object weights, then its column of feature weights.
		StringBuffer buffer = new StringBuffer();
		
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			buffer.append("C" + clusterIndex + ":{" + VectorUtils.toCommaString(MatrixUtils.viewColumn(V, clusterIndex)) + "}");
			buffer.append("{" + VectorUtils.toCommaString(MatrixUtils.viewColumn(U, clusterIndex)) + "}");
			
			buffer.append("\n");
		}
		
		return buffer.toString();
	}

}
