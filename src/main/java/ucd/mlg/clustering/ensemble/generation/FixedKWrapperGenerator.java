/*
 * Wraps an IterativeGenerator whose base clusterer takes a fixed k, forwarding init and hasNext to
 * it and checking that each generated clustering has exactly k clusters. setK pushes the new k
 * into the base clusterer and resets the wrapped generator, so generation restarts under the new
 * setting.
 */
package ucd.mlg.clustering.ensemble.generation;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.capability.FixedKClusterer;
import ucd.mlg.core.data.Dataset;

public class FixedKWrapperGenerator implements FixedKGenerator {

	protected IterativeGenerator baseGenerator;
	
	/**
	 * Stays 0 until setK is called, so before then nextClustering rejects every clustering with
	 * one or more clusters.
	 */
	protected int k;
	
	public FixedKWrapperGenerator(IterativeGenerator baseGenerator) {
		// Checked here so the cast in getBaseClusterer cannot fail later.
		if (!(baseGenerator.getBaseClusterer() instanceof FixedKClusterer)) {
			throw new IllegalArgumentException("Base clusterer must be "
					+ "instance of " 
					+ FixedKClusterer.class.getSimpleName());
		}
		this.baseGenerator = baseGenerator;		
	}

	@Override
	public void init(Dataset dataset) {
		baseGenerator.init(dataset);		
	}

	public int getK() {
		return k;
	}

	public void setK(int k) {
		this.k = k;
		getBaseClusterer().setK(k);
		baseGenerator.reset();
	}

	@Override
	public boolean hasNext() {
		return baseGenerator.hasNext();
	}

	@Override
	public Clustering nextClustering() throws ClusteringException {
		// Generate the clustering, check its k,
		// then return it.
		Clustering baseClustering = baseGenerator.nextClustering();
		if (baseClustering.size() != k) {
			throw new ClusteringException(String.format(
					"Number of clusters in base clustering is not equal to "
					+ "prescribed number of clusters: %d != %d",
					baseClustering.size(), k));
		}
		return baseClustering;
	}
	
	public FixedKClusterer getBaseClusterer() {
		return (FixedKClusterer) baseGenerator.getBaseClusterer();
	}
	
	public IterativeGenerator getBaseGenerator() {
		return baseGenerator;
	}	
	
	@Override
	public String toString() {
		return String.format("%s (k=%d base=%s)", 
				getClass().getSimpleName(), 
				getK(),
				baseGenerator.toString());
	}	
}
