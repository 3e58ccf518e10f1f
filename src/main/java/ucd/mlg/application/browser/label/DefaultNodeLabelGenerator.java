package ucd.mlg.application.browser.label;

import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;

/**
 * Simple label generator.  Formats labels using a chosen "labelFunction" - for example
 * node id, or the branch-splitting factor.
 *
 */
public class DefaultNodeLabelGenerator implements NodeLabelGenerator {

	public enum LabelFunction {NONE, NODE_ID, SPLIT_FACTOR};

	public static final LabelFunction DEFAULT_LABEL_FUNCTION = LabelFunction.NODE_ID;
	
	protected BrowserModel model;
	protected LabelFunction labelFunction;
	
	public DefaultNodeLabelGenerator(BrowserModel model, LabelFunction labelFunction) {
		this.model = model;
		this.labelFunction = labelFunction;
	}
	
	public DefaultNodeLabelGenerator(BrowserModel model) {
		this(model, DEFAULT_LABEL_FUNCTION);
	}

	/**
	 * Simple label formatting
	 */
	public String formatLabel(SoftClusterNode node) {
		
		// A null labelFunction makes this switch throw NullPointerException.
		switch(labelFunction) {
		
			case NODE_ID:
				return node.getId();
				
			case SPLIT_FACTOR:
				// Two decimals, so a factor of 0.4567 shows as "0.46".
				return String.format("%.2f", node.getBranchSplittingFactor());
				
			// NONE lands here and gives an empty label rather than null.
			default:
				return "";
		}
	}

	/**
	 * @return the labelFunction
	 */
	public LabelFunction getLabelFunction() {
		return labelFunction;
	}

	/**
	 * @param labelFunction the labelFunction to set
	 */
	public void setLabelFunction(LabelFunction labelFunction) {
		this.labelFunction = labelFunction;
	}
}
