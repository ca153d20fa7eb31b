/*
 * Names the attribute keywords a CEF variable can carry and turns a text key into one of them.
 * getValue checks indexed or variant keys, such as DEPEND_n, LABEL_n and the axis labels, against
 * regular expressions, and all other keys against the constant name, ignoring case.
 */
package outils.enums;

import java.util.regex.Pattern;

/**
 * Enumere les attributs possible d'une variable d'un fichier de format CEF.
 *
 *
 */
public enum CEFVariableAttributeEnum {
	VALUE_TYPE,
	SIZES,
	DATA,
	SIG_DIGITS,
	SIGNIFICANT_DIGITS,
	FILLVAL,
	CATDESC,
	PARENT_MISSION,
	MISSION,
	PARENT_OBSERVATORY,
	OBSERVATORY,
	PARENT_EXPERIMENT,
	EXPERIMENT,
	PARENT_INSTRUMENT,	
	INSTRUMENT_NAME,
	VAR_TYPE,
	PARAMETER_TYPE,
	PHYSICAL_PARAMETER,
	ENTITY_PROPERTY_FLUCTUATIONS,
	ENTITY,
	PROPERTY,
	FLUCTUATIONS,
	COMPOUND_PARAMETER,
	COMPOUND_DEF,
	CAVEATS,
	UNITS,
	SI_CONVERSION,
	TENSOR_ORDER,
	TENSOR_ORDER_VALUE,
	FRAME,
	COORDINATE_SYSTEM,
	REPRESENTATION,
	REPRESENTATION_1,
	FRAME_ORIGIN,
	FRAME_VELOCITY,
	/**
	 * Matches DEPEND_ followed by any number of digits, including none, in any case, so "depend_0"
	 * resolves here.
	 */
	DEPEND_I(Pattern.compile("DEPEND_[0-9]*", Pattern.CASE_INSENSITIVE)),
	ERROR_PLUS,
	ERROR_MINUS,
	DELTA_PLUS,
	DELTA_MINUS,
	FIELDNAM,
	LABEL_I(Pattern.compile("LABEL_[0-9]*", Pattern.CASE_INSENSITIVE)),
	LABLXAXIS(Pattern.compile("LAB.*X.*AXIS|LABELAXIS", Pattern.CASE_INSENSITIVE)),
	LABLYAXIS(Pattern.compile("LAB.*Y.*AXIS|LABLAXIS", Pattern.CASE_INSENSITIVE)),
	LABLZAXIS(Pattern.compile("LAB.*Z.*AXIS", Pattern.CASE_INSENSITIVE)),
	SCALEMIN,
	SCALEMAX,
	SCALETYP,
	DISPLAY_TYPE,
	DISPLAYTYPE;

	private String name;
	private Pattern pattern;

	private CEFVariableAttributeEnum() {
	}

	private CEFVariableAttributeEnum(final String n) {
		name = n;
	}

	private CEFVariableAttributeEnum(final Pattern p) {
		pattern = p;
	}

	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// name is set only by the String constructor, so otherwise the declared constant name is
		// used.
		if (name != null) {
			return name;
		} else {
			return super.toString();
		}
	}

	/**
	 * Cherche l'attribut correspondant au nom donne : par motif pour les
	 * attributs qui en ont un, sinon par nom sans tenir compte de la casse.
	 */
	public static CEFVariableAttributeEnum getValue(final String name) {
		// Constants are tried in declaration order and the first match wins, e.g. "units" gives
		// UNITS through equalsIgnoreCase.
		for (final CEFVariableAttributeEnum cefvae : CEFVariableAttributeEnum.values()) {
			if (cefvae.pattern != null) {
				if (cefvae.pattern.matcher(name).matches()) {
					return cefvae;
				}
			} else {
				if (cefvae.toString().equalsIgnoreCase(name)) {
					return cefvae;
				}
			}
		}
		// Reached when nothing matched. valueOf needs the exact constant name, e.g. "DEPEND_I",
		// and throws IllegalArgumentException otherwise.
		return CEFVariableAttributeEnum.valueOf(name);
	}
}
