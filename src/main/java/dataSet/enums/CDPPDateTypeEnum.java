/*
 * Precision levels, coarsest first; three fraction digits per ordinal step.
 */
package dataSet.enums;

public enum CDPPDateTypeEnum
{
	MILLI, MICRO, NANO, PICO
}
