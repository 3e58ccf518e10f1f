/*
 * Scores two vectors by the Spearman formula on their ranks, 1 - 6Σd²/(n(n²-1)). Similarity is
 * that score, and distance is one minus it.
 */
package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.matrix.VectorUtils;

public class RankCorrelation extends AbstractSimilarityMetric
	implements CorrelationMeasure
{

	/** 
	 * This calculates the Spearman rank correlation 
	 * coefficient, not Goodman and Kruskal's Gamma.
	 * 
	 */
	public double correlation(Vector x, Vector y)
	{
		int n = x.size();
		
		if (y.size() != n)
		{
			throw new IllegalArgumentException(
					"Vectors must contain same number of entries.");
		}
		// With one entry, n² - 1 would be zero in the divisor below.
		if (n == 1) return 1.0;	// correlation of a value with itself = 1

		int[] rankX = VectorUtils.rank(x);
		int[] rankY = VectorUtils.rank(y);
		
		double totalDiff = 0;
		for (int i=0; i<n; ++i)
		{
			double d = rankX[i] - rankY[i];
			double d2 = d*d;
			// Dividing each squared difference by n and by n² - 1 equals dividing the total. For
			// example, ranks (1,2,3) against (3,2,1) give 8/(3·8) = 1/3, and 1 - 2 = -1.
			d2 /= n;
			d2 /= ((double) n * n) - 1;
			totalDiff += d2;
		}

		return (1 - (6 * totalDiff));
	}

	public double similarity(Vector x, Vector y)
	{
		return correlation(x,y);
	}

	@Override
	public double distance(Vector x, Vector y)
	{
		return 1 - correlation(x, y);
	}
	
	public String toString()
	{
		return this.getClass().getSimpleName();
	}

}
