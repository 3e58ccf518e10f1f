/*
 * Gives the straight-line distance between two vectors, and turns it into a similarity with
 * exp(-d).
 */
package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

public class EuclideanDistance extends AbstractSimilarityMetric
{

	public double distance (Vector x, Vector y)
	{
		int dimensions = x.size();

		double result = 0.0D;
		for(int dimension = 0; dimension < dimensions; dimension++)
		{
			double diff = x.get(dimension) - y.get(dimension);
			result += diff * diff;
		}
		return Math.sqrt(result);
	}

	// Maps the distance to a similarity in (0,1]
	public double similarity(Vector x, Vector y)
	{
		// A distance of 0 gives 1, and larger distances head toward 0.
		return Math.exp(-distance(x,y));
	}

}
