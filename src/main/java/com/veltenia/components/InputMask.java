/*
 * Formats a raw string against a pattern such as "DD/MM/YYYY". Runs of identical characters form
 * segments; a segment equal to one of the given part names takes input characters, and any other
 * segment is copied literally. It also maps a raw caret index to its place in the formatted text,
 * and reports how many input characters the pattern can take. Segments and their lengths are fixed
 * at construction, and the caret mapping remembers its last answer.
 */
package com.veltenia.components;

public final class InputMask {
    private String lastInput;
    private String lastOutput;
    private String lastValue;
    private int lastPos = -1;
    private int lastResult = -1;
    private String[] parts;
    private String[] segments;
    private int[] segmentLengths;
    private int filledCount = -1;
    
    public InputMask(String pattern, String[] parts) {
        setPattern(pattern, parts);
    }
    
    /**
     * Splits the pattern into runs of equal characters: "DD/MM/YYYY" gives the five segments DD,
     * /, MM, / and YYYY, and "HH:MM" gives three. An empty pattern leaves no segments.
     */
    private void setPattern(String pattern, String[] parts) {
        this.parts = parts;
        char current;
        int length = pattern.length();
        
        String[] segs = new String[0];
        
        if (length > 0) {
                // count the number of different segments
                
                char last = 0;
                int count = 0;
                for (int i = 0; i < length; ++i) {
                    current = pattern.charAt(i);
                    if (i == 0 || last != current) {
                        ++ count;
                    }
                    last = current;
                }
                segs = new String[count];
                
                // assign strings to each segment
                
                char lastChar;
                current = pattern.charAt(0);
                lastChar = current;
                int start = 0;
                count = 0;
                for (int i = 1; i < length; ++i) {
                        current = pattern.charAt(i);
                        if (lastChar != current) {
                                segs[count++] = pattern.substring(start, i);
                                start = i;
                        }
                        lastChar = current;
                }
                segs[count] = pattern.substring(start, length);
        }
        
        segments = segs;
        computeLengths();
    }
    
    private void computeLengths() {
        segmentLengths = new int[segments.length];
        for (int i = 0; i < segments.length; ++i) {
            segmentLengths[i] = segments[i].length();
        }
    }
    
    public final String format(String input) {
        String result = "";
        
        if (lastInput != null && lastInput.equals(input)) {
            result = lastOutput;
        } else if (segments == null || segments.length == 0 || 
                parts== null || parts.length == 0) {
            result = input;
            lastOutput = input;
        } else {
            // Each part segment takes as many input characters as the part is long, padded with
            // the part's own letters when the input runs out, so "1203" becomes "12/03/YYYY".
            // Setting i past the end stops the part search and marks a match; i equal to
            // parts.length means no part matched, and the segment is copied as it is.
            int pos = 0;
            for (int segix = 0; segix < segments.length; ++segix) {
                int i;
                for (i = 0; i < parts.length; ++i) {
                    if (parts[i].equals(segments[segix])) {
                        int c = 0;
                        while (pos < input.length() && c < parts[i].length()) {
                            result += input.charAt(pos++);
                            ++ c;
                        }
                        while (c < parts[i].length()) {
                            result += parts[i].charAt(c++);
                        }
                        i = parts.length + 1;
                    }
                }
                if (i == parts.length) {
                    result += segments[segix];
                }
            }
        }
        return result;
    }
    
    public final int displayIndexOf(int pos, String input) {
        int result = 0;
        
        // Walks the segments, spending pos on part segments and adding a literal's width only
        // while characters remain to place. For "DD/MM/YYYY", pos 3 gives 2 for DD, 1 for "/" and
        // 1 for MM, so 4; pos 2 stops right after DD and gives 2, before the separator.
        if (pos != lastPos || lastValue == null || !lastValue.equals(input)) {
            int requested = pos;
            for (int segix  = 0; segix < segments.length; ++segix) {
                int i;
                for (i = 0; i < parts.length; ++i) {
                    if (parts[i].equals(segments[segix])) {
                        int c = 0;
                        while (pos > 0 && c < segmentLengths[segix]) {
                            --pos;
                            ++result;
                            ++c;
                        }
                        i = parts.length + 1;
                    }
                }
                if (i == parts.length && pos > 0) {
                    result += segmentLengths[segix];
                }
                if (pos <= 0) {
                    break;
                }
            }
            lastValue = input;
            lastPos = requested;
            lastResult = result;
        } else {
            result = lastResult;
        }
        return result;
    }
    
    public final int displayLength() {
        // Computed on first use and kept: the summed length of part segments, 8 for "DD/MM/YYYY"
        // and 4 for "HH:MM".
        if (filledCount < 0) {
            filledCount = 0;
            if (segments != null && segments.length > 0 && parts != null && 
                    parts.length > 0) {
                for (int i = 0; i < segments.length; ++i) {
                    for (int j = 0; j < parts.length; ++j) {
                        if (parts[j].equals(segments[i])) {
                            filledCount += segmentLengths[i];
                        }
                    }
                }
            }
        }
        return filledCount;
    }
}
