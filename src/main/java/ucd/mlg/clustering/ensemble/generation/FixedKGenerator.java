package ucd.mlg.clustering.ensemble.generation;

import ucd.mlg.clustering.ensemble.Generator;

public interface FixedKGenerator extends Generator {

	/**
	 * Set the desired number of clusters for clusterings generated.
	 */
	public void setK(int k);
	
	public int getK();	
}
