/*
 * Lets callers read and replace the KernelFunction held by a clusterer.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.metrics.kernel.KernelFunction;

public interface KernelClusterer extends Clusterer {

	public KernelFunction getKernel();
	
	public void setKernel(KernelFunction kernel);
	
}
