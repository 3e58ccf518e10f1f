package ucd.mlg.clustering.spectral;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.capability.KernelClusterer;
import ucd.mlg.clustering.init.InitOrthogonal;
import ucd.mlg.clustering.partitional.KMeans;
import ucd.mlg.clustering.spectral.extraction.AffinityDecomposition;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.math.Functions;
import ucd.mlg.matrix.DiagMatrix;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.kernel.KernelFunction;
import ucd.mlg.metrics.similarity.CosineSimilarity;
import ucd.mlg.util.DoubleArrays;

/**
 * Kernel spectral co-clustering.
 * 
 * The kernel matrix is normalised and decomposed, the embedded objects are clustered with k-means,
 * and the resulting partition is mapped back to give object/cluster and feature/cluster matrices.
 */
public class KSSCClusterer extends SpectralClusterer implements KernelClusterer {

	/** Kernel function to use for similarity functions */
	protected KernelFunction kernel;

	/**
	 * Constructs a new KSSCClusterer using the given kernel and number of clusters.
	 * @param kernel Kernel to use.
	 * @param k Number of clusters.
	 */
	public KSSCClusterer(KernelFunction kernel, int k) {
		// Embedded objects are compared by angle, which fits the unit-length rows made in
		// factorize.
		super(new KMeans(new CosineSimilarity(), k)); // default uses angular similarity
		this.kernel = kernel;
		getClusterer().setInitStrategy(new InitOrthogonal());
	}

	/** Constructs a new KSSCClusterer with default settings */
	public KSSCClusterer(KernelFunction kernel) {
		this(kernel, 2);
	}

	/** @see ucd.mlg.clustering.Clusterer#findClusters(ucd.mlg.core.data.Dataset) */
	public SoftBiclustering findClusters(Dataset dataset) throws ClusteringException {
		// Check number of clusters
		int n = dataset.size(); // rows
		int m = dataset.numFeatures(); // columns
		int k = getK();

		// Rejected before any n×k or m×k matrix is allocated.
		if (k > n) {
			throw new ClusteringException(
				"Unable to cluster. Number of clusters k=" + k + " is greater than number of instances n=" + n);
		}

		// Check dataset size
		if (m < n) {
			// Only datasets with at least as many features as objects are accepted.
			throw new ClusteringException(
				"Cannot apply " + this.getClass().getSimpleName() + " to dataset where number of features "
					+ "is less than the objects of features");
		}

		// Compute U (features/clusters) and V (objects/clusters) 
		DenseMatrix U = new DenseMatrix(m, k);
		// U (m×k) and V (n×k) start as zeros and are filled in place by factorize.
		DenseMatrix V = new DenseMatrix(n, k);		
		// A decomposition failure is already turned into a ClusteringException inside factorize,
		// so it reaches the second handler. Only the message text is kept, not the cause.
		try {
			factorize(dataset, U, V);
		}
		catch (EmbeddingException e) {
			throw new ClusteringException("Unable to perform spectral decomposition: " + e.getMessage());
		}
		catch (ClusteringException e) {
			throw new ClusteringException("Unable to clustering embedded data: " + e.getMessage());
		}

		// build up and return the soft biclustering returned
		return new SoftBiclustering(dataset, V, U);
	}

	/**
	 * The decomposition method used to reduce the array of pairwise similarities to n-dim representation.
	 * @return AffinityDecomposition.
	 */
	protected AffinityDecomposition getDecomposition() {
		// Every later step edits K in place. It ends as D K D, where D = diag(1/sqrt(row sum)) is
		// computed after zeroing the diagonal. Example: row sums 4 and 9 give 0.5 and 1/3, so
		// K[0][1] is scaled by 1/6.
		PairwiseMatrix K = kernel.getMatrix().copy();
		
		// Normalised kernel (NJW):
		// Zero out the main diagonal
		MatrixUtils.setDiagonal(K, 0);

		// Calculate the row sums of the zeroed matrix
		double[] rowSums = MatrixStats.rowSums(K);

		// Take the inverse square root of each row sum
		DoubleArrays.apply(rowSums, Functions.invSqrt());

		// Build the diagonal matrix D
		DiagMatrix D = new DiagMatrix(rowSums);

		// Premultiply and postmultiply to set K as D'KD
		D.preMult(K);
		// Scaling on both sides keeps K symmetric, with entry (i,j) scaled by d_i·d_j.
		D.postMult(K);

		// Return a new affinity matrix based on this normalised matrix
		return new AffinityDecomposition(K, getK());
	}

	/** @return {@link KMeans} */
	public KMeans getClusterer() {
		return (KMeans)clusterer;
	}
	
	/**
	 * Computes the U and V matrices.
	 * @param dataset The dataset to cluster.
	 * @throws EmbeddingException If an error occurs during the embedding.
	 * @throws ClusteringException If an error occurs during the clustering.
	 */
	protected void factorize(Dataset dataset, DenseMatrix U, DenseMatrix V) throws ClusteringException, EmbeddingException {
		// A is features × objects (m×n), used below for U = A·P.
		Matrix A = dataset.getFeatureObjectMatrix();
		// The decomposition is built on every call, even when the embedding is cached, because its
		// normalised affinity matrix is needed for V.
		AffinityDecomposition decomposition = getDecomposition();
		
		// Compute the decomposed embedding in the object space (if not already available)
		if (embedding == null || embedding.getOriginalDataset() != dataset) {
			// Only a freshly computed embedding is row-normalised. A cached one was normalised
			// when it was built, so it is not normalised again. Example: row (3,4) becomes
			// (0.6,0.8).
			try {
				embedding = decomposition.apply(dataset);
			}
			catch (EmbeddingException e) {
				throw new ClusteringException("Unable to perform decomposition: " + e.getMessage());
			}
    	
			// Normalize
			Matrix E = embedding.getObjectFeatureMatrix();
			MatrixUtils.normalizeRowL2(E);
		}

		// Run the clustering algorithm to find a partition of the embedded data		
		HardClustering embeddedClustering = getClusterer().findClusters(embedding);

		// Compute an embedded cluster partition matrix P from the clustering
		DenseMatrix P = ClusterUtils.buildPartitionMatrix(embeddedClustering);
		
		// Normalize the columns into cluster centroid rows to compute mean
		MatrixUtils.normalizeColumnL1(P);
		
		// K is n×n and P is n×k, so V = K·P is each object's mean affinity to each cluster. A
		// cluster of 4 objects has P entries of 0.25. After the row L1 step, affinities 0.2 and
		// 0.6 become 0.25 and 0.75. U = A·P holds the mean feature values of each cluster.
		PairwiseMatrix K = decomposition.getAffinityMatrix();
		
		// Object-centroid matrix V
		K.mult(P, V);
		
		// Balance V so all clusters treated fairly
		MatrixUtils.normalizeRowL1(V);
		
		// Feature-centroid matrix U
		A.mult(P, U);
	}
	
	
	/** @inheritDoc */
	public KernelFunction getKernel() {
		return kernel;
	}

	/** @inheritDoc */
	public void setKernel(KernelFunction kernel) {
		this.kernel = kernel;
	}
}
