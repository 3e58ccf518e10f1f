package ucd.mlg.validation.external;

import ucd.mlg.math.MathUtils;
import ucd.mlg.util.DoubleArrays;
import ucd.mlg.validation.Objective;
import ucd.mlg.validation.ValidationException;

/**
 * Mutual information between two partitions, normalised by default by the square root of the
 * product of their entropies, so identical partitions give 1 and independent ones 0.
 */
public class NMIMeasure extends ExternalValidationIndex {

	/**
	 * None gives the raw mutual information (in bits); Sqrt divides it by sqrt(H1*H2).
	 */
	public static enum NormalizationStrategy { None, Sqrt };

	public static final NormalizationStrategy DEFAULT_NORMALIZATION = NormalizationStrategy.Sqrt;

	protected NormalizationStrategy normalization;

	public NMIMeasure(NormalizationStrategy normalization) {
		this.normalization = normalization;
	}

	public NMIMeasure() {
		this(DEFAULT_NORMALIZATION);
	}

	@Override
	protected double compare(int[][] table) throws ValidationException {
		int k1 = table.length;
		int k2 = k1 == 0 ? 0 : table[0].length;
		double[] rowSums = new double[k1];
		double[] colSums = new double[k2];
		double n = 0;
		for (int i = 0; i < k1; i++) {
			for (int j = 0; j < k2; j++) {
				rowSums[i] += table[i][j];
				colSums[j] += table[i][j];
				n += table[i][j];
			}
		}
		if (n == 0) {
			throw new ValidationException("No object is assigned in both partitions");
		}
		DoubleArrays.scale(rowSums, 1 / n);
		DoubleArrays.scale(colSums, 1 / n);
		double mi = 0;
		for (int i = 0; i < k1; i++) {
			for (int j = 0; j < k2; j++) {
				double p = table[i][j] / n;
				mi += p * MathUtils.log(p / (rowSums[i] * colSums[j]), 2);
			}
		}
		if (normalization == NormalizationStrategy.None) {
			return mi;
		}
		double h1 = DoubleArrays.entropy(rowSums);
		double h2 = DoubleArrays.entropy(colSums);
		// Two single-cluster partitions agree completely; one alone shares no information.
		if (h1 == 0 || h2 == 0) {
			return h1 == h2 ? 1 : 0;
		}
		return mi / Math.sqrt(h1 * h2);
	}

	public Objective getObjective() {
		return Objective.MAXIMIZE;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " (normalization=" + normalization + ")";
	}
}
