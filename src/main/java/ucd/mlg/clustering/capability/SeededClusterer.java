/*
 * Lets callers read and replace the ClusterInitialization strategy held by a clusterer.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.init.ClusterInitialization;

public interface SeededClusterer extends Clusterer {

	public ClusterInitialization getInitStrategy();
	
	public void setInitStrategy(ClusterInitialization initStrategy);

}
