/*
 * Signals a failure while combining base clusterings; toString prints its message under a
 * ClusteringException label.
 */
package ucd.mlg.clustering.ensemble;

import ucd.mlg.clustering.ClusteringException;

public class IntegrationException extends ClusteringException {

	public IntegrationException(String message) {
		super(message);
	}
	@Override
	public String toString() {
		return "ClusteringException: " + getMessage();
	}	
	
	
	static final long serialVersionUID = -3828545543766246312L;
	
}
