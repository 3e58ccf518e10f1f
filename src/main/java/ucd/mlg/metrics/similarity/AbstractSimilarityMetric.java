package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.DensePairwiseMatrix;

/**
 * An abstract class for similarity metrics. Offers a basic 
 * build implementation of the pairwise matrix of distance 
 * or similarity for a set of data. 
 *
 */
public abstract class AbstractSimilarityMetric 
implements SimilarityMetric
{

	
	/**
	 * Returns one distance per object, in dataset order. An empty dataset gives an empty array.
	 */
	public double[] distance(Dataset dataset, Vector x)
	{
		int n = dataset.size();

		double[] distanceValues = new double[n];

		for (int obIndex=0; obIndex<n; ++obIndex)
		{
			distanceValues[obIndex] = distance( dataset.getObject(obIndex), x);
		}

		return distanceValues;
	}  

	
	public double[] similarity(Dataset dataset, Vector x)
	{
		int n = dataset.size();

		double[] simValues = new double[n];

		for (int obIndex=0; obIndex<n; ++obIndex)
		{
			simValues[obIndex] = similarity( dataset.getObject(obIndex), x);
		}

		return simValues;
	}

	 
	/**
	 * Only the diagonal and upper triangle are computed, which is n(n+1)/2 calls to distance. For
	 * 4 objects that is 10 calls rather than 16.
	 */
	public DensePairwiseMatrix buildDistanceMatrix(Dataset dataset)
	{
		int numObjects = dataset.size();
		DensePairwiseMatrix D = new DensePairwiseMatrix(numObjects);

		Vector obj1;
		for (int obIndex1=0; obIndex1<numObjects; ++obIndex1)
		{
			obj1 = dataset.getObject(obIndex1);
			// D is symmetric, so only the diagonal and the upper 
			// triangle are set:
			D.set(obIndex1, obIndex1, distance(obj1,obj1));

			for (int obIndex2=obIndex1+1; obIndex2<numObjects; ++obIndex2)
			{
				D.set(obIndex1, obIndex2, distance(obj1,dataset.getObject(obIndex2)));
			}
		}

		return D;
	}

	
	public DensePairwiseMatrix buildSimilarityMatrix(Dataset dataset)
	{	
		int numObjects = dataset.size();
		DensePairwiseMatrix S = new DensePairwiseMatrix(numObjects);

		Vector obj1;
		for (int obIndex1=0; obIndex1<numObjects; ++obIndex1)
		{
			obj1 = dataset.getObject(obIndex1);
			// S is symmetric, so only the diagonal and the upper 
			// triangle are set:
			S.set(obIndex1, obIndex1, similarity(obj1,obj1));

			for (int obIndex2=obIndex1+1; obIndex2<numObjects; ++obIndex2)
			{
				S.set(obIndex1, obIndex2, similarity(obj1,dataset.getObject(obIndex2)));
			}
		}

		return S;
	}

	
	public String toString()
	{
		// Subclasses that print settings extend this name rather than replace it.
		return (this.getClass().getSimpleName());
	}

}
