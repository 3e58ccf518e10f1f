package ucd.mlg.validation.external.util;

import ucd.mlg.clustering.HardClustering;

/**
 * Compares a hard clustering with a partition into classes.
 */
public class PartitionComparison {

	protected HardClustering clustering;

	protected HardClustering classes;

	public PartitionComparison(HardClustering clustering, HardClustering classes) {
		this.clustering = clustering;
		this.classes = classes;
	}

	/**
	 * @return clusters x classes table of shared object counts; unassigned objects are skipped
	 */
	public int[][] getConfusionTable() {
		int[][] table = new int[clustering.size()][classes.size()];
		int[] m1 = clustering.getMembership();
		int[] m2 = classes.getMembership();
		for (int i = 0; i < m1.length; i++) {
			if (m1[i] >= 0 && m2[i] >= 0) {
				table[m1[i]][m2[i]]++;
			}
		}
		return table;
	}
}
