/*
 * Combines the sampling, hard and fixed-k capabilities, so findClusters returns a HardClustering,
 * and adds a predict flag along with a predicted membership array.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.Dataset;

public interface PredictiveSamplingClusterer extends SamplingClusterer,
		HardClusterer, FixedKClusterer {

	public HardClustering findClusters(Dataset dataset)
			throws ClusteringException;
	
	public int[] getPredictedMembership();
	
	public void setPredict(boolean predict);
	
	public boolean getPredict();
}
