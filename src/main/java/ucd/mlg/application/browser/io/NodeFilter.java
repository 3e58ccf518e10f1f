package ucd.mlg.application.browser.io;

import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.core.data.Dataset;

/**
 * Hooks to allow the modification of dendrogram nodes on load
 *
 */
public interface NodeFilter {

	/**
	 * Called once per load, before any apply, with the dataset being loaded.
	 */
	void init(Dataset dataset);
	/**
	 * Must change the node in place; BrowserIO ignores the returned node.
	 */
	SoftClusterNode apply(SoftClusterNode node);
	
}
