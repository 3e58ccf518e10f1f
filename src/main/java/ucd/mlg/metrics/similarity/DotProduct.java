/*
 * Computes the plain dot product of two vectors as a similarity, and one minus it as a distance.
 * For a SparseColumnDataset, whole matrices come from one pass over the features in buildMatrix.
 * Any other dataset goes through the pairwise loop in AbstractSimilarityMetric.
 */
package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.SparseColumnDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;

public class DotProduct extends MissingSimilarityMetric
{

	public DotProduct(boolean checkMissing)
	{
		super(checkMissing);
	}


	public DotProduct()
	{
		super();
	}


	@Override
	public double similarity (Vector x, Vector y)
	{	
		int dimensions = x.size();
		// Sizes are checked up front because the loop walks only x's dimensions.
		if (y.size() != dimensions)
		{
			throw new IndexOutOfBoundsException("Cannot compare vectors of different sizes");
		}

		double product = 0;
		// With checkMissing, a dimension where either value is NaN adds nothing to the sum.
		if (checkMissing)
		{
			for(int dimension = 0; dimension < dimensions; dimension++)
			{
				double xValue = x.get(dimension);
				if(Double.isNaN(xValue)) continue;

				double yValue = y.get(dimension);
				if(Double.isNaN(yValue)) continue;

				product += (xValue * yValue);
			}
		}
		else
		{
			for(int dimension = 0; dimension < dimensions; dimension++)
			{
				double xValue = x.get(dimension);
				double yValue = y.get(dimension);
				product += (xValue * yValue);
			}
		}
		return product;
	}


	@Override
	public double distance (Vector x, Vector y)
	{
		return 1 - similarity(x,y);
	}


	@Override
	public DensePairwiseMatrix buildSimilarityMatrix(Dataset dataset)
	{
		if (dataset instanceof SparseColumnDataset)
		{
			// A sparse dataset skips the per-pair loop and uses the feature-wise accumulation
			// below.
			return buildMatrix((SparseColumnDataset) dataset, false);
		}

		return super.buildSimilarityMatrix(dataset);
	}
	
	
	@Override
	public DensePairwiseMatrix buildDistanceMatrix(Dataset dataset)
	{
		if (dataset instanceof SparseColumnDataset)
		{
			return buildMatrix((SparseColumnDataset) dataset, true);
		}

		return super.buildDistanceMatrix(dataset);
	}
	

	/**
	 * Sums, for each feature row, the products of every pair of objects that both have a stored
	 * value there. This gives each object pair's dot product without touching zero entries.
	 */
	public static DensePairwiseMatrix buildMatrix(SparseColumnDataset dataset, boolean distance)
	{
		CompRowMatrix A = dataset.getFeatureObjectMatrix();

		int n = A.numColumns();	// # objects
		int m = A.numRows();	// # features

		double[] data = A.getData();

		int[] columnIndex = A.getColumnIndices();
		int[] rowPointer = A.getRowPointers();

		DensePairwiseMatrix S = new DensePairwiseMatrix(n);
		double[] symData = S.getData();
		int obIndex1;
		int obIndex2;

		// This works because we only consider upper triangle indices:
		for (int featureIndex=0; featureIndex<m; ++featureIndex)
		{
			for (int i=rowPointer[featureIndex+1], first=rowPointer[featureIndex];
			--i>=first;)
			{
				// Both orders of each entry pair are visited, so skipping obIndex1 > obIndex2
				// counts each pair once. The diagonal case i == j adds the entry's square.
				for (int j=rowPointer[featureIndex+1]; --j>=first;)
				{
					obIndex1 = columnIndex[i];
					obIndex2 = columnIndex[j];

					// Only consider upper triangle:
					if (obIndex1 > obIndex2) continue;

					// Packs (obIndex1, obIndex2) with obIndex1 <= obIndex2 column by column. For
					// example, (1,2) gives 1 + 3 = 4.
					int pos = obIndex1 + ((obIndex2*(obIndex2+1)) / 2);	// upper triangle index
					symData[pos] += data[i] * data[j];
				}
			}
		}
		
		if (distance)
		{
			// Every packed cell becomes 1 minus the dot product, the diagonal included, so a
			// self-distance here is 1 minus the squared length.
			for (int i=0; i<symData.length; ++i)
			{
				symData[i] = 1	- symData[i];
			}
		}
		
		return S;
	}
}
