package ucd.mlg.clustering.spectral.extraction;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.Embedding;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.matrix.TruncatedEVD;
import ucd.mlg.matrix.nni.ARPACK;
import ucd.mlg.matrix.nni.ARPACKException;
import ucd.mlg.util.DoubleArrays;

/**
 * <p>Extract features using the SL decomposition from
 * a similarity graph.</p>
 * 
 * <p>The affinity matrix is regularized so that every row sums to the maximum
 * row sum, scaled by that maximum, and the leading eigenvector is discarded.</p>
 */
public class SLDecomposition extends AffinityDecomposition
{
	/**
	 * Create a new instance of the SL affinity decomposition.
	 *
	 * @param S The affinity matrix to decompose.
	 * @param k The desired number of clusters.
	 */
	public SLDecomposition(PairwiseMatrix S, int k)
		{ super(S,k); }
	
	/**
	 * Create a new instance of the SL affinity decomposition.
	 * 
	 * @param S The affinity matrix to decompose.
	 */
	public SLDecomposition(PairwiseMatrix S)
		{ super(S); }

	/**
	 * Extract features from the specified dataset.
	 * 
	 * @param dataset The dataset from which to extract features
	 * @return An embedding with the same number objects as the input dataset and no more then the desired
	 * number of features extracted.
	 */
	@Override
	public Embedding apply(Dataset dataset) throws EmbeddingException
	{
		// Check that decomposition is possible
		
		if (S == null)
			throw new EmbeddingException("No affinity matrix has been specified");
		if (S.numRows() != dataset.size())
			throw new EmbeddingException("Affinity matrix does not correspond to dataset specified for clustering");
		if (k < 1)
			throw new EmbeddingException("Unable to compute " + k + "-dimensional embedding for matrix");
		
		// Normalize matrix and find desired eigenvectors
		
		DenseMatrix K = new DenseMatrix(S);
		double[] rowSums = MatrixStats.rowSums(K);
		double dMax = DoubleArrays.max(rowSums);
		// A maximum row sum of 0 would make the scaling below divide by zero.
		if (dMax == 0.0)
			throw new EmbeddingException("Unable to normalize matrix with maximum row sum of 0"); 
		int n = K.numRows();
		// Adding dMax minus its row sum to each diagonal entry makes every row sum to dMax. For
		// example, with dMax 10, a row summing to 6 gains 4 on its diagonal.
		for (int row = 0; row < n; row++)
			K.set(row, row, K.get(row, row) + dMax - rowSums[row]);
		// After this scaling every row sums to 1.
		K.scale(1.0 / dMax);

		// Calculate eigenvectors
		
		TruncatedEVD evd;
		// One more eigenvector than k is requested, because the first is discarded below.
		try { evd = ARPACK.factorEVD(K, k + 1, true); }
		catch (ARPACKException e) { throw new EmbeddingException("Failed to compute eigendecomposition : " + e.getMessage()); }
		
		// Skip the first eigenvector and keep the next k
		
		DenseMatrix V = new DenseMatrix(MatrixUtils.viewWindow(evd.getEigenvectors(), 0, 1, K.numRows(), k));
		MatrixUtils.normalizeRowL2(V);
		
		return new Embedding(dataset, V);
	}
}
