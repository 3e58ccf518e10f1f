package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

/**
 * A Pearson correlation coefficient between two vectors.
 * 
 * 
 */
public class PearsonCorrelation extends MissingSimilarityMetric 
implements CorrelationMeasure
{
	
	/**
	 * Constructs a <code>PearsonCorrelation</code> which 
	 * checks for missing values.
	 * 
	 * @param checkMissing	Set to <code>true</code> if NaN values 
	 * should not be included in the correlation.
	 * 
	 */
	public PearsonCorrelation(boolean checkMissing) 
	{
		super(checkMissing);
	}
	
	/**
	 * Constructs a <code>PearsonCorrelation</code> which 
	 * does not check for missing values.
	 * 
	 */
	public PearsonCorrelation() 
	{
		super();
	}

	/**
	 * Calculates the Pearson correlation coefficient. The correlation 
	 * between two vectors <code>x</code> and <code>y</code> is as follows: 
	 * 
	 * <center>
	 * <table border=0 cellspacing=0 cellpadding=0>
	 * <tr align=center> 
	 *   <td rowspan=2>r = <img src="doc-files/pearson.png"></td>
	 *   <td align=left> Cov<font size=-1>x,y</font></td> </tr>
	 * <tr align=center> 
	 *   <td align=left> <img src="doc-files/sqrt.png"> σ<sup>2</sup>(x)σ<sup>2</sup>(y)</td> 
	 * </tr>
	 * </table>
	 * </center>
	 * The <code>checkMissing</code> attribute controls 
	 * whether missing values in the dataset are considered. 
	 * If <code>checkMissing</code> is <code>false</code>, 
	 * the correlation returned may be NaN if any of the
	 * <code>x<sub>i</sub></code> or <code>y<sub>i</sub></code>
	 * values are NaN.
	 * 
	 * @param x The first <code>Vector</code> to correlate.
	 * @param y The second <code>Vector</code> to correlate.
	 * 
	 * @return The Pearson correlation coefficient of the vectors.
	 * 
	 */
	public double correlation(Vector x, Vector y)
	{
		int size = x.size();
		if (y.size() != size)
		{
			throw new IllegalArgumentException("Vectors must contain " +
					"same number of dimensions.");
		}
		
		//Accumulates Sigma(XiYi); later becomes the covariance.
		double a = 0;
		//Accumulates Sigma(Xi^2); later becomes the variance of x.
		double bx = 0;
		//Accumulates Sigma(Yi^2); later becomes the variance of y.
		double by = 0;
		//Accumulate sigma(Xi) and sigma(Yi); later become the means
		double meanX = 0;
		double meanY = 0;
		
		double xValue;
		double yValue;

		// A NaN in either vector drops that position from every sum, so the x and y sums cover the
		// same positions.
		if (checkMissing)
		{
			int missingCount = 0;
			
			for (int i=0; i<size; ++i)
			{
				xValue = x.get(i);	// check x
				if (Double.isNaN(xValue))
				{
					++missingCount;
					continue;
				}
				// y is read only when x is present.
				yValue = y.get(i);	// check y
				if (Double.isNaN(yValue))
				{
					++missingCount;
					continue;
				}
				
				meanX += xValue;
				meanY += yValue;
				a += xValue * yValue;
				bx += xValue * xValue;
				by += yValue * yValue;
			}
			
			// size becomes the number of complete pairs. With none left, 0 is returned before
			// dividing by zero.
			size -= missingCount;
			if (size == 0) return 0;
		}
		else	// checkMissing == false
		{
			for (int i=0; i<size; ++i)
			{
				xValue = x.get(i);
				yValue = y.get(i);
				
				meanX += xValue;
				meanY += yValue;
				a += xValue * yValue;
				bx += xValue * xValue;
				by += yValue * yValue;
			}
		}

		// Without checkMissing, empty vectors make these 0/0, which is NaN.
		meanX /= size;
		meanY /= size;
		
		a /= size;
		// E[xy] - E[x]E[y] divides by n, as do the variances, so the divisors cancel in the ratio.
		// For example, x=(1,2,3) and y=(2,4,6) give a=1.333, bx=0.667, by=2.667 and r=1.
		a -= (meanX * meanY);
		
		bx /= size;
		bx -= (meanX * meanX);
		
		by /= size;
		by -= (meanY * meanY);
		
		double b = Math.sqrt(bx * by);
		// A constant vector has zero variance. It yields 0 rather than NaN.
		if (b == 0) return 0;
		return a/b;
	}

	
	@Override
	public double similarity(Vector x, Vector y)
	{
		return correlation(x,y);
	}

	
	@Override
	public double distance(Vector x, Vector y)
	{
		// Ranges over [0,2].
		return 1 - correlation(x, y);
	}

}
