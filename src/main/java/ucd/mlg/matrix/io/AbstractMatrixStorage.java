package ucd.mlg.matrix.io;

public abstract class AbstractMatrixStorage implements MatrixStorage {

    /**
     * Number of decimal places to use by default
     */
    public static int DEFAULT_PRECISION = 6;
    
    /**
     * Number of decimal points to store in output
     */
    protected int precision;
    
    /**
     * precision is the number of digits written after the decimal point.
     */
    public AbstractMatrixStorage(int precision) {
        this.precision = precision;
    }

    /**
     * DEFAULT_PRECISION is read at construction time, so changing it affects only storages created
     * afterwards.
     */
    public AbstractMatrixStorage() {
        this(DEFAULT_PRECISION);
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
