package ucd.mlg.clustering.ensemble.integration;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.ensemble.util.CoAssociationMatrix;
import ucd.mlg.core.data.Dataset;

/**
 * Accumulates a co-association matrix from the base clusterings and partitions it as a weighted
 * graph into k clusters with consensusAlgorithm.
 */
public class CoAssociationIntegrator extends WeightedGraphIntegrator {
	protected CoAssociationMatrix intermediate;

	/**
	 * Create a new CoAssociationIntegrator
	 * @param consensusAlgorithm	A graph clustering algorithm used to generate the final consensus clustering
	 * @param k Number of clusters in final clustering
	 */
	public CoAssociationIntegrator(GraphClusteringAlgorithm consensusAlgorithm, int k) {
		super(consensusAlgorithm, k);
	}
	
	/**
	 * @see WeightedGraphIntegrator#WeightedGraphIntegrator(int)
	 * @param k Number of clusters in final clustering
	 */
	public CoAssociationIntegrator(int k) {
		super(k);
	}
	
	/**
	 * @see WeightedGraphIntegrator#WeightedGraphIntegrator()
	 */
	public CoAssociationIntegrator() {
	}	
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#init(ucd.mlg.core.data.Dataset)
	 */
	public void init(Dataset dataset) {
		super.init(dataset);
		// A fresh matrix per init drops clusterings added before it.
		intermediate = new CoAssociationMatrix();
		intermediate.init(dataset);
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#addClustering(ucd.mlg.clustering.Clustering)
	 */
	public void addClustering(Clustering baseClustering)
			throws IntegrationException {
		intermediate.add(baseClustering);
	}

	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#findClusters()
	 */
	public Clustering findClusters() throws IntegrationException {
        try {
			// The matrix is built from every clustering added since the last init.
			return clusterGraph(dataset, intermediate.buildMatrix(), consensusAlgorithm, k);
        } catch (ClusteringException e) {
        	throw new IntegrationException("Consensus clustering failed:"+e.getMessage());
        }
	}	
}
