package ucd.mlg.clustering.util;

/**
 * Adds a predict flag and the memberships predicted for held-out objects. predict starts false,
 * the Java default, which matches DEFAULT_PREDICT.
 */
public class PredictiveSamplingDelegate extends SamplingDelegate
{
	/**
	 * Predict memberships for objects that have been held out
	 */
	static final boolean DEFAULT_PREDICT  = false;
	
	/*-----------------------------*/
	/*           Instance          */
	/*-----------------------------*/
	
	private boolean predict;
	
	/**
	 * Predicted cluster memberships for objects held out
	 */
	private int[] predictedMembership;
	
	/*-----------------------------*/
	/*           Perform           */
	/*-----------------------------*/
	
	public void reset()
	{
		// Only the predictions are cleared. The predict flag and the mask are kept.
		predictedMembership = null;
	}
	
	/*-----------------------------*/
	/*         Accessors           */
	/*-----------------------------*/
	
	public void setPredictedMembership(int[] predictedMembership)
		{ this.predictedMembership = predictedMembership; }

	public int[] getPredictedMembership()
		{ return predictedMembership; }
	
	public boolean getPredict()
		{ return predict; }

	public void setPredict(boolean predict)
		{ this.predict = predict; }
}
