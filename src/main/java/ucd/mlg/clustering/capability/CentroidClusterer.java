/*
 * Marks a clusterer that exposes its cluster centroids as an array of dense vectors.
 */
package ucd.mlg.clustering.capability;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.Clusterer;

public interface CentroidClusterer extends Clusterer {

	public DenseVector[] getCentroids();
}
