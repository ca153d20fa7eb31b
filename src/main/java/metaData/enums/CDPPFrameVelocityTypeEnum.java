/*
 * Lists three fixed constants for frame velocity, with no extra state.
 */
package metaData.enums;

public enum CDPPFrameVelocityTypeEnum {
	OBSERVATORY,
	INERTIAL,
	EARTH_COROTATING
}
