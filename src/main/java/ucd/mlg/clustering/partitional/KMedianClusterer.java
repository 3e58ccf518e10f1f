package ucd.mlg.clustering.partitional;

import java.util.Arrays;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.PredictiveSamplingClusterer;
import ucd.mlg.clustering.util.AbstractMetricIterativeClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.clustering.util.PredictiveSamplingDelegate;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.similarity.SimilarityMetric;
import ucd.mlg.util.IntArrays;

/**
 * k-median algorithm. This is a generalisation of the k-means algorithm
 * whereby the cluster representative is the generalised median in a given metric rather than the centroid.
 * This implementation only calculates approximate medians from the current members of the cluster.
 */
public class KMedianClusterer extends AbstractMetricIterativeClusterer implements PredictiveSamplingClusterer {
	
	//Sampling/prediction delegate
	protected PredictiveSamplingDelegate dSampling = new PredictiveSamplingDelegate();
			
	public KMedianClusterer(SimilarityMetric metric, int k) {
		super(metric, k);
	}
	
	public KMedianClusterer(SimilarityMetric metric) {	
		super(metric);
	}

	public HardClustering findClusters(Dataset dataset) throws ClusteringException {
		
		checkK(dataset);
		dSampling.checkMask(dataset);
		
		final int n = dataset.size();
		final int maxIterations = getMaxIterations();
		
		//Sampling parameters
		final boolean[] mask = getMask();
		
		//Initialise k clusters using the default initialisation method
		HardClustering clustering = ClusterUtils.toHardClustering(initalizeClustering(dataset, getK()));
							
		final int k = clustering.size();
		// k was read before masked objects are removed, so clusters emptied by the removal keep
		// their index.
		ClusterUtils.removeMasked(mask, clustering);
		
		//Median indexes
		int[] medianIndices = new int[k];
		
		//Cache all distances		
		PairwiseMatrix distanceMatrix = metric.buildDistanceMatrix(dataset);
		
		int iteration;
		double[] objectClusterError = new double[n];
		double[] minClusterError = new double[k];
				
		//k-median iteration
		for(iteration = 1; iteration <= maxIterations; iteration++) {
			
			// A median index of -1 marks a cluster with no members on this pass.
			Arrays.fill(medianIndices, -1);
			Arrays.fill(objectClusterError, 0);		
			
			//Get Medians
			for(int obIndex = 0; obIndex < n; obIndex++) {
				int clusterIndex = clustering.getClusterIndex(obIndex);		
				// Objects removed by the mask have cluster index -1 and take no part in choosing
				// medians.
				if(clusterIndex == -1) continue;
				
				//For each later object
				for(int obIndex2 = obIndex+1; obIndex2 < n; obIndex2++) {
					//If in the same cluster
					if(clusterIndex == clustering.getClusterIndex(obIndex2)) {
						//Get distance
						double dist = distanceMatrix.get(obIndex, obIndex2);						
						// Each pair is visited once and credited to both members. For a cluster
						// {a, b, c} with d(a,b)=1, d(a,c)=2 and d(b,c)=2, the errors are 5, 5 and
						// 8.
						objectClusterError[obIndex] += dist*dist;
						objectClusterError[obIndex2] += dist*dist;
					}					
				}				
			}						
			
			//Find minimum error
			Arrays.fill(minClusterError, Double.MAX_VALUE);
			
			for(int obIndex = 0; obIndex < n; obIndex++) {
				int clusterIndex = clustering.getClusterIndex(obIndex);				
				// The strict comparison makes the lowest index win a tie, so a is the median in
				// the example above.
				if(clusterIndex != -1 && objectClusterError[obIndex] < minClusterError[clusterIndex]) {
					minClusterError[clusterIndex] = objectClusterError[obIndex];
					medianIndices[clusterIndex] = obIndex; 
				}
			}
					
			//Measure reassignments
			int reassignments = 0;
			
			for(int obIndex = 0; obIndex < n; obIndex++) {
				
				//Skip masked objects and current medians
				if(mask != null && !mask[obIndex]) continue;
				// Medians are never moved, so each non-empty cluster keeps at least its median.
				if(IntArrays.contains(medianIndices, obIndex)) continue;

				// Cluster 0 is the fallback when every cluster is empty.
				int bestClusterIndex = 0;			
				double minDistance = Double.MAX_VALUE;
				
				for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
										
					//Median is -1 for an empty cluster
					if(medianIndices[clusterIndex] != -1 && distanceMatrix.get(obIndex, medianIndices[clusterIndex]) < minDistance) {
						minDistance = distanceMatrix.get(obIndex, medianIndices[clusterIndex]);
						bestClusterIndex = clusterIndex;
					}	
				}
				
				if(clustering.assignQuick(obIndex, bestClusterIndex)) reassignments++;
			}
			
			//Break early on convergence
			if(reassignments == 0) break;
		}	
		
		if(iteration > maxIterations) {
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		}
		
		dIterative.setLastIterationCount(iteration-1);
		
		//Prediction of masked objects
		if(!getPredict() || mask == null) {
			dSampling.reset();
		}
		else {			
			int[] predictedMembership = new int[n];
			
			for(int obIndex = 0; obIndex < n; obIndex++) {				
				if(!mask[obIndex]) {
					//Find best match
					double minDistance = Double.MAX_VALUE;
					for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
						if(medianIndices[clusterIndex] != -1 && distanceMatrix.get(obIndex, medianIndices[clusterIndex]) < minDistance) {
							minDistance = distanceMatrix.get(obIndex, medianIndices[clusterIndex]);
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
