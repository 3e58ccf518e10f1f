package ucd.mlg.validation;

/**
 * Whether larger or smaller values of a measure are better.
 */
public enum Objective {
	MAXIMIZE, MINIMIZE
}
