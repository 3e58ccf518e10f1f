package ucd.mlg.clustering;

import ucd.mlg.core.data.Dataset;

/**
 * Represents a clustering of a dataset. Defined by having a dataset, and
 * associated cluster membership. Subclasses would then just add additional
 * assignments and operations. The most basic form being that which assigns each
 * object in the dataset to a single cluster.
 */
public interface Clustering
{
	/**
	 * @return The dataset that was clustered
	 */
	public Dataset getDataset();
	
	/**
	 * @return Number of clusters in this clustering
	 */
	public int size();
	
	/**
	 * Every clustering has a name just to identify this clustering uniquely.
	 * 
	 * @return name of clustering
	 */
	public String getId();
	
	/**
	 * @param name
	 */
	public void setId(String name);
	
	/**
	 * @param clusterIndex
	 * @return user defined name of cluster
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if (clusterIndex < 0) || (clusterIndex >= size())
	 */
	public String getClusterName(int clusterIndex);
	
	/**
	 * Associate a name for a cluster usually for the purposes of display.
	 * 
	 * @param clusterIndex
	 * @param name
	 * @throws IndexOutOfBoundsException if (clusterIndex < 0) || (clusterIndex >= size())
	 */
	public void setClusterName(int clusterIndex, String name);
	
	/**
	 * Checks if object with a given index has been assigned to one of the
	 * clusters
	 * 
	 * @param objectIndex
	 * @return true of the object has been assigned
	 */
	public boolean isAssigned(int objectIndex);
	
	
	/**
	 * @return The number of objects in the dataset that
	 * are assigned to some cluster.
	 */
	public int getAssignedCount();
	
	/**
	 * @return Returns a deep copy of this clustering.
	 */
	public Clustering copy();
}
