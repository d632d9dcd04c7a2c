package data;

public final class NamePair {
	private String value;
	private String label;
	
	public NamePair(String label, String name) {
		this.label = label;
		this.value = name;
	}

	public final String getValue() {
		return value;
	}

	public final String getLabel() {
		return label;
	}
}
