package ucd.mlg.clustering.ensemble.util;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;

/**
 * Matrix that counts the number of times two objects are grouped in the same
 * cluster in a set of partitions.
 */
public class CoAssociationMatrix
{
	protected DensePairwiseMatrix C;
	protected DensePairwiseMatrix N;
	protected double expectedValue;
	
	public CoAssociationMatrix()
	{
		expectedValue = 0.0;
	}
	
	/**
	 * init must be called before add or buildMatrix, and it resets both counts.
	 */
	public void init(Dataset ds)
	{
		C = new DensePairwiseMatrix(ds.size());
		N = new DensePairwiseMatrix(ds.size());
	}
	public void add(Clustering part)
	{
		add(part, 1.0);
	}
	/**
	 * @param part Clustering to add to the matrix
	 * @param weight value to add to the final matrix if two objects are co-associated
	 */
	public void add(Clustering part, double weight)
	{
		HardClustering clt = ClusterUtils.toHardClustering(part);
		add(clt.getMembership(), weight);
	}
	/**
	 * The membership length must match the dataset size given to init.
	 */
	public void add(int[] membership, double weight)
	{
		int n = membership.length;
		for(int i = 0; i < n; ++i)
		{
			// Unassigned objects are marked with -1
			if(membership[i] == -1)
				continue;
			for(int j = i + 1; j < n; ++j)
			{
				if(membership[j] == -1)
					continue;
				
				if(membership[i] == membership[j])
					C.add(i, j, weight);
				// N adds the weight only when both objects are assigned. C/N is then the weighted
				// fraction of those clusterings that group the pair together.
				N.add(i, j, weight);
			}
		}
	}
	/**
	 * Build a co-association consensus matrix. Upon a call to <code>buildMatrix</code>,
	 * a new <code>DensePairwiseMatrix</code> object is created; however, the internal
	 * co-association and counts matrices are still maintained. Thus, more clusterings
	 * can be added and then <code>buildMatrix</code> can be called again to create a new
	 * consensus matrix. 
	 * @return final co-association matrix normalized based on the number of clusterings
	 * 		that have been added and the expected value.
	 */
	public DensePairwiseMatrix buildMatrix()
	{
		DensePairwiseMatrix K = new DensePairwiseMatrix(C.numRows());
		double[] c = C.getData();
		double[] n = N.getData();
		double[] Kv = K.getData();
		for(int i = 0; i < Kv.length; ++i)
		{
			// Pairs that were never both assigned stay at 0 instead of dividing by zero.
			if(n[i] == 0)
				continue;
			// For example, a pair grouped together in 3 of 4 clusterings with weight 1 gives 0.75.
			Kv[i] = c[i] / n[i];
			// With expected 0.5, 0.75 becomes 0.5. Values below the expected value turn negative.
			if(expectedValue > 0.0)
				Kv[i] = (Kv[i] - expectedValue) / (1.0 - expectedValue);
		}
		
		// add never touches i == j, so the diagonal is fixed at 1.
		MatrixUtils.setDiagonal(K, 1.0);
		
		return K;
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
	
	@Override
	public String toString()
	{
		return this.getClass().getSimpleName();
	}
}
