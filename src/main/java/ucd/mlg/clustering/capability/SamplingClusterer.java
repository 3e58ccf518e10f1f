/*
 * Lets callers set and read a boolean mask with one entry per dataset object.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Clusterer;

public interface SamplingClusterer extends Clusterer {

	public void setMask(boolean[] mask);

	public boolean[] getMask();

}
