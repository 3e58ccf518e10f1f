/*
 * Shifts the Pearson coefficient from [-1,1] to [0,1]. Because similarity and distance call
 * correlation, they see the shifted value too.
 */
package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

public class NormalizedPearsonCorrelation extends PearsonCorrelation
{

	public NormalizedPearsonCorrelation(boolean checkMissing)
	{
		super(checkMissing);
	}
	
	public NormalizedPearsonCorrelation() 
	{
		super();
	}
	
	// Maps the correlation from [-1,1] to [0,1]
	@Override	
	public double correlation(Vector x, Vector y)
	{
		// For example, r = -1 gives 0, r = 0 gives 0.5, and r = 1 gives 1.
		return 0.5 * (super.correlation(x,y) + 1);
	}
}
