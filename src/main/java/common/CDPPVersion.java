/*
 * Holds the library version, the schema version it is built for, and the schema version currently
 * in use. Only static members are used; the private constructor and the abstract modifier prevent
 * instances. The current schema version starts equal to the built-in one, and setters can change
 * it, for example to match the file being read; isCompatible and getCurrentSchemaVersion read
 * those current values.
 */
package common;

public abstract class CDPPVersion {
    /**
     * French release notes listing the changes that came with schema 2.0; getComment returns them.
     */
    private static final String   COMMENT         =
                                                          "intègre le schéma 2.0\n"
                                                              + "Les identifiants passent de 64 à 128 caractères\n"
                                                              + "Ajout des énumérés FLUCTUATIONS : WAVEFORMDATASET_RESOLUTION devient obligatoire\n"
                                                              + "Création de l'énuméré CONSTANT_TYPE\n"
                                                              + "Remplacement de la balise LABLAXIS par LABLXAXIS, LABLYAXIS et LABLZAXIS\n"
                                                              + "GRAPHIC_TYPE devient une séquence pour permettre la répétition de LABEL_I\n"
                                                              + "Création des balises PARAMETERS_GROUP, GROUP_ID et REPEAT pour l'encapsulation de paramètres répétés";

    public static final int       MAJOR           = 2;
    public static final int       MINOR           = 5;
    public static final int       BUILD           = 0;

    private static final String   SCHEMA_NAME     = "CDPP_METADATA";
    public static final int       SCHEMA_MAJOR    = 2;
    public static final int       SCHEMA_MINOR    = 0;
    public static final int       SCHEMA_BUILD    = 0;

    /**
     * Mutable process-wide state shared by every caller; changing it affects every later
     * compatibility check and version string.
     */
    private static int            currentSchemaMajor = SCHEMA_MAJOR;
    private static int            currentSchemaMinor = SCHEMA_MINOR;
    private static int            currentSchemaBuild = SCHEMA_BUILD;

    /**
     * With the constants above this gives "2.5.0".
     */
    public static final String getVersion() {

        return new String(MAJOR + "." + MINOR + "." + BUILD);
    }

    public static final String getComment() {

        return COMMENT;
    }

    public static final String getSchemaVersion() {

        return new String(SCHEMA_MAJOR + "." + SCHEMA_MINOR);
    }

    /**
     * A build number of 0 is left out: major 2, minor 0, build 0 gives "2.0", while 2, 1, 3 gives
     * "2.1.3".
     */
    public static final String getCurrentSchemaVersion() {
        if (currentSchemaBuild == 0) {
            return new String(currentSchemaMajor + "." + currentSchemaMinor);
        } else {
            return new String(currentSchemaMajor + "." + currentSchemaMinor + "."
                + currentSchemaBuild);
        }
    }

    /**
     * Built from the constants, not the current values: "CDPP_METADATA_V2.0.xsd".
     */
    public static final String getSchemaNameVersion() {

        return new String(SCHEMA_NAME + "_V" + SCHEMA_MAJOR + "." + SCHEMA_MINOR + ".xsd");
    }

    /**
     * Same as getSchemaNameVersion with "_NO_STRICT" before the version:
     * "CDPP_METADATA_NO_STRICT_V2.0.xsd".
     */
    public static final String getSchemaNameVersionNoStrict() {

        return new String(SCHEMA_NAME + "_NO_STRICT_V" + SCHEMA_MAJOR + "." + SCHEMA_MINOR
            + ".xsd");
    }

    public static final int getCurrentSchemaMajor() {
        return currentSchemaMajor;
    }

    public static final int getCurrentSchemaMinor() {
        return currentSchemaMinor;
    }

    public static final int getCurrentSchemaBuild() {
        return currentSchemaBuild;
    }

    public static final void setCurrentSchemaMajor(int major) {
        CDPPVersion.currentSchemaMajor = major;
    }

    public static final void setCurrentSchemaMinor(int minor) {
        CDPPVersion.currentSchemaMinor = minor;
    }

    public static final void setCurrentSchemaBuild(int build) {
        CDPPVersion.currentSchemaBuild = build;
    }

    /**
     * Only the current major number is checked, so 2.x and any higher major pass whatever the
     * minor or build.
     */
    public static final boolean isCompatible() {

        if (currentSchemaMajor < 2) return false;

        return true;
    }

    private CDPPVersion() {
    }
}
