package ucd.mlg.clustering.ensemble.integration;

import java.util.ArrayList;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.init.InitRandomClusters;
import ucd.mlg.clustering.partitional.KMeans;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.Embedding;
import ucd.mlg.metrics.similarity.EuclideanDistance;
import ucd.mlg.validation.ValidationException;
import ucd.mlg.validation.external.NMIMeasure;
import ucd.mlg.validation.external.NMIMeasure.NormalizationStrategy;

/**
 * Quadratic mutual information approach to ensemble integration.
 */
public class QMIIntegrator extends AbstractIntegrator
{
	static final int									DEFAULT_RESTARTS	= 10;

	protected int										restarts;

	protected NMIMeasure								partitionMetric;

	/**
	 * List of base clusterings.
	 */
	protected ArrayList<HardClustering>	clusterings;

	/**
	 * Create a new Quadratic Mutual Information ensemble integrator.
	 * 
	 * @param k the number of clusters to generate
	 */
	public QMIIntegrator(final int k)
	{
		super(k);
		restarts = DEFAULT_RESTARTS;

		// Scores each candidate by raw mutual information against the base clusterings, without
		// normalisation.
		partitionMetric = new NMIMeasure(NormalizationStrategy.None);
	}

	/**
	 * Create a new 2 cluster integrator.
	 */
	public QMIIntegrator()
	{
		this(DEFAULT_K);
	}

	@Override
	public void init(final Dataset dataset)
	{
		super.init(dataset);
		clusterings = new ArrayList<HardClustering>(100);
	}

	@Override
	public void addClustering(final Clustering baseClustering) throws IntegrationException
	{
		final HardClustering hardClustering = ClusterUtils.toHardClustering(baseClustering);
		clusterings.add(hardClustering);
	}

	@Override
	public HardClustering findClusters() throws IntegrationException
	{
		final int n = dataset.size();

		/* Compute total number of clusters in all clusterings. */
		int d = 0;

		// d is the total number of columns, one per base cluster. Clusterings of 3 and 4 clusters
		// give d = 7.
		for (final HardClustering c : clusterings)
			d += c.size();

		/* Create indicator matrix, weighted by cluster size. */
		final DenseMatrix B = new DenseMatrix(n, d);

		int offset = 0;

		for (final HardClustering clustering : clusterings)
		{
			final int kBase = clustering.size();

			/* Size of each cluster. */
			final int[] clSize = clustering.getClusterSizes();

			/* Loop over objects. */
			for (int i = 0; i < n; i++)
			{
				// An object with a label is counted in clSize, so the divisor below is never zero.
				final int label = clustering.getClusterIndex(i);

				/* Skip unlabelled objects. */
				if (label == -1)
					continue;

				/* Set row / column weighted by members count. */
				B.set(i, offset + label, 1d / clSize[label]);
			}

			// The offset places each clustering's clusters in their own columns. In the 3 and 4
			// example, label 2 of the second clustering is column 5.
			offset += kBase;
		}

		/* Embed data. */
		final Embedding embedding = new Embedding(dataset, B);

		/*
		 * Cluster embedded data. Initialise centroids using random seeds.
		 */
		final EuclideanDistance metric = new EuclideanDistance();
		final KMeans kmeans = new KMeans(metric, k);
		// Random initialisation makes each restart a different attempt on the same embedding.
		kmeans.setInitStrategy(new InitRandomClusters());

		HardClustering bestClustering = null;
		double maxScore = -Double.MAX_VALUE;

		for (int r = 0; r < restarts; r++)
		{
			try
			{
				/*
				 * Cluster the embedded data and map it back to the original objects.
				 */
				final HardClustering metaClustering = ClusterUtils.toHardClustering(ClusterUtils
					.transformEmbeddedClustering(kmeans.findClusters(embedding)));

				/* Evaluate quality of the new meta-clustering. */
				double score = 0d;

				for (final HardClustering base : clusterings)
					score += partitionMetric.compare(metaClustering, base);

				// The average score over all base clusterings selects the best restart.
				score /= clusterings.size();

				if (score > maxScore)
				{
					maxScore = score;
					bestClustering = metaClustering;
				}
			}

			catch (final ClusteringException e)
			{
				throw new IntegrationException("Failed to cluster embedded data: " + e.getMessage());
			}

			catch (final ValidationException e)
			{
				throw new IntegrationException("Failed to cluster embedded data: " + e.getMessage());
			}
		}

		return bestClustering;
	}

	/**
	 * The number of random set initialisations to try.
	 * 
	 * @return number of restarts
	 */
	public int getRestarts()
	{
		return restarts;
	}

	/**
	 * Change the number of random restarts.
	 * 
	 * @param restarts the number of restarts to do
	 */
	public void setRestarts(final int restarts)
	{
		// At least one restart is needed, or findClusters would return null.
		if (restarts < 1)
			throw new IllegalArgumentException("Invalid value for number of restarts: " + restarts);

		this.restarts = restarts;
	}

	@Override
	public String toString()
	{
		return new StringBuilder(getClass().getSimpleName()).append(" (restarts=").append(restarts)
			.append(" k=").append(k).append(")").toString();
	}
}
