/*
 * Holds an integer status that starts at 1, a PreferencePanel that stays null with the no-argument
 * constructor, and a LanguageEntry array that stays null until setItems is called.
 */
package network;

import data.LanguageEntry;

import panels.PreferencePanel;

public final class ResultPage {
    private int status = 1;
    private PreferencePanel panel;
    private LanguageEntry[] items;

    public ResultPage() {
    }

    public ResultPage(PreferencePanel panel) {
        this.panel = panel;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final PreferencePanel getPanel() {
        return panel;
    }

    public final LanguageEntry[] getItems() {
        return items;
    }

    public final void setItems(LanguageEntry[] languages) {
        this.items = languages;
    }
}
