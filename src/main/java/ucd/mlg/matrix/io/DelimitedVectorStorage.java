package ucd.mlg.matrix.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.matrix.VectorUtils;
import ucd.mlg.util.FileUtils;

public class DelimitedVectorStorage extends AbstractVectorStorage {

	/**
	 * Default character used to separate entries
	 */
	public static final char DEFAULT_DELIMITER = ',';

	/**
	 * User-specified character used to separate entries
	 */
	protected char delimiter;

	public DelimitedVectorStorage(char delim, int precision) {
		super(precision);
		delimiter = delim;
	}

	public DelimitedVectorStorage(char delim) {
		this(delim, DEFAULT_PRECISION);
	}

	public DelimitedVectorStorage(int precision) {
		this(DEFAULT_DELIMITER, precision);
	}

	public DelimitedVectorStorage() {
		this(DEFAULT_PRECISION);
	}

	@Override
	public DenseVector read(Reader in) throws IOException {
		DenseVector v;

		// Each value is on its own line
		if (delimiter == '\n') {
			ArrayList<String> lines = FileUtils.readLines(in, true);

			int size = lines.size();
			if (size == 0) {
				throw new IOException("No data specified in stream");
			}

			// Load all entries in the vector
			v = new DenseVector(size);
			int lineNumber = 0;
			while (lineNumber < size) {
				try {
					String tok = lines.get(lineNumber).trim();
					v.set(lineNumber, Double.parseDouble(tok));
					lineNumber++;
				} catch (NumberFormatException e) {
					throw new IOException("Invalid value for entry on line "
							+ (lineNumber + 1) + ": "
							+ lines.get(lineNumber)
					);
				}
			}
			return v;
		}

		// Buffered reader is not required, but is a little better
		BufferedReader br = new BufferedReader(in);
		ArrayList<Double> list = new ArrayList<>();
		String tok = "";
		char c;
		int i;
		// Reads one character at a time so any delimiter works. Line breaks stay in the token, but
		// Double.parseDouble ignores leading and trailing whitespace, so "1,2\n" still reads as
		// two values.
		while ((i = br.read()) != -1) {
			c = (char) i;
			if (c == delimiter) {
				try {
					// Two delimiters in a row give an empty token, which fails to parse. The error
					// reports the zero-based entry number.
					list.add(Double.parseDouble(tok));
					tok = "";	// Reset token
				} catch (NumberFormatException e) {
					throw new IOException("Invalid value in entry " + list.size() + ": " + tok);
				}
			} else {
				tok += c;
			}
		}
		// The last value is not followed by a delimiter
		if (tok.trim().length() > 0) {
			try {
				list.add(Double.parseDouble(tok));
			} catch (NumberFormatException e) {
				throw new IOException("Invalid value in entry " + list.size() + ": " + tok);
			}
		}
		// An empty stream leaves the list empty, and create throws IllegalArgumentException.
		return VectorUtils.create(list);
	}

	@Override
	public void write(Writer out, Vector v) throws IOException {
		PrintWriter writer = new PrintWriter(out);
		final String strFormat = "%." + precision + "f";
		int size = v.size();
		for (int index = 0; index < size; index++) {
			if (index > 0) {
				writer.print(delimiter);
			}
			writer.format(Locale.US, strFormat, v.get(index));
		}

		// Closing the PrintWriter also closes out. No line break follows the last value.
		writer.close();
		if (writer.checkError()) {
			throw new IOException("Error writing vector to stream");
		}
	}

	/**
	 * @return the character used to separate entries
	 */
	public char getDelimiter() {
		return delimiter;
	}

	/**
	 * NOTE: Using a new line as a delimiter results in a slightly different
	 * format, where each value appears on a separate line.
	 *
	 * @param delim the character used to separate entries.
	 */
	public void setDelimiter(char delim) {
		this.delimiter = delim;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName().toLowerCase() + " (delim="
			+ delimiter + ")";
	}

}
