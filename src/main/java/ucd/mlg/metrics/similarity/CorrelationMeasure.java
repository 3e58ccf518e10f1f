package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

/**
 * An interface for correlation measures.
 * 
 */
public interface CorrelationMeasure 
{
		
	/**
	 * Calculates the correlation between two vectors. 
	 *    
	 * @param x	The first <code>Vector</code> to correlate.
	 * @param y	The second <code>Vector</code> to correlate.
	 * 
	 * @return A correlation coefficient between two entities.
	 * 
	 */
	public double correlation(final Vector x, final Vector y);
}
