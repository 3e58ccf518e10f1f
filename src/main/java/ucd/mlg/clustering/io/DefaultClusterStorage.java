package ucd.mlg.clustering.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

import no.uib.cipr.matrix.Matrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardBiclustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.util.StringUtils;

/**
 * Class for the output and input of <tt>Clustering</tt> objects in the default
 * format created for MLG. The format for this file saves all the information of
 * the object for later use. Header lines begin with a '%' symbol.
 * 
 */
public class DefaultClusterStorage implements ClusterStorage {
	/***************************************************************************
	 * MEMBER VARIABLES
	 **************************************************************************/

	/** Keyword for the start of the file. */
	protected static final String HEADER_INIT = "%%Clustering";

	/** Keyword to specify a soft clustering. */
	protected static final String HEADER_SOFT_CLUSTERING = "soft";

	/** Keyword to specify a hard clustering. */
	protected static final String HEADER_HARD_CLUSTERING = "hard";

	/** Keyword to specify a biclustering. */
	protected static final String HEADER_BICLUSTERING = "biclustering";

	/** Keyword for clustering name. */
	protected static final String HEADER_CLUSTERING_NAME = "%Name";

	/** Keyword for the number of clusters. */
	protected static final String HEADER_CLUSTERS = "%Clusters";

	/** Keyword to signal processing of object data. */
	protected static final String HEADER_OBJECTS = "%Objects";

	/** Keyword to signal processing of feature data. */
	protected static final String HEADER_FEATURES = "%Features";

	/** The default clustering name. */
	protected static final String DEFAULT_CLUSTERING_NAME = "Untitled";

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

		boolean isSoft = ClusterUtils.isSoft(clustering);
		boolean isBiclustering = ClusterUtils.isBiclustering(clustering);

		// The wrapped writer is flushed but not closed here; closing stays with the caller.
		PrintWriter out = new PrintWriter(writer);

		int n = clustering.getDataset().size();
		int m = clustering.getDataset().numFeatures();
		int k = clustering.size();

		// Write initial keyword hard or soft. Also indicate if this is a biclustering
		String idString = isSoft ? HEADER_SOFT_CLUSTERING : HEADER_HARD_CLUSTERING;
		if (isBiclustering) {
			idString += " " + HEADER_BICLUSTERING;
		}
		// The first line is, for example, "%%Clustering soft biclustering". read() requires it as
		// the first non-blank line.
		out.println(HEADER_INIT + " " + idString);

		// Write clustering name to output
		String clusteringName = clustering.getId();
		if (!StringUtils.isBlank(clusteringName)) {
			// read() rejoins the name's whitespace-split tokens with single spaces, so runs of
			// inner whitespace collapse on a round trip.
			out.println(HEADER_CLUSTERING_NAME + " " + clusteringName.trim());
		}

		/*
		 * Collect the cluster names, using a default name for clusters without one.
		 * If any cluster has a name set, the names are written on the clusters line.
		 */
		boolean foundNames = false;
		// Default names are written only if at least one cluster has a name. For example, names
		// {blank, "A"} give "%Clusters 2 C0,A", while no names give "%Clusters 2".
		String[] clusterNames = new String[k];
		for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			clusterNames[clusterIndex] = clustering.getClusterName(clusterIndex);
			// Commas are replaced because read() splits the names on commas; a comma inside a name
			// would change the count and fail the check there.
			if (!StringUtils.isBlank(clusterNames[clusterIndex])) {

				// Remove all commas (as they will be used to delimit the names)
				clusterNames[clusterIndex] = clusterNames[clusterIndex].replace(',', ' ')
						.trim();
				foundNames = true;
			} else {
				// Place default cluster name
				clusterNames[clusterIndex] = "C" + clusterIndex;
			}
		}

		/*
		 * Write the number of clusters and write names if some were found
		 */
		out.printf("%s %d%s\n", HEADER_CLUSTERS, k, (foundNames ? " "
				+ StringUtils.join(clusterNames, ',') : ""));

		/*
		 * Specify that object data is up next
		 */
		out.println(HEADER_OBJECTS);

		// Hard clustering
		if (!isSoft) {
			// Each object's cluster index; a negative value means the object is left out of the
			// file.
			int[] elementMembership = ClusterUtils.getObjectMembership(clustering);

			// Sanity check on number of objects
			if (elementMembership.length != n) {
				throw new IllegalArgumentException(
						"Number of objects in clustering does not correspond to size of dataset.");
			}

			// Simply output objects
			for (int obIndex = 0; obIndex < n; obIndex++) {
				if (elementMembership[obIndex] >= 0) {
					// One line per assigned object, "object cluster", for example "4 1". An object
					// with a negative membership is absent from the file.
					out.printf("%d %d\n", obIndex, elementMembership[obIndex]);
				}
			}

			// And biclustering information
			if (isBiclustering) {

				// Feature lines follow the object lines in the same "index cluster" form.
				out.println(HEADER_FEATURES);

				// Get membership for each feature
				int[] featureMembership = ClusterUtils.getFeatureMembership(clustering);

				// Sanity check on number of features
				if (featureMembership.length != m) {
					throw new IllegalArgumentException(
							"Number of features in clustering does not correspond to size of dataset.");
				}

				// Simply output features
				for (int featureIndex = 0; featureIndex < m; featureIndex++) {
					if (featureMembership[featureIndex] >= 0) {
						out.printf("%d %d\n", featureIndex, featureMembership[featureIndex]);
					}
				}
			}
		}
		// Soft clustering
		else {

			// Write the objects
			writeSoftWeights(out, ClusterUtils.getObjectWeights(clustering));

			// And biclustering information
			if (isBiclustering) {
				out.println(HEADER_FEATURES);
				writeSoftWeights(out, ClusterUtils.getFeatureWeights(clustering));
			}
		}
		if (out.checkError())
			throw new IOException("Error writing clustering");
	}

	// Write out soft data
	protected void writeSoftWeights(PrintWriter out, Matrix A) {
		// One line per row: the index followed by k weights at three decimals, for example "0
		// 0.250 0.750". Values are rounded, so a round trip is not exact.
		int n = A.numRows();
		int k = A.numColumns();

		for (int row = 0; row < n; row++) {

			// Write object id
			out.printf("%d", row);

			// Write values for each cluster
			for (int col = 0; col < k; col++) {
				out.printf(Locale.US, " %.3f", A.get(row, col));
			}

			out.println();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ucd.mlg.clustering.io.ClusterStorage#read(java.io.Reader,
	 * ucd.mlg.core.data.Dataset)
	 */
	@SuppressWarnings("null")
	@Override
	public Clustering read(Reader reader, Dataset dataset) throws IOException {

		// The reader is not closed here; that stays with the caller.
		BufferedReader in = new BufferedReader(reader);

		/*
		 * What we will return as the final <tt>Clustering</tt> object after reading
		 * data from the stream.
		 */
		Clustering clustering = null;
		// setId runs when %Clusters is read, so a %Name line placed after %Clusters has no effect,
		// and without one the id stays "Untitled".
		String clusteringName = DEFAULT_CLUSTERING_NAME;
		boolean isSoft = false;
		boolean isBiclustering = false;

		/*
		 * States for the state machine. The object and feature sections may be
		 * entered alternately.
		 */
		final int STATE_INIT = -1;
		final int STATE_HEADER = 0;
		final int STATE_OBJECT_DATA = 1;
		final int STATE_FEATURE_DATA = 2;

		/*
		 * Each line is read in from the stream and processed per the specification of
		 * the format.
		 */
		int state = STATE_INIT;
		String line;
		String[] parts;
		int k = 0;
		int lineNumber = 0;
		while ((line = in.readLine()) != null) {

			// Trimming first keeps split from producing an empty leading field on indented lines.
			line = line.trim();
			lineNumber++;

			// Skip empty lines
			if (line.length() == 0) {
				continue;
			}

			// Split line into fields
			parts = line.split("[ \t]+");

			// Check for beginning header
			if (state == STATE_INIT) {

				if (!parts[0].equalsIgnoreCase(HEADER_INIT)) {

					throw new IOException(
							"Stream does not appear to contain clustering data (Missing header on line "
									+ lineNumber + ")");
				}

				// Determine whether this is a soft or hard clustering.
				for (int i = 1; i < parts.length; i++) {
					// Tokens after the header may come in any order, and unknown ones are ignored.
					// Without "hard" or "soft" the clustering is hard; if both appear, the later
					// one wins.
					if (parts[i].equalsIgnoreCase(HEADER_HARD_CLUSTERING)) {
						isSoft = false;
					} else if (parts[i].equalsIgnoreCase(HEADER_SOFT_CLUSTERING)) {
						isSoft = true;
					} else if (parts[i].equalsIgnoreCase(HEADER_BICLUSTERING)) {
						isBiclustering = true;
					}
				}

				// Transition to main header section
				state = STATE_HEADER;
			}

			// Otherwise we are in the main header section
			else if (state == STATE_HEADER) {

				// Try to identify the clustering name
				if (parts[0].equalsIgnoreCase(HEADER_CLUSTERING_NAME)) {

					// The name is rebuilt from the split tokens joined by single spaces.
					clusteringName = "";
					for (int i = 1; i < parts.length; i++) {
						clusteringName += parts[i] + " ";
					}
					clusteringName = clusteringName.trim();

				}

				// Try to identify the number of clusters
				else if (parts[0].equalsIgnoreCase(HEADER_CLUSTERS)) {

					if (parts.length < 2) {
						throw new IOException(
								"No number of clusters specified on line " + lineNumber);
					}

					/*
					 * Read number of cluster and build a clustering object, with optional
					 * cluster names
					 */
					try {
						k = Integer.parseInt(parts[1]);
					} catch (NumberFormatException e) {
						throw new IOException("Invalid value '" + parts[1]
								+ "' for number of clusters specified on line " + lineNumber);
					}

					// Create a new <tt>Clustering</tt> object with the specified name
					clustering = ClusterUtils
							.buildClustering(dataset, k, isSoft, isBiclustering);
					// The clustering type is fixed here from the header flags; later lines cannot
					// change it.
					clustering.setId(clusteringName);

					// Optional cluster names
					if (parts.length >= 3) {

						String strNames = "";
						for (int i = 2; i < parts.length; i++) {
							strNames += parts[i] + " ";
						}

						// Split cluster names and give each a name
						String[] nameParts = strNames.split(",");
						// The tokens are joined with spaces, then split on commas: "A, B" gives
						// ["A", " B "], which are trimmed below. String.split drops trailing empty
						// strings, so "A,B," still counts 2.
						if (nameParts.length != k) {
							throw new IOException(
									"Number of cluster names not equal to number of clusters on line "
											+ lineNumber);
						}

						for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
							clustering.setClusterName(clusterIndex, nameParts[clusterIndex]
									.trim());
						}
					}
				}

				// Keyword specifies the beginning of object header lines
				else if (parts[0].equalsIgnoreCase(HEADER_OBJECTS)) {

					// Data sections need %Clusters first, because the clustering object does not
					// exist until then.
					if (clustering == null) {

						/*
						 * Missing the number of clusters so the stream does not format a clustering
						 */
						throw new IOException(
								"No number of clusters specified prior to data on line "
										+ lineNumber);

					}
					// Once a data section starts, header keywords such as %Name are no longer
					// recognised and would be parsed as data.
					state = STATE_OBJECT_DATA;
				}

				// Keyword specifies the beginning of feature header lines
				else if (parts[0].equalsIgnoreCase(HEADER_FEATURES)) {

					if (clustering == null) {

						/*
						 * Missing the number of clusters so the stream does not format a clustering
						 */
						throw new IOException(
								"No number of clusters specified prior to data on line "
										+ lineNumber);

					}
					state = STATE_FEATURE_DATA;
				} else {

					/*
					 * Lines that do not start with recognized keywords are invalid headers
					 */
					throw new IOException("Unexpected data '" + line + "' on line "
							+ lineNumber);
				}
			}

			// Otherwise we are in the object data section
			else if (state == STATE_OBJECT_DATA) {

				// New section
				if (parts[0].equalsIgnoreCase(HEADER_FEATURES)) {

					// Transition to feature data
					state = STATE_FEATURE_DATA;
				}

				// Process soft object data
				else if (isSoft) {

					// Sanity check number of values
					if (parts.length != k + 1) {
						// A soft line holds the object index plus exactly k weights.
						throw new IOException(
								"Incorrect number of values for object data on line "
										+ lineNumber);
					}

					// Parse the object index and the weights for each cluster
					try {
						int obIndex = Integer.parseInt(parts[0]);
						for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
							((SoftClustering) clustering).setWeight(obIndex, clusterIndex,
									Double.parseDouble(parts[clusterIndex + 1]));
						}

					} catch (NumberFormatException e) {
						throw new IOException(
								"Invalid value for soft object membership weight on line "
										+ lineNumber);
					}
				}

				// Otherwise process hard object data
				else {

					// Sanity check number of values
					if (parts.length != 2) {
						throw new IOException(
								"Incorrect number of values for object data on line "
										+ lineNumber);
					}

					// Parse object index
					try {
						((HardClustering) clustering).assign(Integer.parseInt(parts[0]),
								Integer.parseInt(parts[1]));
					} catch (NumberFormatException e) {
						throw new IOException("Invalid value '" + parts[1]
								+ "' for element membership index on line " + lineNumber);
					}
				}
			}

			// Otherwise we are in the feature data section
			else if (state == STATE_FEATURE_DATA) {

				// New section
				if (parts[0].equalsIgnoreCase(HEADER_OBJECTS)) {

					// Object and feature sections may alternate any number of times.
					state = STATE_OBJECT_DATA;
				}

				// Process soft feature data
				else if (isSoft) {

					// Sanity check number of values
					if (parts.length != k + 1) {
						throw new IOException(
								"Incorrect number of values for feature data on line "
										+ lineNumber);
					}

					// Parse the feature index and the weights for each cluster
					try {
						// The cast assumes the header declared a biclustering. If the built
						// clustering is not a SoftBiclustering, a ClassCastException escapes
						// rather than an IOException.
						int featureIndex = Integer.parseInt(parts[0]);
						for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
							((SoftBiclustering) clustering).setFeatureWeight(featureIndex,
									clusterIndex, Double.parseDouble(parts[clusterIndex + 1]));
						}

					} catch (NumberFormatException e) {
						throw new IOException("Invalid value '" + parts[1]
								+ "' for soft feature membership on line " + lineNumber);
					}
				}

				// Otherwise process hard feature data
				else {

					// Sanity check number of values
					if (parts.length != 2) {
						throw new IOException(
								"Incorrect number of values for feature data on line "
										+ lineNumber);
					}

					// Parse feature index
					try {
						((HardBiclustering) clustering).assignFeature(Integer
								.parseInt(parts[0]), Integer.parseInt(parts[1]));
					} catch (NumberFormatException e) {
						throw new IOException("Invalid value '" + parts[1]
								+ "' for feature membership index on line " + lineNumber);
					}
				}
			}
		}

		// Sanity check that we read in a clustering
		if (clustering == null) {
			// This covers an empty stream and a header with no %Clusters line.
			throw new IOException(
					"Stream does not appear to contain clustering data (End of input on line "
							+ lineNumber + ")");
		}

		// Objects and features with no data line keep whatever state the new clustering was built
		// with.
		return clustering;
	}
}
