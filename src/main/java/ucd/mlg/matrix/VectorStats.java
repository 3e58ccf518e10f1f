/*
 * Static statistics over vectors: sums, extremes, median, variance, z-scores, entropy, histograms
 * and gaps between neighbouring entries. Many methods take a fast path for DenseVector by handing
 * its backing array to DoubleArrays, and otherwise walk the entries the vector's iterator yields.
 * Derived measures build on simpler ones: mean on sum, sdev on variance, zScores on mean and sdev,
 * robustZScores on median, and toStatString on mean, min, max and sdev. The methods ending in Real
 * skip NaN and infinite entries. No state is shared, and the private constructor keeps the class
 * uninstantiable.
 */
package ucd.mlg.matrix;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.VectorEntry;

import ucd.mlg.util.DoubleArrays;

/**
 * Computes basic statistics on a given Vector. 
 */ 
public class VectorStats {

	private VectorStats() {
		// this is just a bag of static methods, no instance needed
	}

	/**
	 * @return The sum of all entries in this vector.
	 */
	public static double sum(Vector x) {
		if (x instanceof DenseVector) {
            return DoubleArrays.sum( ((DenseVector)x).getData() );
		} else {
			double total = 0;
			// Adds each entry the iterator yields, so an empty iteration gives 0.
			for (VectorEntry e : x)
					total += e.get();
			return total;
        }

	}
	
	/**
	 * @return The maximum entry among all entries in this vector.
	 */
	public static double max(Vector x) {
		if (x instanceof DenseVector) {
            return DoubleArrays.max(((DenseVector)x).getData());
		} else {
            // The first entry seeds maxValue, so vectors whose entries are all negative still give
            // their true maximum; if no entry is visited the result stays 0.
            boolean first = true;
			double maxValue = 0;
			for (VectorEntry e : x) {
				double value = e.get();
                if (first || value > maxValue) {
                    first = false;
                    maxValue = value;
                }
			}
			return maxValue;
        }
	}
	
	/**
	 * @return The integer index of the maximum entry among all entries in this vector.
	 */
	public static int maxIndex(Vector x) {
		if (x instanceof DenseVector) {
            return DoubleArrays.maxIndex(((DenseVector)x).getData());
		} else {
            // An index of -1 marks that nothing has been seen yet, so the first entry is always
            // taken. Ties keep the earlier index because only a strictly larger value replaces it,
            // and no entries gives -1.
            int index = -1;
			double maxValue = 0;
			for (VectorEntry e : x) {
				double value = e.get();
                if (value > maxValue || index == -1) {
                    index = e.index();
                    maxValue = value;
                }
            }
            return index;
        }
	}
	
	/**
	 * @return The minimum entry among all entries in this vector.
	 */
	public static double min(Vector x) {
		if (x instanceof DenseVector) {
            return DoubleArrays.min(((DenseVector)x).getData());
        } else {
            boolean first = true;
            double minValue = 0;
            for (VectorEntry e : x) {
                double value = e.get();
                if ( first || value < minValue) {
                    first = false;
                    minValue = value;
                }
            }
            return minValue;
        }
	}

	public static int minIndex(Vector x) {
		if (x instanceof DenseVector) {
            return DoubleArrays.minIndex(((DenseVector)x).getData());
		} else {
            // As in maxIndex, -1 means nothing has been seen yet, ties keep the earliest entry,
            // and no entries gives -1.
            int index = -1;
			double minValue = 0;
			for (VectorEntry e : x) {
				double value = e.get();
                if (value < minValue || index == -1) {
                    index = e.index();
                    minValue = value;
                }
			}
			return index;
        }
	}
	
	public static double[] range(Vector x) {
		if (x instanceof DenseVector) {
            return DoubleArrays.range(((DenseVector)x).getData());
		} else {
            // The first entry seeds both bounds, and the result is {min, max}. For example,
            // {3,-1,5} gives {-1,5}, and no entries gives {0,0}.
            boolean first = true;
			double minValue = 0;
			double maxValue = 0;
			for (VectorEntry e : x) {
				double value = e.get();
                if (first) {
                    minValue = value;
                    maxValue = value;
                    first = false;
                } else {
                    if (value < minValue) {
                        minValue = value;
                    }
                    if (value > maxValue) {
                        maxValue = value;
                    }
                }
            }
			return new double[]{minValue, maxValue};
		}
	}
	
	public static double mean(Vector x) {
        // Divides by size, so an empty vector gives 0.0/0, which is NaN.
        return sum(x) / x.size();
	}
	
	public static double median(Vector x) {
		// Either sort direction puts the same entries in the middle, so the median does not depend
		// on the flag passed.
		DenseVector sorted = VectorUtils.sort(x, false);
		int size = sorted.size();
		// Even sizes average the two middle entries: size 4 uses indices 1 and 2, while an odd
		// size of 5 uses index 2.
		if (size % 2 == 0) {
			return 0.5 * (sorted.get((size/2) - 1) + sorted.get(size/2));
		} else {
			return sorted.get((size-1)/2);
		}
	}
	
	public static double variance(Vector x) {
		if (x instanceof DenseVector) {
            return DoubleArrays.variance(((DenseVector)x).getData());
		} else {
            // Population variance divides the squared deviations from the mean by size, not
            // size-1. For example, {1,2,3,4} gives 5/4 = 1.25.
            double meanValue = mean(x);
			double total = 0;
			int size = x.size();
			for (int index = 0; index < size; index++) {
				double value = x.get(index);
				total += (value-meanValue)*(value-meanValue);
			}
			return total/size;
        }
	}
	
	public static double sdev(Vector x) {
        return Math.sqrt(variance(x));
	}
	
	public static DenseVector zScores(Vector x) {
		int size = x.size();
		double meanValue = mean(x);
		double sdevValue = sdev(x);
		DenseVector z = new DenseVector(size);
		double[] zData = z.getData();
        // A constant vector has sdev 0, and its z-scores are left at the 0.0 a new DenseVector
        // starts with instead of dividing by zero.
        if (sdevValue != 0) {
            for (int index = 0; index < size; index++) {
                zData[index] = (x.get(index) - meanValue) / sdevValue;
            }
        }
		return z;
	}
	
	public static DenseVector robustZScores(Vector x) {
		int size = x.size();
		double medianValue = median(x);
		DenseVector z = new DenseVector(size);
		double[] zData = z.getData();
        // z first holds the absolute deviations from the median so that their median, the MAD, can
        // be taken; it is then reused for the scores. For example, {1,2,3,4,100} has median 3,
        // deviations {2,1,0,1,97} and MAD 1, so 100 scores 97.
        for (int i = 0; i < size; i++) {
            zData[i] = Math.abs(x.get(i) - medianValue);
        }
		double mad = median(z);
		// Zeroing here means a MAD of 0 returns all zeros rather than the leftover deviations.
		z.zero();
        if (mad != 0) {
            for (int i = 0; i < size; i++) {
                zData[i] = (x.get(i) - medianValue) / mad;
            }
        }
		return z;
	}
	
	/**
	 * @return The entropy (not normalized).
	 */
	public static double entropy(Vector x) {
		double entropyValue = 0;
			for (VectorEntry e : x) {
				double value = e.get();
                // Zero entries are skipped, which treats 0·log 0 as 0, and negative entries give a
                // NaN log and are skipped too. For example, {0.5,0.5} gives -(2·0.5·ln 0.5) = ln 2
                // ≈ 0.693.
                if (value != 0) {
                    double logValue = Math.log(value);
                    if (!Double.isNaN(logValue)) {
                        entropyValue += value * logValue;
                    }
                }
        }
		return -entropyValue;
	}

	public static double silhouette(Vector x) {
        if (x.size() < 2) {
            throw new IndexOutOfBoundsException("Vector should contain at least 2 entries");
        }

        // a and b are the entries at the first two positions of the sorted index order, and
        // 2a/(a+b)-1 equals (a-b)/(a+b). For example, a=1 and b=3 give -0.5.
        int[] indices = VectorUtils.sortIndices(x, true);
        double a = x.get(indices[0]);
        double b = x.get(indices[1]);

		return 2.0*a/(a+b) - 1;
	}
	
	/**
	 * Counts the number of entries of this Vector that fall into each of the
	 * equally sized bins. Additionally stores the min and max values of each
	 * bin in the given arrays, which must hold at least one entry per bin.
	 */
	public static int[] histogram(Vector x, int bins, double[] minValues, double[] maxValues) {
		int size = x.size();
		double min = min(x);
		// The tiny 1e-14 lets the maximum fall inside the last bin's half-open interval. For
		// example, {0,1,2,3} with 2 bins has a width of about 1.5, so bin 0 counts 0 and 1 and bin
		// 1 counts 2 and 3.
		double max = max(x)+1e-14;
		double range = max-min;
		double binSize = range/bins;
		int[] freq = new int[bins];
		for (int bin = 0; bin < bins; bin++) {
			minValues[bin] = min+(bin*binSize);
			maxValues[bin] = minValues[bin]+binSize;
			// Every bin rescans all entries, so the cost is bins times size.
			for (int index = 0; index < size; index++) {
				double value = x.get(index);
				if (value >= (minValues[bin]) && value < (maxValues[bin])) {
					freq[bin]++;
				}
			}
		}
		
		return freq;
	}	
	
	public static int countReal(Vector v) {
		int count = 0;
		for (VectorEntry e : v) {
			double value = e.get();
			// Only finite values count; NaN and both infinities are excluded.
			if (!Double.isNaN(value)&&!Double.isInfinite(value)) {
				count++;
            }
        }
		return count;
	}
	
	public static double sumReal(Vector v) {
		double total = 0;
		for (VectorEntry e : v) {
			double value = e.get();
			if (!Double.isNaN(value)&&!Double.isInfinite(value)) {
				// Signed values are summed, so meanReal averages the finite entries.
				total += value;
            }
        }
		
		return total;
	}
	
	public static double meanReal(Vector x) {
		int count = countReal(x);
        // With no finite entries the mean is reported as 0 rather than NaN.
        if (count != 0) {
            return sumReal(x) / count;
        } else {
            return 0;
        }
	}
	
	public static double varianceReal(Vector x) {
		double meanValue = meanReal(x);
		double total = 0;
		int size = 0;
        for (VectorEntry e : x) {
            double value = e.get();
            // Only finite entries contribute, and the divisor is their count, not the vector size.
            if (!Double.isNaN(value)&&!Double.isInfinite(value)) {
				total += (value-meanValue)*(value-meanValue);
				size++;
			}
		}
        if (size == 0) {
            return 0;
        } else {
            return total / size;
        }
	}
	
	public static int[] histogram(Vector x, int bins) {
		// Fresh arrays receive the bin bounds, which this overload then discards.
		return histogram(x, bins, new double[bins], new double[bins]);
	}

	public static int nonZeros(Vector x) {
		int nonZeros = 0;
			for (VectorEntry e : x) {
				// NaN entries are counted here, since NaN != 0 is true.
				if (e.get() != 0) {
				nonZeros++;
			}
        }
		return nonZeros;
	}
	
	public static double sparsity(Vector x) {
		double nonZeros = 0;
		for (VectorEntry e : x) {
			double value = e.get();
			// Counts entries that are non-zero and not NaN, infinities included, as a fraction of
			// size. For example, {0,1,NaN,2} gives 2/4 = 0.5.
			if (value!=0&&!Double.isNaN(value)) {
				nonZeros++;
			}
        }
        return nonZeros / x.size();
    }

	public static int countNaNs(Vector x) {
		int nans = 0;
			for (VectorEntry e : x) {
				if (Double.isNaN(e.get())) {
				nans++;
			}
        }
		return nans;
	}

	/**
	 * @return The biggest gap between adjacent entries in the vector supposing the underlying
	 * values are sorted.
	 */
	public static double maxGap(Vector x) {
		double max = 0;
		int size = x.size();
        // Compares neighbours in stored order, since the vector is not sorted here. Fewer than two
        // entries give 0.
        for (int i = 1; i < size; i++) {
            double gap = Math.abs(x.get(i) - x.get(i - 1));
            if (gap > max) {
                max = gap;
            }
        }
		return max;
	}	
	
	/**
	 * @return The index such that |x(index+1)-x(index)| is maximal.
	 */
	public static int maxGapIndex(Vector x) {
		double max = 0;
		int maxIndex = 0;
		int size = x.size();
        for (int i = 1; i < size; i++) {
            double gap = Math.abs(x.get(i) - x.get(i - 1));
            if (gap > max) {
                max = gap;
                // Records the lower index of the pair, so {1,2,7}, with gaps 1 and 5, gives 1.
                // Ties keep the first pair, and if no gap exceeds 0 the result is index 0.
                maxIndex = i - 1;
            }
        }
		return maxIndex;
	}


	public static String toStatString(Vector v) {
		StringBuffer buffer = new StringBuffer();
		double meanValue = mean(v);
		double minValue = min(v);
		double maxValue = max(v);
		double sdevValue = sdev(v);
        // Each value takes two decimals, so {1,2,3,4} yields range=[1.00,4.00] mean=2.50
        // sdev=1.12.
        buffer.append("range=[" + String.format("%.2f",minValue)
                + "," + String.format("%.2f",maxValue) +"] ");
        buffer.append("mean="+String.format("%.2f",meanValue)+" ");
        buffer.append("sdev="+String.format("%.2f",sdevValue));
		return buffer.toString();
	}
}
