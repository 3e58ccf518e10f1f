package ucd.mlg.validation.hierarchical;

import java.util.HashMap;
import java.util.List;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.math.BinomialPValueCalculator;
import ucd.mlg.math.PValueCalculator;
import ucd.mlg.matrix.ColumnVectorMatrix;
import ucd.mlg.metrics.similarity.PearsonCorrelation;
import ucd.mlg.util.Pair;

/**
 * Measures the quality of SoftClusterNodes based on how well they
 * align with the nodes in different categories (e.g. classes).
 * 
 * 
 */
public class NodeValidator {

	/**
	 * Weights at or above this count an element as a member when sizing the cluster and the
	 * overlap.
	 */
	public static final double DEFAULT_WEIGHT_THRESHOLD = 1E-14;
	
	protected OverlappingClustering classes;
	protected PearsonCorrelation metric;
	protected PValueCalculator	   pValue;
	protected ColumnVectorMatrix   P;
	/**
	 * Keyed by node and class index. Entries stay until init, reset or clearCache, so results are
	 * not recomputed if a node's weights change.
	 */
	protected HashMap<Pair<SoftClusterNode, Integer>, NodeValidation> cache;
	
	
	public NodeValidator() {
		this.metric = new PearsonCorrelation(false);
		this.pValue = new BinomialPValueCalculator();
	}

	/**
	 * Initialises the class set for the validator. This must be done before it is used to
	 * validate some classification for the test set.
	 * 
	 * @param classes The classes to validate against, or <code>null</code> to clear them
	 */
	public void init(OverlappingClustering classes) {
		this.classes = classes;
		if(classes == null) {
			this.P = null;
		} else {
			// Column i of P holds the membership of class i and is the second vector of the
			// correlation.
			this.P = new ColumnVectorMatrix(classes.buildPartitionMatrix());
		}
		// Cached scores were computed against the previous classes, so they are dropped.
		clearCache();
	}
		
	/**
	 * Clears the cache entirely.
	 */
	public void clearCache() {
		this.cache = new HashMap<Pair<SoftClusterNode, Integer>, NodeValidation>();
	}
	
	/**
	 * Returns <code>true</code> if class data has been loaded into the NodeValidator and
	 * <code>false</code> otherwise.
	 */
	public boolean hasClasses() {
		if(classes != null) return true;
		return false;
	}
	
	/**
	 * Resets this validator by clearing its scoring data and cached tests.
	 */
	public void reset() {
		this.classes = null;
		this.P       = null;
		clearCache();
	}
	
	/**
	 * Performs a set of hypothesis tests on the data of a certain cluster node against the
	 * categories provided in <code>classes</code> in init.
	 * 
	 * @param node The node (or set of elements) to be tested for over-representation
	 * @param classIndex The index in <code>classes</code> corresponding to the class
	 * tested against.
	 */
	public NodeValidation validate(SoftClusterNode node, int classIndex) {
		if (classes == null) {
			return null;
		}
		Pair<SoftClusterNode, Integer> pairKey = new Pair<SoftClusterNode, Integer>(node, classIndex);
		if(cache.containsKey(pairKey)) {
			return cache.get(pairKey);
		}
		// Slots follow the NodeValidationType order: PEARSON, PVALUE, PRECISION, RECALL,
		// INTERSECTION.
		double[] scores = new double[5];
		Vector weights = node.getWeights();		
		// Calculate R (the Pearson correlation coefficient)
		scores[0] = metric.correlation(weights, P.getColumn(classIndex));
		
		// Calculate the P Value (Probability of X or more overlapping elements drawn)
		int n       = weights.size();
		int classSize = classes.getClusterSize(classIndex);
		int clusterSize = 0;
		for(int obIndex = 0; obIndex < n; obIndex++) {
			// Example: weights {0.5, 0, 0.2, 1E-15} give a cluster size of 2.
			if(weights.get(obIndex) >= DEFAULT_WEIGHT_THRESHOLD) clusterSize++;
		}
		int intersection = 0;
		// Only class members whose weight passes the same threshold count toward the overlap.
		for(int obIndex : classes.get(classIndex)) {
			if(weights.get(obIndex) >= DEFAULT_WEIGHT_THRESHOLD) {
				intersection++;
			}
		}
		scores[1] = pValue.calculate(n, classSize, clusterSize, intersection);
		
		// Calculate the precision rate (How many Tp/(Tp+Fp) events)
		scores[2] = (1.0 * intersection)/clusterSize;

		// Calculate the recall rate (How many Tp/Tp+Fn events)
		scores[3] = (1.0 * intersection)/classSize;
		// Other indicators
		scores[4] = intersection;
		
		// Record the validation scores
		NodeValidation validation = new NodeValidation(scores);
		// For clusterSize 4, classSize 6 and intersection 3, precision is 0.75 and recall 0.5. A
		// size of 0 gives 0.0/0, which is NaN, and that result is cached too.
		cache.put(pairKey, validation);
		return validation;
	}
	
	/**
	 * Overloads the <code>validate(SoftClusterNode node, int classIndex)</code> method,
	 * returning a single score.
	 */
	public double validate(SoftClusterNode node, int classIndex, NodeValidation.NodeValidationType scoreType) {
		// validate returns null when no classes are loaded, so this call needs init with non-null
		// classes first; otherwise it throws NullPointerException.
		NodeValidation validation = validate(node, classIndex);
		return validation.getValue(scoreType);
	}
	
	/**
	 * Performs a validation over all classes in the test set on the single specified node
	 * as in <code>validate(SoftClusterNode node, int classIndex)</code>.
	 */
	public NodeValidation[] validateAllClasses(SoftClusterNode node) {
		if (classes == null) {
			return null;
		}
		// One validation per class, indexed like classes.
		int classCount = classes.size();
		NodeValidation[] validations = new NodeValidation[classCount];
		for(int classIndex = 0; classIndex < classCount; classIndex++) {
			validations[classIndex] = validate(node, classIndex);
		}
		return validations;
	}
	
	/**
	 * Performs a validation over all classes in the test set on the single specified node
	 * as in <code>validate(SoftClusterNode node, int classIndex, NodeValidationType scoreType)</code>.
	 * This returns just the single score.
	 */
	public double[] validateAllClasses(SoftClusterNode node, NodeValidation.NodeValidationType scoreType) {
		// Checked here because getAllValues cannot take the null array validateAllClasses would
		// return.
		if (classes == null) {
			return null;
		}
		NodeValidation[] validations = validateAllClasses(node);
		return getAllValues(validations, scoreType);
	}
	
	/**
	 * Performs a validation over all the nodes in the given list against the specified class
	 * (which is designated by classIndex).
	 */
	public NodeValidation[] validateAllNodes(List<SoftClusterNode> nodes, int classIndex) {
		if (classes == null) {
			return null;
		}
		int nodeCount = nodes.size();
		NodeValidation[] validations = new NodeValidation[nodeCount];
		for(int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
			validations[nodeIndex] = validate(nodes.get(nodeIndex), classIndex);
		}
		return validations;
	}
	
	/**
	 * Performs a validation over all the nodes in the given list against the specified class
	 * (which is designated by classIndex).
	 */
	public double[] validateAllNodes(List<SoftClusterNode> nodes, int classIndex, NodeValidation.NodeValidationType scoreType) {
		// Checked here because getAllValues cannot take the null array validateAllNodes would
		// return.
		if (classes == null) {
			return null;
		}
		NodeValidation[] validations = validateAllNodes(nodes, classIndex);
		return getAllValues(validations, scoreType);
	}
	
	
	@Override
	public String toString() {
		return(getClass().getSimpleName());
	}

	
	/**
	 * Helper method that returns all the values within a NodeValidation array corresponding
	 * to the particular type of validation listed in scoreType.
	 */
	protected double[] getAllValues(NodeValidation[] validations, NodeValidation.NodeValidationType scoreType) {
		double[] scores = new double[validations.length];
		// The index is resolved once, outside the loop.
		int index = NodeValidation.indexOf(scoreType);
		for(int i = 0; i < scores.length; i++) {
			scores[i] = validations[i].getValue(index);
		}
		return scores;
	}
}
