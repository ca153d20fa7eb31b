/*
 * Offers two fixed constants for a default value, with no extra state.
 */
package metaData.enums;

public enum CDPPDefaultValue {
	NOT_DEFINED, 
	VARIABLE
}
