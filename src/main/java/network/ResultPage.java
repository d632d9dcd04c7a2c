package network;

import data.LanguageEntry;

import panels.PreferencePanel;

public final class ResultPage {
    private int page = 1;
    private PreferencePanel panel;
    private LanguageEntry[] items;

    public ResultPage() {
    }

    public ResultPage(PreferencePanel panel) {
        this.panel = panel;
    }

    public final int getPage() {
        return page;
    }

    public final void setPage(int page) {
        this.page = page;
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
