/*
 * For each natural class, finds the tree node that scores highest on the configured key validation
 * measure and shows the class name, its size and that node's correlation, precision and recall.
 * handleUpdate does all the work, filling five parallel lists with one entry per class that has a
 * node scoring above a tiny threshold. Classes without such a node get no row, so row indices can
 * differ from class indices, and getClassIndex and getRowNode translate between them.
 */
package ucd.mlg.application.browser.ui.dialog;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogramMask;
import ucd.mlg.swing.util.UpdateListener;
import ucd.mlg.validation.hierarchical.NodeValidation;
import ucd.mlg.validation.hierarchical.NodeValidator;

public class ClassValidationTableModel extends AbstractTableModel implements UpdateListener {
	private static final long serialVersionUID = -8416289348932381118L;
	
	private static final String[] COL_TITLES = {
		"Class",
		"Size",
		"Correlation",
		"Precision",
		"Recall"
	};
	
	private static final Class<?>[] COL_CLASSES = {
		String.class,
		Integer.class,
		Double.class,
		Double.class,
		Double.class
	};
	
	public static final boolean DEFAULT_USE_VISIBLE_ONLY = true;

	protected BrowserModel model;
	protected BrowserConfiguration config;
	
	/**
	 * When true, only nodes visible in the tree mask are candidates; otherwise every dendrogram
	 * node is. A change takes effect on the next handleUpdate.
	 */
	protected boolean useVisibleOnly;
	/**
	 * Parallel lists indexed by row: entry r of each describes the same class.
	 */
	protected ArrayList<Integer> classIndices;
	protected ArrayList<String> classIds;
	protected ArrayList<Integer> classSizes;
	protected ArrayList<SoftClusterNode> rowNodes;
	protected ArrayList<NodeValidation> bestValidations; 
	
	public ClassValidationTableModel(BrowserModel model, BrowserConfiguration config) {
		this.model = model;
		this.config = config;
		useVisibleOnly = DEFAULT_USE_VISIBLE_ONLY;
	}
	
	@Override
	public void handleUpdate() {
		// Missing classes or a missing tree leave every list null, so getRowCount is 0.
		if (!model.hasNaturalClasses() || !model.hasTree()) {
			classIds = null;
			classIndices = null;
			classSizes = null;
			rowNodes = null;
			bestValidations = null;
		} else {
			classIndices = new ArrayList<Integer>();
			classIds = new ArrayList<String>();
			classSizes = new ArrayList<Integer>();
			rowNodes = new ArrayList<SoftClusterNode>();
			bestValidations = new ArrayList<NodeValidation>();
			
			SoftDendrogramMask treeMask = model.getTreeMask();
			ArrayList<SoftClusterNode> availableNodes = useVisibleOnly ? 
					treeMask.getVisibleNodes() : treeMask.getDendrogram().getNodeList();
			OverlappingClustering classes = model.getNaturalClasses();
			int classCount = classes.size();

			// Position of the key measure among each NodeValidation's values, used only to rank
			// nodes.
			int keyValueIndex = NodeValidation.indexOf(config.getKeyValidationType());
			NodeValidator validator = config.getValidator();
			for (int classIndex = 0; classIndex < classCount; classIndex++) {
				// validations[k] belongs to availableNodes.get(k), so the winning index selects
				// both.
				NodeValidation validations[] = validator.validateAllNodes(availableNodes, classIndex);
				int bestNodeIndex = -1;
				// A node must score above 1e-14 to be chosen, so a class whose nodes all score 0
				// gets no row. The strict comparison keeps the earliest node on ties: scores 0.3,
				// 0.7, 0.7 pick index 1.
				double maxScore = 1e-14;
				for (int nodeIndex = 0; nodeIndex < validations.length; nodeIndex++) {
					double score = validations[nodeIndex].getValue(keyValueIndex);
					if (score > maxScore) {
						maxScore = score;
						bestNodeIndex = nodeIndex;
					}
				}
				if (bestNodeIndex != -1) {
					SoftClusterNode bestNode = availableNodes.get(bestNodeIndex);
					classIndices.add(classIndex);
					classIds.add(classes.getClusterName(classIndex));
					classSizes.add(classes.getClusterSize(classIndex));
					rowNodes.add(bestNode);
					bestValidations.add(validations[bestNodeIndex]);
				}
			}
		}
		fireTableDataChanged();
	}
	
	public SoftClusterNode getRowNode(int rowIndex) {
		// -1 is the table's no-selection value; any other index must be an existing row.
		if (rowNodes == null || rowIndex == -1) {
			return null;
		} else {
			return rowNodes.get(rowIndex);
		}
	}
	
	public int getClassIndex(int rowIndex) {
		if (classIndices == null || rowIndex == -1) {
			return -1;
		} else {
			return classIndices.get(rowIndex);
		}
	}


	@Override
	public int getColumnCount() {
		return COL_TITLES.length;
	}

	@Override
	public int getRowCount() {
		if (classIds == null) return 0;
		return classIds.size();
	}

	@Override
	public String getColumnName(int columnIndex) {
		// The first header uses the model's class label instead of "Class".
		if (columnIndex == 0) return model.getClassString();
		return COL_TITLES[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return COL_CLASSES[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (classIds == null) {
			return "";
		} else {
			switch (columnIndex) {
			case 1:
				return classSizes.get(rowIndex);
			case 2:
				// Value positions 0, 2 and 3 are fixed for the correlation, precision and recall
				// columns, whatever measure was used to rank nodes.
				return bestValidations.get(rowIndex).getValue(0);
			case 3:
				return bestValidations.get(rowIndex).getValue(2);
			case 4:
				return bestValidations.get(rowIndex).getValue(3);
			default:
				return classIds.get(rowIndex);
			}
		}
	}

	public boolean isUseVisibleOnly() {
		return useVisibleOnly;
	}

	public void setUseVisibleOnly(boolean useVisibleOnly) {
		// Only the flag is set; the rows change after a following handleUpdate call, as the
		// dialog's checkbox listener makes.
		this.useVisibleOnly = useVisibleOnly;
	}
	

}
