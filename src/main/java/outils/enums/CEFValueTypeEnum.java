package outils.enums;

/**
 * Enumere les valeurs possibles de la variable VALUE_TYPE.
 *
 *
 */
public enum CEFValueTypeEnum {
	/**
	 * Allowed VALUE_TYPE values, ISO_TIME_RANGE included alongside the plain ISO_TIME.
	 */
	CHAR,
	BYTE,
	INT,
	LONG,
	FLOAT,
	DOUBLE,
	ISO_TIME,
	ISO_TIME_RANGE;
}
