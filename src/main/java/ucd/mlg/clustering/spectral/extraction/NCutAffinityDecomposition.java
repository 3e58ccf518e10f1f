package ucd.mlg.clustering.spectral.extraction;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.Embedding;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.math.Functions;
import ucd.mlg.matrix.DiagMatrix;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.matrix.TruncatedEVD;
import ucd.mlg.matrix.nni.ARPACK;
import ucd.mlg.matrix.nni.ARPACKException;
import ucd.mlg.util.DoubleArrays;

/**
 * <p>Extract features using the normalized cut (NCut) decomposition from
 * a similarity graph.</p>
 * 
 * <p>The affinity matrix is symmetrically normalized by the inverse square roots
 * of its row sums, and the rows of the top eigenvectors are L2-normalized.</p>
 * 
 */
public class NCutAffinityDecomposition extends AffinityDecomposition
{
	/**
	 * Create a new instance of the NCut affinity decomposition.
	 *
	 * @param S The affinity matrix to decompose.
	 * @param k The desired number of clusters.
	 */
	public NCutAffinityDecomposition(PairwiseMatrix S, int k)
		{ super(S,k); }
	
	/**
	 * Create a new instance of the NCut affinity decomposition.
	 * 
	 * @param S The affinity matrix to decompose.
	 */
	public NCutAffinityDecomposition(PairwiseMatrix S)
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
		// A k below 1 is rejected here, before any matrix is copied or factored.
		if (k < 1)
			throw new EmbeddingException("Unable to compute " + k + "-dimensional embedding for matrix");
		
		// Normalize matrix and find desired eigenvectors
		
		DenseMatrix K = new DenseMatrix(S);
		// The diagonal is zeroed before the row sums are taken, so self-affinity does not count
		// toward an object's degree.
		MatrixUtils.setDiagonal(K, 0.0);
		double[] rowSums = MatrixStats.rowSums(K);
		// Each row sum becomes its inverse square root. For example, a row sum of 4 becomes 0.5.
		DoubleArrays.apply(rowSums, Functions.invSqrt());
		DiagMatrix D = new DiagMatrix(rowSums);
		// Pre- and post-multiplying by D scales entry (i,j) by d_i*d_j. With row sums 4 and 9, the
		// entry is multiplied by 0.5 * 1/3. The work is done on the copy K, so S is left
		// unchanged.
		D.preMult(K);
		D.postMult(K);
		
		TruncatedEVD evd;
		try { evd = ARPACK.factorEVD(K, k, true); }
		catch (ARPACKException e) { throw new EmbeddingException("Failed to compute eigendecomposition : " + e.getMessage()); }
		
		// The eigenvectors are already dense, so no copy is needed here.
		
		DenseMatrix V = evd.getEigenvectors();
		// Each row is scaled to unit length. For example, (3, 4) becomes (0.6, 0.8).
		MatrixUtils.normalizeRowL2(V);
		
		return new Embedding(dataset, V);
	}
}
