package ucd.mlg.application.browser.model;

import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;

/**
 * Responds to a selected node in DendrogramPanel
 */
public interface NodeListener 
{
	/**
	 * Called with null when the selection is cleared.
	 */
	public void nodeSelected(SoftClusterNode node);
}
