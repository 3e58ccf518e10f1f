/*
 * Scores how strongly two clusters are linked by dividing the total cross-cluster affinity by the
 * product of each cluster's total internal affinity, all read from matrix S. Internal sums include
 * the diagonal entries S(i, i).
 */
package ucd.mlg.metrics.cluster;

import ucd.mlg.matrix.PairwiseMatrix;

/**
 * Inter-cluster MinMax metric.
 * Similarity
 **/
public class InterClusterMinMax implements InterClusterMetric {
	protected PairwiseMatrix S;
	
	public InterClusterMinMax(PairwiseMatrix S) {
		this.S = S;
	}

	
	public double evaluate(Iterable<Integer> indexSet1, Iterable<Integer> indexSet2) {
		double numer, denom1, denom2;
		
		numer = 0;
		for (int i : indexSet1) {
			for (int j : indexSet2)	numer += S.get(i, j);
		}
		
		denom1 = 0;
		for (int i : indexSet1) {
			for (int j : indexSet1)	denom1 += S.get(i, j);
		}
		
		denom2 = 0;
		for (int i : indexSet2) {
			for (int j : indexSet2)	denom2 += S.get(i, j);
		}
		
		// When either internal sum is zero, the raw cross sum is returned. Example: cross 2 with
		// internal sums 4 and 5 gives 2/(4*5) = 0.1.
		if (denom1 == 0 || denom2 == 0) return numer;
		else return numer / (denom1 * denom2);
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
