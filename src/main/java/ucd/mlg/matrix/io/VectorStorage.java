package ucd.mlg.matrix.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

/**
 * Interface for reading/writing vector objects
 */
public interface VectorStorage {

	/**
	 * Read a Vector from {@code in}
	 * @param in, the stream to read a {@link Vector} from
	 * @return the vector read from the stream
	 * @throws IOException, if an error is encountered while reading the vector.
	 */
	public Vector read(Reader in) throws IOException;
	
	/**
	 * Writes the vector {@code v} to the stream {@code out}
	 * @param out, the stream to write {@code v} to
	 * @param v, the vector to write
	 * @throws IOException, if an error is encountered while writing {@code v} to {@code out}
	 */
	public void write(Writer out, Vector v) throws IOException;
	
	/**
	 * Writes a single row from the matrix {@code A} to {@code out}
	 * @param out, the stream to write the row to
	 * @param A, the matrix to get the row from
	 * @param rowIndex, the row to get from {@code A}
	 * @throws IOException, if an error occurs while writing the row
	 */
	public void writeRow(Writer out, Matrix A, int rowIndex) throws IOException;
	
	/**
	 * Writes a single column from the matrix {@code A} to {@code out}
	 * @param out, the stream to write the row to
	 * @param A, the matrix to get the column from
	 * @param columnIndex, the column to get from {@code A}
	 * @throws IOException, if an error occurs while writing the column
	 */
	public void writeColumn(Writer out, Matrix A, int columnIndex) throws IOException;
}
