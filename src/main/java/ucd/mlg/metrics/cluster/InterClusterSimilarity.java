/*
 * Scores how alike two clusters are from a precomputed pairwise similarity matrix, reading
 * S.get(i, j) for every cross pair. Because larger means closer, SINGLE takes the maximum
 * similarity and COMPLETE the minimum, while AVERAGE takes the mean and TOTAL the sum. An empty
 * cross product scores -Double.MAX_VALUE under every linkage.
 */
package ucd.mlg.metrics.cluster;

import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.PairwiseMatrix;

/**
 * Similarity measure between two sets of clusters
 **/
public class InterClusterSimilarity implements InterClusterMetric {
	/**
	 * Public, static and non-final, so reassigning it affects instances created afterwards through
	 * the one-argument constructor.
	 */
	public static Linkage DEFAULT_LINKAGE = Linkage.AVERAGE;
	protected PairwiseMatrix S;
	protected Linkage linkage;
	

	/**
	 * Accepts only a DensePairwiseMatrix, while the two-argument constructor takes any
	 * PairwiseMatrix.
	 */
	public InterClusterSimilarity(DensePairwiseMatrix S) {
		this(S, DEFAULT_LINKAGE);
	}
	

	public InterClusterSimilarity(PairwiseMatrix S, Linkage linkage) {
		this.S = S;
		this.linkage = linkage;
	}

	
	public double evaluate(Iterable<Integer> indexSet1, Iterable<Integer> indexSet2) {
		int pairs;
		double sim, minSim, maxSim, sum;

		switch (linkage) {
			case SINGLE:
				// Starts at the lowest double, so an empty set leaves -Double.MAX_VALUE as the
				// result.
				maxSim = -Double.MAX_VALUE;
				for (int i : indexSet1) {
					for (int j : indexSet2) {
						sim = S.get(i, j);
						if (sim > maxSim) maxSim = sim;
					}
				}
				return maxSim;

			case COMPLETE:
				minSim = Double.MAX_VALUE;
				pairs = 0;
				for (int i : indexSet1) 
					for (int j : indexSet2) {
						sim = S.get(i, j);
						pairs++;
						if (sim < minSim) minSim = sim;
					}
				// Without the pairs check, an empty input would return Double.MAX_VALUE and look
				// like the most similar pair.
				if (pairs == 0) return -Double.MAX_VALUE;
				else return minSim;

			default: // AVERAGE and TOTAL linkage
				sum = 0;
				pairs = 0;
				for (int i : indexSet1) 
					for (int j : indexSet2) {
						sum += S.get(i, j);
						pairs++;
					}
				// Example: similarities 0.2 and 0.6 over 2 pairs give AVERAGE 0.4 and TOTAL 0.8.
				if (pairs == 0) return -Double.MAX_VALUE;
				else if (linkage == Linkage.AVERAGE) return sum / pairs;
		
				else return sum;
		}
	}

	
	public boolean isSimilarity() {
		return true;
	}

	public Linkage getLinkage() {
		return linkage;
	}


	public void setLinkage(Linkage linkage) {
		this.linkage = linkage;
	}


	public PairwiseMatrix getSimilarityMatrix() {
		return S;
	}
	
	
	public void setSimilarityMatrix(PairwiseMatrix S) {
		this.S = S;
	}

	
	public String toString() {
		return new StringBuilder()
			.append(this.getClass().getSimpleName())
			.append("(linkage=").append(linkage.toString().toLowerCase()).append(")")
			.toString();
	}

}
