/*
 * Represents a clustering in which each cluster is a ClusterSet of object indices held as an
 * element of this list, so an object may belong to several clusters or to none. The constructors
 * either create k empty sets or fill them from a hard membership array. Any other Clustering is
 * first converted to hard form. Membership queries scan the sets. Results can be exported as
 * per-object lists of cluster indices, an array of sizes, or a 0/1 object-by-cluster matrix.
 */
package ucd.mlg.clustering;

import java.util.ArrayList;

import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.ColumnVectorMatrix;
import ucd.mlg.util.IntArrays;

public class OverlappingClustering 
	extends ArrayList<ClusterSet>
	implements Clustering {
	private static final long serialVersionUID = 867777635980902731L;

	/**
	 * Supplies the object count used for bounds checks and counting; copies share it by reference.
	 */
	protected Dataset dataset;
	protected String name;
	
	/**
	 * super(k) only reserves list capacity. The loop is what creates the k clusters, so size()
	 * equals k afterwards.
	 */
	public OverlappingClustering(Dataset dataset, int k) {
		super(k);
		this.dataset = dataset;
		
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			this.add(new ClusterSet());
		}
	}
	
	public OverlappingClustering(Dataset dataset) {
		this(dataset, 0);
	}

	/**
	 * Flattens the input to a hard clustering first and then copies that, so each object ends up
	 * in at most one cluster.
	 */
	public OverlappingClustering(Clustering clustering) {
		this(ClusterUtils.toHardClustering(clustering));
		
	}
	
	/**
	 * Copy hard clustering to overlapping clustering.
	 * @param hardClustering
	 */
	public OverlappingClustering(HardClustering hardClustering) {
		this(
			hardClustering.getDataset(),
			hardClustering.size(),
			hardClustering.getMembership()
		);
		// Names are copied only after the sets exist, one per cluster index.
		for(int clusterIndex = 0; clusterIndex < hardClustering.size(); clusterIndex++) {
			this.setClusterName(clusterIndex, hardClustering.getClusterName(clusterIndex));
		}
	}
	
	/**
	 * Convert hard membership array to overlapping map.
	 * @param dataset
	 * @param k
	 * @param membership
	 */
	public OverlappingClustering(Dataset dataset, int k, int[] membership) {
		this(dataset, k);
		// Entries of -1 are skipped; any other value outside 0..k-1 makes the list's get throw
		// IndexOutOfBoundsException. Example: k=2 and {1,-1,0,1} give cluster 0 = {2} and cluster
		// 1 = {0,3}.
		for(int obIndex = 0; obIndex < membership.length; obIndex++) {
			if(membership[obIndex] != -1) {
				this.get(membership[obIndex]).add(obIndex);
			}
		}
	}

	@Override
	public Dataset getDataset() {
		return dataset;
	}
	
	@Override
	public String getId() {
		return name;
	}

	@Override
	public void setId(String name) {
		this.name = name;
	}

	@Override
	public String getClusterName(int clusterIndex) {
		return this.get(clusterIndex).getClusterName();
	}

	@Override
	public void setClusterName(int clusterIndex, String name) {
		this.get(clusterIndex).setClusterName(name);
	}

	@Override
	public OverlappingClustering copy() {
		// Start empty; the copied clusters are appended below.
		OverlappingClustering dupe = new OverlappingClustering(dataset);
		
		// The id and a copy of each cluster are carried over in order; the dataset reference
		// itself is shared.
		dupe.setId(this.getId());
		for(ClusterSet node : this) {
			dupe.add(node.copy());
		}
		
		return dupe;
	}

	/**
	 * Scans every cluster, so the cost grows with k; getAssignedCount repeats this scan for each
	 * of the n objects.
	 */
	@Override
	public boolean isAssigned(int obIndex) {
		for(ClusterSet cluster : this) {
			if(cluster.contains(obIndex)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAssigned(int obIndex, int clusterIndex) {
		return this.get(clusterIndex).contains(obIndex);
	}

	@Override
	public int getAssignedCount() {
		int n = dataset.size();
		
		int count = 0;
		for(int obIndex = 0; obIndex < n; obIndex++) {
			if(isAssigned(obIndex)) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Only the object index is checked here; a bad cluster index is rejected by the list's get.
	 * Returns whatever the cluster set's add reports.
	 */
	public boolean assign(int obIndex, int clusterIndex) {
		if(obIndex < 0 || obIndex >= dataset.size()) {
			throw new IndexOutOfBoundsException("Invalid object index: " + obIndex);
		}
		
		return get(clusterIndex).add(obIndex);
	}

	public int getAssignedClusterCount(int obIndex) {
		if(obIndex < 0 || obIndex >= dataset.size()) {
			throw new IndexOutOfBoundsException("Invalid object index: " + obIndex);
		}
		
		int count = 0;
		int k = this.size();
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			if(this.isAssigned(obIndex, clusterIndex)) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Indices come back in ascending order because clusters are tested from 0 upward.
	 */
	public int[] getAssignedClusterIndices(int obIndex) {
		if(obIndex < 0 || obIndex >= dataset.size()) {
			throw new IndexOutOfBoundsException("Invalid object index: " + obIndex);
		}
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		int k = this.size();
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			if(this.isAssigned(obIndex, clusterIndex)) {
				list.add(clusterIndex);
			}
		}
		return IntArrays.toArray(list);
	}
	
	public int[] getClusterSizes() {
		int[] sizes = new int[this.size()];
		for(int clusterIndex = 0; clusterIndex < sizes.length; clusterIndex++) {
			sizes[clusterIndex] = this.get(clusterIndex).size();
		}
		return sizes;
	}
	
	public int getClusterSize(int clusterIndex) {
		return this.get(clusterIndex).size();
	}
	
	/**
	 * Matches on cluster name, returning the first match, or null when no cluster has that name.
	 */
	public ClusterSet getClusterById(String id) {
		for(ClusterSet cluster : this) {
			if(cluster.getClusterName().equals(id)) {
				return cluster;
			}
		}
		return null;
	}

	/**
	 * Each row is an object and each column a cluster, with 1 wherever the object belongs. An
	 * object in two clusters gets two 1s in its row, and an unassigned object gets an all-zero
	 * row. Example: clusters {0,2} and {2} over three objects give rows (1,0), (0,0), (1,1).
	 */
	public ColumnVectorMatrix buildPartitionMatrix() {
		int n = dataset.size();
		
		ColumnVectorMatrix P = new ColumnVectorMatrix(n, this.size());
		
		for(int classIndex = 0; classIndex < this.size(); classIndex++) {
			for(int obIndex : this.get(classIndex)) {
				P.set(obIndex, classIndex, 1);
			}
		}
		
		return P;
	}
	
	/**
	 * Gives only the class name, id and k; toFullString lists the contents of the clusters.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(getClass().getSimpleName());
		
		if(name != null && name.length() != 0) {
			buffer.append(":" + name);
		}
		
		buffer.append("(k=" + this.size() + ")");
		
		return buffer.toString();
	}
	
	public String toFullString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(getClass().getSimpleName());
		
		if(name != null && name.length() != 0) {
			buffer.append(":" + name);
		}
		
		for(int clusterIndex = 0; clusterIndex < this.size(); clusterIndex++) {
			if(clusterIndex > 0) {
				buffer.append(",");
			}
			buffer.append(this.get(clusterIndex).toString());
		}
		
		return buffer.toString();
	}
	
}
