package dataSet.enums;

/**
 * Enum describing parameter values data type
 */
public enum CDPPValueTypeEnum
{
	/** String on stringSize bytes */
	CHAR,
	/** 8 bytes */
	DOUBLE,
	/** 4 bytes */
	FLOAT,
	/**
	 * Has no handling in the binary reader, which reads nothing for it.
	 */
	EXTENDED,
	/** 1 byte */
	INT_8,
	/** 2 bytes */
	INT_16,
	/** 4 bytes */
	INT_32,
	/** 8 bytes */
	INT_64,
	/** ISO string of variable size */
	ISO_TIME,
	/** 8 or 12 bytes */
	JULIAN_TIME
};
