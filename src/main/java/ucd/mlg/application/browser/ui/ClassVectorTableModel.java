/*
 * Builds table rows that pair each natural class name with the score the configured validator
 * gives the selected node for that class. handleUpdate caches the class names from the model, and
 * nodeSelected builds rows from that cache. handleUpdate must therefore run after the natural
 * classes change and before any node is selected.
 */
package ucd.mlg.application.browser.ui;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.model.NodeListener;
import ucd.mlg.application.browser.ui.util.TrimmedVectorTableModel;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.swing.util.UpdateListener;

public class ClassVectorTableModel extends TrimmedVectorTableModel
							       implements NodeListener, UpdateListener {
		
	private static final long serialVersionUID = -1808814312479627059L;
	
	protected BrowserModel model;
	
	protected BrowserConfiguration config;
	
	protected String[] classIds;

	
	/**
	 * Constructor - create a new ClassVectorTableModel based on the 
	 * given model and configuration
	 * @param parentModel current browser model
	 * @param parentConfig current browser configuration
	 */
	public ClassVectorTableModel(BrowserModel parentModel, BrowserConfiguration parentConfig) 
	{
		// The superclass gets a single String column headed by the model's class label, plus the
		// configured class threshold.
		super(new String[]{parentModel.getClassString()}, new Class<?>[]{String.class}, parentConfig.getClassThreshold());
		
		config = parentConfig;
		
		model = parentModel;
	}

	public void handleUpdate() 
	{
		// The cache is reset first, so names from an earlier class set never linger when the new
		// data has no classes.
		classIds = null;
		if (model != null && model.hasNaturalClasses())
		{
			OverlappingClustering classes = model.getNaturalClasses();
			classIds = new String[classes.size()];
			for (int c = 0; c < classIds.length; c++)
			{
				classIds[c] = classes.getClusterName(c);
			}
		}
		
		// Any rows on show were scored against the old classes, so they are dropped.
		this.clear();
	}

	public void nodeSelected(SoftClusterNode node) 
	{
		if (node != null && model != null && model.hasNaturalClasses())
		{
			// Row c takes class name c and is paired with entry c of this score array in the
			// vector passed to setData.
			double[] nodeScores = config.getValidator().validateAllClasses(node, config.getKeyValidationType());
			
			Object[][] objectData = new Object[classIds.length][1];
			for (int c = 0; c < classIds.length; c++)
			{
				objectData[c][0] = classIds[c];
			}
			
			this.setData(objectData, new DenseVector(nodeScores));
		}
		else
		{
			// A null node or missing classes leaves the table empty.
			this.clear();
		}
	}

}
