/*
 * Dendrogram of hard hierarchical clustering over a dataset, whose node contents are object
 * indices. merge builds the tree, and createParent names each new parent X1, X2 and so on.
 * buildClustering cuts the tree into k nodes and turns them into a flat clustering. truncate
 * copies the top of the tree into a new dendrogram whose leaves are those k cut nodes.
 */
package ucd.mlg.clustering.hierarchical.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.Dataset;

/**
 * Creates a dendrogram that captures the merging process of hierarchical
 * clustering.
 */
public class HardDendrogram extends BinaryTree<HardClusterNode> {

    protected Dataset dataset;


    public HardDendrogram(Dataset dataset) {
        this.dataset = dataset;
    }

    public HardDendrogram(Dataset dataset, ArrayList<HardClusterNode> mergedList) {
        super(mergedList);
        this.dataset = dataset;
    }

    public HardDendrogram(Dataset dataset, ArrayList<HardClusterNode> mergedList, ArrayList<HardClusterNode> nodeList) {
        super(mergedList, nodeList);
        this.dataset = dataset;
    }


    @Override
    protected HardClusterNode createParent(HardClusterNode left, HardClusterNode right) {
        // Runs before merge appends the parent, so the first merge is named X1 and the third X3.
        String id = "X" + (mergedList.size() + 1);
        return new InternalClusterNode(id, left, right);
    }

    /**
     * Form a flat clustering for k clusters
     * @param k
     * @return
     */
    public HardClustering buildClustering(int k) {

        if (k > dataset.size()) {
            throw new IndexOutOfBoundsException("Unable to create clustering for k=" + k + ". Insufficient number of data objects available.");
        }

        ArrayList<HardClusterNode> clusterNodes = cutOff(k);

        // cutOff returns only the leaves when there are no more than k of them, so the result can
        // be shorter than k.
        if (clusterNodes.size() < k) {
            throw new IndexOutOfBoundsException("Unable to create clustering for k=" + k + ". Insufficient number of nodes available.");
        }
        HardClustering clustering = new HardClustering(dataset,k);
        // Cluster index i takes the i-th cut node's id as its name, and every object index under
        // that node is assigned to i.
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            HardClusterNode node = clusterNodes.get(clusterIndex);
            clustering.setClusterName(clusterIndex, node.getId());
            for (int obIndex : node.contents()) {
                clustering.assign(obIndex, clusterIndex);
            }
        }
        return clustering;
    }

    /**
     * Truncates dendrogram to k leaf clusters
     * @param k
     * @return
     */
    public HardDendrogram truncate(int k) {
        // Collects the newest k-1 merges, then restores their creation order so each parent
        // follows its children.
        ArrayList<HardClusterNode> origMerges = new ArrayList<HardClusterNode>();
        for (int i = mergedList.size() - 1; i >= 0; i--) {
            origMerges.add(mergedList.get(i));
            if (origMerges.size() >= k-1) {
                break;
            }
        }
        Collections.reverse(origMerges);

        ArrayList<HardClusterNode> origLeafNodes = cutOff(k);
        ArrayList<HardClusterNode> origInvolved = new ArrayList<HardClusterNode>();
        for (HardClusterNode origMerge : origMerges) {
            if (!origInvolved.contains(origMerge)) {
                origInvolved.add(origMerge);
            }
            // A merge that is itself a cut node becomes a leaf, so its children are not taken in.
            if (!origMerge.isLeaf() && !origLeafNodes.contains(origMerge)) {
                HardClusterNode left = origMerge.getLeftChild();
                HardClusterNode right = origMerge.getRightChild();
                if (left != null && !origInvolved.contains(left)) {
                    origInvolved.add(left);
                }
                if (right != null && !origInvolved.contains(right)) {
                    origInvolved.add(right);
                }
            }
        }

        HashMap<HardClusterNode,HardClusterNode> map = new HashMap<HardClusterNode,HardClusterNode>();
        ArrayList<HardClusterNode> truncNodeList = new ArrayList<HardClusterNode>();
        for (HardClusterNode origNode : origInvolved) {
            HardClusterNode truncNode;
            // Cut nodes and original leaves become LeafClusterNode copies carrying every object
            // index beneath them; the other merges get an empty InternalClusterNode with the same
            // id.
            if (origNode.isLeaf() || origLeafNodes.contains(origNode)) {
                truncNode = new LeafClusterNode(origNode.getId());
                for (int index : origNode.contents()) {
                    ((LeafClusterNode)truncNode).add(index);
                }
            }
            else {
                truncNode = new InternalClusterNode(origNode.getId());
            }
            map.put(origNode, truncNode);
            truncNodeList.add(truncNode);
        }
        ArrayList<HardClusterNode> truncMergeList = new ArrayList<HardClusterNode>();
        // Links the copies through the map in creation order and carries over scores, so the new
        // merge list ends with the root. For merges X1(a,b), X2(c,d), X3(X1,e), X4(X3,X2) and k=3,
        // the cut is [X2,X1,e], and the result holds X3(X1,e) and X4(X3,X2) over leaves X1, e and
        // X2.
        for (HardClusterNode origMerge : origMerges) {
            HardClusterNode merge = map.get(origMerge);
            if (merge instanceof InternalClusterNode) {
                HardClusterNode left = map.get(origMerge.getLeftChild());
                HardClusterNode right = map.get(origMerge.getRightChild());
                left.setParent(merge);
                right.setParent(merge);
                ((InternalClusterNode)merge).setLeftChild(left);
                ((InternalClusterNode)merge).setRightChild(right);
                merge.setScore(origMerge.getScore());
                truncMergeList.add(merge);
            }
        }
        // The copy shares the dataset but none of the original nodes.
        return new HardDendrogram(dataset, truncMergeList, truncNodeList);
    }

    public Dataset getDataset() {
        return dataset;
    }

}
