/*
 * Lets callers set and read the fixed number of clusters, k, a clusterer works with.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Clusterer;

public interface FixedKClusterer extends Clusterer {
	public void setK(int k);
	public int getK();	
}
