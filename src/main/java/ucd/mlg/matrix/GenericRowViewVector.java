/*
 * Presents one row of any Matrix as a vector of length numColumns, forwarding each get and set to
 * the matrix so that writes change it. copy takes a detached DenseVector of the current values.
 * The constructor rejects an index at or past numRows, and subclasses may override access for
 * faster storage paths.
 */
package ucd.mlg.matrix;

import no.uib.cipr.matrix.AbstractVector;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;

class GenericRowViewVector extends AbstractVector {

	protected Matrix A;
	protected int rowIndex;
	
	public GenericRowViewVector(Matrix A, int rowIndex) {
		super(A.numColumns());
		if(rowIndex>=A.numRows()){
			throw new IndexOutOfBoundsException("Invalid row index "+rowIndex+" > "+A.numRows());
		}
		this.A=A;
		this.rowIndex=rowIndex;
	}

	@Override
	public void set(int index, double value) {
		A.set(rowIndex, index, value);
	}

	@Override
	public double get(int index) {
		return A.get(rowIndex,index);
	}

	/**
	 * Reads every element through get once, so the result no longer follows the matrix.
	 */
	public DenseVector copy() {
		return new DenseVector(this);
	}
	
	public Matrix getOriginalMatrix(){
		return A;
	}
	public int getRowIndex(){
		return rowIndex;
	}

}
