/*
 * Stores the label arrays and cluster counts of several clusterings, then builds a square matrix
 * whose size is the number of clusterings. Each entry scores how closely two clusterings agree
 * under an external validation index. Scores to be minimised are turned into similarities, and all
 * scores can optionally be rescaled against an expected value.
 */
package ucd.mlg.clustering.ensemble.util;

import java.util.ArrayList;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.validation.Objective;
import ucd.mlg.validation.ValidationException;
import ucd.mlg.validation.external.ExternalValidationIndex;

public class ClusteringMatrix
{
	protected ExternalValidationIndex criterion;
	protected double expectedValue;
	
	/**
	 * Parallel to kValues: entry i of both lists describes the same clustering, and arrays are
	 * stored as given without copying.
	 */
	protected ArrayList<int[]> memberships;
	protected ArrayList<Integer> kValues;
	
	public ClusteringMatrix(ExternalValidationIndex c)
	{
		expectedValue = 0.0;
		criterion = c;
		memberships = new ArrayList<int[]>(100);
		kValues = new ArrayList<Integer>(100);
	}
	public void add(Clustering part)
	{
		// The clustering is converted to hard labels, and part.size() is recorded as its cluster
		// count.
		add(part.size(), ClusterUtils.toHardClustering(part).getMembership());
	}
	public void add(int k, int[] membership)
	{
		kValues.add(k);
		memberships.add(membership);
	}
	public DensePairwiseMatrix buildMatrix() throws ValidationException
	{
		int n = memberships.size();
		DensePairwiseMatrix S = new DensePairwiseMatrix(n);
		for(int i = 0; i < n; ++i)
		{
			int[] mi = memberships.get(i);
			int ki = kValues.get(i);
			// Only pairs with j greater than i are compared, so each unordered pair is scored
			// once.
			for(int j = i + 1; j < n; ++j)
			{
				double sim = criterion.compare(ki, mi, kValues.get(j), memberships.get(j));
				if(criterion.getObjective() != Objective.MAXIMIZE)
					sim = 1.0 / (1.0 + sim);
				if(expectedValue != 0.0)
					sim = (sim - expectedValue) / (1.0 - expectedValue);
				S.set(i, j, sim);
			}
		}
		return S;
	}
	
	/**
	 * @return the expectedValue
	 */
	public double getExpectedValue()
	{
		return expectedValue;
	}
	/**
	 * @param expectedValue the expectedValue to set
	 */
	public void setExpectedValue(double expectedValue)
	{
		this.expectedValue = expectedValue;
	}
	
	public int getClusteringSize(int index)
	{
		return kValues.get(index);
	}
	public int[] getClusteringMembership(int index)
	{
		return memberships.get(index);
	}
}
