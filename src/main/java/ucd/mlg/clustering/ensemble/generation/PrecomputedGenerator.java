package ucd.mlg.clustering.ensemble.generation;

import java.util.ArrayList;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.ensemble.Generator;
import ucd.mlg.core.data.Dataset;

/**
 * A {@link Generator} implemented as an ArrayList of pre-computed
 * {@link Clustering}s. On initialization, the dataset is ignored and
 * the generator simply steps through the precomputed clusterings
 * in sequence.
 * 
 *
 */
public class PrecomputedGenerator extends ArrayList<Clustering> implements Generator {
	
	private static final long serialVersionUID = 860609672412973627L;
	
	/**
	 * Index of the next base clustering to generate. For many implementations,
	 * this corresponds to the number of members generated so far (index of 
	 * the last one calculated +1).
	 */
	protected int currentMemberIndex;
	
	/**
	 * The dataset is ignored. The clusterings returned are whatever was added to this list.
	 */
	public void init(Dataset dataset) {
		reset();
	}

	public void reset() {
		currentMemberIndex = 0;
	}

	public boolean hasNext() {
		// Bounded by the list's current size, so clusterings added after init() are served in the
		// same round.
		if (currentMemberIndex >= 0 && currentMemberIndex < size())
			return true;
		else
			return false;
	}

	public Clustering nextClustering() throws ClusteringException {
		// There is no hasNext() check here. Reading past the end throws ArrayList's
		// IndexOutOfBoundsException.
		return get(currentMemberIndex++);
	}
}
