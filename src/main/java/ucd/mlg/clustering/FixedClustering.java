package ucd.mlg.clustering;

import ucd.mlg.core.data.Dataset;

/**
 * Represents a clustering with a fixed number of clusters.
 */
public abstract class FixedClustering implements Clustering
{
	/**
	 * Number of clusters
	 */
	protected int k;
	
	protected Dataset dataset;
	
	/**
	 * User defined name of clustering
	 */
	protected String id;
	
	/**
	 * Stores optional user defined names of clusters
	 */
	protected String[] clusterNames;

	/**
	 * Create an empty unassigned clustering on a given dataset.
	 * 
	 * @param dataset
	 * @param k (k > 0)
	 * @throws IndexOutOfBoundsException if (k < 1)
	 * @throws NullPointerException if (dataset == null)
	 */
	public FixedClustering(Dataset dataset, int k)
	{
		// k is checked before the dataset, so k < 1 with a null dataset reports the k error.
		if (k < 1)
			throw new IndexOutOfBoundsException("Number of clusters must be positive (k=" + k + ")");
		if (dataset == null)
			throw new NullPointerException("Cannot create clustering on null dataset");
		
		this.k = k;
		this.dataset = dataset;
		
		// An empty id makes toString omit the ":id" part, e.g. "HardBiclustering(k=3)".
		this.id = "";
		// Names start as null, and getClusterName returns null until setClusterName is called.
		this.clusterNames = new String[k];
	}
	
	/**
	 * Get the dataset this clustering is defined over.
	 */
	public Dataset getDataset()
	{
		return dataset;
	}
	
	/**
	 * @return (k)
	 */
	public int size()
	{
		return k;
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * @param name
	 */
	public void setId(String name)
	{
		this.id = name;
	}
	
	/**
	 * @param clusterIndex
	 * @return cluster name or null if it hasn't been set. 
	 */
	public String getClusterName(int clusterIndex)
	{
		// Rejects bad indices with a message naming the index, rather than relying on the array
		// bounds check.
		if ((clusterIndex < 0) || (clusterIndex >= k))
			throw new IndexOutOfBoundsException("Invalid cluster index: " + clusterIndex);
			
		return clusterNames[clusterIndex];
	}
	
	/**
	 * Associate a name for a cluster usually for the purposes of display.
	 * 
	 * @param clusterIndex
	 * @param name
	 * @throws IndexOutOfBoundsException if (clusterIndex < 0) || (clusterIndex >= k)
	 */
	public void setClusterName(int clusterIndex, String name)
	{
		if ((clusterIndex < 0) || (clusterIndex >= k))
			throw new IndexOutOfBoundsException("Invalid cluster index: " + clusterIndex);
			
		this.clusterNames[clusterIndex] = name;
	}
	
	/**
	 * Deep copy of the clustering
	 */
	public abstract Clustering copy();
	
	/**
	 * @return A simple string representation of this clustering.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(getClass().getSimpleName());
		if ((id != null) && (id.length() != 0))
			buffer.append(":" + id);
		
		buffer.append("(k=" + size() + ")");
		
		return buffer.toString();
	}
}
