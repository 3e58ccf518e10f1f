package ucd.mlg.application.browser.io;

import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.VectorEntry;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.core.data.Dataset;

/**
 * Applies a weight threshold to soft object membership vectors.  Note, this
 * does not effect the dendrogram structure itself.
 *
 */
public class ThresholdFilter implements NodeFilter {

	BrowserConfiguration config;
	
	public ThresholdFilter(BrowserConfiguration config) {
		this.config = config;
	}
	
	public void init(Dataset dataset) {
	}

	/**
	 * Zeros out weights under the user-specified-threshold
	 */
	public SoftClusterNode apply(SoftClusterNode node) {
		
		double weightThreshold = config.getNodeWeightThreshold();
		Vector weights = node.getWeights();
		
		for (VectorEntry e : weights) {
			// Strict comparison: a weight equal to the threshold is kept. Negative weights are
			// always below a positive threshold and are zeroed.
			if (e.get() < weightThreshold) {
				e.set(0);
			}
		}
		
		return node;
	}

}
