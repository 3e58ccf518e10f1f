package ucd.mlg.metrics.cluster;

/**
 * How a cluster metric combines the pairwise values between or within clusters.
 * TOTAL takes the plain sum where AVERAGE divides it by the number of pairs.
 */
public enum Linkage {
	SINGLE, COMPLETE, AVERAGE, TOTAL
}
