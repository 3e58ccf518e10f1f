package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.math.MathUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Version of cluster initialization using the "Furthest-first" heuristic for selecting seeds. In addition to the first
 * seed specified as declared in {@link FirstSeedType}, each subsequent seed is chosen as the point furthest from its
 * most similar already selected seed. Uses the configured similarity metric.
 */
public class InitFurthestFirst extends BaseInitFurthestFirst implements CentroidInitialization
{
	
	// Private data
	
	protected SimilarityMetric metric;

	// Constructors

	public InitFurthestFirst(SimilarityMetric metric, FirstSeedType firstSeedType, boolean applySampling)
	{
		// The implicit base constructor has already set defaults, and these assignments replace
		// them.
		this.metric = metric;
		this.firstSeedType = firstSeedType;
		this.applySampling = applySampling;
	}

	public InitFurthestFirst(SimilarityMetric metric, FirstSeedType firstSeedType)
	{
		this(metric, firstSeedType, DEFAULT_APPLY_SAMPLING);
	}

	public InitFurthestFirst(SimilarityMetric metric)
	{
		this(metric, DEFAULT_FIRST_CENTROID);
	}

	public InitFurthestFirst()
	{
		this(DataUtils.getDefaultSimilarityMetric());
	}
	
	// Operations
	
	public DenseVector[] selectCentroids(Dataset dataset, int k)
	{
		// First compute pairwise similarity matrix
		int[] seedIndices = selectSeeds(dataset, metric.buildSimilarityMatrix(dataset), k);

		// Create seeds from selected indices
		DenseVector[] seeds = new DenseVector[k];
		for (int s = 0; s < k; s++)
		{
			seeds[s] = new DenseVector(dataset.getObject(seedIndices[s]));
		}

		return seeds;
	}
	
	public HardClustering selectClusters(Dataset dataset, int k)
	{
		Vector[] centroids = selectCentroids(dataset, k);
		return ClusterUtils.buildHardClustering(dataset, centroids, metric);
	}


	@Override
	protected int getFirstSeedIndex(Dataset dataset, PairwiseMatrix S, boolean[] unavailable)
	{
		int seedIndex = 0;
		int n = dataset.size();
		
		switch (firstSeedType)
		{
		case MAX_NORM:

			// Find object with highest norm
			double normMax = Double.MIN_VALUE;
			for (int i = 0; i < n; i++)
			{
				// Skip already selected objects
				if (unavailable[i])
				{
					continue;
				}

				// Uses the Euclidean two-norm of the raw object, not the similarity matrix.
				double norm = dataset.getObject(i).norm(no.uib.cipr.matrix.Vector.Norm.Two);
				// The strict comparison keeps the lowest index among equal norms.
				if (norm > normMax)
				{
					normMax = norm;
					seedIndex = i;
				}
			}
			break;
			
		case MEDIAN:
			// The medoid is found over the whole dataset with the metric. The unavailable array is
			// not consulted here.
			seedIndex = DataUtils.getMedoidIndex(dataset, metric);
			break;
			
		// The default label falls through into RANDOM, so any value not handled above acts as
		// RANDOM.
		default:
		case RANDOM:
			// Random by default
			do
			{
				// Redraws until an available index appears. The loop ends only if at least one
				// entry of unavailable is false.
				seedIndex = MathUtils.randomInt(n);
			}
			while (unavailable[seedIndex]);
			break;
		}
		
		return seedIndex;
	}

	// Configuration

	public void setMetric(SimilarityMetric metric)
	{
		this.metric = metric;
	}

	public SimilarityMetric getMetric()
	{
		return metric;
	}
}
