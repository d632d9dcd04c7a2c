package helper;

public final class PhoneNumbers {
	
	/**
	 * The order matters: longer prefixes are tried before their shorter forms, and the empty
	 * string comes last, where it matches any number.
	 */
	private static final String[] countryPrefixes = new String[] { "003580", "00358", "+3580", "+358", "0", ""};

	public static final String normalizePhone(String phoneNumber) {
		// A null input is treated as empty and comes back as "".
		char[] src = phoneNumber == null ? new char[0] : phoneNumber.toCharArray();
		// Keep only digits and pluses
		char[] dst = new char[src.length];
		int endIndex = 0;
		for(int i=0; i < src.length; i++) {
			if(src[i]>='0' && src[i]<='9' || src[i]=='+') {
				dst[endIndex++]=src[i];
			}
		}
		// Take the final string
		char[] res = new char[endIndex];
		System.arraycopy(dst, 0, res, 0, res.length);
		phoneNumber = new String(res);
		// Process the phone number
		if(phoneNumber.length() > 6) {
			// Replace the first matching prefix with +358
			for(int i=0; i < countryPrefixes.length;i++) {
				if(phoneNumber.startsWith(countryPrefixes[i])) {
					// past the +358 forms, a number in international form has another country code: it stays as it is
					if(i > 3 && (phoneNumber.startsWith("+") || phoneNumber.startsWith("00"))) break;
					// For example, "040 123 4567" becomes "0401234567", matches "0" and gives
					// "+358401234567".
					phoneNumber = "+358" + phoneNumber.substring(countryPrefixes[i].length());
					return phoneNumber;
				}
			}
		}
		return phoneNumber;
	}

}
