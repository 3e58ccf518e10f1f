package ucd.mlg.application.browser.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;

import ucd.mlg.application.browser.label.NodeLabelGenerator;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.model.NodeListener;
import ucd.mlg.clustering.hierarchical.util.BinaryTreeNode;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogramMask;
import ucd.mlg.swing.util.UpdateListener;

/**
 * DendrogramPanel is a custom panel for drawing the visible part of
 * the dendrogram held by a BrowserModel. Nodes are connected via the
 * parent-child relationship forming a binary tree.
 * 
 * Nodes can be selected by clicking on them; selected nodes are
 * sent to all registered node listeners.
 * 
 * This class does not inherently contain a tree; it draws what is
 * contained in the model's tree mask and recalculates coordinates
 * when the model is updated.
 */
public class DendrogramPanel extends JPanel implements MouseListener, 
													   UpdateListener
{
	/** SVUID **/
	static final long serialVersionUID = 312792583631276359L;
	
	/**
	 * All possible scaling functions for determining the relative
	 * position of nodes in the branch length.
	 */
	public static enum ScaleFunction
	{
		/** Place node based on its depth in the tree **/
		DEPTH,
		
		/** Place node based on its level in the tree **/
		LEVEL,
		
		/** Place node based on its dataset-specific score **/
		SCORE,
		
		/** Place node based on the exponentiation of its dataset-specific score **/
		EXP_SCORE,
		
		/** Place node based on its exponentiated depth in the tree **/
		SCALED_DEPTH,
		
		/** Place node based on its exponentiated level in the tree **/
		SCALED_LEVEL
	}
	
	/** The model used to render the panel.**/
	protected BrowserModel model;
	
	/** The generator that formats node labels **/
	protected NodeLabelGenerator labelGenerator;
	
	/** The selected node together with all of its sub-nodes **/
	protected ArrayList<SoftClusterNode> selectedNodes;
	
	/*************** VISUAL CONSTANT ***************/
	/**
	 * Default scaling function used in the evaluate(SoftClusterNode) method.
	 */
	public static final ScaleFunction DEFAULT_SCALE_FUNCTION = ScaleFunction.DEPTH;
	
	/**
	 * Whether to stretch out all the leaf nodes over the entire branch
	 * or to allow the branch to be scaled by the specified dataset
	 * score function.
	 */
	public static final boolean DEFAULT_STRETCH_LEAVES = false;
	
	/** Number of pixels around the outer edge of the panel **/
	static final int X_GAP_LEFT = 20, X_GAP_RIGHT = 105, Y_GAP_NOSCALE_BOTTOM = 25; 
	
	/** Number of pixels between the dot and the label **/
	static final int TEXT_X_GAP = 4, TEXT_Y_GAP = 4; 
	
	/** Number of pixels between the tree and the scale/axis **/
	static final int Y_SCALE_GAP = 20;
	
	/** Number of text labels and ticks in the tree axis **/
	static final int SCALE_POINTS = 5;
	
	/** Length of tick segment in pixels **/
	static final int TICK_HEIGHT = 6;
	
	/** Radius in pixels drawing nodes **/
	static final int NODE_RADIUS = 3;
	
	/*************** GRAPH ASSOCIATIONS BETWEEN NODES ***************/
	/** List of scale values used on the branch axis **/
	protected double[] scaleValues, scaleProps;
	
	/** Height of the root node of the tree **/
	protected int maxHeight;
	
	/** Relative x and y coordinates of nodes**/
	protected HashMap<SoftClusterNode, Double> nodeRelativeX, nodeRelativeY;
	
	/** Labels corresponding to each of the leaf/internal nodes */
	protected HashMap<SoftClusterNode, String> nodeLabels;
	
	/** The scaling function current used by the tree **/
	protected ScaleFunction scaleFunction = DEFAULT_SCALE_FUNCTION;
	
	/** The last selected node, to prevent multiple selection-recalculates **/
	protected SoftClusterNode lastSelectedNode;
	
	/** Stretch out the leaves, or only scale the internal nodes **/
	boolean stretchLeaves = DEFAULT_STRETCH_LEAVES;

	/**
	 * Receives every node selection, including null for a cleared selection.
	 */
	protected Vector<NodeListener> listeners;
	
	/*************** GENERAL CONSTRUCTOR ****************/
	/**
	 * Create a new panel for tree drawings
	 * @param browserModel A browser model
	 * @param labelGen A label generator, or null for default labels
	 */
	public DendrogramPanel(BrowserModel browserModel, NodeLabelGenerator labelGen)
	{
		model = browserModel;
		labelGenerator = labelGen;
		listeners = new Vector<NodeListener>();
		nodeRelativeX = new HashMap<SoftClusterNode, Double>();
		nodeRelativeY = new HashMap<SoftClusterNode, Double>();
		nodeLabels = new HashMap<SoftClusterNode, String>();
		selectedNodes = new ArrayList<SoftClusterNode>();
		setBackground(Color.WHITE);
		
		// For mouse clicks on nodes to select them
		addMouseListener(this);
	}
	
	public void handleUpdate()
	{
		// The selection is dropped because its nodes may belong to a replaced tree.
		selectedNodes.clear();
		lastSelectedNode = null;
		calculateCoordinates();
		updateLabels();
		repaint();
	}
	
	/** Methods that notify all listeners of a selected node **/
	public void selectNode(SoftClusterNode selectedNode)
	{
		// Re-selecting the current node does nothing: no repaint and no notification.
		if (selectedNode != null && selectedNode != lastSelectedNode)
		{
			selectedNodes.clear();
			// The node and its whole subtree are stored, so the entire branch paints red.
			selectedNodes.add(selectedNode);
			
			for (BinaryTreeNode node : selectedNode.subNodes())
			{
				selectedNodes.add((SoftClusterNode)node);
			}
			
			lastSelectedNode = selectedNode;
			// A repaint is requested before listeners are notified.
			this.repaint();
			for (NodeListener listener : listeners)
			{
				if (listener != null)
				{
					listener.nodeSelected(selectedNode);
				}
			}
		}
		else if (selectedNode == null)
		{
			clearSelection();
		}
	}

	
	/** Methods that clear all the selections
	 */
	public void clearSelection()
	{
		selectedNodes.clear();
		lastSelectedNode = null;
		this.repaint();
		for (NodeListener listener : listeners)
		{
			// A null node tells listeners there is no selection.
			listener.nodeSelected(null);
		}
	}
	

	/*********************** LABEL MANIPULATION ***********************/

	/**
	 * Updates the labels of all visible nodes.
	 */
	protected void updateLabels()
	{
		nodeLabels.clear();
		// determine labels
		if (!model.hasTree())
		{
			return;
		}
		for (SoftClusterNode node : model.getTreeMask().getVisibleNodes())
		{
			// Without a generator the node id is stored. paintComponent only draws labels when a
			// generator is set.
			nodeLabels.put(node, labelGenerator == null ? node.getId() : labelGenerator.formatLabel(node));
		}
	}
	
	
	/** Evaluate a node depending on the scaling function settings **/
	protected double evaluate(SoftClusterNode node)
	{
		// A null node gets the lowest possible value, below any real node.
		if (node == null) return -Double.MAX_VALUE;
		switch (scaleFunction)
		{
			case DEPTH:
				// Offset by one so the smallest depth maps to 1.
				return node.getDepth()+1;
			case LEVEL:
				// The root (height maxHeight) maps to 1 and height-0 nodes map to maxHeight+1. For
				// maxHeight 4 the range is 1..5, so values grow toward the leaves as with DEPTH.
				return maxHeight + 1 - node.getHeight();
			case EXP_SCORE:
				return Math.exp(node.getScore());
			case SCALED_DEPTH:
				// Exponent 1.8 spreads the deeper levels apart, e.g. depth 2 gives 3^1.8 ≈ 7.2.
				return Math.pow(node.getDepth()+1,1.8);
			case SCALED_LEVEL:
				return Math.pow(maxHeight + 1 - node.getHeight(),1.8);
			default:
				// Also covers SCORE.
				return node.getScore();
		}
	}
	
	/*********************** MOUSE LISTENER *************************/ 
	/** Required for a class that implements MouseListener  **/
	public void mouseEntered(MouseEvent e) {}
	
	/**
	 * Required for a class that implements MouseListener
	 * Mouse click should search through the list of points
	 * and find an appopriate node. The selected node should be redrawn
	 * as red and sent to all node listeners. 
	 */
	public void mouseClicked(MouseEvent e) 
	{		
		this.requestFocusInWindow();
		
		// Clicks are ignored until a tree is loaded and labels have been computed.
		if (model.hasTree() && !nodeLabels.isEmpty())
		{
			int x = e.getX(), y = e.getY();

			// make into local coordinates
			int transX = x-X_GAP_LEFT, transY = y-X_GAP_LEFT;
			int availableWidth = getAvailableWidth();
			int availableHeight = getAvailableHeight();
			// A margin of TICK_HEIGHT+2 (8 pixels) right of the area keeps dots at relative x 1.0
			// clickable.
			if ((transX < 0) || (transY < 0) || (transY > availableHeight) || (transX > availableWidth+TICK_HEIGHT+2))  {return;}
			
			// search for closest point
			double relX = (double)transX/availableWidth, relY = (double)transY/availableHeight;
			double dist;
			double thisX, thisY, minDist = Double.MAX_VALUE;
			SoftClusterNode selectedNode = null;
			for (SoftClusterNode node : nodeRelativeX.keySet())
			{
				thisX = nodeRelativeX.get(node);
				thisY = nodeRelativeY.get(node);
				// Squared distance is enough for finding the minimum.
				dist = (thisX-relX)*(thisX-relX) + (thisY-relY)*(thisY-relY);
				if (dist < minDist)
				{
					minDist = dist;
					selectedNode = node;
				}
			}
			// On a tie the first node in HashMap iteration order wins.
			selectNode(selectedNode);
		}
	}
	
	/** Required for a class that implements MouseListener  **/
	public void mouseExited(MouseEvent e) {}
	
	/** Required for a class that implements MouseListener  **/
	public void mousePressed(MouseEvent e) {}

	/** Required for a class that implements MouseListener  **/
	public void mouseReleased(MouseEvent e) {}
	
	
	/**************************** PAINTING COMPONENTS ****************************/
	/** 
	 * Draw the tree!
	 * 
	 *  For each visible internal node, draw horizontal lines at the children's
	 *  y coordinates and a vertical line at the node's x coordinate joining them,
	 *  then a dot (and label) for the node. Finally draw a dot (and label) for
	 *  each visible leaf node.
	 */
	@Override
	protected void paintComponent(Graphics g) 
	{
		int w = this.getWidth(), h = this.getHeight();
		
		// clear too update contents
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);
		
		// The background is cleared even when no tree is loaded.
		if (!model.hasTree()) return;
		
		SoftDendrogramMask treeMask = model.getTreeMask();
		
		// setup default graphics params
		Graphics2D g2d = (Graphics2D)g.create();
		int availableWidth = getAvailableWidth();
		int availableHeight = getAvailableHeight();
		Font standard = g2d.getFont();
		
		boolean drawLabel = (labelGenerator != null);
		
		if (drawLabel)
		{
			// Labels are drawn two points smaller than the component's font.
			Font labelFont = standard.deriveFont(standard.getSize2D()-2);
			g2d.setFont(labelFont);
		}
		SoftClusterNode left, right;
		String strLabel;
		boolean currentSelected;
		int x0, y0, x1L, y1L, x1R, y1R;
		// draw all lines
		for (SoftClusterNode currentNode : treeMask.getVisibleInternalNodes())
		{
			currentSelected = selectedNodes.contains(currentNode);
					
			left = currentNode.getLeftChild();
			right = currentNode.getRightChild();
				
			// Pixel = 20 + fraction × available size. For example, width 525 gives 400 px
			// available, so relative x 0.5 lands at x = 220.
			x0 = X_GAP_LEFT+(int)(availableWidth*nodeRelativeX.get(currentNode));
			y0 = X_GAP_LEFT+(int)(availableHeight*nodeRelativeY.get(currentNode));
			x1L = X_GAP_LEFT+(int)(availableWidth*nodeRelativeX.get(left));
			// Both children must already have coordinates, so a visible internal node's children
			// must be visible too.
			x1R = X_GAP_LEFT+(int)(availableWidth*nodeRelativeX.get(right));
			y1L = X_GAP_LEFT+(int)(availableHeight*nodeRelativeY.get(left));
			y1R = X_GAP_LEFT+(int)(availableHeight*nodeRelativeY.get(right));
				
			g2d.setColor(currentSelected ? Color.RED : Color.BLACK);
			// Elbow layout: a horizontal line from the node's x to each child, and a vertical line
			// at the node's x joining them.
			g2d.drawLine(x0, y1L, x1L, y1L);
			g2d.drawLine(x0, y1R, x1R, y1R);
			g2d.drawLine(x0, y1L, x0, y1R);
				
			g2d.setColor(currentSelected ? Color.RED : Color.BLACK);
			g2d.fillOval(x0-NODE_RADIUS, y0-NODE_RADIUS, NODE_RADIUS*2, NODE_RADIUS*2);
			if (drawLabel)
			{
				strLabel = nodeLabels.get(currentNode);
				g2d.setColor(currentSelected ? Color.RED : Color.BLUE);
				g2d.drawString(strLabel, x0+NODE_RADIUS+TEXT_X_GAP, y0+TEXT_Y_GAP);
			}
		}
		// Leaves are drawn after all lines so their dots sit on top.
		for (SoftClusterNode node : treeMask.getVisibleLeafNodes())
		{
			x0 = X_GAP_LEFT+(int)(availableWidth*nodeRelativeX.get(node));
			y0 = X_GAP_LEFT+(int)(availableHeight*nodeRelativeY.get(node));
			
			currentSelected = selectedNodes.contains(node);
			g2d.setColor(currentSelected ? Color.RED : Color.BLACK);
			g2d.fillOval(x0-NODE_RADIUS, y0-NODE_RADIUS, NODE_RADIUS*2, NODE_RADIUS*2);
			if (drawLabel)
			{
				strLabel = nodeLabels.get(node);
				g2d.setColor(currentSelected ? Color.RED : Color.BLUE);
				g2d.drawString(strLabel, x0+NODE_RADIUS+TEXT_X_GAP, y0+TEXT_Y_GAP);
			}
		}
		
		if (drawLabel)
		{ 
			g2d.setFont(standard);
		}
		g2d.dispose();
	}
	
	/** Calculate node coordinates based on current function settings**/
	protected void calculateCoordinates()
	{
		nodeRelativeX.clear();
		nodeRelativeY.clear();
		
		SoftDendrogramMask treeMask = model.getTreeMask();
		
		// maxHeight must be set before evaluate(), which LEVEL and SCALED_LEVEL depend on.
		maxHeight = treeMask.getDendrogram().getRootNode().getHeight();
		ArrayList<SoftClusterNode> visibleInternalNodes = treeMask.getVisibleInternalNodes();
		ArrayList<SoftClusterNode> visibleLeafNodes = treeMask.getVisibleLeafNodes();
		
		// Get min and max
		double minScore, maxScore, score, scoreRange, gap;
		minScore = Double.MAX_VALUE;
		maxScore = -Double.MAX_VALUE;

		for (SoftClusterNode node : visibleInternalNodes)
		{
			score = evaluate(node);
			if (score < minScore) minScore = score;
			if (score > maxScore) maxScore = score;
		}
		
		for (SoftClusterNode node : visibleLeafNodes)
		{
			score = evaluate(node);
			if (score < minScore) minScore = score;
			if (score > maxScore) maxScore = score;
		}
		
		// distribute gaps for the score labels equally across 
		scaleValues = new double[SCALE_POINTS]; 
		scaleProps = new double[SCALE_POINTS];
		
		scaleValues[0] = minScore; scaleProps[0] = 0.0;
		scaleValues[SCALE_POINTS-1] = maxScore; scaleProps[SCALE_POINTS-1] = 1.0;
		// Five evenly spaced axis points. For example, min 1 and max 9 give gap 2, values 1, 3, 5,
		// 7, 9 and proportions 0, .25, .5, .75, 1.
		gap = (maxScore-minScore)/(SCALE_POINTS-1);
		for (int i = 1; i < SCALE_POINTS-1; i++)
		{
			scaleValues[i] = scaleValues[i-1] + gap;
			scaleProps[i] = (double)i/(SCALE_POINTS-1);
		}
		// If every node has the same value, the range is 0 and x becomes 0/0 = NaN, which (int)
		// turns into 0.
		scoreRange = scaleValues[scaleValues.length-1]-scaleValues[0];
		
		// assign each node a relative position on the branch axis, scaled between the
		//	minimum score (0) and the maximum score (1)
		nodeRelativeX.clear();
		nodeRelativeY.clear();		
		int leafCount = visibleLeafNodes.size();
		// For example, 4 leaves give y = 0, .25, .5, .75; the last leaf never reaches 1.0.
		double xPos, yPos, yPosChild1, yPosChild2, leafGap = 1.0/leafCount;
		
		// leaves are spread evenly along the y axis
		double currentY = 0.0;
		int count = 0;
		for (SoftClusterNode leafNode : visibleLeafNodes)
		{
			count++;
			// With stretchLeaves set, every leaf sits at the right edge (x = 1.0) whatever its
			// score.
			xPos = (stretchLeaves ? 1.0 : (evaluate(leafNode)-scaleValues[0])/scoreRange);
			yPos = currentY;
			nodeRelativeX.put(leafNode,xPos);
			nodeRelativeY.put(leafNode,yPos);
				
			currentY += leafGap;
		}
		
		// now go through all the internal nodes, each node's x-coordinate is determined by it's score, whereas the 
		//	y-coordinate is determined by the children's y-coordinates.
		count = 0;
		// Each internal node's children must already be in nodeRelativeY, so nodes must come
		// children-first. Leaves are already placed.
		for (SoftClusterNode node : visibleInternalNodes)
		{
			if (node.getLeftChild() == null)
			{
				// Diagnostic output only; processing continues.
				System.out.printf("Unexpected NULL: Parent=%s isLeaf=%b Left=%s Right=%s\n",node,node.isLeaf(),node.getLeftChild(),node.getRightChild());
			}
			count++;
			score = evaluate(node);
			xPos = (score-scaleValues[0])/scoreRange;
			if (!nodeRelativeY.containsKey(node.getLeftChild()))
			{
				boolean hasL = visibleInternalNodes.contains(node.getLeftChild());
				boolean leafL = visibleLeafNodes.contains(node.getLeftChild());
				System.out.println("Missing Left " + node.getLeftChild() + " hasL=" + hasL + " leafL=" + leafL);
			}
			// the node is placed midway between its children's y coordinates
			yPosChild1 = nodeRelativeY.get(node.getLeftChild());
			yPosChild2 = nodeRelativeY.get(node.getRightChild());
			// Midpoint of the two children, e.g. 0.25 and 0.75 give 0.5.
			yPos = yPosChild1+(yPosChild2-yPosChild1)/2.0;
			nodeRelativeX.put(node,xPos);
			nodeRelativeY.put(node,yPos);
		}
	
	}
	
	/** Returns horizontal pixels available **/
	protected int getAvailableWidth()
	{
		// For example, width 525 leaves 525 − 20 − 105 = 400 px.
		return this.getWidth()-X_GAP_LEFT-X_GAP_RIGHT;
	}
	
	/** Returns vertical pixels available **/
	protected int getAvailableHeight()
	{
		// Only the bottom 25-pixel margin is subtracted; the 20-pixel top offset is added when
		// drawing.
		return this.getHeight()-Y_GAP_NOSCALE_BOTTOM;
	}

	/**
	 * @return the scaleFunction
	 */
	public ScaleFunction getScaleFunction() {
		return scaleFunction;
	}

	/**
	 * @param scaleFunction the scaleFunction to set
	 */
	public void setScaleFunction(ScaleFunction scaleFunction) 
	{
		// Setting the same function again triggers no recalculation.
		if (scaleFunction != this.scaleFunction)
		{
			this.scaleFunction = scaleFunction;
			this.calculateCoordinates();
			this.repaint();
		}
	}

	/**
	 * @return the stretchLeaves
	 */
	public boolean isStretchLeaves() {
		return stretchLeaves;
	}

	/**
	 * @param stretchLeaves the stretchLeaves to set
	 */
	public void setStretchLeaves(boolean stretchLeaves) {
		if (stretchLeaves != this.stretchLeaves)
		{
			this.stretchLeaves = stretchLeaves;
			calculateCoordinates();
			this.repaint();
		}
	}
	
	/**
	 * @return The current label generator
	 */
	public NodeLabelGenerator getLabelGenerator()
	{
		return labelGenerator;
	}
	
	/**
	 * @param generator The new label generator
	 */
	public void setLabelGenerator(NodeLabelGenerator generator)
	{
		labelGenerator = generator;
		// With a null generator, labels fall back to node ids but are not drawn.
		updateLabels();
		repaint();
	}
	
	/**
	 * Add a new node listener
	 * @param listener
	 */
	public void addNodeListener(NodeListener listener)
	{
		listeners.add(listener);
	}
}
