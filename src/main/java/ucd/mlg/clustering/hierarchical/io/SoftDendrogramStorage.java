package ucd.mlg.clustering.hierarchical.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogram;

/**
 * Stores a SoftDendrogram as tab-separated text. An "objects" line of comma-separated ids comes
 * first. Leaf lines follow, each with an id, score, frequency and n comma-separated weights. Merge
 * lines come last, each with parent, left, right, score, frequency and n weights. When reading,
 * lines starting with '#' are skipped.
 */
public class SoftDendrogramStorage {
	static final char CHAR_COMMENT = '#';
	
	/** Cluster identifier strings. */
	static final String STR_OBJECTS = "objects", STR_LEAF = "leaf", STR_MERGE = "merge";
	
	/**
	 * Scores, frequencies and weights all keep three decimals, so a round trip loses precision.
	 */
	static final String DEFAULT_PRECISION = "%.3f";

	/**
	 * Writes hierarchy and cluster information in a tabular format. The first line contains the word
	 * "objects", followed by a tab and then the comma-separated object identifier strings. Each leaf node
	 * is then written with its identifier, score, frequency and weight vector. The final lines contain an
	 * ordered list of the merges (parent,leftChild,rightChild,score,frequency,weights).
	 * @param writer Output writer.
	 * @param tree Dendrogram to write.
	 * @param obIds Object identifiers.
	 */
	public void write(final Writer writer, final SoftDendrogram tree, final List<String> obIds)
		throws IOException
	{
		final PrintWriter out = new PrintWriter(writer);
		// obIds must hold exactly n ids. With n = 0, obIds.get(0) below throws.
		final int n = tree.numObjects();
		// Check that the number of object identifiers is valid
		if (obIds.size() != n) throw new IndexOutOfBoundsException("Number of object identifiers does not equal size of node vectors");
		// Write the list of object identifiers to the output file
		out.printf("%s\t", STR_OBJECTS);
		out.printf("%s", obIds.get(0));
		for (int i=1;i<n;i++)
			out.printf(",%s", obIds.get(i));
		out.println();
		out.flush();
		out.flush();
		// Write the hardClusterTree leaf nodes
		for (SoftClusterNode node : tree.getLeafNodes()) {
			out.printf("%s\t%s\t", STR_LEAF, node.getId());
			out.printf(Locale.US, DEFAULT_PRECISION+"\t", node.getScore()); // Stability score
			out.printf(Locale.US, DEFAULT_PRECISION+"\t", node.getFrequency()); // Frequency
			// Write the weight vector of the cluster
			final Vector weights = node.getWeights();
			// Exactly n weights are written for each node, taken from the first n entries of its
			// vector.
			out.printf(Locale.US, DEFAULT_PRECISION, weights.get(0));
			for (int i=1;i<n;i++) out.printf(Locale.US, ","+DEFAULT_PRECISION, weights.get(i));
			out.println();
		}
		out.flush();
		// Write each tree merge in order
		for (SoftClusterNode node : tree.getMergeList()) {
			final SoftClusterNode leftNode = node.getLeftChild();
			if (leftNode == null) throw new NullPointerException("Cannot write NULL left child node for parent node "+node);
			final SoftClusterNode rightNode = node.getRightChild();
			if (rightNode == null) throw new NullPointerException("Cannot write NULL right child node for parent node "+node);
			out.printf("%s\t%s\t%s\t%s\t", STR_MERGE, node.getId(), leftNode.getId(), rightNode.getId());
			out.printf(Locale.US, DEFAULT_PRECISION+"\t", node.getScore()); // Stability score
			out.printf(Locale.US, DEFAULT_PRECISION+"\t", node.getFrequency()); // Frequency
			// Write the weight vector of the cluster
			final Vector weights = node.getWeights();
			out.printf(Locale.US, DEFAULT_PRECISION, weights.get(0));
			for (int i=1;i<n;i++) out.printf(Locale.US, ","+DEFAULT_PRECISION, weights.get(i));
			out.println();
		}
		if (out.checkError()) throw new IOException("Error writing dendrogram");
	}
	
	/**
	 * Reads a binary cluster hierarchy. It is not necessary for all objects to be included in the clustering.
	 * @param reader Stream reader object.
	 * @param obIds Object identifiers list. This data structure is updated as a side-effect of reading the soft dendrogram contents.
	 * @return Detected clusters.
	 */
	public SoftDendrogram read(final Reader reader, final List<String> obIds)
		throws IOException
	{
		// n stays 0 until an objects line is read, so nodes cannot be sized before one.
		int n = 0; // Object counter
		// The list is cleared before parsing, so after an IOException it holds only what was read
		// so far.
		obIds.clear(); // Clear all prior mappings
		final HashMap<String, SoftClusterNode> clusters = new HashMap<String, SoftClusterNode>();
		final ArrayList<SoftClusterNode> nodes = new ArrayList<SoftClusterNode>();
		final ArrayList<SoftClusterNode> merges = new ArrayList<SoftClusterNode>();
		// Initialize reader
		int state = 0, lpos = 0; // Mode: 0=Init, 1=Objects, 2=Merging nodes
		final BufferedReader br = new BufferedReader(reader);
		String line = null;
		while ((line = br.readLine()) != null) {
			lpos++;
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == CHAR_COMMENT) continue;
			final String data[] = line.split("[\t]+");
			// Examine the type of node
			if (data[0].equals(STR_OBJECTS)) {
				// List of object identifiers
				if (data.length != 2) throw new IOException("Invalid number of values for object identifier list on line "+lpos);
				// StringTokenizer skips empty tokens, so "a,,b" yields two ids.
				final StringTokenizer obs = new StringTokenizer(data[1],",");
				while (obs.hasMoreTokens()) obIds.add(obs.nextToken());
				// A second objects line appends to obIds and raises n for later nodes only.
				// Earlier nodes keep their shorter weight vectors.
				n = obIds.size();
				if (n == 0) throw new IOException("Empty object identifier list on line "+lpos);
				state = 1;
			} else if (data[0].equals(STR_LEAF)) {
				// Leaf node. We expect all leaf nodes to be declared before any mergers are declared.
				if (state != 1) throw new IOException("Unexpected leaf node specified on line "+lpos);
				// Expects five fields: the keyword, id, score, frequency and the weight list.
				if (data.length != 5) throw new IOException("Invalid number of values for leaf node specified on line "+lpos);
				DenseVector weights = new DenseVector(n); // Create the weight vector
				SoftClusterNode node = new SoftClusterNode(data[1], weights); // Create a new node object
				// Assign the score value to the node
				try {
					node.setScore(Double.parseDouble(data[2]));
				} catch (NumberFormatException ex) {
					throw new IOException("Invalid node score specified for leaf node on line "+lpos);
				}
				// Assign the frequency score to the node
				try {
					node.setFrequency(Double.parseDouble(data[3]));
				} catch (NumberFormatException ex) {
					throw new IOException("Invalid node frequency specified for leaf node on line "+lpos);
				}
				final StringTokenizer instances = new StringTokenizer(data[4],",");
				// Check that the number of weights is valid
				if (instances.countTokens() != n) throw new IOException(String.format("Invalid number of values for weights on line %d: %d != %d", lpos, instances.countTokens(), n));
				int i = 0;
				while (instances.hasMoreTokens()) {
					try {
						double weight = Double.parseDouble(instances.nextToken());
						weights.set(i++, weight); // Set this weight in the array
					} catch (NumberFormatException ex) {
						throw new IOException("Invalid weight value specified for leaf node on line "+lpos);
					}
				}
				// Add the node to the list of clusters
				clusters.put(node.getId(), node);
				// As in the hard format, a repeated id replaces the earlier map entry.
				nodes.add(node);
			} else if (data[0].equals(STR_MERGE)) {
				// We have a(nother) cluster merge
				if (state == 0) throw new IOException("Expecting object identifiers on line "+lpos);
				state = 2;
				// Expects seven fields: the keyword, parent, left, right, score, frequency and the
				// weight list.
				if (data.length != 7) throw new IOException("Invalid number of values for merger specified on line "+lpos);
				final String parentId = data[1], leftChildId = data[2], rightChildId = data[3];
				if (!clusters.containsKey(leftChildId)) throw new IOException("Invalid node ("+leftChildId+") specified as left leaf node on line "+lpos);
				if (!clusters.containsKey(rightChildId)) throw new IOException("Invalid node ("+rightChildId+") specified as right leaf node on line "+lpos);
				double score = -Double.MAX_VALUE;
				try {
					score = Double.parseDouble(data[4]);
				} catch (NumberFormatException ex) {
					throw new IOException("Invalid merge score specified on line "+lpos);
				}
				double freq = 0;
				try {
					freq = Double.parseDouble(data[5]);
				} catch (NumberFormatException ex) {
					throw new IOException("Invalid merge frequency value specified on line "+lpos);
				}
				final SoftClusterNode leftChild = clusters.get(leftChildId), rightChild = clusters.get(rightChildId);
				final DenseVector weights = new DenseVector(n);
				final SoftClusterNode parent = new SoftClusterNode(parentId, weights, leftChild, rightChild);
				// Assign the score and frequency values to the node object
				parent.setScore(score);
				parent.setFrequency(freq);
				final StringTokenizer instances = new StringTokenizer(data[6],",");
				// Check that the number of weights is valid
				if (instances.countTokens() != n) throw new IOException("Invalid number of values for weights on line "+lpos);
				int k = 0;
				while (instances.hasMoreTokens()) {
					try {
						double weight = Double.parseDouble(instances.nextToken());
						weights.set(k++, weight); // Set this weight in the array
					} catch (NumberFormatException ex) {
						throw new IOException("Invalid weight value specified for leaf node on line "+lpos);
					}
				}
				leftChild.setParent(parent);
				rightChild.setParent(parent);
				clusters.put(parent.getId(), parent);
				nodes.add(parent);
				merges.add(parent);
			} // else ignore the value
		}
		// A file holding only an objects line is rejected.
		if (nodes.size() == 0) throw new IOException("No nodes were found");
		// Construct the hierarchy
		return new SoftDendrogram(n, merges, nodes);
	}
}
