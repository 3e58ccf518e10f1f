/*
 * Presents one column of any Matrix as a vector of length numRows. Each get and set is forwarded
 * to the matrix, so changes flow both ways. copy detaches the current values into a new
 * DenseVector, and the constructor rejects an index at or past numColumns.
 */
package ucd.mlg.matrix;

import no.uib.cipr.matrix.AbstractVector;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;

class GenericColumnViewVector extends AbstractVector{

	protected Matrix A;
	protected int columnIndex;
	
	public GenericColumnViewVector(Matrix A, int columnIndex) {
		super(A.numRows());
		if(columnIndex>=A.numColumns()){
			throw new IndexOutOfBoundsException("Invalid column index "+columnIndex+" > "+A.numColumns());
		}
		this.A=A;
		this.columnIndex=columnIndex;
	}

	@Override
	public void set(int index, double value) {
		A.set(index, columnIndex, value);
	}

	@Override
	public double get(int index) {
		return A.get(index,columnIndex);
	}

	@Override
	public DenseVector copy() {
		// The copy is a snapshot; later changes to the matrix do not reach it.
		return new DenseVector(this);
	}
	
	public Matrix getOriginalMatrix(){
		return A;
	}
	public int getColumnIndex(){
		return columnIndex;
	}

}
