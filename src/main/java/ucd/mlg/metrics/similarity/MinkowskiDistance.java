/*
 * Computes the Minkowski distance with a whole-number exponent p of at least 1, which setExponent
 * enforces. It can skip NaN dimensions, and similarity is exp(-distance).
 */
package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

public class MinkowskiDistance extends MissingSimilarityMetric
{

	/**
	 * The default of 1 gives the city-block sum of absolute differences.
	 */
	private final static int DEFAULT_P=1;

	protected int p; //exponent


	public MinkowskiDistance(boolean checkMissing, int p)
	{
		super(checkMissing);
		setExponent(p);
	}


	public MinkowskiDistance(int p)
	{
		this(false,p);
	}


	public MinkowskiDistance()
	{
		this(false,DEFAULT_P);	
	}


	public double distance(Vector x, Vector y)
	{
		int dimensions = x.size();

		double result = 0;
		if (checkMissing)
		{
			for(int dimension = 0; dimension < dimensions; dimension++)
			{
				double xValue = x.get(dimension);
				if(Double.isNaN(xValue)) continue;

				double yValue = y.get(dimension);
				if(Double.isNaN(yValue)) continue;

				double diff = Math.abs(xValue - yValue);
				// For p = 1 the pow call is skipped, since |d|^1 is |d|.
				if (p != 1)
				{
					diff = Math.pow(diff,p);
				}
				result += diff;
			}
		}
		else	// no missing values
		{
			for(int dimension = 0; dimension < dimensions; dimension++)
			{
				double diff = Math.abs(x.get(dimension) - y.get(dimension));
				if (p != 1)
				{
					diff = Math.pow(diff,p);
				}
				result += diff;
			}
		}

		// Takes the p-th root of the summed powers. For example, p=2, x=(0,0), y=(3,4): 9 + 16 =
		// 25, and its root is 5.
		return Math.pow(result,(1.0/p));
	}


	public double similarity(Vector x, Vector y)
	{
		return Math.exp(-distance(x,y));
	}


	/*
	 * Methods for handling the p field
	 */

	public int getExponent()
	{
		return p;
	}


	public void setExponent(int p)
	{
		// Zero would make 1.0/p infinite in distance, and negative exponents are rejected along
		// with it.
		if (p < 1)
		{
			throw new IllegalArgumentException("Invalid exponent value " + p
					+ ". Exponent should be positive.");
		}
		this.p = p;
	}


	@Override
	public String toString()
	{
		// Prints the exponent, and the flag only when it is set.
		return this.getClass().getSimpleName() + " (p="+p+
				(this.checkMissing? " checkMissing)":" )");
	}

}
