package dataSet.enums;

/**
 * How a date found in the data is matched against a target date.
 */
public enum CDPPDateApproximationEnum
{
	/** date time == targetDate time */
	EXACT,
	/** closest date_time from targetDate_time */
	CLOSEST,
	/** closest date_time before targetDate_time */
	BEFORE,
	/** closest date_time after targetDate_time */
	AFTER
};
