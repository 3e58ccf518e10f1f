package ucd.mlg.matrix;

import java.util.Set;

import no.uib.cipr.matrix.Vector;

/**
 * A special Vector class where all the values are 1 or 0. These are generally useful.
 * 
 */
public interface BinaryVector extends Vector {
	/**
	 * Set the given value in the vector
	 * 
	 * @param index
	 * @param value
	 */
	public void setBool(int index, boolean value);

	/**
	 * In AbstractBinaryVector any nonzero int is stored as true.
	 */
	public void setInt(int index, int value);

	public boolean getBool(int index);

	public int getInt(int index);

	public void fill(boolean value);

	public void fill(int value);

	public void set(boolean[] array);

	/**
	 * Replaces the whole content, so afterwards exactly these indices are true.
	 */
	public void set(int[] indices);

	public void set(Iterable<Integer> indices);

	/**
	 * The number of true entries, which equals toIndexArray().length.
	 */
	public int count();

	/**
	 * Converts the boolean vector to a set of the indices that are true.
	 * 
	 * @return
	 */
	public Set<Integer> toIndexSet();

	/**
	 * Converts the boolean vector to an array of the indices that are true
	 * 
	 * @return
	 */
	public int[] toIndexArray();

	/**
	 * Retrieve a boolean array version of this vector
	 * 
	 * @return
	 */
	public boolean[] toBoolArray();
}
