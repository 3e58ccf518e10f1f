/*
 * Provides array helpers: a linear membership test and an iterator that walks an array from index
 * 0 to its end without copying it.
 */
package ucd.mlg.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helper methods for dealing with Arrays
 * 
 */
public class ArrayUtils {

	
    private ArrayUtils() { };
    
    public static <T> ArrayIterator<T> iterator(T[] array) {
        return new ArrayIterator<T>(array);
    }
    
    /**
     * Scans front to back using each element's equals and stops at the first match, so an empty
     * array gives false.
     */
    public static boolean contains(Object[] array, Object target) {
        for(Object o : array) {
        	if(o.equals(target)) {
        		return true;
        	}
        }
        return false;
    }
    
    static class ArrayIterator<T> implements Iterator<T> {

	    private T[] array;
	    private int pos;
	
	    public ArrayIterator(T[] array) {
	        this.array = array;
	        pos = 0;
	    }
	
	    @Override
	    public boolean hasNext() {
	        if(pos < array.length) {
	            return true;
	        } else {
	            return false;
	        }
	    }
	
	    @Override
	    public T next() {
	        if(pos >= array.length) {
	            throw new NoSuchElementException();
	        } else {
	            // Returns the current slot and then advances pos, so element 0 comes out first.
	            return array[pos++];
	        }
	    }
	
	    @Override
	    public void remove() {
	        throw new UnsupportedOperationException();
	    }
    }
}
