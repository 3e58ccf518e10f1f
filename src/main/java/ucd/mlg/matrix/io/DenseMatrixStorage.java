/*
 * Reads and writes matrices in a text format whose first non-blank line gives the row and column
 * counts, followed by one line of space-separated values per row. Reading allocates the matrix
 * from that header, then fills rows in order, checking each line's value count. Writing emits the
 * header and then each row to the configured decimal places.
 */
package ucd.mlg.matrix.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

/**
 * Storage solution which uses a dense text format: a line holding the number
 * of rows and columns, followed by one line of space separated values per row.
 */
public class DenseMatrixStorage extends AbstractMatrixStorage {

	public DenseMatrixStorage(int precision) {
		super(precision);
	}

	public DenseMatrixStorage() {
		this(DEFAULT_PRECISION);
	}

	@Override
	public DenseMatrix read(Reader in) throws IOException {
		BufferedReader reader = new BufferedReader(in);
		String line;
		DenseMatrix A = null;
		int rows = 0, cols = 0, lineNumber = 0, row = 0;

		// Loop through all lines in the file
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// Always increment the line number
			lineNumber++;

			// Blank lines are skipped but still counted, so error messages give the physical line
			// number.
			if (line.length() == 0) {
				continue;
			}

			// Splitting on runs of spaces after trimming lets values be separated by several
			// spaces; tabs are not separators.
			String[] parts = line.split(" +");

			// First non-whitespace line must contain matrix size specification
			if (A == null) {
				if (parts.length != 2) {
					throw new IOException("Matrix size specification line invalid or missing on line " + lineNumber);
				}
				try {
					rows = Integer.parseInt(parts[0]);
					cols = Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
					throw new IOException("Matrix size specification line invalid on line " + lineNumber);
				}
				// The product is checked as a long because it can overflow int: 50000 rows by
				// 50000 columns is 2.5 billion entries.
				if (rows < 0 || cols < 0 || (long) rows * cols > Integer.MAX_VALUE) {
					throw new IOException("Matrix size specification out of range on line " + lineNumber);
				}
				A = new DenseMatrix(rows, cols);
				continue;
			}

			// Value lines beyond the declared row count are rejected; fewer lines leave the
			// remaining rows at zero.
			if (row >= rows) {
				throw new IOException("Too many rows of values on line " + lineNumber);
			}
			if (parts.length != cols) {
				throw new IOException("Invalid number of values on line " + lineNumber);
			}
			for (int i = 0; i < parts.length; i++) {
				try {
					A.set(row, i, Double.parseDouble(parts[i]));
				} catch (NumberFormatException e) {
					throw new IOException("Invalid value on line " + lineNumber);
				}
			}
			row++;
		}
		reader.close();

		// A stream with no non-blank lines never sets A, so null is returned.
		return A;
	}

	@Override
	public void write(Writer out, Matrix A) throws IOException {
		PrintWriter writer = new PrintWriter(out);

		int rows = A.numRows();
		int cols = A.numColumns();
		writer.println(rows + " " + cols);
		String strFormat = "%." + precision + "f";
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (col > 0) {
					writer.print(" ");
				}
				writer.format(Locale.US, strFormat, A.get(row, col));
			}
			writer.println();
		}

		writer.close();
		if (writer.checkError()) {
			throw new IOException("Error writing matrix");
		}
	}
}
