package ucd.mlg.core.data.prep.extraction;

/**
 * Thrown when a feature extractor cannot build an embedding.
 */
public class EmbeddingException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmbeddingException(String message) {
		super(message);
	}
}
