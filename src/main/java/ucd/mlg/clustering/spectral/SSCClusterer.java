package ucd.mlg.clustering.spectral;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.init.InitOrthogonal;
import ucd.mlg.clustering.partitional.KMeans;
import ucd.mlg.clustering.spectral.extraction.BipartiteDecomposition;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.metrics.similarity.ScaledCosineSimilarity;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Spectral co-clustering algorithm.
 * 
 * The dataset is embedded using a bipartite decomposition and the embedded data is clustered with k-means.
 * The clustering of the embedding is then mapped back to give a soft biclustering of objects and features.
 * 
 * Hence, a spectral algorithm has two components: decomposition by some matrix algebra and then clustering the decomposed
 * representation.
 */
public class SSCClusterer extends SpectralClusterer {
	
	/**
	 * Constructs a new SSCClusterer with the given number of clusters.
	 * @param k Number of clusters.
	 */
	public SSCClusterer(int k) {
		// Uses scaled cosine similarity, and the first orthogonal seed is chosen by the MEDIAN
		// rule.
		super(new KMeans(new ScaledCosineSimilarity(), k)); // default uses angular similarity
		getClusterer().setInitStrategy(new InitOrthogonal(InitOrthogonal.FirstSeedType.MEDIAN));
	}

	/** Constructs a new SSCClusterer with default settings */
	public SSCClusterer() {
		this(2);
	}

	/** @see ucd.mlg.clustering.Clusterer#findClusters(ucd.mlg.core.data.Dataset) */
	public SoftBiclustering findClusters(Dataset dataset) throws ClusteringException {
		// Check number of clusters
		int n = dataset.size(); // rows
		int m = dataset.numFeatures(); // columns
		int k = getK();

		// Rejected before any matrix is allocated.
		if (k > n) {
			throw new ClusteringException(
				"Unable to cluster. Number of clusters k=" + k + " is greater than number of instances n=" + n);
		}

		// Check dataset size
		if (m < n) {
			// Only datasets with at least as many features as objects are accepted.
			throw new ClusteringException(
				"Cannot apply " + this.getClass().getSimpleName() + " to dataset where number of elements "
					+ "is less than the number of features");
		}

		// Compute U (features/clusters) and V (objects/clusters) 
		DenseMatrix U = new DenseMatrix(m, k);
		// U (m×k) and V (n×k) start as zeros and are filled in place by factorize.
		DenseMatrix V = new DenseMatrix(n, k);		
		try {
			// A decomposition failure is already turned into a ClusteringException inside
			// factorize, so it reaches the second handler with only its message kept.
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
	 * @return BipartiteDecomposition.
	 */
	public BipartiteDecomposition getDecomposition() {
		// Public, and built fresh with the current k on each call, but used only when no embedding
		// is cached for this dataset object.
		return new BipartiteDecomposition(getK());
	}

	/** @return {@link KMeans} */
	public KMeans getClusterer() {
		return (KMeans)clusterer;
	}
	
	/**
	 * Computes the U and V matrices from a clustering of the embedded dataset.
	 * @param dataset
	 * @throws EmbeddingException 
	 * @throws ClusteringException 
	 */
	protected void factorize(Dataset dataset, DenseMatrix U, DenseMatrix V) throws ClusteringException, EmbeddingException {
		Matrix A = dataset.getFeatureObjectMatrix();
		// The embedding holds m+n rows: the m feature rows come first, then the n object rows.
		// reverseMapping depends on this order.
		if (embedding == null || embedding.getOriginalDataset() != dataset) {
			try {
				embedding = getDecomposition().apply(dataset);
			}
			catch (EmbeddingException e) {
				throw new ClusteringException("Unable to perform decomposition: " + e.getMessage());
			}
		}
		
		// Get the clustering algorithm
		KMeans proxy = getClusterer();

		// Run the clustering algorithm on the embedded instances
		HardClustering embeddedClustering = proxy.findClusters(embedding);
		
		// Map the embedded clustering back to the objects and features
		reverseMapping(
			embeddedClustering, // the clustering
			proxy.getMetric(), // the metric 
			A, // the FxO matrix
			U, // the FxC matrix
			V // the OxC matrix to compute
		);
		// After this each column of U sums to 1.
		MatrixUtils.normalizeColumnL1(U);

		// Release references
		embeddedClustering = null; 
		proxy = null;
		// Only asks the JVM to collect garbage; there is no guarantee the memory is freed.
		Runtime.getRuntime().gc();
	}

	/**
	 * Computes the V and U matrices from the clustering of the embedding.
	 * @param clustering Computed clustering.
	 * @param metric Similarity metric used in the clustering derived from the embedding.
	 * @param A Feature/Object matrix.
	 * @param U Derived Feature/cluster matrix U.
	 * @param V Derived Object/cluster matrix V.
	 */
	protected void reverseMapping(HardClustering clustering, SimilarityMetric metric, Matrix A, DenseMatrix U, DenseMatrix V) {
		// Sizes come from the output matrices, so U must be m×k and V n×k to match the shape of A
		// (m×n).
		int k = U.numColumns();
		int m = U.numRows();
		int n = V.numRows(); // rows hold objects

		// Compute a similarity matrix: rows = embedding, columns = centroids
		DenseMatrix S = ClusterUtils.buildCentroidSimilarityMatrix(
			embedding, 
			metric,
			ClusterUtils.buildCentroids(clustering)
		);
		
		// Each centroid's similarities over all embedded rows then sum to 1.
		MatrixUtils.normalizeColumnL1(S);
		
		// Take the first m rows only (the features) -- already in same order as the U matrix
		Matrix S1 = MatrixUtils.viewWindow(S, 0, 0, m, k);

		// Transpose the original matrix and post multiply
		A.transAmult(S1, V);
		
		// Balance V so all clusters treated fairly
		MatrixUtils.normalizeRowL1(V);

		// Make the partition matrix derived from the new clustering
		DenseMatrix P2 = new DenseMatrix(n, k);
		// Object i sits at embedding row m+i; with m=100, object 0 is row 100. Each row of P2 gets
		// exactly one 1.
		for (int i = 0; i < n; i++) {
			// After column L1 a cluster of 4 objects has entries of 0.25, so A·P2 gives each
			// feature's mean over the cluster's objects.
			P2.set(i, clustering.getClusterIndex(m+i), 1); // O x C
		}
		
		// Normalize columns
		MatrixUtils.normalizeColumnL1(P2);

		// U matrix merely summing the features fairly
		A.mult(P2, U);
	}
}
