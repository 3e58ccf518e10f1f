/*
 * Internal dendrogram node holding left and right HardClusterNode children, whose contents are
 * gathered from the leaves below. Children are set by a constructor or by the package-private
 * setters, as truncate does. Parent links are set separately through setParent.
 */
package ucd.mlg.clustering.hierarchical.util;

import java.util.ArrayList;

public class InternalClusterNode extends HardClusterNode {
    private HardClusterNode leftChild;
    private HardClusterNode rightChild;

    /**
     * Children are stored but not given their parent link; BinaryTree.merge sets that link.
     */
    public InternalClusterNode(String id, HardClusterNode parent, HardClusterNode leftChild, HardClusterNode rightChild) {
        super(id, parent);
        setLeftChild(leftChild);
        setRightChild(rightChild);
    }

    public InternalClusterNode(String id, HardClusterNode leftChild, HardClusterNode rightChild) {
        this(id, null, leftChild, rightChild);
    }

    public InternalClusterNode(String id, HardClusterNode parent) {
        this(id, parent, null, null);
    }

    public InternalClusterNode(String id) {
        this(id, null, null, null);
    }


    /**
     * A node built without children counts as a leaf.
     */
    @Override
    public boolean isLeaf() {
        if (leftChild == null && rightChild == null) {
            return true;
        }
        return false;
    }

    @SuppressWarnings({"unchecked"})
    public void setParent(BinaryTreeNode parent) {
        // null fails this test as well, so the parent link cannot be cleared.
        if (!(parent instanceof InternalClusterNode)) {
            throw new IllegalArgumentException("Parent node must be instance of " + getClass());
        }
        this.parent = parent;
    }


    void setLeftChild(HardClusterNode node) {
        leftChild = node;
    }

    @Override
    public HardClusterNode getLeftChild() {
        return leftChild;
    }

    @Override
    public HardClusterNode getRightChild() {
        return rightChild;
    }

    void setRightChild(HardClusterNode node) {
        rightChild = node;
    }


    /**
     * Builds a fresh list on each call, with the left subtree's indices before the right's;
     * repeats are kept.
     */
    @Override
    public Iterable<Integer> contents() {
        ArrayList<Integer> completeList = new ArrayList<Integer>();
        buildList(completeList);
        return completeList;
    }

    /**
     * Internal children recurse into the same list instead of building their own, and other
     * children add their contents(); a left leaf {0,1} and a right leaf {2} give [0,1,2].
     */
    protected void buildList(ArrayList<Integer> list) {
        if (leftChild != null) {
            if (!(leftChild instanceof InternalClusterNode)) {
                for (int obIndex : leftChild.contents()) {
                    list.add(obIndex);
                }
            }
            else {
                InternalClusterNode internalLeftChild = (InternalClusterNode)leftChild;
                internalLeftChild.buildList(list);
            }
        }
        if (rightChild != null) {
            if (!(rightChild instanceof InternalClusterNode)) {
                for (int obIndex : rightChild.contents()) {
                    list.add(obIndex);
                }
            }
            else {
                InternalClusterNode internalRightChild = (InternalClusterNode)rightChild;
                internalRightChild.buildList(list);
            }
        }
    }



}
