package ucd.mlg.metrics.cluster;

import ucd.mlg.matrix.PairwiseMatrix;

/**
 * Distance measure among objects within a cluster
 **/

public class IntraClusterDistance implements IntraClusterMetric {
	public static Linkage DEFAULT_LINKAGE = Linkage.AVERAGE; // default: AVERAGE
	protected PairwiseMatrix D;
	protected Linkage linkage;

	/**
	 * Creates the metric from the given distance matrix with the default linkage.
	 * @param D
	 */
	public IntraClusterDistance(PairwiseMatrix D) {
		this(D, DEFAULT_LINKAGE);
	}

	/**
	 * Creates the metric from the given distance matrix and linkage.
	 * @param D
	 * @param linkage
	 */
	public IntraClusterDistance(PairwiseMatrix D, Linkage linkage) {
		this.D = D;
		this.linkage = linkage;
	}

	/**
	 * Pairs are ordered, so both (i, j) and (j, i) are read. A set of 3 objects gives 6 pairs, and
	 * TOTAL is twice the unordered sum when D is symmetric.
	 */
	public double evaluate(Iterable<Integer> indexSet) {
		double minDistance, maxDistance, distance, sum;
		int pairs;

		switch (linkage) {
			case SINGLE:
				// A single-object cluster has no pairs, so SINGLE returns MAX_VALUE and COMPLETE
				// returns -MAX_VALUE.
				minDistance = Double.MAX_VALUE;
				for (int i : indexSet) {
					for (int j : indexSet) {
						// Entries are skipped by index value, so a repeated index is never paired
						// with itself.
						if (i == j) continue;
						distance = D.get(i, j);
						if (distance < minDistance) minDistance = distance;
					}
				}
				return minDistance;

			case COMPLETE:
				maxDistance = -Double.MAX_VALUE;
				for (int i : indexSet) {
					for (int j : indexSet) {
						if (i == j) continue; // skip the object itself
						distance = D.get(i, j);
						if (distance > maxDistance) maxDistance = distance;
					}
				}
				return maxDistance;

			default:
				sum = 0;
				pairs = 0;
				// sum of distances over all distinct pairs of objects in the cluster
				for (int i : indexSet) {
					for (int j : indexSet) {
						if (i == j) continue;
						sum += D.get(i, j);
						pairs++;
					}
				}
				// AVERAGE divides by the ordered pair count; the doubling cancels, and the result
				// equals the mean over unordered pairs.
				if (linkage == Linkage.AVERAGE && pairs > 0) sum /= pairs;
				return sum;
		}
	}

	
	public boolean isSimilarity() {
		return false;

	}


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
