/*
 * Checks ensemble clustering end to end on small synthetic data whose groups lie far apart. The
 * helpers groups, withClasses and truth build a dataset, attach its labels as natural classes and
 * hand out copies of those labels. nmi first requires every object to be assigned and then scores
 * the agreement. noisyMembers builds six fixed members that every integrator test shares. The
 * tests pair each generator with co-association consensus and feed each integrator the fixed
 * members, expecting an exact match of 1 within 1e-9. Other tests cover soft weights, graph
 * partitioners run from a folder with a space, stability ordering and meta-centroid assignment.
 */
package ucd.mlg.clustering.ensemble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SeparatedGroups;
import ucd.mlg.clustering.ensemble.generation.BaggingGenerator;
import ucd.mlg.clustering.ensemble.generation.FeatureWeightingGenerator;
import ucd.mlg.clustering.ensemble.generation.FixedKWrapperGenerator;
import ucd.mlg.clustering.ensemble.generation.FoldGenerator;
import ucd.mlg.clustering.ensemble.generation.HardSamplingGenerator;
import ucd.mlg.clustering.ensemble.generation.IterativeGenerator;
import ucd.mlg.clustering.ensemble.generation.PrecomputedGenerator;
import ucd.mlg.clustering.ensemble.generation.RandomClusteringGenerator;
import ucd.mlg.clustering.ensemble.generation.RandomKGenerator;
import ucd.mlg.clustering.ensemble.generation.RandomKSamplingGenerator;
import ucd.mlg.clustering.ensemble.generation.RandomProjectionGenerator;
import ucd.mlg.clustering.ensemble.generation.RandomSubspaceGenerator;
import ucd.mlg.clustering.ensemble.generation.SamplingGenerator;
import ucd.mlg.clustering.ensemble.generation.StrataSamplingGenerator;
import ucd.mlg.clustering.ensemble.integration.BipartiteIntegrator;
import ucd.mlg.clustering.ensemble.integration.CentroidCorrespondenceIntegrator;
import ucd.mlg.clustering.ensemble.integration.ClusterKernelIntegrator;
import ucd.mlg.clustering.ensemble.integration.CoAssociationIntegrator;
import ucd.mlg.clustering.ensemble.integration.CorrespondenceIntegrator;
import ucd.mlg.clustering.ensemble.integration.CumulativeVotingIntegrator;
import ucd.mlg.clustering.ensemble.integration.HardCorrespondenceIntegrator;
import ucd.mlg.clustering.ensemble.integration.HypergraphIntegrator;
import ucd.mlg.clustering.ensemble.integration.MedoidPartitionIntegrator;
import ucd.mlg.clustering.ensemble.integration.MetaCentroidIntegrator;
import ucd.mlg.clustering.ensemble.integration.MetaClusteringIntegrator;
import ucd.mlg.clustering.ensemble.integration.QMIIntegrator;
import ucd.mlg.clustering.ensemble.integration.StabilityOrderedIntegrator;
import ucd.mlg.clustering.ensemble.integration.StabilityOrderedIntegrator.StabilityOrderType;
import ucd.mlg.clustering.ensemble.integration.WeightedGraphIntegrator.GraphClusteringAlgorithm;
import ucd.mlg.clustering.partitional.KMeans;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.metrics.kernel.PrecomputedKernel;
import ucd.mlg.metrics.similarity.EuclideanDistance;
import ucd.mlg.validation.external.NMIMeasure;

public class EnsembleClustererTest {

	/**
	 * Shorthand for the AL graph clustering algorithm, which most integrators built below share.
	 */
	static final GraphClusteringAlgorithm AL = GraphClusteringAlgorithm.AL;

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards; only the graph partitioner
	 * test uses it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * k tight groups of perGroup objects in 3 dimensions, group g around (10g,10g,10g), with the
	 * groups as natural classes.
	 */
	static Dataset groups(int k, int perGroup) {
		// One row per object and three features; each coordinate is ten times the group plus an
		// offset of at most 0.6, so groups ten apart can never overlap.
		DenseMatrix X = new DenseMatrix(k * perGroup, 3);
		int[] labels = new int[k * perGroup];
		for (int i = 0; i < labels.length; i++) {
			// Objects are listed group by group; with perGroup 8, object 17 falls in group 17 / 8
			// = 2.
			labels[i] = i / perGroup;
			// Object 4 of group 0 gets (0.3, 0.3, 0): 4 % 3 = 1, 4 / 3 % 3 = 1 and 4 % 2 = 0, so
			// nearby objects differ slightly.
			X.set(i, 0, 10 * labels[i] + 0.3 * (i % 3));
			X.set(i, 1, 10 * labels[i] + 0.3 * (i / 3 % 3));
			X.set(i, 2, 10 * labels[i] + 0.3 * (i % 2));
		}
		return withClasses(new MatrixDataset(X, true), k, labels);
	}

	static Dataset withClasses(Dataset dataset, int k, int[] labels) {
		// The labels become the dataset's natural classes, which truth reads back and the NMI
		// checks here are scored against.
		dataset.setNaturalClasses(new HardClustering(dataset, k, labels));
		return dataset;
	}

	static int[] truth(Dataset dataset) {
		// The clone lets callers such as noisyMembers and the stability test change the array
		// without touching the natural classes.
		return ((HardClustering) dataset.getNaturalClasses()).getMembership().clone();
	}

	/**
	 * Agreement of a clustering with the natural classes, after checking that it assigns every
	 * object (the measure leaves unassigned objects out).
	 */
	static double nmi(Clustering clustering) throws Exception {
		Dataset dataset = clustering.getDataset();
		// Converting to a hard clustering first lets this count work for soft consensus results as
		// well.
		assertEquals("assigned", dataset.size(), ClusterUtils.toHardClustering(clustering).getAssignedCount());
		return new NMIMeasure().validate(clustering);
	}

	@Test
	public void everyGeneratorGivesAccurateMembersAndConsensus() throws Exception {
		// Two groups of ten objects, so each consensus must give two clusters that match them
		// exactly.
		Dataset dataset = groups(2, 10);
		// Enough members that every object is clustered by some of them (sampling, bagging, folds).
		final int M = 20;
		KMeans predicting = new KMeans(2);
		predicting.setPredict(true);
		// The wrapped KMeans is built without k, and setK(2) supplies it for every member.
		FixedKWrapperGenerator fixedK = new FixedKWrapperGenerator(new IterativeGenerator(new KMeans(), M));
		fixedK.setK(2);
		// Only two members, both equal to the true groups: the natural classes themselves and a
		// fresh copy of their labels.
		PrecomputedGenerator precomputed = new PrecomputedGenerator();
		precomputed.add(dataset.getNaturalClasses());
		precomputed.add(new HardClustering(dataset, 2, truth(dataset)));
		Generator[] generators = {
				new IterativeGenerator(new KMeans(2), M),
				new SamplingGenerator(new KMeans(2), M),
				new HardSamplingGenerator(predicting, M),
				new RandomKSamplingGenerator(new KMeans(), M, 2, 3),
				new StrataSamplingGenerator(new KMeans(2), M),
				new RandomKGenerator(new KMeans(), M, 2, 3),
				fixedK,
				new FoldGenerator(new KMeans(2), M),
				precomputed,
				new BaggingGenerator(new KMeans(2), M),
				new FeatureWeightingGenerator(new KMeans(2), M),
				new RandomSubspaceGenerator(new KMeans(2), M, 0.5),
				new RandomProjectionGenerator(new KMeans(2), M, 2) };
		// Each generator gets its own co-association consensus into two clusters, so a failure
		// names the generator at fault.
		for (Generator generator : generators) {
			String name = generator.getClass().getSimpleName();
			EnsembleClusterer ensemble = new EnsembleClusterer(generator, new CoAssociationIntegrator(AL, 2));
			ensemble.getBaseAccuracyMeasures().add(new NMIMeasure());
			assertEquals(name, 1, nmi(ensemble.findClusters(dataset)), 1e-9);
			// Index 0 is the NMI measure added just above, so the members themselves must also
			// agree with the groups better than 0.5.
			assertTrue(name + " " + ensemble.getBaseAccuracy(0), ensemble.getBaseAccuracy(0) > 0.5);
		}
		// Random members carry almost no information about the groups.
		EnsembleClusterer ensemble = new EnsembleClusterer(new RandomClusteringGenerator(2, 10),
				new CoAssociationIntegrator(AL, 2));
		ensemble.getBaseAccuracyMeasures().add(new NMIMeasure());
		ensemble.findClusters(dataset);
		assertTrue("random " + ensemble.getBaseAccuracy(0), ensemble.getBaseAccuracy(0) < 0.2);
	}

	/**
	 * The groups under each of the six labellings of three clusters; the last three members also
	 * move two objects each into another cluster.
	 */
	static PrecomputedGenerator noisyMembers(Dataset dataset) {
		// All six orderings of three labels, so the integrators must match clusters across members
		// rather than rely on equal label numbers.
		int[][] perms = { { 0, 1, 2 }, { 1, 2, 0 }, { 2, 0, 1 }, { 0, 2, 1 }, { 2, 1, 0 }, { 1, 0, 2 } };
		int[] truth = truth(dataset);
		PrecomputedGenerator members = new PrecomputedGenerator();
		for (int r = 0; r < perms.length; r++) {
			int[] labels = new int[truth.length];
			for (int i = 0; i < labels.length; i++) {
				// Relabels each true class: under {1, 2, 0} class 0 becomes 1 and class 2 becomes
				// 0.
				labels[i] = perms[r][truth[i]];
			}
			// Members 3, 4 and 5 move objects 9 and 16, 12 and 19, and 15 and 22. These six
			// objects are all different, so each is wrong in at most one of six members, and all
			// lie within 24 objects.
			if (r >= 3) {
				for (int i : new int[] { 3 * r, 3 * r + 7 }) {
					// A moved object takes the next label round, so label 2 wraps to 0.
					labels[i] = (labels[i] + 1) % 3;
				}
			}
			members.add(new HardClustering(dataset, 3, labels));
		}
		return members;
	}

	@Test
	public void everyIntegratorRecoversTheGroups() throws Exception {
		// Three groups of eight, 24 objects, matching the indices noisyMembers moves.
		Dataset dataset = groups(3, 8);
		EuclideanDistance metric = new EuclideanDistance();
		List<Integrator> integrators = new ArrayList<Integrator>();
		// Covers every graph clustering algorithm the co-association integrator offers.
		for (GraphClusteringAlgorithm algorithm : GraphClusteringAlgorithm.values()) {
			integrators.add(new CoAssociationIntegrator(algorithm, 3));
		}
		// The kernel is the Euclidean similarity matrix of the same dataset.
		integrators.add(new ClusterKernelIntegrator(
				new PrecomputedKernel(dataset, metric.buildSimilarityMatrix(dataset)), 3));
		integrators.add(new HypergraphIntegrator(3));
		integrators.add(new BipartiteIntegrator(3, false));
		integrators.add(new BipartiteIntegrator(3, true));
		integrators.add(new MetaClusteringIntegrator(AL, 3));
		integrators.add(new MetaCentroidIntegrator(metric, AL, 3));
		integrators.add(new CentroidCorrespondenceIntegrator(metric, 3));
		integrators.add(new CorrespondenceIntegrator());
		integrators.add(new HardCorrespondenceIntegrator());
		integrators.add(new CumulativeVotingIntegrator());
		integrators.add(new MedoidPartitionIntegrator());
		integrators.add(new QMIIntegrator(3));
		PrecomputedGenerator members = noisyMembers(dataset);
		// Every integrator gets the same members; toString names the one that fails.
		for (Integrator integrator : integrators) {
			Clustering consensus = new EnsembleClusterer(members, integrator).findClusters(dataset);
			assertEquals(integrator.toString(), 1, nmi(consensus), 1e-9);
		}
	}

	/** Each object's votes add up to one, cumulative votes to one overall, and asking again gives the same consensus. */
	@Test
	public void softConsensusWeightsAddUpAndStayTheSameWhenAskedAgain() throws Exception {
		Dataset dataset = groups(3, 8);
		Integrator[] integrators = { new MetaClusteringIntegrator(AL, 3),
				new CentroidCorrespondenceIntegrator(new EuclideanDistance(), 3), new CumulativeVotingIntegrator(false, false) };
		for (Integrator integrator : integrators) {
			// Driven by hand in the order init, then addClustering for each member, then
			// findClusters with no arguments.
			integrator.init(dataset);
			for (Clustering member : noisyMembers(dataset))
				integrator.addClustering(member);
			// The first result is copied into a dense matrix, so the second call cannot alter what
			// it is compared with.
			DenseMatrix first = new DenseMatrix(ClusterUtils.getObjectWeights(integrator.findClusters()));
			Matrix again = ClusterUtils.getObjectWeights(integrator.findClusters());
			// Asking twice must give identical weights to 1e-12, so findClusters must not change
			// the integrator's own state.
			assertArrayEquals(integrator.toString(), first.getData(), new DenseMatrix(again).getData(), 1e-12);
			// For the meta-clustering integrator each object's three weights must add to 1.
			if (integrator instanceof MetaClusteringIntegrator)
				for (int i = 0; i < dataset.size(); i++)
					assertEquals("object " + i, 1, first.get(i, 0) + first.get(i, 1) + first.get(i, 2), 1e-12);
			// For cumulative voting the weights of the whole matrix add to 1 instead.
			if (integrator instanceof CumulativeVotingIntegrator)
				assertEquals(1, MatrixStats.sum(first), 1e-12);
		}
	}

	/** METIS and hMETIS get their graph files from a temporary folder whose path holds a space. */
	@Test
	public void graphPartitionersRunFromATemporaryFolderWithASpace() throws Exception {
		// The folder name holds a space, so any path built under it holds one too.
		File folder = tmp.newFolder("with space");
		String tmpdir = System.getProperty("java.io.tmpdir");
		// The system property is redirected for the test and restored in finally even if an
		// assertion fails, so later tests see the usual folder.
		System.setProperty("java.io.tmpdir", folder.getPath());
		try {
			Dataset dataset = groups(3, 8);
			// The two integrators that use METIS and hMETIS.
			Integrator[] integrators = { new CoAssociationIntegrator(GraphClusteringAlgorithm.METIS, 3), new HypergraphIntegrator(3) };
			for (Integrator integrator : integrators)
				assertEquals(integrator.toString(), 1,
						nmi(new EnsembleClusterer(noisyMembers(dataset), integrator).findClusters(dataset)), 1e-9);
		} finally {
			System.setProperty("java.io.tmpdir", tmpdir);
		}
	}

	@Test
	public void stabilityOrderDecidesWhichMemberFramesTheCorrespondence() throws Exception {
		Dataset dataset = groups(3, 8);
		PrecomputedGenerator members = noisyMembers(dataset);
		// Drops the three noisy members and keeps the three exact relabellings.
		members.subList(3, 6).clear();
		// The least stable member comes first and splits group 0 into four clusters.
		int[] split = truth(dataset);
		// Objects 0 to 3 of group 0 move to a fourth cluster, label 3, so this member has four
		// clusters.
		for (int i = 0; i < 4; i++) {
			split[i] = 3;
		}
		// Inserted at index 0, ahead of the three exact members.
		members.add(0, new HardClustering(dataset, 4, split));
		for (StabilityOrderType order : StabilityOrderType.values()) {
			Clustering consensus = new EnsembleClusterer(members, new StabilityOrderedIntegrator(
					new CorrespondenceIntegrator(), new NMIMeasure(), order)).findClusters(dataset);
			// Only under LEAST_STABLE does the four-cluster member frame the correspondence, and
			// the consensus then keeps its four clusters; every other order gives three.
			assertEquals(order.toString(), order == StabilityOrderType.LEAST_STABLE ? 4 : 3, consensus.size());
			assertEquals(order.toString(), 1, nmi(consensus), 1e-9);
		}
	}

	/**
	 * Object 10 lies nearest the centroid (6,6) of a stray base cluster that the meta-clustering
	 * puts with group 1, but nearest the meta-centroid of group 0, its own group.
	 */
	@Test
	public void metaCentroidIntegratorAssignsByMetaCentroidWhicheverConstructor() throws Exception {
		// Objects 0 to 4 lie near the origin and 5 to 9 near (10, 0); object 10 at (2, 7) and
		// object 11 at (10, 5) lie between them.
		DenseMatrix X = new DenseMatrix(new double[][] { { 0, 0 }, { 0.2, 0 }, { 0, 0.2 }, { 0.2, 0.2 },
				{ 0.1, 0.1 }, { 10, 0 }, { 10.2, 0 }, { 10, 0.2 }, { 10.2, 0.2 }, { 10.1, 0.1 }, { 2, 7 }, { 10, 5 } });
		Dataset dataset = withClasses(new MatrixDataset(X, true), 2, new int[] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 1 });
		PrecomputedGenerator members = new PrecomputedGenerator();
		// Four members equal to the true classes.
		for (int r = 0; r < 4; r++) {
			members.add(dataset.getNaturalClasses());
		}
		// The fifth member puts objects 10 and 11 into cluster 2, whose centroid is ((2+10)/2,
		// (7+5)/2) = (6, 6).
		members.add(new HardClustering(dataset, 3, new int[] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2 }));
		EuclideanDistance metric = new EuclideanDistance();
		// The three constructors differ in whether they take the consensus algorithm and the
		// cluster count.
		MetaCentroidIntegrator[] integrators = { new MetaCentroidIntegrator(metric, AL, 2),
				new MetaCentroidIntegrator(metric, 2), new MetaCentroidIntegrator(metric) };
		for (MetaCentroidIntegrator integrator : integrators) {
			// Sets AL on every integrator, including the ones built without it, so all three are
			// compared with the same algorithm.
			integrator.setConsensusAlgorithm(AL);
			assertEquals(integrator.toString(), 1,
					nmi(new EnsembleClusterer(members, integrator).findClusters(dataset)), 1e-9);
		}
	}

	/** Sampled KMeans members leave clusters empty, whose zero centroids must not take up a meta-cluster. */
	@Test
	public void metaCentroidIntegratorSkipsEmptyBaseClusters() throws Exception {
		Dataset dataset = SeparatedGroups.dataset(3, 6);
		SeparatedGroups.seedRandomClusters(1);
		KMeans predicting = new KMeans(3);
		predicting.setPredict(true);
		// Twenty members, each built by a KMeans with three clusters and prediction switched on.
		EnsembleClusterer ensemble = new EnsembleClusterer(new HardSamplingGenerator(predicting, 20, 0.8),
				new MetaCentroidIntegrator(new EuclideanDistance(), AL, 3));
		SeparatedGroups.assertGroups(3, ((HardClustering) ensemble.findClusters(dataset)).getMembership());
	}
}
