/*
 * Keeps only the n diagonal values of an n by n matrix: reads off the diagonal give 0, and writes
 * off the diagonal are dropped. preMult and postMult scale, in place, every entry that another
 * matrix's iterator visits, using the diagonal value of that entry's row or column. The multAdd
 * methods add alpha*D*x or alpha*D*B without building a full matrix.
 */
package ucd.mlg.matrix;

import no.uib.cipr.matrix.AbstractMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.Vector;

/**
 * Efficient memory implementation for the Diagonal Matrix
 *
 */
public class DiagMatrix extends AbstractMatrix{

	/**
	 * data[i] holds the cell (i,i); its length is n.
	 */
	double[] data;
	
	public DiagMatrix(int n){
		super(n,n);
		data=new double[n];
	}

	public DiagMatrix(double[] diag, boolean deep) {
		super(diag.length, diag.length);
		if(deep){
			data=new double[diag.length];
			System.arraycopy(diag,0,data,0,diag.length);
		}else{
			// A shallow build shares the caller's array, so later changes to it show in this
			// matrix.
			data=diag;
		}
	}

	public DiagMatrix(double[] values) {
		this(values,true);
	}

	public DiagMatrix(Matrix A) {
		super(A);
		if(!A.isSquare()){
			throw new IllegalArgumentException("Supplied matrix must be square.");
		}
		data=new double[numRows];
		for(int index=0;index<numRows;index++){
			data[index]=A.get(index, index);
		}
	}

	@Override
	public void set(int row, int column, double value) {
		check(row,column);
		// Off-diagonal values cannot be stored, so those writes are ignored without an error.
		if(row==column){
			data[row]=value;
		}
	}

	@Override
	public double get(int row, int column) {
		check(row,column);
		if(row==column){
			return data[row];
		}else{
			return 0.0;
		}
	}

	@Override
	public DiagMatrix copy() {
		return new DiagMatrix(this);
	}
	
	public double[] getData(){
		return data;
	}
	
	/* multipliers */
	
	/** Modifies B=D*B */
	public Matrix preMult(Matrix B) {
		if(B.numRows()!=this.numRows()){
			throw new IndexOutOfBoundsException("Number of rows in both matrices must agree for pre-multiplication: "+this.numRows()+" != "+B.numRows());
		}
    	for(MatrixEntry e : B){
    		// Each entry of row r is multiplied by data[r]; with data={2,3}, every entry in row 1
    		// of B triples. B itself is changed and returned.
    		e.set(data[e.row()]*e.get());
    	}
		return B;
	}

	/** Modifies B=B*D */
	public Matrix postMult(Matrix B) {
		if(B.numColumns()!=this.numColumns()){
			throw new IndexOutOfBoundsException("Number of columns in both matrices must agree for post-multiplication: "+B.numColumns()+" != "+this.numColumns());
		}
    	for(MatrixEntry e : B){
    		// Each entry of column c is multiplied by data[c], which scales the columns instead of
    		// the rows.
    		e.set(e.get()*data[e.column()]);
    	}
		return B;
	}

	@Override
    public Vector multAdd(double alpha, Vector x, Vector y) {
        checkMultAdd(x, y);
        for(int d=0;d<numRows();d++){
        	// Each y[d] gains alpha*data[d]*x[d]; a diagonal matrix equals its transpose, so
        	// transMultAdd reuses this method.
        	y.add(d, alpha*data[d]*x.get(d));
        }
        return y;
    }
	
    @Override
	public Vector transMultAdd(double alpha, Vector x, Vector y) {
    	 return this.multAdd(alpha, x, y);
    }
    
    @Override
    public Matrix multAdd(double alpha, Matrix B, Matrix C){
    	checkMultAdd(B, C);
        if ((alpha!=0)) {
            for (int i=0; i<this.numRows(); i++) {
                for (int j=0; j<B.numColumns(); j++) {
                    // Row i of B, scaled by alpha*data[i], is added into row i of C.
                    C.add(i, j, alpha*this.data[i]*B.get(i, j));
                }
            }
            return C;
        } else
            return C;
    }
	

}
