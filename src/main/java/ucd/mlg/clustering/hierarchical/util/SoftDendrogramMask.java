package ucd.mlg.clustering.hierarchical.util;

import java.util.ArrayList;
import java.util.Collections;

import ucd.mlg.util.StringUtils;

/**
 * Works out which nodes of a SoftDendrogram are shown under a cut-off strategy. Results are cached
 * in two lists that refresh rebuilds.
 */
public class SoftDendrogramMask {
	
	public static final int DEFAULT_LEAF_VALUE = 25;
	
	public static final double DEFAULT_COHESION_VALUE = 0.9;
	
	public static final double DEFAULT_SPLIT_VALUE = 0.9;
	
	public static final CutOffStrategy DEFAULT_CUT_OFF_TYPE = CutOffStrategy.SPLIT_FACTOR;
	
	/**
	 * Boxed as a Double so that it passes the instanceof Double check for the SPLIT_FACTOR
	 * strategy.
	 */
	public static final Object DEFAULT_CUTOFF_VALUE = DEFAULT_SPLIT_VALUE;
	
	SoftDendrogram dendrogram;
	
	ArrayList<SoftClusterNode> visibleLeafNodes;
	
	ArrayList<SoftClusterNode> visibleInternalNodes;
	
	CutOffStrategy cutOffType;
	
	Object cutOffParameter;
	
	private int maxHeight;
	
	public SoftDendrogramMask(CutOffStrategy cutType, Object cutValue) {
		cutOffType=cutType;
		cutOffParameter=cutValue;
		visibleLeafNodes = new ArrayList<SoftClusterNode>();
		visibleInternalNodes = new ArrayList<SoftClusterNode>();
	}

	public SoftDendrogramMask() {
		this(DEFAULT_CUT_OFF_TYPE,DEFAULT_CUTOFF_VALUE);
	}

	/**
	 * If the parameter type does not match the strategy, all nodes are shown. A LEAF_COUNT given a
	 * Double is one example.
	 */
	public void refresh(){
		// Clear cache
		visibleLeafNodes.clear();
		visibleInternalNodes.clear();
		// No dendrogram, return
		if(!hasDendrogram()){
			return;
		}
		// Initialize
		ArrayList<SoftClusterNode> nodeList  = dendrogram.getNodeList();
		ArrayList<SoftClusterNode> mergeList = dendrogram.getMergeList();
		ArrayList<SoftClusterNode> unorderedLeafNodes = new ArrayList<SoftClusterNode>();
		//====================================================================================================
		// Number of leaf nodes to display
		if(cutOffType==CutOffStrategy.LEAF_COUNT && cutOffParameter instanceof Integer){
			// Two leaves up to the tree's leaf count are shown, so a count of 1 or less acts as 2.
			int cutOffLevel = Math.min(dendrogram.getLeafCount(), Math.max(2,(Integer)cutOffParameter));
			// Expand nodes starting from the root
			unorderedLeafNodes.add(dendrogram.getRootNode());
			// Each expansion turns a visible leaf into an internal node and adds its children.
			// This raises the leaf count by one until the target is reached.
			for(int clusterIndex=nodeList.size()-1;clusterIndex>=0;clusterIndex--){ // Start with root working your way to leaves
				// Definitions
				SoftClusterNode parent = nodeList.get(clusterIndex);
				// Check to see if parent is leaf node & not in list
				if(parent.isLeaf() && !unorderedLeafNodes.contains(parent)){
					unorderedLeafNodes.add(parent); // Unvisited internal leaf node
				}else{
					// Visited internal leaf node
					if(unorderedLeafNodes.contains(parent)){
						visibleInternalNodes.add(parent); // Expansion of leaf
						unorderedLeafNodes.remove(parent);
					}
					// Visible child nodes
					SoftClusterNode left = parent.getLeftChild();
					if(left!=null && !unorderedLeafNodes.contains(left)){
						unorderedLeafNodes.add(left);
					}
					SoftClusterNode right = parent.getRightChild();
					if(right!=null && !unorderedLeafNodes.contains(right)){
						unorderedLeafNodes.add(right);
					}
					// Exit if enough leaf nodes are now available
					if(unorderedLeafNodes.size() >= cutOffLevel){
						break;
					}
				}
			}
			// Reverse order of expansion
			Collections.reverse(visibleInternalNodes);
		}
		//====================================================================================================
		// Split factor threshold
		else if(cutOffType==CutOffStrategy.SPLIT_FACTOR && cutOffParameter instanceof Double && (Double)cutOffParameter>-1.0){
			double threshold = (Double)cutOffParameter;
			ArrayList<SoftClusterNode> availableLeaves = new ArrayList<SoftClusterNode>();
			// Initialize available & visible internal nodes
			for(SoftClusterNode node:mergeList){
				visibleInternalNodes.add(node);
			}
			for(SoftClusterNode node:dendrogram.getLeafNodes()){
				unorderedLeafNodes.add(node);
				availableLeaves.add(node);
			}
			// Cycle through leaves
			while(!availableLeaves.isEmpty()){
				// Definitions
				SoftClusterNode node = availableLeaves.get(0);
				// If no parent, then reached top
				if(!node.hasParent()){
					availableLeaves.remove(node);
					unorderedLeafNodes.add(node);
					continue;
				}
				SoftClusterNode parent = node.getParent();
				SoftClusterNode siblingLeft = parent.getLeftChild();
				SoftClusterNode siblingRight = parent.getRightChild();
				// A sibling counts as a leaf if it is a real leaf or an internal node that has
				// already been collapsed.
				boolean leafLeft  = siblingLeft .isLeaf() || !visibleInternalNodes.contains(siblingLeft);
				boolean leafRight = siblingRight.isLeaf() || !visibleInternalNodes.contains(siblingRight);
				// Check for regression from node to leaf node
				if(leafLeft && leafRight){
					// Collapse parent if its split factor reaches the threshold
					if(parent.getSplitFactor()>=threshold){
						// Update visible nodes
						visibleInternalNodes.remove(parent);
						// Pushed to the front so the collapsed parent's own parent is tested next.
						availableLeaves.add(0,parent);
						unorderedLeafNodes.add(parent);
						unorderedLeafNodes.remove(siblingLeft);
						unorderedLeafNodes.remove(siblingRight);
					}
					// Remove from the queue
					availableLeaves.remove(siblingLeft);
					availableLeaves.remove(siblingRight);
				}else{
					// Chose to expand one of the leaves. Remove from available set
					availableLeaves.remove(siblingLeft);
					availableLeaves.remove(siblingRight);
				}
			}
		}
		//====================================================================================================
		// All nodes will be displayed
		else{
			// Add all
			for(SoftClusterNode node:nodeList){
				if(node.isLeaf()){
					unorderedLeafNodes.add(node);
				}else{
					visibleInternalNodes.add(node);
				}
			}
		}
		//====================================================================================================
		// Traverse to the leaves
		traversetoLeaves(dendrogram.getRootNode(),unorderedLeafNodes);
	}

	/**
	 * Depth-first walk that stops at visible leaves and fills visibleLeafNodes in display order.
	 */
	void traversetoLeaves(SoftClusterNode node,ArrayList<SoftClusterNode> unorderedLeafNodes){
		if(node == null){
			return;
		}else if(unorderedLeafNodes.contains(node)){
			visibleLeafNodes.add(node);
		}else{
			SoftClusterNode left  = node.getLeftChild();
			SoftClusterNode right = node.getRightChild();
			double scoreLeft = evaluate(left);
			double scoreRight = evaluate(right);
			// Traverse towards more promising node first
			if(scoreLeft > scoreRight){
				traversetoLeaves(left,unorderedLeafNodes);
				traversetoLeaves(right,unorderedLeafNodes);
			}else{
				traversetoLeaves(right,unorderedLeafNodes);
				traversetoLeaves(left,unorderedLeafNodes);
			}
		}
	}
	
	protected double evaluate(SoftClusterNode node){
		if(node==null){
			return -Double.MAX_VALUE; // Placeholder for childless nodes
		}
		// Example: with maxHeight 4, a height-1 node scores 4^1.8 ≈ 12.1 and a height-3 node
		// scores 2^1.8 ≈ 3.5.
		return Math.pow(maxHeight+1-node.getHeight(), 1.8);
	}
	
	public SoftDendrogram getDendrogram() {
		return dendrogram;
	}

	public void setDendrogram(SoftDendrogram dendrogram) {
		this.dendrogram = dendrogram;
		// maxHeight keeps its old value when the dendrogram is set to null.
		if(dendrogram!=null){
			maxHeight = dendrogram.getHeight();
		}
		refresh();
	}
	
	public boolean hasDendrogram(){
		if(getDendrogram()!=null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the live cached list, which the next refresh clears and refills.
	 */
	public ArrayList<SoftClusterNode> getVisibleLeafNodes() {
		return visibleLeafNodes;
	}

	public ArrayList<SoftClusterNode> getVisibleInternalNodes() {
		return visibleInternalNodes;
	}
	
	public int getVisibleLeafCount(){
		return dendrogram==null ? 0 : visibleLeafNodes.size();
	}
	public int getVisibleInternalCount(){
		return dendrogram==null ? 0 : visibleInternalNodes.size();
	}
	
	/**
	 * Internal nodes first, then leaves, in a new list.
	 */
	public ArrayList<SoftClusterNode> getVisibleNodes(){
		ArrayList<SoftClusterNode> nodes = new ArrayList<SoftClusterNode>();
		for(SoftClusterNode node:visibleInternalNodes){
			nodes.add(node);
		}
		for(SoftClusterNode node:visibleLeafNodes){
			nodes.add(node);
		}
		return nodes;
	}
	
	public int getVisibleNodeCount(){
		return getVisibleLeafCount() + getVisibleInternalCount();
	}

	public void setCutOffType(CutOffStrategy type, Object value){
		cutOffType=type;
		cutOffParameter=value;
		refresh();
	}

	/**
	 * @return the cutOffType
	 */
	public CutOffStrategy getCutOffType() {
		return cutOffType;
	}
	
	/**
	 * @return the cutOffParameter
	 */
	public Object getCutOffParameter() {
		return cutOffParameter;
	}

	/**
	 * @param cutOffParameter the cutOffParameter to set
	 */
	public void setCutOffParameter(Object cutOffParameter) {
		// Unlike setCutOffType, this does not call refresh, so the visible lists keep the old cut
		// until the next refresh.
		this.cutOffParameter = cutOffParameter;
	}
	
	public String getCutOffString(){
		if(cutOffType==null || cutOffType == CutOffStrategy.NONE){
			return "None";
		}else{
			return String.format("%s(%s)", StringUtils.capitalizeWord(cutOffType.toString()), cutOffParameter);
		}
	}
}
