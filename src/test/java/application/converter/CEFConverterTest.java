/*
 * Converts hand-written CEF text to CDPP with CEFtoCDPP, checks the metadata and prints the values
 * with CDPPDisplay. The tests cover CHAR widths taken from constants, arrays and comment lines, a
 * record split over two lines and ended by the "$" marker, and a round trip from binary CDPP to
 * CEF through CDPPtoCEF and back.
 */
package application.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import application.DataSetFixture;
import application.output.CDPPDisplay;
import metaData.CDPPMetaDataManager;

/**
 * CEF vers CDPP, et CDPP vers CEF relu par CEFtoCDPP.
 */
public class CEFConverterTest {

	/** Un temps ISO, une constante, un vecteur FLOAT de 3 et un CHAR en derniere colonne ; un enregistrement sur deux lignes. */
	private static final String CEF = "FILE_NAME = \"in.cef\"\nEND_OF_RECORD_MARKER = \"$\"\n"
			+ "START_META = MISSION\n ENTRY = \"Cluster\"\nEND_META = MISSION\n"
			+ "START_META = CAVEATS\n ENTRY = \"Test data\"\nEND_META = CAVEATS\n"
			+ "START_META = DATASET_VERSION\n ENTRY = \"2\"\nEND_META = DATASET_VERSION\n"
			+ "START_VARIABLE = time_tags\n VALUE_TYPE = ISO_TIME\n DELTA_PLUS = 2\n DELTA_MINUS = 2\n CATDESC = \"Time tags\"\nEND_VARIABLE = time_tags\n"
			+ "START_VARIABLE = energy\n VALUE_TYPE = FLOAT\n SIZES = 3\n DATA = 10, 20, 30\nEND_VARIABLE = energy\n"
			+ "START_VARIABLE = B_vec\n VALUE_TYPE = FLOAT\n SIZES = 3\n UNITS = \"nT\"\n DEPEND_0 = time_tags\n VAR_TYPE = \"data\"\nEND_VARIABLE = B_vec\n"
			+ "START_VARIABLE = mode\n VALUE_TYPE = CHAR\n DEPEND_0 = time_tags\nEND_VARIABLE = mode\n"
			+ "DATA_UNTIL = \"END_OF_DATA\"\n"
			+ "2001-01-01T00:00:00.000Z, 1.5, 2.5, 3.5, \"BM1\" $\n"
			+ "2001-01-01T00:00:04.000Z, 4.5, 5.5, 6.5, \"NM\" $\n"
			+ "2001-01-01T00:00:08.000Z, 7.5,\n  8.5, 9.5, \"BM1\" $\n"
			+ "END_OF_DATA\n";

	/**
	 * Display output expected for CEF: the constant energy is not a column, and floats print with
	 * six decimals.
	 */
	private static final String VALUES = "2001-01-01T00:00:00.000Z;1.500000;2.500000;3.500000;\"BM1\";\n"
			+ "2001-01-01T00:00:04.000Z;4.500000;5.500000;6.500000;\"NM\";\n"
			+ "2001-01-01T00:00:08.000Z;7.500000;8.500000;9.500000;\"BM1\";\n";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private String path(String pName) {
		return new File(mFolder.getRoot(), pName).getPath();
	}

	private String read(String pName) throws Exception {
		return new String(Files.readAllBytes(new File(path(pName)).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void cefGivesCertifiedMetadataAndItsValues() throws Exception {
		Files.write(new File(path("in.cef")).toPath(), CEF.getBytes(StandardCharsets.UTF_8));
		// -a makes CEFtoCDPP write ASCII data; the output base name gives OUTA.xml and OUTA.cfa.
		DataSetFixture.run(CEFtoCDPP::main, "-a", path("in.cef"), path("OUTA"));

		// Its result is not checked; an exception from isCertified is what fails the test.
		new CDPPMetaDataManager().isCertified(path("OUTA.xml"));
		String lXml = read("OUTA.xml");
		// The CAVEATS entry must end up under IMPORTED_METADATA, and mode must get CHAR 3, the
		// length of its longest value "BM1".
		assertTrue(lXml, lXml.matches("(?s).*<IMPORTED_METADATA>.*<CAVEATS>Test data</CAVEATS>.*"));
		assertTrue(lXml.matches("(?s).*<CHAR>3</CHAR>.*"));
		assertTrue(lXml.contains("<PARAMETER_SHORT_DESCRIPTION>B_vec</PARAMETER_SHORT_DESCRIPTION>"));
		assertFalse(lXml.contains("<SI_CONVERSION>0.0</SI_CONVERSION>"));
		// The third record spans two lines, yet it prints as one record because only "$" ends a
		// record.
		assertEquals(VALUES, DataSetFixture.run(CDPPDisplay::main, "-q", path("OUTA.xml"), path("OUTA.cfa")));
		// A missing input is reported in the log, not thrown.
		assertTrue(DataSetFixture.run(CEFtoCDPP::main, path("none.cef"), path("X")).contains("Impossible d'ouvrir le fichier"));
	}

	@Test
	public void charWidthsFollowConstantsArraysAndCommentLines() throws Exception {
		String lCef = "FILE_NAME = \"w.cef\"\nEND_OF_RECORD_MARKER = \"$\"\n"
				+ "START_META = DATASET_VERSION\n ENTRY = \"1\"\nEND_META = DATASET_VERSION\n"
				+ "START_VARIABLE = time_tags\n VALUE_TYPE = ISO_TIME\nEND_VARIABLE = time_tags\n"
				+ "START_VARIABLE = names\n VALUE_TYPE = CHAR\n SIZES = 2\n DATA = \"ab\", \"cdefg\"\nEND_VARIABLE = names\n"
				+ "START_VARIABLE = pair\n VALUE_TYPE = CHAR\n SIZES = 2\nEND_VARIABLE = pair\n"
				+ "START_VARIABLE = last\n VALUE_TYPE = CHAR\nEND_VARIABLE = last\n"
				+ "DATA_UNTIL = \"END_OF_DATA\"\n"
				+ "2001-01-01T00:00:00.000Z, \"x\", \"yy\", \"abcdef\" $\n! a comment, \"longer than any value\"\n"
				+ "2001-01-01T00:00:04.000Z, \"xxxx\", \"y\", \"q\" $\nEND_OF_DATA\n";
		Files.write(new File(path("w.cef")).toPath(), lCef.getBytes(StandardCharsets.UTF_8));
		DataSetFixture.run(CEFtoCDPP::main, "-a", path("w.cef"), path("W"));

		// Strips blanks, turns each text up to a CHAR tag into its width and a comma, then drops
		// what follows; widths 5, 4 and 6 are the longest of "ab"/"cdefg", "x"/"yy"/"xxxx"/"y" and
		// "abcdef"/"q", so the longer string in the "!" comment line must not count.
		assertEquals("5,4,6,", read("W.xml").replaceAll("\\s", "").replaceAll(".*?<CHAR>(\\d+)</CHAR>", "$1,").replaceAll("<.*", ""));
		assertEquals("2001-01-01T00:00:00.000Z;\"x\";\"yy\";\"abcdef\";\n2001-01-01T00:00:04.000Z;\"xxxx\";\"y\";\"q\";\n",
				DataSetFixture.run(CDPPDisplay::main, "-q", path("W.xml"), path("W.cfa")));
	}

	@Test
	public void cefWrittenFromJulianDatesReadsBackToTheSameValues() throws Exception {
		Files.write(new File(path("in.cef")).toPath(), CEF.getBytes(StandardCharsets.UTF_8));
		// -b writes binary data (.cfb), which CDPPtoCEF then reads.
		DataSetFixture.run(CEFtoCDPP::main, "-b", path("in.cef"), path("OUTB"));
		DataSetFixture.run(CDPPtoCEF::main, path("OUTB.xml"), path("OUTB.cfb"), path("back.cef"));

		String lCef = read("back.cef");
		assertTrue(lCef.contains("FILE_NAME = \"back.cef\""));
		assertTrue(lCef.contains("END_OF_RECORD_MARKER = \"$\""));
		// Splitting on "DEPEND_0 " gives one more piece than there are occurrences, so exactly two
		// variables depend on time: B_vec and mode.
		assertEquals(2, lCef.split("DEPEND_0 ").length - 1);
		assertFalse(lCef.contains("DEPEND_1"));
		// "NM" is padded to the CHAR width 3 and is followed by "$" with no space.
		assertTrue(lCef, lCef.contains("2001-01-01T00:00:04.000Z, 4.500000, 5.500000, 6.500000, \"NM \"$"));

		DataSetFixture.run(CEFtoCDPP::main, "-a", path("back.cef"), path("BACK"));
		// Reading the written CEF back gives the original values except for that padded "NM ".
		assertEquals(VALUES.replace("\"NM\"", "\"NM \""), DataSetFixture.run(CDPPDisplay::main, "-q", path("BACK.xml"), path("BACK.cfa")));
	}
}
