/*
 * Holds one named metadata element and its value. The value is stored as an Object but can be set
 * only as a boxed number (Float, Double, Byte, Short, Integer, Long) or a String.
 */
package common;

public class CDPPMetaData {

	private String name = null;
	private Object content = null;

	public CDPPMetaData(String elementName) {
		this.name = elementName;
	}


	public final void setName(String elementName) {
		this.name = elementName;
	}

	public final String getName() {
		return this.name;
	}

	public final void setContent(Float content) {
		this.content = content;
	}

	public final void setContent(Double content) {
		this.content = content;
	}

	public final void setContent(Byte content) {
		this.content = content;
	}

	public final void setContent(Short content) {
		this.content = content;
	}

	public final void setContent(Integer content) {
		this.content = content;
	}

	public final void setContent(Long content) {
		this.content = content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final Object getContent() {
		return this.content;
	}

	/**
	 * Gives "Element : <name> - Valeur : <content>"; a null content prints as "null".
	 */
	public final String toString() {

		return new StringBuilder("Element : ").append(this.name)
				.append(" - Valeur : ").append(this.content).toString();
	}

}
