package ucd.mlg.clustering.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.StringTokenizer;

import ucd.mlg.clustering.ClusterSet;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.util.StringUtils;

/**
 * Overlapping cluster storage format. Reads from / writes to the
 * following storage format:
 * 
 * clusterName : objectId[,objectId]* 
 * ...
 */
public class OverlappingClusterStorage implements ClusterStorage {

	@Override
	public void write(Writer writer, Clustering clustering) throws IOException {
		// Non-overlapping input is wrapped, but names are still taken from the original clustering
		// by the same index.
		OverlappingClustering overlap;

		if (clustering instanceof OverlappingClustering)
			overlap = (OverlappingClustering) clustering;
		else
			overlap = new OverlappingClustering(clustering);

		Dataset dataset = overlap.getDataset();

		PrintWriter out = new PrintWriter(writer);

		for (int clusterIndex = 0; clusterIndex < overlap.size(); clusterIndex++) {

			// Get the cluster name, replacing any : characters
			// with spaces
			String clusterName = clustering.getClusterName(clusterIndex);
			// Unnamed clusters get 1-based names, so index 0 is written as "C1".
			if (StringUtils.isBlank(clusterName))
				// No name. Just invent one.
				clusterName = "C" + (clusterIndex + 1);
			else
				// Replace invalid characters
				clusterName = clusterName.replace(':', ' ');

			// Write out the cluster name
			out.printf("%s: ", clusterName);

			// Write out each member object Id
			boolean first = true;			
			for (int obIndex : overlap.get(clusterIndex)) {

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
			out.println();

		}
		if (out.checkError())
			throw new IOException("Error writing clustering");
	}

	@Override	
	public OverlappingClustering read(Reader reader, Dataset dataset) throws IOException {
		
		OverlappingClustering clustering = new OverlappingClustering(dataset);
	
		BufferedReader br = new BufferedReader(reader);
	
		String line;
	
		int lineNumber = 0;
	
		// Read all the lines, skipping empty lines
		while ((line = br.readLine()) != null) {
		
			// Counted before blank lines are skipped, so error messages refer to physical lines.
			lineNumber ++;
				
			line = line.trim();
			
			if (line.length() == 0)
				continue;
			
			// The limit of 2 keeps any later ':' inside the member text.
			String[] parts = line.split(":", 2);
			
			if (parts.length != 2)
				throw new IOException("No cluster definition found on line " + lineNumber);
		
			ClusterSet cluster = new ClusterSet(parts[0].trim());
			
			StringTokenizer tok = new StringTokenizer(parts[1].trim(), ",");
			
			while (tok.hasMoreTokens()) {
				
				String objectId = tok.nextToken().trim();
				
				// Find the index of this object in the dataset
				int obIndex = dataset.indexOfObject(objectId);
				
				// Unknown ids are dropped without an error.
				if (obIndex != -1)
					cluster.add(obIndex);
			}
			
			// A line with no known members adds no cluster, so the cluster count can be below the
			// number of lines.
			if (cluster.size() > 0)
				clustering.add(cluster);
		}
			
		return clustering;
	}
}
