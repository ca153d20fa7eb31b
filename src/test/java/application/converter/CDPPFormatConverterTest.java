/*
 * Converts the standard fixture from ASCII to binary with CDPPFormatConverter and then back to
 * ASCII, and compares the result with the original data. The metadata written for each output
 * takes its DATASET_ID from the output file name and its ENCODING_TYPE from the target encoding.
 */
package application.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import application.DataSetFixture;

/**
 * Conversion ASCII vers binaire puis retour ; les valeurs reviennent a l'identique
 * (INT_8, CHAR apres une constante, vecteur ISO_TIME, dimension variable d'un groupe repete).
 */
public class CDPPFormatConverterTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void binaryAndBackGivesTheSameValues() throws Exception {
		File lDir = mFolder.getRoot();
		String lXml = DataSetFixture.write(lDir, "ORIG").getPath();
		String lBin = new File(lDir, "BIN.xml").getPath();
		String lBack = new File(lDir, "BACK.xml").getPath();

		// -b with -d for the data file converts to binary; the log must report four copied lines,
		// one per fixture record.
		String lLog = DataSetFixture.run(CDPPFormatConverter::main, "-b", "-d", lXml.replace(".xml", ".cfa"), lXml, lBin);
		assertTrue(lLog.contains("nombre de lignes copiées = 4"));
		String lMeta = new String(Files.readAllBytes(new File(lBin).toPath()), StandardCharsets.UTF_8);
		assertTrue(lMeta.contains("<DATASET_ID>BIN</DATASET_ID>"));
		assertTrue(lMeta.contains("<ENCODING_TYPE>BINARY</ENCODING_TYPE>"));

		DataSetFixture.run(CDPPFormatConverter::main, "-a", "-d", lBin.replace(".xml", ".cfb"), lBin, lBack);
		String lText = new String(Files.readAllBytes(new File(lBack.replace(".xml", ".cfa")).toPath()), StandardCharsets.UTF_8);
		// Expected text: CHAR values are padded with blanks to width 4 ("ab" to "ab  "), and each
		// two-digit value ending in .5 gains five zeros; "$100000" works because Java reads $1 and
		// not $10, as there is only one group, so "10.5" becomes "10.500000".
		assertEquals(DataSetFixture.DATA.replace("\"ab\"", "\"ab  \"").replace("\"xy\"", "\"xy  \"").replace("\"z\"", "\"z   \"")
				.replaceAll("(\\d\\d\\.5)\\b", "$100000"), lText);
	}
}
