package ucd.mlg.clustering.spectral.extraction;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.Embedding;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.core.data.prep.extraction.FeatureExtractor;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.matrix.TruncatedEVD;
import ucd.mlg.matrix.nni.ARPACK;
import ucd.mlg.matrix.nni.ARPACKException;

/**
 * <p>Base class for extracting features from the eigendecomposition of
 * an affinity matrix.</p>
 *
 * <p>The input to this class is not, as usual, an input dataset, but
 * an affinity matrix which contains the similarity between instances in the
 * corresponding dataset.
 * </p>
 *
 * <p>The number of features extracted for each object is determined by the
 * number of eigenvectors specified by k.</p>
 *
 */
public class AffinityDecomposition extends FeatureExtractor
{
	/**
	 * The affinity matrix which characterizes the input dataset.
	 */
	protected PairwiseMatrix S;
	
	/**
	 * The matrix is stored as given, and k is handed to FeatureExtractor. Only setAffinityMatrix
	 * rejects null.
	 */
	public AffinityDecomposition(PairwiseMatrix S, int k)
	{
		super(k);
		
		this.S = S;
	}
	
	public AffinityDecomposition(PairwiseMatrix S)
	{
		// With no k given, two eigenvectors are extracted.
		this(S, 2);
	}

	/*-----------------------------*/
	/*         Operations          */
	/*-----------------------------*/
	
	/**
	 * <p>Extract features from the specified dataset.</p>
	 * 
	 * <p>The returned embedding will have the same number
	 * of objects as the dataset and no more than k (the target
	 * number of dimensions) features extracted from each object.</p>
	 */
	@Override
	public Embedding apply(Dataset dataset) throws EmbeddingException
	{
		// Each row of S is one object, so S must have exactly one row per dataset object. This is
		// checked before the costly decomposition starts.
		if (S.numRows() != dataset.size())
			throw new EmbeddingException("Affinity matrix does not correspond to dataset specified for decomposition");
		
		TruncatedEVD evd;
		try { evd = ARPACK.factorEVD(S, k, true); }
		catch (ARPACKException e) { throw new EmbeddingException("Failed to compute eigendecomposition : " + e.getMessage()); }
		
		// The eigenvector matrix becomes the embedding as it is, so row i of it gives the features
		// of object i.
		return new Embedding(dataset, evd.getEigenvectors());
	}
	
	/*-----------------------------*/
	/*          Accessors          */
	/*-----------------------------*/
	
	/**
	 * Get the affinity matrix used as input to this decomposition
	 */
	public PairwiseMatrix getAffinityMatrix()
		{ return S; }
	
	/**
	 * Set the affinity matrix to use as input to future decompositions.
	 */
	public void setAffinityMatrix(PairwiseMatrix S)
	{
		// This setter will not replace the matrix with null, so a matrix set here is always
		// non-null.
		if (S == null)
			throw new NullPointerException("Specified affinity matrix is NULL");
		
		this.S = S;
	}
}
