package ucd.mlg.clustering;

import java.util.HashSet;

/**
 * Special entry points that a given data object is assigned to. This "data
 * object" does not really have a definition, and will have different
 * precondition, properties, and guarantees depending on the owner of this
 * clustering.
 * <p>
 * ClusterSets differ from normal Data Objects in the following ways:
 * <ul>
 * <li>Do not have labels
 * <li>Do not have feature representation
 * </ul>
 * 
 * Cluster Sets are better thought of as an i-th object in a data set. In
 * essence it is just an Integer.
 * <p>
 * <b>Note: A cluster set has unique elements, but not in the same way everyone
 * presumes. If the same element has a different name, then this will be
 * considered to have two different cluster sets.</b>
 * 
 * @see Clustering
 */
public class ClusterSet extends HashSet<Integer>
{
	private static final long serialVersionUID = -2246874140445331926L;
	
	/**
	 * Unnamed sets share the empty name, so they compare by elements alone.
	 */
	protected final static String DEFAULT_CLUSTER_NAME = "";

	protected String clusterName;
	
	/**
	 * Constructs an empty ClusterSet with given name
	 *
	 * @param clusterName
	 */
	public ClusterSet(String clusterName)
	{
		super();
		setClusterName(clusterName);
	}
	
	/**
	 * Constructs an empty ClusterSet with given default name
	 *
	 */
	public ClusterSet()
	{
		this(DEFAULT_CLUSTER_NAME);
	}
	
	/**
	 * Merges given cluster set into this cluster set, without duplicates.
	 * 
	 * @param cluster
	 */
	public void merge(ClusterSet cluster)
	{
		// add ignores indices already present, so no duplicates appear.
		for(Integer obIndex : cluster)
			add(obIndex);
	}
	
	/**
	 * @return a new ClusterSet with the same name and all the same elements copied to it
	 */
	public ClusterSet copy()
	{
		// Integers are immutable, so changing the copy's membership leaves this set untouched.
		ClusterSet dupe = new ClusterSet(clusterName);
		
		for(Integer obIndex : this)
			dupe.add(obIndex);
		
		return dupe;
	}
	
	public boolean equals(Object o)
	{
		//If this is clusterset look for the names match as well otherwise fall back to normal behavior by
		//just comparing generics
		if(o instanceof ClusterSet)
		{
			ClusterSet cluster = (ClusterSet)o;
			
			// Two ClusterSets are equal only with the same elements and the same name. hashCode is
			// still HashSet's, so sets that differ only by name land in the same hash bucket but
			// stay distinct.
			if(super.equals(o) && getClusterName().equals(cluster.getClusterName()))
				return true;
			else
				return false;
		}
		else
			return super.equals(o);
	}

	public String getClusterName()
	{
		return clusterName;
	}

	/**
	 * @param clusterName
	 */
	public void setClusterName(String clusterName)
	{
		this.clusterName = clusterName;
	}
}
