package ucd.mlg.matrix;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import no.uib.cipr.matrix.DenseLU;
import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.LowerSymmPackMatrix;
import no.uib.cipr.matrix.Matrices;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.NotConvergedException;
import no.uib.cipr.matrix.SVD;
import no.uib.cipr.matrix.UpperSymmPackMatrix;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ucd.mlg.math.BinaryFunction;
import ucd.mlg.math.Functions;
import ucd.mlg.math.UnaryFunction;
import ucd.mlg.matrix.io.MatrixFormatter;
import ucd.mlg.util.DoubleArrays;

/**
 * Static helpers for no.uib.cipr.matrix types. Most methods change the given matrix in place and
 * return that same object; ones, the stack methods, flatten, inverse, pseudoInverse and the mean
 * vectors build new results.
 */
public final class MatrixUtils {

    /**
     * Static utility class.
     */
    private MatrixUtils() {
    }

    /**
     * Creates a matrix of double precision values identically set to
     * <code>1.0</code>.
     *
     * @param numRows the number of rows in the matrix
     * @param numColumns the number of columns in the matrix
     * @return a new dense matrix of 1-values
     */
    public static DenseMatrix ones(int numRows, int numColumns) {
        DenseMatrix A = new DenseMatrix(numRows, numColumns);
        fill(A, 1.0);

        return A;
    }

    /**
     * Stacks the specified matrices as rows into a new matrix. The number of
     * columns in each matrices must be the same. The resulting matrix will have
     * the same number of columns as the specified matrices and will contain the
     * sum of the rows.
     *
     * @param matrices the matrices to stack
     * @return a new matrix containing the stacked rows from the specified
     * matrices
     */
    public static DenseMatrix stackVertical(Matrix[] matrices) {
        if (matrices.length == 0) {
            throw new IllegalArgumentException("Cannot stack empty array of matrices.");
        }

        // The total row count is the sum over all inputs; stacking a 2x3 and a 4x3 matrix gives
        // 6x3, with the second starting at row 2. A column mismatch throws
        // IndexOutOfBoundsException, not IllegalArgumentException.
        int rows = matrices[0].numRows();
        int cols = matrices[0].numColumns();

        for (int i = 1; i < matrices.length; i++) {
            if (matrices[i].numColumns() != cols) {
                throw new IndexOutOfBoundsException("Matrices must contain same number of columns.");
            }

            rows += matrices[i].numRows();
        }

        DenseMatrix A = new DenseMatrix(rows, cols);

        int rowOffset = 0;
        for (Matrix B : matrices) {
            for (int row = 0; row < B.numRows(); row++) {
                for (int col = 0; col < cols; col++) {
                    // Values are read with get, so every position is copied, zeros of sparse
                    // inputs included.
                    A.set(rowOffset, col, B.get(row, col));
                }

                rowOffset++;
            }
        }

        return A;
    }

    /**
     * Stacks the specified matrices as columns into a new matrix. The number of
     * rows in each matrices must be the same. The resulting matrix will have
     * the same number of rows as the specified matrices and will contain the
     * sum of the columns.
     *
     * @param matrices the matrices to stack
     * @return a new matrix containing the stacked columns from the specified
     * matrices
     */
    public static DenseMatrix stackHorizontal(Matrix[] matrices) {
        if (matrices.length == 0) {
            throw new IllegalArgumentException("Cannot stack empty array of matrices.");
        }

        // The total column count is the sum over all inputs; a 3x2 and a 3x4 give 3x6, with the
        // second starting at column 2.
        int rows = matrices[0].numRows();
        int cols = matrices[0].numColumns();

        for (int i = 1; i < matrices.length; i++) {
            if (matrices[i].numRows() != rows) {
                throw new IndexOutOfBoundsException("Matrices must contain same number of rows.");
            }

            cols += matrices[i].numColumns();
        }

        DenseMatrix A = new DenseMatrix(rows, cols);

        int colOffset = 0;
        for (Matrix B : matrices) {
            for (int col = 0; col < B.numColumns(); col++) {
                for (int row = 0; row < rows; row++) {
                    A.set(row, colOffset, B.get(row, col));
                }

                colOffset++;
            }
        }

        return A;
    }

    /**
     * Flattens the specified matrix into a vector. The values are assigned to
     * the vector in column majority order and the resulting vector will have
     * the same total capacity as the matrix.
     *
     * @param A the matrix to flatten
     * @return a vector representation of the specified matrix
     */
    public static DenseVector flatten(Matrix A) {
        int rows = A.numRows();
        int cols = A.numColumns();

        double[] data = new double[rows * cols];

        for (MatrixEntry e : A) {
            // Column-major placement: entry (row, column) goes to row + column * rows, so in a 2x3
            // matrix entry (1, 2) lands at index 5. Positions the iterator skips stay 0.0.
            data[e.row() + e.column() * rows] = e.get();
        }

        return new DenseVector(data);
    }

    /**
     * Element-wise square root the specified matrix.
     */
    public static Matrix sqrt(Matrix A) {
        for (MatrixEntry e : A) {
            // A negative entry becomes NaN.
            e.set(Math.sqrt(e.get()));
        }

        return A;
    }

    /**
     * Element-wise squaring of the specified matrix.
     */
    public static Matrix square(Matrix A) {
        for (MatrixEntry e : A) {
            e.set(e.get() * e.get());
        }

        return A;
    }

    /**
     * Element-wise power of the specified matrix.
     */
    public static Matrix pow(Matrix A, double power) {
        // Math.pow gives NaN for a negative entry raised to a non-integer power, such as -8 to the
        // power 0.5.
        for (MatrixEntry e : A) {
            e.set(Math.pow(e.get(), power));
        }

        return A;
    }

    /**
     * Sets the entire specified matrix to the specified value.
     *
     * @param A the matrix to be filled
     * @param value the value to use
     */
    public static void fill(Matrix A, double value) {
        for (MatrixEntry e : A) {
            e.set(value);
        }
    }

    /**
     * Sets the specified row in the specified matrix to the specified value.
     *
     * @param A the matrix
     * @param row the row index
     * @param value the fill value
     * @throws IndexOutOfBoundsException if the row index is invalid
     */
    public static void fillRow(Matrix A, int row, double value) {
        if (row < 0 || row >= A.numRows()) {
            throw new IndexOutOfBoundsException("Invalid row index "
                    + row + " >= " + A.numRows());
        }

        int numCols = A.numColumns();

        for (int col = 0; col < numCols; col++) {
            A.set(row, col, value);
        }
    }

    /**
     * Sets the specified column in the specified matrix to the specified value.
     *
     * @param A the matrix
     * @param column the column index
     * @param value the fill value
     * @throws IndexOutOfBoundsException if the column index is invalid
     */
    public static void fillColumn(Matrix A, int column, double value) {
        if (column < 0 || column >= A.numColumns()) {
            throw new IndexOutOfBoundsException("Invalid column index "
                    + column + " >= " + A.numColumns());
        }

        int numRows = A.numRows();

        for (int row = 0; row < numRows; row++) {
            A.set(row, column, value);
        }
    }

    /**
     * Sets the values of the specified row in the specified matrix to copies of
     * the values in the specified vector.
     *
     * @param A the matrix to modify
     * @param row the row index to modify
     * @param v the vector containing the new row values
     * @throws IndexOutOfBoundsException if the row index is invalid, or the
     * vector size does not equal the number of columns in the matrix
     */
    public static void setRow(Matrix A, int row, Vector v) {
        if (row < 0 || row >= A.numRows()) {
            throw new IndexOutOfBoundsException("Invalid row index "
                    + row + " >= " + A.numRows());
        }

        int numCols = A.numColumns();

        if (v.size() != numCols) {
            throw new IndexOutOfBoundsException("Invalid vector size "
                    + v.size() + " != " + numCols);
        }

        for (int col = 0; col < numCols; col++) {
            A.set(row, col, v.get(col));
        }
    }

    /**
     * Sets the values of the specified column in the specified matrix to copies
     * of the values in the specified vector.
     *
     * @param A the matrix to modify
     * @param column the column index to modify
     * @param v the vector containing the new column values
     * @throws IndexOutOfBoundsException if the column index is invalid, or the
     * vector size does not equal the number of rows in the matrix
     */
    public static void setColumn(Matrix A, int column, Vector v) {
        if (column < 0 || column >= A.numColumns()) {
            throw new IndexOutOfBoundsException("Invalid column index "
                    + column + " >= " + A.numColumns());
        }

        int numRows = A.numRows();

        if (v.size() != numRows) {
            throw new IndexOutOfBoundsException("Invalid vector size "
                    + v.size() + " != " + numRows);
        }

        for (int row = 0; row < numRows; row++) {
            A.set(row, column, v.get(row));
        }
    }

    /**
     * Sets the values of the specified row in the specified matrix to copies of
     * the values in the specified array.
     *
     * @param A the matrix to modify
     * @param row the row index to modify
     * @param values the array containing the new row values
     * @throws IndexOutOfBoundsException if the row index is invalid, or the
     * array length does not equal the number of columns in the matrix
     */
    public static void setRow(Matrix A, int row, double[] values) {
        if (row < 0 || row >= A.numRows()) {
            throw new IndexOutOfBoundsException("Invalid row index "
                    + row + " >= " + A.numRows());
        }

        int numCols = A.numColumns();

        if (values.length != numCols) {
            throw new IndexOutOfBoundsException("Invalid vector size "
                    + values.length + " != " + numCols);
        }

        for (int col = 0; col < numCols; col++) {
            A.set(row, col, values[col]);
        }
    }

    /**
     * Sets the values of the specified column in the specified matrix to copies
     * of the values in the specified array.
     *
     * @param A the matrix to modify
     * @param column the column index to modify
     * @param values the array containing the new column values
     * @throws IndexOutOfBoundsException if the column index is invalid, or the
     * array length does not equal the number of rows in the matrix
     */
    public static void setColumn(Matrix A, int column, double[] values) {
        if (column < 0 || column >= A.numColumns()) {
            throw new IndexOutOfBoundsException("Invalid column index "
                    + column + " >= " + A.numColumns());
        }

        int numRows = A.numRows();

        if (values.length != numRows) {
            throw new IndexOutOfBoundsException("Invalid vector size "
                    + values.length + " != " + numRows);
        }

        for (int row = 0; row < numRows; row++) {
            A.set(row, column, values[row]);
        }
    }

    /**
     * Adds the specified value to all elements in the specified matrix.
     *
     * @param A the matrix to modify
     * @param value the value to be added
     */
    public static void add(Matrix A, double value) {
        for (MatrixEntry e : A) {
            e.set(e.get() + value);
        }
    }

    /**
     * Adds the elements of a vector to the specified row. The length of the
     * vector must be equivalent to the number of columns.
     *
     * @param A the matrix to modify
     * @param row the target row index
     * @param v the vector to add
     * @throws IndexOutOfBoundsException if the vector length is invalid or the
     * row index is out of range
     */
    public static void addToRow(Matrix A, int row, DenseVector v) {
        int cols = v.size();

        // The vector length is checked before the row index, so a call with both wrong reports the
        // length.
        if (A.numColumns() != cols) {
            throw new IndexOutOfBoundsException(String.format("Number of columns not equal to size of vector: %d != %d", A.numColumns(), cols));
        } else if (row < 0 || row >= A.numRows()) {
            throw new IndexOutOfBoundsException("Invalid row index: " + row);
        }

        for (int col = 0; col < cols; col++) {
            A.add(row, col, v.get(col));
        }
    }

    /**
     * Adds the elements of a vector to the specified column. The length of the
     * vector must be equivalent to the number of rows.
     *
     * @param A the matrix to modify
     * @param column the target column index
     * @param v the vector to add
     * @throws IndexOutOfBoundsException if the vector length is invalid or the
     * column index is out of range
     */
    public static void addToColumn(Matrix A, int column, DenseVector v) {
        int rows = v.size();

        // The vector length is checked before the column index.
        if (A.numRows() != rows) {
            throw new IndexOutOfBoundsException(String.format("Number of rows not equal to size of vector: %d != %d", A.numRows(), rows));
        } else if (column < 0 || column >= A.numColumns()) {
            throw new IndexOutOfBoundsException("Invalid column index: " + column);
        }

        for (int row = 0; row < rows; row++) {
            A.add(row, column, v.get(row));
        }
    }

    /**
     * Adds the specified value to the specified row of a matrix.
     *
     * @param A the matrix to modify
     * @param row the target row index
     * @param value the value to add
     * @throws IndexOutOfBoundsException if the row index is out of range
     */
    public static void addToRow(Matrix A, int row, double value) {
        if (row < 0 || row >= A.numRows()) {
            throw new IndexOutOfBoundsException("Invalid row index: " + row);
        }

        int cols = A.numColumns();

        for (int col = 0; col < cols; col++) {
            A.add(row, col, value);
        }
    }

    /**
     * Adds the specified value to the specified column of a matrix.
     *
     * @param A the matrix to modify
     * @param column the target column index
     * @param value the value to add
     * @throws IndexOutOfBoundsException if the column index is out of range
     */
    public static void addToColumn(Matrix A, int column, double value) {
        if (column < 0 || column >= A.numColumns()) {
            throw new IndexOutOfBoundsException("Invalid column index: " + column);
        }

        int rows = A.numRows();

        for (int row = 0; row < rows; row++) {
            A.add(row, column, value);
        }
    }

    /**
     * Element-wise product of A and B. A null C gets a new dense matrix; otherwise C must match
     * A's size and may be A or B itself.
     */
    public static Matrix dotMult(Matrix A, Matrix B, Matrix C) {
        if (!isSameDimensions(A, B)) {
            throw new IndexOutOfBoundsException("Cannot dot-multiply matrices of different sizes");
        } else if (C == null) {
            C = new DenseMatrix(A.numRows(), A.numColumns());
        } else if (!isSameDimensions(A, C)) {
            throw new IndexOutOfBoundsException("Cannot store result of dot-multiply multiplication in matrx of different size");
        }

        // When C is the same object as A or B, the zero-and-iterate path below would clear an
        // operand before reading it. This branch instead reads and writes each position by index,
        // and each product uses only the two inputs at that same position.
        if (A == C || B == C) {
            // Must be careful not to change the value of a matrix entry
            // before it has been used to calculate a new value.
            int rows = A.numRows();
            int cols = A.numColumns();

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    C.set(row, col, A.get(row, col) * B.get(row, col));
                }
            }
        } else {
            // Modify values of matrix C directly, so must clear it beforehand.
            C.zero();

            // Only positions visited by A's iterator are written here; every other position keeps
            // the zero set just above.
            for (MatrixEntry entry : A) {
                int row = entry.row();
                int col = entry.column();

                C.set(row, col, entry.get() * B.get(row, col));
            }
        }

        return C;
    }

    /**
     * Assigns a matrix the transpose of another matrix. The dimensions of the
     * matrices must be compatible.
     */
    public static void assignTranspose(Matrix A, Matrix B) {
        if ((A.numRows() != B.numColumns())
                || (A.numColumns() != B.numRows())) {
            throw new IndexOutOfBoundsException(String.format(
                    "Cannot assign transpose %dx%d <- %dx%d",
                    A.numRows(), A.numColumns(), B.numRows(), B.numColumns()));
        }

        // A receives B transposed. Only positions B's iterator visits are written, so for sparse B
        // any other entries of A keep their earlier values.
        for (MatrixEntry e : B) {
            A.set(e.column(), e.row(), e.get());
        }
    }

    /**
     * Applies the specified unary function to every element in a matrix.
     *
     * @param A the matrix to modify
     * @param function the unary function to apply
     */
    public static void assign(Matrix A, UnaryFunction function) {
        if (A instanceof PairwiseMatrix) {
            Iterator<MatrixEntry> iterator = ((PairwiseMatrix) A).pairIterator();

            while (iterator.hasNext()) {
                MatrixEntry e = iterator.next();
                e.set(function.apply(e.get()));
            }
        } else {
            for (MatrixEntry e : A) {
                e.set(function.apply(e.get()));
            }
        }
    }

    /**
     * Sets all entries in the diagonal of the specified square matrix to the
     * specified value.
     *
     * @param A the matrix to modify
     * @param value the diagonal value
     * @throws IllegalArgumentException if matrix is not square
     */
    public static void setDiagonal(Matrix A, double value) {
        if (!A.isSquare()) {
            throw new IllegalArgumentException("Matrix A must be square");
        }

        int numRows = A.numRows();

        for (int index = 0; index < numRows; index++) {
            A.set(index, index, value);
        }
    }

    /**
     * Sets all values in the diagonal of the specified square matrix to the
     * values provided.
     *
     * @param A the matrix to modify
     * @param values the new values
     * @throws IllegalArgumentException if matrix is not square
     * @throws IndexOutOfBoundsException if an invalid number of values are
     * provided
     */
    public static void setDiagonal(Matrix A, double[] values) {
        if (!A.isSquare()) {
            throw new IllegalArgumentException("Matrix A must be square");
        }

        int numRows = A.numRows();

        if (values.length != numRows) {
            throw new IndexOutOfBoundsException("Number of values provided for "
                    + "diagonal must be identical to number of existing "
                    + "diagonal values");
        }

        for (int index = 0; index < numRows; index++) {
            A.set(index, index, values[index]);
        }
    }

    /**
     * Shifts all entries in the diagonal of the specified square matrix by the
     * specified value.
     *
     * @param A the matrix to modify
     * @param shift the diagonal shift magnitude
     * @throws IllegalArgumentException if matrix is not square
     */
    public static void shiftDiagonal(Matrix A, double shift) {
        if (!A.isSquare()) {
            throw new IllegalArgumentException("Matrix A must be square");
        }

        int n = A.numRows();

        for (int index = 0; index < n; index++) {
            A.add(index, index, shift);
        }
    }

    public static DenseMatrix inverse(DenseMatrix A) {
        if (!A.isSquare()) {
            // A non-square matrix has no ordinary inverse, so it goes to the SVD-based
            // pseudo-inverse, which returns an n x m result.
            return pseudoInverse(A);
        }

        DenseMatrix I = Matrices.identity(A.numRows());
        DenseMatrix AI = I.copy();
        // AI starts as a copy of the identity and receives the solution X of A X = I, which is the
        // inverse of A.
        A.solve(I, AI);

        return AI;
    }

    public static DenseMatrix pseudoInverse(Matrix A) {
        SVD svd;

        try {
            // A failed SVD is reported as IllegalArgumentException, so callers do not need to
            // handle NotConvergedException.
            svd = SVD.factorize(A);
        } catch (NotConvergedException e) {
            throw new IllegalArgumentException("Unable to compute SVD for specified matrix");
        }

        DenseMatrix U = svd.getU();
        DenseMatrix Vt = svd.getVt();
        double[] s = svd.getS();
        // Singular values below this tolerance are treated as zero instead of being inverted, so
        // near-zero values do not become huge reciprocals. The cutoff grows with the largest
        // singular value s[0] and the larger dimension; for a 3x5 matrix with s[0] = 10 it is 5 *
        // 10 * 1e-14 = 5e-13.
        double tol = Math.max(A.numRows(), A.numColumns()) * s[0] * 1e-14;

        int m = A.numRows();
        int n = A.numColumns();
        // The pseudo-inverse of an m x n matrix is n x m, so the reciprocal diagonal S, the
        // intermediate product and the result are all allocated with n rows and m columns.
        DenseMatrix SUT = new DenseMatrix(n, m);

        DenseMatrix S = new DenseMatrix(n, m);

        // Only the first s.length diagonal positions of S are written; every other entry keeps the
        // zero it was allocated with.
        for (int i = 0; i < s.length; i++) {
            if (s[i] > 0) {
                if (s[i] < tol) {
                    S.set(i, i, 0.0);
                } else {
                    S.set(i, i, 1 / s[i]);
                }
            } else {
                System.err.println("Warning: Found negative singular value " + s[i]);
            }
        }

        // S times the transpose of U is n x m and is written into SUT.
        S.transBmult(U, SUT);

        DenseMatrix R = new DenseMatrix(n, m);

        Vt.transAmult(SUT, R);

        return R;
    }

    /**
     * Computes the determinant of the specified square matrix from its LU
     * factorization.
     */
    public static double determinant(Matrix m) {
        if (!m.isSquare()) {
            throw new IllegalArgumentException("Determinants are defined only for square matrices");
        }

        // Perform PLU factorization of m
        DenseLU lu = DenseLU.factorize(m);

        Matrix LU = lu.getLU();
        int[] piv = lu.getPivots();
        double det = 1.0;

        for (int i = 0; i < LU.numRows(); i++) {
            // LU holds both factors in one matrix. The unit diagonal of L adds nothing, so the
            // product runs over the diagonal of U, with the sign flipped at every position whose
            // pivot entry differs from i + 1 (LAPACK pivots are 1-based).
            det *= piv[i] == i + 1 ? LU.get(i, i) : -LU.get(i, i);
        }

        return det;
    }

    public static void assign(Matrix A, Matrix B, BinaryFunction function) {
        if (A.numRows() != B.numRows()) {
            throw new IndexOutOfBoundsException("A.numRows != B.numRows ("
                    + A.numRows() + " != " + B.numRows() + ")");
        } else if (A.numColumns() != B.numColumns()) {
            throw new IndexOutOfBoundsException("A.numColumns != B.numColumns ("
                    + A.numColumns() + " != " + B.numColumns() + ")");
        }

        for (MatrixEntry e : A) {
            e.set(function.apply(e.get(), B.get(e.row(), e.column())));
        }
    }

    /**
     * Calculates the absolute difference between matrices A and B. Both
     * matrices must be the same size.
     */
    public static double absDiff(Matrix A, Matrix B) {
        if (!isSameDimensions(A, B)) {
            throw new IllegalArgumentException("Matrices A and B must be same size for absDiff()");
        }

        int rows = A.numRows();
        int cols = A.numColumns();

        // Calculate the absolute difference
        double diff = 0.0;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Differences of 3 and -4 add up to 7.
                diff += Math.abs(A.get(row, col) - B.get(row, col));
            }
        }

        return diff;
    }

    /**
     * Computes the square root of the sum of squared differences between the
     * specified matrices.
     */
    public static double squareError(Matrix A, Matrix B) {
        if (!isSameDimensions(A, B)) {
            throw new IllegalArgumentException("Matrices must be same size for squareError()");
        }

        int rows = A.numRows();
        int cols = A.numColumns();

        // Calculate the squared difference
        double error = 0.0;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                double diff = A.get(row, col) - B.get(row, col);
                error += diff * diff;
            }
        }

        // Returns the root of the summed squares, not the sum itself; differences of 3 and 4 give
        // 5.
        return Math.sqrt(error);
    }

    /**
     * Optimized version of the {@link #squareError(no.uib.cipr.matrix.Matrix, no.uib.cipr.matrix.Matrix) } method
     * operating directly on the underlying data arrays.
     */
    public static double squareError(DenseMatrix X, DenseMatrix Y) {
        if (!isSameDimensions(X, Y)) {
            throw new IllegalArgumentException("Matrices must be same size for squareError()");
        }

        double error = 0.0;

        // Equal dimensions mean both arrays have the same length and column-major layout, so equal
        // indices refer to the same position.
        double[] dataX = X.getData();
        double[] dataY = Y.getData();

        int entryCount = dataX.length;

        for (int i = 0; i < entryCount; i++) {
            double d = dataX[i] - dataY[i];
            error += d * d;
        }

        return Math.sqrt(error);
    }

    /**
     * Normalizes the entries in the specified matrix to between 0 and 1 using
     * the minimum and maximum values in the matrix. All values are first
     * translated by the minimum matrix value, and then the entries are scaled
     * to within [0.0, 1.0].
     *
     * @param A the matrix to process
     * @return the normalized matrix
     */
    public static Matrix normalizeMinMax(Matrix A) {
        // Translate all values to the range of 0 to 1, using the minimum and 
        // maximum values occurring anywhere in the matrix.
        double[] range = MatrixStats.range(A);
        // Max minus min. With values from 2 to 6, diff is 4, and 5 becomes (5 - 2) / 4 = 0.75.
        double diff = range[1] - range[0];

        // If the difference between the maximum and minimum values is very
        // small, then don't alter the matrix (otherwise we will overflow to
        // infinity).
        if (diff > 1e-14) {
            for (MatrixEntry e : A) {
                e.set((e.get() - range[0]) / diff);
            }
        }

        return A;
    }

    public static Matrix normalizeRowZeroMean(Matrix A) {
        // Subtract the mean value of each row and divide by the standard 
        // deviation. Note that if the standard deviation is zero then the data
        // must all be the same, and therefore it is already normalized.
        // Therefore, the standard deviation is replaced by 1.0 when the 
        // variance is zero, which means that the data is not altered during the
        // normalization process.
        double[] rowMeans = MatrixStats.rowMeans(A);
        double[] rowSdev = MatrixStats.rowVariances(A);

        for (int row = 0; row < rowSdev.length; row++) {
            // Zero variance means every value in the row equals the row mean, so with a divisor of
            // 1.0 each value simply becomes 0 after the subtraction.
            if (rowSdev[row] == 0.0) {
                rowSdev[row] = 1.0;
            } else {
                rowSdev[row] = Math.sqrt(rowSdev[row]);
            }
        }

        // Only entries the iterator visits are shifted and scaled; under sparse storage, unstored
        // positions keep their value.
        for (MatrixEntry e : A) {
            int row = e.row();
            e.set((e.get() - rowMeans[row]) / rowSdev[row]);
        }

        return A;
    }

    /**
     * Subtracts the column mean from each value of the given matrix and
     * divides it by the column standard deviation (columns with zero variance
     * are only translated).
     *
     * @param A the matrix to normalize
     * @return the normalized matrix
     */
    public static Matrix normalizeColumnZeroMean(Matrix A) {
        double[] colMeans = MatrixStats.columnMeans(A);
        double[] colSdev = MatrixStats.columnVariances(A);

        for (int col = 0; col < colSdev.length; col++) {
            // Zero-variance columns get a divisor of 1.0, so they are only translated by their
            // mean.
            if (colSdev[col] == 0.0) {
                colSdev[col] = 1.0;
            } else {
                colSdev[col] = Math.sqrt(colSdev[col]);
            }
        }

        for (MatrixEntry e : A) {
            int col = e.column();
            e.set((e.get() - colMeans[col]) / colSdev[col]);
        }

        return A;
    }

    /**
     * Translates and scales the values of the given matrix to within the range
     * [0.0, 1.0] using the minimum and maximum values of the whole matrix.
     *
     * @param A the matrix to normalize
     * @return the normalized matrix
     */
    public static Matrix normalizeRange(Matrix A) {
        double[] rangeArray = MatrixStats.range(A);
        double range = rangeArray[1] - rangeArray[0];

        // Only an exact zero spread leaves A unchanged here; unlike normalizeMinMax, a spread of
        // 1e-20 is still divided by.
        if (range == 0.0) {
            return A;
        }

        for (MatrixEntry e : A) {
            e.set((e.get() - rangeArray[0]) / range);
        }

        return A;
    }

    /**
     * Normalizes the values in each row to comply with the L1 distance norm.
     *
     * @param A the matrix to update
     * @return the normalized matrix
     */
    public static Matrix normalizeRowL1(Matrix A) {
        // Each entry is multiplied by the reciprocal of its row sum; row [1, 3] has sum 4 and
        // becomes [0.25, 0.75].
        double[] rowSums = MatrixStats.rowSums(A);
        DoubleArrays.apply(rowSums, Functions.inv());

        for (MatrixEntry e : A) {
            e.set(e.get() * rowSums[e.row()]);
        }

        return A;
    }

    /**
     * Normalizes the values in each row to comply with the L2 distance norm.
     *
     * @param A the matrix to update
     * @return the normalized matrix
     */
    public static Matrix normalizeRowL2(Matrix A) {
        // Row [3, 4] has a sum of squares of 25. Multiplying by its inverse square root 0.2 gives
        // [0.6, 0.8].
        double[] squares = MatrixStats.rowSumOfSquares(A);
        DoubleArrays.apply(squares, Functions.invSqrt());

        for (MatrixEntry e : A) {
            e.set(e.get() * squares[e.row()]);
        }

        return A;
    }

    /**
     * Normalizes the values in each column to comply with the L1 distance norm.
     *
     * @param A the matrix to update
     * @return the normalized matrix
     */
    public static Matrix normalizeColumnL1(Matrix A) {
        // Each entry is multiplied by the reciprocal of its column sum.
        double[] columnSums = MatrixStats.columnSums(A);
        DoubleArrays.apply(columnSums, Functions.inv());

        for (MatrixEntry e : A) {
            e.set(e.get() * columnSums[e.column()]);
        }

        return A;
    }

    /**
     * Normalizes the values in each column to comply with the L2 distance norm.
     *
     * @param A the matrix to update
     * @return the normalized matrix
     */
    public static Matrix normalizeColumnL2(Matrix A) {
        // Each entry is multiplied by the inverse square root of its column's sum of squares.
        double[] squares = MatrixStats.columnSumOfSquares(A);
        DoubleArrays.apply(squares, Functions.invSqrt());

        for (MatrixEntry e : A) {
            e.set(e.get() * squares[e.column()]);
        }

        return A;
    }

    /**
     * Calculates D^{-0.5}*A*D^{-0.5} using the specified inverse degree
     * matrices D1 and D2. These matrices, D1 and D2, will be clobbered and
     * their values updated. Both diagonal matrices must be the same size as the
     * specified data matrix A, otherwise the results are undefined (or an index
     * out of bounds exception will be thrown).
     *
     * @param A the matrix that is to be normalized
     * @param D1 a diagonal storage matrix with the same rows as A
     * @param D2 a diagonal storage matrix with the same columns as A
     * @param deep <code>true</code> if the matrix A should not be modified,
     * <code>false</code> if matrix A should be modified (and the new values
     * returned) using the information provided by the two specified diagonal
     * matrices
     * @return the normalized matrix
     */
    public static Matrix scaleInverseDegreeSquares(
            Matrix A, DiagMatrix D1, DiagMatrix D2, boolean deep) {
        double[] d1 = D1.getData();
        double[] d2 = D2.getData();

        for (MatrixEntry e : A) {
            double value = e.get();

            // D1 collects the row sums and D2 the column sums of A, added to whatever the diagonal
            // arrays already hold. Zeroed matrices must be passed to get plain degrees.
            d1[e.row()] += value;
            d2[e.column()] += value;
        }

        // Each sum becomes its inverse square root; a row summing to 4 is scaled by 0.5.
        DoubleArrays.apply(d1, Functions.invSqrt());
        DoubleArrays.apply(d2, Functions.invSqrt());

        // The degrees were already taken from A, so copying here gives the same result while
        // leaving the caller's A unchanged when deep is true.
        Matrix AN = deep ? A.copy() : A;

        // D1 scales the rows of AN and D2 scales its columns.
        D1.preMult(AN);
        D2.postMult(AN);

        return AN;
    }

    /**
     * Every entry in the row is multiplied by value, so a value of 0 clears the row.
     */
    public static void scaleRow(Matrix A, int row, double value) {
        if (row < 0 || row >= A.numRows()) {
            throw new IndexOutOfBoundsException("Invalid row index: " + row);
        }

        int numCols = A.numColumns();

        for (int col = 0; col < numCols; col++) {
            A.set(row, col, A.get(row, col) * value);
        }
    }

    /**
     * Every entry in the column is multiplied by value, so a value of 0 clears the column.
     */
    public static void scaleColumn(Matrix A, int column, double value) {
        if (column < 0 || column >= A.numColumns()) {
            throw new IndexOutOfBoundsException("Invalid column index "
                    + column + " >= " + A.numColumns());
        }

        int numRows = A.numRows();

        for (int row = 0; row < numRows; row++) {
            A.set(row, column, A.get(row, column) * value);
        }
    }

    /**
     * Returns a matrix view of the specified portion of the target matrix.
     * Changes to the view are mirrored in the target matrix.
     *
     * @param A the target matrix
     * @param startRow the window starting row
     * @param startColumn the window starting column
     * @param height the window height in rows
     * @param width the window width in columns
     * @return a matrix view of a portion of the target matrix
     */
    public static WindowViewMatrix viewWindow(Matrix A, int startRow,
            int startColumn, int height, int width) {
        return new WindowViewMatrix(A, startRow, startColumn, height, width);
    }

    /**
     * Returns a read-only view of a row from the specified matrix.
     *
     * @param A the matrix to view
     * @param row the row number to view
     * @return a vector view of a row from the matrix
     */
    public static Vector viewRow(Matrix A, int row) {
        if (A instanceof RowVectorMatrix) {
            // Already a vector stored internally so return that vector
            return ((RowVectorMatrix) A).getRow(row);
        } else if (A instanceof DenseMatrix) {
            // The cast selects the DenseMatrix overload below. Without it the call would resolve
            // to this same method and recurse without end.
            return viewRow((DenseMatrix) A, row);
        }

        return new GenericRowViewVector(A, row);
    }

    /**
     * Returns a read-only view of a column from the specified matrix.
     *
     * @param A the matrix to view
     * @param column the column number to view
     * @return a vector view of a column from the matrix
     */
    public static Vector viewColumn(Matrix A, int column) {
        if (A instanceof ColumnVectorMatrix) {
            // Already a vector stored internally so return that vector
            return ((ColumnVectorMatrix) A).getColumn(column);
        } else if (A instanceof DenseMatrix) {
            // The cast selects the DenseMatrix overload below; without it this call would recurse
            // into itself.
            return viewColumn((DenseMatrix) A, column);
        }

        return new GenericColumnViewVector(A, column);
    }

    public static DenseRowViewVector viewRow(DenseMatrix A, int row) {
        return new DenseRowViewVector(A, row);
    }

    public static DenseColumnViewVector viewColumn(DenseMatrix A, int column) {
        return new DenseColumnViewVector(A, column);
    }

    /**
     * Returns a read-only version of the internal row vectors that composed the
     * given matrix. The returned vector array is guaranteed to be the same
     * length as the number of rows in the matrix. These vectors MUST NOT be
     * changed directly, and therefore they are not suitable for obtaining a
     * copy of the row vectors.
     *
     * @param A the matrix to extract the row vectors from
     * @return the row vectors for the specified matrix
     */
    public static Vector[] getRowVectors(Matrix A) {
        Vector[] v = new Vector[A.numRows()];

        for (int rowIndex = 0; rowIndex < v.length; rowIndex++) {
            // Each element is a view, not a copy, so it reflects later changes to A.
            v[rowIndex] = viewRow(A, rowIndex);
        }

        return v;
    }

    /**
     * Returns a read-only version of the internal column vectors that composed
     * the given matrix. The returned vector array is guaranteed to be the same
     * length as the number of columns in the matrix. These vectors MUST NOT be
     * changed directly, and therefore they are not suitable for obtaining a
     * copy of the column vectors.
     *
     * @param A the matrix to extract the column vectors from
     * @return the column vectors for the specified matrix
     */
    public static Vector[] getColumnVectors(Matrix A) {
        Vector[] v = new Vector[A.numColumns()];

        for (int colIndex = 0; colIndex < v.length; colIndex++) {
            v[colIndex] = viewColumn(A, colIndex);
        }

        return v;
    }

    /**
     * One entry per column, each the average of that column over all rows, so the result is the
     * mean row. Rows [1, 2] and [3, 4] give [2, 3].
     */
    public static DenseVector rowMeanVector(Matrix A) {
        double[] meanData = new double[A.numColumns()];

        for (MatrixEntry e : A) {
            meanData[e.column()] += e.get();
        }

        DoubleArrays.scale(meanData, 1.0 / A.numRows());
        return new DenseVector(meanData);
    }

    /**
     * One entry per row, each the average across its columns. Rows [1, 2] and [3, 4] give [1.5,
     * 3.5].
     */
    public static DenseVector columnMeanVector(Matrix A) {
        double[] meanData = new double[A.numRows()];

        for (MatrixEntry e : A) {
            meanData[e.row()] += e.get();
        }

        DoubleArrays.scale(meanData, 1.0 / A.numColumns());
        return new DenseVector(meanData);
    }

    /**
     * Applies the specified function to all elements of the given matrix.
     *
     * @param A the matrix to update
     * @param function the function to apply to all matrix elements
     */
    public static void apply(Matrix A, MatrixFunction function) {
        if (A instanceof DenseMatrix) {
            double[] dataA = ((DenseMatrix) A).getData();
            int numRows = A.numRows();
            int numColumns = A.numColumns();

            for (int row = 0; row < numRows; row++) {
                for (int column = 0; column < numColumns; column++) {
                    // DenseMatrix data is column-major, so (row, column) sits at row + column *
                    // numRows. This path gives every position to the function, zeros included.
                    dataA[row + column * numRows] = function.apply(row, column,
                            dataA[row + column * numRows]);
                }
            }
        } else {
            // For other types only the entries the iterator visits reach the function; positions
            // skipped by sparse storage are never passed to it.
            for (MatrixEntry e : A) {
                e.set(function.apply(e.row(), e.column(), e.get()));
            }
        }
    }

    /**
     * Checks if two matrices have the same dimensions (rows and columns).
     *
     * @param A first matrix to compare
     * @param B second matrix to compare
     * @return <code>true</code> if both matrices have the same dimensions
     */
    public static boolean isSameDimensions(Matrix A, Matrix B) {
        if (A.numRows() == B.numRows() && A.numColumns() == B.numColumns()) {
            return true;
        }

        return false;
    }

    /**
     * Checks if the specified matrix is symmetric.
     *
     * @return true if the matrix is symmetric
     */
    public static boolean isSymmetric(Matrix A) {
        // These types are reported symmetric from their type alone, without checking any entry.
        if (A instanceof PairwiseMatrix
                || A instanceof UpperSymmPackMatrix
                || A instanceof LowerSymmPackMatrix) {
            return true;
        } else if (!A.isSquare()) {
            return false;
        }

        for (MatrixEntry e : A) {
            // The comparison is exact, with no tolerance, so any rounding difference makes the
            // result false. A stored mismatch is caught from whichever side the iterator visits.
            if (e.get() != A.get(e.column(), e.row())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Extracts the values in the diagonal of the specified square matrix.
     *
     * @param A the matrix to extract values from
     * @return an array of diagonal values
     * @throws IllegalArgumentException if matrix is not square
     */
    public static double[] getDiagonalVaues(Matrix A) {
        if (!A.isSquare()) {
            throw new IllegalArgumentException("Matrix A must be square");
        }

        int n = A.numRows();
        double[] diagonal = new double[n];

        for (int index = 0; index < n; index++) {
            diagonal[index] = A.get(index, index);
        }

        return diagonal;
    }

    public static int[] getUsed(CompRowMatrix A) {
        int[] used = new int[A.numRows()];

        int[] rowPointers = A.getRowPointers();

        // In compressed row storage rowPointers has numRows + 1 entries, and the gap between
        // neighbours is the number of stored entries in a row. Pointers [0, 2, 2, 5] give counts
        // [2, 0, 3].
        for (int i = 0; i < rowPointers.length - 1; i++) {
            used[i] = rowPointers[i + 1] - rowPointers[i];
        }

        return used;

    }

    public static String toString(Matrix A, int precision) {
        StringWriter writer = new StringWriter();

        try {
            new MatrixFormatter(precision).writeData(writer, A);
        } catch (IOException e) {
            // An IOException is only printed to standard error, and whatever text was written
            // before it is returned.
            System.err.println("Unexpected formatting error: " + e.getMessage());
        }

        return writer.toString();
    }

    public static String toString(Matrix A) {
        StringWriter writer = new StringWriter();

        try {
            new MatrixFormatter().writeData(writer, A);
        } catch (IOException e) {
            // An IOException is only printed to standard error, and the partial text is returned.
            System.err.println("Unexpected formatting error: " + e.getMessage());
        }

        return writer.toString();
    }
}
