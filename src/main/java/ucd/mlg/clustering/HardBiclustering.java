package ucd.mlg.clustering;

import java.util.Arrays;

import ucd.mlg.core.data.Dataset;

/**
 * <p>
 * Represents a biclustering of the objects and features of a dataset that is
 * defined as a hard biclustering. Meaning each object and feature is assigned to one
 * and only one cluster.
 * </p>
 */
public class HardBiclustering extends HardClustering implements Biclustering
{
	/**
	 * Cluster assignment vector of features
	 */
	protected int[] featureMembership;
	
	/**
	 * Cluster sizes of features
	 */
	protected int[] featureClusterSizes;
	
	/**
	 * Constructor for empty clustering for the given dataset with given number of clusters.
	 * @param dataset
	 * @param k
	 */
	public HardBiclustering(Dataset dataset, int k)
	{
		super(dataset, k);
		
		// Each entry holds the feature's cluster index, or -1 when it is unassigned.
		featureMembership = new int[dataset.numFeatures()];
		// -1 marks an unassigned feature
		Arrays.fill(featureMembership, -1);
		// featureClusterSizes[c] must always equal the number of features whose membership is c.
		// assignFeature, removeFeature and clear keep the two arrays in step.
		featureClusterSizes = new int[k];
	}
	
	/**
	 * Constructor for a HardBiclustering based on another one; the feature
	 * assignment arrays are shared with the original.
	 * @param dataset
	 * @param originalBiclustering
	 */
	public HardBiclustering(Dataset dataset, HardBiclustering originalBiclustering)
	{
		super(dataset, originalBiclustering);
	
		// Shared feature arrays only make sense when both datasets have the same number of
		// features.
		if (originalBiclustering.featureMembership.length != dataset.numFeatures())
			throw new IllegalArgumentException("Cannot create new biclustering " +
					"from original clustering on dataset with different number of features.");
		
		// The arrays are shared, not copied, so feature assignments made through either
		// biclustering show up in both. Use copy() for independent arrays.
		featureMembership = originalBiclustering.getFeatureMembership();
		featureClusterSizes = originalBiclustering.getFeatureClusterSizes();
	}

	/**
	 * @return cluster membership
	 */
	public int getFeatureClusterIndex(int featureIndex)
	{
		// Feature index errors throw IllegalArgumentException, unlike the
		// IndexOutOfBoundsException thrown for cluster names.
		if ((featureIndex < 0) || (featureIndex >= featureMembership.length))
			throw new IllegalArgumentException("Invalid feature index: " + featureIndex);
		
		return this.featureMembership[featureIndex];
	}
	
	/**
	 * Checks if feature with a given index has been assigned to one of the
	 * clusters
	 * 
	 * @param featureIndex
	 * @return true of the featureIndex has been assigned
	 */
	public boolean isFeatureAssigned(int featureIndex)
	{
		if ((featureIndex < 0 ) || (featureIndex >= featureMembership.length))
			throw new IllegalArgumentException("Invalid feature index: " + featureIndex);
		
		return (featureMembership[featureIndex] != -1);
	}
	
	/**
	 * Checks if feature with a given index has been assigned to a given cluster
	 * 
	 * @param featureIndex
	 * @param clusterIndex
	 * @return true of the featureIndex has been assigned
	 */
	public boolean isFeatureAssigned(int featureIndex, int clusterIndex)
	{
		if ((featureIndex < 0 ) || (featureIndex >= featureMembership.length))
			throw new IllegalArgumentException("Invalid feature index: " + featureIndex);
		
		// clusterIndex is not range-checked, so passing -1 tests whether the feature is
		// unassigned.
		return (featureMembership[featureIndex] == clusterIndex);
	}
	
	/**
	 * @return The number of features in the dataset that
	 * are assigned to some cluster.
	 */
	public int getAssignedFeatureCount()
	{
		// This scans every feature, so the cost grows with the number of features.
		int count = 0;
		for(int featureIndex = 0; featureIndex < featureMembership.length; featureIndex++)
			if (isFeatureAssigned(featureIndex))
				count++;
		
		return count;
	}
	
	/**
	 * Assigns a feature from the dataset to the given cluster, or unassigns it
	 * if clusterIndex is -1.
	 * 
	 * @param featureIndex
	 * @param clusterIndex
	 * 
	 * @return True if the cluster assignment has changed
	 * 
	 * @throws IllegalArgumentException if
	 * (featureIndex < 0 || featureIndex >= featureMembership.length) ||
	 * (clusterIndex < -1 || clusterIndex >= k)
	 */
	public boolean assignFeature(int featureIndex, int clusterIndex)
	{
		if ((featureIndex < 0 ) || (featureIndex >= featureMembership.length))
			throw new IllegalArgumentException("Invalid feature index: " + featureIndex);
		
		if ((clusterIndex < -1) || (clusterIndex >= k))
			throw new IllegalArgumentException("Invalid cluster index: " + clusterIndex);
		
		//No need to change
		if (featureMembership[featureIndex] == clusterIndex)
			return false;
		
		// The old cluster's size must be decremented before its index is overwritten on the next
		// line.
		if (featureMembership[featureIndex] != -1)
			featureClusterSizes[featureMembership[featureIndex]]--;
		featureMembership[featureIndex] = clusterIndex;
		if (clusterIndex != -1)
			featureClusterSizes[clusterIndex]++;
		
		return true;
	}
	
	
	/**
	 * Assigns the membership vector by copying array contents. Overwrites
	 * all previous assignments.
	 * Only the array length is checked, not the assigned values.
	 * @param featureMembership
	 */
	public void assignFeatureMembership(int[] featureMembership)
	{
		if (featureMembership.length != this.featureMembership.length)
			throw new IllegalArgumentException("Cannot assign membership array to clustering " +
					"with different number of features.");
		
		// Membership is copied and featureClusterSizes is recomputed in place to match the new array.
		System.arraycopy(featureMembership, 0, this.featureMembership, 0, featureMembership.length);
		Arrays.fill(featureClusterSizes, 0);
		for (int c : this.featureMembership)
			if ((c >= 0) && (c < k))
				featureClusterSizes[c]++;
	}
	
	/**
	 * Remove assignment for a given feature
	 * 
	 * @param featureIndex
	 * 
	 * @throws IllegalArgumentException if
	 * (featureIndex < 0 || featureIndex >= featureMembership.length)
	 */
	public boolean removeFeature(int featureIndex)
	{
		if ((featureIndex < 0 ) || (featureIndex >= featureMembership.length))
			throw new IllegalArgumentException("Invalid feature index: " + featureIndex);
		
		if (featureMembership[featureIndex] == -1)
			return false;
		
		// The size is decremented while the old index is still readable, before it is set to -1.
		featureClusterSizes[featureMembership[featureIndex]]--;
		featureMembership[featureIndex] = -1;
		
		return true;
	}
	
	/**
	 * Remove all objects and features assigned to this cluster
	 * 
	 * @param clusterIndex
	 */
	public void clear(int clusterIndex)
	{
		// The parent clears the objects first, then this method clears the features.
		super.clear(clusterIndex);
		
		//Resets feature assignments and feature cluster sizes
		for(int featureIndex = 0; featureIndex < this.featureMembership.length; featureIndex++)
			if (featureMembership[featureIndex] == clusterIndex)
				this.featureMembership[featureIndex] = -1;
		
		// Zeroing matches the loop above, which has just unassigned every feature in this cluster.
		this.featureClusterSizes[clusterIndex] = 0;
	}
	
	/**
	 * @param clusterIndex
	 * @return number of features assigned to the given cluster
	 */
	public int getFeatureCount(int clusterIndex)
	{
		if ((clusterIndex < 0) || (clusterIndex >= k))
			throw new IllegalArgumentException("Invalid cluster index: " + clusterIndex);
		
		return featureClusterSizes[clusterIndex];
	}
	
	/**
	 * @return true if there is a cluster that is empty in both the object assignments and feature assignments.
	 */
	public boolean hasEmpty()
	{
		// A cluster counts as empty only with no objects and no features. Features alone keep it
		// non-empty.
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++)
			if ((clusterSizes[clusterIndex] == 0) && (featureClusterSizes[clusterIndex] == 0))
				return true;
		
		return false;
	}
	
	/**
	 * @param clusterIndex
	 * @return true if cluster is empty in terms of both object assignments as well as feature assignments.
	 * @throws IllegalArgumentException if (clusterIndex < 0 || clusterIndex >= size)
	 */
	public boolean isEmpty(int clusterIndex)
	{
		if ((clusterIndex < 0) || (clusterIndex >= k))
			throw new IllegalArgumentException("Invalid cluster index: " + clusterIndex);
		
		if ((clusterSizes[clusterIndex] == 0) && (featureClusterSizes[clusterIndex] == 0))
			return true;
		else
			return false;
	}

	public int[] getFeatureMembership()
	{
		// Returns the live array. Writes through it bypass the size bookkeeping in
		// featureClusterSizes.
		return featureMembership;
	}
	
	public int[] getFeatureClusterSizes()
	{
		// Returns the live array, which is shared with any biclustering built from this one.
		return featureClusterSizes;
	}
	

	/**
	 * @return string form of this biclustering, listing the objects and
	 * features of each cluster
	 */
	public String toString()
	{
		String strElementClusters[] = new String[k];
		Arrays.fill(strElementClusters, "");
		// Builds lines such as "C0:(2){0,3,}{1,}": object count, object indices, then feature
		// indices, each with a trailing comma. Unassigned entries (-1) are skipped.
		for (int obIndex = 0; obIndex < membership.length; obIndex++)
			if (membership[obIndex] != -1)
			{
				int i = membership[obIndex];
				strElementClusters[i] += obIndex + ",";
			}
		
		String strFeatureClusters[] = new String[k];
		Arrays.fill(strFeatureClusters, "");
		for (int featureIndex = 0; featureIndex < featureMembership.length; featureIndex++)
			if (featureMembership[featureIndex] != -1)
			{
				int i = featureMembership[featureIndex];
				strFeatureClusters[i] += featureIndex + ",";
			}
		
		StringBuffer buffer = new StringBuffer();
		
		for (int clusterIndex = 0; clusterIndex < k; clusterIndex++)
		{
			buffer.append("C" + clusterIndex + ":(" + clusterSizes[clusterIndex] + ")");
			buffer.append("{"+strElementClusters[clusterIndex] + "}");
			buffer.append("{"+strFeatureClusters[clusterIndex] + "}");
			buffer.append("\n");
		}
		
		return buffer.toString();
	}

	
	/**
	 * Makes a copy of the assignment vectors and cluster sizes in this clustering
	 */
	public HardBiclustering copy()
	{
		// Fresh arrays are created and then filled, so unlike the sharing constructor the copy is
		// independent. Only the dataset is shared.
		HardBiclustering dupe = new HardBiclustering(dataset, k);
		
		//Copy the cluster assignments
		System.arraycopy(this.membership, 0, dupe.membership, 0, membership.length);
		System.arraycopy(this.clusterSizes, 0, dupe.clusterSizes, 0, clusterSizes.length);
		
		//Copy the feature assignments
		System.arraycopy(this.featureMembership, 0, dupe.featureMembership, 0, featureMembership.length);
		System.arraycopy(this.featureClusterSizes, 0, dupe.featureClusterSizes, 0, featureClusterSizes.length);
		System.arraycopy(clusterNames, 0, dupe.clusterNames, 0, clusterNames.length);
		dupe.setId(id);
		
		return dupe;
	}
}
