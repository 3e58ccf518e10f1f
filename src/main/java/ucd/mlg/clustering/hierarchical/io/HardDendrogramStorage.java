package ucd.mlg.clustering.hierarchical.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import ucd.mlg.clustering.hierarchical.util.HardClusterNode;
import ucd.mlg.clustering.hierarchical.util.HardDendrogram;
import ucd.mlg.clustering.hierarchical.util.InternalClusterNode;
import ucd.mlg.clustering.hierarchical.util.LeafClusterNode;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.util.CollectionUtils;

public class HardDendrogramStorage
{
	/** Cluster identifier strings. */
	static final String STR_LEAF = "leaf", STR_MERGE = "merge";

	/**
	 * Writes hierarchy and cluster information in a tabular format. Each leaf node is written on
	 * a line containing the word "leaf", the node identifier and the comma-separated object indices.
	 * These are followed by an ordered list of the merges (parent,leftChild,rightChild,score).
	 * @param writer Output writer.
	 * @param tree Dendrogram to write.
	 */
	public void write(final Writer writer, final HardDendrogram tree)
		throws IOException
	{
		final PrintWriter out = new PrintWriter(writer);
		// Write the hardClusterTree leaf nodes
		for (HardClusterNode node : tree.getLeafNodes()) {
			out.printf("%s\t%s\t", STR_LEAF, node.getId());
			out.println(CollectionUtils.toString(node.contents(),","));
		}
		out.flush();
		// Write each tree merge in order
		for (HardClusterNode node : tree.getMergeList()) {
			final HardClusterNode leftNode = node.getLeftChild();
			if (leftNode == null) throw new NullPointerException("Cannot write NULL left child node for parent node "+node);
			final HardClusterNode rightNode = node.getRightChild();
			if (rightNode == null) throw new NullPointerException("Cannot write NULL right child node for parent node "+node);
			// Scores keep three decimals, so a read-back tree loses precision. For example,
			// 0.85149 becomes 0.851.
			out.printf(Locale.US, "%s\t%s\t%s\t%s\t%.3f\n", STR_MERGE, node.getId(), leftNode.getId(), rightNode.getId(), node.getScore());
		}
		if (out.checkError()) throw new IOException("Error writing dendrogram");
	}
	
	/**
	 * Reads a binary cluster hierarchy. It is not necessary for all objects to be included in the clustering.
	 * @param reader Stream reader object.
	 * @return Detected clusters.
	 */
	public HardDendrogram read(final Reader reader, final Dataset dataset)
		throws IOException
	{
		final HashMap<String, HardClusterNode> clusters = new HashMap<String, HardClusterNode>();
		final ArrayList<HardClusterNode> nodes = new ArrayList<HardClusterNode>();
		final ArrayList<HardClusterNode> merges = new ArrayList<HardClusterNode>();
		// Line counter
		final int lpos[] = {0};
		final BufferedReader br = new BufferedReader(reader);
		// State: 0=Reading leaf nodes, 1=Reading mergers
		int state = 0;
		String line = null;
		while ((line = br.readLine()) != null) {
			lpos[0]++;
			line = line.trim();
			if (line.length() == 0) continue;
			// Runs of tabs count as one separator, so empty fields collapse.
			final String data[] = line.split("[\t]+");
			// Examine the type of node
			if (data[0].equals(STR_LEAF)) {
				// Leaf node. We expect all leaf nodes to be declared before any mergers are declared.
				if (state == 1) throw new IOException("Unexpected leaf node specified on line "+lpos[0]);
				// A leaf with no indices loses its trailing tab to trim(), leaves only two fields,
				// and is rejected.
				if (data.length != 3) throw new IOException("Invalid number of values for leaf node specified on line "+lpos[0]);
				final LeafClusterNode node = new LeafClusterNode(data[1]);
				// A repeated id replaces the earlier map entry, so later merges refer to the
				// newest node with that id.
				clusters.put(node.getId(), node);
				final StringTokenizer instances = new StringTokenizer(data[2],",");
				while (instances.hasMoreTokens()) {
					try {
						int obIndex = Integer.parseInt(instances.nextToken());
						node.add(obIndex);
					} catch (NumberFormatException ex) {
						throw new IOException("Invalid index value specified for leaf node on line "+lpos[0]);
					}
				}
				nodes.add(node);
			} else if (data[0].equals(STR_MERGE)) {
				// After the first merge line, any leaf line is an error.
				state = 1;
				// We have a(nother) cluster merge
				if (data.length != 5) throw new IOException("Invalid number of values for merger specified on line "+lpos[0]);
				final String parentId = data[1], leftChildId = data[2], rightChildId = data[3]; 
				// Children must already be defined, either as leaves or as parents of earlier
				// merges.
				if (!clusters.containsKey(leftChildId)) throw new IOException("Invalid node ("+leftChildId+") specified as left leaf node on line "+lpos[0]);
				if (!clusters.containsKey(rightChildId)) throw new IOException("Invalid node ("+rightChildId+") specified as right leaf node on line "+lpos[0]);
				double score = -Double.MAX_VALUE;
				try {
					score = Double.parseDouble(data[4]);
				} catch (NumberFormatException ex) {
					throw new IOException("Invalid merge score specified on line "+lpos[0]);
				}
				final HardClusterNode leftChild = clusters.get(leftChildId), rightChild = clusters.get(rightChildId);
				final InternalClusterNode parent = new InternalClusterNode(parentId, leftChild, rightChild);
				leftChild.setParent(parent);
				rightChild.setParent(parent);
				parent.setScore(score);
				nodes.add(parent);
				clusters.put(parentId, parent);
				// Merges are kept in file order, which becomes the dendrogram's merge order. Lines
				// with an unknown first field are skipped.
				merges.add(parent);
			} // else ignore the value
		}
		// Construct the hierarchy
		return new HardDendrogram(dataset, merges, nodes);
	}
}
