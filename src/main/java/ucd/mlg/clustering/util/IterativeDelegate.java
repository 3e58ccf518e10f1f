/*
 * Holds the iteration settings for clusterers that delegate to it: an upper bound on iterations
 * and the count recorded for the most recent run. Calling reset sets that count back to zero.
 */
package ucd.mlg.clustering.util;

public class IterativeDelegate
{
	/*-----------------------------*/
	/*          Properties         */
	/*-----------------------------*/
	
	/**
	 * Maximum number of iterations to perform before stopping the algorithm.
	 */
	private int maxIterations;

	/**
	 * Number of iterations performed in the last clustering.
	 */
	private int lastIterationCount;
	
	/*-----------------------------*/
	/*           Creation          */
	/*-----------------------------*/
	
	public IterativeDelegate()
	{
	}
	
	/*-----------------------------*/
	/*          Operations         */
	/*-----------------------------*/

	public void reset()
	{
		this.lastIterationCount = 0;
	}
	
	/*-----------------------------*/
	/*         Accessors           */
	/*-----------------------------*/
	
	public int getMaxIterations()
		{ return maxIterations; }

	public void setMaxIterations(int maxIterations)
	{
		// Any value below 1, such as 0 or -5, is stored as Integer.MAX_VALUE, which lifts the
		// bound instead of rejecting the value.
		if (maxIterations < 1)
			this.maxIterations = Integer.MAX_VALUE;
		else
			this.maxIterations = maxIterations;
	}

	public void setLastIterationCount(int lastIterationCount)
		{ this.lastIterationCount = lastIterationCount; }

	public int getLastIterationCount()
		{ return this.lastIterationCount; }
}
