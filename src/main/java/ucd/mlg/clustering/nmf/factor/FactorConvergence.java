package ucd.mlg.clustering.nmf.factor;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.matrix.MatrixUtils;

/**
 * Tracks a snapshot of a matrix between checks. The matrix counts as converged when its
 * squareError against the snapshot, divided by its row count, is at most the threshold.
 */
public class FactorConvergence {
	/** Default convergence threshold */
	protected static final double DEFAULT_CONVERGENCE_THRESHOLD = 1.0e-5;
	
	/** Convergence threshold */
	protected double convergenceThreshold = DEFAULT_CONVERGENCE_THRESHOLD;

	/** Previous basis matrix */
	protected DenseMatrix lastX;

	protected double lastChange;

	public FactorConvergence(double convergenceThreshold) {
		setConvergenceThreshold(convergenceThreshold);
	}
	
	public FactorConvergence() {
		this(DEFAULT_CONVERGENCE_THRESHOLD);
	}
	
	/**
	 * After reset, initConvergence must be called before isConverged, because lastX is null.
	 */
	public void reset() {
		lastChange = 0.0;
		lastX = null;
	}
	
	/**
	 * Initialise checking basis matrix X for convergence
	 * @param X
	 */
	protected void initConvergence(DenseMatrix X) {
		// A copy is required because the factorizations modify X in place. Without it the snapshot
		// would always equal X.
		lastX = X.copy();
		lastChange = 0.0;
	}
	
	/**
	 * Checks whether this matrix has changed to within convergence threshold
	 * since last evaluation
	 * @param X
	 * @return true if the change is within the convergence threshold
	 */
	protected boolean isConverged(DenseMatrix X) {
		// For example, a squareError of 5e-5 over 10 rows gives 5e-6, which passes the default
		// threshold of 1e-5.
		double change = MatrixUtils.squareError(X, lastX) / X.numRows();
	
		if(change <= convergenceThreshold) {
			return true;
		}
		
		// The snapshot is only refreshed when the check fails.
		lastX.set(X);
		lastChange = change;
		return false;
	}

	/**
	 * Gets the convergence threshold.
	 *
	 * @return the convergence threshold
	 */
	public double getConvergenceThreshold() {
		return convergenceThreshold;
	}

	/**
	 * Sets the convergence threshold.
	 *
	 * @param convergenceThreshold the non-negative convergence threshold
	 */
	public void setConvergenceThreshold(double convergenceThreshold) {
		// A threshold of 0 is allowed. In that case only an unchanged matrix counts as converged.
		if(convergenceThreshold < 0.0) {
			throw new IllegalArgumentException(new StringBuilder().append("Invalid convergence threshold ").append(convergenceThreshold).append(". Threshold should be non-negative.").toString());
		}
		this.convergenceThreshold = convergenceThreshold;
	}
}
