/*
 * Computes the normalized-cut score of two clusters from affinity matrix S: the cross-cluster sum
 * is divided by each cluster's internal sum, and the two ratios are added.
 */
package ucd.mlg.metrics.cluster;

import ucd.mlg.matrix.PairwiseMatrix;

/**
 * Inter-cluster normalized cut metric
 *
 **/
public class InterClusterNCut implements InterClusterMetric {
	protected PairwiseMatrix S;
	
	public InterClusterNCut(PairwiseMatrix S) {
		this.S = S;
	}

	
	public double evaluate(Iterable<Integer> indexSet1, Iterable<Integer> indexSet2) {
		double cutAB, assocA, assocB;
		
		cutAB = 0;
		for (int i : indexSet1) {
			for (int j : indexSet2)	cutAB += S.get(i, j);
		}
		
		assocA = 0;
		for (int i : indexSet1) {
			for (int j : indexSet1)	assocA += S.get(i, j);
		}
		
		assocB = 0;
		for (int i : indexSet2) {
			for (int j : indexSet2)	assocB += S.get(i, j);
		}

		// Example: a cut of 2 with associations 4 and 8 gives 2/4 + 2/8 = 0.75. There is no guard
		// against zero associations.
		return cutAB / assocA + cutAB / assocB;
	}

	
	public boolean isSimilarity() {
		return true;
	}
	
	
	public PairwiseMatrix getAffinityMatrix() {
		return S;
	}
	
	
	public void setAffinityMatrix(PairwiseMatrix S) {
		this.S = S;
	}


	public String toString() {
		return this.getClass().getSimpleName();
	}

}
