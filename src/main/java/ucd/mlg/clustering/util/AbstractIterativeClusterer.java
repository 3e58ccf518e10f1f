package ucd.mlg.clustering.util;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.capability.IterativeClusterer;
import ucd.mlg.clustering.capability.SeededClusterer;
import ucd.mlg.clustering.init.CentroidInitialization;
import ucd.mlg.clustering.init.ClusterInitialization;
import ucd.mlg.clustering.init.InitRandomClusters;
import ucd.mlg.core.data.Dataset;

/**
 * Adds an iteration limit and a configurable initialization strategy to the fixed-k base. When no
 * strategy is set, random clusters are used.
 */
public abstract class AbstractIterativeClusterer extends AbstractFixedKClusterer implements IterativeClusterer, SeededClusterer
{
	protected static final int DEFAULT_MAX_ITERATIONS = 100;
	
	/**
	 * The delegate holds the iteration limit and the count from the last run. It is created by the
	 * field initializer, which runs after super(k) and before the rest of the constructor.
	 */
	protected IterativeDelegate dIterative = new IterativeDelegate();
	private ClusterInitialization initStrategy;
	
	/*-----------------------------*/
	/*           Creation          */
	/*-----------------------------*/
	
	public AbstractIterativeClusterer(int k)
	{
		super(k);
		
		// This call needs dIterative already created, which is why it follows super(k) rather than
		// going inside the base constructor.
		setMaxIterations(DEFAULT_MAX_ITERATIONS);
	}
	
	public AbstractIterativeClusterer()
	{
		this(DEFAULT_K);
	}

	/*-----------------------------*/
	/*       IterativeClusterer    */
	/*-----------------------------*/
	
	/**
	 * Get the maximum number of iterations performed by this algorithm.
	 * 
	 * @return The maximum number of iterations performed.
	 */
	public int getMaxIterations()
		{ return dIterative.getMaxIterations(); }

	/**
	 * Set the maximum number of iterations performed by this algorithm.
	 * 
	 * @param maxIterations The maximum number of iterations performed, or less than 1 if no maximum.
	 */
	public void setMaxIterations(int maxIterations)
		{ dIterative.setMaxIterations(maxIterations); }
	
	/**
	 * Get the number of iterations performed by the algorithms since it was last run.
	 * 
	 * @return The number of iterations performed.
	 */
	public int getLastIterationCount()
		{ return dIterative.getLastIterationCount(); }

	

	/*-----------------------------*/
	/*     Seeded Clusterer        */
	/*-----------------------------*/
	
	/**
	 * Get the strategy used to initialize clusters for this algorithm.
	 * 
	 * @return An instance of ClusterInitialization specifying the initialization strategy, or NULL if 
	 * 		 	     no initial clustering has been specified for this algorithm.
	 */
	public ClusterInitialization getInitStrategy()
		{ return initStrategy; }
	
	/**
	 * Set the strategy used to initialize clusters for this algorithm.
	 * 
	 * @param initStrategy Initialization strategy, set to NULL to use the algorithms default.
	 */
	public void setInitStrategy(ClusterInitialization initStrategy)
		{ this.initStrategy = initStrategy; }
	
	/**
	 * Initialize a clustering using the configured initialization strategy.
	 * 
	 * @param dataset The input dataset
	 * @param k The desired number of clusters.
	 * @return A partial clustering over the specified dataset.
	 */
	protected Clustering initalizeClustering(Dataset dataset, int k)
	{
		// A null strategy means a new InitRandomClusters is created on each call.
		if (initStrategy != null)
			return initStrategy.selectClusters(dataset, k);
		else
			return (new InitRandomClusters()).selectClusters(dataset, k);
	}
	
	/**
	 * Initialize centroids from the dataset using the configured initialization strategy.
	 * 
	 * @param dataset The dataset to initialize the centroids from.
	 * @param k The desired number of centroids.
	 * @return The initial centroids generated over the provided dataset.
	 */
	protected DenseVector[] initalizeCentroids(Dataset dataset, int k)
	{
		// Strategies that can select centroids are asked for them directly. With any other
		// strategy, its clusters are built and converted into centroids.
		if (initStrategy != null)
			if (initStrategy instanceof CentroidInitialization)
				return ((CentroidInitialization) initStrategy).selectCentroids(dataset, k);
			else
				return ClusterUtils.buildCentroids(initStrategy.selectClusters(dataset, k));
		else
			return (new InitRandomClusters()).selectCentroids(dataset, k);
	}
	
	/*-----------------------------*/
	/*         Reflection          */
	/*-----------------------------*/

	/**
	 * Return a string describing this algorithm.
	 * 
	 * @return A string describing this algorithm of the form AlgorithmName (param1=value1 param2=value2 ...).
	 */
	@Override
	public String toString()
	{
		// A null strategy is reported as "default".
		String strInit = getInitStrategy() == null ? "default" : getInitStrategy().toString();
		return String.format("%s (k=%d maxIters=%d init=%s)",
				this.getClass().getSimpleName(),
				getK(),
				getMaxIterations(),
				strInit);
	}
}
