package ucd.mlg.metrics.similarity;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.PairwiseMatrix;

/**
 * Calculates the similarity or distance between two vectors or a dataset 
 * and a vector. This interface encompasses similarity measures such as 
 * Pearson correlation, cosine similarity, Euclidean distance and the 
 * Spearman rank correlation.
 * 
 *
 */
public interface SimilarityMetric 
{

	/** 
	 * Calculates the distance between two vectors. 
	 * 
	 * @param x The first vector for comparison.
	 * @param y The second vector for comparison.
	 * 
	 * @return A distance between the two vectors.
	 * 
	 */
	public double distance(Vector x, Vector y);
	
	
	/** 
	 * Calculates the similarity between two vectors. 
	 * 
	 * @param x The first vector for comparison.
	 * @param y The second vector for comparison.
	 * 
	 * @return A similarity between the two vectors.
	 * 
	 */
	public double similarity(Vector x, Vector y);
	
	/** 
	 * Calculates the distances between vectors and a reference vector. 
	 * 
	 * @param dataset The dataset of vectors for comparison. A 
	 * distance is calculated between each vector and <code>x</code>.
	 * 
	 * @return An array of distances, 
	 * <code>double[0..(dataset.size()-1)]</code>.
	 * 
	 */
	public double[] distance(Dataset dataset, Vector x);
	
	
	/** 
	 * Calculates the similarities between vectors and a reference 
	 * vector. 
	 * 
	 * @param dataset The dataset of vectors for comparison. A 
	 * similarity is calculated between each vector and <code>x</code>.
	 * 
	 * @return An array of similarities, 
	 * <code>double[0..(dataset.size()-1)]</code>.
	 * 
	 */
	public double[] similarity(Dataset dataset, Vector x);
	
	/**
	 * Calculates a distance matrix between vectors. 
	 * 
	 * @param dataset The dataset of vectors for comparison.
	 * 
	 * @return A distance matrix, of size 
	 * <code>dataset.size()*dataset.size()</code>.
	 * 
	 */
	public PairwiseMatrix buildDistanceMatrix(Dataset dataset);
	
	/**
	 * Calculates a similarity matrix between vectors. 
	 * 
	 * @param dataset The dataset of vectors for comparison.
	 * 
	 * @return A similarity matrix, of size 
	 * <code>dataset.size()*dataset.size()</code>.
	 * 
	 */
	public PairwiseMatrix buildSimilarityMatrix(Dataset dataset);

}
