package application.converter;

import dataSet.enums.CDPPValueTypeEnum;

import metaData.enums.CDPPGlobalAttributeTypeEnum;

import outils.enums.CEFValueTypeEnum;
import outils.enums.CEFVariableAttributeEnum;

// Maps enum ordinals to case indexes used by the converter's switches
class CEFtoCDPPSwitchMaps {
	/**
	 * Each array is indexed by an enum constant's ordinal and holds the case index for that
	 * constant. An entry left at 0 matches no positive case index, so that constant goes to the
	 * switch's default branch.
	 */
	static final int[] cefVariableAttributeMap;
	static final int[] cdppValueTypeMap;
	static final int[] cdppGlobalAttributeTypeMap;
	/**
	 * This array is sized and allocated where it is declared, which runs before the static block
	 * below. The other three are allocated inside the block, each just before its own entries are
	 * filled.
	 */
	static final int[] cefValueTypeMap = new int[CEFValueTypeEnum.values().length];

	static {
		// Missing enum constants are skipped so the maps stay usable against other enum versions
		try {
			// These case indexes must stay equal to the case labels used in the converter's
			// switches. Renumbering one entry here without changing its matching case sends that
			// constant to a different branch.
			cefValueTypeMap[CEFValueTypeEnum.CHAR.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		// Each assignment has its own try, so a single missing constant loses only its own entry.
		// The later entries are still filled, and the lost one keeps its default of 0.
		try {
			cefValueTypeMap[CEFValueTypeEnum.BYTE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			cefValueTypeMap[CEFValueTypeEnum.INT.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			cefValueTypeMap[CEFValueTypeEnum.LONG.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			cefValueTypeMap[CEFValueTypeEnum.FLOAT.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			cefValueTypeMap[CEFValueTypeEnum.DOUBLE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			cefValueTypeMap[CEFValueTypeEnum.ISO_TIME.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		// Sizing from values().length gives one slot per constant, so every ordinal is a valid
		// index. A constant added to the enum later gets a slot left at 0.
		cdppGlobalAttributeTypeMap = new int[CDPPGlobalAttributeTypeEnum.values().length];
		try {
			cdppGlobalAttributeTypeMap[CDPPGlobalAttributeTypeEnum.DATASET_VERSION.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			cdppGlobalAttributeTypeMap[CDPPGlobalAttributeTypeEnum.TIME_RESOLUTION.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			cdppGlobalAttributeTypeMap[CDPPGlobalAttributeTypeEnum.MIN_TIME_RESOLUTION.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			cdppGlobalAttributeTypeMap[CDPPGlobalAttributeTypeEnum.MAX_TIME_RESOLUTION.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// Numbering restarts at 1 for every map. The same number in two maps therefore means
		// nothing shared; for example, CHAR is 1 in both value type maps only by coincidence.
		cdppValueTypeMap = new int[CDPPValueTypeEnum.values().length];
		try {
			cdppValueTypeMap[CDPPValueTypeEnum.CHAR.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			cdppValueTypeMap[CDPPValueTypeEnum.DOUBLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			cdppValueTypeMap[CDPPValueTypeEnum.FLOAT.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			cdppValueTypeMap[CDPPValueTypeEnum.INT_8.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			cdppValueTypeMap[CDPPValueTypeEnum.INT_16.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			cdppValueTypeMap[CDPPValueTypeEnum.INT_32.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			cdppValueTypeMap[CDPPValueTypeEnum.INT_64.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			cdppValueTypeMap[CDPPValueTypeEnum.ISO_TIME.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			cdppValueTypeMap[CDPPValueTypeEnum.JULIAN_TIME.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		// This map runs 1 to 46 with no gaps. A new entry needs the next free number and a
		// matching case label in the converter.
		cefVariableAttributeMap = new int[CEFVariableAttributeEnum.values().length];
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.MISSION.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.PARENT_MISSION.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.OBSERVATORY.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.PARENT_OBSERVATORY.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.EXPERIMENT.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.PARENT_EXPERIMENT.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.INSTRUMENT_NAME.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.PARENT_INSTRUMENT.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			// SIG_DIGITS and SIGNIFICANT_DIGITS get separate indexes, 9 and 10. Any shared
			// handling has to come from the switch listing both cases.
			cefVariableAttributeMap[CEFVariableAttributeEnum.SIG_DIGITS.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.SIGNIFICANT_DIGITS.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.CATDESC.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.VAR_TYPE.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.CAVEATS.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.UNITS.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.SI_CONVERSION.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.DELTA_PLUS.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.DELTA_MINUS.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.DATA.ordinal()] = 18;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.FILLVAL.ordinal()] = 19;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.PARAMETER_TYPE.ordinal()] = 20;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.ENTITY.ordinal()] = 21;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.PROPERTY.ordinal()] = 22;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.FLUCTUATIONS.ordinal()] = 23;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.COMPOUND_PARAMETER.ordinal()] = 24;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.COMPOUND_DEF.ordinal()] = 25;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.TENSOR_ORDER.ordinal()] = 26;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.TENSOR_ORDER_VALUE.ordinal()] = 27;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.FRAME.ordinal()] = 28;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.COORDINATE_SYSTEM.ordinal()] = 29;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.REPRESENTATION.ordinal()] = 30;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.REPRESENTATION_1.ordinal()] = 31;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.FRAME_ORIGIN.ordinal()] = 32;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.FRAME_VELOCITY.ordinal()] = 33;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.DEPEND_I.ordinal()] = 34;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.ERROR_PLUS.ordinal()] = 35;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.ERROR_MINUS.ordinal()] = 36;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.FIELDNAM.ordinal()] = 37;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.LABEL_I.ordinal()] = 38;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.LABLXAXIS.ordinal()] = 39;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.LABLYAXIS.ordinal()] = 40;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.LABLZAXIS.ordinal()] = 41;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.SCALEMIN.ordinal()] = 42;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.SCALEMAX.ordinal()] = 43;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.SCALETYP.ordinal()] = 44;
		} catch (NoSuchFieldError e) {}
		try {
			// DISPLAYTYPE and DISPLAY_TYPE likewise get separate indexes, 45 and 46.
			cefVariableAttributeMap[CEFVariableAttributeEnum.DISPLAYTYPE.ordinal()] = 45;
		} catch (NoSuchFieldError e) {}
		try {
			cefVariableAttributeMap[CEFVariableAttributeEnum.DISPLAY_TYPE.ordinal()] = 46;
		} catch (NoSuchFieldError e) {}
	}
}
