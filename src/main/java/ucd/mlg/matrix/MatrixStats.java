/*
 * Static helpers compute summary values of a Matrix: extremes and where they occur, means,
 * variances, sums, norms, entropies, counts and diagonal ratios. Most of them make one pass over
 * the matrix's entry iterator and add up only what it visits. The variance methods and trace
 * instead read every cell with get. Means divide by the full row, column or cell count, and
 * toStatString combines mean, min, max and sdev into one line.
 */
package ucd.mlg.matrix;

import java.util.Arrays;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;

import ucd.mlg.util.DoubleArrays;

public final class MatrixStats {

	private MatrixStats(){}
	
    public static double max(Matrix A) {
    	double value;
    	// The first visited value seeds the result, so a matrix of all negative values still
    	// works; with no entries, 0.0 is returned.
    	boolean first=true;
    	double maxValue=0.0;
		for(MatrixEntry e : A){
			value=e.get();
			if(first || value>maxValue){
				first=false;
				maxValue=value;
			}
		}
		return maxValue;
	}
	
	public static double[] rowMax(Matrix A, int[] maxIndices) {
		double[] maxValues = new double[A.numRows()];
		// maxIndices must have at least numRows slots; it is reset to 0 first.
		Arrays.fill(maxIndices, 0);
		// Starting at -MAX_VALUE lets any finite value replace it. A row with no visited entries
		// keeps -MAX_VALUE with index 0, the strict > keeps the first column among ties, and NaN
		// never wins.
		Arrays.fill(maxValues, -Double.MAX_VALUE);
		double value;
		int row;
		for(MatrixEntry e : A){
			value=e.get();
			row=e.row();
			if(value>maxValues[row]){
				maxValues[row]=value;
				maxIndices[row]=e.column();
			}
		}
		return (maxValues);
	}
	
	public static double[] rowMax(Matrix A) {
		return rowMax(A, new int[A.numRows()]);
	}
	
    /**
     * Only the column positions are kept; the maximum values are discarded.
     */
    public static int[] rowMaxIndices(Matrix A) {
    	int[] indices = new int[A.numRows()];
		rowMax(A,indices);
		return indices;
	}

	public static double[] columnMax(Matrix A, int[] maxIndices) {
		double[] maxValues = new double[A.numColumns()];
		Arrays.fill(maxIndices, 0);
		Arrays.fill(maxValues, -Double.MAX_VALUE);
		double value;
		int column;
		for(MatrixEntry e : A){
			value=e.get();
			column=e.column();
			if(value>maxValues[column]){
				maxValues[column]=value;
				// The row position of each column's maximum is recorded.
				maxIndices[column]=e.row();
			}
		}
		return (maxValues);
	}


	public static double[] columnMax(Matrix A) {
		return columnMax(A, new int[A.numColumns()]);
	}
	
    public static int[] columnMaxIndices(Matrix A) {
    	int[] indices = new int[A.numColumns()];
		columnMax(A,indices);
		return indices;
	}

	public static double min(Matrix A) {
    	double value;
    	boolean first=true;
    	double minValue=0.0;
		for(MatrixEntry e : A){
			value=e.get();
			if(first || value<minValue){
				first=false;
				minValue=value;
			}
		}
		return minValue;
	}
	
	public static double[] rowMin(Matrix A, int[] minIndices) {
		double[] minValues = new double[A.numRows()];
		Arrays.fill(minIndices, 0);
		// Mirrors rowMax: MAX_VALUE is the starting point, and the strict < keeps the first column
		// among ties.
		Arrays.fill(minValues, Double.MAX_VALUE);
		double value;
		int row;
		for(MatrixEntry e : A){
			value=e.get();
			row=e.row();
			if(value<minValues[row]){
				minValues[row]=value;
				minIndices[row]=e.column();
			}
		}
		return (minValues);
	}
	
	public static double[] rowMin(Matrix A) {
		return rowMin(A, new int[A.numRows()]);
	}
	
    public static int[] rowMinIndices(Matrix A) {
    	int[] indices = new int[A.numRows()];
		rowMin(A,indices);
		return indices;
	}

	public static double[] columnMin(Matrix A, int[] minIndices) {
		double[] minValues = new double[A.numColumns()];
		Arrays.fill(minIndices, 0);
		Arrays.fill(minValues, Double.MAX_VALUE);
		double value;
		int column;
		for(MatrixEntry e : A){
			value=e.get();
			column=e.column();
			if(value<minValues[column]){
				minValues[column]=value;
				minIndices[column]=e.row();
			}
		}
		return (minValues);
	}
	
	public static double[] columnMin(Matrix A) {
		return columnMin(A, new int[A.numColumns()]);
	}
	
    public static int[] columnMinIndices(Matrix A) {
    	int[] indices = new int[A.numColumns()];
		columnMin(A,indices);
		return indices;
	}
    
	public static double[] range(Matrix A) {
    	double value;
    	boolean first=true;
    	double minValue=0.0;
    	double maxValue=0.0;
		for(MatrixEntry e : A){
			value=e.get();
			// The first value seeds both bounds; after that a value can only lower the minimum or
			// raise the maximum. Values 3,1,5 give {1,5}.
			if(first){
				first=false;
				minValue=value;
				maxValue=value;
			}else if(value<minValue){
				minValue=value;
			}else if(value>maxValue){
				maxValue=value;
			}
		}
		return new double[]{minValue,maxValue};
	}

    public static double mean(Matrix A) {
    	// Divides by every cell, so cells the iterator skips count as zero; a 2x2 matrix summing
    	// to 6 gives 1.5.
    	return sum(A) / (A.numRows() * A.numColumns());
    }

	public static double[] rowMeans(Matrix A) {
		double[] meanValues = new double[A.numRows()];
		for(MatrixEntry e : A){
			meanValues[e.row()]+=e.get();
		}
    	// Each row total is divided by the column count, so each row's mean covers all of its
    	// cells.
    	DoubleArrays.scale(meanValues, 1.0/A.numColumns());
		return meanValues;
	}

	public static double[] columnMeans(Matrix A) {
		double[] meanValues = new double[A.numColumns()];
		for(MatrixEntry e : A){
			meanValues[e.column()]+=e.get();
		}
    	DoubleArrays.scale(meanValues, 1.0/A.numRows());
		return meanValues;
	}
	
    public static double variance(Matrix A) {
    	// Population variance, divided by the count rather than count-1: values 1 and 3 give mean
    	// 2, total 2 and variance 1. With no cells, 0/0 gives NaN.
    	double meanValue = mean(A);
    	double total = 0.0;
    	int numRows = A.numRows();
    	int numColumns = A.numColumns();
    	int count = 0;
    	double value;
    	for (int row=0; row<numRows; row++) {
    		for (int col=0; col<numColumns; col++) {
    			value = A.get(row,col);
    			total += (value-meanValue)*(value-meanValue);
    			count += 1;
    		}
    	}
    	return total/count;
    }

    public static double sdev(Matrix A) {
    	return Math.sqrt(variance(A));
    }

    public static double[] rowVariances(Matrix A) {
    	int numRows = A.numRows();
    	int numColumns = A.numColumns();
    	double[] rowMeans = rowMeans(A);
    	double[] rowVar = new double[numRows];
    	double value;
    	for (int row=0; row<numRows; row++) {
    		for (int col=0; col<numColumns; col++) {
    			value = A.get(row,col);
    			// The means come from the iterator, while the deviations read every cell with get.
    			rowVar[row] += (value - rowMeans[row])*(value - rowMeans[row]);
    		}
    		rowVar[row] /= numColumns;
    	}
    	return rowVar;
    }

    public static double[] columnVariances(Matrix A) {
    	int numRows = A.numRows();
    	int numColumns = A.numColumns();
    	double[] colMeans = columnMeans(A);
    	double[] colVar = new double[numColumns];
    	double value;
    	for (int col=0; col<numColumns; col++) {
    		for (int row=0; row<numRows; row++) {
    			value = A.get(row,col);
    			colVar[col] += (value - colMeans[col])*(value - colMeans[col]);
    		}
    		// Divides by numRows, the population form, to match rowVariances.
    		colVar[col] /= numRows;
    	}
    	return colVar;
    }

    public static double sum(Matrix A) {
    	double total = 0.0;
		for(MatrixEntry e : A){
			total+=e.get();
		}
		return total;
	}

	public static double[] rowSums(Matrix A) {
		double[] sums = new double[A.numRows()];
		for(MatrixEntry e : A){
			sums[e.row()]+=e.get();
		}
		return sums;
	}
	
	public static double[] rowSumOfSquares(Matrix A) {
		double[] sums = new double[A.numRows()];
		for(MatrixEntry e : A){
			sums[e.row()]+=e.get()*e.get();
		}
		return sums;
	}

	public static double[] rowL2Norms(Matrix A) {
		double[] norms = rowSumOfSquares(A);
		for(int i=0;i<norms.length;i++){
			norms[i]=Math.sqrt(norms[i]);
		}
		return norms;
	}
	
	public static double[] inverseRootRowSums(Matrix A) {
		double[] sums = rowSums(A);
		for(int row=0;row<sums.length;row++){
			// Rows that sum to zero keep 0 instead of becoming infinite; a row sum of 4 gives 0.5,
			// and a negative sum gives NaN from sqrt.
			if(sums[row]!=0){
				sums[row]=1.0/Math.sqrt(sums[row]);
			}
		}
		return sums;
	}

	public static double[] rowEntropies(Matrix A) {
		double[] entropies = new double[A.numRows()];
		double value;
		for(MatrixEntry e : A){
			value=e.get();
			// Zeros are skipped, which treats 0*log 0 as 0, and a NaN logarithm from a negative
			// value is skipped too. The result is -sum v ln v, so a row {0.5,0.5} gives ln 2,
			// about 0.693.
			if(value!=0){
				double logValue=Math.log(value);
				if(!Double.isNaN(logValue)){
					entropies[e.row()]+=value*logValue;
				}
			}
		}
		DoubleArrays.scale(entropies,-1);
		return entropies;
	}
	
	public static double[] columnSums(Matrix A) {
		double[] sums = new double[A.numColumns()];
		for(MatrixEntry e : A){
			sums[e.column()]+=e.get();
		}
		return sums;
	}
	
	public static double[] columnSumOfSquares(Matrix A) {
		double[] sums = new double[A.numColumns()];
		for(MatrixEntry e : A){
			sums[e.column()]+=e.get()*e.get();
		}
		return sums;
	}

	public static double[] columnL2Norms(Matrix A) {
		double[] norms = columnSumOfSquares(A);
		for(int i=0;i<norms.length;i++){
			norms[i]=Math.sqrt(norms[i]);
		}
		return norms;
	}
	
    public static int nonZeros(Matrix A) {
    	int count = 0;
		for(MatrixEntry e : A){
			// NaN is not equal to 0, so NaN cells are counted here.
			if(e.get()!=0){
				count++;
			}
		}
		return count;
	}
	
	
    public static int offDiagonalNonZeros(Matrix A) {
    	int count = 0;
		for(MatrixEntry e : A){
			if(e.row()!=e.column() && e.get()!=0){
				count++;
			}
		}
		return count;
	}

    public static double sparsity(Matrix A) {
    	double nonZero = 0.0;
		for(MatrixEntry e : A){
			double value=e.get();
			// Unlike nonZeros, NaN is excluded; the result is the fraction of cells that hold a
			// non-zero number, so a 2x2 matrix with one such cell gives 0.25.
			if(value!=0 && !Double.isNaN(value)){
				nonZero++;
			}
		}
		return nonZero / (A.numRows()*A.numColumns());
	}
	
	public static int countNaNs(Matrix A) {
		int count=0;
		for(MatrixEntry e : A){
			if(Double.isNaN(e.get())){
				count++;
			}
		}
		return count;
	}
	
    public static double trace(Matrix A) {
    	if (!A.isSquare()) {
    		throw new IllegalArgumentException("Matrix A must be square");
    	}
    	int rows = A.numRows();
    	double sum = 0.0;
    	for (int row=0; row<rows; row++) {
    		// Reads the diagonal directly with get, whatever the iterator visits.
    		sum += A.get(row,row);
    	}
		return sum;
	}

	public static double meanTrace(Matrix A) {
		return trace(A)/A.numRows();
	}

	public static double meanOffDiagonal(Matrix A) {
		if (!A.isSquare()) {
			throw new IllegalArgumentException("Matrix A must be square");
		}
		double sum = 0.0;
		for(MatrixEntry e : A){
			if(e.row()!=e.column()){
				sum+=e.get();
			}
		}
		// n(n-1) is the number of off-diagonal cells, for example 6 when n=3; when n=1 the divisor
		// is 0.
		sum /= (A.numRows()*(A.numRows()-1));
		return sum;
	}
	
	public static double diagonalRatio(Matrix A) {
		if (!A.isSquare()) {
			throw new IllegalArgumentException("Matrix A must be square");
		}
		// Mean diagonal over mean off-diagonal; an off-diagonal mean of 0 makes the result
		// infinite or NaN.
		return meanTrace(A)/meanOffDiagonal(A);
	}
	
	public static double entropy(Matrix A) {
		double entropyValue=0.0;
		double value;
		for(MatrixEntry e : A){
			value=e.get();
			if(value!=0){
				double logValue=Math.log(value);
				if(!Double.isNaN(logValue)){
					entropyValue+=value*logValue;
				}
			}
		}
		return -entropyValue;
	}

    public static String toStatString(Matrix A) {
    	// Each of the four calls makes its own pass over A, and sdev computes the mean again.
    	StringBuffer buffer = new StringBuffer();
    	double meanValue = mean(A);
    	double minValue = min(A);
    	double maxValue = max(A);
    	double sdevValue = sdev(A);

    	buffer.append("range=[" + String.format("%.2f", minValue) + "," +
    			String.format("%.2f", maxValue) + "] ");
    	buffer.append("mean=" + String.format("%.2f", meanValue) + " ");
    	buffer.append("sdev=" + String.format("%.2f", sdevValue));
    	return buffer.toString();
    }

    public static Object toSizeString(Matrix A) {
    	// Gives rows by columns, such as "3x4".
    	return String.format("%dx%d", A.numRows(), A.numColumns());
    }
    
}
