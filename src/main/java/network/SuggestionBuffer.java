package network;

import data.SearchHistory;

/**
 * Buffers the suggestions downloaded for one suggestion list.
 */
public final class SuggestionBuffer {
    /**
     * Name of the suggestion list the suggestions were downloaded for.
     */
    private String key;
    /**
     * History entry to buffer the suggestions.
     */
    private SearchHistory entry;

    public SuggestionBuffer(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    public final SearchHistory getEntry() {
        return entry;
    }

    public final void setEntry(SearchHistory entry) {
        this.entry = entry;
    }
}
