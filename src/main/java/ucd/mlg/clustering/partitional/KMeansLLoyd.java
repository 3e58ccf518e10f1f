/*
 * Hard k-means where centroids come first. Initial centroids are chosen directly, every unmasked
 * object is assigned to its nearest one, and only then are centroids recomputed from the new
 * members, repeating until a pass moves no object. Because the convergence test comes before the
 * update, a normal finish leaves centroids matching the final assignment. Masked objects are never
 * assigned. When prediction is on, they get the nearest centroid's cluster from the last pass,
 * held by the sampling delegate. A warning is printed if the limit is reached.
 */
package ucd.mlg.clustering.partitional;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.CentroidClusterer;
import ucd.mlg.clustering.capability.PredictiveSamplingClusterer;
import ucd.mlg.clustering.partitional.util.CentroidCalculator;
import ucd.mlg.clustering.util.AbstractMetricIterativeClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.clustering.util.PredictiveSamplingDelegate;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * K-means algorithm. <br>
 * Iterative reassignment with centroids recalculated after each reassignment pass. See also KMeans.
 * 
 * @see KMeans
 */
public class KMeansLLoyd extends AbstractMetricIterativeClusterer implements PredictiveSamplingClusterer, CentroidClusterer {
	
	//Sampling/prediction delegate
	protected PredictiveSamplingDelegate dSampling = new PredictiveSamplingDelegate();
	
	//Latest centroids
	protected DenseVector[] centroids;
	
	public KMeansLLoyd(SimilarityMetric metric, int k) {
		super(metric, k);
	}
	
	public KMeansLLoyd(SimilarityMetric metric) {	
		super(metric);
	}

	public HardClustering findClusters(Dataset dataset) throws ClusteringException {
		
		checkK(dataset);
		dSampling.checkMask(dataset);
		
		final int n = dataset.size();
		final int maxIterations = getMaxIterations();
		
		//Sampling parameters
		final boolean[] mask = getMask();
		int clusterIndex, obIndex;
		
		dIterative.setLastIterationCount(0);
		// Uses the inherited k field. The clustering starts with no members, and the calculator
		// below is given these same centroid vectors.
		centroids = initalizeCentroids(dataset, k);
		HardClustering clustering = new HardClustering(dataset, k);
				
		//Centroid calculator
		CentroidCalculator calc = ClusterUtils.getCentroidCalculator(clustering, centroids);
		
		int iteration;
		double[][] centroidDistanceValues = null;
				
		//K-means iteration
		for(iteration = 1; iteration <= maxIterations; iteration++) {
			
			//Get centroid distances
			centroidDistanceValues = new double[k][];
			for(clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				centroidDistanceValues[clusterIndex] = metric.distance(dataset, centroids[clusterIndex]);
			}
						
			//Measure reassignments
			int reassignments = 0;
			
			for(obIndex = 0; obIndex < n; obIndex++) {
				
				if(mask != null && !mask[obIndex]) continue;

				int bestClusterIndex = 0;			
				double minDistance = Double.MAX_VALUE;
				
				for(clusterIndex = 0; clusterIndex < k; clusterIndex++) {
					
					//After the first pass, skip empty clusters
					if((iteration != 1) && clustering.isEmpty(clusterIndex)) {
						continue;
					}
												
					if(centroidDistanceValues[clusterIndex][obIndex] < minDistance) {
						minDistance = centroidDistanceValues[clusterIndex][obIndex];
						bestClusterIndex = clusterIndex;
					}
				}
				
				// Each true result from assignQuick counts as a move. Zero moves ends the loop
				// before the centroids are recomputed.
				if(clustering.assignQuick(obIndex, bestClusterIndex)) reassignments++;
			}
			
			//Break early on convergence
			if(reassignments == 0) break;			
				
			//Update centroids
			calc.updateAll();
		}	
		
		// Iteration only exceeds maxIterations when every pass moved at least one object.
		if(iteration > maxIterations) {
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		}
		
		// A break on pass t records t-1 iterations, while running out records maxIterations.
		dIterative.setLastIterationCount(iteration-1);
		
		//Prediction of masked objects
		if(!getPredict() || mask == null || centroidDistanceValues == null) {
			// Reached when prediction is off, no mask is set, or no pass ran because maxIterations
			// is below 1.
			dSampling.reset();
		}
		else {			

			// Distances come from the last pass, measured before its reassignment. Clustered
			// objects are marked -1, and a masked object keeps 0 if no non-empty cluster
			// qualifies.
			int[] predictedMembership = new int[n];
			
			for(obIndex = 0; obIndex < n; obIndex++) {				
				if(!mask[obIndex]) {
					//Find best match
					double minDistance = Double.MAX_VALUE;
					for(clusterIndex = 0; clusterIndex < k; clusterIndex++) {
						if(!clustering.isEmpty(clusterIndex) && centroidDistanceValues[clusterIndex][obIndex] < minDistance) {
							minDistance = centroidDistanceValues[clusterIndex][obIndex];
							predictedMembership[obIndex] = clusterIndex;
						}
					}
				}
				else {
					predictedMembership[obIndex] = -1;
				}
			}
			
			dSampling.setPredictedMembership(predictedMembership);
		}
		
		return clustering;
	}
	
	/**
	 * Gets the latest centroid array
	 * @return the array of centroids (dense vectors)
	 */
	public DenseVector[] getCentroids() {
		return centroids;
	}

	public void setMask(boolean[] mask) {
		dSampling.setMask(mask);
	}

	public boolean[] getMask() {
		return dSampling.getMask();
	}

	public int[] getPredictedMembership() {
		return dSampling.getPredictedMembership();
	}

	public boolean getPredict() {
		return dSampling.getPredict();
	}
	
	public void setPredict(boolean predict) {
		dSampling.setPredict(predict);
	}
}
