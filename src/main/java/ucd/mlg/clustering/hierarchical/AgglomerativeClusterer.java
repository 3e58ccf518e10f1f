package ucd.mlg.clustering.hierarchical;

import java.util.ArrayList;
import java.util.HashMap;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.FixedKClusterer;
import ucd.mlg.clustering.capability.SamplingClusterer;
import ucd.mlg.clustering.hierarchical.util.HardClusterNode;
import ucd.mlg.clustering.hierarchical.util.HardDendrogram;
import ucd.mlg.clustering.hierarchical.util.LeafClusterNode;
import ucd.mlg.clustering.util.SamplingDelegate;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.metrics.cluster.InterClusterMetric;
import ucd.mlg.util.BoolArrays;

/**
 * Bottom-up agglomerative clusterer. 
 * Agglomerative (bottom-up) hierarchical clustering initializes a set of 
 * leaf nodes, each containing one data object, and at each iteration links 
 * the two <i>most similar</i> clusters into a new root node. The new cluster 
 * is then added to the set of clusters to be considered at the next 
 * iteration. The process stops when two clusters are left. A binary 
 * dendrogram is thus obtained. <br/>
 * Some inter-cluster metric is necessary in order to determine the two
 * most "similar" (or least "distant").<br/>
 * 
 *
 */
public class AgglomerativeClusterer implements FixedKClusterer, SamplingClusterer {

	// --- static variables
	protected static final int DEFAULT_K = 2;
	/**
	 * Marks an empty cache cell. A real score equal to this value would be recomputed on every
	 * lookup.
	 */
	protected static final double NOT_CACHED = -1*Double.MAX_VALUE;

	/** Default value for merge threshold (disabled) */
	protected static final double DEFAULT_MERGE_THRESHOLD = -1*Double.MAX_VALUE;
	

	// --- member variables
	/** Number of clusters that the final result must have */
	protected int k;

	/**
	 *  *Actual* number of clusters in the dendrogram returned by 
	 *  findClusters(...) 
	 */
	protected int effectiveK;
	
	/** Threshold value for merging clusters.
	 * Merges with score below this value do not reduce the effective number of clusters. */
	protected double mergeThreshold = DEFAULT_MERGE_THRESHOLD;

	/**
	 * Metric employed to assess cluster similarity
	 */
	protected InterClusterMetric interClusterMetric;
	
	/** Sampling delegate */
	protected SamplingDelegate dSampling = new SamplingDelegate();
	
	/** If set to true, displays progress to standard output */
	protected boolean debug = false;
	

	// --- constructors

	public AgglomerativeClusterer(InterClusterMetric interClusterMetric, int k) {
		setK(k);
		this.interClusterMetric = interClusterMetric;
	}
	
	public AgglomerativeClusterer(InterClusterMetric interClusterMetric) {
		this(interClusterMetric, DEFAULT_K);
	}
	
	
	// --- methods
	
	public HardDendrogram buildDendrogram(Dataset dataset) throws ClusteringException {
		dSampling.checkMask(dataset);

		int n = dataset.size();
		
		// selection of objects to consider / mask
		boolean[] mask = getMask();
		int activeCount = (mask == null) ? n : BoolArrays.count(mask, true);
		
		// create leaf clusters
		ArrayList<HardClusterNode> nodes = new ArrayList<HardClusterNode>(activeCount);

		for(int obIndex=0; obIndex < n; obIndex++) {
			if(mask==null || mask[obIndex]) {
				// The leaf id is the object index, which stays the index into the dataset even
				// when a mask skips objects.
				LeafClusterNode node = new LeafClusterNode(Integer.toString(obIndex));
				node.add(obIndex);
				nodes.add(node);
			}
		}
		
		return agglomerate(dataset, nodes);
	}
	
	public HardClustering findClusters(Dataset dataset) throws ClusteringException {
		HardDendrogram dendrogram = buildDendrogram(dataset);
		
		// The merge threshold can only raise the number of clusters above k, never lower it.
		return dendrogram.buildClustering(Math.max(effectiveK, getK()));
	}

	protected HardDendrogram agglomerate(Dataset dataset, ArrayList<HardClusterNode> nodes) throws ClusteringException {

		
		// initialize data structures
		int currentK = nodes.size();
		// Cache cells are indexed by a node's slot in nodeMap, not by its position in nodes, which
		// shifts as nodes are removed. Slots range over the initial leaf count.
		final int globalCount = currentK;
		DensePairwiseMatrix X = new DensePairwiseMatrix(globalCount);
		MatrixUtils.fill(X, NOT_CACHED);
		
		// maps to cluster indexes
		HashMap<HardClusterNode, Integer> nodeMap = new HashMap<HardClusterNode,Integer>();
		for(int nodeIndex=0;nodeIndex<currentK;nodeIndex++) {
			nodeMap.put(nodes.get(nodeIndex), nodeIndex);
		}
		
		// --- build dendrogram
		// if merge threshold is set, it determines the effective number of clusters
		double simMergeThreshold = interClusterMetric.isSimilarity() ? mergeThreshold : 1/(1e-14+mergeThreshold);
		// With a threshold set, effectiveK starts at the leaf count and falls only with merges
		// scoring at least the threshold. For distance metrics the threshold is converted the same
		// way as the scores.
		effectiveK = (mergeThreshold!=DEFAULT_MERGE_THRESHOLD) ? currentK : getK();

		HardDendrogram dendrogram = new HardDendrogram(dataset);
		// This stops at two clusters, and the last pair is linked to the root after the loop. It
		// needs at least two active objects, since that step reads nodes.get(0) and nodes.get(1).
		while(currentK > 2) {
			// index the two most similar objects
			HardClusterNode best1=null, best2=null;
			int best1Index=-1, best2Index=-1;
			double maxSim = -1*Double.MAX_VALUE;
			
			for(int remainingIndex1=0; remainingIndex1 < currentK; remainingIndex1++) {
				HardClusterNode cluster1 = nodes.get(remainingIndex1);
				int index1 = nodeMap.get(cluster1);
				for(int remainingIndex2=remainingIndex1+1; remainingIndex2 < currentK; remainingIndex2++) {
					HardClusterNode cluster2 = nodes.get(remainingIndex2);
					int index2 = nodeMap.get(cluster2);
					
					// lookup or compute and cache evaluation
					double sim = X.get(index1, index2);
					if(sim == NOT_CACHED) {
						sim = interClusterMetric.evaluate(cluster1.contents(), cluster2.contents());
						// Distances become similarities so the loop always maximises, and smaller
						// distances score higher, e.g. 0.5 gives about 2.0. The 1e-14 keeps a zero
						// distance finite at 1e14.
						if(!interClusterMetric.isSimilarity())
							sim = 1/(1e-14+sim);
						X.set(index1, index2, sim);
					}
					
					// update best candidate
					if(sim >= maxSim) {
						maxSim = sim;
						best1Index = index1;
						best2Index = index2;
						best1 = cluster1;
						best2 = cluster2;
					}
				}
			}
			
			// Reached only when every candidate score is NaN or negative infinity.
			if(best1==null)
				throw new ClusteringException(
						"No merge selected. Unable to build complete hierarchy. " +
						"Stopped merging at K="+currentK);
			
			nodes.remove(best1);
			nodes.remove(best2);
			
			HardClusterNode mergedNode = dendrogram.merge(best1, best2);
			mergedNode.setScore(maxSim);
			nodes.add(mergedNode);
			
			// The merged node takes over best1's cache slot, and best2's slot is never looked up
			// again.
			nodeMap.put(mergedNode, best1Index);
			
			if(debug) {
				System.out.printf("currentK=%d: %s <- (%s,%s)=%.3f\n",
					currentK, mergedNode.getId(), best1.getId(), best2.getId(), mergedNode.getScore());
			}
			
			// reinitialize cache for merged clusters
			for(int globalIndex=0; globalIndex < globalCount; globalIndex++) {
				X.set(globalIndex, best1Index, NOT_CACHED);
				X.set(globalIndex, best2Index, NOT_CACHED);
			}

			currentK--;
			// effectiveK follows currentK only while merges reach the threshold. When the
			// threshold is disabled, effectiveK stays at getK().
			if(mergeThreshold!=DEFAULT_MERGE_THRESHOLD && maxSim >= simMergeThreshold)
				effectiveK = currentK;
		}
		
		// link the remaining two clusters
		double rootSim = X.get(nodeMap.get(nodes.get(0)), nodeMap.get(nodes.get(1)));
		if(rootSim == NOT_CACHED) {
			rootSim = interClusterMetric.evaluate(nodes.get(0).contents(), nodes.get(1).contents());
			if(!interClusterMetric.isSimilarity())
				rootSim = 1/(1e-14+rootSim);
		}
		
		HardClusterNode root = dendrogram.merge(nodes.get(0), nodes.get(1));
		root.setScore(rootSim);
		
		if(debug) {
			System.out.printf("currentK=%d: %s <- (%s,%s)=%.3f\n",
					currentK, root.getId(),
					nodes.get(0).getId(), nodes.get(1).getId(),
					root.getScore());
		}
		if(debug)
			System.out.printf("CurrentK=%d EffectiveK=%d WantedK=%d\n",
					currentK, effectiveK, getK());
		return dendrogram;
	}
	
	
	// --- accessor methods

	public int getK() {
		return k;
	}

	public void setK(int k) {
		if(k < 2)
			throw new IllegalArgumentException(
				"Invalid value for k: "+k+
				". Number of clusters should be greater than one.");
		this.k = k;
	}

	public InterClusterMetric getInterClusterMetric() {
		return interClusterMetric;
	}

	public void setInterClusterMetric(InterClusterMetric interClusterMetric) {
		this.interClusterMetric = interClusterMetric;
	}

	public void setMask(boolean[] mask) {
		dSampling.setMask(mask);
	}

	public boolean[] getMask() {
		return dSampling.getMask();
	}

	public double getMergeThreshold() {
		return mergeThreshold;
	}

	public void setMergeThreshold(double mergeThreshold) {
		this.mergeThreshold = mergeThreshold;
	}
	
	// --- inherited methods
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" (k="+getK()+
			" metric="+interClusterMetric+")";
	}
}
