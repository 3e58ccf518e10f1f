package ucd.mlg.clustering.kernel;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.math.Functions;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.DiagMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.metrics.kernel.KernelFunction;
import ucd.mlg.util.DoubleArrays;

/**
 * Kernel K-Means algorithm, where the kernel is normalized on both sides by the
 * inverse degree matrix, K = D^(-1) * W * D^(-1).
 * <p/>
 * D is defined as the row sums of W, or, if some kernel data is masked out via
 * a mask, the sums of the unmasked rows.
 * <p/>
 * Optionally a "trace shift" is applied to the diagonal of the normalized kernel.
 */
public class NCutKernelKMeans extends KernelKMeans {
    static final boolean DEFAULT_APPLY_SHIFT = false;

    /**
     * Set whether or not to apply the trace shift to the kernel.
     */
    protected boolean applyShift;

    public NCutKernelKMeans(KernelFunction kernel, int k, boolean applyShift) {
        super(kernel, k);
        maxPingPongIterations = DEFAULT_MAX_PING_PONG_ITERATIONS;
        this.applyShift = applyShift;
    }

    public NCutKernelKMeans(KernelFunction kernel, int k) {
        this(kernel, k, DEFAULT_APPLY_SHIFT);
    }

    public NCutKernelKMeans(KernelFunction kernel) {
        this(kernel, DEFAULT_K);
    }

    /**
     * Normalizes the raw kernel by D^(-1) on both sides and stores the row sums of the unmasked
     * rows in weights. A masked-out row gets a row sum of 0.
     */
    @Override
    protected void initKernel() {
        // Compute the normalized kernel
        DenseMatrix K = new DenseMatrix(kernel.getMatrix());
        int n = K.numRows();
        boolean[] mask = getMask();

        weights = new double[n];
        double[] rowSums = new double[n];
        for (int row = 0; row < n; row++) {
            if (mask == null || mask[row]) {
                for (int col = 0; col < n; col++) {
                    rowSums[row] += K.get(row, col);
                }
            }
        }
        // Copy before inversion, so weights holds the degrees d_i and not 1/d_i.
        System.arraycopy(rowSums, 0, weights, 0, n);
        DoubleArrays.apply(rowSums, Functions.inv());
        DiagMatrix D1 = new DiagMatrix(rowSums);
        // Scales K in place on both sides, giving K_ij / (d_i * d_j).
        D1.preMult(K);
        D1.postMult(K);

        // The shift must run after normalization because it reads the normalized diagonal.
        if (applyShift) {
            applyNcutTraceShift(K, D1);
        }

        this.K = new DensePairwiseMatrix(K);
    }

    /**
     * Shifts the diagonal of the kernel by sigma times the inverse degrees,
     * choosing the sigma that brings the mean diagonal value closest to 0.
     */
    protected void applyNcutTraceShift(DenseMatrix K, DiagMatrix D1) {
        double[] invWeightDiag = D1.getData();
        double[] diagonalValues = MatrixUtils.getDiagonalVaues(K);
        int n = diagonalValues.length;

        // Search for sigma that brings the mean of K_ii + sigma * d_i^(-1) as close to 0 as possible
        double minSigma = 0;
        double maxSigma = 0;
        for (int obIndex = 0; obIndex < n; obIndex++) {
            // This is the sigma that would bring K_ii to exactly 0. Only negative values lower
            // minSigma, so the search range is [minSigma, 0] and bestSigma is never positive.
            double change = -diagonalValues[obIndex] / invWeightDiag[obIndex];
            if (change < minSigma) {
                minSigma = change;
            }
        }

        double goal = 0;
        // The number of steps is |minSigma| / delta, so a minSigma of -1 costs 50000 passes over n
        // items. If minSigma is 0, only sigma = 0 is tried.
        double delta = 0.00002;

        double currentSigma = minSigma;
        double bestSigma = currentSigma;
        double minDiff = Double.MAX_VALUE;
        for (; currentSigma <= maxSigma; currentSigma += delta) {
            double candidateTrace = 0;
            double minValue = Double.MAX_VALUE;
            for (int obIndex = 0; obIndex < n; obIndex++) {
                double elDiagValue = diagonalValues[obIndex] + currentSigma * invWeightDiag[obIndex];
                candidateTrace += elDiagValue;
                if (elDiagValue < minValue) {
                    minValue = elDiagValue;
                }
            }
            candidateTrace /= n;
            double diff = Math.abs(candidateTrace - goal);
            if (diff < minDiff) {
                bestSigma = currentSigma;
                minDiff = diff;
            }
        }

        // Apply best sigma
        for (int obIndex = 0; obIndex < n; obIndex++) {
            // Only the diagonal is changed, and it is rebuilt from the saved pre-shift values.
            K.set(obIndex, obIndex, diagonalValues[obIndex] + bestSigma * D1.get(obIndex, obIndex));
        }
    }

    @Override
    public void setMask(boolean[] mask) {
        super.setMask(mask);
        // Dropping K means a kernel normalized with the old mask's degrees is not kept.
        this.K = null;
    }

    public boolean getApplyShift() {
        return applyShift;
    }

    public void setApplyShift(boolean applyShift) {
        this.applyShift = applyShift;
    }

    @Override
    public String toString() {
        String strInit = getInitStrategy() == null ? "default" : getInitStrategy().toString();
        return String.format("%s (k=%d kernel=%s maxIters=%d init=%s shift=%b)",
                getClass().getSimpleName(), getK(),
                getKernel().toString(), getMaxIterations(), strInit, applyShift);
    }
}
