package ucd.mlg.clustering.ensemble.integration;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.ensemble.Integrator;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.util.IntArrays;
import ucd.mlg.validation.Objective;
import ucd.mlg.validation.ValidationException;
import ucd.mlg.validation.agreement.ClusterAgreement;
import ucd.mlg.validation.agreement.EuclideanAgreement;
import ucd.mlg.validation.util.HungarianSolver;
import ucd.mlg.validation.util.MatchingException;

/**
 * Arbitrary consensus resolution method which relies on a {@link ClusterAgreement} measure
 * to match the clusters in the domain set. Perform integration as follows:
 *  
 *  1) Apply a correspondence function to find a cluster permutation by minimizing the 
 *     matching cost (maximizing objectives are converted to costs first)
 *  2) Update estimate of the consensus clustering:
 *     - Voting (accumulate weighted class membership votes)
 *  
 *  The Hungarian method is used to compute the correspondence function. 
 *  
 */
public class CorrespondenceIntegrator implements Integrator {
	public static final double	DEFAULT_WEIGHT	= 1.0;
	protected static final boolean DEFAULT_COMPUTE_DYNAMIC = true;
	
	protected ClusterAgreement 	agreementMeasure;
	protected boolean 			computeDynamic;
	protected HungarianSolver  correspondenceFunction;
	protected Dataset			dataset;		//Intermediate representations
	protected Clustering		seedClustering;
	protected DenseMatrix 		V; 				//Explicit class votes
	protected double			denom[]; 		//The denominator for the weight calculation
	protected DenseMatrix		T; 				//The explicit consensus matrix
	
	/**
	 * Create a new CorrespondenceIntegrator with the given parameters.
	 * 
	 * @param agreementMeasure	A cluster agreement measure used to match the 
	 * 							clusters in the given pair.
	 * @param computeDynamic 	Flag to indicate whether the reference clustering
	 * 							should be updated at each step or if the first clustering added
	 * 							is used as the seed clustering in all remaining steps (true by default).
	 * 
	 */
	public CorrespondenceIntegrator(ClusterAgreement agreementMeasure, boolean computeDynamic) {
		this.correspondenceFunction = new HungarianSolver();
		this.agreementMeasure = agreementMeasure;
		this.computeDynamic = computeDynamic;
	}
	
	/**
	 * @see  CorrespondenceIntegrator#CorrespondenceIntegrator(ClusterAgreement, boolean)
	 * 
	 */
	public CorrespondenceIntegrator(ClusterAgreement agreementMeasure) {
		this(agreementMeasure, DEFAULT_COMPUTE_DYNAMIC);
	}
	
	/**
	 * Create a new CorrespondenceIntegrator with default parameters.
	 * @see CorrespondenceIntegrator#CorrespondenceIntegrator(ClusterAgreement, boolean)
	 */
	public CorrespondenceIntegrator() {
		this(new EuclideanAgreement());
	}
		
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#init(ucd.mlg.core.data.Dataset)
	 */
	public void init(Dataset dataset) {
		this.dataset = dataset;
		this.V = null;
		this.T = null;
		this.denom = null;
	}	
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#init(ucd.mlg.core.data.Dataset, ucd.mlg.clustering.HardClustering)
	 */
	public void init(Dataset dataset, HardClustering initialClustering) throws IntegrationException {
		init(dataset);
		try {
			addClustering(initialClustering);
		} catch (ClusteringException  e) {
			throw new IntegrationException("Invalid seed clustering: "+e.getMessage());
		}
	}	
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#addClustering(ucd.mlg.clustering.Clustering)
	 */
	public void addClustering(Clustering baseClustering)
			throws IntegrationException {	
		// Each clustering counts once unless a weight is given.
		addClustering(baseClustering, DEFAULT_WEIGHT);
	}

	/**
	 * Add a new solution to be integrated by the ensemble. 
	 * 
	 * @param baseClustering  Clustering to be added to the ensemble
	 * @param weight	The weight of this clustering
	 * @throws IntegrationException If an error occurs during the matching procedure. It is
	 * either the case that the clusters in the given pair could not be compared, or 
	 * could not be matched. 
	 */
	public void addClustering(Clustering baseClustering, double weight)	throws IntegrationException {
		// Base clusterings must have no more clusters than the first one, whose size fixes the
		// consensus columns.
		int baseK, n; 
		int permutation[] = null;
    	Clustering referenceClustering;
    	
		/*1)	Find the correspondence between the reference clustering 
 		 * 	and the given clustering.*/
		baseK = baseClustering.size();
		n = dataset.size();
    	// The first clustering only sets the frame: its size fixes the columns of V and T, and it
    	// is taken with the identity permutation.
    	if(V == null) {
    		V = new DenseMatrix(n,baseK);
    		T = new DenseMatrix(n,baseK);
    		denom = new double[n];
    		// For baseK=3 this is {0, 1, 2}, so cluster i votes for consensus class i.
    		permutation = IntArrays.createSequence(0, baseK, 1);
    		if(!computeDynamic) {
    			// The seed is kept only when the reference is static.
    			this.seedClustering = baseClustering;
    		}
    		
    	} else {
	    	// A missing seed, as when the flag is cleared after the first clustering, falls back
	    	// to the current consensus.
	    	referenceClustering = (computeDynamic || seedClustering == null) ? updateConsensusClustering(): seedClustering;
	    	
	    	DenseMatrix C;
	    	
    		try {	//Apply correspondence function
				C = agreementMeasure.compareClusters(referenceClustering, baseClustering);
    		} catch (ValidationException ve) {
    			throw new IntegrationException("Failed to compare clusterings: "+ve.getMessage());
    		}
     	   	if(agreementMeasure.getObjective() == Objective.MAXIMIZE) {
    	    	// Maximised agreements become non-negative costs: with maximum 0.9, agreements 0.9
    	    	// and 0.2 cost 0 and 0.7.
    	    	double maxValue =  MatrixStats.max(C); 
    			for(MatrixEntry e : C) {
    				e.set(maxValue - e.get());
    			}
    		}    	    	
    	    try {	//Correspondence step
    	       	// Indexed by base cluster; an entry of -1 leaves that base cluster without votes.
    	       	permutation = correspondenceFunction.match(C);
    	    } catch (MatchingException me) {  	    		    	    	
	    		throw new IntegrationException("Failed to match clusterings: "+me.getMessage());    	    	
    	    }
    	}

    	// Runs for the first clustering too, so it votes like every later one.
    	updateVotes(baseClustering, weight, permutation);
	}
	
	/**
	 * Adds weighted votes for the matched consensus classes and the weight of each assigned object
	 * to its denominator.
	 */
	protected void updateVotes(Clustering baseClustering, double weight, int permutation[]) { 
		boolean mask[];

		// Unassigned objects receive neither votes nor denominator weight.
		mask = ClusterUtils.buildAssignmentMask(baseClustering);
		int n = mask.length;
		int baseK =baseClustering.size();
		
		if(baseClustering instanceof HardClustering) {
    		HardClustering h = (HardClustering)baseClustering;
    		int membership[] = h.getMembership();
			
    		for(int obIndex = 0; obIndex < membership.length; obIndex++) {
    			int baseClusterIndex = membership[obIndex];
    			if(mask[obIndex] && permutation[baseClusterIndex] != -1) {
    				 // Hard clusterings give each assigned object one vote of the full weight.
    				 V.add(obIndex, permutation[baseClusterIndex],  weight );
    			}
    		}
    	} else if(baseClustering instanceof OverlappingClustering) {
    		OverlappingClustering o = (OverlappingClustering)baseClustering;
    		for(int baseClusterIndex = 0; baseClusterIndex < baseK; baseClusterIndex++ ) {
    			if(permutation[baseClusterIndex] != -1) {
    				for(Integer objIndex : o.get(baseClusterIndex) ) {
    					int obIndex = objIndex.intValue(); 
    	    			// An object in several clusters votes in each of them, while its
    	    			// denominator grows by the weight only once.
    	    			V.add(obIndex, permutation[baseClusterIndex],  weight );
					}
    			}
    		}
    	} else {
    		Matrix B = ClusterUtils.getObjectWeights(baseClustering);
    		for(int baseClusterIndex = 0; baseClusterIndex < baseK; baseClusterIndex++ ) {
    			if(permutation[baseClusterIndex] != -1) {
    	    		for(int obIndex = 0; obIndex < n; obIndex++ ) {
    					if(mask[obIndex]) {
    						// Soft clusterings spread the weight by each object's membership
    						// degree.
    						V.add(obIndex, permutation[baseClusterIndex],  weight * B.get(obIndex, baseClusterIndex));
    					}
    				}
    			}
    		}
    	}
	    
		for(int obIndex = 0; obIndex < n; obIndex++) {		    	
	    	if(mask[obIndex]) {
	        	// Denominator is the total weight of clusterings that assigned the object: weights
	        	// 1 and 0.5 give 1.5.
	        	denom[obIndex] += weight;    			
	    	}
	    }
	    	    
		
	}
	
	protected Clustering updateConsensusClustering() {
		int n, k;
		n = T.numRows();
		k = T.numColumns();

		for(int obIndex = 0; obIndex < n; obIndex++) {
			// Objects never assigned keep their previous row, zeros at first, and no division by
			// zero occurs.
			if(denom[obIndex] != 0) {
				for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
					// Votes 1.0 and 0.5 over a denominator of 1.5 give memberships 0.667 and
					// 0.333.
					T.set(obIndex, clusterIndex, V.get(obIndex, clusterIndex) / denom[obIndex]);
				}
			}
		}
		
		return new SoftClustering(dataset, T);
	}	
	
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#findClusters()
	 */
	public Clustering findClusters() throws IntegrationException {
		// T is recomputed from the current votes before the result is returned.
		return updateConsensusClustering().copy();
	}	
	
    /**
     * Getter method for the cluster agreement measure. 
     *
     * @return The agreement measure used by this integrator to compare clusters
     */
	public ClusterAgreement getAgreementMeasure() {
		return agreementMeasure;
	}

    /**
     * Getter method for the dynamic nature of the reference clustering. 
     *
     * @return The flag to indicate whether the reference clustering
	 * 							should be updated at each step or if the first clustering added
	 * 							is used as the seed clustering in all remaining steps 
     */
	public boolean isComputeDynamic() {
		return computeDynamic;
	}

    /**
     * Setter method for the dynamic nature of the reference clustering. 
     *
     * @param computeDynamic The flag to indicate whether the reference clustering
	 * 							should be updated at each step or if the first clustering added
	 * 							is used as the seed clustering in all remaining steps
     */
	public void setComputeDynamic(boolean computeDynamic) {
		this.computeDynamic = computeDynamic;
	}
	
	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return String.format("%s (measure=%s dynamic=%s)",getClass().getSimpleName(), agreementMeasure.toString(),isComputeDynamic());
	}
}
