package outils;

/**
 * abstract class providing some utility methods
 *
 */
public abstract class Divers {
	

	/**
	 * forbidden constructor for utility classes
	 */
	private Divers(){
		super();
	}


	/**
	 * String representing a Object table 
	 * 
	 * @param obj table to be represented with String
	 * @param strBegin string in begin
	 * @param strEnd string in end
	 * @param separator string to separate elements
	 * 
	 * @return string with elements in table separated by separator and include between strBegin and strEnd 
	 */
	public static String tabToString(final Object obj, final String strBegin, final String strEnd, final String separator) {

        // Anything that is not an object array, including primitive arrays, is returned via its
        // own toString; a null obj throws NullPointerException.
        if (!(obj instanceof Object[])) {
            return obj.toString();
        }

        final Object[] tabObj = (Object[]) obj;

        StringBuffer strTab = new StringBuffer(tabObj.length * 15);

        strTab.append(strBegin);
        for (Object elem : tabObj) {
            // A null element throws NullPointerException.
            strTab.append(elem.toString()).append(separator);
        }

        if (tabObj.length == 0) {
            strTab.append(strEnd);
        } else {
            // The trailing separator after the last element is replaced by strEnd, e.g. [a,b] with
            // "," gives "(a,b)" for begin "(" and end ")".
            strTab.replace(strTab.length() - separator.length(), strTab.length(), strEnd);
        }

        return strTab.toString();
    }
}
