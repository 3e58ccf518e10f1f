/*
 * Stores a symmetric square matrix as its upper triangle, packed column by column into one array
 * of n(n+1)/2 doubles, so cells (i,j) and (j,i) share one slot. get, set, the nested iterator and
 * its entry all map a cell to that slot with the same formula. Products with dense vectors hand
 * the packed array straight to BLAS dspmv. Copying or adding another matrix reads only that
 * matrix's entries with row<=column, and the reader constructor fills the slots from coordinate
 * input.
 */
package ucd.mlg.matrix;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import no.uib.cipr.matrix.AbstractMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.io.MatrixInfo;
import no.uib.cipr.matrix.io.MatrixSize;
import no.uib.cipr.matrix.io.MatrixVectorReader;

import org.netlib.blas.BLAS;

import ucd.mlg.util.DoubleArrays;

public class DensePairwiseMatrix extends AbstractMatrix implements PairwiseMatrix {
	
	
	/**
	 * Packed upper triangle: cell (r,c) with r<=c sits at r + c(c+1)/2. For n=3 the order is
	 * (0,0)->0, (0,1)->1, (1,1)->2, (0,2)->3, (1,2)->4, (2,2)->5, for a length of 6.
	 */
	protected double[] data;

	/**
	 * Walks the rows in order; with visitDupes it returns every cell, and without it each row
	 * after the first starts at its diagonal, so each unordered pair appears once. The same entry
	 * object is returned on every call, so its row, column and value must be read before the next
	 * call.
	 */
	class DensePairwiseIterator implements Iterator<MatrixEntry> {
		
		private boolean visitDupes;
		private int row, column;
		final DensePairwiseEntry entry;
		 public DensePairwiseIterator(boolean visitDupes){
			 entry=new DensePairwiseEntry();
			 this.visitDupes=visitDupes;
		 }
		
		@Override
		public boolean hasNext() {
			if(row<numRows && column<numColumns)
				return true;
			return false;
		}

		@Override
		public MatrixEntry next() {
			entry.update(row,column);
			if(column<numColumns-1){
				column++;
			}else{
				row++;
				// Without dupes and n=3 this yields (0,0),(0,1),(0,2),(1,1),(1,2),(2,2); after row
				// 2, row becomes 3 and hasNext turns false.
				column=visitDupes?0:row;
			}
			return entry;
		}

		@Override
		public void remove() {
			// Zeroes the last visited cell through the entry instead of deleting it; the entry
			// writes only when row<=column.
			entry.set(0);
		}

	}
	
	public DensePairwiseMatrix(int n){
		super(n,n);
		data=new double[n*(n+1)/2];
	}
	
	
	/**
	 * Constructs a matrix from another matrix
	 * @param A
	 */
    public DensePairwiseMatrix(Matrix A) {
    	this(A,true);
	}

    public DensePairwiseMatrix(Matrix A, boolean deep) {
		super(A);
		// The shallow path shares A's array, so a write through either matrix shows in both.
		if(!deep && A instanceof DensePairwiseMatrix){
			data=((DensePairwiseMatrix)A).getData();
			return;
		}
		
		if (!isSquare())
		    throw new IllegalArgumentException("Specified matrix must be square");
		
		int n=A.numRows();
		data=new double[n*(n+1)/2];
		set(A);
	}

	/**
	 * Constructs a {@code Matrix} by reading a stream using a {@link MatrixVectorReader}.
	 * <br/>
	 * For the structure of the input stream, see the various {@link MatrixVectorReader} constructors.
	 * @param r The reader to use.
     * @throws IOException
	 */
    public DensePairwiseMatrix(MatrixVectorReader r) throws IOException {
		 // The size is unknown until the header is read, so the matrix starts as 0x0 and its
		 // dimensions are assigned below.
		 super(0, 0);
        MatrixInfo info = null;
	    if (r.hasInfo()) {
		    info = r.readMatrixInfo();
	    } else {
		    // With no header, the input is taken as a real, symmetric, coordinate matrix.
		    info = new MatrixInfo(true, MatrixInfo.MatrixField.Real, MatrixInfo.MatrixSymmetry.Symmetric);
	    }
		if (!info.isSymmetric()) {
			throw new UnsupportedOperationException("Matrix must be symmetric");
		}
		if(info.isPattern()){
			throw new UnsupportedOperationException("Pattern matrices are not supported");
		}
		if(info.isComplex()){
			throw new UnsupportedOperationException("Complex matrices are not supported");
		}
		if(info.isDense()){
			throw new UnsupportedOperationException("Dense matrices are not supported");
		}
        MatrixSize size = r.readMatrixSize(info);
        numRows = size.numRows();
        numColumns = size.numColumns();
        data=new double[numRows*(numRows+1)/2];
        int nz = size.numEntries();
        int[] row = new int[nz];
        int[] column = new int[nz];
        double[] entry = new double[nz];
        r.readCoordinate(row, column, entry);

        // Coordinates in the input are 1-based; shifting them makes them usable as array indices.
        r.add(-1, row);
        r.add(-1, column);
        
        // Entries from either triangle map to the same slot, and a later entry for a pair
        // overwrites an earlier one.
        for(int i=0;i<nz;i++){
        	set(row[i],column[i],entry[i]);
        }
	}

	@Override
	public void set(int row, int column, double value) {
		if(row<=column){
			data[row+(column+1)*column/2]=value;
		}else{
			data[column+(row+1)*row/2]=value;
		}
	}

	@Override
	public double get(int row, int column) {
		if(row<=column){
			return data[row+(column+1)*column/2];
		}else{
			return data[column+(row+1)*row/2];
		}
	}

	@Override
	public Matrix set(double alpha, Matrix B) {
		checkSize(B);
		// A zero alpha clears this matrix without reading B.
		if(alpha==0){
			return zero();
		}else if(B==this){
			return scale(alpha);
		}else if(B instanceof DensePairwiseMatrix){
			// checkSize has already matched the dimensions, so both packed arrays have the same
			// length.
			System.arraycopy(((DensePairwiseMatrix) B).getData(), 0, data, 0, data.length);
			return scale(alpha);
		}else{
			zero();
			for(MatrixEntry e : B){
				// Only B's upper triangle is read, and each slot is written once; B's
				// lower-triangle values have no effect.
				if(e.row()<=e.column())
					set(e.row(),e.column(),alpha*e.get());
			}
		}
		return this;
	}

	@Override
	public Matrix add(double alpha, Matrix B) {
		checkSize(B);
		if(alpha!=0){
			for(MatrixEntry e : B){
				// As in set, each slot receives alpha times B's upper-triangle value exactly once.
				if(e.row()<=e.column())
					add(e.row(),e.column(),alpha*e.get());
			}
		}
		return this;
	}

	@Override
	public Matrix scale(double alpha) {
		DoubleArrays.scale(data,alpha);
		return this;
	}

	@Override
	public Matrix zero() {
		Arrays.fill(data, 0);
		return this;
	}

	@Override
	public DensePairwiseMatrix copy() {
		return new DensePairwiseMatrix(this);
	}
	
    public Vector multAdd(double alpha, Vector x, Vector y) {
		if(x  instanceof  DenseVector && y instanceof DenseVector){
		    checkMultAdd(x, y);
		    double[] xd = ((DenseVector) x).getData();
		    double[] yd = ((DenseVector) y).getData();
			    // y = a*A*x + y
			BLAS.getInstance().dspmv("U",numRows,alpha,data,xd,1,1,yd,1);
		    return y;
		}else{
			return super.multAdd(alpha, x, y);
		}
    }
    
	@Override
	public Vector transMultAdd(double alpha, Vector x, Vector y) {
		// The matrix is symmetric, so A^T x equals A x.
		return multAdd(alpha, x, y);
	}


	@Override
	public Iterator<MatrixEntry> iterator() {
		return new DensePairwiseIterator(true);
	}

	@Override
	public Iterator<MatrixEntry> pairIterator() {
		return new DensePairwiseIterator(false);
	}
	
	public double[] getData(){
		return data;
	}
	
	class DensePairwiseEntry implements MatrixEntry{

		private int row;
		private int column;
		
		public void update(int row, int column) {
			this.row=row;
			this.column=column;
		}

		@Override
		public int row() {
			return row;
		}

		@Override
		public int column() {
			return column;
		}

		@Override
		public double get() {
			if(row<=column){
				return data[row+(column+1)*column/2];
			}else{
				return data[column+(row+1)*row/2];
			}
		}

		@Override
		public void set(double value) {
			// A lower-triangle position writes nothing.
			if(row<=column){
				data[row+(column+1)*column/2]=value;
			}
		}
		
	}

	

}
