/*
 * Holds two mutable values and defines equality, hashing and ordering over both. Ordering compares
 * the first values and falls back to the second values on a tie, so (1,5) sorts before (2,0). Both
 * components must be Comparable with their counterparts, or the casts in compareTo fail.
 */
package ucd.mlg.util;

/**
 * A simple class to associate two objects together with some useful equality/comparison
 * operations.
 *  
 */
public class Pair<T1, T2> implements Comparable<Pair> {

	protected T1 o1;
	protected T2 o2;

	public Pair(T1 o1, T2 o2) {
		this.o1 = o1;
		this.o2 = o2;
	}
	
	public void setFirst(T1 o) {
		this.o1 = o;
	}
	
	public void setSecond(T2 o) {
		this.o2 = o;
	}
	
	public T1 getFirst() {
		return o1;
	}

	public T2 getSecond() {
		return o2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Pair) {
			Pair otherPair = (Pair) obj;
			if(otherPair.getFirst().equals(o1) && otherPair.getSecond().equals(o2)) {
				return (true);
			} else {
				return (false);
			}
		} else {
			return (false);
		}
	}

	// Consistent with equals so pairs can be used as hash keys
	@Override
	public int hashCode() {
		int h1 = (o1 == null) ? 0 : o1.hashCode();
		int h2 = (o2 == null) ? 0 : o2.hashCode();
		// For the Integer pair (2,3) this gives 31*2+3 = 65, while (3,2) gives 95, so swapping the
		// components changes the hash.
		return 31 * h1 + h2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(Pair o) {
		int order = ((Comparable<Object>) getFirst()).compareTo(o.getFirst());
		if (order == 0) {
			return(((Comparable<Object>) getSecond()).compareTo(o.getSecond()));
		} else {
			return(order);
		}
	}

	@Override
	public String toString() {
		return String.format("(%s,%s)", getFirst().toString(), getSecond().toString());
	}
}
