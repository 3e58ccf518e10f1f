package ucd.mlg.clustering.hierarchical;

import java.util.ArrayList;
import java.util.HashMap;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.hierarchical.util.HardClusterNode;
import ucd.mlg.clustering.hierarchical.util.HardDendrogram;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.metrics.cluster.InterClusterMetric;
import ucd.mlg.util.DoubleArrays;
import ucd.mlg.util.IntArrays;
import ucd.mlg.util.Pair;

/**
 * Represents a fast agglomerative clustering algorithm. In each round, every node is assigned
 * a single best match based on the specified inter-cluster metric. If two nodes i and j are
 * both mutually best matches for each other then they are merged.
 */
public class FastAgglomerativeClusterer extends AgglomerativeClusterer
{
	/**
	 * Creates a new agglomerative clusterer.
	 * @param metric Inter-cluster metric.
	 */
	public FastAgglomerativeClusterer(final InterClusterMetric metric, final int K) {
		super(metric, K);
	}
	
	/**
	 * Creates a new agglomerative clusterer.
	 * @param metric Inter-cluster metric.
	 */
	public FastAgglomerativeClusterer(final InterClusterMetric metric) {
		super(metric);
	}
	
	// Agglomerate the list of clusters into a dendrogram tree.
	@Override
	protected HardDendrogram agglomerate(final Dataset dataset, final ArrayList<HardClusterNode> nodes)
		throws ClusteringException
	{
		int k = nodes.size();
		final int kstart = k;
		// Cache of pairwise similarities between clusters, indexed by global node index
		final DensePairwiseMatrix X = new DensePairwiseMatrix(kstart);
		// NOT_CACHED marks a similarity that has not been computed yet. Resetting an entry
		// to it later forces recomputation.
		MatrixUtils.fill(X, NOT_CACHED); // Initialize every element to the smallest possible value
		// Build a map for quick access
		final HashMap<HardClusterNode, Integer> nodeMap = new HashMap<HardClusterNode, Integer>();
		// X is indexed by these slots, not by list positions. List positions shift as nodes are
		// removed and appended.
		for (int i=0;i<k;i++) nodeMap.put(nodes.get(i), i);
		// Determine the minimum merge similarity score
		final double simMergeThreshold = (interClusterMetric.isSimilarity()
			? mergeThreshold : (1.0 / (1e-14 + mergeThreshold)));
		// Initialize the number of effective clusters
		this.effectiveK = (mergeThreshold != DEFAULT_MERGE_THRESHOLD ? k : getK());
		// Create the empty dendrogram
		final HardDendrogram dendro = new HardDendrogram(dataset);
		// Each round merges every mutual best pair, so k can drop by several per round. The last
		// two nodes are joined after the loop.
		while (k > 2) {
			// Determine the most similar cluster to each cluster in the list
			int[] best = IntArrays.create(k, -1);
			double[] maxSim = DoubleArrays.create(k, -Double.MAX_VALUE);
			for (int n1=0;n1<k;n1++) {
				final HardClusterNode node1 = nodes.get(n1);
				final int nn1 = nodeMap.get(node1);
				for (int n2=n1+1;n2<k;n2++) {
					final HardClusterNode node2 = nodes.get(n2);
					final int nn2 = nodeMap.get(node2);
					double sim = X.get(nn1, nn2);
					// Check if the similarity between these two nodes is available or not
					if (sim == NOT_CACHED) {
						sim = interClusterMetric.evaluate(node1.contents(), node2.contents());
						// Distances become similarities as 1/(1e-14+d). So d=0 gives 1e14 rather
						// than dividing by zero, and d=4 gives about 0.25. The threshold above
						// uses the same transform.
						if (!interClusterMetric.isSimilarity())
							sim = 1.0 / (1e-14 + sim);
						X.set(nn1, nn2, sim); // Store this similarity
					}
					// With >=, a tie goes to the partner scanned last.
					if (sim >= maxSim[n1]) {
						maxSim[n1] = sim;
						best[n1] = n2;
					}
					if (sim >= maxSim[n2]) {
						maxSim[n2] = sim;
						best[n2] = n1;
					}
				}
			}
			// Identify clusters which should be merged.
			final ArrayList<Pair<HardClusterNode,HardClusterNode>> pairs = new ArrayList<Pair<HardClusterNode,HardClusterNode>>();
			final ArrayList<Double> mergeSim = new ArrayList<Double>();
			// Run through each cluster and find its mutual best match
			for (int i=0;i<k;i++) {
				boolean found = false;
				final HardClusterNode node1 = nodes.get(i);
				for (int j=i+1;j<k;j++) {
					// Each node has a single best match, so it can appear in at most one pair per
					// round.
					if (best[i] == j && best[j] == i) {
						// Mutual best match
						final HardClusterNode node2 = nodes.get(j);
						pairs.add(new Pair<HardClusterNode, HardClusterNode>(node1,node2));
						mergeSim.add(maxSim[i]);
						found = true;
						break;
					}
				}
			}
			// Order the mergers by their similarity scores
			if (pairs.size() == 0)
				throw new ClusteringException("No merge selected. Unable to build complete hierarchy. Stopped merging at K="+k);
			// Pairs are merged in the order given by their sorted scores. That order decides which
			// merges happen before the loop stops at k == 2.
			final int[] mergeOrder = DoubleArrays.sortIndices(DoubleArrays.toArray(mergeSim), true);
			for (int m=0;m<pairs.size();m++) {
				final int o = mergeOrder[m];
				final Pair<HardClusterNode,HardClusterNode> pair = pairs.get(o);
				final HardClusterNode node1 = pair.getFirst();
				final HardClusterNode node2 = pair.getSecond();
				final int nn1 = nodeMap.get(node1);
				final int nn2 = nodeMap.get(node2);			
				// The pairs hold node references, so stale positions in best do not matter here.
				// The merged node is appended at the end of the list.
				nodes.remove(node1);
				nodes.remove(node2);
				final HardClusterNode mergedNode = dendro.merge(node1, node2);
				mergedNode.setScore(mergeSim.get(o));
				nodes.add(mergedNode);
				// The merged node takes over slot nn1. Slot nn2 is never reused.
				nodeMap.put(mergedNode, nn1);
				// Update the similarity matrix by removing the entries of either of the merged clusters.
				// Since we just identified a single best cluster match for each node, the same node will
				// not be used in more than one mutual best match.
				for (int i=0;i<kstart;i++) {
					// Clearing both slots makes the next round recompute the merged node's
					// similarity to every other node.
					X.set(i,nn1,NOT_CACHED);
					X.set(i,nn2,NOT_CACHED);
				}
				k--; // Decrement the number of clusters
				// Check if the effective K value can be updated
				if (mergeThreshold != DEFAULT_MERGE_THRESHOLD && mergeSim.get(o) >= simMergeThreshold)
					effectiveK = k;
				if (debug && k < 12)
					System.out.printf("K=%d: Merging [%d,%d]=%.2f\n", k, nn1, nn2, mergeSim.get(o));
				// Stops here even if mutual pairs remain, leaving exactly two nodes for the final
				// merge.
				if (k == 2) break; // Build dendrogram without warning
			}
		}
		// Merge the final 2 nodes together
		final HardClusterNode node1 = nodes.get(0);
		final HardClusterNode node2 = nodes.get(1);
		final int nn1 = nodeMap.get(node1);
		final int nn2 = nodeMap.get(node2);
		double sim = X.get(nn1, nn2);
		if (sim == NOT_CACHED) {
			sim = interClusterMetric.evaluate(node1.contents(), node2.contents());
			if (!interClusterMetric.isSimilarity())
				sim = 1.0 / (1e-14 + sim);
		}
		final HardClusterNode mergedNode = dendro.merge(nodes.get(0),nodes.get(1));
		mergedNode.setScore(sim);
		return dendro;
	}
}
