package metaData.enums;

/**
 * Reference frames a parameter's coordinate system may be declared in.
 */
public enum CDPPCoordinateSystemTypeEnum {
	GSE, 
	GSM, 
	GEOC, 
	SM, 
	GEI, 
	MAGD,	// MAGD (Magnetic dipole coord.)  
	HAE,	// Heliocentric Aries Ecliptic
	HEE,	// Heliocentric Earth Ecliptic
	HEEQ, 	//Heliospheric Earth Equatorial
	GSEQ, 
	SC,		// Spacecraft FoR
	SR2, 	// Spin Reference System (v2)
	ISR2 	// Inverted SR2
}
