/*
 * Lists seven fixed constants naming global attributes, with no extra state.
 */
package metaData.enums;

public enum CDPPGlobalAttributeTypeEnum {
	DATASET_ID, DATASET_VERSION, ENCODING_TYPE, METADATA_VERSION, 
	TIME_RESOLUTION, MIN_TIME_RESOLUTION, MAX_TIME_RESOLUTION
}
