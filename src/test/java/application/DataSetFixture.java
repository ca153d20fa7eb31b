package application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Jeu de donnees de test ecrit par les tests : une constante, un temps ISO de deux dates en tete,
 * un INT_8, un vecteur FLOAT de 3, un CHAR de 4, et un groupe repete deux fois dont le second
 * parametre a une dimension variable suivie d'une dimension fixe ; quatre enregistrements ASCII.
 */
public final class DataSetFixture {

	private static final String PARAM = "<PARAM_METADATA><PARAMETER_ID>%s</PARAMETER_ID><PARAMETER_SYNTAX><VALUE_TYPE>%s</VALUE_TYPE>"
			+ "<SIZES>%s</SIZES></PARAMETER_SYNTAX><PARAMETER_CHARACTERISATION><PARAMETER_TYPE>DATA</PARAMETER_TYPE>"
			+ "</PARAMETER_CHARACTERISATION><PARAMETER_INTERPRETATION><UNITS>%s</UNITS></PARAMETER_INTERPRETATION></PARAM_METADATA>";

	private static final String FIXED = "<FIXED_DIMENSION>%d</FIXED_DIMENSION>";

	public static final String DATA =
			"2001-01-01T00:00:00.000Z 2001-01-01T00:00:30.500Z 1 1.500000 2.500000 3.500000 \"ab\" 1 10.5 11.5 2 20.5 21.5 22.5 23.5\n"
			+ "2001-01-01T00:01:00.000Z 2001-01-01T00:01:30.500Z -2 4.500000 5.500000 6.500000 \"abcd\" 2 30.5 31.5 32.5 33.5 1 40.5 41.5\n"
			+ "2001-01-01T00:02:00.000Z 2001-01-01T00:02:30.500Z 3 7.500000 8.500000 9.500000 \"xy\" 0 1 50.5 51.5\n"
			+ "2001-01-01T00:03:00.000Z 2001-01-01T00:03:30.500Z 127 1.250000 2.250000 3.250000 \"z\" 1 60.5 61.5 1 70.5 71.5\n";

	/** Les enregistrements du jeu sans groupe repete. */
	public static final String FLAT_DATA =
			"2001-01-01T00:00:00.123Z 2001-01-01T00:00:00.123456Z 1 100000 1.500000 2.500000 3.500000 10.250000 \"ab\"\n"
			+ "2001-01-01T00:01:00.456Z 2001-01-01T00:01:00.654321Z -2 -7 4.500000 5.500000 6.500000 -1.250000e-01 \"abcdef\"\n"
			+ "2001-01-01T00:02:00.789Z 2001-01-01T00:02:00.000001Z 3 2147483647 7.500000 8.500000 9.500000 12.500000 \"\"\n";

	private DataSetFixture() {
	}

	/** Les metadonnees du jeu, encodage ASCII, avec pTimeResolution comme TIME_RESOLUTION. */
	public static String meta(String pId, String pTimeResolution) {
		return header(pId, pTimeResolution)
				+ String.format(PARAM, "TIME", "<ISO_TIME>MILLI</ISO_TIME>", String.format(FIXED, 2), "s")
				+ String.format(PARAM, "Q", "<INTEGER>8</INTEGER>", String.format(FIXED, 1), "none")
				+ String.format(PARAM, "B", "<REAL>FLOAT</REAL>", String.format(FIXED, 3), "nT")
				+ String.format(PARAM, "NAME", "<CHAR>4</CHAR>", String.format(FIXED, 1), "none")
				+ "</PARAMETERS_GROUP><PARAMETERS_GROUP><GROUP_ID>REP</GROUP_ID><REPEAT>2</REPEAT>"
				+ String.format(PARAM, "N", "<INTEGER>16</INTEGER>", String.format(FIXED, 1), "none")
				+ String.format(PARAM, "V", "<REAL>DOUBLE</REAL>", "<VARIABLE_DIMENSION>N</VARIABLE_DIMENSION>" + String.format(FIXED, 2), "V")
				+ "</PARAMETERS_GROUP></CDPP_METADATA>\n";
	}

	/**
	 * Les metadonnees d'un jeu sans groupe repete (pour CDF et NetCDF) : un temps ISO a la
	 * milliseconde, un temps julien a la microseconde, INT_16, INT_32, un vecteur FLOAT de 3, un
	 * DOUBLE et un CHAR de 6, apres la constante.
	 */
	public static String flatMeta(String pId, String pTimeResolution) {
		return header(pId, pTimeResolution)
				+ String.format(PARAM, "TIME", "<ISO_TIME>MILLI</ISO_TIME>", String.format(FIXED, 1), "s")
				+ String.format(PARAM, "T2", "<JULIAN50_TIME>MICRO</JULIAN50_TIME>", String.format(FIXED, 1), "s")
				+ String.format(PARAM, "S", "<INTEGER>16</INTEGER>", String.format(FIXED, 1), "none")
				+ String.format(PARAM, "I", "<INTEGER>32</INTEGER>", String.format(FIXED, 1), "none")
				+ String.format(PARAM, "B", "<REAL>FLOAT</REAL>", String.format(FIXED, 3), "nT")
				+ String.format(PARAM, "D", "<REAL>DOUBLE</REAL>", String.format(FIXED, 1), "V")
				+ String.format(PARAM, "NAME", "<CHAR>6</CHAR>", String.format(FIXED, 1), "none")
				+ "</PARAMETERS_GROUP></CDPP_METADATA>\n";
	}

	private static String header(String pId, String pTimeResolution) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<CDPP_METADATA xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"CDPP_METADATA_NO_STRICT_V2.0.xsd\">"
				+ "<DATASET_METADATA><DATASET_ADMIN><DATASET_ID>" + pId + "</DATASET_ID><ENCODING_TYPE>ASCII</ENCODING_TYPE>"
				+ "<METADATA_VERSION>2.0</METADATA_VERSION><DATASET_VERSION>1</DATASET_VERSION></DATASET_ADMIN>"
				+ "<DATASET_RESOLUTION><TIME_RESOLUTION>" + pTimeResolution + "</TIME_RESOLUTION></DATASET_RESOLUTION></DATASET_METADATA>"
				+ "<CONSTANT_METADATA><CONSTANT_ID>K</CONSTANT_ID><CONSTANT_SYNTAX><VALUE_TYPE><REAL>FLOAT</REAL></VALUE_TYPE></CONSTANT_SYNTAX>"
				+ "<CONSTANT_ITEM><ITEM_ID>K1</ITEM_ID><ITEM_VALUES>1;2;3</ITEM_VALUES></CONSTANT_ITEM></CONSTANT_METADATA>"
				+ "<PARAMETERS_GROUP><GROUP_ID>MAIN</GROUP_ID><REPEAT>1</REPEAT>";
	}

	/** Ecrit pId.xml et pId.cfa dans pDir ; retourne le fichier de metadonnees. */
	public static File write(File pDir, String pId) throws Exception {
		return write(pDir, pId, meta(pId, "60"), DATA);
	}

	/** Ecrit pId.xml et pId.cfa de contenus donnes dans pDir ; retourne le fichier de metadonnees. */
	public static File write(File pDir, String pId, String pMeta, String pData) throws Exception {
		File lXml = new File(pDir, pId + ".xml");
		Files.write(lXml.toPath(), pMeta.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(pDir, pId + ".cfa").toPath(), pData.getBytes(StandardCharsets.UTF_8));
		return lXml;
	}

	/** Interface d'un main d'outil. */
	public interface Tool {
		void run(String[] pArgs) throws Exception;
	}

	/** Lance un outil et retourne ce qu'il a ecrit sur la sortie standard et dans les traces. */
	public static String run(Tool pTool, String... pArgs) throws Exception {
		StringWriter lLog = new StringWriter();
		WriterAppender lAppender = new WriterAppender(new PatternLayout("%m%n"), lLog);
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		PrintStream lStdout = System.out;
		Logger.getRootLogger().addAppender(lAppender);
		System.setOut(new PrintStream(lOut, true, "UTF-8"));
		try {
			pTool.run(pArgs);
		} finally {
			System.setOut(lStdout);
			Logger.getRootLogger().removeAppender(lAppender);
		}
		return lOut.toString("UTF-8") + lLog;
	}
}
