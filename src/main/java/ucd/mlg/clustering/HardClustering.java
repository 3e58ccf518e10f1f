/*
 * Stores a hard partition of a dataset's objects into k clusters. It uses one cluster index per
 * object, with -1 marking an object in no cluster, alongside a count of objects per cluster. Every
 * method that changes assignments (assignQuick, assignMembership, remove, clear) updates both
 * arrays together, so each count matches the number of entries holding that index. assign and the
 * accessors add bounds checks on top of this. The copying constructor and both array getters hand
 * out the live arrays, while copy() builds fresh ones.
 */
package ucd.mlg.clustering;

import java.util.Arrays;

import ucd.mlg.core.data.Dataset;

public class HardClustering 
	extends FixedClustering {

	/**
	 * One entry per dataset object, holding its cluster index in 0..k-1, or -1 when the object is
	 * unassigned; the (dataset, k) constructor starts every entry at -1.
	 */
	protected int[] membership;
	/**
	 * Number of objects in each cluster, length k, kept in step with membership so that size
	 * queries need no scan.
	 */
	protected int[] clusterSizes;
	
	public HardClustering(Dataset dataset, int k) {
		super(dataset, k);
		this.membership = new int[dataset.size()];
		Arrays.fill(membership, -1);
		this.clusterSizes = new int[k];
	}
	
	/**
	 * The new clustering shares the original's membership and size arrays rather than copies of
	 * them, so later assignments made through either object show up in both. The size check runs
	 * after this(...) has already allocated arrays sized to the new dataset.
	 */
	public HardClustering(Dataset dataset, HardClustering originalClustering) {
		this(dataset, originalClustering.size());
		if(originalClustering.membership.length != dataset.size()) {
			throw new IllegalArgumentException("Cannot create new clustering from original clustering on dataset of different size.");
		}
		
		this.membership = originalClustering.getMembership();
		this.clusterSizes = originalClustering.getClusterSizes();
	}
	
	/**
	 * Adopts the caller's array directly rather than copying it, then rebuilds the sizes by
	 * counting. Example: k=2 and membership {1,-1,1,0} gives clusterSizes {1,2}. Any value of k or
	 * more, or below -1, throws.
	 */
	public HardClustering(Dataset dataset, int k, int[] membership) {
		this(dataset, k);
		
		if(membership.length != dataset.size()) {
			throw new IllegalArgumentException("Cannot create new clustering from membership array on dataset of different size.");
		}
		
		// Assign membership array to internal membership array.
		this.membership = membership;
		
		// Create internal cluster size array.
		this.clusterSizes = new int[k];
		for(int obIndex = 0; obIndex < membership.length; obIndex++) {
			if(membership[obIndex] >= k || membership[obIndex] < -1) {
				throw new IllegalArgumentException("Invalid cluster index " + membership[obIndex] + " in membership array.");
			} else if(membership[obIndex] != -1) {
				this.clusterSizes[membership[obIndex]]++;
			}
		}
	}
	
	/*============================================================
	 * ACCESS
	 ============================================================*/
	public int getClusterIndex(int obIndex) {
		if(obIndex >= 0 && obIndex < membership.length) {
			return membership[obIndex];
		} else {
			throw new IndexOutOfBoundsException("Invalid object index: " + obIndex);
		}
	}
	
	/*============================================================
	 * ASSIGNMENT
	 ============================================================*/
	public boolean isAssigned(int obIndex) {
		if(obIndex >= 0 && obIndex < membership.length) {
			if(membership[obIndex] != -1) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new IndexOutOfBoundsException("Invalid object index: " + obIndex);
		}
	}
	
	public boolean isAssigned(int obIndex, int clusterIndex) {
		if(obIndex >= 0 && obIndex < membership.length) {
			if(membership[obIndex] == clusterIndex) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new IndexOutOfBoundsException("Invalid object index: " + obIndex);
		}
	}
	
	/**
	 * Counts by scanning membership rather than summing clusterSizes; both give the same total
	 * while the two arrays stay in step.
	 */
	public int getAssignedCount() {
		int count = 0;
		for(int obIndex = 0; obIndex < membership.length; obIndex++) {
			if(membership[obIndex] >= 0) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Accepts -1 as a cluster index, which unassigns the object. Returns whether the membership
	 * actually changed.
	 */
	public boolean assign(int obIndex, int clusterIndex) {
		if(obIndex < 0 || obIndex >= membership.length) {
			throw new IndexOutOfBoundsException("Invalid object index: " + obIndex);
		}
		if(clusterIndex < -1 || clusterIndex >= k) {
			throw new IndexOutOfBoundsException("Invalid cluster index: " + clusterIndex);
		}
		
		return assignQuick(obIndex, clusterIndex);
	}
	
	/**
	 * Called by assign(int, int) with no error checking.
	 */
	public boolean assignQuick(int obIndex, int clusterIndex) {
		// Update membership vector
		if(membership[obIndex] == clusterIndex) {
			// Re-assigning an object to its current cluster changes nothing, so its cluster's size
			// is not counted twice.
			return false;
		} else {
			// Example: moving object 3 from cluster 1 to cluster 2 decrements clusterSizes[1],
			// writes 2 into membership and increments clusterSizes[2]. Nothing is checked here, so
			// a bad index surfaces as ArrayIndexOutOfBoundsException.
			if(membership[obIndex] != -1) { 
				clusterSizes[membership[obIndex]]--;
			}
			
			membership[obIndex] = clusterIndex;
			
			if(clusterIndex != -1) {
				clusterSizes[clusterIndex]++;
			}
			
			return true;
		}
	}
	
	/**
	 * Copies values into the existing internal array instead of adopting the argument, and
	 * silently maps any index outside 0..k-1 to -1 rather than throwing. Example with k=3: input
	 * {0,5,-2,2} stores {0,-1,-1,2} and sizes {1,0,1}.
	 */
	public void assignMembership(int[] membership) { 
		// The membership array must have the same number of elements as the class membership array.
		if(membership.length != this.membership.length) {
			throw new IllegalArgumentException("Cannot assign membership array to clustering with different number of objects.");
		}
		
		// Reset cluster sizes.
		Arrays.fill(clusterSizes, 0);
		
		for(int obIndex = 0; obIndex < membership.length; obIndex++) {
			// Assign element to class
			if(membership[obIndex] >= 0 && membership[obIndex] < k) {
				this.membership[obIndex] = membership[obIndex];
				clusterSizes[membership[obIndex]]++;
			} else {
				this.membership[obIndex] = -1;
			}
		}
	}
	
	/**
	 * Returns false when the object was already unassigned, leaving the sizes untouched.
	 */
	public boolean remove(int obIndex) {
		if(obIndex < 0 || obIndex >= membership.length) {
			throw new IndexOutOfBoundsException("Invalid object index: " + obIndex);
		} else {
			if(membership[obIndex] == -1) {
				return false;
			} else {
				clusterSizes[membership[obIndex]]--;
				this.membership[obIndex] = -1;
				return true;
			}
		}
	}
	
	/**
	 * Unassigns every member of the cluster with a full scan; the sizes of other clusters are
	 * unaffected.
	 */
	public void clear(int clusterIndex) {
		if(clusterIndex < 0 || clusterIndex >= k) {
			throw new IndexOutOfBoundsException("Invalid cluster index: " + clusterIndex);
		}
		
		for(int obIndex = 0; obIndex < membership.length; obIndex++) {
			if(membership[obIndex] == clusterIndex) {
				membership[obIndex] = -1;
			}
		}
		
		clusterSizes[clusterIndex] = 0;
	}
	
	/**
	 * Reads the cached count in constant time; an invalid index here raises
	 * IllegalArgumentException rather than IndexOutOfBoundsException.
	 */
	public int getClusterSize(int clusterIndex) {
		if(clusterIndex < 0 || clusterIndex >= k) {
			throw new IllegalArgumentException("Invalid cluster index: " + clusterIndex);
		}
		
		return this.clusterSizes[clusterIndex];
	}
	
	/**
	 * Returns false when k is 0, since the loop then checks nothing.
	 */
	public boolean hasEmpty() {
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			if(clusterSizes[clusterIndex] == 0) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isEmpty(int clusterIndex) {
		if(clusterIndex < 0 || clusterIndex >= k) {
			throw new IndexOutOfBoundsException("Invalid cluster index " + clusterIndex);
		} else if(clusterSizes[clusterIndex] == 0) {
			return true;
		} else {
			return false;
		}
	}
		
	/*============================================================
	 * DATA
	 ============================================================*/
	public int[] getMembership() {
		// Returns the live array. Writing into it bypasses the size bookkeeping, so changes to
		// entries must go through assign or assignMembership.
		return membership;
	}
	
	public int[] getClusterSizes() {
		// Also the live array, shared with any clustering built from this one through the copying
		// constructor.
		return clusterSizes;
	}
	
	/*============================================================
	 * STRING
	 ============================================================*/
	@Override
	public String toString() {
		// Prints the class name, the id when it is non-empty, k, and then the raw membership array
		// including -1 entries.
		StringBuffer buffer = new StringBuffer();
		buffer.append(getClass().getSimpleName());		
		if(id != null && id.length() != 0) {
			buffer.append(":" + id);
		}
		
		buffer.append("(k=" + size() + ")");
		buffer.append(Arrays.toString(membership));
		return buffer.toString();
	}
	
	/**
	 * Groups object ids by cluster, with a trailing comma after each id; unassigned objects are
	 * left out. Example: k=2, membership {1,-1,1} and ids a,b,c give the lines C0(0){} and
	 * C1(2){a,c,}.
	 */
	public String toFormatString() {
		String[] strElementClusters = new String[k];
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			strElementClusters[clusterIndex] = "";
		}
		
		for(int obIndex = 0; obIndex < membership.length; obIndex++) {
			if(membership[obIndex] != -1) {
				int i = membership[obIndex];
				strElementClusters[i] += dataset.getObjectId(obIndex) + ",";
			}
		}
		
		StringBuffer buffer = new StringBuffer();
		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			buffer.append("C" + clusterIndex + "(" + clusterSizes[clusterIndex] + ")");
			buffer.append("{" + strElementClusters[clusterIndex] + "}");
			buffer.append("\n");
		}
		return buffer.toString();
	}
	
	/*============================================================
	 * UTILITY
	 ============================================================*/
	public HardClustering copy() {
		// Going through the (dataset, k) constructor gives the duplicate its own arrays, which are
		// then filled by copying. The duplicate is therefore independent of this clustering,
		// unlike one built by the copying constructor. Cluster names are copied too.
		HardClustering dupe = new HardClustering(dataset, k);
		
		System.arraycopy(membership, 0, dupe.membership, 0, membership.length);
		System.arraycopy(clusterSizes, 0, dupe.clusterSizes, 0, clusterSizes.length);
		System.arraycopy(clusterNames, 0, dupe.clusterNames, 0, clusterNames.length);
		
		return dupe;
	}
	
}
