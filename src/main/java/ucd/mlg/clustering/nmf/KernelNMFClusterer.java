package ucd.mlg.clustering.nmf;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.capability.KernelClusterer;
import ucd.mlg.clustering.capability.SoftClusterer;
import ucd.mlg.clustering.nmf.factor.FactorizationAlgorithm;
import ucd.mlg.clustering.nmf.factor.FactorizationException;
import ucd.mlg.clustering.util.AbstractIterativeClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.math.Functions;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.kernel.KernelFunction;
import ucd.mlg.util.DoubleArrays;

/**
 * Cluster an object by object kernel matrix using NMF.
 * A soft flat clustering of objects is returned.
 */
public abstract class KernelNMFClusterer extends AbstractIterativeClusterer implements SoftClusterer, KernelClusterer {
    /**
     * Small constant added to initial matrix to avoid getting stuck at local optima.
     */
    protected static final double DEFAULT_CONSTANT = 1e-5;

    protected KernelFunction kernel;

    public KernelNMFClusterer(KernelFunction kernel, int k) {
        super(k);
        setKernel(kernel);
    }

    public SoftClustering findClusters(Dataset dataset) throws ClusteringException {
        // k equal to n is allowed; only k greater than n is rejected.
        if (k > dataset.size()) {
            throw new ClusteringException("Unable to cluster. Number of clusters k=" + k +
                    " is greater than number of instances n=" + dataset.size());
        }

        DenseMatrix[] factors;
        try {
            // Any failure during initialization becomes a ClusteringException, and only its
            // toString text is kept.
            factors = initFactors(dataset);
        } catch (Exception e) {
            throw new ClusteringException("Error initializing algorithm: " + e.toString());
        }

        FactorizationAlgorithm algorithm = getAlgorithm();
        // initFactors returns one factor, H, so the algorithm must require exactly one.
        if (factors.length != algorithm.getFactorCount()) {
            throw new ClusteringException(String.format("Number of factors does not equal " +
                    "number required by algorithm: %d!=%d", factors.length, algorithm.getFactorCount()));
        }

        // Get kernel matrix
        PairwiseMatrix K = getKernel().getMatrix();

        try {
            // Reset first so the recorded iteration count covers this run only.
            dIterative.reset();
            // factors is read again after this call, so the algorithm must update H in place.
            // factors[0] is then taken as the n x k object-cluster membership.
            int iterations = algorithm.factor(K, factors, dIterative.getMaxIterations());
            dIterative.setLastIterationCount(iterations);
        } catch (FactorizationException e) {
            throw new ClusteringException(e.getMessage());
        }

        // Construct and return the final clustering of instances
        return new SoftClustering(dataset, factors[0]);
    }

    /**
     * Initialize the H factor matrix.
     *
     * @param dataset a dataset
     * @return the factors
     */
    protected DenseMatrix[] initFactors(Dataset dataset) {
        int n = dataset.size();

        // Init H (instance-cluster matrix)
        DenseMatrix H = new DenseMatrix(n, k);
        // Both branches are later raised by DEFAULT_CONSTANT, so a zero membership entry starts at
        // 1e-5 instead of 0.
        if (getInitStrategy() == null) {
            // Use default: random values.
            DoubleArrays.fillRandom(H.getData());
        } else {
            // Use a cluster algorithm to set values in the matrix.
            // Convert the cluster model into a cluster membership matrix.
            Clustering clustering = getInitStrategy().selectClusters(dataset, k);
            // Rows are objects and columns are the k clusters.
            H.set(ClusterUtils.getObjectWeights(clustering));
        }

        // Add a constant to the matrix to avoid getting stuck at local optimum
        MatrixUtils.assign(H, Functions.plus(DEFAULT_CONSTANT));

        return new DenseMatrix[]{H};
    }

    protected abstract FactorizationAlgorithm getAlgorithm();

    public KernelFunction getKernel() {
        return kernel;
    }

    public void setKernel(KernelFunction kernel) {
        this.kernel = kernel;
    }

    @Override
    public String toString() {
        return String.format("%s (k=%d kernel=%s maxIterations=%d init=%s)",
                getClass().getSimpleName(), k, getKernel().toString(), getMaxIterations(), getInitStrategy());
    }
}
