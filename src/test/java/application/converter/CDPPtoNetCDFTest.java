/*
 * Converts the flat fixture to NetCDF with CDPPtoNetCDF and opens the result with
 * ucar.nc2.NetcdfFile to check attributes and variable values. The second test uses the AMDA
 * layout (-a) with a selection file (-s) and checks the StartTime, StopTime and T2 strings and
 * that unselected parameters are left out.
 */
package application.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import application.DataSetFixture;
import ucar.ma2.ArrayChar;
import ucar.nc2.NetcdfFile;

/**
 * CDPP vers NetCDF, en mode normal et en mode AMDA, relu par ucar.nc2.NetcdfFile.
 */
public class CDPPtoNetCDFTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private String path(String pName) {
		return new File(mFolder.getRoot(), pName).getPath();
	}

	@Test
	public void netCDFHoldsEveryParameterWithItsValues() throws Exception {
		// A resolution of "60.5" checks that TIME_RESOLUTION is stored as text exactly as written.
		DataSetFixture.write(mFolder.getRoot(), "NC", DataSetFixture.flatMeta("NC", "60.5"), DataSetFixture.FLAT_DATA);
		DataSetFixture.run(CDPPtoNetCDF::main, path("NC.xml"), path("NC.cfa"), path("OUT.nc"));

		try (NetcdfFile lFile = NetcdfFile.open(path("OUT.nc"))) {
			assertEquals("60.5", lFile.findGlobalAttribute("TIME_RESOLUTION").getStringValue());
			// Each ISO time becomes a double that keeps its millisecond fraction (.123, .456,
			// .789).
			assertArrayEquals(new double[] {978307200.123, 978307260.456, 978307320.789},
					(double[]) lFile.findVariable("TIME").read().copyTo1DJavaArray(), 1e-6);
			// The section "1,:" reads all three components of the second record of B.
			assertArrayEquals(new float[] {4.5f, 5.5f, 6.5f},
					(float[]) lFile.findVariable("B").read("1,:").copyTo1DJavaArray(), 0f);
			ArrayChar lNames = (ArrayChar) lFile.findVariable("NAME").read();
			// getString trims the padding of the CHAR 6 column, so "ab" comes back as written.
			assertEquals("ab", lNames.getString(0));
			assertEquals("abcdef", lNames.getString(1));
		}
	}

	@Test
	public void amdaLayoutGivesBothTimesAsDayOfYearStrings() throws Exception {
		DataSetFixture.write(mFolder.getRoot(), "AM", DataSetFixture.flatMeta("AM", "60"), DataSetFixture.FLAT_DATA);
		// The selection file names TIME and T2 on one line and NAME on another; B is not named and
		// so must be absent.
		Files.write(new File(path("select")).toPath(), "TIME T2\nNAME".getBytes(StandardCharsets.UTF_8));
		DataSetFixture.run(CDPPtoNetCDF::main, "-a", "-s", path("select"), path("AM.xml"), path("AM.cfa"), path("AM.nc"));

		try (NetcdfFile lFile = NetcdfFile.open(path("AM.nc"))) {
			// The last three digits of StartTime and StopTime match the milliseconds of the first
			// (.123) and last (.789) TIME values, and T2 of the second record ends with the 654 of
			// .654321.
			assertEquals("2001000000000123", ((ArrayChar) lFile.findVariable("StartTime").read()).getString());
			assertEquals("2001000000200789", ((ArrayChar) lFile.findVariable("StopTime").read()).getString());
			assertEquals("2001000000100654", ((ArrayChar) lFile.findVariable("T2").read()).getString(1));
			assertNull(lFile.findVariable("B"));
		}
	}
}
