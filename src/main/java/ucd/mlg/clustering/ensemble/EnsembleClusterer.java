/*
 * Builds a consensus clustering: a Generator yields base clusterings one at a time, and each is
 * passed to the Integrator, to every diversity measure and to every base accuracy index, after
 * which the Integrator produces the final clustering. findClusters first calls init on the
 * generator, the integrator and each diversity measure with the same dataset. Measures are
 * registered by adding to the lists returned from the getters, and mean base accuracy per index is
 * read afterwards through getBaseAccuracy.
 */
package ucd.mlg.clustering.ensemble;

import java.util.ArrayList;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.capability.SamplingClusterer;
import ucd.mlg.clustering.ensemble.generation.HardSamplingGenerator;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.ResizableVector;
import ucd.mlg.matrix.VectorStats;
import ucd.mlg.validation.ValidationIndex;
import ucd.mlg.validation.stability.util.StabilityMeasure;

public class EnsembleClusterer implements Clusterer {

	/**
	 * The class used to generate base clusterings.
	 */
	protected Generator generator;
	
	/**
	 * The class used to integrate the base clusterings into a final clustering.
	 */
	protected Integrator integrator;
	
	/**
	 * List of objects used to measure diversity of the base clusterings.
	 */
	protected ArrayList<StabilityMeasure> diversityMeasures;
	
	/**
	 * List of objects used to measure accuracy of the base clusterings.
	 */
	protected ArrayList<ValidationIndex> baseAccuracyMeasures;

	/**
	 * Mean accuracy scores for the base clusterings as measured by the
	 * base accuracy indices.
	 */
	protected double[] baseAccuracy;
	
	/**
	 * When true, findClusters prints a dot every 20 base clusterings and a line before
	 * integrating.
	 */
	protected boolean debug = true;
	
	public EnsembleClusterer(Generator generator, Integrator integrator) {
		this.diversityMeasures = new ArrayList<StabilityMeasure>();
		this.baseAccuracyMeasures = new ArrayList<ValidationIndex>();
		
		this.generator = generator;
		this.integrator = integrator;
	}
	
	/**
	 * Wraps the sampling clusterer in a HardSamplingGenerator, which then supplies the base
	 * clusterings.
	 */
	public EnsembleClusterer(SamplingClusterer baseClusterer, Integrator integrator) {
		this(new HardSamplingGenerator(baseClusterer), integrator);
	}
	@Override
	public Clustering findClusters(Dataset dataset) throws ClusteringException {
		generator.init(dataset);
		integrator.init(dataset);
		for (StabilityMeasure measure : diversityMeasures) {
			measure.init(dataset);
		}
		// Sized from the list at call time, so accuracy indices must be added before findClusters
		// runs; each index gets its own vector of per-clustering scores.
		baseAccuracy = new double[baseAccuracyMeasures.size()];
		ResizableVector[] baseScores = new ResizableVector[baseAccuracy.length];
		for (int i = 0; i < baseAccuracy.length; i++) {
			baseScores[i] = new ResizableVector();
		}		
		
		int count = 0;
		while (generator.hasNext()) {
			try {
				Clustering clustering = generator.nextClustering();
				integrator.addClustering(clustering);
				for (StabilityMeasure measure : diversityMeasures) {
					measure.addClustering(clustering);
				}
				for (int i = 0; i < baseAccuracy.length; i++) {
					baseScores[i].add(
							baseAccuracyMeasures.get(i).validate(clustering));
				}
			} catch (IntegrationException e) {
				// IntegrationException extends ClusteringException, so it is caught first and
				// reported as an integration failure; any other exception, including one from the
				// generator, is printed and rewrapped as a generation failure.
				throw new ClusteringException("Failed to add base clustering "
						+ "to integrator: " + e);
			} catch (Exception e) {
				e.printStackTrace();
				throw new ClusteringException("Failed to generate base "
						+ "clustering: " + e);
			}
			count++;
			// For example, after 60 base clusterings three dots have been printed.
			if (debug && count % 20 == 0) {
				System.out.print(".");
			}			
		}
		if (debug) System.out.println();
		
		for (int i = 0; i < baseAccuracy.length; i++) {
			// Each entry becomes the mean of that index's scores over all base clusterings of this
			// run.
			baseAccuracy[i] = VectorStats.mean(baseScores[i]);
		}
		try {
			if (debug) System.out.println("Integrating...");
			return integrator.findClusters();
		} catch (IntegrationException e) {
			throw new ClusteringException("Failed to integrate base "
					+ "clusterings: " + e);
		}
		
	}

	public Generator getGenerator() {
		return generator;
	}

	public void setGenerator(Generator generator) {
		this.generator = generator;
	}

	public Integrator getIntegrator() {
		return integrator;
	}

	public void setIntegrator(Integrator integrator) {
		this.integrator = integrator;
	}

	public ArrayList<StabilityMeasure> getDiversityMeasures() {
		return diversityMeasures;
	}

	public ArrayList<ValidationIndex> getBaseAccuracyMeasures() {
		return baseAccuracyMeasures;
	}
	
	/**
	 * Only filled by findClusters; valIndex is the position of the index in the base accuracy
	 * measure list.
	 */
	public double getBaseAccuracy(int valIndex) {
		return baseAccuracy[valIndex];
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " (generator=" + generator 
				+ " integrator=" + integrator + ")";
	}	
	
}
