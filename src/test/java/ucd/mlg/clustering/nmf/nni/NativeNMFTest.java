package ucd.mlg.clustering.nmf.nni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.sparse.FlexCompRowMatrix;

import org.junit.Test;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.nmf.SymmetricNMFClusterer;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.matrix.sparse.SparsePairwiseMatrix;
import ucd.mlg.metrics.kernel.PrecomputedKernel;

/**
 * SymmetricNMFClusterer on the JNI library nni_nmf against its Java path, from the same H.
 */
public class NativeNMFTest {

	/** Runs the clusterer from H0 on the native or the Java path; returns H and the iteration count */
	private static Object[] cluster(Dataset dataset, PairwiseMatrix K, final DenseMatrix H0, boolean nativePath)
			throws ClusteringException {
		SymmetricNMFClusterer clusterer = new SymmetricNMFClusterer(new PrecomputedKernel(dataset, K), 2, 0.7) {
			@Override
			protected DenseMatrix[] initFactors(Dataset d) {
				return new DenseMatrix[] { H0.copy() };
			}
		};
		clusterer.setMaxIterations(500);
		boolean loaded = NativeNMF.isLoaded;
		NativeNMF.isLoaded = nativePath;
		try {
			Matrix H = clusterer.findClusters(dataset).getWeights();
			return new Object[] { H, clusterer.getLastIterationCount() };
		} finally {
			NativeNMF.isLoaded = loaded;
		}
	}

	@Test
	public void nativePathMatchesJavaOnDenseAndSparseKernels() throws ClusteringException {
		// two groups of points on a line; the kernel drops small similarities
		int n = 12;
		Random random = new Random(5);
		DenseMatrix X = new DenseMatrix(n, 1);
		for (int i = 0; i < n; i++) {
			X.set(i, 0, (i < n / 2 ? 0 : 3) + random.nextDouble());
		}
		Dataset dataset = new MatrixDataset(X);
		FlexCompRowMatrix S = new FlexCompRowMatrix(n, n);
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				double d = X.get(i, 0) - X.get(j, 0);
				if (Math.exp(-d * d) > 0.05) {
					S.set(i, j, Math.exp(-d * d));
				}
			}
		}
		DenseMatrix H0 = new DenseMatrix(n, 2);
		for (int i = 0; i < n; i++) {
			H0.set(i, 0, random.nextDouble());
			H0.set(i, 1, random.nextDouble());
		}
		// a zero start row has a zero denominator, and stays zero on both paths
		H0.set(0, 0, 0);
		H0.set(0, 1, 0);

		PairwiseMatrix[] kernels = { new DensePairwiseMatrix(S), new SparsePairwiseMatrix(S) };
		for (PairwiseMatrix K : kernels) {
			Object[] java = cluster(dataset, K, H0, false);
			Object[] nat = cluster(dataset, K, H0, true);
			String kind = K.getClass().getSimpleName();
			assertEquals(kind, java[1], nat[1]);
			assertTrue(kind + " did not iterate", (Integer) nat[1] > 1);
			Matrix H = (Matrix) java[0];
			assertEquals(kind, 0.0, H.copy().add(-1, (Matrix) nat[0]).norm(Matrix.Norm.Maxvalue), 1e-10);
			assertEquals(kind, 0.0, H.get(0, 0) + H.get(0, 1), 0);
		}
	}
}
