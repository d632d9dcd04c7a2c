package helper;

/**
 * String manipulation helpers shared across the application.
 */
public final class Strings {

    /**
     * Splits a string on a separator. Empty values between separators are
     * kept, so {@code split("foo,,bar", ",")} yields {@code {"foo", "", "bar"}}.
     *
     * @param value the string to split
     * @param separator the token to split on
     * @return the array of separated strings
     */
    public static final String[] split(String value, String separator) {
        String[] parts = null;
        while (value.indexOf(separator) != -1) {
            int k = value.indexOf(separator);
            String part = value.substring(0, k);
            if (parts == null) {
                parts = new String[1];
                parts[0] = part;
            } else {
                String[] previous = parts;
                parts = new String[parts.length + 1];
                System.arraycopy(previous, 0, parts, 0, previous.length);
                parts[parts.length - 1] = part;
            }
            value = value.substring((part + separator).length(), value.length());
        }
        if (parts == null) {
            return new String[] { value };
        }
        String[] previous = parts;
        parts = new String[parts.length + 1];
        System.arraycopy(previous, 0, parts, 0, previous.length);
        parts[parts.length - 1] = value;
        return parts;
    }

    /**
     * Null-safe coercion of a string to the empty string.
     *
     * @param s the input string, possibly {@code null}
     * @return the input, or {@code ""} when it was {@code null}
     */
    public static final String nullToEmpty(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    /**
     * @return {@code true} when the string is neither {@code null} nor empty
     */
    public static final boolean isNotEmpty(String s) {
        if (s == null || s.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Strips a trailing numeric suffix in brackets, such as "(50)" at the end
     * of a string, from the trimmed string. If the string doesn't have such a
     * sequence at the end, it is returned trimmed but otherwise unmodified.
     *
     * @param s the string to strip
     * @return the string without any trailing numeric bracketed suffix
     */
    public static final String stripBracketedSuffix(String s) {
        String numbers = "0123456789";
        String t = s.trim();
        boolean numeric = false;
        int openParen = t.lastIndexOf('(');
        int closeParen = t.lastIndexOf(')');
        if (openParen >= 0 && openParen < closeParen && closeParen == t.length() - 1) {
            for (int i = openParen + 1; i < closeParen; i++) {
                if (numbers.indexOf(t.charAt(i)) >= 0) {
                    numeric = true;
                } else {
                    numeric = false;
                    break;
                }
            }
        }
        if (numeric) {
            t = t.substring(0, openParen);
        }
        return t;
    }

}
