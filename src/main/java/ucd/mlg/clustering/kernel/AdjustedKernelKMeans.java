package ucd.mlg.clustering.kernel;

import java.util.Arrays;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.metrics.kernel.KernelFunction;

/**
 * Statistically adjusted kernel kmeans.
 */
public class AdjustedKernelKMeans extends KernelKMeans {

	/**
	 * @param kernel the kernel function to use
	 * @param k number of clusters
	 */
	public AdjustedKernelKMeans(KernelFunction kernel, int k) {
		super(kernel, k);		
	}

	/**
	 * Constructor using the default number of clusters (2).
	 * @param kernel the kernel function used
	 */
	public AdjustedKernelKMeans(KernelFunction kernel) {
		this(kernel, DEFAULT_K);
	}

	/**
	 * Unlike the base version, an object's own weight and pair contribution are removed from its
	 * current cluster before distances are compared. The object moves only when another cluster is
	 * strictly closer.
	 */
	@Override
	protected void iterativeAssignment(HardClustering clustering)
			throws ClusteringException {
		int maxIterations = getMaxIterations();
		boolean[] mask = getMask();
		int k = clustering.size();

		// The kernel and default weights are built lazily on the first run or after reset().
		if (K == null)
			initKernel();

		int n = K.numRows();

		// The data is read directly as a packed triangle, so K must be dense (see initKernel).
		double[] kernelData = K.getData();

		// Storage for the second component of the adjusted distance
		double elementTerm[] = new double[n * k];
		// Storage for the element weights assigned to each cluster
		double sumWeights[] = new double[k];

		// Storage for the third component of the distance
		double commonTerm[] = new double[k];

		// Storage for intermediate values needed to derive commonTerm.
		// commonTermContrib[i] stores all of object i's terms in its
		// cluster's common term (its diagonal and both sides of its pairs),
		// so that an object's contribution can be taken out of its
		// cluster's common term without traversing the kernel matrix again.
		double commonTermContrib[] = new double[n];

		// Storage for membership
		int lastMembership[] = new int[n];
		int membership[] = new int[n];
		int nextMembership[] = new int[n];

		// Convert initial assignment to array format for easy access
		System.arraycopy(clustering.getMembership(), 0, membership, 0, n);
		System.arraycopy(membership, 0, nextMembership, 0, n);

		// Place for determine the number of times we go around with a ping-pong
		// assignment.
		int pingPongIterations = 0;

		// Initial distortion, used when checking ping-pong situations
		double distortion = Double.MAX_VALUE;
		double nextDistortion = distortion;

		// Begin the Lloyd's iterations
		int iteration;
		for (iteration = 1; iteration <= maxIterations; iteration++) {

			// Reset all the component values
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				// All three term arrays are rebuilt from the current membership on every
				// iteration.
				commonTerm[clusterIndex] = 0;
				sumWeights[clusterIndex] = 0;
				for (int obIndex = 0; obIndex < n; obIndex++) {
					elementTerm[obIndex + clusterIndex * n] = 0;
				}
			}
			Arrays.fill(commonTermContrib, 0);

			// Update the component terms based on the current membership
			// assignments

			// Cycle over the kernel matrix
			for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {
				// Get the cluster that 1 is assigned to...
				int clusterIndex1 = membership[obIndex1];

				// The kernel data is stored in packed triangular form,
				// and only one half of the symmetric matrix is traversed.
				// The diagonal entry of row r is at r + r*(r+1)/2; the
				// entry pairing obIndex1 with obIndex2 is reached by
				// stepping forward obIndex2 positions from the previous one.
				int rowPos = obIndex1 + obIndex1 * (obIndex1 + 1) / 2;

				// Unassigned objects (-1) contribute to no cluster term, but still receive
				// element terms from assigned objects below.
				if (clusterIndex1 != -1) {
					// Object 1 is assigned...

					// Update the weight sum for this object's cluster
					sumWeights[clusterIndex1] += weights[obIndex1];

					// Calculate the common terms for cluster of obIndex1, starting with the diagonal
					double selfTerm = weights[obIndex1] * weights[obIndex1] * kernelData[rowPos];
					commonTermContrib[obIndex1] += selfTerm;
					commonTerm[clusterIndex1] += selfTerm;
				}

				for (int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
					// Example of the packed index: for obIndex1 = 1 the diagonal is at 1 +
					// 1*2/2 = 2; obIndex2 = 2 gives 4 and obIndex2 = 3 gives 7.
					rowPos += obIndex2;

					// Get the cluster that 2 is assigned to
					int clusterIndex2 = membership[obIndex2];
					double affinity = kernelData[rowPos];

					// Each pair is visited once. The same-cluster product is counted twice, as
					// in KernelKMeans, and stored against both objects.
					if (clusterIndex2 != -1) {
						// Object 2 is assigned...

						// If 1 and 2 are in the same cluster
						if (clusterIndex2 == clusterIndex1) {
							// update the common terms for this cluster
							double pairTerm = 2 * weights[obIndex1] * weights[obIndex2] * affinity;
							commonTermContrib[obIndex1] += pairTerm;
							commonTermContrib[obIndex2] += pairTerm;
							commonTerm[clusterIndex1] += pairTerm;
						}

						// Element term for obIndex1: affinity with cluster
						// of obIndex2
						elementTerm[obIndex1 + clusterIndex2 * n] += weights[obIndex2]
								* affinity;
					}
					if (clusterIndex1 != -1) {
						// Element term for obIndex2: affinity with cluster
						// of obIndex1
						elementTerm[obIndex2 + clusterIndex1 * n] += weights[obIndex1]
								* affinity;
					}
				}
			}

			// Now do the distortion stuff...

			// Number of objects that changed groups
			int reassignments = 0;

			// Reset the distortion count
			nextDistortion = 0;

			// Ping-pong stays true only if every reassigned object returns to the cluster it held
			// two assignments back. The check starts on the third iteration.
			boolean pingPong = (iteration > 2);

			// Cycle over unmasked objects
			for (int obIndex = 0; obIndex < n; obIndex++) {
				// Note that the membership and mask are inconsistent during
				// classification.

				// Check for unmasked objects
				if (mask != null && !mask[obIndex])
					// Skip masked (unclassified) objects
					continue;

				// Distance to current cluster

				// The self-similarity term will be the same for each cluster.
				// It is read from the diagonal of the packed kernel data.
				double selfSim = kernelData[obIndex + obIndex * (obIndex + 1)
						/ 2];

				// Cluster index for the current cluster.
				int previousClusterIndex = membership[obIndex];
								
				// An unassigned object starts at MAX_VALUE, so any non-empty cluster gives a
				// positive gain.
				double distancePrev = Double.MAX_VALUE;
				double adjustedSumWeights, adjustedCommonTerm;
				
				if (previousClusterIndex != -1) {

					// Calculate the distance to the current cluster. This is
					// done by calculating a readjusted distance to the
					// previous cluster, where the weights of the current
					// object and the associated common term contribution is
					// taken out of the cluster.

					adjustedSumWeights = sumWeights[previousClusterIndex]
							- weights[obIndex];
					adjustedCommonTerm = commonTerm[previousClusterIndex]
							- commonTermContrib[obIndex];

					// An object alone in its cluster is never moved and adds nothing to the
					// distortion. nextMembership still holds its current cluster, because the two
					// arrays were made equal at the end of the last iteration.
					if (adjustedSumWeights == 0)
						// The previous cluster is now empty. That's ok, but
						// we'll skip it for the current calculation of
						// distortion...
						continue;

					// Readjusted common term vector
					adjustedCommonTerm /= adjustedSumWeights
							* adjustedSumWeights;

					// Calculate the distance
					distancePrev = selfSim - 2 * elementTerm[obIndex + previousClusterIndex * n]
							/ adjustedSumWeights + adjustedCommonTerm;
				}
				// Find the closest other cluster...
				int bestClusterIndex = previousClusterIndex;
				
				// A gain must be strictly positive to move, so ties keep the current cluster.
				double maxGain = 0.0;
				double minDistance = distancePrev;

				for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
					if (clusterIndex == previousClusterIndex)
					// Skip the current cluster
					{
						continue;
					}

					// Empty clusters are never candidates, which also avoids dividing by zero.
					if (sumWeights[clusterIndex] != 0) {

						// Calculate the distance based on the adjusted
						// components
						double distCandidate = selfSim
								- 2
								* elementTerm[obIndex + clusterIndex * n]
								/ sumWeights[clusterIndex]
								+ commonTerm[clusterIndex]
								/ (sumWeights[clusterIndex] * sumWeights[clusterIndex]);

						// Compute the distortion gain
						double gain = distancePrev - distCandidate;

						// The gain is measured against the current cluster, so the largest gain
						// gives the closest cluster.
						if (gain > maxGain) {
							maxGain = gain;
							minDistance = distCandidate;
							bestClusterIndex = clusterIndex;
						}
					}
				}
			
				// Add it to the distortion
				nextMembership[obIndex] = bestClusterIndex;
				nextDistortion += minDistance;

				// Check for reassignments
				if (previousClusterIndex != bestClusterIndex) {
					reassignments++;

					// If we are still performing well, we need to ensure that
					// we don't have a ping pong situation. We check this by
					// recording the number of objects that go around in
					// circles.
					pingPong = pingPong
							&& lastMembership[obIndex] == nextMembership[obIndex];
				}
			}

			// If no objects were reassigned, it means that the current
			// build
			// is as good as any to improve on...
			if (reassignments == 0)
				break;

			// The loop stops after more than maxPingPongIterations consecutive ping-pong
			// iterations. The next membership is kept only if it lowers the distortion.
			if (pingPong) {
				pingPongIterations++;
				if (pingPongIterations > maxPingPongIterations) {
					if (nextDistortion < distortion)
					// We're ping-ponging back and forth, but the next
					// membership lowers the distortion. Take it
					// for our final assignment
					{
						System.arraycopy(nextMembership, 0, membership, 0, n);
					}

					// The iterations are over
					break;
				}
			} else
				pingPongIterations = 0;

			// If we're on our first iteration, just keep the next membership.
			// The
			// distortion is always bigger than we need to beat
			distortion = nextDistortion;

			// Save the current membership and move on to the next one.
			System.arraycopy(membership, 0, lastMembership, 0, n);
			System.arraycopy(nextMembership, 0, membership, 0, n);
		}

		// We've finished the iterative assignment. The last assigned batch is
		// still in membership, not lastAssignedMembership. Copy those
		// membership
		// arrays.
		lastMembership = membership;

		// Save the assigned membership to the clustering

		clustering.assignMembership(membership);

		// Example: a break at iteration 4 records 3; running through all 10 iterations leaves
		// iteration at 11 and records 10.
		dIterative.setLastIterationCount(iteration - 1);

		// Assign the new membership
		clustering.assignMembership(membership);

		// Inside the loop commonTerm stays unnormalized, since each object divides its own
		// adjusted value. Prediction needs the normalized form of the final membership, so the
		// terms are recomputed here.
		if (getPredict() && mask != null) {

			computeClusterTerms(membership, sumWeights, commonTerm);

			// Predict the membership of any masked objects
			predictMembership(membership, sumWeights, commonTerm);

			// Predicted membership is available. Can be retrieved with
			// getPredictedMembership()
		} else
			dSampling.reset();
	}

}
