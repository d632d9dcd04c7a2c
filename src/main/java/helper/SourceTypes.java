package helper;

public final class SourceTypes {
	
	/**
	 * Maps a source name to a type code. Yellowpages = 0, everything else = 1
	 * 
	 * @param source might look for example 'YELLOWPAGES' or 'Facebook'
	 * @return the type code
	 */
	public static int typeCode(String source) {
		int typeCode = 0;
		if(source.toUpperCase().equals("YELLOWPAGES")) {
			typeCode = 0;
		} else {
			typeCode = 1;
		}
		return typeCode;
	}

}
