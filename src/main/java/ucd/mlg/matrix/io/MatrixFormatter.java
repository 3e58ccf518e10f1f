/*
 * Formats matrices and vectors as plain text with a fixed number of decimal places, using a
 * DecimalFormat pattern built once in the constructor.
 */
package ucd.mlg.matrix.io;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

public class MatrixFormatter {

	/**
	 * Number of decimal places to use by default
	 */
	public static int DEFAULT_PRECISION = 3;

	protected DecimalFormat format;

	public MatrixFormatter(int precision) {
		String strFormat;
		// Determine the string format that will be used
		if (precision != 0) {
			// Precision 3 builds the pattern "0.000", so 1.25 prints as "1.250"; precision 0 uses
			// "0" for whole numbers.
			strFormat = "0.";
			for (int i = 0; i < precision; i++) {
				strFormat += "0";
			}
		} else {
			strFormat = "0";
		}
		format = new DecimalFormat(strFormat);
	}

	public MatrixFormatter() {
		this(DEFAULT_PRECISION);
	}

	public void writeData(Writer writer, Matrix A) throws IOException {
		int rows = A.numRows();
		int cols = A.numColumns();
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				double w = A.get(row, col);
				// Non-negative values get a leading space in place of a minus sign, which keeps
				// columns aligned.
				if (w < 0) {
					writer.write(format.format(w) + " ");
				} else {
					writer.write(" " + format.format(w) + " ");
				}
			}
			writer.write("\n");
		}
	}

	/**
	 * Writes every entry on one line, each followed by a space, with no final newline.
	 */
	public void writeData(Writer writer, Vector x) throws IOException {
		int size = x.size();
		for (int i = 0; i < size; i++) {
			double w = x.get(i);
			writer.write(format.format(w) + " ");
		}
	}

}
