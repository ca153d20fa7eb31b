/*
 * Converts the flat fixture to CDF with CDPPtoCDF, checks the result with the independent jcdf
 * reader, then converts it back with CDFtoCDPP and prints it with CDPPDisplay to compare a record.
 * A second test builds a CDF by hand through the NASA CDF library, with a zero-dimension time
 * variable and a long global attribute, and checks how CDFtoCDPP handles it and a missing input
 * file.
 */
package application.converter;

import static org.junit.Assert.assertArrayEquals;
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
import gsfc.nssdc.cdf.Attribute;
import gsfc.nssdc.cdf.CDF;
import gsfc.nssdc.cdf.Entry;
import gsfc.nssdc.cdf.Variable;
import uk.ac.bristol.star.cdf.CdfContent;
import uk.ac.bristol.star.cdf.CdfReader;
import uk.ac.bristol.star.cdf.GlobalAttribute;
import uk.ac.bristol.star.cdf.VariableAttribute;

/**
 * CDPP vers CDF, relu par jcdf puis par CDFtoCDPP.
 */
public class CDFConverterTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private String path(String pName) {
		return new File(mFolder.getRoot(), pName).getPath();
	}

	@Test
	public void cdfHoldsTheDataSetAndReadsBack() throws Exception {
		// The flat fixture is used because it has no repeated group.
		DataSetFixture.write(mFolder.getRoot(), "FLAT", DataSetFixture.flatMeta("FLAT", "60"), DataSetFixture.FLAT_DATA);
		DataSetFixture.run(CDPPtoCDF::main, path("FLAT.xml"), path("FLAT.cfa"), path("OUT.cdf"));

		CdfContent lContent = new CdfContent(new CdfReader(new File(path("OUT.cdf"))));
		assertEquals(7, lContent.getVariables().length);
		uk.ac.bristol.star.cdf.Variable lB = lContent.getVariables()[4];
		assertEquals("B", lB.getName());
		float[] lValues = (float[]) lB.createRawValueArray();
		// Record 1 is the second data line, whose B vector is 4.5 5.5 6.5.
		lB.readRawRecord(1, lValues);
		assertArrayEquals(new float[] {4.5f, 5.5f, 6.5f}, lValues, 0f);
		int[] lInt = (int[]) lContent.getVariables()[3].createRawValueArray();
		// Record 2 is the third line, whose INT_32 value 2147483647 is Integer.MAX_VALUE and must
		// survive without overflow.
		lContent.getVariables()[3].readRawRecord(2, lInt);
		assertEquals(2147483647, lInt[0]);
		assertEquals("DATASET_ID", lContent.getGlobalAttributes()[0].getName());
		GlobalAttribute lResolution = lContent.getGlobalAttributes()[4];
		assertEquals("TIME_RESOLUTION", lResolution.getName());
		assertEquals(60f, (Float) lResolution.getEntries()[4].getShapedValue(), 0f);
		// UNITS is looked up by scanning the variable attributes and taking the entry that belongs
		// to variable B.
		Object lUnits = null;
		for (VariableAttribute lAttribute : lContent.getVariableAttributes()) {
			if (lAttribute.getName().equals("UNITS")) {
				lUnits = lAttribute.getEntry(lB).getShapedValue();
			}
		}
		assertEquals("nT", lUnits);

		DataSetFixture.run(CDFtoCDPP::main, "-a", path("OUT.cdf"), path("BACK"));
		// With -q each record prints on one line of semicolon-separated values, so index 1 is the
		// second record; T2 comes back with twelve fraction digits.
		assertEquals("2001-01-01T00:01:00.456Z;2001-01-01T00:01:00.654321000000Z;-2;-7;4.500000;5.500000;6.500000;"
				+ "-1.250000e-01;\"abcdef\";", DataSetFixture.run(CDPPDisplay::main, "-q", path("BACK.xml"), path("BACK.cfa")).split("\n")[1]);
		String lXml = new String(Files.readAllBytes(new File(path("BACK.xml")).toPath()), StandardCharsets.UTF_8);
		assertFalse(lXml.contains("<SI_CONVERSION>0.0</SI_CONVERSION>"));
		assertTrue(lXml.contains("<PARAMETER_SHORT_DESCRIPTION>S</PARAMETER_SHORT_DESCRIPTION>"));
	}

	@Test
	public void scalarTimeOfNoDimensionIsConverted() throws Exception {
		// Zero dimensions, given as 0 with empty size arrays, make Epoch a scalar that varies by
		// record, holding one value.
		CDF lCdf = CDF.create(path("zero.cdf"));
		Variable lEpoch = Variable.create(lCdf, "Epoch", CDF.CDF_EPOCH, 1, 0, new long[0], CDF.VARY, new long[0]);
		lEpoch.putRecord(0, 63113904001500.0);
		Attribute lText = Attribute.create(lCdf, "TEXT", CDF.GLOBAL_SCOPE);
		for (long lEntry = 0; lEntry < 12; lEntry++) {
			Entry.create(lText, lEntry, CDF.CDF_CHAR, "line " + lEntry);
		}
		lCdf.close();

		DataSetFixture.run(CDFtoCDPP::main, "-a", path("zero.cdf"), path("ZERO"));
		assertEquals("2000-01-01T00:00:01.500Z;\n", DataSetFixture.run(CDPPDisplay::main, "-q", path("ZERO.xml"), path("ZERO.cfa")));
		String lXml = new String(Files.readAllBytes(new File(path("ZERO.xml")).toPath()), StandardCharsets.UTF_8);
		assertTrue(lXml.contains("line 11"));
		// A missing input does not throw here; the tool logs "Erreur de conversion." instead.
		assertTrue(DataSetFixture.run(CDFtoCDPP::main, path("none.cdf"), path("X")).contains("Erreur de conversion."));
	}
}
