package ucd.mlg.clustering.ensemble.generation;

import java.util.NoSuchElementException;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.capability.FixedKClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.core.data.SparseColumnDataset;
import ucd.mlg.math.MathUtils;

/**
 * Each member clusters a copy of the data with every feature scaled by a fresh exponentially
 * distributed weight.
 */
public class FeatureWeightingGenerator extends IterativeGenerator {

	protected Matrix A;
	
	protected double[] featureWeights;
	
	protected Dataset weightedDataset;
	
	protected Matrix B;
	
	public FeatureWeightingGenerator(FixedKClusterer baseClusterer, 
			int members) {
		super(baseClusterer, members);
	}

	public FeatureWeightingGenerator(FixedKClusterer baseClusterer) {
		this(baseClusterer, DEFAULT_MEMBERS);
	}

	@Override
	public void init(Dataset dataset) {
		super.init(dataset);
		
		// The MatrixDataset flag differs by orientation: feature-object here, object-feature in
		// the other branch.
		if (dataset instanceof SparseColumnDataset) {
			A = dataset.getFeatureObjectMatrix();
			// Works on the copy B, so the unweighted values in A stay available for every member.
			B = A.copy();
			weightedDataset = new MatrixDataset(B, false);
		} else {
			A = dataset.getObjectFeatureMatrix();
			B = A.copy();
			weightedDataset = new MatrixDataset(B, true);
		}
		featureWeights = new double[dataset.numFeatures()]; 		
	}

	@Override
	public Clustering nextClustering() throws ClusteringException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		currentMemberIndex++;
		
		int m = dataset.numFeatures();
		
		// Generate exponentially distributed weights 
		// for each feature
		MathUtils.fillExponential(featureWeights);
		B.zero();
		
		if (dataset instanceof SparseColumnDataset) {
			// Iterate through non-zero values, weighting each one.
			// Use the row-pointers from the CRS matrix to
			// iterate directly over rows (i.e. individual features),
			// which allows us to modify the data directly
			CompRowMatrix CA = (CompRowMatrix) A;
			CompRowMatrix CB = (CompRowMatrix) B;
			// Writing dataB directly relies on B being a copy of A with the same row pointers, so
			// value indices line up.
			double[] dataA = CA.getData();
			double[] dataB = CB.getData();
			int[] rowPointerA = CA.getRowPointers();
			for (int featureIndex = 0; featureIndex < m; featureIndex++) {
				int low = rowPointerA[featureIndex];
				// Start one past the last value of this row,
				// so decrement before each access
				int valueIndex = rowPointerA[featureIndex+1];
				while (--valueIndex >= low) {
					dataB[valueIndex] = featureWeights[featureIndex]
							* dataA[valueIndex];
				}
			}
		} else {
			// Object-feature matrix, features along columns
			for (MatrixEntry e : A) {
				B.set(e.row(), e.column(), 
						featureWeights[e.column()] * e.get());
			}
		}
		// The clustering refers to weightedDataset, so it is transformed onto the original
		// dataset.
		Clustering clustering = baseClusterer.findClusters(weightedDataset);
		// Need to transform the clustering
		return ClusterUtils.transform(clustering, dataset);
	}
}
