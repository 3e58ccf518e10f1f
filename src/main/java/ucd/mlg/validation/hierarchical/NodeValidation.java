package ucd.mlg.validation.hierarchical;

import ucd.mlg.util.DoubleArrays;

/**
 * A helper class to deal with the validation values of a particular component of
 * a tree. This seeks to convert the already calculated values into an object 
 * which is easier to sort through than an array of values.
 * 
 *
 */
public class NodeValidation {

	/**
	 * The types of node validation that can be calculated against the classes
	 */
	public enum NodeValidationType {
		PEARSON, PVALUE, PRECISION, RECALL, INTERSECTION
	};

	/**
	 * Array positions follow this declaration order, so reordering the enum changes which score
	 * each index means.
	 */
	static final NodeValidationType[] ALL_VALUES = NodeValidationType.values();
	
	private double[] values;

	protected NodeValidation(double[] values) {
		// Exactly one score per validation type is required.
		if(values.length != ALL_VALUES.length) {
			throw new IndexOutOfBoundsException("Invalid array size");
		}
		this.values = values;
	}

	/**
	 * Returns an array containing the values of this node validation
	 */
	public double[] getValues() {
		// The stored array itself is returned, so writes to it change this validation, including
		// cached ones.
		return this.values;
	}
	
	/**
	 * Returns the validation value corresponding to the specified index.
	 */
	public double getValue(int index) {
		return values[index];
	}

	/**
	 * Returns the validation value of the requested type.
	 */
	public double getValue(NodeValidationType scoreType) {
		return values[indexOf(scoreType)];
	}

	/**
	 * Returns a string representing the node validation scores
	 */
	@Override
	public String toString() {
		return DoubleArrays.toString(values, 2);
	}

	/**
	 * Converts a NodeValidationType into an integer index correspond to where 
	 * that validation type is stored.
	 */
	public static int indexOf(NodeValidationType scoreType) {
		for(int i = 0; i < ALL_VALUES.length; i++) {
			if(scoreType == ALL_VALUES[i]) return i;
		}
		// A null type matches nothing and falls back to 0, the PEARSON slot.
		return 0;
	}

	/**
	 * Converts an integer index into a NodeValidationType
	 */
	public static NodeValidationType valueOf(int index) {
		return ALL_VALUES[index];
	}
}
