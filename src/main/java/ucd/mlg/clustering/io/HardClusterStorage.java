package ucd.mlg.clustering.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.util.StringUtils;

/**
 * Hard cluster storage format. Reads from / writes to the 
 * following storage format:
 * 
 * clusterName = [objectId[,objectid]*]
 * ...
 */
public class HardClusterStorage implements ClusterStorage {

	/**
	 * Converts to a hard clustering first. A conversion failure is rethrown as IOException, so
	 * callers see the same failure type as for write errors.
	 */
	@Override
	public void write(Writer writer, Clustering clustering) throws IOException {
		int[][] clusters;
		try {
			HardClustering hardClustering = ClusterUtils
					.toHardClustering(clustering);
			clusters = ClusterUtils.toArrays(hardClustering);
		} catch (IllegalArgumentException e) {
			throw new IOException(
					"Unable to convert the specified clustering to a hard clustering for writing");

		}
		Dataset dataset = clustering.getDataset();
		PrintWriter out = new PrintWriter(writer);

		for (int clusterIndex = 0; clusterIndex < clusters.length; clusterIndex++) {

			// Get the cluster name, replacing any = or [ ] characters
			// with spaces
			String clusterName = clustering.getClusterName(clusterIndex);
			// Unnamed clusters get 1-based names, so index 0 is written as "C1".
			if (StringUtils.isBlank(clusterName))
				// No name. Just invent one.
				clusterName = "C" + (clusterIndex + 1);
			else {
				// Replace invalid characters
				clusterName = clusterName.replace('=', ' ');
				// The characters '=', '[' and ']' delimit a line, so they are replaced by spaces
				// in the name.
				clusterName = clusterName.replace('[', ' ');
				clusterName = clusterName.replace(']', ' ');
			}

			// Write out the cluster name
			out.print(clusterName + " = [");

			// Write out each member object Id
			boolean first = true;
			for (int obIndex : clusters[clusterIndex]) {

				String objectId = dataset.getObjectId(obIndex);
				if (StringUtils.isBlank(objectId)) {
					// No object identifier for this object. Just create one.
					objectId = "x" + (obIndex + 1);
				}
				// Commas separate members, so a comma inside an id would split it into two ids on
				// read.
				objectId = objectId.replace(',', '_');
				// Write out the object Id
				if (first) {
					first = false;
					out.print(objectId);
				} else
					out.print("," + objectId);
			}
			out.println("]");
		}
		if (out.checkError())
			throw new IOException("Error writing clustering");
	}

	@Override
	public HardClustering read(Reader reader, Dataset dataset)
			throws IOException {

		BufferedReader br = new BufferedReader(reader);
		ArrayList<String> lines = new ArrayList<String>();
		String line;

		// Read all the lines, skipping empty lines
		while ((line = br.readLine()) != null) {
			// Only zero-length lines are skipped. A whitespace-only line counts as a cluster and
			// then fails the pattern below.
			if (line.length() > 0)
				lines.add(line);
		}

		// Build the final assignment arrays
		int k = lines.size();
		// Each kept line becomes one cluster, indexed in file order, so k is the number of
		// non-empty lines.
		HardClustering clustering = new HardClustering(dataset, k);

		// Extract the individual clusters
		for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {

			// Names are everything before the first '=', excluding '[' and ']' and trailing blanks.
			// The member list is everything between the first '[' after '=' and the last ']'.
			String initialRegex = "([^=\\[\\]]+?)[ \t]*=[ \t]*\\[(.*)\\]";
			Pattern pattern = Pattern.compile(initialRegex);
			Matcher matcher = pattern.matcher(lines.get(clusterIndex));

			if (!matcher.find() || matcher.groupCount() != 2)
				throw new IOException("No cluster definition found on line "
						+ (clusterIndex + 1));

			String clusterName = matcher.group(1);

			// set the cluster name
			clustering.setClusterName(clusterIndex, clusterName);

			String members = matcher.group(2);

			// An empty bracket pair gives no tokens and leaves the cluster empty.
			StringTokenizer tok = new StringTokenizer(members, ",");

			while (tok.hasMoreTokens()) {

				String objectId = tok.nextToken().trim();
				// Find the index of this object in the dataset
				int obIndex = dataset.indexOfObject(objectId);

				// An unknown id aborts the whole read, and the reported line counts only non-empty
				// lines.
				if (obIndex != -1)
					clustering.assign(obIndex, clusterIndex);
				else
					throw new IOException("No such object '" + objectId
							+ "' in dataset as given in cluster on line "
							+ (clusterIndex + 1));
			}
		}
		return clustering;
	}
}
