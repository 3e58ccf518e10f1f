/*
 * Saves and loads a dataset as a group of files in one directory that share the dataset ID as base
 * name: the data matrix, object IDs, feature IDs and natural classes each have their own
 * extension. Writing picks the matrix by dataset kind, the relational matrix for a relational
 * dataset and otherwise the feature-object matrix, with features as rows and objects as columns.
 * Reading loads the matrix first, takes the object and feature counts from its columns and rows,
 * reads or generates the IDs, builds a relational or matrix dataset depending on whether the
 * matrix came back pairwise, and finally attaches classes when their file exists.
 */
package ucd.mlg.core.data.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

import no.uib.cipr.matrix.Matrix;

import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.io.OverlappingClusterStorage;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.core.data.MatrixRelationalDataset;
import ucd.mlg.core.data.RelationalDataset;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.matrix.io.MatrixMarketStorage;
import ucd.mlg.util.FileUtils;

public class SparseDataStorage implements DataStorage {
	protected static final int DEFAULT_DATA_PRECISION = 4;
	/**
	 * Each file is named datasetId + "." + extension, so ID "news" gives news.sparse, news.ids,
	 * news.fids and news.clist.
	 */
	public static final String EXT_DATASET = "sparse";
	public static final String EXT_OBJECT_IDS = "ids";
	public static final String EXT_FEATURE_IDS = "fids";
	public static final String EXT_CLASSES = "clist";

	private MatrixMarketStorage sparseMatrixStorage;
	private OverlappingClusterStorage clusterStorage;
	
	public SparseDataStorage() {
		sparseMatrixStorage = new MatrixMarketStorage(DEFAULT_DATA_PRECISION);
		clusterStorage = new OverlappingClusterStorage();
	}

	
	/**
	 * Writes up to four files; the feature-ID file is skipped for relational datasets, matching
	 * readDataset, which reads feature IDs only for a non-pairwise matrix.
	 */
	public void writeDataset(Dataset dataset, File dirOutput) throws IOException {
		// Write data matrix
		String datasetId = dataset.getId();
		BufferedWriter writer = new BufferedWriter(new FileWriter(getDatasetFile(datasetId, dirOutput)));
		writeData(writer, dataset);
		writer.close();
		
		// Write document list
		writer = new BufferedWriter(new FileWriter(getObjectIdListFile(datasetId, dirOutput)));
		writeDocumentList(writer, dataset);
		writer.close();

		// Write feature list only if the dataset is not a relational
		if (!(dataset instanceof RelationalDataset)) {
			writer = new BufferedWriter(new FileWriter(getFeatureIdListFile(datasetId, dirOutput)));
			writeFeatureIdList(writer, dataset);
			writer.close();
		}
		
		// Write natural classes if there is any
		if (dataset.hasNaturalClasses()) {
			writer = new BufferedWriter(new FileWriter(getClassesFile(datasetId, dirOutput)));
			clusterStorage.write(writer, dataset.getNaturalClasses());
			writer.close();
		}
	}
	
	/**
	 * The writer is neither flushed nor closed here; writeDataset closes it after this returns.
	 */
	public void writeData(Writer writer, Dataset dataset) throws IOException {
		if (dataset instanceof RelationalDataset) {
			RelationalDataset rd = (RelationalDataset)dataset;
			sparseMatrixStorage.write(writer, rd.getMatrix());
		} else {
			sparseMatrixStorage.write(writer, dataset.getFeatureObjectMatrix());
		}
	}
	
	// write featureIdList dataset
	private void writeFeatureIdList(Writer writer, Dataset dataset) throws IOException {
		// PrintWriter hides IOExceptions, so checkError after the loop, which also flushes, is
		// where a write failure surfaces; line i + 1 holds the ID of feature i.
		PrintWriter out = new PrintWriter(writer);
		
		int m = dataset.numFeatures();
		for (int termIndex = 0; termIndex < m; ++termIndex) {
			out.println(dataset.getFeatureId(termIndex));
		}		
		if (out.checkError())
			throw new IOException("Error writing feature ids");
	}
	
	/**
	 * One object ID per line in index order, so line count must equal the object count for
	 * readDataset to accept the file.
	 */
	private void writeDocumentList(Writer writer, Dataset dataset) throws IOException {
		PrintWriter out = new PrintWriter(writer);
		
		int n = dataset.size();
		for (int docIndex = 0; docIndex < n; docIndex++) {
			out.println(dataset.getObjectId(docIndex));
		}
		if (out.checkError())
			throw new IOException("Error writing object ids");
	}
	
	/**
	 * Only the data file is required and its absence raises FileNotFoundException; the ID and
	 * class files are optional.
	 */
	public Dataset readDataset(File dirInput, String datasetId) throws IOException {
		// Read data matrix
		File file = getDatasetFile(datasetId, dirInput);
		if (!file.exists()) {
			throw new FileNotFoundException("No such dataset file: " + file.getAbsolutePath());
		}
		Reader reader = new InputStreamReader(new FileInputStream(file));
		Matrix A;
		try {
			A = sparseMatrixStorage.read(reader);
		} finally {
			reader.close();
		}
		
		// The stored matrix is feature-object, so columns count objects and rows count features,
		// matching writeData.
		int numObjects = A.numColumns();
		int numFeatures = A.numRows();
		
		// Read IDs for data objects
		file = getObjectIdListFile(datasetId, dirInput);
		String[] objectIds = new String[numObjects];
		if (!file.exists()) {
			// Automatically generate the names for the data objects
			objectIds = new String[numObjects];
			for(int obIndex = 0; obIndex < numObjects; ++obIndex) {
				// Generated names are 1-based: 3 objects get x1, x2, x3.
				objectIds[obIndex] = String.format("x%d", obIndex + 1);
			}
		} else {
			reader = new InputStreamReader(new FileInputStream(file));
			ArrayList<String> list = FileUtils.readLines(file, true);
			reader.close();
			
			// The count must match the matrix columns exactly, e.g. 100 columns and 99 lines
			// fails; the error is a FileNotFoundException even though the file exists.
			if (list.size() != numObjects) {
				throw new FileNotFoundException("Incorrect number of object identifiers in file: " + file.getAbsolutePath());
			}
			list.toArray(objectIds);
		}
		

		Dataset dataset;
		// The matrix type that comes back decides the dataset kind; a pairwise matrix needs no
		// feature IDs.
		if (A instanceof PairwiseMatrix) {
			// Create a RelationalDataset object.
			dataset = new MatrixRelationalDataset(datasetId, (PairwiseMatrix)A, true, objectIds);
		} else {
			// Read feature IDs
			file = getFeatureIdListFile(datasetId, dirInput);
			String[] featureIds = new String[numFeatures];
			if (!file.exists()) {
				// Automatically generate the feature names
				for(int featureIndex = 0; featureIndex < numFeatures; ++featureIndex) {
					// Generated feature names are 1-based: f1, f2, and so on.
					featureIds[featureIndex] = String.format("f%d", featureIndex + 1);
				}
			} else {
				reader = new InputStreamReader(new FileInputStream(file));
				ArrayList<String> list = FileUtils.readLines(file, true);
				reader.close();
				
				if (list.size() != numFeatures) {
					throw new FileNotFoundException("Incorrect number of feature identifiers in file: " + file.getAbsolutePath());
				}				
				list.toArray(featureIds);
			}
			
			// Create the dataset
			dataset = new MatrixDataset(datasetId, A, false, objectIds, featureIds);
		}		
					
		// Read natural classes if they exist
		file = getClassesFile(datasetId, dirInput);
		if (file.exists()) {
			reader = new InputStreamReader(new FileInputStream(file));			
			OverlappingClustering classes;
			try {
				// Classes are read against the built dataset, so this step has to follow its
				// construction.
				classes = clusterStorage.read(reader, dataset);
			} finally {
				reader.close();
			}
			
			dataset.setNaturalClasses(classes);
		}
		
		return dataset;
	}
	
	/**
	 * Reads only the matrix from the stream; unlike readDataset, no ID lists or class file are
	 * read.
	 */
	public MatrixDataset readData(Reader reader, String datasetId) throws IOException {
		return new MatrixDataset(datasetId, sparseMatrixStorage.read(reader), false);
	}
	
	protected File getDatasetFile(String datasetId, File dirDatasets) {
		return new File(dirDatasets, datasetId + "." + EXT_DATASET);
	}
	
	protected File getFeatureIdListFile(String datasetId, File dirDatasets) {
		return new File(dirDatasets, datasetId + "." + EXT_FEATURE_IDS);
	}
	
	protected File getObjectIdListFile(String datasetId, File dirDatasets) {
		return new File(dirDatasets, datasetId + "." + EXT_OBJECT_IDS);
	}
	
	protected File getClassesFile(String datasetId, File dirDatasets) {
		return new File(dirDatasets, datasetId + "." + EXT_CLASSES);
	}
}
