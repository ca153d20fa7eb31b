/*
 * Lists fourteen constants naming three- and two-letter axis combinations, with no state.
 */
package metaData.enums;

public enum CDPPRepresentationTypeEnum {
	XYZ, RTP, RLP, RPZ, 
	XY, XZ, YZ, RT, RP, TP, RL, LP, RZ, PZ
}
