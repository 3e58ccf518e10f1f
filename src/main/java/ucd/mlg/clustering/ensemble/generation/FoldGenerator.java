/*
 * Splits the dataset, for each ensemble member, into a random training fold of n/2 objects and a
 * testing fold of the rest, then runs a predictive sampling clusterer under one of these masks.
 * init builds both masks for all members. nextTrainingClustering clusters the current member's
 * training fold without advancing, while nextClustering clusters its testing fold and then moves
 * to the next member, so for one member nextTrainingClustering must come first.
 */
package ucd.mlg.clustering.ensemble.generation;

import java.util.Random;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.PredictiveSamplingClusterer;
import ucd.mlg.core.data.Dataset;

public class FoldGenerator extends IterativeGenerator
		implements FixedKGenerator {

	/**
	 * Shared by all instances and seeded from the clock by the first constructor call.
	 */
	protected static Random random;
	
	protected boolean[][] trainingMask;
	protected boolean[][] testingMask;
	
	public FoldGenerator(PredictiveSamplingClusterer baseClusterer, int members) {
		super(baseClusterer, members);
		baseClusterer.setPredict(true);
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
	}

	public FoldGenerator(PredictiveSamplingClusterer baseClusterer) {
		this(baseClusterer, DEFAULT_MEMBERS);
	}	
	
	@Override
	public void init(Dataset dataset) {
		super.init(dataset);
		
		int n = dataset.size();
		trainingMask = new boolean[members][n];
		testingMask = new boolean[members][n];
		
		// Randomly select objects for the training fold
		// (half the dataset objects), and mark as true
		// in trainingMask
		for (int memberIndex = 0; memberIndex < members; memberIndex++) {
			int selected = 0;
			// Draws that hit an already selected object are skipped, so exactly n/2 distinct
			// objects are chosen; for n = 7 that gives 3 training and 4 testing objects.
			while (selected < n/2) {
				int obIndex = random.nextInt(n);
				if (!trainingMask[memberIndex][obIndex]) {
					trainingMask[memberIndex][obIndex] = true;
					selected++;
				}				
			}
			// Objects not in the training fold
			// form the testing fold
			for (int obIndex = 0; obIndex < n; obIndex++) {
				testingMask[memberIndex][obIndex] = !trainingMask[memberIndex][obIndex];
			}
			 			
		}
	}
	
	public HardClustering nextTrainingClustering() throws ClusteringException {
		PredictiveSamplingClusterer clusterer = getBaseClusterer();
		clusterer.setMask(trainingMask[currentMemberIndex]);
		return clusterer.findClusters(dataset);
	}
	
	@Override
	public HardClustering nextClustering() throws ClusteringException {
		PredictiveSamplingClusterer clusterer = getBaseClusterer();
		clusterer.setMask(testingMask[currentMemberIndex]);
		HardClustering clustering = clusterer.findClusters(dataset);
		currentMemberIndex++;
		return clustering;
	}
	
	
	public int getK() {
		return getBaseClusterer().getK();
	}

	public void setK(int k) {
		getBaseClusterer().setK(k);
		reset();
	}

	@Override
	public PredictiveSamplingClusterer getBaseClusterer() {
		return (PredictiveSamplingClusterer) baseClusterer;
	}
}
