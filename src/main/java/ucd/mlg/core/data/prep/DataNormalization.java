package ucd.mlg.core.data.prep;

import ucd.mlg.core.data.DataEntry;
import ucd.mlg.core.data.Dataset;

/**
 * Normalises a dataset in place.
 */
public class DataNormalization {

	protected NormalizationProcedure procedure;

	public DataNormalization(NormalizationProcedure procedure) {
		this.procedure = procedure;
	}

	/**
	 * Normalises the stored values of the dataset in place.
	 * @return the same dataset
	 */
	public Dataset apply(Dataset dataset) throws PreprocessingException {
		switch (procedure) {
		case OBJECT_L2:
			double[] norms = new double[dataset.size()];
			for (DataEntry e : dataset) {
				norms[e.objectIndex()] += e.get() * e.get();
			}
			for (DataEntry e : dataset) {
				double norm = Math.sqrt(norms[e.objectIndex()]);
				if (norm > 0) {
					e.set(e.get() / norm);
				}
			}
			return dataset;
		default:
			throw new PreprocessingException("Unsupported normalization procedure " + procedure);
		}
	}
}
