package ucd.mlg.clustering;

/**
 * An exception that occurs during a generic clustering procedure.
 */
public class ClusteringException extends Exception
{
	static final long serialVersionUID = -3888355125666246748L;

	public ClusteringException(String message)
	{
		super(message);
	}

	public String toString()
	{
		// Prefixes the simple class name instead of the package-qualified name that
		// Throwable.toString uses.
		return "ClusteringException: " + getMessage();
	}
}
