package ucd.mlg.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helper methods for dealing with Collections.
 * 
 */
public class CollectionUtils {

	
    private CollectionUtils() { }
    
    /**
     * Calculates the number of elements that appear in both sets. </br>
     * Given the <code>boolean</code> indicator function ι, this is, for a pair of sets A,B,
     * <code>
     *      Σ<span><sub>x ∈ A</sub></span>ι(x ∈ B)
     * </code>
     * <p>
     * As this method iterates through <code>c1</code> and checks if the element in <code>c1</code>
     * is contained in <code>c2</code>, it is <strong>not</strong> symmetric. If there are
     * duplicate values in <code>c1</code> and they are found in <code>c2</code>, they will be
     * counted twice.
     * 
     * @param c1 The first set to check
     * @param c2 The second set to check
     * @return The number of elements in both sets.
     */
    public static int intersectionSize(Collection<?> c1, Collection<?> c2) {
        // Example: c1 = [a, a, b] and c2 = {a} give 2, while swapping them gives 1.
        int intersection = 0;
        for(Object o : c1) {
            if(c2.contains(o)) {
                intersection++;
            }
        }
        return intersection;
    }
    
    /**
     * Helper method that takes an arbitrary collection, tokenizes the object appropriately by
     * it's <code>toString()</code> method, and concatenates the token with <code>separator</code>
     * in between them.
     * <p>
     * The order of the elements in the output string is arbitrary. There is no guarantee that this
     * is the same for two Collections, even if they contain the same objects in different
     * orders.
     * 
     * @param col The collection to tokenize
     * @param separator The separator between the elements
     * @return The tokenized representation of the collection
     */
    public static String toString(Collection<?> col, String separator) {
        // An empty collection yields "" without allocating a buffer.
        if(col.isEmpty()) {
            return ("");
        } else {
            StringBuffer buffer = new StringBuffer();
            boolean first = true;
            for(Object o : col) {
                // The separator goes before every element but the first, so no trailing separator
                // is left.
                if(first) {
                    first = false;
                } else {
                    buffer.append(separator);
                }
                // Unlike the Enumeration and Iterable overloads, a null element here throws
                // instead of appending "null".
                buffer.append(o.toString());
            }
            return buffer.toString();
        }
    }
    
	/**
	 * Useful interface to Enumeration, that takes an Enumeration as an object and returns the
	 * number of objects iterated over.
	 * 
	 * @param en The Enumeration to count
	 * @return The number of elements contained within
	 */
	public static int count(Enumeration<?> en) {
		int objectCount = 0;
		// Consumes the enumeration; it cannot be walked again afterwards.
		while(en.hasMoreElements()) {
			objectCount++;
			en.nextElement();
		}
		return (objectCount);
	}
	
	/**
	 * Helper method that iterates through an enumeration object and returns a <code>String</code>
	 * representation of the token with <code>separator</code> inbetween them.
	 * 
	 * @param en The enumeration to iterate over
	 * @param separator The string to insert between the tokens
	 * @return The <code>String</code> representation of this <code>Enumeration</code>
	 */
	public static String toString(Enumeration<?> en, String separator) {
		StringBuffer buffer = new StringBuffer();
		boolean first = true;
		while (en.hasMoreElements()) {
			Object o = en.nextElement();
			if (first) {
				first = false;
			} else {
				buffer.append(separator);
			}
			// append(Object) writes a null element as "null".
			buffer.append(o);
		}
		return (buffer.toString());
	}
	
	/**
	 * Uses the iterator to reveal the number of objects, using the object.size() method if
	 * the iterable is a Collection, or manually looping through
	 * the data.
	 * 
	 * @param iterable The iterable to size
	 * @return The size of the iterable
	 */
	public static int count(Iterable<?> iterable) {
		// A Collection reports its size directly, so nothing is iterated.
		if(iterable instanceof Collection<?>) {
			return(((Collection<?>)iterable).size());
		}
		
		int objectCount = 0;
		// Other iterables are walked once, which exhausts any that can only be iterated once.
		for(Object object : iterable) {
			objectCount++;
		}
		return (objectCount);
	}
	
	/**
	 * Helper method that iterates through the object and returns a <code>String</code>
	 * representation of the token with <code>separator</code> inbetween them.
	 * 
	 * @param iterable The iterable to iterate over
	 * @param separator The string to insert between the tokens
	 * @return The <code>String</code> representation of this <code>Iterable</code>
	 */
	public static String toString(Iterable<?> iterable, String separator) {
		StringBuffer buffer = new StringBuffer();
		boolean first = true;
		for(Object o : iterable) {
			if(first) {
				first = false;
			} else {
				buffer.append(separator);
			}
			buffer.append(o);
		}
		return (buffer.toString());
	}

	
	/**
	 * Helper method which returns an <code>Iterator</code> of a 
	 * singleton instance of <code>value</code>.
	 * 
	 * @param value The instance that is to be stored as a <code>collection</code>
	 * @return The <code>Iterator</code> that goes through <code>value</code>
	 */
	public static <T> Iterator<T> singletonIterator(T value) {
		return (new SingletonIterator<T>(value));
	}
	
	/**
	 * Yields its value exactly once, null included; remove always throws.
	 */
	static class SingletonIterator<T> implements Iterator<T> {

	    private T value;
	    private boolean complete = false;
	
	    public SingletonIterator(T value) {
	        this.value = value;
	    }
	
	    @Override
	    public boolean hasNext() {
	        return (!complete);
	    }
	
	    @Override
	    public T next() {
	        if (complete) {
	            throw new NoSuchElementException();
	        }
	        // Set before returning, so a second call to next() throws.
	        complete = true;
	        return (value);
	    }
	
	    @Override
	    public void remove() {
	        throw (new UnsupportedOperationException());
	    }
	}
}
