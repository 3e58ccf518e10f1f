package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.SparseColumnDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;

/**
 * A scaled cosine similarity measure, mapping the cosine 
 * similarity from [-1,1] to [0,1]. 
 * 
 */
public class ScaledCosineSimilarity extends CosineSimilarity
{
	
	/** 
	 * Metric is sim(x,y) = (1 + cos(x,y))/2 
	 * 
	 */
	@Override
	public double similarity(Vector x, Vector y)
	{
		return (1 + super.similarity(x, y)) / 2;
	}
	
	
	/** 
	 * Metric is sim(x,y) = (1 + cos(x,y))/2 
	 * 
	 */
	@Override
	public double[] similarity(Dataset dataset, Vector x)
	{
		// CosineSimilarity's batched paths compute raw cosines directly without calling
		// similarity(x,y), so they need scaling here.
		return scale( super.similarity(dataset, x) );
	}
	
	

	@Override
	public DensePairwiseMatrix buildSimilarityMatrix(Dataset dataset)
	{
		// The sparse path uses the static buildMatrix, which never calls the overridden
		// similarity(x,y), so only that result is unscaled.
		DensePairwiseMatrix S = super.buildSimilarityMatrix(dataset);
		double[] data = S.getData();
		// Other datasets were built with the already scaled similarity(x,y):
		if (dataset instanceof SparseColumnDataset)
		{
			scale(data);
		}
		return S;
	}

	
	@Override
	public DensePairwiseMatrix buildDistanceMatrix(Dataset dataset)
	{
		// Built from the similarity matrix and then flipped, which gives (1 - cos)/2. On the
		// sparse path the diagonal ends as 0.
		DensePairwiseMatrix S = super.buildSimilarityMatrix(dataset);
		double[] data = S.getData();	// backed by S so will scale S as well
		
		// This converts result to a distance from a similarity:
		if (dataset instanceof SparseColumnDataset)
		{
			scale(data);
		}
		for (int i=0; i<data.length; ++i)
		{
			data[i] = 1-data[i];
		}
		return S;	// now contains distances
	}
	
	
	/* PRIVATE METHODS */
	
	private double scale(double similarityValue)
	{
		// For example, cos -1 maps to 0, 0 maps to 0.5 and 1 maps to 1.
		return (1 + similarityValue) / 2; 
	}
	
	private double[] scale(double[] simValues)
	{
		// Scales in place and returns the same array.
		for (int i=0; i<simValues.length; ++i)
		{
			simValues[i] = scale(simValues[i]);
		}
		return simValues;
	}
	
}
