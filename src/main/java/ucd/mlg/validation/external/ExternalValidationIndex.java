package ucd.mlg.validation.external;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.validation.ValidationException;
import ucd.mlg.validation.ValidationIndex;
import ucd.mlg.validation.agreement.ClusteringAgreement;
import ucd.mlg.validation.external.util.PartitionComparison;

/**
 * An index that compares two partitions of the same objects through their contingency table.
 * Unassigned objects (label -1 in either partition) are left out of the table.
 */
public abstract class ExternalValidationIndex implements ClusteringAgreement, ValidationIndex {

	/**
	 * Compare two partitions given as membership arrays.
	 * 
	 * @param k1 number of clusters in the first partition
	 * @param m1 cluster index of each object in the first partition, or -1
	 * @param k2 number of clusters in the second partition
	 * @param m2 cluster index of each object in the second partition, or -1
	 */
	public double compare(int k1, int[] m1, int k2, int[] m2) throws ValidationException {
		if (m1.length != m2.length) {
			throw new ValidationException("Cannot compare partitions of different sizes: " + m1.length + "!=" + m2.length);
		}
		int[][] table = new int[k1][k2];
		for (int obIndex = 0; obIndex < m1.length; obIndex++) {
			if (m1[obIndex] >= 0 && m2[obIndex] >= 0) {
				table[m1[obIndex]][m2[obIndex]]++;
			}
		}
		return compare(table);
	}

	/**
	 * Compare two clusterings of the same dataset; soft clusterings are hardened first.
	 */
	public double compare(Clustering c1, Clustering c2) throws ValidationException {
		return compare(new PartitionComparison(ClusterUtils.toHardClustering(c1), 
				ClusterUtils.toHardClustering(c2)).getConfusionTable());
	}

	/**
	 * Compare a clustering with the natural classes of its dataset.
	 */
	public double validate(Clustering clustering) throws ValidationException {
		Clustering classes = clustering.getDataset().getNaturalClasses();
		if (classes == null) {
			throw new ValidationException("Dataset has no natural classes");
		}
		return compare(clustering, classes);
	}

	/**
	 * @param table contingency table: rows are the clusters of the first partition, columns those of the second
	 */
	protected abstract double compare(int[][] table) throws ValidationException;
}
