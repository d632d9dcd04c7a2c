/*
 * Keeps a list of search-history suggestions filtered by the panel's current text and feeds it as
 * rows to the menu panel registered as "comboBoxListPanel". A background thread does the
 * filtering: text edits, new suggestion sets and removals wake it, and it then replaces the shared
 * items list and pushes freshly built rows to that menu. Rows for LocationItem entries carry a
 * remove action, which asks for confirmation before the entry is deleted from the history. Showing
 * the panel records its current text as a new LocationItem, except right after a row was selected
 * or the remove dialog was opened.
 */
package components;

import com.veltenia.components.ItemPanel;
import com.veltenia.components.Option;
import com.veltenia.components.list.ActionItem;
import com.veltenia.components.list.LabelItem;
import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.ListRow;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.Style;
import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GameView;
import com.veltenia.panels.DialogListener;
import com.veltenia.panels.MenuPanel;
import com.veltenia.panels.Panel;

import components.list.BorderedItem;

import data.CaseInsensitiveItem;
import data.LocationItem;
import data.SearchHistory;

import javax.microedition.lcdui.Graphics;

import midlet.LocalizedStrings;
import midlet.MIDlet;

public class SuggestionPanel extends ItemPanel
{

    /**
     * Full history that the worker filters; setSuggestions replaces it as a whole.
     */
    private SearchHistory suggestions;
    /**
     * Filtered view written by the worker thread and read by the UI methods, hence volatile. Every
     * index passed to onItemSelected or stored in selectedIndex refers to this list.
     */
    private volatile SearchHistory items;
    /**
     * Index into items of the highlighted row, -1 when nothing is selected; getActionLabel and
     * onItemActivated treat any value at or below -1 as no selection.
     */
    private int selectedIndex;
    private final Thread worker;
    /**
     * Cleared by onItemSelected, and by onItemActivated before it opens the dialog, so the next
     * onShow skips adding the text to the history. onShow sets it back to true, so one clear
     * suppresses exactly one show.
     */
    private boolean refreshOnShow;

    public SuggestionPanel()
    {
        items = new SearchHistory();
        selectedIndex = -1;
        refreshOnShow = true;
        // The worker thread is the monitor both for its own waits and for notifyWorker, so every
        // wake-up must synchronize on this same thread object.
        worker = new Thread() {

            public final void run()
            {
                // menu comes from the instance initializer, which runs before start(); if the
                // lookup failed, the thread ends at once and no filtering ever happens.
                if(menu != null)
                {
                    try { wait(); } catch(Throwable t) { }
                    do try
                    {
                        synchronized(this)
                        {
                            if(suggestions != null)
                            {
                                // Replaces items in one assignment, so the UI side sees either the
                                // old list or the new one, then rebuilds the menu rows from it. A
                                // failure while setting rows is printed and the loop goes on.
                                items = suggestions.filter(getText());
                                try{menu.setItems(createItems());} catch(Throwable t2) {t2.printStackTrace();}
                            }
                            // Releases the monitor while idle; notifyWorker needs that monitor, so
                            // a wake-up sent during filtering blocks until this point and is not
                            // lost.
                            wait();
                        }
                    }
                    catch(InterruptedException _ex) { }
                    while(true);
                }
            }

            private MenuPanel menu;

            {
                menu = null;
                try{menu = (MenuPanel) Panel.midlet.getGameEngine().findPanel("comboBoxListPanel");}catch(Throwable t){}
            }
        };
        worker.start();
        // Starts with an empty history; this also sends the first wake-up to the worker.
        setSuggestions(new SearchHistory());
    }

    protected void onTextChanged()
    {
        super.onTextChanged();
        // Wakes the worker so the suggestions are filtered again against the edited text.
        notifyWorker();
    }

    public final void setSuggestions(SearchHistory suggestions)
    {
        this.suggestions = suggestions;
        notifyWorker();
    }

    protected final void notifyWorker()
    {
        synchronized(worker)
        {
            worker.notify();
        }
    }

    /**
     * Builds one row per filtered item in the same order, so a row index equals the items index
     * used by the selection methods. For example, a padding rect 8 wide gives horizontalPadding 4
     * and row padding 2, 2, 4, 4.
     */
    public final ListRow[] createItems()
    {
        ListRow rows[] = new ListRow[items.size()];
        if(rows.length > 0)
        {
            TiledImage removeIcon = ((MIDlet)Panel.midlet).images.get("removeSuggestion");
            int horizontalPadding = getPaddingRect().getWidth() / 2;
            for(int i = 0; i < items.size(); i++)
            {
                Option option;
                // LocationItem rows get the label plus the remove icon and go in group 0; every
                // other item gets only its label and goes in group 1.
                if((option = items.get(i)) instanceof LocationItem)
                {
                    ActionItem action = new ActionItem(removeIcon);
                    action.setPriority(1);
                    LabelItem label = new LabelItem(option.getLabel());
                    label.setPriority(0);
                    rows[i] = new BorderedItem(new ListItem[] {
                        label, action
                    });
                    rows[i].setGroup(0);
                } else
                {
                    LabelItem label = new LabelItem(option.getLabel());
                    label.setPriority(0);
                    rows[i] = new BorderedItem(new ListItem[] {
                        label
                    });
                    rows[i].setGroup(1);
                }
                rows[i].setSelectedIndex(1);
                rows[i].setSelectionSpan(0);
                rows[i].setPadding(horizontalPadding / 2, horizontalPadding / 2, horizontalPadding, horizontalPadding);
            }

        }
        return rows;
    }

    /**
     * Nothing is drawn for the panel body itself; the visible part comes from paintItems.
     */
    public final void paint(Graphics g, int x, int y, int w, int h, Decorator d)
    {
    }

    public final void onShow()
    {
        super.onShow();
        // The text is stored as a history entry only when refreshOnShow was not cleared by a
        // selection or by the remove dialog.
        if(refreshOnShow)
            suggestions.add((CaseInsensitiveItem)new LocationItem(getText()));
        refreshOnShow = true;
    }

    public final void setSelectedIndex(int i)
    {
        selectedIndex = i;
    }

    public final Option getSelected()
    {
        throw new RuntimeException();
    }

    public final void onItemSelected(int i)
    {
        refreshOnShow = false;
        CaseInsensitiveItem item;
        // Copies the label into the text only for a non-null item that is not selectable, and for
        // a NamedItem only when its execute() returns false. execute() is called just for
        // non-selectable NamedItems.
        if((item = items.get(i)) != null && !item.isSelectable() && !(item instanceof data.NamedItem && ((data.NamedItem)item).execute()))
            setText(item.getLabel());
    }

    public final int getItemCount()
    {
        return items.size();
    }

    public final String getActionLabel()
    {
        // Shows the remove label only when the selected item is a LocationItem, matching the
        // branch that onItemActivated takes.
        return selectedIndex <= -1 || !(items.get(selectedIndex) instanceof LocationItem) ? LocalizedStrings.back : LocalizedStrings.remove;
    }

    public final void onItemActivated()
    {
        CaseInsensitiveItem selected;
        // With no selection, or for an item that is not a location, activating just closes the
        // menu.
        if(selectedIndex <= -1 || !((selected = items.get(selectedIndex)) instanceof LocationItem))
        {
            ItemPanel.hideMenu();
        } else
        {
            refreshOnShow = false;
            // The dialog body is the bold localized title, a line break and the entry's label.
            Panel.showDialog((new StringBuffer()).append("<b>").append(LocalizedStrings.deleteHistoryTitle).append("</b><br>").append(selected.getLabel()).toString(), LocalizedStrings.yes, LocalizedStrings.no, new DialogListener() {

                public final void onResult(Object obj, int i)
                {
                    // Only result 1 deletes the entry; the worker is then woken so the filtered
                    // list and the menu rows drop it.
                    if(i == 1)
                    {
                        panel.suggestions.remove((LocationItem)item);
                        synchronized(panel.worker)
                        {
                            panel.worker.notify();
                        }
                        return;
                    }
                }

                private final CaseInsensitiveItem item;
                private final SuggestionPanel panel;

            
            {
                // Captures the enclosing panel and the selected item at construction, so later
                // changes to selectedIndex do not change which entry is removed.
                panel = SuggestionPanel.this;
                item = selected;
            }
            }
, null);
        }
    }

    public final void paintItems(Graphics g, int x, int y, int w, int h, Decorator d)
    {
        // The backing box is drawn only while the open menu belongs to this panel and has rows. It
        // covers the lower half of the area, inset by 2 px plus the left border minus the left
        // margin. For x 0, w 100, h 40 and a side border of 3, it spans x 5 to 98 and y 20 to 40.
        if((GameView.currentPanel instanceof MenuPanel) && ((MenuPanel)GameView.currentPanel).owner == this && items.size() > 0)
        {
            Style style = getStyle();
            int sideBorder = style.getBorder(Graphics.LEFT) - getMargin(Graphics.LEFT);
            int panelWidth = w - 4 - sideBorder;
            int halfHeight = h / 2;
            int panelY = y + halfHeight;
            int panelX = x + 2 + sideBorder;
            g.setColor(style.getFillColor(false));
            g.fillRect(panelX, panelY, panelWidth, halfHeight);
            g.setColor(style.getBarColor(false));
            g.drawRect(panelX, panelY, panelWidth, halfHeight);
        }
        super.paintItems(g, x, y, w, h, d);
    }
}
