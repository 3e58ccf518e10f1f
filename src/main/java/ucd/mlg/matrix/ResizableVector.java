package ucd.mlg.matrix;

import java.util.Arrays;

import no.uib.cipr.matrix.AbstractVector;
import no.uib.cipr.matrix.Vector;

/**
 * A dense implementation of a vector that allows setting elements at any valid
 * index. Additionally, it adds a method to grow the vector one dimension at a
 * time, which is useful in certain situations.
 */
public class ResizableVector extends AbstractVector {

	/** Backing storage; its length is the capacity, which may exceed the size. */
	protected double[] data;

	/**
	 * @param size the size of the vector
	 */
	public ResizableVector(int size) {
		super(size);
		// Automatically does 0 initialization
        data = new double[size];
	}
	
	/**
	 * An empty vector with no dimensions.
	 */
	public ResizableVector() {
		this(0);
	}
	
	/**
	 * @param x Vector whose values and size are copied
	 */
	public ResizableVector(Vector x) {
		this(x.size());
		set(x);
	}
	
	/**
	 * Creates a Vector with a predefined data array. If deep is false, the data
	 * array is not copied and any changes in the data array will be reflected
	 * in the vector and viceversa.
	 * 
	 * @param x
	 *            Data array for the vector
	 * @param deep
	 *            True if a deep copy is needed, false if the vector must use the
	 *            provided data array directly
	 */
    public ResizableVector(double[] x, boolean deep) {
		super(x.length);

        if (!deep) {
            data = x;
        } else {
            data = new double[size];
            System.arraycopy(x, 0, data, 0, size);
        }
	}

	//=========================== Basic Accessors ==========================

	public void set(int index, double value) {
		check(index);
		data[index] = value;
	}

	public void add(int index, double value) {
		check(index);
		data[index] += value;
	}

	public double get(int index) {
		check(index);
		return data[index];
	}

	public ResizableVector copy() {
		// Arrays.copyOf cuts the copy to size, so spare capacity is not carried over; the new
		// array is handed over unshared.
		return new ResizableVector(Arrays.copyOf(data, size), false);
	}
    
	/**
	 * Checks against size rather than data.length, so spare capacity beyond size cannot be read or
	 * written.
	 */
	protected void check(int index) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("Invalid index: " + index);
		} else if (index >= size) {
			throw new IndexOutOfBoundsException("Invalid index >= size: " + index + " >= " + size);
		}
	}

    /**
     * Grow the vector one dimension at a time, and put value in the last unused dimension
     * @param value the value to be added
     */
    public void add(double value) {
        // Capacity is ensured before writing data[size], the first slot past the last entry.
        ensureCapacity(size + 1);
        data[size] = value;
        size = size + 1;
    }
    
    /**
     * Automatically increases the size of the vector
     * @param values
     */
    public void addAll(double[] values) {
        // Room for the whole batch is reserved up front, so the loop never reallocates; an empty
        // array leaves the vector unchanged.
        ensureCapacity(size + values.length);
        for (int i = 0; i < values.length; i++) {
            data[size] = values[i];
            size++;
        }
    }
    
    /**
     * Automatically increases the size of the vector
     * @param x
     */
    public void addAll(Vector x) {
        ensureCapacity(size + x.size());
        for (int i = 0; i < x.size(); i++) {
            data[size] = x.get(i);
            size++;
        }
    }
    
    /**
     * Removes the double entry at the specified position. This is a non-constant
     * time operation (i.e. takes a long time) in this implementation, because
     * internally it is keeping an array of doubles.
     * @param index the index of the element to removed.
     * @return the double element that was removed from this vector.
     */
    public double remove(int index) {
    	check(index);
    	double value = data[index];
    	// Size is decremented first, then size - index entries shift left to close the gap;
    	// removing the last entry needs no shift. For size 5 and index 1, size becomes 4 and 3
    	// entries move.
    	if (index != --size) {
    		System.arraycopy(data, index + 1, data, index, size - index);
    	}
    	return value;
    }

    /** Clear this vector, this size is set back to 0. Does not free memory */
    public void clear() {
    	// Zeroes the whole backing array, spare capacity included; the array itself is kept.
    	Arrays.fill(data, 0);
        size = 0;
    }

    /**
     * 
     * @return True if this vector does not have any entries. If the effects of
     * trimToSize has not been applied, but there were values added using the add
     * method, this will return false.
     */
    public boolean isEmpty() {
        if (size == 0) {
            return true;
        }
        
        return false;
    }
        
    /**
     * Increases the capacity of this vector so that the underlying storage is
     * able to handle the specified number of entries. In many cases this is
     * called if you are about to add minCapacity entries to the vector, and you
     * do know you are going to have at least that many entries. This does not
     * change the size of the vector.
     * 
     * @param minCapacity
     *            The target number of entries the internal storage is expected
     *            to be able to handle.
     */
	protected void ensureCapacity(int minCapacity) {
		int currentCapacity = data.length;
		if (minCapacity <= currentCapacity) {
			return;
		}
		
		// Doubling keeps repeated single adds cheap; minCapacity wins when a batch needs more, or
		// when capacity is 0. Capacity 4 needing 5 gives 8; needing 11 gives 11.
		double[] newData = new double[Math.max(currentCapacity * 2, minCapacity)];
        System.arraycopy(data, 0, newData, 0, size);
        data = newData;
	}
    
    /**
     * This should always be called after the vector is in its final form.
     * The internal storage is shrunk to exactly the size of the vector. This
     * can free some memory.
     */
    public void trimToSize() {
		// Reallocation is skipped when capacity already equals size.
		if (size != data.length) {
            double[] newData = new double[size];
            System.arraycopy(data, 0, newData, 0, size);
            data = newData;
        }
    }
}
