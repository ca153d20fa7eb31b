/*
 * Writes the standard fixture and runs the output tools CDPPDisplay, CDPPExtract and
 * CDPPTimePrinter through DataSetFixture.run, asserting on their captured output. Display is
 * checked on a record of the repeated group, the record count (-c), a missing data file and a
 * two-element CHAR holding a blank.
 */
package application.output;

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
 * Affichage, extraction et dates extremes d'un jeu de donnees ASCII.
 */
public class CDPPOutputTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void displayPrintsEachRecord() throws Exception {
		String lXml = DataSetFixture.write(mFolder.getRoot(), "DISP").getPath();
		String lCfa = lXml.replace(".xml", ".cfa");
		String lOut = DataSetFixture.run(CDPPDisplay::main, "-q", lXml, lCfa);
		// With -q the second record shows the repeated group: N=2 gives 2×2 values of V, then N=1
		// gives 2 more.
		assertEquals("2001-01-01T00:01:00.000Z;2001-01-01T00:01:30.500Z;-2;4.500000;5.500000;6.500000;\"abcd\";"
				+ "2;30.500000;31.500000;32.500000;33.500000;1;40.500000;41.500000;", lOut.split("\n")[1]);
		// -c prints the record count first, 4 for this fixture.
		assertTrue(DataSetFixture.run(CDPPDisplay::main, "-c", lXml, lCfa).startsWith("4"));
		// Appending "x" names a data file that does not exist, which must be reported rather than
		// thrown.
		assertTrue(DataSetFixture.run(CDPPDisplay::main, lXml, lCfa + "x").contains("n'est pas disponible"));

		// un CHAR de deux elements dont le premier contient un blanc
		String[] lLines = DataSetFixture.DATA.split("\n");
		// NAME's fixed dimension goes from 1 to 2, so each record now carries two quoted strings;
		// only the first two records are written.
		DataSetFixture.write(mFolder.getRoot(), "TEXT", DataSetFixture.meta("TEXT", "60").replace("<CHAR>4</CHAR></VALUE_TYPE><SIZES><FIXED_DIMENSION>1",
				"<CHAR>4</CHAR></VALUE_TYPE><SIZES><FIXED_DIMENSION>2"), lLines[0].replace("\"ab\"", "\"a b\" \"cd\"") + "\n" + lLines[1].replace("\"abcd\"", "\"x\" \"y\"") + "\n");
		lXml = new File(mFolder.getRoot(), "TEXT.xml").getPath();
		lOut = DataSetFixture.run(CDPPDisplay::main, "-q", lXml, lXml.replace(".xml", ".cfa"));
		assertEquals(2, lOut.split("\n").length);
		// "a b" must stay one value despite its blank.
		assertTrue(lOut, lOut.contains("3.500000;\"a b\";\"cd\";1;10.500000;"));
	}

	@Test
	public void extractWritesTheChosenRecords() throws Exception {
		String lXml = DataSetFixture.write(mFolder.getRoot(), "EXTR").getPath();
		String lOut = new File(mFolder.getRoot(), "OUT").getPath();
		// -s 1 -n 2 starts at the second record and takes two, so the output holds the second and
		// third fixture lines.
		String lLog = DataSetFixture.run(CDPPExtract::main, "-s", "1", "-n", "2", lXml, lXml.replace(".xml", ".cfa"), lOut);
		assertTrue(lLog.contains("nombre de lignes extraites = 2"));
		String[] lLines = DataSetFixture.DATA.split("\n");
		String lText = new String(Files.readAllBytes(new File(lOut + ".cfa").toPath()), StandardCharsets.UTF_8);
		// Only the first 60 characters of each line are compared.
		assertEquals(lLines[1].substring(0, 60), lText.split("\n")[0].substring(0, 60));
		assertEquals(lLines[2].substring(0, 60), lText.split("\n")[1].substring(0, 60));
		assertEquals(2, lText.split("\n").length);
	}

	@Test
	public void timePrinterPrintsFirstAndLastDates() throws Exception {
		String lXml = DataSetFixture.write(mFolder.getRoot(), "SPAN").getPath();
		String lOut = DataSetFixture.run(CDPPTimePrinter::main, lXml, lXml.replace(".xml", ".cfa"));
		// Both lines are start times: the first column of the first and of the fourth record, not
		// the fourth record's stop time.
		assertEquals("2001-01-01T00:00:00.000Z\n2001-01-01T00:03:00.000Z\n", lOut);
	}
}
