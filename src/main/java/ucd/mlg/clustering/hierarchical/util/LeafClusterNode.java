/*
 * Leaf dendrogram node holding object indices in insertion order, with duplicates kept, under a
 * parent that must be an InternalClusterNode.
 */
package ucd.mlg.clustering.hierarchical.util;

import java.util.ArrayList;

public class LeafClusterNode extends HardClusterNode {
    private final ArrayList<Integer> indices = new ArrayList<Integer>();

    public LeafClusterNode(String id, HardClusterNode parent) {
        super(id, parent);
    }

    public LeafClusterNode(String id) {
        super(id);
    }

    public void setParent(BinaryTreeNode parent) {
        // null is rejected as well, so the parent link cannot be cleared.
        if (!(parent instanceof InternalClusterNode)) {
            throw new IllegalArgumentException("Parent node must be instance of " + getClass());
        }
        this.parent = parent;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * Counts the list directly rather than iterating contents().
     */
    @Override
    public int size() {
        return indices.size();
    }


    @Override
    public Iterable<Integer> contents() {
        // Returns the live list, so later add or clear calls show through any reference already
        // held.
        return indices;
    }

    @Override
    public HardClusterNode getLeftChild() {
        return null;
    }

    @Override
    public HardClusterNode getRightChild() {
        return null;
    }

    public void add(int index) {
        indices.add(index);
    }

    public void clear() {
        indices.clear();
    }

}
