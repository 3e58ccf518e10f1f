package ucd.mlg.clustering.ensemble.integration;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.kernel.KernelFunction;

/**
 * Builds a kernel using domain kernel and an intermediate matrix constructed 
 * by the base clusterings. The elements of the intermediate matrix are used to
 * pick elements (variables) from the domain kernel. Similar (in terms of cluster memberships)
 * domain vectors tend to survive the elementwise product, whereas the contrary is 
 * true for dissimilar vectors. 
 */
public class ClusterKernelIntegrator extends CoAssociationIntegrator {
	/**
	 * Its matrix is indexed by the same object indices as the co-association matrix.
	 */
	protected KernelFunction baseKernel;
	/**
	 * Create a new ClusterKernelIntegrator
	 * @see WeightedGraphIntegrator#WeightedGraphIntegrator(GraphClusteringAlgorithm, int)
	 *
	 * @param baseKernel Reference to a kernel to be used together with the co-association 
	 * @param consensusAlgorithm	A graph clustering algorithm used to generate the final consensus clustering
	 * @param k Number of clusters in final clustering
	 */
	public ClusterKernelIntegrator(KernelFunction baseKernel, GraphClusteringAlgorithm consensusAlgorithm, int k) {
		super(consensusAlgorithm, k);
		this.baseKernel = baseKernel;
	}
	
	/**
	 * @param baseKernel Reference to a kernel to be used together with the co-association
	 * @param k Number of clusters in final clustering
	 *
	 * @see ClusterKernelIntegrator#ClusterKernelIntegrator(KernelFunction, GraphClusteringAlgorithm, int)
	 */
	public ClusterKernelIntegrator(KernelFunction baseKernel, int k) {
		this(baseKernel, DEFAULT_CONSENSUS_ALGORITHM, k);
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#findClusters()
	 * 
	 * Build final consensus clustering using the entry-wise product (Hadamard product of Matrices),
	 * of the Co-Association matrix and the base kernel. 
	 * 
	 */
	public Clustering findClusters() throws IntegrationException {
		PairwiseMatrix 	origK, 	K;
		int				n;
		
		origK = baseKernel.getMatrix();
		K = intermediate.buildMatrix();
		n = K.numRows();
		for(int row = 0; row < n; row++) {
			// Columns start at row, so each pair is updated once; n=3 visits 6 entries.
			for(int col = row; col < n; col++) {
				// A pair never clustered together keeps zero whatever its kernel value, so only
				// co-clustered pairs carry kernel weight.
				K.set(row, col, K.get(row, col) * origK.get(row, col));
			}
		}
    	
        try {
			return clusterGraph(dataset, K, consensusAlgorithm, k);
        } catch (ClusteringException e) {
        	// Only the message of the clustering failure is carried over.
        	throw new IntegrationException("Consensus clustering failed:"+e.getMessage());
        }
	}	
}
