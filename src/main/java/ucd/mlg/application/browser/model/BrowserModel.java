package ucd.mlg.application.browser.model;

import java.util.ArrayList;

import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogram;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogramMask;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.swing.util.UpdateListener;

/**
 * Contains the data used for browsing:
 * 	Dataset, SoftDendrogram and SoftDendrogramMask
 * 	
 * This class is used as the central hub to all other classes in the browser
 * package, providing access to the above data only.
 */
public class BrowserModel
{
	/**
	 * Default label for objects (single dataset element)
	 */
	protected static final String DEFAULT_OBJECT_STRING = "Object";
	
	/**
	 * Default label for classes (membership in the dataset)
	 */
	protected static final String DEFAULT_CLASS_STRING = "Class";
	
	/**
	 * Label used for objects
	 */
	protected String dataObjectString;
	
	/**
	 * Label used for classes
	 */
	protected String classString;
	
	/**
	 * The dataset
	 */
	protected Dataset dataset;
	
	/**
	 * The tree structure
	 */
	protected SoftDendrogram tree;
	
	/**
	 * A mask for the tree
	 */
	protected SoftDendrogramMask treeMask;
	
	/**
	 * Listeners to the model
	 */
	protected ArrayList<UpdateListener> listeners;
	
	/**
	 * Unique identifier of the current tree.
	 */
	protected String treeId;
	
	/**
	 * Constructor - creates new model for browsing data.
	 * 
	 * @param dataObjectString String label for objects
	 * @param classString String label for classes
	 */
	public BrowserModel(String dataObjectString, String classString)
	{
		this.dataObjectString = dataObjectString;
		this.classString = classString;
		// Created once and never replaced. setTree re-points it at each new dendrogram, so a
		// reference taken from getTreeMask() stays current.
		this.treeMask = new SoftDendrogramMask();
		this.listeners = new ArrayList<UpdateListener>();
	}
	
	/**
	 * Zero argument constructor
	 */
	public BrowserModel()
	{
		// Falls back to the labels "Object" and "Class".
		this(DEFAULT_OBJECT_STRING,DEFAULT_CLASS_STRING);
	}

	/*************** DATASET METHODS ***********************/
	/**
	 * @return the dataset
	 */
	public Dataset getDataset() {
		return dataset;
	}

	/**
	 * @param dataset the dataset to set
	 */
	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}
	
	/**
	 * @return True if a dataset has been loaded
	 */
	public boolean hasDataset()
	{
		if (dataset != null)
		{
			return true;
		}
		return false;
	}
	
	/**************  TREE METHODS *********************/
	
	/**
	 * @return the tree
	 */
	public SoftDendrogram getTree() {
		return tree;
	}
	
	/**
	 * Return the tree mask
	 */
	public SoftDendrogramMask getTreeMask()
	{
		return treeMask;
	}
	
	/**
	 * @return the tree id
	 */
	public String getTreeId() {
		return treeId;
	}

	/**
	 * @param treeId the id of the tree
	 * @param tree the tree to set
	 */
	public void setTree(String treeId, SoftDendrogram tree) 
	{
		// the id is only kept if a valid tree is given
		if (tree != null)
		{
			// A non-null tree needs a dataset first, because its object count is checked against
			// the dataset size.
			if (!this.hasDataset())
			{
				throw new NullPointerException("Must load dataset prior to loading tree");
			}
			else if (tree.numObjects() != dataset.size())
			{
				// For example, a tree over 100 objects with a 99-element dataset is rejected.
				// Neither tree nor mask changes on either throw.
				throw new IndexOutOfBoundsException(String.format("Number of objects in tree must equal size of dataset: %d != %d",tree.numObjects(),dataset.size()));
			}
		}
		// A null tree is accepted and clears the tree and the mask. The id then stays null.
		this.treeId = (tree != null) ? treeId : null;
		// load up tree
		this.tree = tree;
		// The mask is re-pointed before update() so listeners see the new tree and mask together.
		treeMask.setDendrogram(tree);
		update();
	}	
	
	/** 
	 * @return True if a tree has been loaded
	 */
	public boolean hasTree()
	{
		if (tree != null)
		{
			return true;
		}
		return false;
	}
	
	/** Clusters used in evaluation **/
	public void setNaturalClasses(OverlappingClustering classes)
	{
		if (!hasDataset())
		{
			throw new NullPointerException("No dataset currently loaded");
		}
		dataset.setNaturalClasses(classes);
		
		this.update();
	}
	
	/**
	 * Returns a soft clustering of the dataset
	 * 
	 * @return the classes, or null if no dataset has been loaded
	 * 		   or the current data has no natural clusters
	 */
	public OverlappingClustering getNaturalClasses()
	{
		if (hasDataset() && dataset.hasNaturalClasses())
		{
			// The cast assumes the dataset's natural classes are an OverlappingClustering.
			return (OverlappingClustering)dataset.getNaturalClasses();
		}
		return null;	
	}
	
	/**
	 * @return True if the current dataset has a natural structure
	 */
	public boolean hasNaturalClasses()
	{
		if (getNaturalClasses() != null)
		{
			return true;
		}
		return false;
	}
	

	/**
	 * Clear the model (for opening a new file)
	 */
	public void clear()
	{
		// treeMask and treeId are left as they are. hasTree() reports false, so panels stop
		// drawing.
		dataset = null;
		tree = null;
		this.update();
	}
	
	/**
	 * Notify all listeners of a change in the model.
	 */
	public void update()
	{
		// Listeners are called in the order they were added. Null entries are skipped.
		for (UpdateListener listener : listeners)
		{
			if (listener != null)
			{
				listener.handleUpdate();
			}
		}
	}
	
	/************* ACCESSORS FOR TABLE COLUMN HEADINGS *************/
	/**
	 * @return the objectString
	 */
	public String getObjectString() {
		return dataObjectString;
	}

	/**
	 * @return the classString
	 */
	public String getClassString() {
		return classString;
	}
	
	/************* ADD MODEL LISTENER TO LIST OF LISTENERS ************/
	public void addModelListener(UpdateListener listener)
	{
		// Nulls and duplicates are accepted; a listener added twice is notified twice.
		listeners.add(listener);
	}

}
