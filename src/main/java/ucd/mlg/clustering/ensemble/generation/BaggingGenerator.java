package ucd.mlg.clustering.ensemble.generation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.DataEntry;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.SparseColumnDataset;
import ucd.mlg.core.data.VectorDataset;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.util.IntArrays;

/**
 * Each member clusters n sampled objects and maps the labels back onto the original dataset.
 */
public class BaggingGenerator extends IterativeGenerator {

	protected Vector[] objects;
	int[][] featureIndices;
	double[][] featureValues;
	
	public BaggingGenerator(Clusterer baseClusterer, int members) {
		super(baseClusterer, members);
	}

	public BaggingGenerator(Clusterer baseClusterer) {
		super(baseClusterer);
	}

	@Override
	public void init(Dataset dataset) {
		super.init(dataset);			
		int n = dataset.size();
		// Cleared so only one representation is set; nextClustering picks its branch by whether
		// objects is null.
		objects = null;
		featureIndices = null;
		featureValues = null;
		if (!(dataset instanceof SparseColumnDataset)) {
			objects = new Vector[n];
			for (int obIndex = 0; obIndex < n; obIndex++) {
				if (dataset instanceof VectorDataset) {
					objects[obIndex] = dataset.getObject(obIndex);
				} else {
					objects[obIndex] = new DenseVector(
							dataset.getObject(obIndex));
				}
				
			}
		} else {
			// Get the objects from the feature-object
			// sparse matrix (transposed)
			int[] objectNonZeros = DataUtils.countNonZeroObjectValues(dataset);
			// Per-object arrays sized to that object's non-zero count and filled below through
			// offset.
			featureIndices = new int[n][];
			featureValues = new double[n][];
			for (int obIndex = 0; obIndex < n; obIndex++) {
				featureIndices[obIndex] = new int[objectNonZeros[obIndex]];
				featureValues[obIndex] = new double[objectNonZeros[obIndex]];
			}
			int[] offset = new int[n];
			for (DataEntry dataEntry : dataset) {
				int obIndex = dataEntry.objectIndex();
				double value = dataEntry.get();
				// Zero entries are skipped so each fill stays within the counted sizes.
				if (value == 0) continue;
				featureIndices[obIndex][offset[obIndex]] = 
						dataEntry.featureIndex();
				featureValues[obIndex][offset[obIndex]] = value;
				offset[obIndex]++;
			}
		}		
	}

	@Override
	public Clustering nextClustering() throws ClusteringException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		currentMemberIndex++;
		
		int n = dataset.size();
		int m = dataset.numFeatures();
		// randomArray[s] is the original index of bagged object s; e.g. {2,0,2} puts object 2 at
		// positions 0 and 2.
		int[] randomArray = IntArrays.random(n, n);

		Dataset baggedDataset;
		if (objects != null) {
			// Generate a vector dataset for the bagged objects
			baggedDataset = new VectorDataset(m);
			for (int sampleIndex = 0; sampleIndex < n; sampleIndex++) {
				((VectorDataset) baggedDataset).add(
						objects[randomArray[sampleIndex]]);
			}
		} else {
			// Bagged objects could contain the same feature
			// multiple times, so just keep track of whether or
			// not the feature has been sampled in this object yet,
			// so we don't add twice or more to nnz individual
			List<Set<Integer>> rnz = new ArrayList<Set<Integer>>(m);
			for (int featureIndex = 0; featureIndex < m; featureIndex++) {
				rnz.add(new HashSet<Integer>());
			}
			for (int baggedObIndex = 0; baggedObIndex < n; baggedObIndex++) {
				int obIndex = randomArray[baggedObIndex];
				for (int j = 0; j < featureIndices[obIndex].length; j++) {
					// Sets are keyed by bagged position, so repeated draws of one object yield
					// separate columns.
					rnz.get(featureIndices[obIndex][j]).add(baggedObIndex);
					
				}
			}			
			// Determine the non-zero column indices per feature
			int[][] nz = new int[m][];
			for (int i = 0; i < m; i++) {
				nz[i] = new int[rnz.get(i).size()];
				int j = 0;
				for (Integer colind : rnz.get(i)) {
					nz[i][j++] = colind;
				}
			}
			// The sparsity pattern is fixed here; B only accepts values at positions declared in
			// nz.
			CompRowMatrix B = new CompRowMatrix(m, n, nz);			
			
			// Features missing from the bagged object are simply
			// treated as zero-valued features. Features that cannot
			// occur at all (i.e. always have a zero value) should 
			// be removed from the dataset prior to running Bagging.
			for (int baggedObIndex = 0; baggedObIndex < n; baggedObIndex++) {
				int obIndex = randomArray[baggedObIndex];
				for (int j = 0; j < featureIndices[obIndex].length; j++) {
					B.set(featureIndices[obIndex][j], baggedObIndex, 
							featureValues[obIndex][j]);
				}
			}
			baggedDataset = new SparseColumnDataset(B);
		}
		// Cluster the bagged dataset
		Clustering bagClustering = baseClusterer.findClusters(baggedDataset);		
		// Assume if someone is running bagging that we want to end up 
		// with a hard clustering
		boolean isSoft = bagClustering instanceof SoftClustering;
		HardClustering hardBagClustering = 
				ClusterUtils.toHardClustering(bagClustering);
		// Sized by the bagged clustering's cluster count; labels are copied back by original
		// index.
		HardClustering clustering = new HardClustering(dataset,
				hardBagClustering.size());
		// An object drawn several times keeps the label of its last draw; objects never drawn
		// receive no assign call.
		for (int sampleIndex = 0; sampleIndex < n; sampleIndex++) {
			clustering.assign(randomArray[sampleIndex], 
					hardBagClustering.getClusterIndex(sampleIndex));
		}
		return clustering;
	}
}
