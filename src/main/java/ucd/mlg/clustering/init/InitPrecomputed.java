package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.Embedding;

/**
 * A <tt>CentroidInitialization</tt> heuristic that simply takes a pre-computed
 * (or specified) clustering and uses it as an initial clustering (i.e. seeds the
 * clustering process with an existing clustering).
 * 
 */
public class InitPrecomputed implements CentroidInitialization {
	/***************************************************************************
	 * MEMBER VARIABLES
	 **************************************************************************/

	/** The prior clustering which is used as a seed. */
	private Clustering priorClustering;

	/***************************************************************************
	 * CONSTRUCTORS
	 **************************************************************************/

	/**
	 * Creates a new <tt>InitPrecomputed</tt> object.
	 * 
	 * @param priorClustering
	 *            the prior clustering which is used as a seed.
	 */
	public InitPrecomputed(Clustering priorClustering) {
		// The prior clustering is held by reference, not copied.
		this.priorClustering = priorClustering;
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ucd.mlg.clustering.init.ClusterInitialization#selectClusters(ucd.mlg.
	 * core.data.Dataset, int)
	 */
	@Override
	public Clustering selectClusters(Dataset dataset, int k) {

		// If the prior clustering has a different dataset there is a problem
		if (dataset != priorClustering.getDataset()
				&& !(dataset instanceof Embedding && ((Embedding) dataset)
						.getOriginalDataset() == priorClustering.getDataset())) {
			// Accept either the very same dataset object or an Embedding whose original is that
			// object. These are reference comparisons, so an equal but distinct dataset is
			// rejected.
			throw new IllegalArgumentException(
					"Specified dataset is different from data on which prior clustering was generated.");
		}

		// If the number of clusters specified is not same as prior, there is a problem
		if (k != priorClustering.size()) {
			// k must match the prior's cluster count exactly; no merging or splitting is
			// attempted.
			throw new IllegalArgumentException(
					"Specified number of clusters is different from number of clusters in the prior clustering.");
		}

		// A copy is returned each time, so every call starts from the prior clustering instead of
		// handing the prior itself out. For an Embedding the copy is bound to the embedding.
		if (dataset != priorClustering.getDataset()) {
			return ClusterUtils.transform(priorClustering.copy(), dataset);
		}
		return priorClustering.copy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ucd.mlg.clustering.init.CentroidInitialization#selectCentroids(ucd.mlg.
	 * core.data.Dataset, int)
	 */
	@Override
	public DenseVector[] selectCentroids(Dataset dataset, int k) {

		// If the prior clustering has a different dataset there is a problem
		if (dataset != priorClustering.getDataset()) {
			// Unlike selectClusters, an Embedding of the prior's dataset is rejected here; only
			// the identical dataset reference passes.
			throw new IllegalArgumentException(
					"Specified dataset is different from data on which prior clustering was generated.");
		}

		// If the number of clusters specified is not same as prior, there is a problem
		if (k != priorClustering.size()) {
			throw new IllegalArgumentException(
					"Specified number of clusters is different from number of clusters in the prior clustering.");
		}

		// Centroids come from the prior clustering's assignments.
		return ClusterUtils.buildCentroids(getPriorClustering());
	}

	/**
	 * Returns the prior clustering for this initialization.
	 * 
	 * @return the prior clustering for this initialization.
	 */
	public Clustering getPriorClustering() {
		return priorClustering;
	}

	/**
	 * Sets the prior clustering for this initialization.
	 * 
	 * @param priorClustering
	 *            the prior clustering for this initialization.
	 */
	public void setPriorClustering(Clustering priorClustering) {
		this.priorClustering = priorClustering;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
