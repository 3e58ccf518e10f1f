package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.SparseColumnDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;

/**
 * Calculates the cosine similarity between two vectors. Cosine 
 * similarity is commonly used in document clustering.
 * 
 */
public class CosineSimilarity extends AbstractSimilarityMetric
{

	/**
	 * Calculates the cosine angle between two vectors. Represents 
	 * the vectors as n-dimensional feature vectors in a 
	 * n-dimensional space (where n is the number of dimensions in each 
	 * <code>Vector</code>). The similarity is the cosine of the angle 
	 * between the said vectors: the dot product of <code>x</code> and 
	 * <code>y</code> divided by the product of their lengths. If either 
	 * vector has zero length, 0 is returned.
	 * 
	 * The similarity returned will be between -1 (opposite vectors, angle 
	 * equals 180°) and 1 (identical vectors or maximum similarity, angle 
	 * equals 0°).
	 *    
	 * @param x	The first <code>Vector</code> to compare.
	 * @param y	The second <code>Vector</code> to compare.
	 * 
	 * @return	The cosine angle between the vectors.
	 * 
	 */
	@Override
	public double similarity(Vector x, Vector y)
	{	
		// y is read at the same indices as x, so it needs at least x.size() entries.
		int dimensions = x.size();
		
		double numerator = 0;
		double xLength2 = 0, yLength2 = 0;

		double xValue, yValue;
		
		for(int dimension = 0; dimension < dimensions; dimension++)
		{
			xValue = x.get(dimension);
			yValue = y.get(dimension);
			numerator += (xValue * yValue);
			
			xLength2 += (xValue * xValue);
			yLength2 += (yValue * yValue);

		}

		// Multiplying the squared lengths before one square root gives |x||y|. For example,
		// x=(1,0) and y=(1,1) give a numerator of 1, sqrt(1*2)=1.414 and a similarity of 0.707.
		double denominator = Math.sqrt(xLength2 * yLength2);

		// A zero-length vector yields 0 instead of the NaN from 0/0.
		return ((denominator != 0)? (numerator/denominator) : 0);
	}


	@Override
	public double distance(Vector x, Vector y)
	{
		// Ranges over [0,2], and is 1 whenever either vector has zero length.
		return 1 - similarity(x,y);
	}


	@Override
	public double[] distance(Dataset dataset, Vector x)
	{
		// similarity(dataset, x) is dispatched dynamically, so the sparse path and any subclass
		// scaling carry into these distances.
		double[] values = similarity(dataset, x);
		
		for (int obIndex=0; obIndex<values.length; ++obIndex)
		{
			values[obIndex] = 1 - values[obIndex];
		}
		
		return values;
	}


	@Override
	public double[] similarity(Dataset dataset, Vector x)
	{
		// Sparse datasets go to the overload that reads the compressed row arrays directly.
		if (dataset instanceof SparseColumnDataset) return similarity((SparseColumnDataset) dataset, x);

		// Rows of A are features and columns are objects. Each entry the iterator yields adds to
		// its object's dot product and squared length.
		Matrix A = dataset.getFeatureObjectMatrix();

		int m = A.numRows();	// # of features
		int n = A.numColumns();	// # of objects

		//Pre-compute x.length
		double xLength = 0;
		double xValue;
		
		for (int featureIndex=0; featureIndex<m; ++featureIndex)
		{
			xValue = x.get(featureIndex);
			xLength += (xValue * xValue);
		}

		double[] values = new double[n];
		double[] objectLengths = new double[n];
		
		double value;
		int obIndex;
		for (MatrixEntry e : A)
		{
			obIndex = e.column();
			value = e.get();
			values[obIndex] += value * x.get(e.row());
			objectLengths[obIndex] += value * value;
		}

		for (obIndex=0; obIndex<n; ++obIndex)
		{
			// Zero when x or this object has no nonzero feature. The result is then 0 rather than
			// NaN.
			double denominator = Math.sqrt(objectLengths[obIndex] * xLength);
			values[obIndex] = (denominator != 0)?
					(values[obIndex] / denominator):	// if x is non-zero
					0;									// if x is zero
		}
		
		return values;
	}

	
	public double[] similarity(final SparseColumnDataset dataset, final Vector x)
	{
		CompRowMatrix A = dataset.getFeatureObjectMatrix();

		int n = dataset.size();		// # objects
		int m = dataset.numFeatures();	// # features

		// Compressed row layout: the stored values of feature f are data[rowPointer[f]] up to, but
		// not including, data[rowPointer[f+1]], and columnIndex gives each value's object. These
		// arrays are only read.
		double[] data = A.getData();
		int[] columnIndex = A.getColumnIndices();
		int[] rowPointer = A.getRowPointers();
		
		double[] values = new double[n];
		
		int obIndex;
		double xFeatureValue;
		//Pre-compute x.length during first pass
		//	and simultaneously accumulate values
		double xLength = 0;

		for (int featureIndex=0; featureIndex<m; ++featureIndex)
		{
			xFeatureValue = x.get(featureIndex);
			xLength += (xFeatureValue * xFeatureValue);
			// Walks the feature's entries backwards. The order does not matter because the entries
			// are only summed.
			for (int i=rowPointer[featureIndex+1], first=rowPointer[featureIndex];
			--i >= first; )
			{
				obIndex = columnIndex[i];
				values[obIndex] += data[i] * xFeatureValue;
			}
		}

		double[] objectLengths = new double[n];

		// Every stored value belongs to object columnIndex[i], so one pass over data yields all
		// squared lengths.
		for (int i=0; i<data.length; ++i)
		{
			objectLengths[columnIndex[i]] += data[i] * data[i];
		}

		for (obIndex=0; obIndex<n; ++obIndex)
		{
			double denominator = Math.sqrt(objectLengths[obIndex] * xLength);
			values[obIndex] = (denominator != 0)?
					(values[obIndex] / denominator):	// if x is non-zero
					0;									// if x is zero
		}
		return values;
	}


	@Override
	public DensePairwiseMatrix buildSimilarityMatrix(Dataset dataset)
	{
		if (dataset instanceof SparseColumnDataset)
		{
			// A null mask means every feature is used.
			return buildMatrix((SparseColumnDataset) dataset, null, false);
		}

		return super.buildSimilarityMatrix(dataset);
	}
	

	@Override
	public DensePairwiseMatrix buildDistanceMatrix(Dataset dataset)
	{
		if (dataset instanceof SparseColumnDataset)
		{
			return buildMatrix((SparseColumnDataset) dataset, null, true);
		}

		return super.buildDistanceMatrix(dataset);
	}

	
	/**
	 * Builds a similarity or distance matrix for a 
	 * {@link SparseColumnDataset} and places the results in a 
	 * <code>DensePairwiseMatrix</code>. Entry (i,j) of the returned 
	 * <code>DensePairwiseMatrix</code> is the cosine similarity (or 
	 * distance) between the ith and jth objects.
	 * 
	 * @param dataset		The <code>SparseColumnDataset</code> for 
	 * which to calculate the distance matrix.
	 * @param featureMask	An optional feature mask. Only features 
	 * that are <code>true</code> in this selector will be used in 
	 * creating the distance matrix.
	 * @param distance		Whether to build a distance (rather 
	 * than a similarity) matrix.
	 * 
	 * @return A <code>DensePairwiseMatrix</code> of the cosine 
	 * similarities (or distances) between the vectors representing 
	 * objects. 
	 * 
	 */
	public static DensePairwiseMatrix buildMatrix(final SparseColumnDataset dataset,
			final boolean[] featureMask, final boolean distance)
	{
		// For each feature, every pair of objects with stored values in it adds to their dot
		// product. A feature with k stored values costs k*k steps.
		CompRowMatrix A = dataset.getFeatureObjectMatrix();
		
		int n = A.numColumns();	// # objects
		int m = A.numRows();		// # features
		
		double[] data = A.getData();

		int[] columnIndex = A.getColumnIndices();
		int[] rowPointer = A.getRowPointers();
		
		DensePairwiseMatrix S = new DensePairwiseMatrix(n);
		double[] symData = S.getData();
		int obIndex1;
		int obIndex2;
		int pos;

		for (int featureIndex=0; featureIndex<m; ++featureIndex)
		{
			if ((featureMask != null) && (featureMask[featureIndex] == false))
			{
				continue;	// Ignore this feature
			}
			
			for (int i=rowPointer[featureIndex+1], first=rowPointer[featureIndex];
			--i >= first; )
			{
				for (int j=rowPointer[featureIndex+1]; --j>=first; )
				{
					obIndex1 = columnIndex[i];
					obIndex2 = columnIndex[j];
					
					// Only consider upper triangle:
					if (obIndex1 > obIndex2) continue;
					
					// Packed upper-triangle index of (i,j) with i <= j is i + j(j+1)/2. For
					// example, (1,2) maps to 1 + 3 = 4.
					pos = obIndex1 + ((obIndex2*(obIndex2+1)) / 2);	// upper triangle index
					symData[pos] += data[i] * data[j];
				}
			}
		}
		
		double[] elementLengths = new double[n]; 
		// Pre-compute the length of each object vector 
		// during one pass over elements:
		for (int i=0; i<data.length; ++i)
		{
			elementLengths[columnIndex[i]] += data[i] * data[i];
		}

		// Divide the dot products by the vector lengths:
		if (!distance)
		{
			for (obIndex1=0; obIndex1<n; ++obIndex1)
			{
				pos = obIndex1 + ((obIndex1*(obIndex1+1)) / 2);	// upper triangle index
				// The diagonal is forced to 1, even for an object of zero length.
				symData[pos] = 1;	// cosine sim to self is 1
				for (obIndex2=obIndex1+1; obIndex2<n; ++obIndex2)
				{
					// Moving from column j-1 to column j in the same row adds j to the packed
					// index. For example, (0,1)=1 and (0,2)=3.
					pos += obIndex2;
					double denominator = Math.sqrt(elementLengths[obIndex1] * elementLengths[obIndex2]);
					// A zero-length object has similarity 0 to every other object.
					symData[pos] = (denominator == 0)? 0 : (symData[pos] / denominator);
				}		
			}
		}
		else
		{
			for (obIndex1=0; obIndex1<n; ++obIndex1)
			{
				pos = obIndex1 + ((obIndex1*(obIndex1+1)) / 2);	// upper triangle index
				symData[pos] = 0;
				for (obIndex2=obIndex1+1; obIndex2<n; ++obIndex2)
				{
					pos += obIndex2;
					double denominator = Math.sqrt(elementLengths[obIndex1] * elementLengths[obIndex2]);
					// A zero denominator gives distance 1, which equals 1 minus a similarity of 0.
					symData[pos] = (denominator == 0)? 1 : 1 - (symData[pos] / denominator);
				}		
			}
		}
		
		return S;
	}

}
