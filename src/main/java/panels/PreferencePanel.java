/*
 * Lets the user switch the location and auto-suggestion settings and pick an interface language
 * from a checkbox list. Saving stores both toggles; if the chosen language differs from the
 * current one, a request for that language is sent and the panel stays open. onLanguageResponse
 * then stores the returned strings, sets the language and version, reloads the localized strings,
 * merges any record stores it receives and goes back. Cancel goes back without saving.
 */
package panels;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;

import components.list.LabelledCheckbox;
import com.veltenia.components.list.ListRow;
import components.list.ToggleItem;

import data.LanguageEntry;
import data.SearchHistory;

import helper.NameValue;

import java.util.Hashtable;

import midlet.LocalizedStrings;
import midlet.MIDlet;
import midlet.ValueCodec;

import network.ResultPage;
import network.SuggestionBuffer;

public final class PreferencePanel extends BasePanel {

    private ScrollableList preferenceList;
    private ToggleItem gpsItem;
    private ToggleItem dataItem;
    private ListRow headerItem;
    
    public PreferencePanel(GekkoMIDlet midlet) {
        super(midlet);
        setEntries(new String[]{"preferencePanel"});
        this.preferenceList = (ScrollableList) createComponent(ScrollableList.class);
        setStyle(MIDlet.tabStyle);
    }

    /**
     * Copied from the MIDlet on every entry, so unsaved toggles are discarded on re-entry.
     */
    private boolean gpsEnabled = true;
    private boolean dataEnabled = true;

    public final void onEnter() {
        super.onEnter();

        this.headerItem = new components.list.HeaderItem(LocalizedStrings.language);
        this.headerItem.setSelectable(false);

        this.leftLabel = LocalizedStrings.save;
        this.rightLabel = LocalizedStrings.cancel;

        setFlags(32);

        // The location toggle reflects isLocationReady and the suggestion toggle reflects
        // isLocationEnabled. Saving writes them back through the matching setters.
        this.gpsEnabled = ((MIDlet) Panel.midlet).isLocationReady();
        this.dataEnabled = ((MIDlet) Panel.midlet).isLocationEnabled();

        /** list items * */
        this.preferenceList.setItems(this.buildItems());

        /** body * */
        this.setFocus(this.preferenceList);

    }

    /**
     * Fixed rows come first (toggles at 0 and 1, header at 2), then one checkbox per language from
     * index 3. With two languages the list has five rows, and the languages sit at 3 and 4.
     */
    private ListRow[] buildItems() {
        ListRow[] items = new ListRow[3 + LocalizedStrings.languageOptions.size()];
        items[0] = this.gpsItem = new ToggleItem(LocalizedStrings.myLocation, this.gpsEnabled, 0x01);
        items[1] = this.dataItem = new ToggleItem(LocalizedStrings.autoSuggestion, this.dataEnabled, 0x02);
        items[2] = this.headerItem;
        for (int i = 0; i < LocalizedStrings.languageOptions.size(); i++) {
            int index = i + 3;
            NameValue language = (NameValue) LocalizedStrings.languageOptions.elementAt(i);
            LabelledCheckbox selected = new LabelledCheckbox(language.getName(), language.getValue(), index);
            // Only the language whose name equals the current language starts checked.
            selected.setChecked(language.getName().equals(((MIDlet) Panel.midlet).getLanguage()));
            items[index] = selected;
        }
        return items;
    }

    /**
     * Handles the save key (-6) and the cancel key (-7); all other keys are passed to the base
     * panel.
     */
    public final void handleKey(int keyCode, int action) {
        if (action == -6) {
            ((MIDlet) Panel.midlet).setLocationReady(this.gpsItem.isChecked(), true);
            ((MIDlet) Panel.midlet).setLocationEnabled(this.dataItem.isChecked(), true);
            // If no language row is checked, the current language is kept and no request is made.
            String code = ((MIDlet) Panel.midlet).getLanguage();
            // The first checked language row wins, scanning in list order.
            for (int i = 0; i < this.preferenceList.getItemCount(); i++) {
                ListRow item;
                if ((item = this.preferenceList.getItem(i)) instanceof LabelledCheckbox) {
                    LabelledCheckbox languageItem = (LabelledCheckbox) item;
                    if (languageItem.isChecked()) {
                        code = languageItem.getText();
                        break;
                    }
                }
            } 
            // A changed language triggers a request and returns early, so going back is left to
            // onLanguageResponse.
            if (!((MIDlet) Panel.midlet).getLanguage().equals(code)) {
                ((MIDlet) Panel.midlet).getNetworkRequests().requestSuggestions("", code, this);
                return;
            }
            ((MIDlet) Panel.midlet).writeRecordsWithHeader(((MIDlet) Panel.midlet).storedRecords, true);
            // With the language unchanged, the stored records are written with their header before
            // going back.
            Panel.midlet.getGameEngine().goBack();
            return;
        } else if (action == -7) {
            Panel.midlet.getGameEngine().goBack();
            return;
        }

        super.handleKey(keyCode, action);
    }

    /**
     * Does nothing unless the status is 0, so on failure the panel stays open.
     */
    public final void onLanguageResponse(ResultPage page, SuggestionBuffer[] records) {
        if (page.getStatus() == 0) {
            System.out.println("LANGUAGE RESPONSE OK");
            // The encoded items replace slot 0 of the stored records. Their "lang" and "version"
            // keys become the MIDlet's language and version.
            if (page.getItems() != null && page.getItems().length > 0) {
                ((MIDlet) Panel.midlet).storedRecords[0] = ValueCodec.encodeNameValues(page.getItems());
                Hashtable nameValues = new Hashtable();
                for (int i = 0; i < page.getItems().length; i++) {
                    LanguageEntry entry = page.getItems()[i];
                    nameValues.put(entry.getKey(), entry.getValue());
                }
                ((MIDlet) Panel.midlet).setLanguage((String) nameValues.get("lang"));
                ((MIDlet) Panel.midlet).setLanguageVersion((String) nameValues.get("version"));
                LocalizedStrings.loadStrings(nameValues);
            }
            // A null records array skips the merge.
            if (records != null) {
                for (int i = 0; i < records.length; i++) {
                    SearchHistory items;
                    // A store missing under the record's key is added as it is; an existing one is
                    // merged with mode 2.
                    if ((items = (SearchHistory) MIDlet.stores.get(records[i].getKey())) == null) {
                        MIDlet.stores.put(records[i].getKey(), records[i].getEntry());
                    } else {
                        items.merge(records[i].getEntry(), 2);
                    }
                }
            }
            // Goes back only after the strings and stores have been updated.
            Panel.midlet.getGameEngine().goBack();
        }
    }
}
