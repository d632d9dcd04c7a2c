package data;

/**
 * Key/value pair with no setters; the constructor takes the key first.
 */
public final class NamePair {
	private String value;
	private String key;
	
	public NamePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

	public final String getKey() {
		return key;
	}
}
