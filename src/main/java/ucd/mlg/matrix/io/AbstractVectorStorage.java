package ucd.mlg.matrix.io;

import java.io.IOException;
import java.io.Writer;

import no.uib.cipr.matrix.Matrix;

import ucd.mlg.matrix.MatrixUtils;

public abstract class AbstractVectorStorage implements VectorStorage {

    /**
     * Number of decimal places to use by default
     */
    public static int DEFAULT_PRECISION = 6;
    
    /**
     * Number of decimal points to store in output
     */
    protected int precision;

    public AbstractVectorStorage(int precision) {
        this.precision = precision;
    }

    /**
     * DEFAULT_PRECISION is read at construction time, so changing it affects only storages created
     * afterwards.
     */
    public AbstractVectorStorage() {
        this(DEFAULT_PRECISION);
    }

    /**
     * Writes a row from the given matrix to the output stream as a vector.
     * 
     * @param out
     * @param A
     * @param row
     * @throws IOException
     */
    @Override
    public void writeRow(Writer out, Matrix A, int row) throws IOException {
        // The row is passed as a vector view, so the subclass's vector format applies.
        // DelimitedVectorStorage closes the writer after one vector, so only one row can go to
        // each stream.
        write(out, MatrixUtils.viewRow(A, row));
    }

    @Override
    public void writeColumn(Writer out, Matrix A, int col) throws IOException {
        write(out, MatrixUtils.viewColumn(A, col));
    }

    /**
     * @return the floating point precision of the text output (0 for whole numbers)
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * @param precision the floating point precision of the text output (0 for whole numbers)
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

}
