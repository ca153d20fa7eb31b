/*
 * Stand-in for the NASA CDF Java library (a JNI binding no registry serves): the exception of the
 * stand-in, carrying a CDF status code.
 */
package gsfc.nssdc.cdf;

public class CDFException extends Exception implements CDFConstants {

	private static final long serialVersionUID = 1L;

	private final long mStatus;

	public CDFException(String pMessage) {
		super(pMessage);
		mStatus = BAD_ARGUMENT;
	}

	CDFException(long pStatus) {
		super(getStatusMsg(pStatus));
		mStatus = pStatus;
	}

	public long getCurrentStatus() {
		return mStatus;
	}

	public static String getStatusMsg(long pStatus) {
		if (pStatus == ATTR_EXISTS) return "ATTR_EXISTS: named attribute already exists";
		if (pStatus == BAD_DIM_SIZE) return "BAD_DIM_SIZE: illegal dimension size";
		if (pStatus == CDF_EXISTS) return "CDF_EXISTS: the CDF file already exists";
		if (pStatus == NO_SUCH_ATTR) return "NO_SUCH_ATTR: named attribute not found";
		if (pStatus == VAR_EXISTS) return "VAR_EXISTS: named variable already exists";
		return "BAD_ARGUMENT: illegal argument (status " + pStatus + ")";
	}
}
