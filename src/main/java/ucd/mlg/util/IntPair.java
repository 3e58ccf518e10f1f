package ucd.mlg.util;

/**
 * A simple class to associate two integer values together with some useful equality/comparison
 * operations.
 *  
 */
public class IntPair extends Pair<Integer, Integer> {

    /**
     * The ints are boxed, so equality, hashing and ordering all come from Pair.
     */
    public IntPair(int value1, int value2) {
        super(value1, value2);
    }

}
