package ucd.mlg.clustering.hierarchical;

import java.util.ArrayList;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.init.ClusterInitialization;
import ucd.mlg.clustering.init.InitPrecomputed;
import ucd.mlg.clustering.partitional.KMeans;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.math.MathUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.similarity.SimilarityMetric;
import ucd.mlg.util.BoolArrays;
import ucd.mlg.util.DoubleArrays;
import ucd.mlg.util.IntArrays;

/**
 * Bisecting K-Means.
 * Bisecting K-Means is an hierarchical algorithm post-processing K-Means with
 * fixed K=2 to split one of the previous clusters. The split is not
 * deterministic but seeded using the initialization strategy used
 * by the parent clusterer, or randomly if none is set. <br/>
 * At each iteration, the cluster to split can be selected using two different
 * criteria:
 *  1. The cluster with the largest size;
 *  2. The cluster with the lowest average pair-wise similarity;
 * 
 */
public class BisectingKMeans extends KMeans {

	// --- static variables
	/** Default cluster selection criterion: min average similarity. */
	public static final ClusterSelection DEFAULT_CLUSTER_SELECTION = ClusterSelection.AVGSIM;
	/** Default number of trials at each bisection */
	public static final int DEFAULT_TRIALS = 20;

	public static enum ClusterSelection {SIZE, AVGSIM};

	
	// --- member variables
	protected ClusterSelection clusterSelection = DEFAULT_CLUSTER_SELECTION;
	protected int trials = DEFAULT_TRIALS;
	

	// --- constructors
	
	public BisectingKMeans(SimilarityMetric metric, int k,
			ClusterSelection clusterSelection) {
		super(metric, k);
		this.clusterSelection = clusterSelection;
	}

	public BisectingKMeans(SimilarityMetric metric, int k) {
		this(metric, k, DEFAULT_CLUSTER_SELECTION);
	}

	public BisectingKMeans(SimilarityMetric metric) {
		this(metric, DEFAULT_K);
	}
	
	public BisectingKMeans(int k) {
		this(DataUtils.getDefaultSimilarityMetric(), k);
	}

	public BisectingKMeans() {
		this(DEFAULT_K);
	}
	
	
	// --- methods

	public HardClustering findClusters(Dataset dataset)
			throws ClusteringException {
		
		int n = dataset.size();

		// Similarities are computed once for the whole dataset and reused to score every trial.
		PairwiseMatrix S = metric.buildSimilarityMatrix(dataset);
		
		ArrayList<boolean[]> clusterMemberships = new ArrayList<boolean[]>(k);
		ArrayList<Integer> clusterSizes = new ArrayList<Integer>(k);
		ArrayList<Double> clusterEvaluations = new ArrayList<Double>(k);

		int targetK = k, totalLastIterationCount = 0;
		boolean[] originalMask = getMask();				// previous selection mask
		ClusterInitialization origInitStrategy = getInitStrategy();	// previous initialization strategy

		// The inherited K-Means runs with k=2 for each bisection. k, the mask and the init
		// strategy are overwritten while splitting and restored after the loop.
		k = 2;
		// background data
		if(originalMask != null) {
			clusterMemberships.add(BoolArrays.copy(originalMask));
			clusterSizes.add(BoolArrays.count(originalMask, true));
		}
		else {
			clusterMemberships.add(BoolArrays.create(n, true));
			clusterSizes.add(n);
		}

		// bisect clusters until max number of clusters is reached
		while (clusterMemberships.size() < targetK) {
			// select cluster to bisect
			int splitClusterIndex = 0;
			
			// The first pass has one cluster and no evaluations yet, so index 0 is split and the
			// evaluation removal below is skipped.
			if(clusterMemberships.size() > 1) {
				// SIZE splits the largest cluster, and AVGSIM splits the one with the lowest
				// average similarity. Both rely on the three lists staying aligned by index.
				switch (clusterSelection) {
					case SIZE:
						splitClusterIndex = IntArrays.maxIndex(IntArrays.toArray(clusterSizes));
						break;

					case AVGSIM:
					default:
						splitClusterIndex = DoubleArrays.minIndex(DoubleArrays.toArray(clusterEvaluations));
				}
			}

			// The chosen cluster becomes the mask, so the binary run only sees its objects.
			setMask(clusterMemberships.remove(splitClusterIndex));			
			clusterSizes.remove(splitClusterIndex);
			if(clusterEvaluations.size() > 0)
				clusterEvaluations.remove(splitClusterIndex);
			
			// select random seeds and bisect
			double bestEval=-1*Double.MAX_VALUE;
			HardClustering bestBisection = null;
			double[] bestBisectionEvaluations = null;
			int bestLastIterationCount=0;
			
			// Needs trials of at least 1, otherwise bestBisection is still null when read below.
			for(int trialIndex=0; trialIndex<trials; trialIndex++) {
				// 1) initialization with respect to selection mask
				boolean[] mask = getMask();

				HardClustering bisection;
				if(origInitStrategy == null) {
					// random seed
					int[] membership = new int[n];

					// Masked objects get cluster 0 or 1 at random, and the others get -1 and stay
					// unassigned.
					for(int obIndex=0; obIndex < n; obIndex++)
						membership[obIndex] = mask[obIndex] ? MathUtils.randomInt(2) : -1; 
					
					bisection = new HardClustering(dataset, 2, membership);
				}
				else {
					bisection = ClusterUtils.toHardClustering(
							origInitStrategy.selectClusters(dataset, 2));
				}
				
				// 2) binary K-Means
				setInitStrategy(new InitPrecomputed(bisection));
				bisection = super.findClusters(dataset);
				
				double[] bisectionClusterEvaluations = evaluateAverageSim(S, bisection);
				double bisectionEvaluation = bisection.hasEmpty() ? -Double.MAX_VALUE : DoubleArrays.sum(bisectionClusterEvaluations); 
					
				// 3) update best bisection
				if(bisectionEvaluation > bestEval || bestBisection == null) {
					bestEval = bisectionEvaluation;
					
					bestBisection = bisection;
					bestBisectionEvaluations = bisectionClusterEvaluations;
					bestLastIterationCount = getLastIterationCount();
				}
			}	// trials loop

						
			// Only the winning trial's iterations count toward the reported total.
			totalLastIterationCount += bestLastIterationCount;
			
			// back to generic K prepare K-Means run
			boolean [][] clusterMasks = new boolean[2][n];
			int[] membership = bestBisection.getMembership();
			for(int obIndex=0; obIndex<n; obIndex++) {
				// -1 marks objects outside the cluster being split.
				if(membership[obIndex] == -1)
					continue;
				
				clusterMasks[membership[obIndex]][obIndex] = true;
			}
			
			// Both halves are appended in the same order to memberships, sizes and evaluations,
			// keeping the three lists parallel.
			clusterMemberships.add(clusterMasks[0]);
			clusterMemberships.add(clusterMasks[1]);
			clusterSizes.add(bestBisection.getClusterSize(0));
			clusterSizes.add(bestBisection.getClusterSize(1));
			clusterEvaluations.add(bestBisectionEvaluations[0]);
			clusterEvaluations.add(bestBisectionEvaluations[1]);
		}	// main bisection loop

		// restore old settings
		k = targetK;
		setMask(originalMask);
		setInitStrategy(origInitStrategy);
		dIterative.setLastIterationCount(totalLastIterationCount);
		
		// build clustering and finalize clustering
		HardClustering finalClustering = new HardClustering(dataset, k);

		// Cluster numbers follow list order. Objects outside the original mask are assigned to no
		// cluster.
		for(int clusterIndex=0; clusterIndex < k; clusterIndex++) {
			boolean[] clusterMask = clusterMemberships.get(clusterIndex);
			for(int obIndex=0; obIndex < n; obIndex++)
				if(clusterMask[obIndex])
					finalClustering.assign(obIndex, clusterIndex);
		}

		return finalClustering;
	}
	
	/**
	 * Evaluate average pair-wise similarity of a binary clustering.
	 * @param S Pair-wise similarity matrix
	 * @param bisection Binary clustering instance
	 * @return Array of length 2 with the average cluster similarity.
	 */
	protected double[] evaluateAverageSim(PairwiseMatrix S, HardClustering bisection) {
		int[] membership = bisection.getMembership();
		int[] clusterSizes = bisection.getClusterSizes();
		int n = membership.length;
		
		double[] clusterEval = new double[2];

		for(int obIndex1=0; obIndex1<n; obIndex1++) {
			if(membership[obIndex1] == -1)
				continue;

			// All ordered pairs, obIndex1 == obIndex2 included, are summed, matching the
			// normalisation below by size squared. A singleton scores its self-similarity.
			for(int obIndex2=0; obIndex2 < n; obIndex2++) {
				if(membership[obIndex2] == membership[obIndex1])
					clusterEval[membership[obIndex2]] += S.get(obIndex1, obIndex2);
			}
		}

		// filter by the size of cluster
		clusterEval[0] = (clusterSizes[0] != 0) ? 
				clusterEval[0]/(clusterSizes[0]*clusterSizes[0]) : Double.MAX_VALUE;
		// An empty half scores MAX_VALUE, so AVGSIM picks it for splitting only after every
		// non-empty cluster.
		clusterEval[1] = (clusterSizes[1] != 0) ? 
				clusterEval[1]/(clusterSizes[1]*clusterSizes[1]) : Double.MAX_VALUE;

		return clusterEval;
	}
	
	
	// --- accessor methods

	public ClusterSelection getClusterSelection() {
		return clusterSelection;
	}

	public void setClusterSelection(ClusterSelection clusterSelection) {
		this.clusterSelection = clusterSelection;
	}

	public int getTrials() {
		return trials;
	}

	public void setTrials(int trials) {
		this.trials = trials;
	}


	/**
	 * {@inheritDoc} <br/>
	 * <i>BisectingKMeans (k=[k] trials=[trials] split=[clusterSelection.toString().toLowerCase()])</i>
	 */
	public String toString() {
		return getClass().getSimpleName()+" (k="+k+" trials="+trials+
				" split="+clusterSelection.toString().toLowerCase()+")";
	}

}
