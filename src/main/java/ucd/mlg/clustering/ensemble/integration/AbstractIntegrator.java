package ucd.mlg.clustering.ensemble.integration;

import ucd.mlg.clustering.ensemble.Integrator;
import ucd.mlg.core.data.Dataset;

/**
 * Abstract class which implements default methods for the 
 * Integrator interface.
 */
public abstract class AbstractIntegrator implements Integrator {
	/**
	 * Default is the smallest k that setK accepts.
	 */
	protected static final int		DEFAULT_K	= 2;
	protected int	k;
	protected Dataset  dataset;
	/**
	 * Create a new Integrator with the given parameters
	 * @param k Number of clusters in the data set
	 */
	public  AbstractIntegrator(int k) {
		// Routed through setK so a k below 2 is rejected at construction too.
		setK(k);
	}
	
	/**
	 * Create a new Integrator with default parameters
	 */
	public AbstractIntegrator() {
		this(DEFAULT_K);
	}
	
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Integrator#init(ucd.mlg.core.data.Dataset)
	 */
	public void init(Dataset dataset) {
		// Rejected here so a null dataset fails at init rather than later, when subclasses read
		// its size.
		if(dataset == null) {
			throw new NullPointerException("Cannot initalize using reference to NULL dataset");
		}
		this.dataset = dataset;
	}
	
    /**
     * Getter method for number of clusters produced by 
     * the integrated clustering. 
     *
     * @return the number of clusters
     */
	public int getK() {
		return k;
	}
	
    /**
     * Setter method for number of clusters produced by 
     * the integrated clustering. 
     *
     * @param k the number of clusters
     */
	public void setK(int k) {
		// A single cluster is refused; any k of 2 or more is kept.
		if(k < 2) {
			throw new IllegalArgumentException("Invalid value for k: "+k+". Number of clusters should be greater than one.");
		}
		this.k = k;
	}
	
	public String toString() {
		return String.format("%s (k=%d)", getClass().getSimpleName(), getK());
	}
}
