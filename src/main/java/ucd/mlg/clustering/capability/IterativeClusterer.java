/*
 * Exposes a clusterer's iteration cap and how many iterations its last run took.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Clusterer;

public interface IterativeClusterer extends Clusterer {

	public int getMaxIterations();
	
	public void setMaxIterations(int maxIterations);
	
	public int getLastIterationCount();
}
