package ucd.mlg.clustering.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.Biclustering;
import ucd.mlg.clustering.ClusterSet;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardBiclustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.init.ClusterInitialization;
import ucd.mlg.clustering.init.InitRandomClusters;
import ucd.mlg.clustering.partitional.util.CentroidCalculator;
import ucd.mlg.clustering.partitional.util.FuzzyCentroidCalculator;
import ucd.mlg.clustering.partitional.util.HardCentroidCalculator;
import ucd.mlg.core.data.DataEntry;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.Embedding;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.VectorUtils;
import ucd.mlg.metrics.cluster.Linkage;
import ucd.mlg.metrics.similarity.SimilarityMetric;
import ucd.mlg.metrics.util.MetricUtils;
import ucd.mlg.util.DoubleArrays;
import ucd.mlg.util.IntArrays;
import ucd.mlg.validation.external.util.PartitionComparison;

/**
 * General utility functions for managing clusterings.
 */
public class ClusterUtils {
    private ClusterUtils () { }

    /***** CHECKS *****/

    public static boolean isSoft (Clustering clustering) { return clustering instanceof SoftClustering; }
    public static boolean isBiclustering (Clustering clustering) { return clustering instanceof Biclustering; }

    /**
     * Returns an array of cluster names.
     */
    public static String[] getClusterNames (Clustering clustering) {
        String[] names = new String[clustering.size()];
        for (int clusterIndex = 0; clusterIndex < names.length; clusterIndex++) {
            names[clusterIndex] = clustering.getClusterName(clusterIndex);
        }
        return names;
    }

    /**
     * Returns the fraction of assigned objects.
     */
    public static double getFracAssigned (Clustering clustering) {
        // An empty dataset gives 0 / 0, which is NaN.
        return (double) clustering.getAssignedCount() / clustering.getDataset().size();
    }

    /**
     * Returns all the object indices for those objects which are assigned to at least one cluster.
     */
    public static int[] getAssignedIndices (Clustering clustering) {
        // The array is sized by getAssignedCount, which must equal the number of objects for which
        // isAssigned is true. Indices come out in ascending order.
        int[] indices = new int[clustering.getAssignedCount()];
        int offset = 0;
        int n = clustering.getDataset().size();
        for (int obIndex = 0; obIndex < n; obIndex++) {
            if (clustering.isAssigned(obIndex)) {
                indices[offset] = obIndex;
                offset++;
            }
        }
        return indices;
    }

    public static boolean[] buildAssignmentMask (Clustering clustering) {
        int n = clustering.getDataset().size();
        boolean[] mask = new boolean[n];
        for (int obIndex = 0; obIndex < n; obIndex++) {
            mask[obIndex] = clustering.isAssigned(obIndex);
        }
        return mask;
    }

    /**
     * Computes the mean number of objects per cluster.
     */
    public static int averagePerCluster (HardClustering clustering) {
        // The mean is truncated toward zero, so sizes 3 and 4 give 3.5, which becomes 3.
        return (int) IntArrays.mean(clustering.getClusterSizes());
    }

    /**
     * Obtains the index of the largest cluster.
     */
    public static int getLargestClusterIndex (HardClustering clustering) {
        return IntArrays.maxIndex(clustering.getClusterSizes());
    }

    /**
     * The smallest cluster size divided by the largest cluster size.
     */
    public static double balance (HardClustering clustering) {
        int[] sizes = clustering.getClusterSizes();
        // When every cluster is empty this is 0 / 0, which is NaN. Sizes 2 and 8 give 0.25.
        double maxSize = IntArrays.max(sizes);
        double minSize = IntArrays.min(sizes);
        return minSize / maxSize;
    }

    /**
     * Returns the number of empty clusters.
     */
    public static int getEmptyClusterCount (HardClustering clustering) {
        int[] sizes = clustering.getClusterSizes();
        int empty = 0;
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] == 0) { empty++; }
        }
        return empty;
    }

    /**
     * Computes the proportions of assigned objects to each cluster.
     * Proportions are relative to the total number of objects, including unassigned ones.
     * @return An array of proportions between 0 and 1.
     */
    public static double[] getClusterProportions (HardClustering clustering) {
        int k = clustering.size();
        double[] fractions = new double[k];
        int[] membership = clustering.getMembership();
        // The divisor is the total number of objects, assigned or not, so the proportions sum to
        // below 1 when some objects are unassigned. Sizes 2 and 3 out of 10 objects give 0.2 and
        // 0.3.
        int n = membership.length;
        for (int assignedClusterIndex : membership) {
            // -1 marks an unassigned object and must be skipped, or it would index outside the
            // array.
            if (assignedClusterIndex != -1) {
                fractions[assignedClusterIndex]++;
            }
        }
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            fractions[clusterIndex] /= n;
        }
        return fractions;
    }

    /***** CREATION *****/

    /**
     * Creates a new {@code Clustering} object.
     */
    public static Clustering buildClustering (Dataset dataset, int k, boolean isSoft, boolean isBiclustering) {
        if (isSoft) {
            // The soft flag is tested first, so soft wins over hard for a biclustering.
            if (isBiclustering) { return new SoftBiclustering(dataset, k); }
            return new SoftClustering(dataset, k);
        }
        if (isBiclustering) { return new HardBiclustering(dataset, k); }
        return new HardClustering(dataset, k);
    }

    /**
     * Builds a HardClustering by assigning each object to its most similar seed/centroid according to a similarity measure.
     * @param seeds Seed vectors which may correspond to centroids.
     */
    public static HardClustering buildHardClustering (Dataset dataset, Vector[] seeds, SimilarityMetric metric) {
        int n = dataset.size();
        int k = seeds.length;

        // compute the similarities of all objects to each seed
        double[][] simValues = new double[k][];
        for (int seedIndex = 0; seedIndex < k; seedIndex++) {
            simValues[seedIndex] = metric.similarity(dataset, seeds[seedIndex]);
        }

        HardClustering clustering = new HardClustering(dataset, k);
        for (int obIndex = 0; obIndex < n; obIndex++) {
            // Starting at -MAX_VALUE lets any finite similarity win. If all similarities for an
            // object are NaN, it still lands in cluster 0, and ties go to the lowest cluster
            // index.
            double simMax = -Double.MAX_VALUE;
            int closestClusterIndex = 0;
            for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                if (simValues[clusterIndex][obIndex] > simMax) {
                    simMax = simValues[clusterIndex][obIndex];
                    closestClusterIndex = clusterIndex;
                }
            }
            clustering.assign(obIndex, closestClusterIndex);
        }
        return clustering;
    }

    /**
     * Builds a <code>HardClustering</code> by assigning each object to its most similar seed according to a given
     * similarity matrix.
     */
    public static HardClustering buildHardClustering (Dataset dataset, DensePairwiseMatrix S, int[] seedIndices) {
        int k = seedIndices.length;
        HardClustering clustering = new HardClustering(dataset, k);
        int n = dataset.size();
        for (int obIndex = 0; obIndex < n; obIndex++) {
            // A seed object is always placed in its own seed's cluster, whatever S says. If the
            // same object appears as several seeds, assign is called once for each of them in seed
            // order.
            boolean alreadyAssigned = false;
            for (int seedIndex = 0; seedIndex < k; seedIndex++) {
                if (seedIndices[seedIndex] == obIndex) {
                    clustering.assign(obIndex, seedIndex);
                    alreadyAssigned = true;
                }
            }
            if (!alreadyAssigned) {
                // find cluster with greatest similarity
                double maxSim = -Double.MAX_VALUE;
                int bestClusterIndex = 0;
                for (int seedIndex = 0; seedIndex < k; seedIndex++) {
                    // Ties keep the earliest seed because the comparison is strict. If every
                    // similarity is NaN or -MAX_VALUE, the object falls back to cluster 0.
                    double sim = S.get(obIndex, seedIndices[seedIndex]);
                    if (sim > maxSim) {
                        maxSim = sim;
                        bestClusterIndex = seedIndex;
                    }
                }
                clustering.assign(obIndex, bestClusterIndex);
            }
        }
        return clustering;
    }

    /**
     * Builds a clustering from a set of clusters.
     * @param clusters A set of lists containing the indices of objects belonging to each cluster.
     */
    public static HardClustering buildClustering (Dataset dataset, List<Integer>[] clusters) {
        int k = clusters.length;
        HardClustering clustering = new HardClustering(dataset, k);
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            // Elements are unboxed, so a null entry throws. An object listed in two clusters gets
            // assign calls in ascending cluster order.
            for (Integer obIndex : clusters[clusterIndex]) {
                clustering.assign(obIndex, clusterIndex);
            }
        }
        return clustering;
    }

    /***** CONVERSIONS *****/

    /**
     * Converts any type of {@code Clustering} object to a {@code SoftClustering} object.
     * If the original clustering is not a {@code SoftClustering}, it is converted to one using the appropriate method.
     */
    public static SoftClustering toSoftClustering (Clustering originalClustering) {
        // The argument itself is returned when it is already soft, so later changes to it show
        // through the result. Only the hard and overlapping cases build a new object.
        if (originalClustering instanceof SoftClustering) {
            return (SoftClustering) originalClustering;
        }
        if (originalClustering instanceof SoftBiclustering) { return (SoftBiclustering) originalClustering; }

        if (originalClustering instanceof HardClustering) {
            return new SoftClustering(originalClustering.getDataset(), buildPartitionMatrix((HardClustering) originalClustering));
        }
        if (originalClustering instanceof OverlappingClustering) {
            return new SoftClustering(originalClustering.getDataset(), buildPartitionMatrix((OverlappingClustering) originalClustering));
        }
        throw new IllegalArgumentException("Unable to convert clustering of type " + originalClustering.getClass() + " to " + SoftClustering.class);
    }

    /**
     * Generates a SoftClustering from a HardClustering by calculating average similarity to each cluster.
     * @param S Pairwise similarity matrix between objects.
     */
    public static SoftClustering toSoftClustering (HardClustering originalClustering, DensePairwiseMatrix S) {
        // Each object gets its average similarity to the members of each cluster, which becomes
        // its soft weight.
        DenseMatrix V = MetricUtils.buildObjectClusterSimilarityMatrix(originalClustering, S, Linkage.AVERAGE, true ,false);
        return new SoftClustering(originalClustering.getDataset(), V);
    }

    /**
     * Converts any {@code Clustering} object to a {@code HardClustering} by assigning each object to the
     * highest weighted cluster.
     */
    public static HardClustering toHardClustering (Clustering originalClustering) {
        // A hard clustering is returned as the same instance, not a copy.
        if (originalClustering instanceof HardClustering) {
            return (HardClustering) originalClustering;
        }
        if (originalClustering instanceof HardBiclustering) { return (HardBiclustering) originalClustering; }
        if (originalClustering instanceof OverlappingClustering) {
            OverlappingClustering overlap = (OverlappingClustering) originalClustering;
            HardClustering hardClustering = new HardClustering(originalClustering.getDataset(), overlap.size());
            for (int clusterIndex = 0; clusterIndex < overlap.size(); clusterIndex++) {
                ClusterSet cluster = overlap.get(clusterIndex);
                hardClustering.setClusterName(clusterIndex, cluster.getClusterName());
                // An object that belongs to several clusters gets one assign call per cluster, in
                // ascending cluster order.
                for (int obIndex : cluster) {
                    hardClustering.assign(obIndex, clusterIndex);
                }
            }
            return hardClustering;
        }
        if (!(originalClustering instanceof SoftClustering)) {
            throw new IllegalArgumentException("Unable to convert clustering of type " + originalClustering.getClass() +
                    " to " + HardClustering.class);
        }

        // Soft weights are read as an n by k matrix with one row per object. Cluster names are
        // copied so the hard result keeps the original labels.
        Matrix V = ((SoftClustering) originalClustering).getWeights();
        int k = V.numColumns();
        Dataset dataset = originalClustering.getDataset();
        HardClustering clustering = new HardClustering(dataset, k);
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            clustering.setClusterName(clusterIndex, originalClustering.getClusterName(clusterIndex));
        }

        int n = dataset.size();
        for (int obIndex = 0; obIndex < n; obIndex++) {
            // an object is only assigned if it is not just the 0 vector
            int bestClusterIndex = 0;
            // Column 0 seeds the maximum, so the loop starts at 1. Because every comparison with
            // NaN is false, a NaN in column 0 leaves maxWeight as NaN and the object unassigned,
            // while a NaN in a later column never wins.
            double maxWeight = V.get(obIndex, 0);
            boolean allZeros = (maxWeight == 0);
            for (int clusterIndex = 1; clusterIndex < k; clusterIndex++) {
                double w = V.get(obIndex, clusterIndex);
                if (w != 0) { allZeros = false; }
                if (w > maxWeight) {
                    maxWeight = w;
                    bestClusterIndex = clusterIndex;
                }
            }
            if (!allZeros && !Double.isNaN(maxWeight)) {
                clustering.assign(obIndex, bestClusterIndex);
            }
        }
        return clustering;
    }

    /**
     * Converts any SoftClustering object to a HardClustering by assigning each object to the
     * highest weighted cluster. if the weight is not greater than the given threshold then the object is considered unassigned.
     */
    public static HardClustering toHardClustering (SoftClustering originalClustering, double threshold) {
        Matrix V = originalClustering.getWeights();
        int k = V.numColumns();
        Dataset dataset = originalClustering.getDataset();
        HardClustering clustering = new HardClustering(dataset, k);
        int n = dataset.size();
        for (int obIndex = 0; obIndex < n; obIndex++) {
            int bestClusterIndex = -1;
            // Starting just below the threshold makes the test effectively "at least threshold",
            // so a weight equal to it still counts: with threshold 0.5, a weight of 0.5 beats
            // 0.499999999999 and is assigned. Because the comparison is strict, the first cluster
            // wins on ties, and the object stays unassigned when no weight reaches the threshold.
            double maxWeight = threshold - 1e-12;
            for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                double w = V.get(obIndex, clusterIndex);
                if (w > maxWeight) {
                    maxWeight = w;
                    bestClusterIndex = clusterIndex;
                }
            }
            if (bestClusterIndex != -1) {
                clustering.assign(obIndex, bestClusterIndex);
            }
        }
        return clustering;
    }

    /**
     * Converts any type of clustering to an OverlappingClustering object.
     */
    public static OverlappingClustering toOverlappingClustering (Clustering originalClustering) {
        if (originalClustering instanceof OverlappingClustering) {
            return (OverlappingClustering) originalClustering;
        }
        if (originalClustering instanceof SoftClustering) {
            // This tiny threshold keeps only strictly positive weights, so zero and negative
            // weights never create a membership. An object may join several clusters.
            return toOverlappingClustering((SoftClustering) originalClustering, 0.00000000000001);
        }
        return new OverlappingClustering(toHardClustering(originalClustering));
    }

    /**
     * Converts a SoftClustering object into an OverlappingClustering containing only those object with (normalized)
     * weights greater than the specified threshold level.
     * This method does not normalize the weights in the object, so this must be done in advance to ensure the threshold is meaningful.
     */
    public static OverlappingClustering toOverlappingClustering (SoftClustering originalClustering, double threshold) {
        Matrix V = originalClustering.getWeights();
        int n = V.numRows();
        int k = V.numColumns();
        OverlappingClustering clustering = new OverlappingClustering(originalClustering.getDataset(), k);
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            ClusterSet cluster = clustering.get(clusterIndex);
            cluster.setClusterName(originalClustering.getClusterName(clusterIndex)); // get cluster name from original
            for (int obIndex = 0; obIndex < n; obIndex++) {
                if (V.get(obIndex, clusterIndex) > threshold) {
                    cluster.add(obIndex);
                }
            }
        }
        return clustering;
    }

    /**
     * Transforms a clustering so that it refers to a different dataset with the same number of objects.
     */
    public static Clustering transform (Clustering originalClustering, Dataset dataset) {
        Dataset origDataset = originalClustering.getDataset();
        // The object count is checked first for every type, and the feature count is checked only
        // for biclusterings, since only those also index features.
        if (origDataset.size() != dataset.size()) {
            throw new IllegalArgumentException("Cannot transform clustering to dataset with different number of objects: " +
                    origDataset.size() + "!=" + dataset.size());
        }
        if (originalClustering instanceof HardBiclustering) {
            if (origDataset.numFeatures() != dataset.numFeatures()) {
                throw new IllegalArgumentException("Cannot transform biclustering to dataset with different " +
                        "number of features: " + origDataset.numFeatures() + "!=" + dataset.numFeatures());
            }
            return new HardBiclustering(dataset, (HardBiclustering) originalClustering);
        }
        else if (originalClustering instanceof HardClustering) {
            return new HardClustering(dataset, (HardClustering) originalClustering);
        }
        else if (originalClustering instanceof SoftBiclustering) {
            if (origDataset.numFeatures() != dataset.numFeatures()) {
                throw new IllegalArgumentException("Cannot transform biclustering to dataset with different " +
                        "number of features: " + origDataset.numFeatures() + "!=" + dataset.numFeatures());
            }
            return new SoftBiclustering(dataset, (SoftBiclustering) originalClustering);
        }
        else if (originalClustering instanceof SoftClustering) {
            return new SoftClustering(dataset, (SoftClustering) originalClustering);
        }
        throw new IllegalArgumentException("Unable to convert clustering of type " + originalClustering.getClass());
    }

    /**
     * Transforms clustering constructed for use with {@link Embedding} objects to be interpretable in terms of
     * the embedding's original dataset.
     */
    public static Clustering transformEmbeddedClustering (Clustering embeddedClustering) {
        // A clustering whose dataset is not an Embedding is returned unchanged, as the same
        // instance.
        if (!(embeddedClustering.getDataset() instanceof Embedding)) { return embeddedClustering; }
        Embedding embedding = (Embedding) embeddedClustering.getDataset();
        Dataset originalDataset = embedding.getOriginalDataset();
        int k = embeddedClustering.size();
        if (embedding.isBipartite()) {
            if (embeddedClustering instanceof HardClustering) {
                HardBiclustering biclustering = new HardBiclustering(originalDataset, k);
                int m = originalDataset.numFeatures();
                int[] embeddedMembership = ((HardClustering) embeddedClustering).getMembership();
                for (int embeddedObIndex = 0; embeddedObIndex < embeddedMembership.length; embeddedObIndex++) {
                    if (embeddedMembership[embeddedObIndex] != -1) {
                        // In a bipartite embedding the first m rows are the features of the
                        // original dataset and the remaining rows are its objects. With m = 3,
                        // embedded row 5 becomes object 2, while embedded row 1 is feature 1.
                        if (embeddedObIndex < m) {
                            biclustering.assignFeature(embeddedObIndex, embeddedMembership[embeddedObIndex]);
                        } else {
                            biclustering.assign(embeddedObIndex - m, embeddedMembership[embeddedObIndex]);
                        }
                    }
                }
                return biclustering;
            }
            if (embeddedClustering instanceof SoftClustering) {
                SoftBiclustering biclustering = new SoftBiclustering(originalDataset, k);
                Matrix OV = ((SoftClustering) embeddedClustering).getWeights(); // original V-matrix (not just the V sub-matrix).
                Matrix V = biclustering.getWeights();
                Matrix U = biclustering.getFeatureWeights();
                int n = V.numRows();
                int m = U.numRows();
                for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                    for (int featureIndex = 0; featureIndex < m; featureIndex++) {
                        // Rows 0 to m-1 of the embedded weights go to the feature weights and rows
                        // m onward go to the object weights. The row order must match the hard
                        // branch above.
                        U.set(featureIndex, clusterIndex, OV.get(featureIndex, clusterIndex));
                    }
                    for (int obIndex = 0; obIndex < n; obIndex++) {
                        V.set(obIndex, clusterIndex, OV.get(m + obIndex, clusterIndex));
                    }
                }
                return biclustering;
            }
        } else {
            if (embeddedClustering instanceof HardClustering) {
                return new HardClustering(originalDataset, (HardClustering) embeddedClustering);
            }
            if (embeddedClustering instanceof SoftClustering) {
                return new SoftClustering(originalDataset, (SoftClustering) embeddedClustering);
            }
        }
        // This is reached for types other than hard or soft, for example an overlapping
        // clustering, in both the bipartite and non-bipartite cases.
        throw new IllegalArgumentException("Unable to convert embedded clustering of type " + embeddedClustering.getClass());
    }

    /**
     * Creates a symmetric co-assignment matrix for a given hard clustering (i.e. a matrix of which objects assigned to the same clusters).
     * Unassigned objects are ignored, i.e. no co-assignments are set for them.
     * @return A pairwise matrix. Entries are 1 for co-assigned objects and 0 otherwise.
     */
    public static DensePairwiseMatrix buildCoAssignmentMatrix (HardClustering clustering) {
        return buildCoAssignmentMatrix(clustering.getMembership());
    }

    /**
     * @param clusterMembership As returned by {@link HardClustering}.
     * @return A co-assignment matrix.
     */
    public static DensePairwiseMatrix buildCoAssignmentMatrix (int[] clusterMembership) {
        int n = clusterMembership.length;
        DensePairwiseMatrix C = new DensePairwiseMatrix(n);
        for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {
            // Checking only the first object is enough, because an equal membership value for the
            // second object then cannot be -1 either. Only pairs with obIndex2 > obIndex1 are
            // written, and the diagonal is never set.
            if (clusterMembership[obIndex1] != -1) {
                for (int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
                    if (clusterMembership[obIndex1] == clusterMembership[obIndex2]) {
                        C.set(obIndex1, obIndex2, 1);
                    }
                }
            }
        }
        return C;
    }

    /**
     * Generates an N * K partition matrix where P[i][k] is 1 if object i is assigned to cluster k, otherwise it is 0.
     * Use {@link #getObjectWeights(Clustering)} for general clustering types.
     */
    public static DenseMatrix buildPartitionMatrix (HardClustering clustering) {
        return buildPartitionMatrix(clustering.size(), clustering.getMembership());
    }

    public static DenseMatrix buildPartitionMatrix (int k, int[] membership) {
        int n = membership.length;
        DenseMatrix P = new DenseMatrix(n, k);
        for (int obIndex = 0; obIndex < n; obIndex++) {
            // Unassigned objects leave an all-zero row.
            if (membership[obIndex] != -1) {
                P.set(obIndex, membership[obIndex], 1);
            }
        }
        return P;
    }

    /**
     * Returns a binary vector where the values of the elements depend on whether they correspond to a target cluster.
     */
    public static DenseVector buildPartitionVector (HardClustering clustering, int clusterIndex) {
        return buildPartitionVector(clustering.size(), clustering.getMembership(), clusterIndex);
    }

    public static DenseVector buildPartitionVector (int k, int[] membership, int clusterIndex) {
        int n = membership.length;
        DenseVector v = new DenseVector(n);
        for (int obIndex = 0; obIndex < n; obIndex++) {
            // Passing -1 as the cluster index marks the unassigned objects instead.
            if (membership[obIndex] == clusterIndex) {
                v.set(obIndex, 1);
            }
        }
        return v;
    }

    public static DenseMatrix buildPartitionMatrix (OverlappingClustering clustering) {
        int n = clustering.getDataset().size();
        int k = clustering.size();
        DenseMatrix P = new DenseMatrix(n, k);
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            ClusterSet cluster = clustering.get(clusterIndex);
            // An object in several clusters gets a 1 in each of those columns.
            for (int obIndex : cluster) {
                P.set(obIndex, clusterIndex, 1);
            }
        }
        return P;
    }

    public static DenseVector buildPartitionVector (int n, ClusterSet cluster) {
        DenseVector v = new DenseVector(n);
        for (int obIndex : cluster) {
            v.set(obIndex, 1);
        }
        return v;
    }

    /**
     * Builds a <em>m</em> &times; <em>k</em> feature weight matrix indicating the membership of each feature for each cluster.
     */
    public static DenseMatrix buildFeaturePartitionMatrix (HardBiclustering clustering) {
        int[] featureMembership = clustering.getFeatureMembership();
        int m = featureMembership.length;
        int k = clustering.size();
        DenseMatrix P = new DenseMatrix(m, k);
        for (int featureIndex = 0; featureIndex < m; featureIndex++) {
            // Features with -1 are unassigned and keep an all-zero row.
            if (featureMembership[featureIndex] != -1) {
                P.set(featureIndex, featureMembership[featureIndex], 1);
            }
        }
        return P;
    }

    /**
     * Generates a confusion table for this clustering and the clustering describing the natural classes in the dataset.
     */
    public static int[][] buildConfusionTable (HardClustering clustering) {
        if (clustering.getDataset().getNaturalClasses() == null) {
            throw new IllegalArgumentException("No natural classes available for this dataset");
        }
        HardClustering naturalClasses = toHardClustering(clustering.getDataset().getNaturalClasses());
        return new PartitionComparison(clustering, naturalClasses).getConfusionTable();
    }

    /**
     * Returns the fuzzy weight matrix associated with objects in this Clustering, meaning those belonging to each cluster.
     * Thus, entries should be in the range 0 to 1.
     * Uses the following methods:
     * <ol>
     *     <li>{@link SoftClustering#getWeights()} through <code>instanceof</code></li>
     *     <li>{@link #buildPartitionMatrix(HardClustering)}.</li>
     * </ol>
     * Choose the most applicable solution to your clustering instead of using this inefficient general method.
     */
    public static Matrix getObjectWeights (Clustering clustering) {
        // The hard case builds a new 0/1 matrix, while the soft case returns the clustering's own
        // weights.
        if (clustering instanceof HardClustering) { return buildPartitionMatrix((HardClustering) clustering); }
        if (clustering instanceof SoftClustering) { return ((SoftClustering) clustering).getWeights(); }
        throw new IllegalArgumentException("Unable to produce membership weights from clustering of type " + clustering.getClass());
    }

    /**
     * Returns the discrete assignments of objects to clusters, meaning those belonging to each cluster.
     * Each object is assigned to its highest membership cluster.
     * An object may be -1 if it has weight 0 for each cluster.
     * This is equivalent to {@link #toHardClustering(Clustering)}.{@link HardClustering#getMembership()}.
     */
    public static int[] getObjectMembership (Clustering clustering) {
        // This goes through the full conversion, so a soft clustering builds a temporary hard
        // clustering just to read its membership.
        return toHardClustering(clustering).getMembership();
    }

    /**
     * Returns the fuzzy weight matrix associated with features in this Clustering, meaning those belonging to each cluster.
     * Thus, entries should be in the range 0 to 1.
     * Uses the following methods:
     * <ol>
     *     <li>{@link SoftBiclustering#getFeatureWeights()} through <code>instanceof</code></li>
     *     <li>{@link #buildFeaturePartitionMatrix(HardBiclustering)}</li>
     * </ol>
     * Choose the most applicable solution to your clustering instead of using this inefficient general method.
     */
    public static Matrix getFeatureWeights (Clustering clustering) {
        if (clustering instanceof HardBiclustering) { return buildFeaturePartitionMatrix((HardBiclustering) clustering); }
        if (clustering instanceof SoftBiclustering) { return ((SoftBiclustering) clustering).getFeatureWeights(); }
        throw new IllegalArgumentException("Unable to produce feature membership weights from clustering of type "
                + clustering.getClass());
    }

    /**
     * Returns the discrete assignments of features to clusters (or -1 for no cluster).
     */
    public static int[] getFeatureMembership (Clustering clustering) {
        // Only hard biclusterings have a discrete feature membership. Soft biclusterings are
        // rejected here.
        if (clustering instanceof HardBiclustering) { return ((HardBiclustering) clustering).getFeatureMembership(); }
        throw new IllegalArgumentException("Unable to produce discrete feature membership array from clustering of type "
                + clustering.getClass());
    }

    /**
     * Converts a hard clustering to an array of arrays where each sub-array contains the indices of objects in that cluster.
     */
    public static int[][] toArrays (HardClustering clustering) {
        int k = clustering.size();
        int[] membership = clustering.getMembership();
        int[][] clusterArrays = new int[k][];
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            // The arrays are sized from getClusterSize, so those sizes must match the membership
            // counts exactly or the fill below goes out of bounds. Object indices come out in
            // ascending order within each cluster.
            clusterArrays[clusterIndex] = new int[clustering.getClusterSize(clusterIndex)];
        }
        int[] currentCount = new int[k];
        for (int obIndex = 0; obIndex < membership.length; obIndex++) {
            int clusterIndex = membership[obIndex];
            if (clusterIndex != -1) {
                clusterArrays[clusterIndex][currentCount[clusterIndex]] = obIndex;
                currentCount[clusterIndex]++;
            }
        }
        return clusterArrays;
    }

    /**
     * Returns a set of lists containing the indices of objects belonging to each cluster in a hard clustering.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Integer>[] toLists (HardClustering clustering) {
        int k = clustering.size();
        int[] membership = clustering.getMembership();
        ArrayList<Integer>[] lists = new ArrayList[k];
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            // The cluster size is only a capacity hint here. Object indices are appended in
            // ascending order.
            lists[clusterIndex] = new ArrayList<Integer>(clustering.getClusterSize(clusterIndex));
        }
        for (int obIndex = 0; obIndex < membership.length; obIndex++) {
            int clusterIndex = membership[obIndex];
            if (clusterIndex != -1) {
                lists[clusterIndex].add(obIndex);
            }
        }
        return lists;
    }

    @SuppressWarnings("unchecked")
    public static HashSet<Integer>[] toSets (HardClustering clustering) {
        int k = clustering.size();
        int[] membership = clustering.getMembership();
        HashSet<Integer>[] sets = new HashSet[k];
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            // The cluster size is passed only as an initial capacity for the set.
            sets[clusterIndex] = new HashSet<Integer>(clustering.getClusterSize(clusterIndex));
        }
        for (int obIndex = 0; obIndex < membership.length; obIndex++) {
            int clusterIndex = membership[obIndex];
            if (clusterIndex != -1) {
                sets[clusterIndex].add(obIndex);
            }
        }
        return sets;
    }

    /***** CENTROID UTILITIES *****/

    public static CentroidCalculator getCentroidCalculator (Clustering clustering, DenseVector[] initialCentroids) {
        if (clustering instanceof HardClustering) {
            return new HardCentroidCalculator((HardClustering) clustering, initialCentroids);
        }
        if (clustering instanceof SoftClustering) {
            return new FuzzyCentroidCalculator((SoftClustering) clustering, initialCentroids);
        }
        throw new IllegalArgumentException("No suitable centroid calculate for clustering of type " + clustering.getClass());
    }

    public static CentroidCalculator getCentroidCalculator (Clustering clustering) {
        // No initial centroids are given; the calculator is constructed with null.
        return getCentroidCalculator(clustering, null);
    }

    /**
     * Computes the centroids of a clustering and returns them as an array of vectors. This is simpler than using a
     * CentroidCalculator object.
     */
    public static DenseVector[] buildCentroids (Clustering clustering) {
        // updateAll must run before getCentroids, otherwise the calculator's centroids are not
        // computed from the current assignments.
        CentroidCalculator calc = getCentroidCalculator(clustering);
        calc.updateAll();
        return calc.getCentroids();
    }

    /**
     * Generates a centroid vector from a set of object indices.
     */
    public static DenseVector buildCentroid (Dataset dataset, Iterable<Integer> indexSet) {
        boolean[] mask = new boolean[dataset.size()];
        int clusterSize = 0;
        for (int obIndex : indexSet) {
            mask[obIndex] = true;
            clusterSize++;
        }
        // An empty index set yields null rather than a zero vector, so callers must handle a
        // missing centroid.
        if (clusterSize == 0) { return null; }

        double[] centroidData = new double[dataset.numFeatures()];
        // Only entries the dataset yields are summed, so features absent for an object add
        // nothing, yet the sum is still divided by the full cluster size.
        for (DataEntry e : dataset) {
            int obIndex = e.objectIndex();
            if (mask[obIndex]) {
                centroidData[e.featureIndex()] += e.get();
            }
        }
        DoubleArrays.scale(centroidData, 1.0 / clusterSize);
        return new DenseVector(centroidData);
    }

    /**
     * Generates a centroid vector using the weighted average method. Weights can be negative, and are not normalized.
     * It is up to the user to ensure that objectWeights contains non-negative values and is normalized.
     * @param objectWeights Weights used in the cluster.
     */
    public static DenseVector buildWeightedCentroid (Dataset dataset, Iterable<Integer> indexSet, double[] objectWeights) {
        boolean[] mask = new boolean[dataset.size()];
        double totalWeight = 0;
        for (int obIndex : indexSet) {
            mask[obIndex] = true;
            totalWeight += objectWeights[obIndex];
        }
        // This also returns null when positive and negative weights cancel out, for example 0.5
        // and -0.5. Otherwise the division below would be by zero.
        if (totalWeight == 0) { return null; }

        double[] centroidData = new double[dataset.numFeatures()];
        for (DataEntry e : dataset) {
            int obIndex = e.objectIndex();
            if (mask[obIndex]) {
                centroidData[e.featureIndex()] += objectWeights[obIndex] * e.get();
            }
        }
        DoubleArrays.scale(centroidData, 1.0 / totalWeight);
        return new DenseVector(centroidData);
    }

    /**
     * Builds a centroid that is less prone to errors due to missing values.
     * Each feature in the centroid is set to the mean value of that feature for all contributing objects, ignoring missing (NaN) values.
     * If a feature is missing for all objects then a 0 value is assigned.
     */
    public static DenseVector buildRobustCentroid (Dataset dataset, Iterable<Integer> indexSet) {
        boolean[] mask = new boolean[dataset.size()];
        int clusterSize = 0;
        for (int obIndex : indexSet) {
            mask[obIndex] = true;
            clusterSize++;
        }
        if (clusterSize == 0) { return null; }

        double[] centroidData = new double[dataset.numFeatures()];
        int[] count = new int[centroidData.length];

        for (DataEntry e : dataset) {
            if (mask[e.objectIndex()]) {
                double value = e.get();
                if (!Double.isNaN(value)) {
                    int featureIndex = e.featureIndex();
                    centroidData[featureIndex] += value;
                    count[featureIndex]++;
                }
            }
        }

        // divide by counts
        for (int featureIndex = 0; featureIndex < count.length; featureIndex++) {
            // Each feature is divided by its own count of non-NaN values, not by the cluster size.
            // Values 2, NaN and 4 give (2 + 4) / 2 = 3, and a feature missing in every member
            // keeps 0.
            if (count[featureIndex] > 0) {
                centroidData[featureIndex] /= count[featureIndex];
            }
        }

        return new DenseVector(centroidData);
    }

    /**
     * Computes an n x k matrix describing the distance between each object and each centroid using a given similarity metric.
     * If a centroid is <code>null</code>, then the distance between it and every object is defined as {@link Double#MAX_VALUE}.
     * @param centroids The centroids as generic {@link Vector} objects.
     * @see #buildCentroidDistanceMatrix(Dataset, SimilarityMetric, Vector[], DenseMatrix)
     */
    public static DenseMatrix buildCentroidDistanceMatrix (Dataset dataset, SimilarityMetric metric, Vector[] centroids) {
        return buildCentroidDistanceMatrix(dataset, metric, centroids, new DenseMatrix(dataset.size(), centroids.length));
    }

    /**
     * Calculates distances and returns them in the destination matrix.
     * @see #buildCentroidDistanceMatrix(Dataset, SimilarityMetric, Vector[])
     */
    public static DenseMatrix buildCentroidDistanceMatrix (Dataset dataset, SimilarityMetric metric, Vector[] centroids, DenseMatrix D) {
        int n = dataset.size();
        int k = centroids.length;
        for (int obIndex = 0; obIndex < n; obIndex++) {
            Vector el = dataset.getObject(obIndex);
            for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                double dist;
                // Using MAX_VALUE for a null centroid means a nearest-centroid search never picks
                // it while any non-null centroid has a finite distance. Every cell of D is
                // overwritten, so a reused matrix needs no clearing.
                if (centroids[clusterIndex] == null) {
                    dist = Double.MAX_VALUE;
                } else {
                    dist = metric.distance(el, centroids[clusterIndex]);
                }
                D.set(obIndex, clusterIndex, dist);
            }
        }
        return D;
    }

    /**
     * Produces an n x k matrix describing the similarity between each object and each cluster/centroid using a given metric.
     * @param centroids Generic vectors representing clusters. They may be <code>null</code> if their value
     * is unknown. In these cases, the similarity entries are left unchanged (0 for a new matrix).
     */
    public static DenseMatrix buildCentroidSimilarityMatrix (Dataset dataset, SimilarityMetric metric, Vector[] centroids) {
        return buildCentroidSimilarityMatrix(dataset, metric, centroids, new DenseMatrix(dataset.size(), centroids.length));
    }

    public static DenseMatrix buildCentroidSimilarityMatrix (Dataset dataset, SimilarityMetric metric, Vector[] centroids,
                                                             DenseMatrix S) {
        int n = dataset.size();
        int k = centroids.length;
        for (int obIndex = 0; obIndex < n; obIndex++) {
            Vector ob = dataset.getObject(obIndex);
            for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                // For a null centroid the entry is not written, so a reused destination matrix
                // keeps whatever value it held before. Only a fresh matrix gives 0 there.
                if (centroids[clusterIndex] != null) {
                    S.set(obIndex, clusterIndex, metric.similarity(ob, centroids[clusterIndex]));
                }
            }
        }
        return S;
    }

    /**
     * Obtains indices corresponding to the medoids of each cluster, meaning the object which is most similar to the centroid in each
     * cluster.
     * @param clustering A hard clustering object.
     * @return A list of indices for the medoid of each cluster. If a cluster has no objects then -1 is returned for it.
     * @see #buildCentroids(Clustering)
     */
    public static int[] getMedoidIndices (HardClustering clustering, SimilarityMetric metric) {
        // The centroids are recomputed from the clustering, so this costs one full centroid pass.
        return getMedoidIndices(clustering, metric, buildCentroids(clustering));
    }

    /**
     * Obtains indices corresponding to the medoids of each cluster, meaning the object which is most similar to the centroid in each
     * cluster.
     * @param clustering A hard clustering object.
     * @param centroids Centroids associated with the clustering.
     * @return A list of indices for the medoid of each cluster. If a cluster has no objects then -1 is returned for it.
     */
    public static int[] getMedoidIndices (HardClustering clustering, SimilarityMetric metric, DenseVector[] centroids) {
        // Centroid k must belong to cluster k, so a length mismatch is rejected before any
        // indexing.
        if (centroids.length != clustering.size()) {
            throw new IndexOutOfBoundsException("Number of centroids does not correspond to number of clusters");
        }
        Dataset dataset = clustering.getDataset();
        int[] indices = IntArrays.create(centroids.length, -1);
        double[] maxSim = DoubleArrays.create(indices.length, -Double.MAX_VALUE);
        int[] membership = clustering.getMembership();

        for (int obIndex = 0; obIndex < membership.length; obIndex++) {
            int clusterIndex = membership[obIndex];
            if (clusterIndex != -1) {
                // Only members are compared, and only against their own cluster's centroid. An
                // empty cluster is never visited, so it keeps -1, and ties keep the lowest object
                // index.
                double sim = metric.similarity(dataset.getObject(obIndex), centroids[clusterIndex]);
                if (sim > maxSim[clusterIndex]) {
                    maxSim[clusterIndex] = sim;
                    indices[clusterIndex] = obIndex;
                }
            }
        }
        return indices;
    }

    /**
     * Determines indices of representative objects for each cluster within a hard clustering.
     * Such objects are those which have the highest mean similarity to other objects in the same cluster.
     * @return An array of indices of length <code>clustering.size()</code>. Objects are given in cluster order.
     * A value of -1 means that no object has been chosen.
     */
    public static int[] getRepresentativeIndices (HardClustering clustering, DensePairwiseMatrix S) {
        // Average-linkage similarity of every object to every cluster is built first. Then, for
        // each cluster, the first object in sorted order that is actually a member is chosen, so
        // non-members never become representatives.
        DenseMatrix V = MetricUtils.buildObjectClusterSimilarityMatrix(clustering, S, Linkage.AVERAGE, true, false);
        int[] repIndices = IntArrays.create(clustering.size(), -1);
        for (int clusterIndex = 0; clusterIndex < repIndices.length; clusterIndex++) {
            int[] sorted = VectorUtils.sortIndices(MatrixUtils.viewColumn(V, clusterIndex), true);
            for (int i = 0; i < sorted.length; i++) {
                // This lookup is what keeps the chosen object inside its own cluster. A cluster
                // with no members keeps -1.
                if (clustering.getClusterIndex(sorted[i]) == clusterIndex) {
                    repIndices[clusterIndex] = sorted[i];
                    break;
                }
            }
        }
        return repIndices;
    }

    /***** PARAMETERS *****/

    /**
     * Returns the standard cluster initialization strategy (currently
     * {@link ucd.mlg.clustering.init.InitRandomClusters}).
     */
    public static ClusterInitialization getDefaultInitStrategy() {
        // A new instance is returned on every call.
        return new InitRandomClusters();
    }

    /***** REMOVING *****/

    /**
     * Removes from a clustering all objects whose entry in the mask is <code>false</code>.
     * A <code>null</code> mask leaves the clustering unchanged.
     */
    public static void removeMasked (boolean[] mask, Clustering clustering) {
        if (mask == null) { return; }
        if (clustering instanceof HardClustering) {
            HardClustering hardClustering = (HardClustering) clustering;
            // Only indices covered by the mask are touched, so objects beyond its length stay as
            // they are.
            for (int obIndex = 0; obIndex < mask.length; obIndex++) {
                if (!mask[obIndex]) {
                    hardClustering.remove(obIndex);
                }
            }
            return;
        }
        if (clustering instanceof OverlappingClustering) {
            OverlappingClustering overlapClustering = (OverlappingClustering) clustering;
            for (int obIndex = 0; obIndex < mask.length; obIndex++) {
                if (!mask[obIndex]) {
                    // A masked object is removed from every cluster it currently belongs to.
                    for (int clusterIndex : overlapClustering.getAssignedClusterIndices(obIndex)) {
                        overlapClustering.get(clusterIndex).remove(obIndex);
                    }
                }
            }
            return;
        }
        if (clustering instanceof SoftClustering) {
            SoftClustering softClustering = (SoftClustering) clustering;
            int k = softClustering.size();
            Matrix V = softClustering.getWeights();
            for (int obIndex = 0; obIndex < mask.length; obIndex++) {
                if (!mask[obIndex]) {
                    // A soft object is removed by zeroing its whole weight row, which leaves the
                    // matrix the same size.
                    for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                        V.set(obIndex, clusterIndex, 0);
                    }
                }
            }
            return;
        }
        throw new IllegalArgumentException("Unable to apply mask to clustering of type " + clustering.getClass());
    }
}
