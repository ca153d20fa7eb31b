/*
 * Builds a metadata document through CDPPMetaDataManager, saves it and reads it back, then writes
 * three records to a data set and reads them back both in sequence and by index. It also checks
 * date conversions and equality at a set precision, and that parameters, groups and constants
 * added after a reread survive another save and read. createDocument is the shared fixture for
 * every test. param fills a CDPPParam from the manager's parameter info, looked up by id.
 */
package metaData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import common.exceptions.CDPPException;
import dataSet.CDPPDataSet;
import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPParamInfo;
import metaData.enums.CDPPCoordinateSystemTypeEnum;
import metaData.enums.CDPPEntityTypeEnum;
import metaData.enums.CDPPParameterTypeEnum;
import metaData.enums.CDPPPropertyTypeEnum;
import metaData.enums.CDPPRepresentationTypeEnum;
import metaData.enums.CDPPScaleTypeEnum;
import metaData.enums.CDPPTensorTypeEnum;

/**
 * Construction de metadonnees et d'un jeu de donnees par l'API, relecture et certification.
 */
public class CDPPMetaDataApiTest {

	/**
	 * TemporaryFolder gives each test a fresh directory that is deleted afterwards, so fixed names
	 * such as APIDS.xml cannot clash between tests or runs.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/** Cree, sauve et relit un document de deux groupes, le second repete deux fois. */
	static CDPPMetaDataManager createDocument(File pXml) throws CDPPException {
		CDPPMetaDataManager lMdm = new CDPPMetaDataManager();
		// The metadata name is the file name without ".xml"; the data file paths further down are
		// derived with the same replace.
		lMdm.createMetaData(pXml.getName().replace(".xml", ""), CDPPFileTypeEnum.ASCII);
		lMdm.createGroup("G1", 1);
		lMdm.createGroup("G2", 2);
		lMdm.createParameter("G1", "TIME", CDPPValueTypeEnum.ISO_TIME, CDPPDateTypeEnum.MILLI, new CDPPDimension(1));
		CDPPParameter lB = lMdm.createParameter("G1", "B", CDPPValueTypeEnum.FLOAT, new CDPPDimension(3));
		// Appels dans l'ordre des convertisseurs : le schema doit accepter l'ordre qui en resulte
		lB.setFillval("-1e31");
		lB.setSignificantDigits(4);
		// Each setter from here on is called first with null or partial arguments and then again
		// with full ones; the save and reread at the end of this method must accept the document
		// that results.
		lB.setCharacterisation(null, null);
		lB.setCharacterisation("Champ B", CDPPParameterTypeEnum.DATA);
		lB.setPhysical(null, CDPPPropertyTypeEnum.VECTOR);
		lB.setPhysical(CDPPEntityTypeEnum.MAGNETIC_FIELD, CDPPPropertyTypeEnum.VECTOR);
		lB.setDependI("TIME");
		lB.setDeltaMinus("0.1;0.1;0.1");
		// The tensor order is looked up by its text form, "1".
		lB.setTensorOrder(CDPPTensorTypeEnum.getValue("1"), CDPPCoordinateSystemTypeEnum.GSE, CDPPRepresentationTypeEnum.XYZ);
		lB.setGraphicScale(CDPPScaleTypeEnum.LOG, null, "100");
		lB.setGraphicLablxaxis("B");
		lB.setGraphicScale(CDPPScaleTypeEnum.LOG, "0.1", "100");
		lB.setFiliation(null, "OBS", null, null);
		lB.setFiliation("MISSION", "OBS", null, null);
		CDPPParameter lN = lMdm.createParameter("G2", "N", CDPPValueTypeEnum.INT_16, new CDPPDimension(1));
		// V's dimension is built from parameter N rather than a fixed size, so the number of V
		// values follows the N written before it in each repetition of G2.
		lMdm.createParameter("G2", "V", CDPPValueTypeEnum.DOUBLE, new CDPPDimension(lN));
		CDPPParameter lC = lMdm.createConstant("C", CDPPValueTypeEnum.FLOAT);
		CDPPConstantItem lItem = new CDPPConstantItem("C1", CDPPValueTypeEnum.FLOAT);
		lItem.setValues("1.5;2.5");
		lC.addConstantItem(lItem);
		lMdm.setVersion("1");
		// Saving and then rereading makes the returned manager reflect the document as parsed from
		// disk, not only as built in memory.
		lMdm.saveXML(pXml.getPath());
		lMdm.readMetaData(pXml.getPath());
		return lMdm;
	}

	/**
	 * Values are added in argument order, so B needs three values to fill its dimension of 3.
	 */
	private static CDPPParam param(CDPPMetaDataManager pMdm, String pId, Object... pValues) throws CDPPException {
		CDPPParam lParam = new CDPPParam(pMdm.getParamInfo(pId));
		for (Object lValue : pValues) {
			lParam.addValue(lValue);
		}
		return lParam;
	}

	@Test
	public void documentAndRecordsReadBackAndCertify() throws Exception {
		File lXml = new File(mFolder.getRoot(), "APIDS.xml");
		CDPPMetaDataManager lMdm = createDocument(lXml);

		CDPPDataSet lDataSet = new CDPPDataSet(lMdm);
		// The writer takes the path without extension; the reader below opens the same base path
		// with ".cfa".
		lDataSet.openFileWriter(lXml.getPath().replace(".xml", ""));
		for (int i = 0; i < 3; i++) {
			CDPPRecord lRecord = new CDPPRecord(lMdm);
			// Days i + 1 give 2001-01-01 to 2001-01-03; the concatenation only forms a valid date
			// while i + 1 is a single digit.
			lRecord.addParameter(param(lMdm, "TIME", new CDPPStandardDate("2001-01-0" + (i + 1) + "T00:00:00.000Z")));
			lRecord.addParameter(param(lMdm, "B", 1.0f + i, 2.0f, 3.0f));
			// G2 is repeated twice, so N and V are added twice per record: N = 1 with one V (10 +
			// i), then N = 2 with two V (20.0, 21.0).
			lRecord.addParameter(param(lMdm, "N", (short) 1));
			lRecord.addParameter(param(lMdm, "V", 10.0 + i));
			lRecord.addParameter(param(lMdm, "N", (short) 2));
			lRecord.addParameter(param(lMdm, "V", 20.0, 21.0));
			lDataSet.write(lRecord);
		}
		lDataSet.closeFile();

		CDPPMetaDataManager lRead = new CDPPMetaDataManager();
		lRead.readMetaData(lXml.getPath());
		assertEquals(2, lRead.getGroupsInfo().size());
		assertEquals(2, lRead.getGroupRepeat("G2"));
		// Constant C is expected first in the parameter list, although it was created after every
		// group parameter.
		CDPPParamInfo lC = lRead.getParamsInfo().get(0);
		assertEquals("C", lC.getId());
		assertEquals(3, lRead.getParamInfo("B").getNbElements());

		CDPPDataSet lBack = new CDPPDataSet(lRead);
		lBack.openFileReader(lXml.getPath().replace(".xml", ".cfa"));
		assertEquals(3, lBack.getNbRecords());
		assertEquals(1.0f, lBack.getNextRecord().getParameter("B").getValue(0));
		lBack.closeFile();
		// Closing and reopening starts reading over, so the first getNextRecord again returns
		// record 1, whose B[0] is 1.0.
		lBack.openFileReader(lXml.getPath().replace(".xml", ".cfa"));
		assertEquals("2001-01-01T00:00:00.000Z", lBack.getStartTime().toIso());
		assertEquals(1.0f, lBack.getNextRecord().getParameter("B").getValue(0));
		// getRecord counts from 1: record 3 was written with i = 2, so B[0] = 1.0 + 2 = 3.0, V in
		// repetition 1 = 10.0 + 2 = 12.0, V[1] in repetition 2 = 21.0, and the date is 2001-01-03.
		CDPPRecord lLast = lBack.getRecord(3);
		assertEquals(3.0f, lLast.getParameter("B").getValue(0));
		assertEquals(12.0, lLast.getParameter("V", 1).getValue(0));
		assertEquals(21.0, lLast.getParameter("V", 2).getValue(1));
		assertEquals("2001-01-03T00:00:00.000Z", lLast.getParameter("TIME").getAsciiValue(0));
		lBack.closeFile();

		// The test only needs certification to finish without an exception; its return value is
		// not checked.
		new CDPPMetaDataManager().isCertified(lXml.getPath());
	}

	@Test
	public void datesAndValuesReadAtTheirPrecision() throws Exception {
		// A plain number of seconds is printed with three decimals: "10.5" gives "10.500".
		assertEquals("10.500", new CDPPStandardDate("10.5").toAscii());
		// 1.5 seconds after the Unix epoch gives 00:00:01.500.
		assertEquals("1970-01-01T00:00:01.500Z", CDPPDateConverter.fromUnix(1.5).toIso());
		// isoToArray gives ten ints: year, month, day, hour, minute, second, then milliseconds
		// (".5" becomes 500) and three trailing zeros.
		assertArrayEquals(new int[] {2001, 2, 3, 4, 5, 6, 500, 0, 0, 0}, CDPPDateConverter.isoToArray("2001-02-03T04:05:06.5Z"));
		// Without a fraction, the millisecond slot is 0.
		assertArrayEquals(new int[] {2001, 2, 3, 4, 5, 6, 0, 0, 0, 0}, CDPPDateConverter.isoToArray("2001-02-03T04:05:06Z"));

		CDPPMetaDataManager lMdm = createDocument(new File(mFolder.getRoot(), "DIGITS.xml"));
		CDPPParamInfo lV = lMdm.getParamInfo("V");
		// With three significant digits, 1.0 and 1.01 still differ (1.00 against 1.01), so equals
		// must return false.
		lV.significantDigits = 3;
		assertFalse(new CDPPParam(lV, new Object[] {1.0}).equals(new CDPPParam(lV, new Object[] {1.01})));
	}

	@Test
	public void readDocumentTakesNewParametersGroupsAndConstants() throws Exception {
		File lXml = new File(mFolder.getRoot(), "MORE.xml");
		CDPPMetaDataManager lMdm = createDocument(lXml);
		// W joins an existing group after the reread, while G3 and constant K are new, to check
		// that the next save writes all three.
		lMdm.createParameter("G2", "W", CDPPValueTypeEnum.INT_32, new CDPPDimension(1));
		lMdm.createGroup("G3", 4);
		lMdm.createParameter("G3", "X", CDPPValueTypeEnum.INT_8, new CDPPDimension(1));
		lMdm.createConstant("K", CDPPValueTypeEnum.INT_8).addConstantItem(new CDPPConstantItem("K1", CDPPValueTypeEnum.INT_8));
		lMdm.saveXML(lXml.getPath());
		lMdm.readMetaData(lXml.getPath());
		assertEquals(4, lMdm.getGroupRepeat("G3"));
		// The groups are G1, G2 and G3.
		assertEquals(3, lMdm.getNbGroups());
		assertEquals("G2", lMdm.getParamInfo("W").getGroupInfo().getId());
		// Constant names are indexed from 0 in creation order: C is 0 and K is 1.
		assertEquals("K", lMdm.getConstantName(1));
	}
}
