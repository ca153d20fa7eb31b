/*
 * Offers two fixed constants for scale kinds, with no extra state.
 */
package metaData.enums;

public enum CDPPScaleTypeEnum {
	LINEAR, LOG 
}
