package ucd.mlg.metrics.util;

import java.util.ArrayList;
import java.util.Arrays;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.math.Functions;
import ucd.mlg.matrix.BinaryVector;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.cluster.InterClusterMetric;
import ucd.mlg.metrics.cluster.IntraClusterMetric;
import ucd.mlg.metrics.cluster.Linkage;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Static helpers that fill matrices with similarities or distances between vectors, matrix rows or
 * columns, clusters, and objects versus clusters.
 */
public class MetricUtils {
	/**
	 * Private so the class is never instantiated.
	 */
	private MetricUtils(){}
	
	/**
	 * Calculate a {@link no.uib.cipr.matrix.DenseMatrix} filled with the similarities of the {@link no.uib.cipr.matrix.Vector}s
	 * in v1 compared to the {@link no.uib.cipr.matrix.Vector}s in v2.
	 * <p>
	 * @param v1 left Vector
	 * @param v2 right Vector
	 * @param metric The metric used to calculate the similarity
	 * @return A DenseMatrix with k1 rows and k2 columns
	 */
	public static DenseMatrix calcSimilarities( Vector[] v1, Vector[] v2, SimilarityMetric metric) {

		int k1 = v1.length;
		int k2 = v2.length;
		
		DenseMatrix S = new DenseMatrix( k1, k2 );

		// Every pair is computed, even when v1 and v2 are the same array. metric.similarity is
		// called k1 * k2 times and no symmetry is assumed.
		for ( int row = 0; row < k1; row++ ) {
			for ( int col = 0; col < k2; col++ ) {
				S.set(row, col, metric.similarity(v1[row], v2[col]));
			}
		}
		
		return S;
	}

	/**
	 * Calculate a {@link no.uib.cipr.matrix.DenseMatrix} filled with the distances of the {@link no.uib.cipr.matrix.Vector}s
	 * in v1 compared to the {@link no.uib.cipr.matrix.Vector}s in v2.
	 * <p>
	 * @param v1 left Vector
	 * @param v2 right Vector
	 * @param metric The metric used to calculate the distance
	 * @return A DenseMatrix with k1 rows and k2 columns
	 */

	public static DenseMatrix calcDistances( Vector[] v1, Vector[] v2, SimilarityMetric metric) {

		int k1 = v1.length;
		int k2 = v2.length;
		
		DenseMatrix D = new DenseMatrix( k1, k2 );

		for ( int row = 0; row < k1; row++ ) {
			for ( int col = 0; col < k2; col++ ) {
				// Uses metric.distance directly rather than deriving it from the similarity.
				D.set( row, col, metric.distance( v1[row], v2[col] ) );
			}
		}
		
		return D;
	}
	/**
	 * Calculate a {@link no.uib.cipr.matrix.DenseMatrix} filled with the similarities of the {@link no.uib.cipr.matrix.Vector}s
	 * in A compared to the {@link no.uib.cipr.matrix.Vector}s in B, comparing them row-wise.
	 * <p>
	 * @param A left Matrix
	 * @param B right Matrix
	 * @param metric The metric used to calculate the similarity
	 * @return A {@link no.uib.cipr.matrix.DenseMatrix} with A.numRow() rows and B.numRows() columns
	 */
	public static DenseMatrix calcRowSimilarities( Matrix A, Matrix B, SimilarityMetric metric ) {
		
		int cols = A.numColumns();
		// Only the column counts must match; A and B may have different row counts.
		if(cols != B.numColumns()) {
			throw new IndexOutOfBoundsException("Cannot calculate row similarities between matrices with different number of columns");
		}
		int k1 = A.numRows();
		int k2 = B.numRows();
		DenseMatrix S = new DenseMatrix( k1, k2 );
		
		for(int rowA = 0; rowA < k1; rowA++) {
			// A's row view is taken once per outer iteration, B's once per cell.
			Vector va = MatrixUtils.viewRow( A, rowA );
			for(int rowB = 0; rowB < k2; rowB++)
				S.set( rowA, rowB, metric.similarity(va, MatrixUtils.viewRow( B, rowB )));
		}
		
		return S;
	}
	
	/**
	 * Calculate a {@link no.uib.cipr.matrix.DenseMatrix} filled with the distances of the {@link no.uib.cipr.matrix.Vector}s
	 * in A compared to the {@link no.uib.cipr.matrix.Vector}s in B, comparing them row-wise.
	 * <p>
	 * @param A left Matrix
	 * @param B right Matrix
	 * @param metric The metric used to calculate the distance
	 * @return A {@link no.uib.cipr.matrix.DenseMatrix} with A.numRow() rows and B.numRows() columns
	 */
	public static DenseMatrix calcRowDistances( Matrix A, Matrix B, SimilarityMetric metric ) {
		
		int cols = A.numColumns();
		if(cols != B.numColumns()) {
			throw new IndexOutOfBoundsException("Cannot calculate row distances between matrices with different number of columns");
		}
		
		int k1 = A.numRows();
		int k2 = B.numRows();
		
		DenseMatrix D = new DenseMatrix( k1, k2 );
		
		for(int rowA = 0; rowA < k1; rowA++) {
			Vector va = MatrixUtils.viewRow( A, rowA);
			
			for(int rowB = 0; rowB < k2; rowB++){
				D.set( rowA, rowB, metric.distance(va, MatrixUtils.viewRow( B, rowB )));
				}
		}
		
		return D;
	}
	
	/**
	 * Calculate a {@link no.uib.cipr.matrix.DenseMatrix} filled with the similarities of the {@link no.uib.cipr.matrix.Vector}s
	 * in A compared to the {@link no.uib.cipr.matrix.Vector}s in B, comparing them column-wise.
	 * <p>
	 * @param A left Matrix
	 * @param B right Matrix
	 * @param metric The metric used to calculate the similarity
	 * @return A {@link no.uib.cipr.matrix.DenseMatrix} with A.numColumns() rows and B.numColumns() columns
	 */
	public static DenseMatrix calcColumnSimilarities( Matrix A, Matrix B, SimilarityMetric metric ) {
		
		int rows = A.numRows();
		// Only the row counts must match; A and B may have different column counts.
		if(rows != B.numRows()) {
			throw new IndexOutOfBoundsException("Cannot calculate column similarities between matrices with different number of rows");
		}
		
		int k1 = A.numColumns();
		int k2 = B.numColumns();
		
		DenseMatrix S = new DenseMatrix( k1, k2 );
		
		for(int colA = 0; colA < k1; colA++) {
			Vector va = MatrixUtils.viewColumn( A, colA );
			
			for(int colB = 0; colB < k2; colB++)
				S.set( colA, colB, metric.similarity(va, MatrixUtils.viewColumn( B, colB )));
		}
		
		return S;
	}
	
	/**
	 * Calculate a {@link no.uib.cipr.matrix.DenseMatrix} filled with the distances of the {@link no.uib.cipr.matrix.Vector}s
	 * in A compared to the {@link no.uib.cipr.matrix.Vector}s in B, comparing them column-wise.
	 * <p>
	 * @param A left Matrix
	 * @param B right Matrix
	 * @param metric The metric used to calculate the distance
	 * @return A {@link no.uib.cipr.matrix.DenseMatrix} with A.numColumns() rows and B.numColumns() columns
	 */
	public static DenseMatrix calcColumnDistances( Matrix A, Matrix B, SimilarityMetric metric ) {
		
		int rows = A.numRows();
		if(rows != B.numRows()) {
			throw new IndexOutOfBoundsException("Cannot calculate column distances between matrices with different number of rows");
		}
		
		int k1 = A.numColumns();
		int k2 = B.numColumns();
		
		DenseMatrix D = new DenseMatrix( k1, k2 );
		
		for(int colA = 0; colA < k1; colA++) {
			Vector va = MatrixUtils.viewColumn( A, colA);
			
			for(int colB = 0; colB < k2; colB++){
				D.set( colA, colB, metric.distance(va, MatrixUtils.viewColumn( B, colB )));
				}
		}
		
		return D;
	}
	
	/**
	 * Calculates a contingency table like
	 * <table border="2">
	 * <tr> <td></td> <td>v1=No</td> <td>v1=Yes</td> </tr>
	 * <tr> <td>v2=No</td> <td>0</td> <td>2</td> </tr>
	 * <tr> <td>v2=Yes</td> <td>1</td> <td>3</td> </tr>
	 * </table>
	 * given two BinaryVector objects.
	 * 
	 * @param v1 the left BinaryVector
	 * @param v2 the right BinaryVector
	 * 
	 * @return the number of co-occurences in the order [0,1,2,3] as described in the table
	 */
	public static int[] calcContingency( BinaryVector v1, BinaryVector v2 ) {
		int size = v1.size();
		// The vectors must have equal size; the four table entries then sum to size.
		if( size != v2.size() ) {
			throw new IndexOutOfBoundsException("Cannot calculate contingency between vectors with different number of rows");
		}
		
		// The slot index is 2 * v1 + v2, with true as 1. For example, v1 = [1, 1, 0] and v2 = [1,
		// 0, 0] give [1, 0, 1, 1].
		int[] table = new int[4];
		
		for(int i = 0; i < size; i++){
			boolean value1 = v1.getBool(i);
			boolean value2 = v2.getBool(i);
			
			if( !value1 && !value2)
				table[0]++;
			else if( !value1  && value2 )
				table[1]++;
			else if( value1 && !value2 )
				table[2]++;
			else
				table[3]++;				
		}
		return table;
	}

	/**
	 * Returns the intra distances for each cluster, using the intra-Metric/Similarity
	 * passed in as argument.
	 *
	 * @param clustering the clustering to use
	 * @param intraMetric the IntraClusterMetric to use
	 * @return The distances of the clusters as double array, one for each cluster.
	 */
	public static double[] intraClusterDiameters(HardClustering clustering,
	                                       IntraClusterMetric intraMetric) {
		return intraClusterDiameters( ClusterUtils.toLists(clustering), intraMetric );
	}
	
	/**
	 * Returns the intra distances for each cluster, using the intra-Metric/Similarity
	 * passed in as argument.
	 *
	 * @param clusters the clusters to use
	 * @param intraMetric the IntraClusterMetric to use
	 * @return The distances of the clusters as double array, one for each cluster.
	 */
	public static double[] intraClusterDiameters(ArrayList<Integer>[] clusters,
	                                      IntraClusterMetric intraMetric) {
		
		int k = clusters.length;
		double[] intraDistances = new double[k];
		
		for ( int clusterIndex = 0; clusterIndex < k; clusterIndex++ ) {
        
			// Result i belongs to clusters[i], and the metric's convention is checked on every
			// iteration. A converted value of exactly -1 divides by zero and yields Infinity, as
			// doubles do, not an exception.
			intraDistances[clusterIndex] = intraMetric.evaluate(clusters[clusterIndex]);
			// turn a similarity value into a distance
			if(intraMetric.isSimilarity())
				intraDistances[clusterIndex] = 1 / (1 + intraDistances[clusterIndex]);
		}

		return intraDistances;
	}
	
	/**
	 * Returns the intra cohesions for each cluster; distance values are transformed into similarities.
	 *
	 * @param clustering the clustering to use
	 * @param intraMetric the IntraClusterMetric to use
	 * @return The cohesions of the clusters as double array, one for each cluster.
	 */
	public static double[] intraClusterCohesions(HardClustering clustering, IntraClusterMetric intraMetric) {
		return intraClusterCohesions(ClusterUtils.toLists(clustering), intraMetric);
	}
	
	/**
	 * Returns the intra cohesions for each cluster; distance values are transformed into similarities.
	 *
	 * @param clusters the clusters to use
	 * @param intraMetric the IntraClusterMetric to use
	 * @return The cohesions of the clusters as double array, one for each cluster.
	 */
	
	public static double[] intraClusterCohesions(ArrayList<Integer>[] clusters, IntraClusterMetric intraMetric) {
		
		int k = clusters.length;
		double[] intraCohesions = new double[k];
		
		for ( int clusterIndex = 0; clusterIndex < k; clusterIndex++ ) {
			intraCohesions[clusterIndex] = intraMetric.evaluate( clusters[clusterIndex] );
			// Only distance values are converted, with the same 1 / (1 + x) form used for
			// diameters; x = -1 yields Infinity.
			if ( !intraMetric.isSimilarity() )
				intraCohesions[clusterIndex] = 1 / (1 + intraCohesions[clusterIndex]);
		}
		
		return intraCohesions;
	}
	
	/**
	 * Calculates a similarity matrix between each cluster and
	 * each other cluster.
	 *
	 * @param clustering the clustering to use
	 * @param interMetric the InterClusterMetric to use
	 * @return Similarity matrix between clusters. A single cluster shows index==index.
	 */
	public static DensePairwiseMatrix buildClusterSimilarityMatrix(HardClustering clustering,
	                                                         InterClusterMetric interMetric) {
		return buildClusterSimilarityMatrix( ClusterUtils.toLists( clustering ), interMetric );
	}

	/**
	 * Calculates a similarity matrix between each cluster and
	 * each other cluster.
	 *
	 * @param clusters the clusters to use
	 * @param interMetric the InterClusterMetric to use
	 * @return Similarity matrix between clusters. A single cluster shows index==index.
	 */
	public static DensePairwiseMatrix buildClusterSimilarityMatrix(ArrayList<Integer>[] clusters, InterClusterMetric interMetric) {

		int k = clusters.length;
	
		DensePairwiseMatrix C = new DensePairwiseMatrix( k );
		
		for ( int clusterIndex1 = 0; clusterIndex1 < k; clusterIndex1++ ) {
			// Starts at clusterIndex1, so each cluster is also compared with itself and only the
			// upper triangle is set. The metric runs k(k+1)/2 times, e.g. 6 for k = 3.
			for ( int clusterIndex2 = clusterIndex1; clusterIndex2 < k; clusterIndex2++ ) {
				
				double eval = interMetric.evaluate( clusters[clusterIndex1], clusters[clusterIndex2] );
				
				if(!interMetric.isSimilarity())
					eval = 1 / (1 + eval);
				C.set( clusterIndex1, clusterIndex2, eval );
			}
		}
		return C;
	}

	
	/**
	 * Calculates a distance matrix between each cluster and
	 * each other cluster.
	 *
	 * @param clustering the clustering to use
	 * @param interMetric the InterClusterMetric to use
	 * @return Distance matrix between clusters. A single cluster shows index==index.
	 */
	public static DensePairwiseMatrix buildClusterDistanceMatrix( HardClustering clustering, InterClusterMetric interMetric ) {
		return buildClusterDistanceMatrix( ClusterUtils.toLists( clustering ), interMetric );
	}

	/**
	 * Calculates a distance matrix between each cluster and
	 * each other cluster.
	 *
	 * @param clusters the clusters to use
	 * @param interMetric the InterClusterMetric to use
	 * @return Distance matrix between clusters. A single cluster shows index==index.
	 */
	public static DensePairwiseMatrix buildClusterDistanceMatrix( ArrayList<Integer>[] clusters, InterClusterMetric interMetric) {

		int k = clusters.length;

		DensePairwiseMatrix C = new DensePairwiseMatrix( k );
		
		for ( int clusterIndex1 = 0; clusterIndex1 < k; clusterIndex1++ ) {
			for ( int clusterIndex2 = clusterIndex1; clusterIndex2 < k; clusterIndex2++ ) {
				
				double eval = interMetric.evaluate( clusters[clusterIndex1], clusters[clusterIndex2] );
				// Converted only when the metric yields similarities, mirroring
				// buildClusterSimilarityMatrix.
				if(interMetric.isSimilarity())
					eval = 1 / (1 + eval);
				
				C.set( clusterIndex1, clusterIndex2, eval );
			}
		}
		
		return C;
	}

	
	/**
	 * Build the similarity between each object and each cluster in this clustering<br/>
	 * The resulting matrix holds the n objects (or instances) in its n rows and every row holds a list of the
	 * similarities to all k clusters in its k columns. Average linkage is used.
	 * <p/>
	 *
	 * @param clustering a clustering.
	 * @param similarities a PairwiseMatrix with the similarities between the objects.
	 * @return A new (n x k)-Matrix with the measurements of each instance to all clusters in this clustering.
	 */
	public static DenseMatrix buildObjectClusterSimilarityMatrix( HardClustering clustering, 
	                                                         PairwiseMatrix similarities ) {
		return buildObjectClusterSimilarityMatrix(clustering, similarities, Linkage.AVERAGE, false, false);
	}

	
	/**
	 * Build the similarity between each object and each cluster in this clustering<br/>
	 * The resulting matrix holds the n objects (or instances) in its n rows and every row holds a list of the
	 * similarities to all k clusters in its k columns.
	 * <p/>
	 * The calculation of the similarity of an object to a cluster depends on which {@link Linkage} criteria is
	 * applied. For the average method the sum of similarities between the object and the objects in the cluster
	 * is divided by the number of pairs counted; for single linkage the maximum and for complete linkage the
	 * minimum similarity between the object and the objects of the cluster is taken.
	 *
	 * @param clustering a clustering.
	 * @param similarities a PairwiseMatrix with the similarities between the objects.
	 * @param linkage the criteria with which to evaluate the similarity.
	 * @param ignoreUnclustered Whether to ignore items not assigned to any cluster
	 * @param includeSelfSim Whether to include the similarity of an object to itself when summing or calculating max/min.
	 * Default is <code>false</code>
	 * @return A new (n x k)-Matrix with the measurements of each instance to all clusters in this clustering.
	 */
	public static DenseMatrix buildObjectClusterSimilarityMatrix(
							HardClustering clustering, 
							PairwiseMatrix similarities, 
							Linkage linkage, 
							boolean ignoreUnclustered,
							boolean includeSelfSim) {

		int[] membership = clustering.getMembership();
		int n = membership.length;
		int k = clustering.size();
		DenseMatrix M = new DenseMatrix( n, k );
		// This is M's backing array in column-major order: cell (object i, cluster c) is data[i +
		// c * n], and writes go straight into M.
		double[] data = M.getData();
		DenseMatrix N = null;

		if( linkage == Linkage.SINGLE ) {
			// SINGLE keeps a running maximum, so cells start at the lowest finite double. A cell
			// with no counted pair keeps that value, e.g. an object alone in its cluster without
			// includeSelfSim.
			Arrays.fill( data, -Double.MAX_VALUE ); // shouldn't matter if they remain there, but still..
		}
		else if( linkage == Linkage.COMPLETE ){
			// COMPLETE keeps a running minimum; cells with no counted pair keep Double.MAX_VALUE.
			Arrays.fill(data, Double.MAX_VALUE);
		}
		else if( linkage == Linkage.AVERAGE ) {
			// Only AVERAGE needs pair counts; data then accumulates plain sums from 0.
			N = new DenseMatrix( n, k );
		}

		for ( int obIndex1 = 0; obIndex1 < n; obIndex1++ ) {
			int clusterIndex1 = membership[obIndex1];
			// Without ignoreUnclustered, an unclustered object still gets a row of similarities to
			// the clusters but never adds to any cluster column.
			if( clusterIndex1 == -1 && ignoreUnclustered )
				continue;
			
			// Each unordered pair is visited once and updates both directions. With
			// includeSelfSim, the pair (i, i) updates cell (i, cluster(i)) once.
			int offset = ( includeSelfSim ? obIndex1 : obIndex1+1 );
			
			for ( int obIndex2 = offset; obIndex2 < n; obIndex2++ ) {
				int clusterIndex2 = membership[obIndex2];
				if( clusterIndex2 == -1 && ignoreUnclustered )
					continue;
				// Only entries with obIndex2 >= obIndex1 are read, and each serves both
				// directions, so the matrix is treated as symmetric.
				double sim = similarities.get( obIndex1, obIndex2 );
				
				// Inside this switch, continue moves to the next obIndex2 and bypasses the
				// summation below; break falls through to it.
				switch (linkage) {
					case SINGLE:
						if ( clusterIndex2 != -1) 
							data[obIndex1 + clusterIndex2 * n] = Math.max( data[obIndex1 + clusterIndex2 * n], sim );

						if ( clusterIndex1 != -1) 
							data[obIndex2 + clusterIndex1 * n] = Math.max( data[obIndex2 + clusterIndex1 * n], sim );
						
						continue;

					case COMPLETE:
						if ( clusterIndex2 != -1 ) 
							data[obIndex1 + clusterIndex2 * n] = Math.min( data[obIndex1 + clusterIndex2 * n], sim );

						if ( clusterIndex1 != -1 ) 
							data[obIndex2 + clusterIndex1 * n] = Math.min( data[obIndex2 + clusterIndex1 * n], sim );

						continue;

					case AVERAGE:
						// Counts use the same -1 checks as the sums below, so each count matches
						// its sum.
						if ( clusterIndex2 != -1 ) 
							N.add( obIndex1, clusterIndex2, 1 );

						if ( clusterIndex1 != -1 && obIndex2 != obIndex1 ) 
							N.add( obIndex2, clusterIndex1, 1 );

						break;
					default:
						// Any other linkage gets plain sums with no counts, so M holds totals.
						break;
				}

				if ( clusterIndex2 != -1 ) 
					data[obIndex1 + clusterIndex2 * n] += sim;

				if ( clusterIndex1 != -1 && obIndex2 != obIndex1 ) 
					data[obIndex2 + clusterIndex1 * n] += sim;
			}
		}

		if ( N != null ) { // divide through number counted if average
			// For example, an object with similarities 0.2 and 0.6 to the two members of a cluster
			// gets 0.8 / 2 = 0.4. Cells with a count of 0 reach Functions.safeDiv with a zero
			// divisor.
			MatrixUtils.assign( M, N, Functions.safeDiv );
		}

		return M;
	}

	/**
	 * Calls {@link MetricUtils#buildObjectClusterDistanceMatrix(HardClustering, PairwiseMatrix, Linkage) buildObjectClusterDistanceMatrix} 
	 * using {@link Linkage#AVERAGE group-average linkage criterion} by default.
	 * 
	 * @param clustering a clustering.
	 * @param distances a PairwiseMatrix with the distance matrix of the data.
	 * @return A new (n x k)-Matrix with the measurements of each instance to all clusters in this clustering.
	 */
	public static DenseMatrix buildObjectClusterDistanceMatrix(HardClustering clustering, PairwiseMatrix distances) {
		return buildObjectClusterDistanceMatrix(clustering, distances, Linkage.AVERAGE);
	}
	
	/**
	 * Build the distance between each object and each cluster in this clustering<br/>
	 * The resulting matrix holds the n objects (or instances) in its n rows and every row holds a list of the
	 * distances to all k clusters in its k columns. Unclustered objects are ignored.
	 * <p/>
	 * The calculation of the distance of an object to a cluster depends on which {@link Linkage} criteria is
	 * applied. For the average method the sum of distances between the object and the objects in the cluster
	 * is divided by the number of pairs counted; for single linkage the minimum and for complete linkage the
	 * maximum distance between the object and the objects of the cluster is taken.
	 *
	 * @param clustering a clustering.
	 * @param distances a PairwiseMatrix with the distances between the objects.
	 * @param linkage the criteria with which to evaluate the distance.
	 * @return A new (n x k)-Matrix with the measurements of each instance to all clusters in this clustering.
	 */
	public static DenseMatrix buildObjectClusterDistanceMatrix(HardClustering clustering, PairwiseMatrix distances, Linkage linkage) {
	
		int[] membership = clustering.getMembership();
		int n = membership.length;
		int k = clustering.size();
		DenseMatrix M = new DenseMatrix( n, k );
		double[] data = M.getData();
		DenseMatrix N = null;

		if( linkage == Linkage.SINGLE ) {
			Arrays.fill( data, Double.MAX_VALUE ); // shouldn't matter if they remain there, but still..
		}
		else if( linkage == Linkage.COMPLETE ){
			// COMPLETE keeps a running maximum distance, starting at the lowest finite double.
			Arrays.fill(data, -Double.MAX_VALUE);
		}
		else if( linkage == Linkage.AVERAGE ) {
			// Only AVERAGE needs pair counts; data accumulates plain sums from 0.
			N = new DenseMatrix( n, k );
		}

		for ( int obIndex1 = 0; obIndex1 < n; obIndex1++ ) {
			int clusterIndex1 = membership[obIndex1];
			// Unclustered objects are always skipped. Their rows keep the initial fill:
			// Double.MAX_VALUE for SINGLE, -Double.MAX_VALUE for COMPLETE, and a 0 sum with a 0
			// count for AVERAGE.
			if( clusterIndex1 == -1 )
				continue;
			
			// Starts at obIndex1, so each object's distance to itself is always included, once in
			// both sum and count under AVERAGE. Under SINGLE, a self-distance of 0 makes that cell 0.
			for ( int obIndex2 = obIndex1; obIndex2 < n; obIndex2++ ) {
				int clusterIndex2 = membership[obIndex2];
				if( clusterIndex2 == -1 )
					continue;
								
				// Only the upper triangle is read, and each value is used for both directions.
				double dist = distances.get( obIndex1, obIndex2 );
				
				// As above, continue skips the summation below; only AVERAGE and other linkages
				// reach it.
				switch (linkage) {
					case SINGLE:
						data[obIndex1 + clusterIndex2 * n] = Math.min( data[obIndex1 + clusterIndex2 * n], dist );
						data[obIndex2 + clusterIndex1 * n] = Math.min( data[obIndex2 + clusterIndex1 * n], dist );

						continue;

					case COMPLETE:
						data[obIndex1 + clusterIndex2 * n] = Math.max( data[obIndex1 + clusterIndex2 * n], dist );
						data[obIndex2 + clusterIndex1 * n] = Math.max( data[obIndex2 + clusterIndex1 * n], dist );

						continue;

					case AVERAGE:
						N.add( obIndex1, clusterIndex2, 1 );
						if ( obIndex2 != obIndex1 )
							N.add( obIndex2, clusterIndex1, 1 );

						break;
					default:
						break;
				}

				data[obIndex1 + clusterIndex2 * n] += dist;
				if ( obIndex2 != obIndex1 )
					data[obIndex2 + clusterIndex1 * n] += dist;
			}
		}

		if ( N != null ) { // divide through number counted if average
			// Cells whose count is 0, such as unclustered rows, reach Functions.safeDiv with a
			// zero divisor.
			MatrixUtils.assign( M, N, Functions.safeDiv );
		}

		return M;
	}

}
