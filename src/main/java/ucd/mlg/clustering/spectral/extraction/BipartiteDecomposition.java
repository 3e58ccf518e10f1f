package ucd.mlg.clustering.spectral.extraction;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.Embedding;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.core.data.prep.extraction.FeatureExtractor;
import ucd.mlg.math.MathUtils;
import ucd.mlg.matrix.DiagMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.TruncatedSVD;
import ucd.mlg.matrix.nni.ARPACK;
import ucd.mlg.matrix.nni.ARPACKException;

/**
 * <p>Extract features for a given dataset by finding the SVD of the
 * normalized linear kernel between object and feature vectors.
 * </p>
 * 
 * <p>Based on bipartite spectral graph partitioning of the
 * feature/object co-occurrence matrix.</p>
 * 
 */
public class BipartiteDecomposition extends FeatureExtractor
{
	/**
	 * Use logk to determine the number of dimensions required for the embedding?
	 */
	public static final boolean DEFAULT_USE_LOG_K = false;
	
	/**
	 * Use logk to determine the number of dimensions required for the embedding?
	 */
	protected boolean useLogK;
	
	
	/*-----------------------------*/
	/*           Creation          */
	/*-----------------------------*/
	
	/**
	 * Create a new instance of the bipartite decomposition extractor with the specified parameters.
	 * 
	 * @param k The number of features to extract (dimensions in destination space)
	 * @param useLogK Use logk to determine the number of dimensions required (i.e. to speed up)
	 */
	public BipartiteDecomposition(int k, boolean useLogK)
	{
		super(k);
		
		this.useLogK = useLogK;
	}
	
	/**
	 * Create a new instance of the bipartite decomposition extractor with the specified parameters.
	 * 
	 * @param k The number of features to extract (dimensions in destination space) 
	 */
	public BipartiteDecomposition(int k)
	{
		this(k, DEFAULT_USE_LOG_K);
	}
	
	/**
	 * Create a new instance of the bipartite decomposition extractor with the default parameters.
	 */
	public BipartiteDecomposition()
	{
		this(2, DEFAULT_USE_LOG_K);
	}

	/*-----------------------------*/
	/*         Operations          */
	/*-----------------------------*/
	
	/**
	 * Extract features from the object/feature matrix of the provided dataset.
	 * 
	 * @param dataset The dataset from which to extract features
	 * @return An embedding with the same number objects as the input dataset and no more then the desired
	 * number of features extracted.
	 */
	@Override
	public Embedding apply(Dataset dataset) throws EmbeddingException
	{
		Matrix A = dataset.getFeatureObjectMatrix();
		
		// Determine number of dimensions
		
		int dimensions;
		// The cast truncates the logarithm toward zero. For example, k=1 gives 0, which the range
		// check below rejects.
		if (useLogK)
			dimensions = (int) MathUtils.log(k, 2.0);
		else
			dimensions = k;
		// dimensions must lie between 1 and the number of rows of A, the feature count of the
		// feature/object matrix.
		if (dimensions < 1 || dimensions > A.numRows())
			throw new EmbeddingException("Unable to compute " + dimensions + "-dimensional embedding for matrix");
		
		// Compute partial SVD
		
		TruncatedSVD svd;
		try { svd = factor(A, dimensions); }
		catch (ARPACKException e) { throw new EmbeddingException("Unable to apply SVD : " + e.getMessage()); }
		DenseMatrix U = svd.getU();
		DenseMatrix V = svd.getV();
		// U (m feature rows) is placed above V (n object rows). Z has m+n rows, feature rows
		// first, and one column per dimension.
		DenseMatrix Z = MatrixUtils.stackVertical(new DenseMatrix[] {U, V});
		
		return new Embedding(dataset, Z);
	}

	/**
	 * Factor the co-occurrence matrix of a bipartite graph.
	 * 
	 * @param A The co-occurrence matrix of the bipartite graph
	 * @param dimensions The desired number of dimensions in the embedding
	 * @return The TruncatedSVD of the normalized co-occurence matrix.
	 * 			U corresponds to the features, V to the objects.
	 * @throws ARPACKException If the decomposition fails
	 */
	protected TruncatedSVD factor(Matrix A, int dimensions) throws ARPACKException
	{
		int m = A.numRows();
		int n = A.numColumns();
		// D1 and D2 are passed to the scaling call and then reused to rescale U and V. So D1 is
		// sized to the rows of A and D2 to its columns.
		DiagMatrix D1 = new DiagMatrix(m);
		DiagMatrix D2 = new DiagMatrix(n);
		
		// Normalize matrix 
		
		Matrix B = MatrixUtils.scaleInverseDegreeSquares(A, D1, D2, true);
		TruncatedSVD svd = ARPACK.factorSVD(B, dimensions);
		
		// Restore dimensions without normalization.
		
		Matrix U = svd.getU();
		Matrix V = svd.getV();
		// mult writes its result into its second argument while it reads the first. The copies
		// keep input and output apart, so U and V are overwritten with D1*U1 and D2*V1.
		Matrix U1 = U.copy();
		Matrix V1 = V.copy();
		D1.mult(U1, U);
		D2.mult(V1, V);
		U1 = null;
		V1 = null;
		
		// Dropping these references lets the garbage collector reclaim them. gc() below is only a
		// request to run it.
		B = null;   // Don't need these anymore
		D1 = null;  // Keep U and V, not the matrices used to find them
		D2 = null;
		Runtime.getRuntime().gc();
		
		return svd;
	}
	
	/*-----------------------------*/
	/*          Accessors          */
	/*-----------------------------*/
	
	public boolean getUseLogK()
		{ return useLogK; }
	
	public void setUseLogK(boolean useLogK)
		{ this.useLogK = useLogK; }
}
