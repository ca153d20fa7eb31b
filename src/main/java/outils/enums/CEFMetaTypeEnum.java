package outils.enums;

/**
 * Enumere les meta types possibles dans un fichier de format CEF.
 *
 *
 */
public enum CEFMetaTypeEnum {
	/**
	 * Meta types that a CEF file can declare; VALUE_TYPE names the attribute whose values are
	 * listed in CEFValueTypeEnum.
	 */
	VALUE_TYPE,
	ENTRY;
}
