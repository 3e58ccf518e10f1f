package ucd.mlg.clustering.ensemble.integration;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.metrics.similarity.SimilarityMetric;
import ucd.mlg.validation.util.HungarianSolver;
import ucd.mlg.validation.util.MatchingException;

/**
 * Integrate using centroid estimation in the similarity space.
 *
 * In this algorithm, each base cluster is assumed to have a fixed number
 * of classes. The algorithm, for each base cluster, attempts to find a permutation
 * function that best matches the classes of the current clustering with the 
 * best class representatives found so far. 
 * 
 * At the final step, a soft clustering is built from the similarity of each 
 * object to the averaged centroids. 
 */
public class CentroidCorrespondenceIntegrator extends AbstractIntegrator {
	
	protected HungarianSolver		correspondenceFunction;
	protected SimilarityMetric		metric;
	protected DenseVector			centroids[];
	/**
	 * Number of clusterings summed into centroids; the centroids hold sums, not means;
	 * findClusters works on scaled copies.
	 */
	protected int					clusteringCount;
		
	/**
	 * Create a new Integrator object using the given similarity metric and the 
	 * number of clusters in the final partition
	 * 
	 * @param metric A similarity metric to compute the similarity between two centroids
	 * @param k Number of clusters in the final partition
	 */	
	public CentroidCorrespondenceIntegrator(SimilarityMetric metric, int k) {
		super(k);
		this.correspondenceFunction = new HungarianSolver();
		this.metric = metric;
	}	
		
	/**
	 * @see CentroidCorrespondenceIntegrator#CentroidCorrespondenceIntegrator(SimilarityMetric, int)
	 * 
	 * @param metric The similarity metric to compare centroids
	 */
	public CentroidCorrespondenceIntegrator(SimilarityMetric metric) {
		this(metric, DEFAULT_K);
	}
	

	
	/**
	 * @see CentroidCorrespondenceIntegrator#CentroidCorrespondenceIntegrator(SimilarityMetric)

	 * @param k Number of clusters in the final partition
	 */
	public CentroidCorrespondenceIntegrator(int k) {
		this(DataUtils.getDefaultSimilarityMetric(), k);
	}	

	/**
	 * @see CentroidCorrespondenceIntegrator#CentroidCorrespondenceIntegrator(SimilarityMetric)
	 */
	public CentroidCorrespondenceIntegrator() {
		this(DEFAULT_K);
	}
	
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#init(ucd.mlg.core.data.Dataset)
	 */
	public void init(Dataset dataset) {
		super.init(dataset);
		centroids = null;
		clusteringCount = 0;
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#init(ucd.mlg.core.data.Dataset, ucd.mlg.clustering.HardClustering)
	 */
	public void init(Dataset dataset, HardClustering initialClustering) {
		init(dataset);
		try {
			addClustering(initialClustering);
		} catch (ClusteringException  e) {
			// A seed whose cluster count is not k is reported here as an illegal argument.
			throw new IllegalArgumentException("Invalid initial clustering: "+e.getMessage());
		}
	}	
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#addClustering(ucd.mlg.clustering.Clustering)
	 */
	public void addClustering(Clustering baseClustering)
			throws IntegrationException {
		int baseK;
    	DenseMatrix C;
    	DenseVector baseCentroids[];
    	
		baseK = baseClustering.size();
		// Matching is one-to-one over k classes, so every base clustering must have exactly k
		// clusters.
		if(this.k != baseK) {
			throw new IntegrationException("Cannot add base clustering of different size ("+baseK+"!="+this.k+")");
		}
    	baseCentroids = ClusterUtils.buildCentroids(baseClustering);
    	
    	if(centroids != null) {
    	    C = new DenseMatrix(baseK, baseK);
    	    for(int classIndex = 0; classIndex < baseK; classIndex++ ) {
    	    	DenseVector v;
    	    				    	    	
    	    	// Copied so that scaling to a mean leaves the running sum intact.
    	    	v = centroids[classIndex].copy();
    	    	// Turns the sum into the current mean; a sum over 3 clusterings is scaled by 1/3.
    	    	v.scale(1.0/this.clusteringCount);
    	    	
    	   		//Entry-wise similarity matrix
	    	    for(int clusterIndex = 0; clusterIndex < baseK; clusterIndex++ ){
	    	    	
	    	    	// The solver minimises, so similarity becomes a cost: similarity 0.8 costs
	    	    	// 0.2.
	    	    	C.set(classIndex, clusterIndex, 1.0 - metric.similarity(v, baseCentroids[clusterIndex]));
	    	    }    	    		
    	    }		
    	    int permutation[];
    	    
    	    try {	//Correspondence step
    	    	permutation = correspondenceFunction.match(C);
    	    	for(int clusterIndex = 0; clusterIndex < baseK; clusterIndex++){
    	    		// The permutation maps each base cluster to the class whose sum it joins.
    	    		int classIndex = permutation[clusterIndex];    	    		
    	    		this.centroids[classIndex].add(baseCentroids[clusterIndex]);  		    
    	    	}
    	    } catch (MatchingException me) {  	 	
    	    	// Matching fails before any sum is changed, and the count is not incremented, so
    	    	// the means stay consistent.
    	    	System.err.println("Warning: Failed to perform matching procedure");    	    	
    	    	return;
    	    }
    	    
    	} else {
    		// The first clustering's centroids become the classes directly, with no matching.
    		this.centroids = baseCentroids;
    	}    	
    	this.clusteringCount++;		
	}

	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#findClusters()
	 */
	public SoftClustering findClusters() throws IntegrationException {
		DenseMatrix C;
		DenseVector means[] = new DenseVector[this.k];
		if(this.centroids == null) {
			throw new IntegrationException("Cannot perform integration. No base clusterings have been added to the ensemble.");
		}
		
		for(int classIndex = 0; classIndex < this.k; classIndex++) {
			// Converts copies of the stored sums to means, leaving the sums intact.
			means[classIndex] = this.centroids[classIndex].copy();
			means[classIndex].scale(1/(double)this.clusteringCount);
		}
		
		// Similarity of each object to each mean centroid becomes its soft membership.
		C = ClusterUtils.buildCentroidSimilarityMatrix(dataset, metric, means);

		return new SoftClustering(dataset, C);		
	}
	
		
	public String toString() {
		return getClass().getSimpleName() + " (k=" + k + " metric=" + metric.getClass().getSimpleName() + ")";
	} 	
	
	
}
