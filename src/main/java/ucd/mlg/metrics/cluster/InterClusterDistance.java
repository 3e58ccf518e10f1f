/*
 * Scores the separation of two clusters from a precomputed pairwise distance matrix, reading
 * D.get(i, j) for every cross pair. The pair values are combined according to the linkage field:
 * SINGLE takes the minimum, COMPLETE the maximum, AVERAGE the mean, and TOTAL the sum. Both
 * evaluate overloads share D and linkage, and setters can change either between calls.
 */
package ucd.mlg.metrics.cluster;

import java.util.ArrayList;

import ucd.mlg.matrix.PairwiseMatrix;

/**
 * Distance measure between two sets of clusters
 **/
public class InterClusterDistance implements InterClusterMetric {
	/**
	 * Public, static and non-final, so reassigning it changes the linkage of every instance
	 * created afterwards through the one-argument constructor.
	 */
	public static Linkage DEFAULT_LINKAGE = Linkage.AVERAGE; // default: AVERAGE
	protected PairwiseMatrix D;
	protected Linkage linkage;


	/**
	 * Creates the metric from the given distance matrix with the default linkage.
	 * @param D
	 */
	public InterClusterDistance(PairwiseMatrix D) {
		this(D, DEFAULT_LINKAGE);
	}

	
	/**
	 * Creates the metric from the given distance matrix and linkage.
	 * @param D
	 * @param linkage
     */
	public InterClusterDistance(PairwiseMatrix D, Linkage linkage) {
		this.D = D;
		this.linkage = linkage;
	}

	
	public double evaluate(Iterable<Integer> indexSet1, Iterable<Integer> indexSet2) {
		int pairs;
		double dist, minDist, maxDist, sum;

		// The inner loop re-iterates indexSet2 once for each element of indexSet1, so indexSet2
		// must support repeated iteration.
		switch (linkage) {
			case SINGLE:
				// If either set is empty, minDist is never lowered and Double.MAX_VALUE is
				// returned, which matches the empty-set result of the other linkages.
				minDist = Double.MAX_VALUE;
				for (int i : indexSet1) 
					for (int j : indexSet2) {
						dist = D.get(i, j);
						if (dist < minDist) minDist = dist;
					}
				return minDist;

			case COMPLETE:
				maxDist = -Double.MAX_VALUE;
				pairs = 0;
				for (int i : indexSet1) 
					for (int j : indexSet2) {
						dist = D.get(i, j);
						pairs++;
						if (dist > maxDist) maxDist = dist;
					}
				// The pairs counter separates an empty cross product, scored as maximally distant,
				// from a real maximum.
				if (pairs == 0) return Double.MAX_VALUE;
				else return maxDist;

			default: // AVERAGE and TOTAL linkage
				sum = 0;
				pairs = 0;
				for (int i : indexSet1) 
					for (int j : indexSet2) {
						sum += D.get(i, j);
						pairs++;
					}
				// Example: for sets {0,1} and {2} with D(0,2)=4 and D(1,2)=6, sum is 10 over 2
				// pairs, so AVERAGE gives 5 and TOTAL gives 10.
				if (pairs == 0) return Double.MAX_VALUE;
				else if (linkage == Linkage.AVERAGE) return sum / pairs;
		
				else return sum;
		}
	}
	

	/**
	 * Java picks this overload whenever both arguments are statically typed as ArrayList, and it
	 * uses list sizes rather than counting pairs.
	 */
	public double evaluate(ArrayList<Integer> cluster1, ArrayList<Integer> cluster2) {
		int clusterSize1 = cluster1.size();
		int clusterSize2 = cluster2.size();
		double dist, minDist, maxDist, sum;
		// Here an empty cluster scores 0, not the Double.MAX_VALUE that the Iterable overload
		// returns.
		if (clusterSize1==0 || clusterSize2==0) return 0;
		
		switch (linkage) {
			case SINGLE:
				minDist = Double.MAX_VALUE;
				for (int i : cluster1) 
					for (int j : cluster2) {
						dist = D.get(i, j);
						if (dist < minDist) minDist = dist;
					}
				return minDist;

			case COMPLETE:
				maxDist = -Double.MAX_VALUE;
				for (int i : cluster1) 
					for (int j : cluster2) {
						dist = D.get(i, j);
						if (dist > maxDist) maxDist = dist;
					}
				return maxDist;

			default: // AVERAGE and TOTAL linkage
				sum = 0;
				for (int i : cluster1) 
					for (int j : cluster2) {
						sum += D.get(i, j);
					}
				if (linkage == Linkage.AVERAGE) {
					// The divisor is the product of the two sizes, for example 2*3 = 6 pairs.
					return sum / (clusterSize1*clusterSize2);
				}
				else return sum;
		}
	}
	
	
	public boolean isSimilarity() {
		return false;
	}


	// linkage strategy: single/complete/average/total
	public Linkage getLinkage() {
		return linkage;
	}
	

	public void setLinkage(Linkage linkage) {
		this.linkage = linkage;
	}
	
	
	public PairwiseMatrix getDistanceMatrix() {
		return D;
	}

	
	public void setDistanceMatrix(PairwiseMatrix D) {
		this.D = D;
	}

	
	public String toString() {
		return new StringBuilder()
			.append(this.getClass().getSimpleName())
			.append("(linkage=").append(linkage.toString().toLowerCase()).append(")")
			.toString();
	}

}
