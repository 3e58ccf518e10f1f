package ucd.mlg.application.browser.label;

import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;

/**
 * Declares a simple interface used to produce nice human-readable labels for 
 * dendrogram nodes.
 * 
 * A typical node label generator can contain a reference to a BrowserModel as well
 * as a BrowserConfiguration.
 * 
 *
 */
public interface NodeLabelGenerator {

	/**
	 * Results may be empty, as DefaultNodeLabelGenerator returns for NONE.
	 */
	String formatLabel(SoftClusterNode node);
}
