/*
 * One dataset cell: its object and feature indices, plus value access.
 */
package ucd.mlg.core.data;

public interface DataEntry {
	public int objectIndex();
	public int featureIndex();

	public double get();
	public void set(double value);
}
