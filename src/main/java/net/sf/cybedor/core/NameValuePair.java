package net.sf.cybedor.core;

/**
 * One entry of a DictionaryElement: a key and the element it maps to.
 */
public class NameValuePair {

	private String key;
	private IElement value;

	/**
	 * Key and value are fixed at construction; there are no setters.
	 */
	public NameValuePair(String key, IElement value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public IElement getValue() {
		return value;
	}
}
