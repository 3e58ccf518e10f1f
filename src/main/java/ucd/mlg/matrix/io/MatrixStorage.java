package ucd.mlg.matrix.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import no.uib.cipr.matrix.Matrix;

/**
 * Interface for reading and writing a {@link Matrix}.
 */
public interface MatrixStorage {

	/**
	 * Read a matrix from {@code in}
	 * @param in, a stream to read the matrix from
	 * @return the matrix read
	 * @throws IOException, if an error occurs while reading the Matrix
	 */
	public Matrix read(Reader in) throws IOException;
	
	/**
	 * Write a matrix to the output stream
	 * @param out, the stream to write the matrix to
	 * @param A, the matrix to write
	 * @throws IOException, if an error occurs while writing the matrix
	 */
	public void write(Writer out, Matrix A) throws IOException;
	
}
