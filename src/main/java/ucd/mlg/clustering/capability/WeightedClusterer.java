/*
 * Lets callers set and read an array of double weights held by a clusterer.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Clusterer;

public interface WeightedClusterer extends Clusterer {

	public void setWeights(double[] weights);
	
	public double[] getWeights();
	
}
