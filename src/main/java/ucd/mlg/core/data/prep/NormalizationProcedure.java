package ucd.mlg.core.data.prep;

/**
 * Normalisations that {@link DataNormalization} applies.
 */
public enum NormalizationProcedure {
	/** Scale each object vector to unit L2 norm. */
	OBJECT_L2
}
