package ucd.mlg.clustering.hierarchical;

import java.util.ArrayList;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.hierarchical.util.HardClusterNode;
import ucd.mlg.clustering.hierarchical.util.HardDendrogram;
import ucd.mlg.clustering.hierarchical.util.LeafClusterNode;
import ucd.mlg.clustering.init.InitPrecomputed;
import ucd.mlg.clustering.partitional.KMeans;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.math.MathUtils;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.metrics.cluster.InterClusterMetric;
import ucd.mlg.metrics.cluster.InterClusterSimilarity;
import ucd.mlg.metrics.cluster.Linkage;
import ucd.mlg.metrics.similarity.CosineSimilarity;
import ucd.mlg.util.BoolArrays;

/**
 * This class represents the Buckshot clustering algorithm. A random sample of roughly
 * sqrt(n) objects is clustered agglomeratively, and the resulting clustering is used to
 * seed k-means on the full dataset.
 */
public class BuckshotClusterer extends AgglomerativeClusterer
{
	/**
	 * Constructs a clusterer using the specified inter-cluster metric.
	 * @param metric Inter-cluster metric.
	 */
	public BuckshotClusterer(final InterClusterMetric metric, final int K) {
		// Delegates to the superclass with the given metric and target cluster count K.
		super(metric, K);
	}
	
	/**
	 * Creates a new clusterer.
	 */
	public BuckshotClusterer(final DensePairwiseMatrix S, final int K) {
		// Uses average linkage over the pairwise matrix S.
		this(new InterClusterSimilarity(S, Linkage.AVERAGE), K);
	}
	
	/**
	 * Constructs a clusterer using the specified inter-cluster metric.
	 * @param metric Inter-cluster metric.
	 */
	public BuckshotClusterer(final InterClusterMetric metric) {
		super(metric);
	}
	
	/**
	 * Creates a new clusterer.
	 */
	public BuckshotClusterer(final DensePairwiseMatrix S) {
		// The target cluster count defaults to 2.
		this(S, DEFAULT_K);
	}

	// Build a dendrogram from a random sample of the specified dataset.
	@Override
	public HardDendrogram buildDendrogram(final Dataset dataset)
		throws ClusteringException
	{
		dSampling.checkMask(dataset); // Check the mask
		final int n = dataset.size();
		final boolean[] mask = getMask();
		final int active = (mask == null ? n : BoolArrays.count(mask, true));
		// The sample size is the floor of the square root of the active count, raised to at least K
		// but never above the active count. For example, 1000 active objects give 31 sampled leaves
		// when K is at most 31, and 0 active objects give none.
		final int requiredCount = Math.min(active, Math.max(getK(), (int)Math.sqrt(active)));
		final ArrayList<HardClusterNode> nodes = new ArrayList<HardClusterNode>(requiredCount+1);
		final boolean[] selected = new boolean[n];
		// Randomly select a subset of objects with size O(sqrt(n)).
		for (int i=0;i<requiredCount;i++) {
			int obIndex = -1;
			// Redraws until the index is neither already selected nor held out by the mask. This
			// loop only ends if at least requiredCount indices qualify.
			do {
				obIndex = MathUtils.randomInt(n);
			} while (selected[obIndex] || (mask != null && !mask[obIndex]));
			selected[obIndex] = true; // Mark this object as already selected
			// Leaf ids are N1, N2, ... in the order the objects were drawn.
			final LeafClusterNode node = new LeafClusterNode("N"+(nodes.size()+1));
			node.add(obIndex); // Create a leaf node just containing this object
			nodes.add(node);
		}
		return agglomerate(dataset, nodes);
	}
	
	@Override
	public HardClustering findClusters(Dataset dataset) throws ClusteringException {
		final HardDendrogram dendro = buildDendrogram(dataset);
		// The sample dendrogram is cut at getK() clusters, and that partition seeds k-means with
		// cosine similarity on the objects that the mask keeps.
		final HardClustering init = dendro.buildClustering(getK());
		final KMeans km = new KMeans(new CosineSimilarity(), k);
		km.setInitStrategy(new InitPrecomputed(init));
		km.setMask(getMask());
		return km.findClusters(dataset);
	}
}
