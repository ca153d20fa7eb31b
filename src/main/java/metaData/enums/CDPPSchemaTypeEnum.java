/*
 * Offers two fixed constants for schema checking modes, with no extra state.
 */
package metaData.enums;

public enum CDPPSchemaTypeEnum {
	STRICT, NO_STRICT
}
