package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

/**
 * An absolute-value version of the {@link PearsonCorrelation}. 
 * 
 */
public class AbsPearsonCorrelation extends PearsonCorrelation 
{

	/**
	 * Constructs an <code>AbsPearsonCorrelation</code> which 
	 * checks for missing values.
	 * 
	 * @param checkMissing	Set to <code>true</code> if NaN values 
	 * should not be included in the correlation.
	 * 
	 */
	public AbsPearsonCorrelation(boolean checkMissing) 
	{
		super(checkMissing);
	}
	
	/**
	 * Constructs an <code>AbsPearsonCorrelation</code> which 
	 * does not check for missing values.
	 * 
	 */
	public AbsPearsonCorrelation() 
	{
		super();
	}

	/**
	 * Calculates the absolute value of the Pearson correlation 
	 * coefficient. The correlation between two vectors 
	 * <code>x</code> and <code>y</code> is as follows: 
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
	 * @return The absolute value of the Pearson correlation 
	 * coefficient of the vectors.
	 * 
	 */
	@Override	
	public double correlation(Vector x, Vector y)
	{
		// Taking the absolute value treats a strong negative correlation as being as similar as a
		// strong positive one, so the result lies in [0,1]. The inherited similarity() and
		// distance() call correlation(), so distance becomes 1 - |r|. A NaN from the parent stays
		// NaN.
		return Math.abs(super.correlation(x,y));
	}
}
