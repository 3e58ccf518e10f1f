package ucd.mlg.clustering.hierarchical.util;

/**
 * Node contract shared by hard and soft cluster trees. A node with no children is a leaf.
 */
public interface BinaryTreeNode {

	public String getId();

	public void setId(String id);

	public boolean isLeaf();

	public boolean hasParent();

	public BinaryTreeNode getParent();

	/**
	 * The implementations here reject a parent of the wrong node type, and they reject null as
	 * well.
	 */
	public void setParent(BinaryTreeNode parent);

	public boolean hasLeftChild();

	public BinaryTreeNode getLeftChild();

	public boolean hasRightChild();

	public BinaryTreeNode getRightChild();

	/**
	 *
	 * @return nodes of the subtree below this node down to the leaves; a leaf returns itself
	 */
	public Iterable<BinaryTreeNode> subNodes();

	/**
	 *
	 * @return Height of tree. 0 If the node is a leaf.
	 */
	public int getHeight();

	/**
	 * Depth = 0 for root node
	 */
	public int getDepth();

}
