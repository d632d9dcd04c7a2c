/*
 * Pairs one name string with one value string; the constructors set both fields and the getters
 * only read them, so within this class neither field changes after construction.
 */
package helper;

public final class NameValue {

	// --------------------------------------------------------------------------
	// Fields
	// --------------------------------------------------------------------------
	private String name;
	private String value;

	// --------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------
	public NameValue() {
		// Leaves both fields null, so both getters then return null.
		super();
	}

	/**
	 * Stores both arguments as given, nulls included, with no checks.
	 */
	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	// --------------------------------------------------------------------------
	// Getters
	// --------------------------------------------------------------------------
	public final String getName() {
		return this.name;
	}

	public final String getValue() {
		return this.value;
	}

}
