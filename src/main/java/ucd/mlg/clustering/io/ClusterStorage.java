package ucd.mlg.clustering.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.core.data.Dataset;

/**
 * Interface defining methods for the output and input of clusterings.
 * 
 */
public interface ClusterStorage {
	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	/**
	 * Outputs the clustering to the specified character stream.
	 * 
	 * @param writer
	 *            the character stream to which the data will be written.
	 * @param clustering
	 *            the clustering to output.
	 * 
	 * @throws IOException
	 *             if there is a problem writing the clustering to the stream.
	 */
	public void write(Writer writer, Clustering clustering) throws IOException;

	/**
	 * Reads in the clustering from the specified character stream.
	 * 
	 * @param reader
	 *            the character stream from which the data will be read.
	 * @param dataset
	 *            the dataset to which the clustering corresponds.
	 * 
	 * @return the <tt>Clustering</tt> object that was read from the stream.
	 * 
	 * @throws IOException
	 *             if there is a problem reading in the clustering.
	 */
	public Clustering read(Reader reader, Dataset dataset) throws IOException;
}
