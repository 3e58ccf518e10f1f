/*
 * Carries an ARPACK info code with a message and turns that code into readable text. The
 * two-argument constructor stores the code. The message-only constructor stores 0, for which
 * getReasonString gives an empty string. toString joins the message, the code and
 * getReasonString's text into one line.
 */
package ucd.mlg.matrix.nni;

/**
 * Exception thrown when an error occurs during ARPACK trunacted factorization.
 */
public class ARPACKException extends Exception {
	private static final long serialVersionUID = -2305369220010776320L;
	/**
	 * The ARPACK info code; protected, so subclasses can reach it directly. The message-only
	 * constructor sets it to 0.
	 */
	protected int errorId;
	
	public ARPACKException(int errorId, String message) {
		super(message);
		this.errorId = errorId;
	}
    
	/**
	 * With code 0, toString ends with "(0) " followed by an empty reason.
	 */
	public ARPACKException(String message) {
		this(0, message);
	}
	
	public int getErrorId() {
		return errorId;
	}

	/**
	 * Maps ARPACK info codes to text. Ids above -1000, and -9999, use the first table. Other ids at
	 * or below -1000 are shifted by 1000, so -1014 is looked up as -14 in the second table. Any id
	 * neither table matches gives "Unexpected error".
	 */
	public String getReasonString() {
		// Zero returns empty text rather than falling through to "Unexpected error".
		if (errorId == 0) {
			return "";
		} else if (errorId > -1000 || errorId == -9999) {
			switch (errorId) {
			  case -9999: return "Could not build an Arnoldi factorization.";
			  case -9:    return "Starting vector is zero.";
			  case -8:    return "Error return from trid. eigenvalue calculation";
			  case -7:    return "Length of private work array WORKL is not sufficient.";
			  case -6:    return "BMAT must be one of 'I' or 'G'.";
			  case -5:    return "WHICH must be one of 'LM', 'SM', 'LA', 'SA' or 'BE'.";
			  case -4:    return "The maximum number of Arnoldi update iterations allowed must be greater than zero.";
			  case -3:    return "NCV must be greater than NEV and less than or equal to N.";
			  case -2:    return "NEV must be positive.";
			  case -1:    return "N must be positive";
			  case  1:    return "Failed to converge after maximum number of iterations";
			  // Only 1 and 3 are matched among positive codes, so a code such as 2 ends as
			  // "Unexpected error - id=2".
			  case  3:    return "No shifts could be applied during an iteration.\n"
			  		+ "One possibility is to increase the size of NCV relative to NEV.";
			  case -10: return "IPARAM(7) must be 1,2,3,4,5.";
			  case -11: return "IPARAM(7) = 1 and BMAT = 'G' are incompatable.";
		      case -12: return "IPARAM(1) must be equal to 0 or 1.";
			  case -13: return "NEV and WHICH = 'BE' are incompatable.";
			  default:break;
			}
		} else {
			// For example, -1014 + 1000 = -14 gives the DSAUPD accuracy text. -1004 gives -4,
			// which has no case here, so it ends as "Unexpected error - id=-1004".
			switch (errorId + 1000) { 
			  case -17: return "DSEUPD  got a different count of the number of converged";
			  case -16: return "HOWMNY = 'S' not yet implemented";
			  case -15: return "HOWMNY must be one of 'A' or 'S' if RVEC = .true.";
			  case -14: return "DSAUPD  did not find any eigenvalues to sufficient accuracy.";
			  case -12: return "NEV and WHICH = 'BE' are incompatible.";
			  case -9:  return "Starting vector is zero.";
			  case -8:  return "Error return from trid. eigenvalue calculation;\nInformation error from LAPACK routine dsteqr.";
			  case -7:  return "Length of private work WORKL array is not sufficient.";
			  case -6:  return "BMAT must be one of 'I' or 'G'.";
			  case -5:  return "WHICH must be one of 'LM', 'SM', 'LA', 'SA' or 'BE'.";
			  case -3:  return "NCV must be greater than NEV and less than or equal to N.";
			  case -2:  return "NEV must be positive.";
			  case -1:  return "N must be positive.";
			  case -11: return "IPARAM(7) = 1 and BMAT = 'G' are incompatible.";
			  case -10: return "IPARAM(7) must be 1,2,3,4,5.";
			  default:break;
			}
		}
		return "Unexpected error - id=" + errorId;
	}
	
	public String toString() {
		// Errorid -1 with message "x" gives "ArpackException: x : (-1) N must be positive".
		return "ArpackException: " + getMessage() + " : (" + errorId +") " + getReasonString();
	}
}
