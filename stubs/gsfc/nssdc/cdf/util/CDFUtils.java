/*
 * Stand-in for the NASA CDF Java library (a JNI binding no registry serves): the texts the
 * converter prints when it traces a CDF file.
 */
package gsfc.nssdc.cdf.util;

import gsfc.nssdc.cdf.CDF;

public final class CDFUtils {

	private CDFUtils() {
	}

	public static String getStringFormat(CDF pCdf) {
		return "SINGLE";
	}

	public static String getStringEncoding(CDF pCdf) {
		return pCdf.getEncoding() == CDF.NETWORK_ENCODING ? "NETWORK" : "ENCODING " + pCdf.getEncoding();
	}

	public static String getStringDecoding(CDF pCdf) {
		return "HOST";
	}

	public static String getStringMajority(CDF pCdf) {
		return pCdf.getMajority() == CDF.ROW_MAJOR ? "ROW" : "COLUMN";
	}

	public static String getStringDataType(long pDataType) {
		return "CDF_" + CDF.getDataType(pDataType);
	}
}
