/*
 * Stand-in for the NASA CDF Java library (a JNI binding no registry serves). A file that is read
 * is handed on to jcdf (uk.ac.starlink:jcdf); a file that is created is written on save as an
 * uncompressed single-file CDF version 3 (zVariables, row major, network encoding): magic, CDR,
 * GDR, then ADR and AEDRs per attribute, then zVDR, VXR and VVR per variable.
 */
package gsfc.nssdc.cdf;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import uk.ac.bristol.star.cdf.AttributeEntry;
import uk.ac.bristol.star.cdf.CdfContent;
import uk.ac.bristol.star.cdf.CdfReader;
import uk.ac.bristol.star.cdf.DataType;
import uk.ac.bristol.star.cdf.GlobalAttribute;
import uk.ac.bristol.star.cdf.VariableAttribute;
import uk.ac.bristol.star.cdf.record.CdfDescriptorRecord;
import uk.ac.bristol.star.cdf.record.VariableDescriptorRecord;

public class CDF implements CDFConstants {

	private static final long[] TYPES = {1, 2, 4, 8, 11, 12, 14, 21, 22, 31, 32, 33, 41, 44, 45, 51, 52};

	final Vector<Attribute> mAttributes = new Vector<>();
	final Vector<Variable> mVariables = new Vector<>();
	boolean mDirty = false;
	boolean mRowMajor = true;
	private final File mFile;
	private boolean mReadOnly;
	private String mVersion = "3.4.0";
	private String mCopyright = "Common Data Format (CDF)";
	private long mEncoding = NETWORK_ENCODING;
	private long mNumRvars = 0;

	private CDF(File pFile, boolean pReadOnly) {
		mFile = pFile;
		mReadOnly = pReadOnly;
	}

	/** A new, empty CDF written to pPath on save. */
	public static CDF create(String pPath) throws CDFException {
		File lFile = new File(pPath);
		if (lFile.exists()) {
			throw new CDFException(CDFException.CDF_EXISTS);
		}
		CDF lCdf = new CDF(lFile, false);
		lCdf.mDirty = true;
		return lCdf;
	}

	/** Opens an existing CDF, read through jcdf. */
	public static CDF open(String pPath, long pMode) throws CDFException {
		// pMode is ignored and the file is always opened read-only, unlike the NASA library, where
		// READONLYoff leaves it writable.
		CDF lCdf = new CDF(new File(pPath), true);
		try {
			CdfReader lReader = new CdfReader(lCdf.mFile);
			CdfContent lContent = new CdfContent(lReader);
			CdfDescriptorRecord lCdr = lReader.getCdr();
			lCdf.mVersion = lCdr.version + "." + lCdr.release + "." + lCdr.increment;
			lCdf.mCopyright = String.join("", lCdr.copyright).trim();
			lCdf.mEncoding = lCdr.encoding;
			lCdf.mRowMajor = lContent.getCdfInfo().getRowMajor();
			uk.ac.bristol.star.cdf.Variable[] lSources = lContent.getVariables();
			for (uk.ac.bristol.star.cdf.Variable lSource : lSources) {
				VariableDescriptorRecord lVdr = lSource.getDescriptor();
				int[] lDims = lSource.isZVariable() ? lVdr.zDimSizes : lContent.getCdfInfo().getRDimSizes();
				long[] lSizes = new long[lDims.length];
				long[] lVarys = new long[lDims.length];
				for (int i = 0; i < lDims.length; i++) {
					lSizes[i] = lDims[i];
					lVarys[i] = lVdr.dimVarys[i] ? VARY : 0L;
				}
				lCdf.mNumRvars += lSource.isZVariable() ? 0 : 1;
				lCdf.mVariables.add(new Variable(lCdf, lSource.getName(), lCdf.mVariables.size(), lVdr.dataType,
						lVdr.numElems, lSizes, lVarys, lSource.getRecordVariance(), lSource));
			}
			for (GlobalAttribute lSource : lContent.getGlobalAttributes()) {
				Attribute lAttribute = new Attribute(lSource.getName(), GLOBAL_SCOPE);
				AttributeEntry[] lEntries = lSource.getEntries();
				for (int i = 0; i < lEntries.length; i++) {
					if (lEntries[i] != null) {
						lAttribute.putEntry(i, entry(i, lEntries[i]));
					}
				}
				lCdf.mAttributes.add(lAttribute);
			}
			for (VariableAttribute lSource : lContent.getVariableAttributes()) {
				Attribute lAttribute = new Attribute(lSource.getName(), VARIABLE_SCOPE);
				for (int i = 0; i < lSources.length; i++) {
					AttributeEntry lEntry = lSource.getEntry(lSources[i]);
					if (lEntry != null) {
						lAttribute.putEntry(i, entry(i, lEntry));
					}
				}
				lCdf.mAttributes.add(lAttribute);
			}
		} catch (IOException e) {
			throw new CDFException(e.getMessage());
		}
		return lCdf;
	}

	/** An entry read by jcdf, its unsigned values narrowed and its CHAR NUL padding stripped. */
	private static Entry entry(long pId, AttributeEntry pEntry) {
		long lType = 0;
		for (long lCode : TYPES) {
			if (getDataType(lCode).equals(pEntry.getDataType().getName())) {
				lType = lCode;
			}
		}
		Object lValue = pEntry.getShapedValue();
		if (lValue instanceof String) {
			lValue = strip((String) lValue);
		} else if (lType == CDF_UINT1) {
			lValue = ((Number) lValue).byteValue();
		} else if (lType == CDF_UINT2) {
			lValue = ((Number) lValue).shortValue();
		} else if (lType == CDF_UINT4) {
			lValue = ((Number) lValue).intValue();
		}
		return new Entry(pId, lType, lValue);
	}

	/** The jcdf name of a CDF data type, or "UNKNOWN". */
	public static String getDataType(long pType) {
		try {
			return DataType.getDataType((int) pType).getName();
		} catch (Exception e) {
			return "UNKNOWN";
		}
	}

	static String strip(String pText) {
		int lEnd = pText.length();
		while (lEnd > 0 && pText.charAt(lEnd - 1) == '\0') {
			lEnd--;
		}
		return pText.substring(0, lEnd);
	}

	public void selectReadOnlyMode(long pMode) {
		mReadOnly = pMode == READONLYon;
	}

	/**
	 * Empty in this stub: the NASA library sets the file format, while save here always writes a
	 * single file.
	 */
	public void setFormat(long pFormat) {
	}

	/**
	 * Empty in this stub: the NASA library sets the majority, while here mRowMajor stays true, so
	 * a created file is always row major.
	 */
	public void setMajority(long pMajority) {
	}

	/**
	 * The selections from here to selectStageCacheSize are ignored in this stub, whereas the NASA
	 * library applies each of them to the open file.
	 */
	public void selectNegtoPosfp0(long pMode) {
	}

	public void selectCDFCacheSize(long pSize) {
	}

	public void selectCompressCacheSize(long pSize) {
	}

	public void selectStageCacheSize(long pSize) {
	}

	public Attribute getAttribute(String pName) throws CDFException {
		for (Attribute lAttribute : mAttributes) {
			if (lAttribute.getName().equals(pName)) {
				return lAttribute;
			}
		}
		throw new CDFException(CDFException.NO_SUCH_ATTR);
	}

	public long confirmReadOnlyMode() {
		return mReadOnly ? READONLYon : 0L;
	}

	public String getVersion() {
		return mVersion;
	}

	public String getCopyright() {
		return mCopyright;
	}

	public long getEncoding() {
		return mEncoding;
	}

	public long getMajority() {
		return mRowMajor ? ROW_MAJOR : 2L;
	}

	public long getNumRvars() {
		return mNumRvars;
	}

	public long getNumZvars() {
		return mVariables.size() - mNumRvars;
	}

	public long getNumVars() {
		return mVariables.size();
	}

	public long getNumAttrs() {
		return mAttributes.size();
	}

	public long getNumGattrs() {
		return getGlobalAttributes().size();
	}

	public long getNumVattrs() {
		return getNumAttrs() - getNumGattrs();
	}

	/**
	 * A fixed 0 (no compression) in this stub, whereas the NASA library reports the compression of
	 * the file; save here never compresses.
	 */
	public long getCompression() {
		return 0L;
	}

	/**
	 * A fixed 100 in this stub, whereas the NASA library computes the percentage from the file.
	 */
	public long getCompressionPct() {
		return 100L;
	}

	/**
	 * A fixed 0 in this stub, whereas the NASA library returns the cache size in use.
	 */
	public long confirmCDFCacheSize() {
		return 0L;
	}

	public Vector<Attribute> getGlobalAttributes() {
		Vector<Attribute> lGlobals = new Vector<>();
		for (Attribute lAttribute : mAttributes) {
			if (lAttribute.getScope() == GLOBAL_SCOPE) {
				lGlobals.add(lAttribute);
			}
		}
		return lGlobals;
	}

	public Vector<Variable> getVariables() {
		return mVariables;
	}

	/** Record pRecNum of each variable named by its number, in the order given. */
	public Vector<Object> getRecord(long pRecNum, long[] pIds) throws CDFException {
		Vector<Object> lValues = new Vector<>();
		try {
			for (long lId : pIds) {
				lValues.add(mVariables.get((int) lId).readRecord((int) pRecNum));
			}
		} catch (IOException e) {
			throw new CDFException(e.getMessage());
		}
		return lValues;
	}

	/** Writes the whole file, refused in read-only mode. */
	public void save() throws CDFException {
		if (mReadOnly) {
			throw new CDFException("READ_ONLY_MODE: the CDF is in read-only mode");
		}
		// Premier passage : la place de chaque enregistrement interne
		List<byte[]> lValues = new ArrayList<>();
		long lOffset = 8 + 312 + 84;
		long[] lAdr = new long[mAttributes.size()];
		for (int a = 0; a < mAttributes.size(); a++) {
			lAdr[a] = lOffset;
			lOffset += 324;
			for (Entry lEntry : mAttributes.get(a).mEntries.values()) {
				lValues.add(lEntry.encode());
				lOffset += 56 + lValues.get(lValues.size() - 1).length;
			}
		}
		long[] lVdr = new long[mVariables.size()];
		for (int v = 0; v < mVariables.size(); v++) {
			Variable lVariable = mVariables.get(v);
			lVdr[v] = lOffset;
			lOffset += 344 + 8 * lVariable.getNumDims();
			if (lVariable.getNumWrittenRecords() > 0) {
				lOffset += 44 + 12 + lVariable.getNumWrittenRecords() * lVariable.getRecordBytes();
			}
		}
		// Second passage : ecriture dans l'ordre
		try (DataOutputStream lOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mFile)))) {
			lOut.writeInt(0xCDF30001);
			lOut.writeInt(0x0000FFFF);
			lOut.writeLong(312);
			lOut.writeInt(1);
			lOut.writeLong(320);
			writeInts(lOut, 3, 4, (int) NETWORK_ENCODING, 3, 0, 0, 0, -1, -1);
			lOut.write(Arrays.copyOf(mCopyright.getBytes(StandardCharsets.UTF_8), 256));
			lOut.writeLong(84);
			lOut.writeInt(2);
			lOut.writeLong(0);
			lOut.writeLong(mVariables.isEmpty() ? 0 : lVdr[0]);
			lOut.writeLong(mAttributes.isEmpty() ? 0 : lAdr[0]);
			lOut.writeLong(lOffset);
			writeInts(lOut, 0, mAttributes.size(), -1, 0, mVariables.size());
			lOut.writeLong(0);
			writeInts(lOut, 0, -1, -1);
			int lValue = 0;
			for (int a = 0; a < mAttributes.size(); a++) {
				Attribute lAttribute = mAttributes.get(a);
				boolean lGlobal = lAttribute.getScope() == GLOBAL_SCOPE;
				int lCount = lAttribute.mEntries.size();
				long lHead = lCount == 0 ? 0 : lAdr[a] + 324;
				int lMax = lCount == 0 ? -1 : lAttribute.mEntries.lastKey().intValue();
				lOut.writeLong(324);
				lOut.writeInt(4);
				lOut.writeLong(a + 1 < mAttributes.size() ? lAdr[a + 1] : 0);
				lOut.writeLong(lGlobal ? lHead : 0);
				writeInts(lOut, (int) lAttribute.getScope(), a, lGlobal ? lCount : 0, lGlobal ? lMax : -1, 0);
				lOut.writeLong(lGlobal ? 0 : lHead);
				writeInts(lOut, lGlobal ? 0 : lCount, lGlobal ? -1 : lMax, -1);
				writeName(lOut, lAttribute.getName());
				long lNext = lHead;
				int lRemaining = lCount;
				for (Entry lEntry : lAttribute.mEntries.values()) {
					byte[] lBytes = lValues.get(lValue++);
					lNext += 56 + lBytes.length;
					lOut.writeLong(56 + lBytes.length);
					lOut.writeInt(lGlobal ? 5 : 9);
					lOut.writeLong(--lRemaining > 0 ? lNext : 0);
					writeInts(lOut, a, (int) lEntry.getDataType(), (int) lEntry.getID(),
							lBytes.length / Variable.size(lEntry.getDataType()), 0, 0, 0, -1, -1);
					lOut.write(lBytes);
				}
			}
			for (int v = 0; v < mVariables.size(); v++) {
				Variable lVariable = mVariables.get(v);
				int lDims = (int) lVariable.getNumDims();
				long lMaxRec = lVariable.getNumWrittenRecords() - 1;
				long lVxr = lMaxRec < 0 ? 0 : lVdr[v] + 344 + 8 * lDims;
				lOut.writeLong(344 + 8 * lDims);
				lOut.writeInt(8);
				lOut.writeLong(v + 1 < mVariables.size() ? lVdr[v + 1] : 0);
				writeInts(lOut, (int) lVariable.getDataType(), (int) lMaxRec);
				lOut.writeLong(lVxr);
				lOut.writeLong(lVxr);
				writeInts(lOut, lVariable.getRecVariance() ? 1 : 0, 0, 0, -1, -1, (int) lVariable.getNumElements(), v);
				lOut.writeLong(-1);
				lOut.writeInt(0);
				writeName(lOut, lVariable.getName());
				lOut.writeInt(lDims);
				for (long lSize : lVariable.getDimSizes()) {
					lOut.writeInt((int) lSize);
				}
				for (long lVary : lVariable.getDimVariances()) {
					lOut.writeInt((int) lVary);
				}
				if (lMaxRec >= 0) {
					byte[] lRecords = lVariable.getRecords();
					lOut.writeLong(44);
					lOut.writeInt(6);
					lOut.writeLong(0);
					writeInts(lOut, 1, 1, 0, (int) lMaxRec);
					lOut.writeLong(lVxr + 44);
					lOut.writeLong(12 + lRecords.length);
					lOut.writeInt(7);
					lOut.write(lRecords);
				}
			}
		} catch (IOException e) {
			throw new CDFException(e.getMessage());
		}
		mDirty = false;
	}

	private static void writeInts(DataOutputStream pOut, int... pValues) throws IOException {
		for (int lValue : pValues) {
			pOut.writeInt(lValue);
		}
	}

	private static void writeName(DataOutputStream pOut, String pName) throws IOException {
		pOut.write(Arrays.copyOf(pName.getBytes(StandardCharsets.UTF_8), 256));
	}

	/** Saves a created file that has changed since its last save. */
	public void close() throws CDFException {
		if (!mReadOnly && mDirty) {
			save();
		}
	}
}
