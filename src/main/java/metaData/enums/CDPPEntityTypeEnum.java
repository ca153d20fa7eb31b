/*
 * Lists entity kinds and turns free text into one: getValue checks each constant in declaration
 * order, by whole-string pattern or case-insensitive display name.
 */
package metaData.enums;

import java.util.regex.Pattern;

public enum CDPPEntityTypeEnum {
	AEROSOL, 
	ALPHA,
	DUST, 
	ELECTRIC_FIELD, 
	ELECTRON, 
	HEAVY_MASSES,
	HELIUM, 
	HELIUM_PLUS("HELIUM+"), 
	INSTRUMENT, 
	IONS(Pattern.compile("^ions?", Pattern.CASE_INSENSITIVE)),
	ION_CNO,
	MAGNETIC_FIELD, 
	MOLECULE, 
	NEUTRAL, 
	OBSERVATORY, 
	OXYGEN_PLUS("OXYGEN+"),
	PARTICLES, 
	PHOTON,
	PROTON;
	private String 	 name;
	private Pattern pattern;

CDPPEntityTypeEnum() {}
CDPPEntityTypeEnum(String name) {this.name = name;}
CDPPEntityTypeEnum(Pattern pattern) {this.pattern = pattern;}

/**
 * Constants given a display name print it, so HELIUM_PLUS shows as "HELIUM+".
 */
public String toString() {
	if(name != null) return name;
	return super.toString();
}

/**
 * "Ion" matches the IONS pattern and "helium+" matches HELIUM_PLUS's display name; "HELIUM_PLUS"
 * matches neither but valueOf accepts it, and text matching nothing makes valueOf throw.
 */
public static CDPPEntityTypeEnum getValue(String s) {
	for(CDPPEntityTypeEnum cdppete: CDPPEntityTypeEnum.values()) 
		if(cdppete.pattern != null) {
			if(cdppete.pattern.matcher(s).matches()) return cdppete;
		} else if(cdppete.toString().equalsIgnoreCase(s)) return cdppete;
	return valueOf(s);
}
}
