/*
 * Soft (fuzzy) clustering. A hard initial partition is turned into per-object membership weights.
 * The code then alternates centroid updates with membership updates until the mean weight change
 * per object falls below the convergence threshold, or until the iteration limit is reached.
 * findClusters chooses between two loops that share the same membership formula. One asks the
 * metric for each object-to-centroid distance. The other handles a compressed-row feature matrix
 * with cosine similarity and computes every dot product in one sweep over the stored entries. Both
 * loops write into the weights of the returned clustering, on which the centroid calculator is
 * also built.
 */
package ucd.mlg.clustering.partitional;

import java.util.Arrays;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.capability.SoftClusterer;
import ucd.mlg.clustering.partitional.util.FuzzyCentroidCalculator;
import ucd.mlg.clustering.util.AbstractMetricIterativeClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.metrics.similarity.CosineSimilarity;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Fuzzy k-means algorithm
 */
public class FuzzyCMeans extends AbstractMetricIterativeClusterer implements SoftClusterer {
	
	/**
	 * Default fuzzification level
	 */
	final static double DEFAULT_FUZZIFICATION = 2.0;
	
	/**
	 * Default convergence threshold
	 */
	final static double DEFAULT_CONVERGENCE_THRESHOLD = 1E-6;
	
	/**
	 * Fuzzification level
	 */
	protected double fuzzification;
	
	/**
	 * Convergence threshold
	 */
	protected double convergenceThreshold = DEFAULT_CONVERGENCE_THRESHOLD;
	
	public FuzzyCMeans(SimilarityMetric metric, int k, double fuzzification) {
		super(metric, k);
		this.fuzzification = fuzzification;
	}

	public FuzzyCMeans(SimilarityMetric metric, int k) {		
		this(metric, k, DEFAULT_FUZZIFICATION);
	}
	
	public FuzzyCMeans(SimilarityMetric metric) {
		this(metric, DEFAULT_K, DEFAULT_FUZZIFICATION);
	}
	
	public FuzzyCMeans(int k) {
		this(DataUtils.getDefaultSimilarityMetric(), k);
	}
	
	public FuzzyCMeans() {
		this(DEFAULT_K);
	}

	public SoftClustering findClusters(Dataset dataset) throws ClusteringException {
		
		checkK(dataset);
		
		SoftClustering clustering = ClusterUtils.toSoftClustering(initalizeClustering(dataset, getK()));
		// Rows are objects and columns are clusters, so L1-normalising each row makes an object's
		// starting memberships sum to 1.
		MatrixUtils.normalizeRowL1(clustering.getWeights());			
		Matrix featureMatrix = dataset.getFeatureObjectMatrix();
		
		//Use specialised sparse cosine iteration if available
		if(featureMatrix instanceof CompRowMatrix && metric instanceof CosineSimilarity) {
			sparseCosineIterativeAssignment((CompRowMatrix)featureMatrix, clustering);
		}
		//Otherwise use dense criteria
		else {
			denseIterativeAssignment(dataset, clustering);
		}
		
		return clustering;
	}
	
	/**
	 * Each pass recomputes fuzzy centroids, asks the metric for every object-to-centroid distance,
	 * and rewrites each object's row of weights from the ratios of its squared distances.
	 */
	protected void denseIterativeAssignment(Dataset dataset, SoftClustering clustering) throws ClusteringException {
		
		final int n = dataset.size();
		final int k = clustering.size();	
		final int maxIterations = getMaxIterations();
		
		int iteration;
		Matrix weights = clustering.getWeights();
		// Holds the previous pass's weights. It starts as zeros because the initial memberships
		// are never copied in, so the first pass's change is measured against zeros.
		DenseMatrix lastWeights = new DenseMatrix(n, k);
		
		//Centroid calculator
		FuzzyCentroidCalculator calc = new FuzzyCentroidCalculator(clustering, fuzzification);
		// This array is fetched once and read on each pass after calc.updateAll(), so distances
		// use centroids built from the previous pass's weights.
		DenseVector[] centroids = calc.getCentroids();
		
		// This exponent is applied to squared-distance ratios, which equals (d_i/d_j)^(2/(m-1)).
		// With the default m = 2 it is 1.
		final double powerFuzz = (1.0/(fuzzification-1.0));
		
		for(iteration = 1; iteration <= maxIterations; iteration++) {
			
			//Update centroids
			calc.updateAll();
			
			//No need to copy weights matrix on first iteration
			if(iteration > 1) lastWeights.set(weights);
			
			double[] squareDistance = new double[k];
			
			for(int obIndex = 0; obIndex < n; obIndex++) {
				
				Vector obj = dataset.getObject(obIndex);
				
				//Building squared distances
				for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
					double dist = metric.distance(obj, centroids[clusterIndex]);	
					squareDistance[clusterIndex] = dist*dist;
				}				
				
				for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
					
					// The start is just above 0. For m above 1, the term where clusterIndex2
					// equals clusterIndex adds 1, so each weight stays below 1. Example with m = 2
					// and squared distances {1, 4}: cluster 0 gets 1/(1+0.25) = 0.8 and cluster 1
					// gets 1/(4+1) = 0.2.
					double denom = 1e-14;
					
					for(int clusterIndex2 = 0; clusterIndex2 < k; clusterIndex2++) {
						// A zero divisor is handled in the branch below. If two centroids both sit
						// at distance 0, each of those clusters gets about 1/2 and the rest get 0.
						if(squareDistance[clusterIndex2] != 0) {
							denom += Math.pow(squareDistance[clusterIndex]/squareDistance[clusterIndex2], powerFuzz);
						}
						else {
							// The object sits on centroid clusterIndex2: weight 1 there, 0 elsewhere.
							denom += (squareDistance[clusterIndex] == 0) ? 1 : Double.POSITIVE_INFINITY;
						}
					}
										
					weights.set(obIndex, clusterIndex, 1.0/denom);
				}				
			}
			
			// Dividing the total by n gives the mean change per object, which is tested against
			// convergenceThreshold.
			double change = MatrixUtils.absDiff(weights, lastWeights) / n;
			
			//Break early on convergence
			if(change < convergenceThreshold) break;
		}
		
		// Iteration only exceeds maxIterations when no pass met the threshold.
		if(iteration > maxIterations) {
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		}
		
		// A break on pass t records t-1 iterations, while running out records maxIterations.
		dIterative.setLastIterationCount(iteration-1);
	}
	
	/**
	 * Same membership update as the dense loop. Here the feature matrix has features as rows and
	 * objects as columns, and cosine distances are built from dot products taken over stored
	 * non-zero entries only.
	 */
	protected void sparseCosineIterativeAssignment(CompRowMatrix featureMatrix, SoftClustering clustering) throws ClusteringException { 
		
		final int maxIterations = getMaxIterations();
		final double[] data = featureMatrix.getData();
		final int[] columnIndex = featureMatrix.getColumnIndices();
		final int[] rowPointer = featureMatrix.getRowPointers();
		
		final int n = featureMatrix.numColumns();
		final int numFeatures = featureMatrix.numRows();
		
		final int k = clustering.size();
		
		int iteration;
		Matrix weights = clustering.getWeights();
		DenseMatrix lastWeights = new DenseMatrix(n, k);
		
		//Centroid calculator
		FuzzyCentroidCalculator calc = new FuzzyCentroidCalculator(clustering, fuzzification);
		DenseVector[] centroids = calc.getCentroids();
		
		//Extract data arrays from centroids
		double[][] centroidData = new double[k][];	
		for(int i = 0; i < k; i++) {
			// Each centroid's backing array is taken once and read on every pass after
			// updateAll().
			centroidData[i] = centroids[i].getData();
		}
		
		//Cache centroid lengths
		double[] centroidLengths = new double[k];
		
		//Sparse product initialisation
		double[] sData = new double[n*k];
		
		final double powerFuzz = (1.0/(fuzzification-1.0));
		
		//Cache squared object (column) lengths
		double[] elementLengths = new double[n];
		// Squared length of each object, summed over its stored entries by column index. It is
		// computed once because the data never changes.
		for(int i = 0; i < data.length; i++) {
			elementLengths[columnIndex[i]] += data[i]*data[i];
		}
		
		for(iteration = 1; iteration <= maxIterations; iteration++) {
			
			//Update centroids
			calc.updateAll();
			
			//Clear product (dense)
			Arrays.fill(sData, 0);
			
			//Product of sparse data row with all dense centroid columns
			for(int r = 0; r < numFeatures; r++) {
				
				// Entries of feature row r sit at positions rowPointer[r] to rowPointer[r+1]-1,
				// and the loop below walks them from the end.
				int low = rowPointer[r];				
				int hi = rowPointer[r+1];
				
				while(--hi >= low) {
										
					int col = columnIndex[hi];
					
					for(int cen = 0; cen < k; cen++) {					
						sData[col+cen*n] += data[hi]*centroidData[cen][r];		
					}
				}
			}
			
			//Update squared centroid lengths
			for(int i = 0; i < k; i++) {
				// Recomputed on each pass because updateAll() changes the centroids.
				centroidLengths[i] = 0;	
				for(int j = 0; j < numFeatures; j++) {
					centroidLengths[i] += centroidData[i][j]*centroidData[i][j];
				}
			}
			
			//No need to copy weights matrix on first iteration
			if(iteration > 1) lastWeights.set(weights);
			
			double[] squareDistance = new double[k];
						
			for(int obIndex = 0; obIndex < n; obIndex++) {
								
				//Building distances
				for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
						
					// Product of the two squared lengths, whose square root is the cosine
					// denominator. If either vector is all zero, similarity stays 0, giving
					// distance 2.
					double denom = centroidLengths[clusterIndex]*elementLengths[obIndex];
					double sim = 0;
					if(denom != 0) sim = sData[obIndex+clusterIndex*n] / Math.sqrt(denom);
					
					// Example: similarity 0.5 gives distance 1 and squared distance 1, and
					// similarity -1 gives 4. Similarity 1 gives 0, which takes the zero-distance
					// branch below.
					double dist = 2*(1-sim);
					squareDistance[clusterIndex] = dist*dist;					
				}				
				
				for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
					
					double denom = 1e-14;
					
					for(int clusterIndex2 = 0; clusterIndex2 < k; clusterIndex2++) {
						if(squareDistance[clusterIndex2] != 0) {
							denom += Math.pow(squareDistance[clusterIndex]/squareDistance[clusterIndex2], powerFuzz);
						}
						else {
							// The object sits on centroid clusterIndex2: weight 1 there, 0 elsewhere.
							denom += (squareDistance[clusterIndex] == 0) ? 1 : Double.POSITIVE_INFINITY;
						}
					}
										
					weights.set(obIndex, clusterIndex, 1.0/denom);
				}				
			}
			
			double change = MatrixUtils.absDiff(weights, lastWeights) / n;
			
			//Break early on convergence
			if(change < convergenceThreshold) break;
		}
		
		if(iteration > maxIterations) {
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		}
		
		dIterative.setLastIterationCount(iteration-1);
	}
	
	/**
	 * Gets the fuzzification level <i>m</i>
	 * @return the fuzzification level
	 */
	public double getFuzzification() {
		return fuzzification;
	}
	
	/**
	 * Sets the fuzzification level <i>m</i>
	 * @param level the fuzzification level
	 */
	public void setFuzzification(double level) {
		// Levels of 1 or below are rejected. The constructors store their value without
		// this check.
		if(level <= 1) throw new IllegalArgumentException("Invalid fuzzification level " + level);
		this.fuzzification = level;
	}
	
	/**
	 * Gets the convergence threshold for the algorithm
	 * @return the convergence threshold
	 */
	public double getConvergenceThreshold() {
		return convergenceThreshold;
	}
	
	/**
	 * Sets the convergence threshold for the algorithm
	 * @param convergenceThreshold the convergence threshold
	 */
	public void setConvergenceThreshold(double convergenceThreshold) {
		this.convergenceThreshold = convergenceThreshold;
	}
	
	public String toString() {
		String strInit = getInitStrategy() == null ? "default" : getInitStrategy().toString();
		// Prints init=default when no initialisation strategy is set, and m with two decimals,
		// e.g. m=2.00.
		return String.format("%s (k=%d m=%.2f metric=%s maxIters=%d init=%s)", getClass().getSimpleName(), getK(), getFuzzification(), getMetric().toString(), getMaxIterations(), strInit);
	}
}
