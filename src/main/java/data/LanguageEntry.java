/*
 * Pairs a language code, returned as the key, with a language name, returned as the value.
 */
package data;

public final class LanguageEntry {

	private String code;
	private String name;
 
	/**
	 * Both fields stay null, so both getters return null.
	 */
	public LanguageEntry(){}
	
	public LanguageEntry(String langCode, String langName){
		code = langCode;
		name = langName;
	}

	public final String getKey() {
		return code;
	}
	
	public final String getValue() {
		return name;
	}
}
