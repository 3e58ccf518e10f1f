package ucd.mlg.application.browser;

import ucd.mlg.validation.hierarchical.NodeValidation;
import ucd.mlg.validation.hierarchical.NodeValidator;

/**
 * Encapsulates various configuration settings for the browser
 */
public class BrowserConfiguration {
	
	/**
	 * Used by ThresholdFilter: membership weights strictly below this are zeroed on load, so 0.10
	 * keeps a weight of exactly 0.10.
	 */
	public static final double DEFAULT_NODE_WEIGHT_THRESHOLD      = 0.10;
	public static final double DEFAULT_CLASS_THRESHOLD            = 0.01;
	public static final double DEFAULT_NODE_DEVIATION_THRESHOLD	  = 0.02; 
	public static final NodeValidation.NodeValidationType DEFAULT_KEY_VALIDATION_TYPE = NodeValidation.NodeValidationType.PEARSON;
	public static final boolean DEFAULT_USE_CLASSES				  = true;
	

	/**
	 * Weight threshold applied to soft node membership vectors to determine key objects
	 */
	protected double nodeWeightThreshold;
	
	/**
	 * Minimum drop between successive sorted class scores for ClassNodeLabelGenerator to treat it
	 * as the boundary of the node's top classes.
	 */
	protected double classThreshold;
	
	/**
	 * Deviation threshold - used to filter nodes whose membership profile has very little deviation
	 */
	protected double nodeDeviationThreshold;
	
	protected NodeValidation.NodeValidationType keyValidationType;
	
	/**
	 * No default is set here. It stays null until setValidator is called, and
	 * ClassNodeLabelGenerator needs it once natural classes exist.
	 */
	protected NodeValidator validator;
	
	protected boolean useClasses;
	
	public BrowserConfiguration() {
		this.nodeWeightThreshold = DEFAULT_NODE_WEIGHT_THRESHOLD;
		this.classThreshold = DEFAULT_CLASS_THRESHOLD;
		this.nodeDeviationThreshold = DEFAULT_NODE_DEVIATION_THRESHOLD;
		this.keyValidationType = DEFAULT_KEY_VALIDATION_TYPE; 
		this.useClasses = DEFAULT_USE_CLASSES;
	}
	
	public double getNodeWeightThreshold() {
		return nodeWeightThreshold;
	}

	/**
	 * Filters keep this object and read thresholds on each apply, so a change affects the next
	 * load. Weights already zeroed are not restored.
	 */
	public void setNodeWeightThreshold(double nodeWeightThreshold) {
		this.nodeWeightThreshold = nodeWeightThreshold;
	}

	/**
	 * @return the classThreshold
	 */
	public double getClassThreshold() {
		return classThreshold;
	}

	/**
	 * @param classThreshold the classThreshold to set
	 */
	public void setClassThreshold(double classThreshold) {
		this.classThreshold = classThreshold;
	}

	public double getNodeDeviationThreshold() {
		return nodeDeviationThreshold;
	}

	public void setNodeDeviationThreshold(double deviationThreshold) {
		this.nodeDeviationThreshold = deviationThreshold;
	}

	public NodeValidation.NodeValidationType getKeyValidationType() {
		return keyValidationType;
	}

	public void setKeyValidationType(NodeValidation.NodeValidationType keyValidationType) {
		this.keyValidationType = keyValidationType;
	}

	/**
	 * @return the validator
	 */
	public NodeValidator getValidator() {
		return validator;
	}

	/**
	 * @param validator the validator to set
	 */
	public void setValidator(NodeValidator validator) {
		this.validator = validator;
	}

	/**
	 * @return the useClasses
	 */
	public boolean isUseClasses() {
		return useClasses;
	}

	/**
	 * @param useClasses the useClasses to set
	 */
	public void setUseClasses(boolean useClasses) {
		this.useClasses = useClasses;
	}
	
}
