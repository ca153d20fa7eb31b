/*
 * Stand-in for the NASA CDF Java library (a JNI binding no registry serves): one attribute entry,
 * a gEntry of a global attribute or the zEntry of a variable.
 */
package gsfc.nssdc.cdf;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;

public class Entry {

	private final long mId;
	private final long mDataType;
	private final long mNumElements;
	private final Object mData;

	Entry(long pId, long pDataType, Object pData) {
		mId = pId;
		mDataType = pDataType;
		mData = pData;
		if (pData instanceof String) {
			mNumElements = Math.max(1, ((String) pData).getBytes(StandardCharsets.UTF_8).length);
		} else if (pData != null && pData.getClass().isArray()) {
			mNumElements = Array.getLength(pData) / (pDataType == CDFConstants.CDF_EPOCH16 ? 2 : 1);
		} else {
			mNumElements = 1;
		}
	}

	/** Creates, or replaces, the gEntry number pId of a global attribute. */
	public static Entry create(Attribute pAttribute, long pId, long pDataType, Object pData) throws CDFException {
		Entry lEntry = new Entry(pId, pDataType, pData);
		pAttribute.putEntry(pId, lEntry);
		return lEntry;
	}

	public long getID() {
		return mId;
	}

	public long getDataType() {
		return mDataType;
	}

	public long getNumElements() {
		return mNumElements;
	}

	public Object getData() {
		return mData;
	}

	/** The value as written in the file: CHAR as its UTF-8 bytes (one NUL if empty), numbers by type. */
	byte[] encode() throws CDFException {
		if (mData instanceof String) {
			byte[] lBytes = ((String) mData).getBytes(StandardCharsets.UTF_8);
			return lBytes.length == 0 ? new byte[1] : lBytes;
		}
		return Variable.encode(mDataType, 1, mData, -1);
	}
}
