package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.math.MathUtils;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.util.DoubleArrays;

/**
 * An implementation of the furthest-first heuristic for selecting seed documents.
 * This class is closely related to the InitFurthestFirst class but uses a
 * precomputed similarity matrix.
 * 
 */
public class InitPairwiseFurthestFirst extends BaseInitFurthestFirst
		implements CentroidInitialization {
	/***************************************************************************
	 * MEMBER VARIABLES
	 **************************************************************************/

	/** Similarity matrix for pre-computed similarity scores. */
	protected PairwiseMatrix S;

	/***************************************************************************
	 * CONSTRUCTORS
	 **************************************************************************/

	/**
	 * Creates a new <tt>InitPairwiseFurthestFirst</tt> object.
	 * 
	 * @param S
	 *            similarity matrix.
	 * @param firstSeedType
	 *            the method of choosing which object will be picked as the first
	 *            centroid.
	 * 
	 * @param applySampling
	 *            whether or not to sample the document space.
	 */
	public InitPairwiseFurthestFirst(PairwiseMatrix S, FirstSeedType firstSeedType,
			boolean applySampling) {

		// The matrix is kept by reference and read again on every selection call, so replacing it
		// through setSimilarityMatrix affects later calls.
		this.S = S;
		this.firstSeedType = firstSeedType;
		this.applySampling = applySampling;
	}

	/**
	 * Creates a new <tt>InitPairwiseFurthestFirst</tt> object.
	 * 
	 * @param S
	 *            similarity matrix.
	 * @param firstSeedType
	 *            the method of choosing which object will be picked as the first
	 *            centroid.
	 */
	public InitPairwiseFurthestFirst(PairwiseMatrix S, FirstSeedType firstSeedType) {
		this(S, firstSeedType, false);
	}

	/**
	 * Creates a new <tt>InitPairwiseFurthestFirst</tt> object the default first
	 * centroid selection method.
	 * 
	 * @param S
	 *            similarity matrix.
	 */
	public InitPairwiseFurthestFirst(PairwiseMatrix S) {
		this(S, DEFAULT_FIRST_CENTROID, false);
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	/**
	 * Returns the indices of the objects selected as seeds.
	 */
	public int[] selectRepresentatives(Dataset dataset, int k) {
		// Each call runs the selection afresh; with a random first seed, two calls can return
		// different indices.
		return selectSeeds(dataset, S, k);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ucd.mlg.clustering.init.CentroidInitialization
	 * #selectCentroids(ucd.mlg.core.data.Dataset, int)
	 */
	@Override
	public DenseVector[] selectCentroids(Dataset dataset, int k) {

		// Obtain the initial indices of the seeds
		int[] seedIndices = selectSeeds(dataset, S, k);

		// Build the seed clusters
		DenseVector[] seeds = new DenseVector[k];

		// Use the initial objects as centroids
		for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			// Each centroid is a new vector built from the chosen object. This requires
			// selectSeeds to return at least k indices, otherwise the array access throws.
			seeds[clusterIndex] = new DenseVector(dataset.getObject(seedIndices[clusterIndex]));
		}

		return seeds;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * ucd.mlg.clustering.init.ClusterInitialization#selectClusters(ucd.mlg.
	 * core.data.Dataset, int)
	 */
	@Override
	public HardClustering selectClusters(Dataset dataset, int k) {

		// Select the seeds
		int[] seeds = selectSeeds(dataset, S, k);

		// And build the initial clustering
		HardClustering clustering = new HardClustering(dataset, k);
		for (int i = 0; i < seeds.length; i++) {

			// Only the seed objects are assigned: seed i goes to cluster i, and every other object
			// is left as the new clustering holds it.
			clustering.assign(seeds[i], i);
		}
		return clustering;
	}

	/**
	 * Helper routine that returns the index of the first seed object, depending on
	 * which method we choose.
	 * 
	 * @param dataset
	 *            the dataset which is being clustered.
	 * @param S
	 *            similarity matrix for pre-computed similarity scores.
	 * @return the index of the first selected seed.
	 */
	@Override
	protected int getFirstSeedIndex(Dataset dataset, PairwiseMatrix S,
			boolean[] unavailable) {

		// n is used only by the random branch, which draws indices in [0, n).
		int n = dataset.size();

		/*
		 * Using the selected method, determine the first centroid in the set
		 */
		switch (firstSeedType) {

			/*
			 * Select the document with maximum norm to be the first centroid
			 */
			case MAX_NORM: {

				// get L2 norms of each document
				double[] norms = MatrixStats.rowL2Norms(S);

				// Rank the objects by their norms
				int[] sortedIndices = DoubleArrays.sortIndices(norms);

				// Find the first selected object
				for (int obIndex : sortedIndices) {

					// Walk the ranking and take the first object not already marked unavailable.
					if (!unavailable[obIndex]) {

						return obIndex;
					}
				}
				// -1 means every object is unavailable, and callers must handle it.
				return -1;
			}

			// The medoid ignores the unavailable flags, so the returned index may already be
			// marked unavailable.
			case MEDIAN: {

				// Use the medoid of the similarity matrix
				return DataUtils.getMedoidIndex(S);
			}

			default: {

				// Pick a random document and use it as the first centroid
				int seedIndex;
				// Draw until an available index comes up. This never ends if all n objects are
				// unavailable, and it slows as fewer remain.
				do {

					seedIndex = MathUtils.randomInt(n);
				} while (unavailable[seedIndex]);

				return seedIndex;
			}
		}
	}

	/**
	 * Sets the similarity matrix for the object in the dataset.
	 * 
	 * @param S
	 *            similarity matrix.
	 */
	public void setSimilarityMatrix(PairwiseMatrix S) {
		this.S = S;
	}

	/**
	 * Returns the similarity matrix for the object in the dataset.
	 * 
	 * @return similarity matrix.
	 */
	public PairwiseMatrix getSimilarityMatrix() {
		return S;
	}
}
