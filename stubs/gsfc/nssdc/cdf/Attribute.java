/*
 * Stand-in for the NASA CDF Java library (a JNI binding no registry serves): a global or variable
 * attribute with its entries, numbered in creation order.
 */
package gsfc.nssdc.cdf;

import java.util.TreeMap;
import java.util.Vector;

public class Attribute {

	private final String mName;
	private final long mScope;
	/** gEntries by entry number, or zEntries by variable number. */
	final TreeMap<Long, Entry> mEntries = new TreeMap<>();

	Attribute(String pName, long pScope) {
		mName = pName;
		mScope = pScope;
	}

	public static Attribute create(CDF pCdf, String pName, long pScope) throws CDFException {
		for (Attribute lAttribute : pCdf.mAttributes) {
			if (lAttribute.mName.equals(pName)) {
				throw new CDFException(CDFException.ATTR_EXISTS);
			}
		}
		Attribute lAttribute = new Attribute(pName, pScope);
		pCdf.mAttributes.add(lAttribute);
		pCdf.mDirty = true;
		return lAttribute;
	}

	void putEntry(long pNum, Entry pEntry) {
		mEntries.put(pNum, pEntry);
	}

	public String getName() {
		return mName;
	}

	long getScope() {
		return mScope;
	}

	public long getNumEntries() {
		return mEntries.size();
	}

	/** The entries indexed by their number, null where a number has none. */
	public Vector<Entry> getEntries() {
		Vector<Entry> lEntries = new Vector<>();
		if (!mEntries.isEmpty()) {
			lEntries.setSize((int) (mEntries.lastKey() + 1));
			mEntries.forEach((pNum, pEntry) -> lEntries.set(pNum.intValue(), pEntry));
		}
		return lEntries;
	}

	public Entry getEntry(Variable pVariable) {
		return mEntries.get(pVariable.getID());
	}
}
