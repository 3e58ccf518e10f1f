/*
 * Adds a similarity metric to the iterative clusterer base. The metric is held next to k, the
 * iteration limit and the initialization strategy from the superclasses, and it is included in the
 * algorithm's description string.
 */
package ucd.mlg.clustering.util;

import ucd.mlg.metrics.similarity.SimilarityMetric;

public abstract class AbstractMetricIterativeClusterer extends AbstractIterativeClusterer
{
	/*-----------------------------*/
	/*           Instance          */
	/*-----------------------------*/
	
	protected SimilarityMetric metric;
	
	
	/*-----------------------------*/
	/*           Creation          */
	/*-----------------------------*/
	
	public AbstractMetricIterativeClusterer(SimilarityMetric metric, int k)
	{
		// The superclass constructor checks k first, throwing IllegalArgumentException below 1,
		// and sets the default limit of 100 iterations before the metric is stored.
		super(k);
		setMetric(metric);
	}
	
	public AbstractMetricIterativeClusterer(SimilarityMetric metric)
		{ this(metric, DEFAULT_K); }

	
	/*-----------------------------*/
	/*         Accessors           */
	/*-----------------------------*/
	
	public SimilarityMetric getMetric()
		{ return metric; }
	
	public void setMetric(SimilarityMetric metric)
		{ this.metric = metric; }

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
		// A null strategy means the random-cluster default is used, so it is printed as default.
		String strInit = getInitStrategy() == null ? "default" : getInitStrategy().toString();
		return String.format("%s (k=%d metric=%s maxIters=%d init=%s)",
				this.getClass().getSimpleName(),
				getK(),
				getMetric().toString(),
				getMaxIterations(),
				strInit);
	}
}
