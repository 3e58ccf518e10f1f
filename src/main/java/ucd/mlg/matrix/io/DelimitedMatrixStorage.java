/*
 * Reads and writes matrices as text, one row per line, with entries separated by a single
 * delimiter character. The first line fixes the column count; later lines may hold fewer entries,
 * leaving the rest zero, but never more. Writing prints each value to the configured number of
 * decimal places and closes the given writer.
 */
package ucd.mlg.matrix.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.util.FileUtils;

public class DelimitedMatrixStorage extends AbstractMatrixStorage {
	
	/**
	 * Default character used to separate entries in each row
	 */
	public static final char DEFAULT_DELIMITER = ',';
	
	/**
	 * User-specified character used to separate entries in each row
	 */
	protected char delimiter;

	public DelimitedMatrixStorage(char delim, int precision) {
		super(precision);
		delimiter = delim;
	}

	public DelimitedMatrixStorage(char delim) {
		this(delim, DEFAULT_PRECISION);
	}

	public DelimitedMatrixStorage(int precision) {
		this(DEFAULT_DELIMITER, precision);
	}

    public DelimitedMatrixStorage() {
        this(DEFAULT_PRECISION);
    }

	@Override
	public DenseMatrix read(Reader in) throws IOException {
		ArrayList<String> lines = FileUtils.readLines(in, true);
		int rows = lines.size();
		if (rows == 0) {
			throw new IOException("No data specified in stream");
		}
		int cols = 0;

		DenseMatrix A = null;
		// Pattern.quote keeps the delimiter literal even if it is a regex character such as '|' or
		// '.', and the limit of -1 keeps trailing empty fields, so "1,2," gives three fields.
		String strDelim = "" + delimiter;
		for (int row = 0; row < rows; row++) {
			// After the first line no row may have more entries than the first
			String[] fields = lines.get(row).split(Pattern.quote(strDelim), -1);

			if (row == 0) {
				ArrayList<Double> values = new ArrayList<Double>();
				for (String field : fields) {
					try {
						String tok = field.trim();
						// An empty or blank field is read as 0, so "1,,3" gives 1, 0, 3.
						values.add(tok.length() > 0 ? Double.parseDouble(tok) : 0d);
					} catch (NumberFormatException e) {
						throw new IOException("Invalid entry on line "
								+ (row + 1) + ", field " + (values.size() + 1));
					}
				}
				cols = values.size();
				A = new DenseMatrix(rows, cols);
				for (int col = 0; col < cols; col++) {
					A.set(0, col, values.get(col));
				}
				continue;
			}

			int col = 0;
			for (String field : fields) {
				// A later line with more fields than the first is rejected; a line with fewer
				// leaves its remaining columns at the zero the new matrix starts with.
				if (col >= cols) {
					throw new IOException("Invalid number of entries in line "
							+ (row + 1));
				}

				try {
					String tok = field.trim();
					A.set(row, col, tok.length() > 0 ? Double.parseDouble(tok) : 0d);
					col++;
				} catch (NumberFormatException e) {
					throw new IOException("Invalid entry on line "
							+ (row + 1) + ", field " + (col + 1));
				}
			}
			col++;
		}
		
		return A;
	}

	@Override
	public void write(Writer out, Matrix A) throws IOException {
		PrintWriter writer = new PrintWriter(out);

		final int rows = A.numRows();
		final int cols = A.numColumns();
        final String strFormat = "%." + precision + "f";
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (col > 0) {
					writer.print(delimiter);
				}
                // Locale.US fixes '.' as the decimal separator, so a value never contains a locale
                // comma that would clash with the default delimiter.
                writer.format(Locale.US, strFormat, A.get(row, col));
			}
			writer.println();
		}

		// Closing the PrintWriter also closes out, and checkError afterwards reports any write
		// failure the PrintWriter swallowed.
		writer.close();
		if (writer.checkError()) {
			throw new IOException("Error writing matrix to stream");
		}
	}

	/**
	 * @return the character used to separate entries in each row
	 */
	public char getDelimiter() {
		return delimiter;
	}

	/**
	 * @param delim the character used to separate entries in each row
	 */
	public void setDelimiter(char delim) {
		// Lines are split on line breaks before the delimiter is applied, so a newline delimiter
		// could never separate entries.
		if (delim == '\n') {
			throw new IllegalArgumentException(
				"Cannot use new line character as delimiter");
		}
		this.delimiter = delim;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName().toLowerCase() + " (delim="
			+ delimiter + ")";
	}

}
