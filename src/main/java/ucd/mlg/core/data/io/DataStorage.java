/*
 * Defines a format that writes a dataset to a character stream and reads one back under a given
 * ID.
 */
package ucd.mlg.core.data.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import ucd.mlg.core.data.Dataset;

public interface DataStorage {
	public void writeData(Writer writer, Dataset dataset) throws IOException;
	public Dataset readData(Reader reader, String datasetId) throws IOException;
}
