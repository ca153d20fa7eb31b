/*
 * Lists three fixed constants for display kinds, with no extra state.
 */
package metaData.enums;

public enum CDPPDisplayTypeEnum {
	TIME_SERIES, 
	SPECTROGRAM, 
	STACK_PLOT
}
