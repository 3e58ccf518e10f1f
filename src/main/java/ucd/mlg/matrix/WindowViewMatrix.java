/*
 * Presents a height-by-width window of another matrix whose top-left corner is at startRow,
 * startColumn. Each get, set and add shifts its indices by that corner and passes straight to the
 * backing matrix, so writing through the view changes the original.
 */
package ucd.mlg.matrix;

import no.uib.cipr.matrix.AbstractMatrix;
import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

/**
 * View onto a rectangular window of another matrix.
 */
class WindowViewMatrix extends AbstractMatrix {

    private Matrix A;
    private int startRow;
    private int startColumn;
    
    public WindowViewMatrix(Matrix A, int startRow, int startColumn, int height, int width) {
        super(height, width);

        this.A = A;
        this.startRow = startRow;
        this.startColumn = startColumn;
    }

    @Override
    public void add(int row, int column, double value) {
        A.add(startRow+row, startColumn + column, value);
    }

    @Override
    public double get(int row, int column) {
        // For a window starting at (2, 3), get(0, 1) reads A.get(2, 4).
        return A.get(startRow + row, startColumn + column);
    }

    @Override
    public void set(int row, int column, double value) {
        A.set(startRow + row, startColumn + column, value);
    }
    
    @Override
    public DenseMatrix copy() {
        return new DenseMatrix(this);
    }
    
    /**
     * @return the matrix this view is taken from
     */
    public Matrix getOriginalMatrix() {
        return A;
    }
}
