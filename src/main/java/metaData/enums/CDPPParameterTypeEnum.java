/*
 * Offers two fixed constants for parameter kinds, with no extra state.
 */
package metaData.enums;

public enum CDPPParameterTypeEnum {
	DATA, 
	SUPPORT_DATA
}
