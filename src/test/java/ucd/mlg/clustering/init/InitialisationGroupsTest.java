/*
 * Checks the cluster initialisation strategies on data with separated groups. Random strategies
 * get a fixed seed, and each object must end in its own cluster. Seeding strategies must start
 * from the true groups, and the random soft starts must let FuzzyCMeans and NMF find two groups.
 * Furthest-first with sampling must draw the requested number of distinct seeds.
 */
package ucd.mlg.clustering.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ucd.mlg.clustering.SeparatedGroups.assertGroups;
import static ucd.mlg.clustering.SeparatedGroups.dataset;

import java.util.Random;
import java.util.stream.IntStream;

import org.junit.Test;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.hierarchical.AgglomerativeClusterer;
import ucd.mlg.clustering.init.BaseInitFurthestFirst.FirstSeedType;
import ucd.mlg.clustering.nmf.NMFBiclusterer;
import ucd.mlg.clustering.partitional.FuzzyCMeans;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.metrics.cluster.InterClusterDistance;
import ucd.mlg.metrics.similarity.EuclideanDistance;

public class InitialisationGroupsTest {

	/**
	 * Fails if an initialisation keeps drawing for more than five seconds.
	 */
	@Test(timeout = 5000)
	public void randomInitialisationsGiveEachOfKObjectsItsOwnCluster() {
		// three objects, each a group of its own; with this seed the first draws leave the third
		// cluster without objects (but not without features)
		Dataset data = dataset(3, 1);
		// Each random strategy is reseeded with 1 just before use, so its draws are the same on
		// every run.
		InitRandomClusters.random = new Random(1);
		assertGroups(3, new InitRandomClusters().selectClusters(data, 3).getMembership());
		InitRandomClusters.random = new Random(1);
		HardClustering biclustering = new InitRandomBiclusters().selectClusters(data, 3);
		assertGroups(3, biclustering.getMembership());
		// Every one of the three clusters must own at least one feature.
		assertArrayEquals(new int[] { 0, 1, 2 }, IntStream.of(ClusterUtils.getFeatureMembership(biclustering)).sorted().distinct().toArray());
		InitForgy.random = new Random(1);
		assertGroups(3, new InitForgy().selectClusters(data, 3).getMembership());
		assertGroups(3, new InitMacQueen().selectClusters(data, 3).getMembership());
	}

	@Test
	public void seedingInitialisationsStartFromTheGroups() {
		Dataset data = dataset(3, 4);
		EuclideanDistance euclidean = new EuclideanDistance();
		// The dataset's groups are the objects with the same index mod 3, so object 4 is in group
		// 1; the seed check below relies on the same layout.
		int[] groups = IntStream.range(0, 12).map(i -> i % 3).toArray();
		// A prior clusterer with two clusters, run by the chained initialisation.
		AgglomerativeClusterer prior = new AgglomerativeClusterer(new InterClusterDistance(euclidean.buildDistanceMatrix(data)), 2);
		ClusterInitialization[] inits = { new InitOrdered(), new InitFirstK(euclidean),
				new InitFurthestFirst(euclidean, FirstSeedType.MEDIAN), new InitOrthogonal(InitOrthogonal.FirstSeedType.CENTROID),
				new InitPrecomputed(new HardClustering(data, 3, groups)), new InitChain(prior) };
		for (ClusterInitialization init : inits)
			assertGroups(3, ClusterUtils.toHardClustering(init.selectClusters(data, 3)).getMembership());
		// After the chained initialisation has asked for three clusters, the prior clusterer's k
		// is still 2.
		assertEquals(2, prior.getK());
		int[] seeds = new InitPairwiseFurthestFirst(euclidean.buildSimilarityMatrix(data), FirstSeedType.MEDIAN).selectRepresentatives(data, 3);
		// Three seeds whose indices mod 3 differ, so one seed comes from each group.
		assertEquals(3, IntStream.of(seeds).map(i -> i % 3).distinct().count());
	}

	@Test
	public void randomSoftInitialisationsSeedFuzzyAndNMFClusterers() throws ClusteringException {
		FuzzyCMeans fuzzy = new FuzzyCMeans(new EuclideanDistance(), 2);
		fuzzy.setInitStrategy(new InitRandomSoftClusters());
		// Both clusterers must put each object's largest membership in the right one of two
		// groups.
		assertGroups(2, ClusterUtils.getObjectMembership(fuzzy.findClusters(dataset(2, 6))));
		NMFBiclusterer nmf = new NMFBiclusterer(2);
		nmf.setInitStrategy(new InitRandomSoftBiclusters());
		assertGroups(2, ClusterUtils.getObjectMembership(nmf.findClusters(dataset(2, 6))));
	}

	@Test
	public void furthestFirstWithSamplingDrawsKDistinctSeeds() {
		// 14 of the 20 objects are sampled, so 8 distinct seeds can be drawn from them
		Dataset data = dataset(4, 5);
		EuclideanDistance euclidean = new EuclideanDistance();
		int[] seeds = new InitFurthestFirst(euclidean, FirstSeedType.RANDOM, true).selectSeeds(data, euclidean.buildSimilarityMatrix(data), 8);
		// All eight seeds must be different objects.
		assertEquals(8, IntStream.of(seeds).distinct().count());
	}
}
