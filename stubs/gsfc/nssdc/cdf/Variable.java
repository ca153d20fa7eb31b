/*
 * Stand-in for the NASA CDF Java library (a JNI binding no registry serves): a zVariable. Written
 * records are kept in memory until CDF.save; a variable of a file that is read hands on to jcdf.
 */
package gsfc.nssdc.cdf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

public class Variable {

	private final CDF mCdf;
	private final String mName;
	private final long mId;
	private final long mDataType;
	private final long mNumElements;
	private final long[] mDimSizes;
	private final long[] mDimVarys;
	private final boolean mRecVary;
	/** Records 0..mMaxRec back to back, when writing. */
	private byte[] mRecords = new byte[0];
	private long mMaxRec = -1;
	/** The variable read by jcdf, when reading. */
	private final uk.ac.bristol.star.cdf.Variable mSource;

	Variable(CDF pCdf, String pName, long pId, long pDataType, long pNumElements, long[] pDimSizes, long[] pDimVarys,
			boolean pRecVary, uk.ac.bristol.star.cdf.Variable pSource) {
		mCdf = pCdf;
		mName = pName;
		mId = pId;
		mDataType = pDataType;
		mNumElements = pNumElements;
		mDimSizes = pDimSizes;
		mDimVarys = pDimVarys;
		mRecVary = pRecVary;
		mSource = pSource;
	}

	public static Variable create(CDF pCdf, String pName, long pDataType, long pNumElements, long pNumDims,
			long[] pDimSizes, long pRecVary, long[] pDimVarys) throws CDFException {
		for (Variable lVariable : pCdf.mVariables) {
			if (lVariable.mName.equals(pName)) {
				throw new CDFException(CDFException.VAR_EXISTS);
			}
		}
		long[] lDimSizes = Arrays.copyOf(pDimSizes, (int) pNumDims);
		for (long lSize : lDimSizes) {
			if (lSize < 1) {
				throw new CDFException(CDFException.BAD_DIM_SIZE);
			}
		}
		Variable lVariable = new Variable(pCdf, pName, pCdf.mVariables.size(), pDataType, pNumElements, lDimSizes,
				Arrays.copyOf(pDimVarys, (int) pNumDims), pRecVary == CDFConstants.VARY, null);
		pCdf.mVariables.add(lVariable);
		pCdf.mDirty = true;
		return lVariable;
	}

	/** Sets, or replaces, this variable's entry in a variable attribute. */
	public void putEntry(Attribute pAttribute, long pDataType, Object pData) throws CDFException {
		pAttribute.putEntry(mId, new Entry(mId, pDataType, pData));
		mCdf.mDirty = true;
	}

	/** Writes one whole record: a scalar, or an array (nested or flat) of every value in row-major order. */
	public void putRecord(long pRecNum, Object pData) throws CDFException {
		int lRecordBytes = getRecordBytes();
		byte[] lBytes = encode(mDataType, (int) mNumElements, pData, lRecordBytes);
		int lEnd = (int) ((pRecNum + 1) * lRecordBytes);
		if (lEnd > mRecords.length) {
			mRecords = Arrays.copyOf(mRecords, Math.max(lEnd, 2 * mRecords.length));
		}
		System.arraycopy(lBytes, 0, mRecords, lEnd - lRecordBytes, lRecordBytes);
		mMaxRec = Math.max(mMaxRec, pRecNum);
		mCdf.mDirty = true;
	}

	public String getName() {
		return mName;
	}

	public long getID() {
		return mId;
	}

	public long getNumWrittenRecords() {
		return mSource != null ? mSource.getRecordCount() : mMaxRec + 1;
	}

	/** The variable attributes that have an entry for this variable. */
	public Vector<Attribute> getAttributes() {
		Vector<Attribute> lAttributes = new Vector<>();
		for (Attribute lAttribute : mCdf.mAttributes) {
			if (lAttribute.getScope() == CDFConstants.VARIABLE_SCOPE && lAttribute.getEntry(this) != null) {
				lAttributes.add(lAttribute);
			}
		}
		return lAttributes;
	}

	public long getDataType() {
		return mDataType;
	}

	public long[] getDimSizes() {
		return mDimSizes;
	}

	public long[] getDimVariances() {
		return mDimVarys;
	}

	public long getNumElements() {
		return mNumElements;
	}

	public long getNumDims() {
		return mDimSizes.length;
	}

	public boolean getRecVariance() {
		return mRecVary;
	}

	byte[] getRecords() {
		return Arrays.copyOf(mRecords, (int) getNumWrittenRecords() * getRecordBytes());
	}

	int getRecordBytes() {
		int lBytes = (int) mNumElements * size(mDataType);
		for (long lSize : mDimSizes) {
			lBytes *= lSize;
		}
		return lBytes;
	}

	/** Bytes of one element of a CDF data type. */
	static int size(long pDataType) {
		switch ((int) pDataType) {
			case 2: case 12: return 2;
			case 4: case 14: case 21: case 44: return 4;
			case 8: case 22: case 31: case 33: case 45: return 8;
			case 32: return 16;
			default: return 1;
		}
	}

	/**
	 * Encodes a value in network order: each leaf of a scalar or (nested) array, CHAR leaves padded
	 * or cut to pWidth bytes. A pExpected length other than -1 must be met.
	 */
	static byte[] encode(long pDataType, int pWidth, Object pData, int pExpected) throws CDFException {
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(lBytes), pDataType, pWidth, pData);
		} catch (IOException | ClassCastException e) {
			throw new CDFException(e.getMessage());
		}
		if (pExpected != -1 && lBytes.size() != pExpected) {
			throw new CDFException(CDFException.BAD_ARGUMENT);
		}
		return lBytes.toByteArray();
	}

	private static void write(DataOutputStream pOut, long pDataType, int pWidth, Object pLeaf) throws IOException {
		if (pLeaf != null && pLeaf.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(pLeaf); i++) {
				write(pOut, pDataType, pWidth, Array.get(pLeaf, i));
			}
			return;
		}
		if (pDataType == CDFConstants.CDF_CHAR || pDataType == CDFConstants.CDF_UCHAR) {
			byte[] lText = pLeaf == null ? new byte[0] : ((String) pLeaf).getBytes(StandardCharsets.UTF_8);
			pOut.write(Arrays.copyOf(lText, pWidth));
			return;
		}
		Number lValue = pLeaf == null ? Integer.valueOf(0) : (Number) pLeaf;
		switch ((int) pDataType) {
			case 2: case 12: pOut.writeShort(lValue.shortValue()); break;
			case 4: case 14: pOut.writeInt(lValue.intValue()); break;
			case 8: case 33: pOut.writeLong(lValue.longValue()); break;
			case 21: case 44: pOut.writeFloat(lValue.floatValue()); break;
			case 22: case 31: case 32: case 45: pOut.writeDouble(lValue.doubleValue()); break;
			default: pOut.writeByte(lValue.byteValue());
		}
	}

	/**
	 * Reads record pRecNum through jcdf: a scalar variable (no dimension, or one of size 1) gives
	 * its value, any other nested arrays of depth getNumDims(); an EPOCH16 value is a double[2].
	 */
	Object readRecord(int pRecNum) throws IOException {
		Object lRaw = mSource.createRawValueArray();
		mSource.readRawRecord(pRecNum, lRaw);
		int lItems = mSource.getShaper().getShapedItemCount();
		boolean lAllVary = true;
		for (long lVary : mDimVarys) {
			lAllVary &= lVary == CDFConstants.VARY;
		}
		if (lItems > 1 && (!lAllVary || (!mCdf.mRowMajor && mDimSizes.length > 1))) {
			lRaw = mSource.getShaper().shape(lRaw, true);
		}
		if (mDimSizes.length == 0 || (mDimSizes.length == 1 && mDimSizes[0] == 1)) {
			return item(lRaw, 0);
		}
		int[] lDims = new int[mDimSizes.length];
		for (int i = 0; i < lDims.length; i++) {
			lDims[i] = (int) mDimSizes[i];
		}
		Object lNested = Array.newInstance(Object.class, lDims);
		fill(lNested, lRaw, new int[1]);
		return lNested;
	}

	private void fill(Object pArray, Object pRaw, int[] pNext) {
		for (int i = 0; i < Array.getLength(pArray); i++) {
			Object lChild = Array.get(pArray, i);
			if (lChild != null && lChild.getClass().isArray()) {
				fill(lChild, pRaw, pNext);
			} else {
				Array.set(pArray, i, item(pRaw, pNext[0]++));
			}
		}
	}

	/** Item pIndex of a raw jcdf array, with the unsigned types narrowed and the CHAR NUL padding stripped. */
	private Object item(Object pRaw, int pIndex) {
		switch ((int) mDataType) {
			case 11: return (byte) ((short[]) pRaw)[pIndex];
			case 12: return (short) ((int[]) pRaw)[pIndex];
			case 14: return (int) ((long[]) pRaw)[pIndex];
			case 32: return new double[] {((double[]) pRaw)[2 * pIndex], ((double[]) pRaw)[2 * pIndex + 1]};
			case 51: case 52: return CDF.strip(((String[]) pRaw)[pIndex]);
			default: return Array.get(pRaw, pIndex);
		}
	}
}
