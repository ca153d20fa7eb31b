/*
 * Holds a single constant for a frame origin, with no extra state.
 */
package metaData.enums;

public enum CDPPFrameOriginTypeEnum {
	OBSERVATORY
}
