package ucd.mlg.clustering.ensemble.util;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.matrix.MatrixUtils;

/**
 * Matrix for consensus matrices based on the cumulative voting scheme. Voting is done
 * based on the <em>conditional</em> membership probability of each object to a cluster
 * given each clustering. The consensus partition is determined based on the probability
 * of each object being in each of the target clusters.
 *
 */
public class CumulativeVotingMatrix
{
	protected boolean normalizeRows;
	protected boolean incremental;
	
	protected int n;
	protected DenseMatrix U0;
	protected DenseMatrix P;
	protected double overallSum;
	protected int clusteringCount;
	
	public CumulativeVotingMatrix(Dataset ds, boolean normalizeRows, boolean incremental)
	{
		this.normalizeRows = normalizeRows;
		this.incremental = incremental;
		n = ds.size();
	}
	public void add(Clustering part)
	{
		add(ClusterUtils.toHardClustering(part));
	}
	public void add(HardClustering clt)
	{
		DenseMatrix V = ClusterUtils.buildPartitionMatrix(clt);
		// The partition matrix must have one row per dataset object.
		if(V.numRows() != n)
			throw new IndexOutOfBoundsException("Invalid number of rows in partition matrix");
		int ki = V.numColumns();
		DenseMatrix Ui = new DenseMatrix(ki, n);
		V.transpose(Ui);
		
		// The first clustering becomes the reference U0. Its cluster count fixes the rows of P, so
		// every later clustering is mapped onto those clusters.
		if(P == null)
		{
			U0 = Ui.copy();
			P = new DenseMatrix(ki, n);
			P.add(U0);
			overallSum += MatrixStats.sum(U0);
			clusteringCount++;
		}
		else
		{
			if(incremental)
			{
				// In incremental mode the reference is replaced by the average of the votes so
				// far, P / clusteringCount.
				U0.set(P);
				U0.scale(1.0 / clusteringCount);
			}
			
			// W0i (reference clusters x ki) holds the overlap U0 * Ui^T between reference clusters
			// and the new clusters. With normalizeRows, each new cluster's row is first scaled to
			// sum to 1.
			DenseMatrix W0i = new DenseMatrix(U0.numRows(), ki);
			if(normalizeRows)
			{
				DenseMatrix NUi = Ui.copy();
				MatrixUtils.normalizeRowL1(NUi);
				U0.transBmult(NUi, W0i);
			} else
				U0.transBmult(Ui, W0i);
			
			DenseMatrix U0i = new DenseMatrix(P.numRows(), n);
			// U0i = W0i * Ui gives each object's votes for the reference clusters.
			W0i.mult(Ui, U0i);
			P.add(U0i);
			overallSum += MatrixStats.sum(U0i);
			clusteringCount++;
		}
	}
	public DenseMatrix buildMatrix()
	{
		// The result is transposed to one row per object, one column per reference cluster.
		DenseMatrix V = new DenseMatrix(P.numColumns(), P.numRows());
		P.transpose(V);
		// Scaled by the number of clusterings when rows are normalised, otherwise by the summed
		// votes in overallSum.
		if(normalizeRows)
			V.scale(1.0 / clusteringCount);
		else
		{
			System.out.println("Sum: " + overallSum + " Stats: " + MatrixStats.toStatString(V));
			V.scale(1.0 / overallSum);
		}
		System.out.println("V Stats: " + MatrixStats.toStatString(V));
		return V;
	}
}
