package ucd.mlg.clustering;

/**
 * Represents the result of a biclustering algorithm that partitions into
 * disjoint clusters over both rows and columns of a dataset. <br>
 * <br>
 * Input: An n by m dataset X (where x_{i,j} corresponds to the value of object
 * i on feature j), and a value k.<br>
 * Output: A biclustering with k row-clusters and k column-clusters that
 * minimizes some objective function.<br>
 */
public interface Biclustering extends Clustering
{
	/**
	 * Checks if feature with a given index has been assigned to one of the
	 * clusters
	 * 
	 * @param featureIndex
	 * @return true of the featureIndex has been assigned
	 */
	public boolean isFeatureAssigned(int featureIndex);


	/**
	 * @return The number of features in the dataset that
	 * are assigned to some cluster.
	 */
	public int getAssignedFeatureCount();
}
