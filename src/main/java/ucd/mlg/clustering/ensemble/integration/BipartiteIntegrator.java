package ucd.mlg.clustering.ensemble.integration;

import java.util.ArrayList;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardBiclustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.init.InitOrthogonal;
import ucd.mlg.clustering.spectral.BipartiteSpectralClusterer;
import ucd.mlg.clustering.spectral.NJWClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.metrics.kernel.PrecomputedKernel;

/**
 * Implements the Bipartite Graph clustering algorithm for integration. In this
 * algorithm, the  set of base cluster objects are converted into a bipartite
 * (object-cluster pair) graph. The clustering of this graph is equivalent to 
 * the clustering of the domain objects (co-clustering) and can be used to find
 * the consensus objects.
 */
public class BipartiteIntegrator extends AbstractIntegrator {
	static final boolean	DEFAULT_APPLY_COCLUSTERING		= false;
	protected boolean applyCoclustering;
	/**
	 * Holds the object index arrays of every non-empty base cluster, from all added clusterings,
	 * in order of arrival.
	 */
	protected ArrayList<int[]> 	clusters; 



	/**
	 * Create a new BipartiteIntegrator object
	 * @see AbstractIntegrator#AbstractIntegrator(int)
	 * 
	 * @param k Number of clusters in the final clustering
	 * @param applyCoclustering		Flag indicating whether the co-clustering 
	 * version of the algorithm should be run. Otherwise, the spectral clustering 
	 * algorithm (graph 1-way partition) is used.
	 */
	public BipartiteIntegrator(int k, boolean applyCoclustering) {
		super(k);
		setApplyCoclustering(applyCoclustering);
	}
		
	/**
	 * @see BipartiteIntegrator#BipartiteIntegrator(int, boolean)
	 * @see BipartiteIntegrator#DEFAULT_APPLY_COCLUSTERING
	 * 
	 * @param k Number of clusters in the consensus clustering
	 */
	public BipartiteIntegrator(int k) {
		this(k, DEFAULT_APPLY_COCLUSTERING);
	}
	
	/**
	 * @see BipartiteIntegrator#BipartiteIntegrator(int)
	 */
	public BipartiteIntegrator() {
		this(DEFAULT_K);
	}
	
	
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#init(ucd.mlg.core.data.Dataset)
	 */
	public void init(Dataset dataset) {
		super.init(dataset);
		// Must run before addClustering, which appends to this list; a new init discards clusters
		// added earlier.
		clusters = new ArrayList<int[]>(100);
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#addClustering(ucd.mlg.clustering.Clustering)
	 */
	public void addClustering(Clustering baseClustering)
			throws IntegrationException {
		int[][] nextClusters;
		HardClustering h;
		h = ClusterUtils.toHardClustering(baseClustering);
		nextClusters = ClusterUtils.toArrays(h);
		for(int nextClusterIndex = 0; nextClusterIndex < nextClusters.length; nextClusterIndex++) {
			// Empty clusters are skipped so they never become graph nodes without edges.
			if(nextClusters[nextClusterIndex].length > 0 ) {
				clusters.add(nextClusters[nextClusterIndex]);
			}
		}		
	}


	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#findClusters()
	 */
	public HardClustering findClusters() throws IntegrationException {
		// Counts base clusters, not clusterings: two clusterings of 3 non-empty clusters each give
		// 6.
		int clusterCount = clusters.size();
		int n = dataset.size();
		int membership[];
		
		if(applyCoclustering) {				
			DenseMatrix B;
			MatrixDataset graphDataset; 
			BipartiteSpectralClusterer finalClusterer;
			
			// One row per base cluster and one column per object, so objects are the features of
			// this matrix.
			B = new DenseMatrix(clusterCount, n);
			for(int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
				for(int obIndex : clusters.get(clusterIndex)) {
					B.set(clusterIndex, obIndex, 1.0);
				}
			}
			graphDataset = new MatrixDataset(B,true);
			finalClusterer = new BipartiteSpectralClusterer(k);
			
			try {
				HardBiclustering biclustering =  finalClusterer.findClusters(graphDataset);
				// Objects are columns of B, so the consensus labels come from the feature side of
				// the biclustering.
				membership = biclustering.getFeatureMembership();
			} catch (ClusteringException e) {
				throw new IntegrationException("Failed to generate consensus clustering: "+e.getMessage());
			}			

		} else { 
		
			DensePairwiseMatrix W;
			MatrixDataset graphDataset; 
			NJWClusterer clusterer;
			PrecomputedKernel kernel;
			int bipartiteMembership[];
			// Object nodes take indices 0 to n-1 and cluster nodes follow; n=100 with 6 clusters
			// gives 106 nodes.
			W = new DensePairwiseMatrix(n + clusterCount);		
			for(int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
				for(int obIndex : clusters.get(clusterIndex)) {
					// Weight 1 joins each object to every base cluster holding it; object pairs
					// are never joined directly.
					W.set(obIndex, n + clusterIndex, 1.0);
				}
			}
			graphDataset = new MatrixDataset(W,true);
			
			kernel = new PrecomputedKernel(graphDataset, W);  		
			clusterer = new NJWClusterer(kernel, k);
			clusterer.getClusterer().setInitStrategy( new InitOrthogonal());
			
			try {
				bipartiteMembership = clusterer.findClusters(graphDataset).getMembership();
				// only the object nodes form the consensus; cluster nodes follow them
				membership = new int[n];
				System.arraycopy(bipartiteMembership, 0, membership, 0, n);
			} catch (ClusteringException e) {
				throw new IntegrationException("Failed to generate consensus clustering: "+e.getMessage());
			}
		}
		

		
		// Both paths yield one label per object, n labels in all.
		return new HardClustering(dataset, k, membership);
	}

	public boolean isApplyCoclustering() {
		return applyCoclustering;
	}

	/**
	 * When this flag is set to TRUE, a co-clustering algorithm is used instead
	 * of the standard spectral algorithm. 
	 * 
	 * @param applyCoclustering Flag indicating whether co-clustering should be applied
	 */
	public void setApplyCoclustering(boolean applyCoclustering) {
		this.applyCoclustering = applyCoclustering;
	}

	public String toString() {
		return getClass().getSimpleName()+" (cocluster="+applyCoclustering+" k="+k+")";
	}	
}
