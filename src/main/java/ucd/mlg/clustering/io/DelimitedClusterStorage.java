package ucd.mlg.clustering.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.clustering.Biclustering;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.io.DelimitedMatrixStorage;

/**
 * An implementation of a class for the storage of clusterings as delimited
 * files with a user-specified field delimiter, typically a comma (,) or tab.
 * Clusterings are always read back as soft clusterings.
 * 
 */
public class DelimitedClusterStorage implements ClusterStorage {
	/***************************************************************************
	 * MEMBER VARIABLES
	 **************************************************************************/

	/** Default precision to use when writing out soft weights. */
	public static int DEFAULT_SOFT_PRECISION = 4;

	/** Underlying class responsible actually storing the weight matrix. */
	protected DelimitedMatrixStorage matrixStorage;

	/***************************************************************************
	 * CONSTRUCTORS
	 **************************************************************************/

	/**
	 * Creates a new <tt>DelimitedClusterStorage</tt> object.
	 * 
	 * @param delim
	 *            the delimiter to be used between individual fields in the input and
	 *            output files.
	 */
	public DelimitedClusterStorage(char delim) {
		// One matrix storage serves every read and write, so a precision set by one write persists
		// into the next.
		this.matrixStorage = new DelimitedMatrixStorage(delim);
	}

	/**
	 * Creates a new <tt>DelimitedClusterStorage</tt> object with a comma (,) field
	 * delimiter.
	 */
	public DelimitedClusterStorage() {
		this(',');
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ucd.mlg.clustering.io.ClusterStorage#write(java.io.Writer,
	 * ucd.mlg.clustering.Clustering)
	 */
	@Override
	public void write(Writer writer, Clustering clustering) throws IOException {

		// Rows are objects and columns are clusters. Feature memberships are not written here; use
		// writeFeatureClustering for them.
		Matrix V = ClusterUtils.getObjectWeights(clustering);

		// Remove unnecessary precision for hard clustering
		if (clustering instanceof SoftClustering) {
			matrixStorage.setPrecision(DEFAULT_SOFT_PRECISION);
		} else {
			// Hard clusterings are written with no decimal places. DEFAULT_SOFT_PRECISION is a
			// mutable static, so changing it affects all later soft writes.
			matrixStorage.setPrecision(0);
		}

		matrixStorage.write(writer, V);
	}

	/**
	 * Writes out a feature clustering.
	 * 
	 * @param writer
	 *            the stream to write the clustering to.
	 * @param clustering
	 *            the feature clustering.
	 * 
	 * @throws IOException
	 *             if the stream cannot be written to.
	 */
	public void writeFeatureClustering(Writer writer, Biclustering clustering)
			throws IOException {

		Matrix U = ClusterUtils.getFeatureWeights(clustering);

		// Remove unnecessary precision for hard clustering
		if (clustering instanceof SoftBiclustering) {
			matrixStorage.setPrecision(DEFAULT_SOFT_PRECISION);
		} else {
			matrixStorage.setPrecision(0);
		}

		matrixStorage.write(writer, U);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ucd.mlg.clustering.io.ClusterStorage#read(java.io.Reader,
	 * ucd.mlg.core.data.Dataset)
	 */
	@Override
	public SoftClustering read(Reader reader, Dataset dataset) throws IOException {

		// Only the row count is checked; the column count becomes the number of clusters. A hard
		// file therefore comes back as a soft clustering.
		DenseMatrix V = matrixStorage.read(reader);
		if (V.numRows() != dataset.size()) {
			throw new IOException(String.format(
					"Size of matrix does not correspond to size of dataset: %d != %d", V
							.numRows(), dataset.size()));
		}

		// The read matrix is passed straight to the new clustering, and no feature data is read.
		return new SoftClustering(dataset, V);
	}

	/**
	 * Returns the field delimiter that is being used.
	 * 
	 * @return the field delimiter that is being used.
	 */
	public char getDelimiter() {
		return matrixStorage.getDelimiter();
	}

	/**
	 * Sets the field delimiter that is being used.
	 * 
	 * @param delim
	 *            the field delimiter that is being used.
	 */
	public void setDelimiter(char delim) {
		matrixStorage.setDelimiter(delim);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + " (delim=" + getDelimiter() + ")";
	}
}
