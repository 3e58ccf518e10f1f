package ucd.mlg.clustering.init;

import java.util.Random;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.metrics.similarity.CosineSimilarity;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * After the first seed, each next seed is the object with the smallest absolute similarity to the
 * seeds chosen so far.
 */
public class InitOrthogonal implements CentroidInitialization
{
	/** Seed selection options for the first seed */
	public enum FirstSeedType {
		/** Seed is selected at random */
		RANDOM,
		/** Seed is the geometric median */
		MEDIAN,
		/** Seed is the overall centroid */
		CENTROID
	};
	
	// Default options
	static final FirstSeedType DEFAULT_FIRST_CENTROID = FirstSeedType.MEDIAN;
	
	// Configuration options
	protected SimilarityMetric metric = new CosineSimilarity();
	protected FirstSeedType firstSeedType;
	
	
	// Constructors
	
	/** Constructor. */
	public InitOrthogonal(FirstSeedType firstSeedType)
	{
		this.firstSeedType = firstSeedType;
	}
	
	/** Default constructor. */
	public InitOrthogonal()
	{
		this(DEFAULT_FIRST_CENTROID);
	}
	
	
	// Operations
	
	public DenseVector[] selectCentroids(Dataset dataset, int k)
	{
		int n = dataset.size();
		DenseVector[] seeds = new DenseVector[k];
		boolean[] selected = new boolean[n];
		
		// Select first seed depending on configuration
		switch (firstSeedType)
		{
		case RANDOM:
			// A fresh, unseeded Random is made on each call, separate from any other initializer's
			// generator.
			int selectedIndex = new Random().nextInt(n);
			selected[selectedIndex] = true;
			seeds[0] = new DenseVector(dataset.getObject(selectedIndex));
			break;
			
		case MEDIAN:
			selectedIndex = DataUtils.getMedoidIndex(dataset, metric);
			selected[selectedIndex] = true;
			seeds[0] = new DenseVector(dataset.getObject(selectedIndex));
			break;
			
		case CENTROID:
			// The overall centroid is not a dataset object, so no index is marked selected and
			// every object stays a candidate.
			seeds[0] = DataUtils.buildCentroid(dataset);
			break;
		}
		
		// Now search for subsequent centroids
		
		// Iterively find next seed as point most orthogonal to its most similar already selected seed
		for (int centerIndex = 1; centerIndex < k; centerIndex++)
		{			
			// For each object, find its most similar existing centroid
			
			double simMin = Double.MAX_VALUE;
			int selectedIndex = -1;
			for (int obIndex = 0; obIndex < n; obIndex++)
			{
				// Skip objects already selected
				if (selected[obIndex])
					continue;
				
				Vector current = dataset.getObject(obIndex);
				
				// Get similarity of objects to most similar seed, making sure we use the absolute value
				double sim = -Double.MAX_VALUE;
				for (int previousIndex = 0; previousIndex < centerIndex; previousIndex++)
				{
					// The metric here is always cosine similarity. Taking the absolute value makes
					// opposite directions count as similar: similarities 0.1 and -0.9 to two seeds
					// give a score of 0.9.
					final double candidateSim = Math.abs(metric.similarity(seeds[previousIndex], current));
					sim = Math.max(sim, candidateSim);
				}
				
				// Swap new minimum value if smaller than existing
				if (sim < simMin)
				{
					// The lowest score wins, and ties keep the lowest index.
					simMin = sim;
					selectedIndex = obIndex;
				}
			}
			
			// The new seed is built from the chosen object and then marked selected. Later rounds
			// compare candidates with every seed from 0 to centerIndex.
			seeds[centerIndex] = new DenseVector(dataset.getObject(selectedIndex));
			selected[selectedIndex] = true;
		}
		
		// And we're done!
		return seeds;
	}

	public HardClustering selectClusters(Dataset dataset, int k)
	{
		Vector[] centroids = selectCentroids(dataset, k);
		return ClusterUtils.buildHardClustering(dataset, centroids, metric);
	}
	
	
	// Configuration

	public FirstSeedType getFirstSeedType()
	{
		return firstSeedType;
	}

	public void setFirstSeedType(FirstSeedType firstCentroidType)
	{
		this.firstSeedType = firstCentroidType;
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder().append(getClass().getSimpleName())
			.append(" (first=").append(firstSeedType.toString().toLowerCase())
			.append(")").toString();
	}
}
