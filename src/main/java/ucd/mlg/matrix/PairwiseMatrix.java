package ucd.mlg.matrix;

import java.util.Iterator;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;

/**
 * A pairwise matrix implementation. Indicates that the matrix represents
 * pairwise values. Thus the pairwise iterator has some additional constraints
 * on iteration such that the same pair of values are not returned for more than
 * one MatrixEntry object (i.e. (1,5) and (5,1) would not both be valid). This
 * assumes that symmetry of weights may or may not be exhibited within the
 * dataset.
 */
public interface PairwiseMatrix extends Matrix {
	
	/**
	 * Narrows the return type so a copy still offers pairIterator and its rule of one entry per
	 * pair.
	 */
	public PairwiseMatrix copy();
		
	/**
	 * Gets an iterator over all non-zero non-ignored entries in this matrix
	 * according to some notion of ignored entry specific to the underlying
	 * matrix implementation. Also only returns a single value for each pair.
	 */
	public Iterator<MatrixEntry> pairIterator();

}
