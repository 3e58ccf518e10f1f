/*
 * Keeps a fixed-length boolean vector as a hash set of the indices that are true, so a read is a
 * set lookup, a write adds or removes an index, and count is the set size.
 */
package ucd.mlg.matrix.sparse;

import java.util.HashSet;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.matrix.AbstractBinaryVector;

public class SparseBinaryVector extends AbstractBinaryVector
{
	private static final long serialVersionUID = -446688402049626649L;

	/**
	 * An index in the set reads as true and any absent index as false.
	 */
	protected HashSet<Integer> indices;

	public SparseBinaryVector(int size)
	{
		super(size);
	}

	public SparseBinaryVector(Vector x)
	{
		super(x);
	}

	public SparseBinaryVector(int size, int[] indices)
	{
		super(size, indices);
	}

	public SparseBinaryVector(int size, Iterable<Integer> indices)
	{
		super(size, indices);
	}

	protected void initData()
	{
		indices = new HashSet<Integer>();
	}

	public boolean getBool(int index)
	{
		if (index >= size)
			throw new IndexOutOfBoundsException("Invalid index: " + index + " >= " + size);

		return indices.contains(index);
	}

	public void setBool(int index, boolean value)
	{
		if (index >= size)
			throw new IndexOutOfBoundsException("Invalid index: " + index + " >= " + size);

		if (value)
		{
			indices.add(index);
		}
		else
		{
			indices.remove(index);
		}
	}

	public SparseBinaryVector zero()
	{
		indices.clear();
		return this;
	}

	public int count()
	{
		return indices.size();
	}

	public void fill(boolean value)
	{
		if (value)
		{
			// This adds all size indices, for example 1000 entries when size is 1000, so the set
			// is no longer smaller than the vector.
			for (int i = 0; i < size; i++)
			{
				indices.add(i);
			}
		}
		else
		{
			indices.clear();
		}
	}
}
