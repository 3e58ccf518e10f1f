/*
 * Holds the checkMissing flag that subclasses read in their loops to skip dimensions holding NaN.
 * It defaults to false, and toString adds a marker when the flag is set.
 */
package ucd.mlg.metrics.similarity;

public abstract class MissingSimilarityMetric extends AbstractSimilarityMetric
{

	protected final static boolean DEFAULT_CHECK_MISSING = false;
	
	/**
	 * Not final, so the setter can switch the behaviour after construction.
	 */
	protected boolean checkMissing;
	
	public MissingSimilarityMetric(boolean checkMissing)
	{
		this.checkMissing = checkMissing;
	}
	
	public MissingSimilarityMetric()
	{
		this(DEFAULT_CHECK_MISSING);
	}
	
	public boolean isCheckMissing()
	{
		return checkMissing;
	}
	
	public void setCheckMissing(boolean checkMissing)
	{
		this.checkMissing = checkMissing;
	}

	@Override
	public String toString()
	{
		if (checkMissing) return (super.toString())+"(checkMissing)";
		else return super.toString();
	}
	
}
