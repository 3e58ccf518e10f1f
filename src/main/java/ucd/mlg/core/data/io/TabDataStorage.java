package ucd.mlg.core.data.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;
import java.util.Vector;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.util.StringUtils;

/**
 * Reads and writes a dataset as tab-separated text: a header line with object count, feature count
 * and feature IDs, then one line per object with its ID, its class name or "?", and its feature
 * values. Writing fills blank IDs with generated names and turns natural classes into a hard
 * clustering; reading parses the header once, fills a dense object-by-feature matrix line by line,
 * and rebuilds a hard clustering from class names in first-seen order. Lines that are blank or
 * start with "%" are skipped when reading.
 */
public class TabDataStorage implements DataStorage {
	public static final String EXT_DATASET = "dat";
	public static final int DEFAULT_PRECISION = 4;
	/**
	 * Read case-insensitively; on output Java's %f formatting prints NaN as "NaN", so missing
	 * values round-trip.
	 */
	static final String MISSING_VALUE_STRING = "NaN";
	
	/**
	 * Digits after the decimal point for each written value.
	 */
	protected int precision;
	
	public TabDataStorage(int precision) {
		this.precision = precision;
	}
	
	public TabDataStorage() {
		this(DEFAULT_PRECISION);
	}
	
	@Override
	public void writeData(Writer writer, Dataset dataset) throws IOException {
		PrintWriter out = new PrintWriter(writer);
		int objectCount = dataset.size();
		int featureCount = dataset.numFeatures();
		
		HardClustering naturalClasses = null;
		if (dataset.hasNaturalClasses()) {
			// Conversion to a hard clustering gives each object at most one class; objects without
			// one are written as "?".
			naturalClasses = ClusterUtils.toHardClustering(dataset.getNaturalClasses());
		}
		
		// Write header: object count, feature count and feature IDs
		out.printf("%d\t%d", objectCount, featureCount);
		for(int featureIndex = 0; featureIndex < featureCount; ++featureIndex) {
			String featureId = dataset.getFeatureId(featureIndex);
			if (StringUtils.isBlank(featureId)) {
				// Blank IDs get 1-based generated names so every field holds a token and each line
				// splits into the expected field count on reading.
				featureId = "f" + (featureIndex + 1);
			}
			out.printf("\t%s", featureId);
		}
		out.println();
		
		// For precision 4 this builds "\t%.4f".
		String strFormat = "\t%." + precision + "f";
		
		// Write data objects
		for(int obIndex = 0; obIndex < objectCount; ++obIndex) {
			// Write object ID
			String objectId = dataset.getObjectId(obIndex);
			if (StringUtils.isBlank(objectId)) {
				objectId =	"x" + (obIndex + 1);
			}
			// This value will be overwritten by the name of the corresponding class
			// if there is any
			String className = "?";
			
			if ((naturalClasses != null) && naturalClasses.isAssigned(obIndex)) {
				className = naturalClasses.getClusterName(naturalClasses.getClusterIndex(obIndex));
			}
			
			// Write ID of and class of this object
			out.printf("%s\t%s", objectId, className);
			
			// Write feature values for such an object
			for(int featureIndex = 0; featureIndex < featureCount; ++featureIndex) {
				// Locale.US forces a period as decimal separator, which Double.parseDouble needs
				// when reading the file back.
				out.format(Locale.US, strFormat, dataset.get(obIndex, featureIndex));
			}
			
			out.println();
		}
		// The writer is not closed; the caller owns it.
		if (out.checkError()) {
			throw new IOException("Error writing dataset");
		}
	}

	@Override
	public MatrixDataset readData(Reader reader, String datasetId) throws IOException {
		// inData stays false until the header is parsed, after which every remaining non-skipped
		// line is one object.
		BufferedReader in = new BufferedReader(reader);
		String line;
		
		boolean inData = false;
		int lineNumber = 0;
		
		int objectCount = 0;
		int featureCount = 0;
		String[] objectIds = null;
		String[] featureIds = null;
		DenseMatrix A = null;
		int[] classMembership = null;
		Vector<String> classNames = new Vector<String>();
		
		int currentObIndex = 0;
		
		while((line = in.readLine()) != null) {
			line = line.trim();
			// lineNumber counts every physical line, skipped ones included, so error messages
			// point at the real file line.
			++lineNumber;
			
			// Skip comments and empty lines
			if (line.length() == 0 || line.startsWith("%")) continue;
			
			// Now parse effective data lines
			String[] parts = line.split("\t");
			if (!inData) {
				// Recognize the header for the dataset
				if (parts.length  < 3) {
					throw new IOException("Invalid number of entries in header at line " + lineNumber);
				}
				
				// Get number of objects and features
				try {
					objectCount = Integer.parseInt(parts[0]);
					featureCount = Integer.parseInt(parts[1]);
				}catch (NumberFormatException e) {
					throw new IOException("Invalid integer value in header at line " + lineNumber);
				}
				
				if (parts.length < featureCount + 2) {
					throw new IOException(String.format(
							"Insufficient number of entries specified in header at line %d: %d < %d",
							lineNumber, parts.length, featureCount + 2));
				}
				
				// Feature ids
				featureIds = new String[featureCount];
				System.arraycopy(parts, 2, featureIds, 0, featureCount);
				
				// Now initialize the dataset
				objectIds = new String[objectCount];
				A = new DenseMatrix(objectCount, featureCount);
				classMembership = new int[objectCount];
				
				inData = true;
				continue;
			} else {
				// Read object data
				if (parts.length != featureCount + 2) {
					throw new IOException("Incorrect number of values specified for data object at line " + lineNumber);
				}
				
				// Fewer lines than declared are not rejected; the unread rows keep zero values and
				// null IDs.
				if (currentObIndex >= objectCount) {
					throw new IOException("More data objects than specified in header at line " + lineNumber);
				}
				
				// Object ID
				objectIds[currentObIndex] = parts[0];
				
				// Class membership
				if (parts[1].equals("?")) {
					classMembership[currentObIndex] = -1;
				} else {
					// Class indices follow first appearance: classes "b", "a", "b" give 0, 1, 0.
					int classIndex = classNames.indexOf(parts[1]);
					if (classIndex == -1) {
						classIndex = classNames.size();
						classNames.add(parts[1]);
					}
					classMembership[currentObIndex] = classIndex;
				}
				
				// Feature data
				for(int featureIndex = 0; featureIndex < featureCount; ++featureIndex) {
					try {
						double value;
						// Matching "NaN" case-insensitively also accepts "nan"; any other token
						// goes through Double.parseDouble.
						if (parts[featureIndex + 2].equalsIgnoreCase(MISSING_VALUE_STRING)) {
							value = Double.NaN;
						} else {
							value = Double.parseDouble(parts[featureIndex + 2]);
						}
						A.set(currentObIndex, featureIndex, value);						
					} catch (NumberFormatException e) {
						throw new IOException("Invalid feature value '" + parts[featureIndex + 2] 
								+ "' at line " + lineNumber);
					}
				}
				
				++currentObIndex;
			}
		} // while
		
		// Create dataset
		MatrixDataset dataset = new MatrixDataset(datasetId, A, true, objectIds, featureIds);
		
		// Create classes, if there is any
		if (classNames.size() > 0) {
			HardClustering naturalClasses = new HardClustering(dataset, classNames.size(), classMembership);
			// Names are set in index order, so each class index gets back the name it was assigned
			// from.
			for (int classIndex = 0; classIndex < classNames.size(); ++classIndex) {
				naturalClasses.setClusterName(classIndex, classNames.get(classIndex));
			}			
			
			dataset.setNaturalClasses(naturalClasses);
		}
		
		return dataset;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

}
