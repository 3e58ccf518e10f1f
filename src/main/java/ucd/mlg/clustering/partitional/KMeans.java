/*
 * Hard k-means. After an initial partition is built, objects whose mask entry is false are taken
 * out of it. Each pass then recomputes centroids from the current members and moves every unmasked
 * object to its nearest non-empty centroid, stopping once a pass moves nothing. When prediction is
 * on and a mask is set, masked objects are afterwards given the cluster of their nearest centroid
 * from the last pass, stored in the sampling delegate; otherwise the delegate is reset.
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
import ucd.mlg.metrics.similarity.EuclideanDistance;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * K-means algorithm. <br>
 * See also KMeansLLoyd.
 * 
 * @see KMeansLLoyd
 */
public class KMeans extends AbstractMetricIterativeClusterer implements PredictiveSamplingClusterer, CentroidClusterer {
	
	//Sampling/prediction delegate
	protected PredictiveSamplingDelegate dSampling = new PredictiveSamplingDelegate();
	
	//Latest centroids
	protected DenseVector[] centroids;
	
	public KMeans(SimilarityMetric metric, int k) {
		super(metric, k);
	}
	
	public KMeans(SimilarityMetric metric) {	
		super(metric);
	}
	
	public KMeans(int k) {
		this(new EuclideanDistance(), k);
	}
	
	public KMeans() {
		this(DEFAULT_K);
	}

	public HardClustering findClusters(Dataset dataset) throws ClusteringException {
		
		checkK(dataset);
		dSampling.checkMask(dataset);
		
		final int n = dataset.size();
		final int maxIterations = getMaxIterations();		
		final boolean[] mask = getMask();
		
		dIterative.setLastIterationCount(0);
		
		HardClustering clustering = ClusterUtils.toHardClustering(initalizeClustering(dataset, getK()));
							
		//Centroid calculator
		final int k = clustering.size();
		// Masked objects are removed before the calculator is built, so they never contribute to a
		// centroid. k is the size of the initial clustering.
		ClusterUtils.removeMasked(mask, clustering);
		CentroidCalculator calc = ClusterUtils.getCentroidCalculator(clustering);
		// The array returned by getCentroids, read on each pass after updateAll().
		centroids = calc.getCentroids();
		
		int iteration;
		double[][] centroidDistanceValues = null;
		
		//K-means iteration
		for(iteration = 1; iteration <= maxIterations; iteration++) {
			
			//Update centroids
			calc.updateAll();
						
			//Get centroid distances
			centroidDistanceValues = new double[k][];
			for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				// Holds one distance per object in the dataset, masked or not, so the same arrays
				// can serve the prediction step.
				centroidDistanceValues[clusterIndex] = metric.distance(dataset, centroids[clusterIndex]);
			}
						
			//Measure reassignments
			int reassignments = 0;
			
			for(int obIndex = 0; obIndex < n; obIndex++) {
				
				if(mask != null && !mask[obIndex]) continue;

				// Empty clusters are skipped. If every cluster were empty, the object would fall
				// back to cluster 0.
				int bestClusterIndex = 0;			
				double minDistance = Double.MAX_VALUE;
				
				for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
					
					if(!clustering.isEmpty(clusterIndex)) {
						if(centroidDistanceValues[clusterIndex][obIndex] < minDistance) {
							minDistance = centroidDistanceValues[clusterIndex][obIndex];
							bestClusterIndex = clusterIndex;
						}		
					}
				}
				
				// Each true result from assignQuick counts as a move, and a pass with zero moves
				// ends the loop.
				if(clustering.assignQuick(obIndex, bestClusterIndex)) reassignments++;
			}
			
			//Break early on convergence
			if(reassignments == 0) break;
		}	
		
		// A break on pass t records t-1 iterations, while running out records maxIterations.
		dIterative.setLastIterationCount(iteration-1);
		
		//Prediction of masked objects
		if(!getPredict() || mask == null || centroidDistanceValues == null) {
			dSampling.reset();
		}
		else {					
			int[] predictedMembership = new int[n];
			int clusterIndex, obIndex;
			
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
					// Clustered objects are marked -1. A masked object keeps 0 if no non-empty
					// cluster is found.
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
