package ucd.mlg.application.browser.io;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.VectorStats;

/**
 * Zeroes the membership weights of nodes whose profiles have standard deviation below 
 * a specific threshold.
 * 
 * Does not effect the dendrogram structure itself.
 *
 */
public class DeviationFilter implements NodeFilter {

	BrowserConfiguration config;
	
	public DeviationFilter(BrowserConfiguration config) {
		this.config = config;
	}
	
	public void init(Dataset dataset) {
	}

	/**
	 * If the standard deviation of the node's profile is
	 * below the threshold, zero-out the contents of the weight vector
	 */
	public SoftClusterNode apply(SoftClusterNode node) {
		// A flat profile, such as every weight equal, has deviation 0 and is wiped. The default
		// cut-off is 0.02.
		if (VectorStats.sdev(node.getWeights()) < config.getNodeDeviationThreshold()) {
			// The whole vector is zeroed in place, and the node stays in the tree.
			node.getWeights().zero();
		}
		
		return node;
	}

}
