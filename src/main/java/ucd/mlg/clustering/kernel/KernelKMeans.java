package ucd.mlg.clustering.kernel;

import java.util.Arrays;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.KernelClusterer;
import ucd.mlg.clustering.capability.PredictiveSamplingClusterer;
import ucd.mlg.clustering.capability.WeightedClusterer;
import ucd.mlg.clustering.util.AbstractIterativeClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.clustering.util.PredictiveSamplingDelegate;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.kernel.KernelFunction;

/**
 * Kernel kmeans implemenation.
 */
public class KernelKMeans extends AbstractIterativeClusterer implements KernelClusterer, PredictiveSamplingClusterer, WeightedClusterer {

	/**
	 * Default number of ping-pong iterations needed to signify that the clustering algorithm has become caught in
	 * an endless loop.
	 */
	final static int DEFAULT_MAX_PING_PONG_ITERATIONS = 5;	

	/**
	 * Delegate for handling the masked samples and predictive sampling functionality.
	 */
	protected PredictiveSamplingDelegate dSampling = new PredictiveSamplingDelegate();
	
	/**
	 * Changing it through setKernel discards the cached matrix K.
	 */
	protected KernelFunction kernel;

	protected int maxPingPongIterations;

	/**
	 * A dense copy of the kernel matrix, built on first use and cleared by reset().
	 */
	protected DensePairwiseMatrix K;
	
	/**
	 * Per-object weights. If null or not the same length as K, they are replaced by all 1.0 when
	 * the kernel is built.
	 */
	protected double[] weights;
	
	public KernelKMeans(KernelFunction kernel, int k) {
		// setK runs first and throws IllegalArgumentException for k below 2.
		setK(k);
		setKernel(kernel);
		maxPingPongIterations = DEFAULT_MAX_PING_PONG_ITERATIONS;
	}

	/**
	 * Constructor using the default number of clusters (2).
	 * 
	 * @param kernel the kernel function used
	 */
	public KernelKMeans(KernelFunction kernel) {
		this(kernel, DEFAULT_K);
	}

	@Override
	public HardClustering findClusters(Dataset dataset) throws ClusteringException {

		// Input is validated before the initial clustering is built and refined.
		checkK(dataset);
		dSampling.checkMask(dataset);

		HardClustering clustering = ClusterUtils.toHardClustering(initalizeClustering(dataset, getK()));
		ClusterUtils.removeMasked(getMask(), clustering);
		// Once the objects have had initial clusters assigned to them, perform the iterative part of the kernel
		// kmeans
		iterativeAssignment(clustering);

		return clustering;
	}
	
	protected void initKernel() {
		PairwiseMatrix S = kernel.getMatrix();
		
		// A dense matrix is used as is; anything else is copied into a dense matrix.
		if (S instanceof DensePairwiseMatrix)
			K = (DensePairwiseMatrix)S;
		else
			K = new DensePairwiseMatrix(S);
		
		// Supplied weights of the wrong length are discarded, not reported.
		if (weights == null || weights.length != K.numRows()) {			
			weights = new double[K.numRows()];
			Arrays.fill(weights, 1.0);
		}
	}

	/**
	 * Perform the iterative assignment part of the kernel Kmeans algorithm.
	 * 
	 * @param clustering the initial clustering, updated with the final membership
	 * @throws ClusteringException
	 */	
	protected void iterativeAssignment(HardClustering clustering) throws ClusteringException {
		// Weighted kernel distance of x to cluster c: K(x,x) - 2*sum_j w_j K(x,j)/W_c + sum_ij w_i
		// w_j K(i,j)/W_c^2. Example: two objects of weight 1, K(a,a) = K(b,b) = 1, K(a,b) = 0.5.
		// Then the common term is (1 + 1 + 2*0.5)/4 = 0.75, and a's distance is 1 - 2*1.5/2 + 0.75
		// = 0.25.
		int maxIterations = getMaxIterations();
		boolean[] mask = getMask();
		int k = clustering.size();
		
		if (K == null)
			initKernel();
		
		int n = K.numRows();
		
		// Storage for the second component of the adjusted distance
		double elementTerm[] = new double[n * k];
		// Storage for the element weights assigned to each cluster
		double clusterWeights[] = new double[k];

		// Storage for the third component of the distance
		double commonTerm[] = new double[k];

		// Storage for membership
		int lastMembership[] = new int[n];
		int membership[] = new int[n];
		int nextMembership[] = new int[n];

		// Convert initial assignment to array format for easy access
		System.arraycopy(clustering.getMembership(), 0, membership, 0, n);
		System.arraycopy(membership, 0, nextMembership, 0, n);

		double[] selfSim = MatrixUtils.getDiagonalVaues(K);

		// Place for determine the number of times we go around with a ping-pong assignment.
		int pingPongIterations = 0;

		// Initial distortion, used when checking ping-pong situations
		double distortion = Double.MAX_VALUE;
		double nextDistortion = distortion;
		
		// Begin the Lloyd's iterations
		int iteration;
		for (iteration = 1; iteration <= maxIterations; iteration++) {

			// Reset all the component values
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				commonTerm[clusterIndex] = 0.0;
				clusterWeights[clusterIndex] = 0.0;				
			}
			
			// elementTerm is laid out cluster-major: the entry for object i and cluster c is at i
			// + c*n.
			Arrays.fill(elementTerm, 0.0);
			
			// Update the component terms based on the current membership assignments

			// Cycle over the kernel matrix
			for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {

				// Get the cluster that 1 is assigned to...
				int clusterIndex1 = membership[obIndex1];

				// Unassigned objects add no weight or common term, but still receive element terms
				// from assigned objects below.
				if (clusterIndex1 != -1) {
					// Object 1 is assigned (classified)...

					// Update the weight sum for this object's cluster
					clusterWeights[clusterIndex1] += weights[obIndex1];
					// Update the element term component for object 1 and 1's cluster
					elementTerm[obIndex1 + clusterIndex1 * n] += weights[obIndex1] * selfSim[obIndex1];
					
					// Update the common terms for 1's cluster
					commonTerm[clusterIndex1] += weights[obIndex1] * weights[obIndex1] * selfSim[obIndex1];									
				}
				
				// Process the rest of the row
				for (int obIndex2 = obIndex1+1; obIndex2 < n; obIndex2++) {
					
					// Get the cluster that 2 is assigned to
					int clusterIndex2 = membership[obIndex2];					
					
					// Only the upper triangle is visited, so each pair feeds both objects' element
					// terms, and the common term adds the pair twice.
					double affinity = K.get(obIndex1, obIndex2);
					
					// If 1 and 2 are in the same cluster
					if (clusterIndex2 != -1 && clusterIndex2 == clusterIndex1) {						
						// update the common terms for this cluster							
						commonTerm[clusterIndex1] += 2 * (weights[obIndex1] * weights[obIndex2] * affinity);									
					}							
					
					if (clusterIndex2 != -1) {
						// Element term for obIndex1: affinity with cluster of obIndex2
						elementTerm[obIndex1 + clusterIndex2 * n] += weights[obIndex2] * affinity;					
					}	
					
					if (clusterIndex1 != -1) {
						// Element term for obIndex2: affinity with cluster of obIndex1
						elementTerm[obIndex2 + clusterIndex1 * n] += weights[obIndex1] * affinity;
					}				
				}
			}

			// Do the final normalization
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				// Empty clusters are left unnormalized; they are excluded later by the weight
				// check.
				if (clusterWeights[clusterIndex] != 0.0)
					commonTerm[clusterIndex] /= clusterWeights[clusterIndex]
							* clusterWeights[clusterIndex];
			}


			// Number of objects that changed groups
			int reassignments = 0;

			// Reset the distortion count
			nextDistortion = 0.0;

			// Ping-pong stays true only if every reassigned object returns to the cluster it held
			// two assignments back. The check starts on the third iteration.
			boolean pingPong = (iteration > 2);

			// Cycle over unmasked objects
			for (int obIndex = 0; obIndex < n; obIndex++) {					
				// Check for unmasked objects (mask != null if masking is enabled, 
				// and mask[i] == true if the object is to be clustered)
				if (mask != null && !mask[obIndex]) {					
					// Masked (unclassified) objects are ignored until predictive 
					// classification is available. 
					continue;
				}

				// We need to find a new index for obIndex in the next iteration...								

				// Candidate distance (the smallest distance found so far)
				double minDistance = Double.MAX_VALUE;
				// The index of the corresponding cluster to the candidate distance
				int bestClusterIndex = -1;

				// Find closets cluster for object
				for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {					
					// Empty clusters are never candidates. With strict less-than, ties go to the
					// lowest cluster index.
					if (clusterWeights[clusterIndex] != 0.0) {

						// Update the distance, if appropriate
						double distance = selfSim[obIndex] - 2
								* elementTerm[obIndex + clusterIndex * n] / clusterWeights[clusterIndex]
								+ commonTerm[clusterIndex];

						if (distance < minDistance) {
							minDistance = distance;
							bestClusterIndex = clusterIndex;
						}
					}
				}

				nextMembership[obIndex] = bestClusterIndex;
				
				// If no cluster was found, then the object is unassigned. 
				if (bestClusterIndex == -1)
					continue;
				
				nextDistortion += minDistance;

				// Check for reassignments compared to prior iteration 
				int previousClusterIndex = membership[obIndex];

				if (previousClusterIndex != bestClusterIndex) {					
					reassignments++;

					// If we are still performing well, we need to ensure that we don't have a ping pong situation.
					// We check this by recording the number of objects that go around in circles. 
					pingPong = pingPong && ((lastMembership[obIndex] == nextMembership[obIndex]));
				}
			}

			// If no objects were reassigned, it means that the current build
			// is as good as any to improve on...
			if (reassignments == 0) {
				// No object changed cluster, so the membership has converged.
				break;
			}

			if (pingPong)
			{
				pingPongIterations++;
				// The loop stops after more than maxPingPongIterations consecutive ping-pong
				// iterations. The next membership is kept only if it lowers the distortion.
				if (pingPongIterations > maxPingPongIterations)
				{
					if (nextDistortion < distortion) {						
						// We're ping-ponging back and forth, but the next
						// membership lowers the distortion. Take it
						// for our final assignment							
						System.arraycopy(nextMembership, 0, membership, 0, n);
					}
					
					// The iterations are over
					break;
				}
			} else {
				pingPongIterations = 0;			
			}	

			// If we're on our first iteration, just keep the next membership. The
			// distortion is always bigger than we need to beat
			distortion = nextDistortion;

			// Save the current membership and move on to the next one.
			System.arraycopy(membership, 0, lastMembership, 0, n);
			// lastMembership now holds the assignment from two steps back, which the ping-pong
			// check compares against.
			System.arraycopy(nextMembership, 0, membership, 0, n);
		}

		// We've finished the iterative assignment. The last assigned batch is 
		// still in membership, not lastAssignedMembership.
		lastMembership = membership;
		
		// Save the computed membership to the clustering
		clustering.assignMembership(membership);

		// Example: a break at iteration 4 records 3; running through all 10 iterations leaves
		// iteration at 11 and records 10.
		dIterative.setLastIterationCount(iteration - 1);

		// The cluster weights and common terms are recomputed from the final membership, as
		// predictMembership expects.
		if (getPredict() && mask != null) {
			// Predict the membership of any masked objects using the final build (membership)
			// from the iterative algorithm			
			computeClusterTerms(membership, clusterWeights, commonTerm);
			predictMembership(membership, clusterWeights, commonTerm);

			// Predicted membership is available. Can be retrieved with getPredictedMembership()		
		} else
			dSampling.reset();
	}

	/**
	 * Predict the membership of the objects not in the initial build. Should only be called if the kernel kmeans
	 * was supplied with a masked and the predictOutOfSample option was enabled. The predicted membership can be 
	 * retrieved with getPredictedMembership().
	 * 
	 * @see setMask
	 * @see getPredictedMembership
	 * @see setPredict
	 * @see getPredict
	 */
	protected void predictMembership(int[] classifiedMembership, double[] sumWeights, double[] commonTerm) {
		// Only objects with mask false are predicted; all others get -1. The mask is assumed to
		// have the same length as K.
		boolean[] mask = getMask();
		int n = mask.length;
		int[] predictedMembership = new int[n];
		// Predict the membership of the masked objects. Each masked object is compared against
		// every clustered object.
		for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {
			// Only predict for masked objects
			if (mask[obIndex1] == false) {
				// Get the cost of adding this point to all the other clusters.
				double[] remainingElTerm = new double[k];

				// Find the contribution of the added point to each cluster. Note the assumption of summetry.
				for (int obIndex2 = 0; obIndex2 < n; obIndex2++) {
					// Skip masked objects and unassigned objects 
					if (mask[obIndex2] && (classifiedMembership[obIndex2] != -1)) {
						// Only objects that were clustered (mask true) and assigned add to a
						// cluster's element sum.
						remainingElTerm[classifiedMembership[obIndex2]] += weights[obIndex2] * K.get(obIndex1, obIndex2);						
					}
				}

				predictedMembership[obIndex1] = -1;
				
				double minDistance = Double.MAX_VALUE;
				for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
					if (sumWeights[clusterIndex] != 0) {
						// K(x,x) is left out because it is the same for every cluster and does not
						// change which cluster is closest.
						double distance = commonTerm[clusterIndex] - 2 * remainingElTerm[clusterIndex] / sumWeights[clusterIndex];
						if (distance < minDistance) {
							minDistance = distance;
							predictedMembership[obIndex1] = clusterIndex;
						}
					}
				}
				if (predictedMembership[obIndex1] == -1) {
					// This happens only when every cluster has zero weight; the object keeps -1.
					System.out.println("Failed to cluster " + obIndex1);					
				}	
			} else {
				predictedMembership[obIndex1] = -1;				
			}
		}
		dSampling.setPredictedMembership(predictedMembership);		
	}
	
	/** Sums the weights and the normalized common term of each cluster of the given membership. */
	protected void computeClusterTerms(int[] membership, double[] clusterWeights, double[] commonTerm) {
		int n = K.numRows();
		Arrays.fill(clusterWeights, 0.0);
		Arrays.fill(commonTerm, 0.0);
		for (int i = 0; i < n; i++) {
			int c = membership[i];
			if (c == -1)
				continue;
			clusterWeights[c] += weights[i];
			for (int j = 0; j < n; j++) {
				if (membership[j] == c)
					commonTerm[c] += weights[i] * weights[j] * K.get(i, j);
			}
		}
		for (int c = 0; c < clusterWeights.length; c++) {
			if (clusterWeights[c] != 0.0)
				commonTerm[c] /= clusterWeights[c] * clusterWeights[c];
		}
	}

	protected void reset() {
		// Forces initKernel on the next run.
		K = null;
	}

	@Override
	public int getK() {
		return k;
	}

	@Override
	public void setK(int k) {
		// At least two clusters are required.
		if (k < 2)
			throw new IllegalArgumentException("Invalid value for k: " + k + ". Number of clusters should be greater than one.");

		this.k = k;
	}

	public KernelFunction getKernel() {
		return kernel;
	}

	public void setKernel(KernelFunction kernel) {
		this.kernel = kernel;
		reset();
	}
	
	public void setWeights(double[] weights) {
		this.weights = weights;
		reset();
	}

	public double[] getWeights() {
		return weights;
	}

	@Override
	public void setMask(boolean[] mask) {
		dSampling.setMask(mask);		
	}

	@Override
	public boolean[] getMask() {
		return dSampling.getMask();
	}

	@Override
	public int[] getPredictedMembership() {
		return dSampling.getPredictedMembership();
	}

	@Override
	public boolean getPredict() {
		return dSampling.getPredict();
	}

	@Override
	public void setPredict(boolean predict) {
		dSampling.setPredict(predict);
	}
	
	@Override
	public String toString() {		
		String strInit = (getInitStrategy() == null) ? "default" : getInitStrategy().toString();
		
		return String.format("%s (k=%d kernel=%s maxIters=%d init=%s)", getClass().getSimpleName(), getK(), getKernel().toString(), getMaxIterations(), strInit);		
	}
	
}
