package ucd.mlg.clustering.nmf;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.clustering.Biclustering;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.capability.Biclusterer;
import ucd.mlg.clustering.capability.SoftClusterer;
import ucd.mlg.clustering.nmf.factor.DivergenceFactorization;
import ucd.mlg.clustering.nmf.factor.EDFactorization;
import ucd.mlg.clustering.nmf.factor.FactorizationAlgorithm;
import ucd.mlg.clustering.nmf.factor.FactorizationException;
import ucd.mlg.clustering.util.AbstractIterativeClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.math.Functions;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.util.DoubleArrays;

/**
 * Co-clustering implementation using Non-negative Matrix Factorization.
 * Returns a soft co-clustering based on feature-cluster and object-cluster membership.
 * <p/>
 * Two objective functions are supported:
 * <ul>
 * <li>Euclidean distance</li>
 * <li>Divergence</li>
 * </ul>
 */
public class NMFBiclusterer extends AbstractIterativeClusterer implements SoftClusterer, Biclusterer {
    public enum NMFObjective {
        ED,
        DIV
    }

    /**
     * Any objective other than DIV falls back to this Euclidean factorization.
     */
    protected static final NMFObjective DEFAULT_OBJECTIVE = NMFObjective.ED;

    /**
     * Small constant added to initial matrices to avoid getting stuck at local optima.
     */
    protected static final double DEFAULT_CONSTANT = 1e-5;

    protected NMFObjective objective;

    public NMFBiclusterer(NMFObjective objective, int k) {
        super(k);
        this.objective = objective;
    }

    public NMFBiclusterer(int k) {
        this(DEFAULT_OBJECTIVE, k);
    }

    public SoftBiclustering findClusters(Dataset dataset) throws ClusteringException {
        // Only the instance count is checked against k; the feature count m is not.
        if (k > dataset.size()) {
            throw new ClusteringException("Unable to cluster. Number of clusters k=" + k +
                    " is greater than number of instances n=" + dataset.size());
        }

        DenseMatrix[] factors;
        try {
            factors = initFactors(dataset);
        } catch (Exception e) {
            throw new ClusteringException("Error initializing algorithm: " + e.toString());
        }

        FactorizationAlgorithm algorithm = getAlgorithm();

        // Number of factors we initialized does not equal number required by algorithm
        if (factors.length != algorithm.getFactorCount()) {
            // initFactors returns two factors, U and V, so the algorithm must take exactly two.
            throw new ClusteringException(String.format("Number of factors does not equal " +
                    "number required by algorithm: %d!=%d", factors.length, algorithm.getFactorCount()));
        }

        // The shapes follow this m x n feature-object matrix: U is m x k and V is n x k.
        Matrix A = dataset.getFeatureObjectMatrix();

        try {
            dIterative.reset();
            // The factors are updated in place. The result passes factors[1] (V, objects) before
            // factors[0] (U, features), so swapping the order in initFactors would mix them up.
            int iterations = algorithm.factor(A, factors, dIterative.getMaxIterations());
            dIterative.setLastIterationCount(iterations);
        } catch (FactorizationException e) {
            throw new ClusteringException(e.getMessage());
        }

        // Construct and return the final clustering of instances
        return new SoftBiclustering(dataset, factors[1], factors[0]);
    }

    /**
     * Initialize the U and V factor matrices.
     *
     * @param dataset a dataset
     * @return the factors
     */
    protected DenseMatrix[] initFactors(Dataset dataset) {
        int m = dataset.numFeatures();
        int n = dataset.size();

        // Init U (feature-cluster matrix)
        DenseMatrix U = new DenseMatrix(m, k);

        // Init V (instance-cluster matrix)
        DenseMatrix V = new DenseMatrix(n, k);

        if (getInitStrategy() == null) {
            // Use default: random values.
            DoubleArrays.fillRandom(U.getData());
            DoubleArrays.fillRandom(V.getData());
        } else {
            // Use a cluster algorithm to set values in matrices.
            // Convert the cluster models into a cluster membership matrices.
            Clustering clustering = getInitStrategy().selectClusters(dataset, k);
            // Object memberships always come from the initial clustering.
            V.set(ClusterUtils.getObjectWeights(clustering));

            // Only a Biclustering carries feature weights; otherwise U gets random values while V
            // stays seeded.
            if (clustering instanceof Biclustering) {
                U.set(ClusterUtils.getFeatureWeights(clustering));
            } else {
                // If not biclustering, just initialize U as random
                DoubleArrays.fillRandom(U.getData());
            }
        }

        // Add a constant to avoid getting stuck at a local optima
        MatrixUtils.assign(U, Functions.plus(DEFAULT_CONSTANT));
        // Both matrices are raised by 1e-5 after either branch, so no entry starts at exactly
        // zero.
        MatrixUtils.assign(V, Functions.plus(DEFAULT_CONSTANT));

        // The order is fixed: index 0 is U and index 1 is V, as findClusters expects.
        return new DenseMatrix[]{U, V};
    }

    protected FactorizationAlgorithm getAlgorithm() {
        // A null objective also takes the ED branch.
        if (objective == NMFObjective.DIV) {
            return new DivergenceFactorization();
        } else {
            return new EDFactorization();
        }
    }

    public NMFObjective getObjective() {
        return objective;
    }

    public void setObjective(NMFObjective objective) {
        this.objective = objective;
    }

    @Override
    public String toString() {
        return String.format("%s - %s (k=%d maxIterations=%d init=%s)", getClass().getSimpleName(),
                objective.toString(), k, getMaxIterations(), getInitStrategy());
    }
}
