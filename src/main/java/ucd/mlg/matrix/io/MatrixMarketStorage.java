package ucd.mlg.matrix.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.io.MatrixInfo;
import no.uib.cipr.matrix.io.MatrixVectorReader;
import no.uib.cipr.matrix.sparse.CompColMatrix;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.matrix.sparse.SparsePairwiseMatrix;

/**
 * Supports reading/writing matrices in the matrix market format.
 */
public class MatrixMarketStorage extends AbstractMatrixStorage {
	
	public final static String DEFAULT_EXT = "mtx";
	
	/**
	 * Type of input to use when reading a matrix market file
	 */
	public enum InputMatrixType {
		AUTO,    // Automatically choose based on metadata
		DENSE,   // DenseMatrix
		COMPROW, // CompRowMatrix
		COMPCOL, // CompColMatrix
		SPARSE_PAIRWISE, // SparsePairwiseMatrix
		DENSE_PAIRWISE;  // DensePairwiseMatrix
	}
	
	/**
	 * Creates a {@link MatrixStorage} object that reads and writes 
	 * matrix market format files using the specified {@code precision}
	 * when writing the values in the matrix.
	 * @param precision, the precision (number of digits after the decimal place) 
	 *        written to the output for each value in the matrix. For example,
	 *        3 would result in values like 3.123, with a precision of 4, output
	 *        values look like 3.1234.
	 */
	public MatrixMarketStorage(int precision) {
		super(precision);
	}

	/**
	 * Creates a {@link MatrixStorage} object that reads and writes 
	 * matrix market format files using the default precision
	 * when writing values to disk.
	 */
	public MatrixMarketStorage() {
		this(DEFAULT_PRECISION);
	}
	
	/**
	 * Builds the matrix type requested by type. AUTO reads the header to choose one: symmetric
	 * sparse gives SparsePairwiseMatrix, symmetric dense gives DensePairwiseMatrix over a
	 * DenseMatrix, otherwise CompRowMatrix or DenseMatrix.
	 */
	public Matrix read(Reader in, InputMatrixType type) throws IOException {

		MatrixVectorReader r = new MatrixVectorReader(in);
		switch (type) {
		case DENSE:
			return new DenseMatrix(r);
		case COMPROW:
			return new CompRowMatrix(r);
		case COMPCOL:
			return new CompColMatrix(r);
		case SPARSE_PAIRWISE:
			return new SparsePairwiseMatrix(r);
		case DENSE_PAIRWISE:
			return new DensePairwiseMatrix(r);
		default:
			// AUTO cannot pick a type without a header, so the stream is rewound before the
			// IOException is thrown. The caller can then read it again with an explicit type.
			if (!r.hasInfo()) {
				r.reset(); // Reset the stream
				throw new IOException("No header information provided for matrix. Cannot automatically determine type of matrix.");
			}
			MatrixInfo info = r.readMatrixInfo(); // Get meta data
			// readMatrixInfo consumed the header, and each constructor below reads the header
			// itself. The stream must be rewound first.
			r.reset(); // Reset the stream
			
			if (info.isSymmetric()) {
				if (info.isSparse()) {
					return new SparsePairwiseMatrix(r);
				} else {
					return new DensePairwiseMatrix(new DenseMatrix(r));
				}
			} else {
				if (info.isSparse()) {
					return new CompRowMatrix(r);
				} else {
					return new DenseMatrix(r);
				}
			}
		}
	}
	
	@Override
	public Matrix read(Reader in) throws IOException {
		return read(in, InputMatrixType.AUTO);
	}
	
	@Override
	public void write(Writer writer, Matrix A) throws IOException {
		PrintWriter out = new PrintWriter(writer);
		boolean symmetric = MatrixUtils.isSymmetric(A);
		// Find # of non-zero entries
		int nnz = 0;
		// The count must match the entries written below, because the header's entry count is
		// checked against the lines that follow. Symmetric matrices that are not pairwise write
		// only the lower triangle (row >= column).
		if (symmetric && (!(A instanceof PairwiseMatrix))) {
			for (MatrixEntry e : A) {
				if (e.row() >= e.column() && e.get() != 0)
					nnz++;
			}
		} else {
			for (MatrixEntry e : A) {
				if (e.get() != 0)
					nnz++;
			}
		}
		
		// Print header information
		out.print("%%MatrixMarket matrix coordinate real ");
		out.println(symmetric ? "symmetric" : "general");
		// Header line holds rows, columns and the number of entry lines.
		out.printf("%d %d %d\n", A.numRows(), A.numColumns(), nnz);
		
		// Create format string
		StringBuilder formatBuilder = new StringBuilder().append("%d %d %.")
				.append(precision).append("f\n");
		// With precision 3 this is "%d %d %.3f\n".
		String strFormat = formatBuilder.toString();
		// Print matrix values
		if (symmetric) {
			if (A instanceof PairwiseMatrix) {
				// PairwiseMatrix instances don't exclude 0 values, so don't print them here
				for(MatrixEntry e : A) {
					if (e.get() != 0) {
						// Locale.US keeps '.' as the decimal separator whatever the default locale
						// is. Indices are shifted from 0-based to 1-based, so entry (0,2) = 1.5 is
						// written as "1 3 1.500" at precision 3.
						out.format(Locale.US, strFormat, 
								e.row() + 1, e.column() + 1, e.get());
					}
				}
			} else {
				// Just print the entries for the lower diagonal if the
				// matrix is symmetric and we aren't using a PairwiseMatrix
				for (MatrixEntry e : A) {
					if (e.row() >= e.column() && e.get() != 0) {
						out.format(Locale.US, strFormat, 
								e.row() + 1, e.column() + 1, e.get());
					}
				}
			}
		} else {
			for (MatrixEntry e : A) {
				// skip zero entries
				if (e.get() != 0) {
					out.format(Locale.US, strFormat, 
							e.row() + 1, e.column() + 1, e.get());
				}
			}
		}
		if (out.checkError()) {
			throw new IOException("Error writing matrix to output.");
		}
	}
}
