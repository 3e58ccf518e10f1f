package ucd.mlg.clustering.ensemble.integration;

import java.util.ArrayList;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.ensemble.util.CumulativeVotingMatrix;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.util.DoubleArrays;

/**
 * A simple integrator which applies Cumulative Voting to obtain an explicit cluster-cluster
 * association scheme (Class-Cluster Scheme). The base clustering with the highest
 * entropy of cluster proportions is used as the reference clustering.
 */
public class CumulativeVotingIntegrator extends AbstractIntegrator {
	protected static final boolean DEFAULT_NORMALIZE = true;
	protected static final boolean DEFAULT_INCREMENTAL = false; 
	protected boolean normalizeRows;
	protected boolean incremental;
	protected ArrayList<HardClustering>	clusterings;
	
	public CumulativeVotingIntegrator(boolean normalizeRows, boolean incremental) {
		// Only passes the base check of k; the output clusters come from the voting matrix.
		super(DEFAULT_K);		//k not used in this method
		this.normalizeRows = normalizeRows;
		this.incremental = incremental;
	}
	public CumulativeVotingIntegrator() {
		this(DEFAULT_NORMALIZE, DEFAULT_INCREMENTAL);
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#init(ucd.mlg.core.data.Dataset)
	 */
	public void init(Dataset dataset) {
		super.init(dataset);
		clusterings = new ArrayList<HardClustering>();
	}	
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#addClustering(ucd.mlg.clustering.Clustering)
	 */
	public void addClustering(Clustering baseClustering)
			throws IntegrationException {
		// Each clustering is reduced to hard memberships when it is added.
		clusterings.add(ClusterUtils.toHardClustering(baseClustering));
		
	}

	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#findClusters()
	 */
	public SoftClustering findClusters() throws IntegrationException {
		double maxEntropy, entropy;
		double probs[];
		HardClustering bestClustering = null;
		CumulativeVotingMatrix intermediate;

		// Starts below any entropy so the first clustering is taken even with entropy zero.
		maxEntropy = -Double.MAX_VALUE;	//largest negative
		
		// addClustering also needs init to have run, since it appends to this list.
		if(clusterings == null) {
			throw new IntegrationException("Cannot perform integration. Integration method has not been initialized.");
		}
		
		for (HardClustering clustering : clusterings) {
			probs = ClusterUtils.getClusterProportions(clustering);
			entropy = DoubleArrays.entropy(probs);
			// Strict comparison keeps the earliest clustering on ties.
			if (entropy > maxEntropy) {
				maxEntropy = entropy;
				bestClustering = clustering;
			}
		}
    	// This removes the reference from a copy of the stored list, so it is added only once below.
    	ArrayList<HardClustering> others = new ArrayList<HardClustering>(clusterings);
    	others.remove(bestClustering);
    	
    	intermediate = new CumulativeVotingMatrix(dataset, isNormalizeRows(), isIncremental());
    	// The reference goes in first so the other clusterings vote into its clusters.
    	intermediate.add(bestClustering);
    	for (HardClustering clustering : others) {
		    intermediate.add(clustering);
		}	    		

        return new SoftClustering(dataset, intermediate.buildMatrix());
	}
    /**
     * Is the cumulative voting matrix using row normalization?
     * 
     * @return true if rows are normalized
     */
	public boolean isNormalizeRows() {
		return normalizeRows;
	}
	
	public void setNormalizeRows(boolean normalizeRows) {
		this.normalizeRows = normalizeRows;
	}
	
    /**
     * Is the cumulative voting matrix built incrementally?
     * 
     * @return true if the incremental variant is used
     */
	public boolean isIncremental() {
		return incremental;
	}
	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	} 

	public String toString() {
		return String.format("%s (norm=%b incremental=%b)", getClass().getSimpleName(), isNormalizeRows(), isIncremental());
	}
	

}
