package ucd.mlg.clustering.util;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.capability.FixedKClusterer;
import ucd.mlg.core.data.Dataset;

/**
 * Base for clusterers with a fixed number of clusters. Every assignment of k, including the one in
 * the constructor, goes through setK, so k is always at least 1.
 */
public abstract class AbstractFixedKClusterer implements FixedKClusterer
{
	public static final int DEFAULT_K = 2;
	
	protected int k;
	
	public AbstractFixedKClusterer(int k)
	{
		setK(k);
	}
	
	public AbstractFixedKClusterer()
	{
		this(DEFAULT_K);
	}
	
	public int getK()
		{ return k; }

	public void setK(int k)
	{
		// Only values below 1 are rejected, so k = 1 is accepted.
		if (k < 1)
			throw new IllegalArgumentException("Invalid value for k: " + k + ". Number of clusters should be greater than one.");
		
		this.k = k;
	}
	
	/**
	 * Subclasses call this once the dataset is known, because k can only be compared with its size
	 * then.
	 */
	protected void checkK(Dataset dataset) throws ClusteringException
	{
		// Check that the number of clusters does not exceed the number of data objects
		
		if (k > dataset.size())
			throw new ClusteringException(String.format("Number of clusters is greater than number of data objects: %d > %d", k, dataset.size()));
	}
	
	/*-----------------------------*/
	/*         Reflection          */
	/*-----------------------------*/

	/**
	 * Return a string describing this algorithm.
	 * 
	 * @return A string describing this algorithm of the form AlgorithmName (param1=value1 param2=value2 ...).
	 */
	@Override
	public String toString()
	{
		return String.format("%s (k=%d)",
				this.getClass().getSimpleName(),
				getK());
	}
}
