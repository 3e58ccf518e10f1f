/*
 * Loads a soft dendrogram file into a BrowserModel. loadTree reads the tree and its object ids,
 * then computes branch splitting factors using a Pearson correlation metric. It builds a
 * one-column dataset that only carries object ids, and optionally loads a matching class file from
 * the same directory. Next it runs every registered NodeFilter over each node, and finally stores
 * the dataset and tree in the model. Filters must be added with addFilter before loadTree to take
 * effect. If the tree cannot be read, the model is left untouched, but a failure while loading
 * classes is only printed.
 */
package ucd.mlg.application.browser.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.hierarchical.io.SoftDendrogramStorage;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogram;
import ucd.mlg.clustering.io.OverlappingClusterStorage;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.metrics.similarity.PearsonCorrelation;
import ucd.mlg.metrics.similarity.SimilarityMetric;
import ucd.mlg.util.FileUtils;

/**
 * Allows loading of a pre-generated dendrogram from a specified file.
 *
 */
public class BrowserIO {

	public static final String EXT_SOFT_DENDROGRAM = "tree";
	public static final String EXT_CLASSIFICATION  = "clist";

	
	protected static final boolean DEFAULT_AUTO_FIND_CLASSES = true;

	
	protected boolean autoFindClasses;
	protected SoftDendrogramStorage treeStorage;
	protected OverlappingClusterStorage classStorage;
	
	private SimilarityMetric splittingMetric;
	
	protected ArrayList<NodeFilter> filters;
	
	public BrowserIO(boolean autoFindClasses) {
		this.autoFindClasses = autoFindClasses;
		this.filters = new ArrayList<NodeFilter>();
		this.splittingMetric = new PearsonCorrelation(false);
		
		this.treeStorage = new SoftDendrogramStorage();
		this.classStorage = new OverlappingClusterStorage();
	}
	
	public BrowserIO() {
		this(DEFAULT_AUTO_FIND_CLASSES);
	}
	
	/**
	 * Loads the dendrogram from file
	 */
	public void loadTree(BrowserModel model, File treeFile) throws IOException {
		
		if (!treeFile.exists())
			throw new IOException("No such tree file: " + treeFile.getAbsolutePath());
		
		String basePath = FileUtils.getPath(treeFile.getAbsolutePath());
		String filePrefix = FileUtils.removeExtension(treeFile.getName());
		
		// load the dendrogram from file
		ArrayList<String> objectIds = new ArrayList<String>();
		// read fills objectIds in the same order the dataset rows use later, so row i labels
		// object i of the tree.
		SoftDendrogram loadedDendrogram = treeStorage.read(new BufferedReader(new FileReader(treeFile)), objectIds);
		// Splitting factors are computed before filters zero any weights, so they reflect the
		// weights as stored in the file.
		loadedDendrogram.calculateSplittingFactor(splittingMetric);
		
		// construct a compatible dataset object (which simply serves as a labelling tool for most objects)
		Dataset dataset = loadDataset(treeFile, objectIds);
		
		if (autoFindClasses) {
			// Does a "clist" file exist with the same base name with this dataset?
			try {
				// The class file is named from the dataset id, which is the tree file name up to
				// its first dot, so several tree files with different suffixes can share one class
				// file.
				String classFileName = dataset.getId() + "." + EXT_CLASSIFICATION;
				String classFilePath = FileUtils.joinPaths(basePath, classFileName);
				File classFile = new File(classFilePath);
				if (classFile.exists()) {
					loadNaturalClasses(dataset, classFile);
				}
			} catch(Exception e) {
				// Oh well, not to worry
				e.printStackTrace();
			}
		}
		
		// Every filter's init runs once before any node is filtered; each node then passes through
		// the filters in the order they were added, so a later filter sees weights already changed
		// by earlier ones.
		applyFilters(dataset, loadedDendrogram);
		
		// update the model
		model.setDataset(dataset);
		model.setTree(filePrefix, loadedDendrogram);
	}
	
	public void addFilter(NodeFilter filter) {
		this.filters.add(filter);
	}
	
	protected void applyFilters(Dataset dataset, SoftDendrogram dendrogram) {
		
		for (NodeFilter filter : filters) {
			filter.init(dataset);
		}
		
		for (SoftClusterNode node : dendrogram.getNodeList()) {
			for (NodeFilter filter : filters) {
				filter.apply(node);
			}
		}
	}
	
	protected Dataset loadDataset(File treeFile, ArrayList<String> objectIds) throws IOException {
		
		String datasetId = FileUtils.removePath(FileUtils.removeExtension(
						   treeFile.getAbsolutePath())).split("\\.")[0];
		
		int numObjects = objectIds.size();		
		// The dataset has one column because it is used only for object ids and class membership,
		// not for feature values.
		MatrixDataset dataset = new MatrixDataset(datasetId, numObjects, 1);
		for (int obIndex = 0; obIndex < numObjects; obIndex++) {
			dataset.setObjectId(obIndex, objectIds.get(obIndex));
		}
		
		return dataset;
	}
	
	
	public void loadNaturalClasses(BrowserModel model, File classFile) throws IOException {
		// Classes are read against the dataset's objects, so a dataset must already be loaded.
		if (!model.hasDataset())
			throw new IOException("Cannot load natural classes prior to loading dataset");
		
		loadNaturalClasses(model.getDataset(), classFile);
	}
	
	protected void loadNaturalClasses(Dataset dataset, File classFile) throws IOException {
		OverlappingClustering classes = classStorage.read(
				new BufferedReader(new FileReader(classFile)), dataset);
		classes.setId(dataset.getId());
		dataset.setNaturalClasses(classes);
	}

	

}
