package ucd.mlg.clustering.hierarchical.util;

import java.util.ArrayList;
import java.util.HashMap;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Binary tree whose nodes each carry a weight vector of length objectCount, turned into a
 * SoftClustering by using those vectors as membership columns.
 */
public class SoftDendrogram extends BinaryTree<SoftClusterNode> {
	
	/**
	 * The number of leaf objects in the dendrogram. In other words,
	 * the length of the vectors at each node.
	 */
	protected int objectCount;
	
	public SoftDendrogram(int objectCount){
		super();
		this.objectCount=objectCount;
	}
	
	public SoftDendrogram(int objectCount, ArrayList<SoftClusterNode> mergeList, ArrayList<SoftClusterNode> nodeList) {
		super(mergeList,nodeList);
		this.objectCount=objectCount;
	}
	
	/**
	 * Each node's weights are the robust centroid of the features it contains, and its frequency
	 * is the share of all features it holds. The weight vectors come from buildRobustCentroid, so
	 * this constructor does not tie their length to objectCount.
	 */
	public SoftDendrogram(int objectCount, HardDendrogram featureDendrogram){
		this(objectCount);
		Dataset featureDataset = featureDendrogram.getDataset();
		int featureCount = featureDataset.size();
		// Build a map between the old nodes and their new soft counterparts
		HashMap<HardClusterNode,SoftClusterNode> map = new HashMap<HardClusterNode, SoftClusterNode>();
		// Construct merge nodes 
		ArrayList<HardClusterNode> origMergeList = featureDendrogram.getMergeList();
		// A node's parent is looked up in the map, so it is found only if the parent was converted
		// earlier in the merge list. Otherwise it is set when the children are added below.
		for(HardClusterNode origNode:origMergeList){
			HardClusterNode origParent = origNode.getParent();
			// Get pre-existing parent
			SoftClusterNode parent = map.get(origParent);
			// Construct new node
			DenseVector weights = ClusterUtils.buildRobustCentroid(featureDataset, origNode.contents());
			SoftClusterNode node = new SoftClusterNode(origNode.getId(), weights, parent);
			node.setScore(origNode.getScore());
			// For example, a node holding 3 of 12 features gets frequency 0.25.
			node.setFrequency((double)origNode.size() / featureCount);
			// Add node
			map.put(origNode, node);
			nodeList.add(node);
			mergedList.add(node);
		}
		// Construct internal leaf nodes
		ArrayList<HardClusterNode> origLeafList = featureDendrogram.getLeafNodes();
		for(HardClusterNode origNode:origLeafList){
			// Leaves that also appear in the merge list were converted in the loop above. contains
			// is a linear scan of the list.
			if(!origMergeList.contains(origNode)){
				HardClusterNode origParent = origNode.getParent();
				// Get pre-existing parent
				SoftClusterNode parent = map.get(origParent);
				// Construct new node
				DenseVector weights = ClusterUtils.buildRobustCentroid(featureDataset, origNode.contents());
				SoftClusterNode node = new SoftClusterNode(origNode.getId(), weights, parent);
				node.setScore(origNode.getScore());
				node.setFrequency((double)origNode.size() / featureCount);
				// Add node
				map.put(origNode, node);
				nodeList.add(node);
			}
		}
		// Add children
		for(HardClusterNode origNode:origMergeList){
			// Parent
			SoftClusterNode node = map.get(origNode);
			// Children
			HardClusterNode origLeft = origNode.getLeftChild();
			HardClusterNode origRight = origNode.getRightChild();
			// Left child
			if(origLeft !=null){
				SoftClusterNode nodeLeft;
				// A child not converted above is built here with this node as its parent. It is
				// not added to nodeList or the map, and gets no score or frequency.
				if(!map.containsKey(origLeft)){
					// Generate node 
					DenseVector weights = ClusterUtils.buildRobustCentroid(featureDendrogram.getDataset(), origLeft.contents());
					nodeLeft = new SoftClusterNode(origLeft.getId(), weights,node);
					
				}else{
					// Existing node
					nodeLeft = map.get(origLeft);
				}
				// Set child
				node.setLeftChild(nodeLeft);
			}
			if(origRight !=null){
				SoftClusterNode nodeRight;
				if(!map.containsKey(origRight)){
					// Generate node 
					DenseVector weights = ClusterUtils.buildRobustCentroid(featureDendrogram.getDataset(), origRight.contents());
					nodeRight= new SoftClusterNode(origRight.getId(), weights,node);
				}else{
					// Existing node
					nodeRight = map.get(origRight);
				}
				// Set child
				node.setRightChild(nodeRight);
			}
		}
	}
	
	/**
	 * Weights are 0/1 membership indicators over the n objects, so each node's vector is exactly
	 * the set of objects it contains.
	 */
	public SoftDendrogram(HardDendrogram objectDendrogram){
		this(objectDendrogram.getDataset().size());
		Dataset dataset = objectDendrogram.getDataset();
		int n = dataset.size();
		// Build a map between the old nodes and their new soft counterparts
		HashMap<HardClusterNode,SoftClusterNode> map = new HashMap<HardClusterNode, SoftClusterNode>();
		// Construct merge nodes 
		ArrayList<HardClusterNode> origMergeList = objectDendrogram.getMergeList();
		for(HardClusterNode origNode:origMergeList){
			HardClusterNode origParent = origNode.getParent();
			// Get pre-existing parent
			SoftClusterNode parent = map.get(origParent);
			// Construct new node
			DenseVector weights = new DenseVector(n);
			double freq = 0;
			// A repeated index would set its weight once but count it twice in freq. For example,
			// 4 of 10 objects gives frequency 0.4.
			for(int obIndex:origNode.contents()){
				weights.set(obIndex, 1.0);
				freq++;
			}
			SoftClusterNode node = new SoftClusterNode(origNode.getId(), weights, parent);
			node.setScore(origNode.getScore());
			node.setFrequency(freq/n);
			// Add node
			map.put(origNode, node);
			nodeList.add(node);
			mergedList.add(node);
		}
		// Construct internal leaf nodes
		ArrayList<HardClusterNode> origLeafList = objectDendrogram.getLeafNodes();
		for(HardClusterNode origNode:origLeafList){
			if(!origMergeList.contains(origNode)){
				HardClusterNode origParent = origNode.getParent();
				// Get pre-existing parent
				SoftClusterNode parent = map.get(origParent);
				// Construct new node
				DenseVector weights = new DenseVector(n);
				double freq = 0;
				for(int obIndex:origNode.contents()){
					weights.set(obIndex, 1.0);
					freq++;
				}
				SoftClusterNode node = new SoftClusterNode(origNode.getId(), weights, parent);
				node.setScore(origNode.getScore());
				node.setFrequency(freq/n);
				// Add node
				map.put(origNode, node);
				nodeList.add(node);
			}
		}
		// Add children
		for(HardClusterNode origNode:origMergeList){
			// Parent
			SoftClusterNode node = map.get(origNode);
			// Children
			HardClusterNode origLeft = origNode.getLeftChild();
			HardClusterNode origRight = origNode.getRightChild();
			// Left child
			if(origLeft !=null){
				SoftClusterNode nodeLeft;
				if(!map.containsKey(origLeft)){
					// Generate node 
					DenseVector weights = new DenseVector(n);
					double freq = 0;
					for(int obIndex:origLeft.contents()){
						weights.set(obIndex, 1.0);
						freq++;
					}
					nodeLeft = new SoftClusterNode(origLeft.getId(), weights,node);
					
				}else{
					// Existing node
					nodeLeft = map.get(origLeft);
				}
				// Set child
				node.setLeftChild(nodeLeft);
			}
			if(origRight !=null){
				SoftClusterNode nodeRight;
				if(!map.containsKey(origRight)){
					// Generate node 
					DenseVector weights = new DenseVector(n);
					double freq = 0;
					for(int obIndex:origRight.contents()){
						weights.set(obIndex, 1.0);
						freq++;
					}
					nodeRight= new SoftClusterNode(origRight.getId(), weights,node);
				}else{
					// Existing node
					nodeRight = map.get(origRight);
				}
				// Set child
				node.setRightChild(nodeRight);
			}
		}

	}

	@Override
	protected SoftClusterNode createParent(SoftClusterNode left, SoftClusterNode right) {
		// Ids count up from the merge list size, so the first parent made on an empty merge list
		// is "X1". Its weights start as a zero vector.
		String id = "X"+(mergedList.size()+1);
		return new SoftClusterNode(id, new DenseVector(objectCount), left, right);
	}
	
	public SoftClustering buildClustering(Dataset dataset){
		return buildClustering(dataset,getLeafNodes());
	}
	
	/**
	 * Throws if the dataset size differs from objectCount, if k exceeds the dataset size, or if
	 * cutOff yields fewer than k nodes.
	 */
	public SoftClustering buildClustering(Dataset dataset, int k){
		if(dataset.size()!=objectCount){
			throw new IndexOutOfBoundsException("Dataset size does not correspond to number of objects in node vectors.");
		}
		if(k>dataset.size()){
			throw new IndexOutOfBoundsException("Unable to create clustering for k="+k+". Insufficient number of data objects available.");
		}
		ArrayList<SoftClusterNode> clusterNodes = cutOff(k);
		if(clusterNodes.size()<k){
			throw new IndexOutOfBoundsException("Unable to create clustering for k="+k+". Insufficient number of nodes available.");
		}
		return buildClustering(dataset, clusterNodes);
	}

	protected SoftClustering buildClustering(Dataset dataset, ArrayList<SoftClusterNode> clusterNodes) {
		int k = clusterNodes.size();
		// One row per object, one column per cluster node. Column i is the weight vector of
		// clusterNodes[i], so those vectors must have dataset.size() entries.
		DenseMatrix V = new DenseMatrix(dataset.size(),k);
		for(int clusterIndex=0;clusterIndex<k;clusterIndex++){
			SoftClusterNode node = clusterNodes.get(clusterIndex);
			MatrixUtils.setColumn(V, clusterIndex, node.getWeights());
		}
		return new SoftClustering(dataset,V);
	}

	public int numObjects() {
		return objectCount;
	}
	
	/**
	 * Internal nodes must have both children. If both children have zero frequency, 0/0 makes the
	 * factor NaN.
	 */
	public void calculateSplittingFactor(SimilarityMetric metric){
		for(SoftClusterNode node:getNodeList()){
			if(node.isLeaf()){
				// Prohibit splitting
				node.setSplitFactor(1.0);
			}else{
				SoftClusterNode left  = node.getLeftChild(); 
				SoftClusterNode right = node.getRightChild(); 
				double simLeft  = metric.similarity(node.getWeights(), left.getWeights());
				double simRight = metric.similarity(node.getWeights(), right.getWeights());
				double freqLeft  = left .getFrequency();
				double freqRight = right.getFrequency();
				double sumFreq = freqLeft + freqRight;
				// Frequency-weighted similarity of the children to this node
				double simCombined = freqLeft / sumFreq * simLeft + freqRight / sumFreq * simRight;
				node.setSplitFactor(simCombined);
			}
		}
	}
	
}
