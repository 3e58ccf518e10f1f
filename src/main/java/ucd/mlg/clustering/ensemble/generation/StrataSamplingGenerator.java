package ucd.mlg.clustering.ensemble.generation;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.SamplingClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.math.MathUtils;

/**
 * A {@link Generator} that uses a sampling {@link Clusterer} to
 * generate ensemble members by clustering stratified random samples of the dataset.
 * A stratified sample is obtained by selecting the given sampling ratio 
 * from each strata in the clustering
 * 
 * Only {@link SamplingClusterer}s that generate hard clusterings are supported.
 * 
 * If the base clusterer is also a {@link PredictiveSamplingClusterer}, 
 * and it is set to predict cluster membership, objects not included when 
 * a particular cluster is generated will be assigned to a cluster using 
 * that clusterer's predictive model.
 * 
 *
 */
public class StrataSamplingGenerator extends HardSamplingGenerator {
	/**
	 * Clustering used to generate the strata for sampling
	 */
	protected HardClustering strataClustering;
	
	/**
	 * Int arrays containing indices of objects in each cluster.
	 * The arrays are recalculated on each call to init. 
	 */
	protected int[][] clusterArrays;
	
	/**
	 * Create a new StrataSamplingGenerator for the given base clusterer,
	 * ensemble size, and stratified sampling ratio.
	 * @param baseClusterer SamplingClusterer used to generate the base
	 * clusterings
	 * @param members Number of base clusterings for the ensemble
	 * @param samplingRatio Ratio of n to use in picking random sample from dataset
	 */
	public StrataSamplingGenerator(SamplingClusterer baseClusterer, int members,
			double samplingRatio) {
		super(baseClusterer, members, samplingRatio);
	}
	
	

	/**
	 * Create a new StrataSamplingGenerator for the given base clusterer,
	 * ensemble size, and a default stratified sampling ratio of 0.8.
	 * @param baseClusterer SamplingClusterer used to generate the base
	 * clusterings
	 * @param members Number of base clusterings for the ensemble
	 */
	public StrataSamplingGenerator(SamplingClusterer baseClusterer, int members) {
		super(baseClusterer, members);
	}



	/**
	 * Create a new StrataSamplingGenerator for the given base clusterer.
	 * The number of ensemble members and the stratified sampling ratio
	 * are set to their default values.
	 * @param baseClusterer SamplingClusterer used to generate the base
	 * clusterings
	 */
	public StrataSamplingGenerator(SamplingClusterer baseClusterer) {
		super(baseClusterer);
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Generator#init(Dataset)
	 */
	public void init(Dataset dataset) {
		// initalize generator
		super.init(dataset);
		
		// initialize strata clustering 
		if (strataClustering==null || strataClustering.getDataset() != dataset) {
			// produce base clustering to use for stratification
			try {
				// The strata are computed by the base clusterer on the full dataset, and only when
				// none exist or they belong to a different Dataset instance (reference
				// comparison). A clustering supplied through setStrataClustering for this dataset
				// is therefore reused. init() does not declare ClusteringException, so failure is
				// converted to IllegalArgumentException.
				strataClustering = ClusterUtils.toHardClustering(baseClusterer.findClusters(dataset));
			} catch (ClusteringException e) {
				throw new IllegalArgumentException("Failed to produce stata clustering for dataset: "+e.getMessage());
			}
		}
		
		// produce int arrays corresponding to each cluster
		clusterArrays = ClusterUtils.toArrays(strataClustering);
	}
	
	@Override
	protected boolean[] nextSample() {
		// Objects in no stratum are never selected.
		boolean[] mask = new boolean[dataset.size()];
		// add samples from each cluster
		for (int clusterIndex=0; clusterIndex<clusterArrays.length; clusterIndex++) {
			int clusterSize = clusterArrays[clusterIndex].length;
			// Truncated per stratum: 0.8 × 7 = 5.6 gives 5, and a stratum of one object
			// contributes none. The total can therefore fall below samplingRatio × n.
			int reqClusterSamples = (int)(clusterSize*samplingRatio);
			
			for (int i=0; i<reqClusterSamples; i++) {
				int obIndex;
				// Redraws until an object not yet in the mask is found. This relies on the
				// required count being at most the stratum size.
				do {
					obIndex = clusterArrays[clusterIndex][MathUtils.randomInt(clusterSize)];
				} while (mask[obIndex]);
				
				mask[obIndex] = true;
			}
		}
		
		return mask;
	}
	
	public HardClustering getStrataClustering() {
		return strataClustering;
	}
	
	public void setStrataClustering(HardClustering strataClustering) {
		// clusterArrays are rebuilt only in init(), so a new strata clustering takes effect at the
		// next init() call.
		this.strataClustering = strataClustering;
	}
	
	
}
