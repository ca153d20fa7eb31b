/*
 * Stand-in for the NASA CDF Java library (a JNI binding no registry serves): the constants and
 * status codes that the converters and the stand-in use, with their published CDF values.
 */
package gsfc.nssdc.cdf;

public interface CDFConstants {
	long CDF_INT1 = 1L;
	long CDF_INT2 = 2L;
	long CDF_INT4 = 4L;
	long CDF_UINT1 = 11L;
	long CDF_UINT2 = 12L;
	long CDF_UINT4 = 14L;
	long CDF_REAL4 = 21L;
	long CDF_REAL8 = 22L;
	long CDF_EPOCH = 31L;
	long CDF_EPOCH16 = 32L;
	long CDF_BYTE = 41L;
	long CDF_FLOAT = 44L;
	long CDF_DOUBLE = 45L;
	long CDF_CHAR = 51L;
	long CDF_UCHAR = 52L;

	long SINGLE_FILE = 1L;
	long ROW_MAJOR = 1L;
	long NETWORK_ENCODING = 1L;
	long GLOBAL_SCOPE = 1L;
	long VARIABLE_SCOPE = 2L;
	long VARY = -1L;
	long READONLYon = -1L;
	long READONLYoff = 0L;

	long ATTR_EXISTS = -2001L;
	long BAD_DIM_SIZE = -2004L;
	long CDF_EXISTS = -2013L;
	long NO_SUCH_ATTR = -2017L;
	long BAD_ARGUMENT = -2022L;
	long VAR_EXISTS = -2025L;
}
