package ucd.mlg.application.browser.label;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.matrix.VectorStats;
import ucd.mlg.util.DoubleArrays;

/**
 * Given a combination of
 * <ol>
 * 	<li>A set of natural classes associated with the dataset, and</li>
 * 	<li>A node representing a subset of objects belonging primarily to one or more of these classes</li>
 * </ol>
 * 
 * This class produces an appropriate label that best describes the node in question.
 *
 */
public class ClassNodeLabelGenerator implements NodeLabelGenerator {

	protected static final int MAX_LABEL_LENGTH = 15;
	
	protected static final int MAX_CLASS_COUNT = 5;
	
	protected static final boolean COMBINE_LABELS = true;
	protected static final int MIN_COMBINED_LENGTH = 4;
	
	protected static final String TEXT_MANY_CLASSES = "(No label)";
	protected static final String TEXT_NO_CLASSES = "(Unknown)";
	
	protected BrowserModel model;
	protected BrowserConfiguration config;
	
	public ClassNodeLabelGenerator(BrowserModel model, BrowserConfiguration config) {
		this.model = model;
		this.config = config;
	}
	
	public String formatLabel(SoftClusterNode node) {
		
		// if no classes are available, return the default
		if (!model.hasNaturalClasses()) {
			return TEXT_NO_CLASSES;
		}
		
		// node-class similarity values (with 0 possible)
		double[] scores = config.getValidator().validateAllClasses(node,config.getKeyValidationType());
		OverlappingClustering classes = model.getNaturalClasses();
		
		// sorted indices of actual natural classes
		int[] indices = new int[scores.length];
		// indices maps each sorted position back to its class index, which is used to look up
		// names.
		double[] sorted = DoubleArrays.sort(scores, true, indices);
		
		// find the position of the maximum difference between successive scores
		int maxSortedGapIndex = VectorStats.maxGapIndex(new DenseVector(sorted));

		
		// A drop smaller than classThreshold does not separate any classes, so every class counts
		// as a top class.
		if((sorted[maxSortedGapIndex] - sorted[maxSortedGapIndex+1]) < config.getClassThreshold()) {
			// if the gap is too small, ignore it
			maxSortedGapIndex = scores.length-1;
			
		} else {
			// otherwise, if the gap occurs at the beginning 
			if (maxSortedGapIndex == 0) {
				
				// return the top natural class name
				String className = classes.getClusterName(indices[0]);
				if (className.length() > MAX_LABEL_LENGTH) {
					// Long names are cut to 15 characters: a 20-character name becomes its first
					// 12 characters plus "...".
					className = className.substring(0, MAX_LABEL_LENGTH-3) + "...";
				}
				
				return className;
				
			// or at the end
			} else if ((maxSortedGapIndex == scores.length-2) &&
					   (((sorted[sorted.length-2] - 
						  sorted[sorted.length-1]) < config.getClassThreshold()))) {
				
				maxSortedGapIndex++;
			}
		}

		// With MAX_CLASS_COUNT 5, up to six top classes (positions 0..5) still get a label.
		if (maxSortedGapIndex > MAX_CLASS_COUNT)
			return TEXT_MANY_CLASSES;
		
		// length of the shortest name among the top classes
		int minLength = Integer.MAX_VALUE;
		for (int i = 0; i < maxSortedGapIndex+1; i++) {
			minLength = Math.min(minLength, classes.getClusterName(indices[i]).length());
		}
		
		// find the length of the prefix shared by all top class names
		int charPos;
		boolean sharedPrefix = true;
		// On a mismatch charPos stops at the first differing character, so it equals the shared
		// prefix length. Otherwise it reaches minLength.
		for (charPos = 0; charPos < minLength; charPos++) {
			char c = classes.getClusterName(indices[0]).charAt(charPos);
			for (int i = 1; i < maxSortedGapIndex+1; i++) {
				if (classes.getClusterName(indices[i]).charAt(charPos) != c) {
					sharedPrefix = false;
					break;
				}
			}
			if (!sharedPrefix)
				break;
		}
		
		// Names such as "comp.graphics" and "comp.os" share "comp." (5 characters), which meets
		// the 4-character minimum and becomes the label.
		if (charPos >= MIN_COMBINED_LENGTH) {
			
			String className = classes.getClusterName(indices[0]).substring(0, charPos);
			if (className.length() > MAX_LABEL_LENGTH) {
				className = className.substring(0, MAX_LABEL_LENGTH-3) + "...";
			}
			
			return className;
			
		} else {
			// Shorter shared prefixes give a count instead, for example "(3 classes)".
			return String.format("(%d classes)", maxSortedGapIndex+1);
		}
	}

}
