/*
 * Lists three fixed constants for compound kinds, with no extra state.
 */
package metaData.enums;

public enum CDPPCompoundTypeEnum {
	ALFVEN_VELOCITY, 
	PLASMA_BETA,
	DERIVED
}
