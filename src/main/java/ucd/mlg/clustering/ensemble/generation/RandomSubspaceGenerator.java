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
import ucd.mlg.util.BoolArrays;

/**
 * A {@link Generator} that samples the subspace of features to generate
 * diversified {@link Clustering}s for use when creating a {@link ClusterEnsemble}.
 * Each new base clustering is calculated by applying a {@link Clusterer}
 * to a subspace of the original {@link Dataset}, then transforming that
 * clustering to refer to the original dataset.
 * 
 * For the time being, only base clusterings generated with {@link FixedKClusterer}
 * are supported.
 * 
 *
 */
public class RandomSubspaceGenerator extends IterativeGenerator {
	public static final double DEFAULT_SAMPLING_RATIO = 0.8;
	
	protected double samplingRatio;
	
	/**
	 * A holds the original values. B is a copy with the same structure, rewritten for each member.
	 * subspaceDataset wraps B, so the clusterer sees each rewrite.
	 */
	protected Matrix A;
	protected Dataset subspaceDataset;
	protected Matrix B;
	
	/**
	 * @param baseClusterer clusterer used to generate the base clusterings
	 * @param members number of base clusterings for the ensemble
	 * @param samplingRatio ratio of features to select for each subspace
	 */
	public RandomSubspaceGenerator(FixedKClusterer baseClusterer, int members,
			double samplingRatio) {
		super(baseClusterer, members);
		setSamplingRatio(samplingRatio);
	}

	/**
	 * @param baseClusterer clusterer used to generate the base clusterings
	 * @param members number of base clusterings for the ensemble
	 */
	public RandomSubspaceGenerator(FixedKClusterer baseClusterer, int members) {
		this(baseClusterer, members, DEFAULT_SAMPLING_RATIO);
	}

	/**
	 * @param baseClusterer clusterer used to generate the base clusterings
	 */
	public RandomSubspaceGenerator(FixedKClusterer baseClusterer) {
		this(baseClusterer, DEFAULT_MEMBERS, DEFAULT_SAMPLING_RATIO);
	}

	public void init(Dataset dataset) {
		super.init(dataset);
		
		// create a new matrix for calculating subspace selection efficiently
		if (dataset instanceof SparseColumnDataset) {
			// In the sparse case rows are features, so each feature's values sit contiguously
			// within one CompRowMatrix row.
			A = dataset.getFeatureObjectMatrix();
			// The copy keeps A's sparsity structure, so A's and B's data arrays line up index for
			// index.
			B = A.copy();
			subspaceDataset = new SparseColumnDataset((CompRowMatrix)B);
			
		} else {
			A = dataset.getObjectFeatureMatrix();
			B = A.copy();
			subspaceDataset = new MatrixDataset(B, true);
		}
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Generator#nextClustering()
	 */
	public Clustering nextClustering() throws ClusteringException {
		if (!hasNext())
			throw new NoSuchElementException();
		// Advanced before clustering, so a failing findClusters still uses up this member slot.
		currentMemberIndex++;

		// select feature mask
		int m = dataset.numFeatures();
		boolean[] featureMask = BoolArrays.sample(m, samplingRatio);

		// Clears the previous member's subspace. Only the selected features are copied back below.
		// Deselected features stay present as zeros rather than being removed.
		B.zero();

		int index;

		if (dataset instanceof SparseColumnDataset) {
			CompRowMatrix CA = (CompRowMatrix)A;
			CompRowMatrix CB = (CompRowMatrix)B;
			
			// get matrix data
			double[] dataA = CA.getData();
			double[] dataB = CB.getData();

			// copy data in use
			int[] rowPointerA = CA.getRowPointers();

			for (int featureIndex=0; featureIndex<m; featureIndex++) {
				if (featureMask[featureIndex]) {
					// Positions low to high-1 hold this feature's values. For example, pointers 4
					// and 7 cover positions 4, 5 and 6.
					int low = rowPointerA[featureIndex];
					int high = rowPointerA[featureIndex+1];
					// Iterates from high down to low. The order has no effect because each
					// position is copied independently.
					for (index=high; --index>=low; ) {
						dataB[index] = dataA[index];
					}
				}
			}

		} else {
			// copy values except those for deselected features
			for (MatrixEntry e : A) {
				// In the dense case the matrix is object-by-feature, so the column index is the
				// feature index.
				if (featureMask[e.column()])
					B.set(e.row(), e.column(), e.get());
			}
		}
		
		// calculate the clustering
		Clustering clustering = baseClusterer.findClusters(subspaceDataset);
		
		// transform to work with original dataset
		return ClusterUtils.transform(clustering, dataset);
	}

	public double getSamplingRatio() {
		return samplingRatio;
	}

	public void setSamplingRatio(double samplingRatio) {
		if (samplingRatio<=0 || samplingRatio>1) {
			throw new IllegalArgumentException("Invalid sampling ratio "+samplingRatio+
			". Ratio should be in the range (0,1]");
		}

		this.samplingRatio = samplingRatio;
	}
	
	public String toString() {
		return getClass().getSimpleName()+" (clusterer="+baseClusterer.getClass().getSimpleName()+
		" members="+members+" sampling="+samplingRatio+")";
	}

}
