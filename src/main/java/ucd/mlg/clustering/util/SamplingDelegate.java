/*
 * Holds an optional mask that selects which dataset objects take part in clustering, and checks
 * that its length matches the dataset size.
 */
package ucd.mlg.clustering.util;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.core.data.Dataset;

public class SamplingDelegate
{
	/*-----------------------------*/
	/*          Properties         */
	/*-----------------------------*/
	
	/**
	 * Mask: mask[i] is TRUE iff object i takes part in the clustering.
	 */
	private boolean[] mask;

	/*-----------------------------*/
	/*         Accessors           */
	/*-----------------------------*/
	
	public void setMask(boolean[] mask)
		{ this.mask = mask; }

	public boolean[] getMask()
		{ return mask; }
	
	public void checkMask(Dataset dataset) throws ClusteringException
	{
		// A null mask passes the check, so having no mask is a valid state; a mask of length 10
		// against 12 objects throws.
		if (mask != null)
			if (dataset.size() != mask.length)
				throw new ClusteringException(String.format("Size of mask does not correspond to number of objects in dataset: %d != %d", mask.length, dataset.size()));
	}
}
