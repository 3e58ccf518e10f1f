/*
 * Clusters a kernel matrix with symmetric NMF by supplying the factorization that the parent's
 * findClusters runs on its single factor H. getAlgorithm uses the native routine when NativeNMF
 * reports it is loaded, and the Java SymmetricFactorization otherwise; both take beta, which
 * setBeta limits to the range (0, 1].
 */
package ucd.mlg.clustering.nmf;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.clustering.nmf.factor.FactorizationAlgorithm;
import ucd.mlg.clustering.nmf.factor.FactorizationException;
import ucd.mlg.clustering.nmf.factor.SymmetricFactorization;
import ucd.mlg.clustering.nmf.nni.NativeNMF;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.kernel.KernelFunction;

/**
 * Cluster a kernel using Symmetric Non-negative Matrix Factorization (NMF).
 * Returns a soft clustering of objects.
 * <p/>
 * The native implementation is used when it is loaded, otherwise the Java one.
 */
public class SymmetricNMFClusterer extends KernelNMFClusterer {
    protected static final double DEFAULT_BETA = 0.5;

    protected double beta = DEFAULT_BETA;

    public SymmetricNMFClusterer(KernelFunction kernel, int k, double beta) {
        super(kernel, k);
        setBeta(beta);
    }

    public SymmetricNMFClusterer(KernelFunction kernel, int k) {
        this(kernel, k, DEFAULT_BETA);
    }

    @Override
    protected FactorizationAlgorithm getAlgorithm() {
        // Checked on every getAlgorithm call, so each findClusters run picks its implementation
        // afresh.
        if (NativeNMF.isLoaded) {
            return new SymmetricFactorization(getBeta()) {
                @Override
                public int factor(Matrix A, DenseMatrix[] factors, int maxIterations) throws FactorizationException {
                    // Call the native implementation
                    return NativeNMF.clusterNMFSymmetric((PairwiseMatrix) A, factors[0], maxIterations,
                            SymmetricNMFClusterer.this.getBeta());
                }
            };
        } else {
            return new SymmetricFactorization(getBeta());
        }
    }

    public double getBeta() {
        return beta;
    }

    public void setBeta(double beta) {
        // For example, 0 and 1.5 throw while 1 is accepted; the three-argument constructor
        // validates through here.
        if (beta <= 0 || beta > 1) {
            throw new IllegalArgumentException("Invalid value of beta: " + beta + ". A value should in the range 0 < beta <= 1");
        }

        this.beta = beta;
    }

    @Override
    public String toString() {
        return String.format("%s (k=%d kernel=%s beta=%.2f maxIterations=%d init=%s)",
                getClass().getSimpleName(), getK(), getKernel().toString(), getBeta(), getMaxIterations(), getInitStrategy());
    }
}
