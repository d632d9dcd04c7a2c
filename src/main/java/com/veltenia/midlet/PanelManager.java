/*
 * Registers panels under their names, shows them on the shared GameView, and keeps a back stack of
 * display states. Each shown panel gets a displayState array of name, state value and data, which
 * pushing shows add to the active stack. goBack pops or re-shows entries, and overlays let one
 * panel show over another. Switches run under the canvas lock: the old panel is blurred, hidden
 * and destroyed, the new one is set and entered, and input comes back on. Each switch is also
 * reported to StatsTracker for timing.
 */
package com.veltenia.midlet;

import java.util.Stack;

import com.veltenia.animation.Expirable;
import com.veltenia.panels.Panel;

public final class PanelManager {

    /**
     * stackIndex selects the active stack, and stackFlags records whether the last show on each
     * stack pushed an entry.
     */
    private Stack[] panelStacks;
    private int stackIndex = 0;

    private Panel[] panels = null;

    private int displayCount = 0;

    /**
     * The name and data shown again when goBack empties a stack other than stack 0.
     */
    private String currentName = "";
    private Object currentData = null;
    private GekkoMIDlet midlet;
    /**
     * While non-null, isTransitionReady reports its isDone and displayPanel marks a transition in
     * progress instead of finishing the switch.
     */
    private Expirable transition;
    private boolean[] stackFlags;
    private boolean transitioning;
    private StatsTracker stats;
    /**
     * Ring buffer of six deferred show requests, filled while transitioning is set.
     */
    private Object[] queue = new Object[6];
    private int queueTail = 0;
    private int queueHead = 0;

    public PanelManager(GekkoMIDlet midlet) {
        this.stackIndex = 0;
        this.midlet = midlet;
        initStacks(1, "", null);
        this.stats = new StatsTracker();
    }

    private void initStacks(int count, String name, Object data) {
        this.panelStacks = new Stack[count];

        this.stackFlags = new boolean[count];

        for (int i = 0; i < count; i += 1) {
            this.panelStacks[i] = new Stack();
            this.stackFlags[i] = false;
        }

        this.currentName = name;
        this.currentData = data;
    }

    /**
     * Grows the array by one, copying the existing entries, then reports every name of the new
     * panel already used by another panel. Duplicates are still added, and findPanel returns the
     * earlier one.
     */
    public final void addPanel(Panel newPanel) {
        if (this.panels != null) {
            Panel[] all = new Panel[this.panels.length + 1];
            System.arraycopy(this.panels, 0, all, 0, this.panels.length);
            this.panels = all;
        } else {
            this.panels = new Panel[1];
        }

        this.panels[(this.panels.length - 1)] = newPanel;

        for (int i = 0; i < this.panels.length; i++) {
            for (int i1 = 0; i1 < this.panels[i].getNames().length; i1++) {
                for (int i2 = 0; i2 < newPanel.getNames().length; i2++) {
                    if ((newPanel != this.panels[i]) && (newPanel.getNames()[i2].equals(this.panels[i].getNames()[i1]))) {
                        System.err.println(new StringBuffer().append("Found duplicate panel id: ").append(newPanel.getNames()[i2]).append(" for panel ").append(newPanel.getNames()[i2]).toString());
                    }
                }
            }
        }
    }

    public final void show(String name) {
        show(name, null);
    }

    public final void show(String name, Object data) {
        show(name, data, true);
    }

    /**
     * The target's state is read before the current panel's state is saved. An unknown name makes
     * findPanel return null, and getState then throws.
     */
    public final void show(String name, Object data, boolean push) {
        Panel show = findPanel(name);

        Object value = show.getState();

        saveCurrentValue();

        displayPanel(name, value, data, push, show, null);
    }

    public final void show(String name, Object data, boolean push, Panel overlay) {
        Panel show = findPanel(name);

        Object value = show.getState();

        saveCurrentValue();

        displayPanel(name, value, data, push, show, overlay);
    }

    /**
     * Uses a stored value rather than the panel's live state, and keeps the panel's existing
     * overlay.
     */
    private void showInternal(String name, Object value, Object data, boolean push) {
        displayPanel(name, value, data, push, findPanel(name), findPanel(name).overlay);
    }

    /**
     * The current panel becomes the new panel's overlay and nothing is pushed, so goBack restores
     * the overlay from its displayState.
     */
    public final void showWithoutPush(String name, Object data) {
        show(name, data, false, GameView.currentPanel);
    }

    public final void clearStack() {
        this.panelStacks[this.stackIndex].removeAllElements();
        this.panelStacks[this.stackIndex] = null;
        this.panelStacks[this.stackIndex] = new Stack();
    }

    /**
     * Matches only the current panel's name field, not its other registered names.
     */
    public final void closePanel(String name) {
        if (name.equals(GameView.currentPanel.name)) {
            goBack();
        }
    }

    private void displayPanel(String name, Object value, Object data, boolean push, Panel panel, Panel overlay) {
        System.out.println(new StringBuffer().append("DISPLAYING PANEL: ").append(name).toString());

        if (this.transitioning) {
            enqueue(name, value, data, push, panel, overlay);

            return;
        }

        GameView canvas = GekkoMIDlet.getCurrentScreen();

        canvas.initGraphics();

        synchronized (canvas) {
            GameView.disableInput();
            Panel exiting;
            
            // The panel that had been current, kept to blur it now and to hide it after the new
            // one is set.
            if ((exiting = GameView.currentPanel) != null) {
                exiting.onBlur();
            }

            this.displayCount += 1;

            // This same array is what the stack holds, so later writes to it through
            // saveCurrentValue change the stack entry.
            panel.displayState = new Object[]{name, value, data};
            this.stackFlags[this.stackIndex] = push;

            if (push) {
                this.panelStacks[this.stackIndex].addElement(panel.displayState);
            }

            panel.overlay = overlay;
            panel.onShow(name, value, data);

            if (this.transition != null) {

                this.transitioning = true;
            }
            else {
                // The exiting panel is neither hidden nor destroyed when it becomes the new
                // panel's overlay, because it stays on screen underneath.
                if ((exiting != null) && (exiting != overlay)) {
                    exiting.onHide();
                    exiting.onDestroy();
                }

                canvas.setCurrentPanel(panel);

                // onEnter is skipped when returning to the panel the exiting one overlaid, since
                // that panel never left.
                if ((exiting == null) || (panel != exiting.overlay)) {
                    panel.onEnter();
                }

                canvas.getMenuCommands();

                panel.onShown();

                GameView.enableInput();
            }

            this.stats.recordPanel(panel, name);
        }

        // Called after the lock is released, so the Refresher can take the lock for the frame.
        canvas.requestRedraw();

        System.out.println(new StringBuffer().append("DISPLAYED PANEL :").append(name).toString());
    }

    /**
     * Example: with head 0, the sixth enqueue wraps the tail to 0, equal to the head, and the
     * overrun is reported. The next call overwrites slot 0.
     */
    private void enqueue(String name, Object lastState, Object data, boolean push, Panel panel, Panel overlay) {

        this.queue[this.queueTail] = new Object[]{
            name, 
            lastState, 
            data, 
            new Boolean(push), panel, overlay};

        this.queueTail = ((this.queueTail + 1) % this.queue.length);

        if (this.queueTail == this.queueHead) {
            System.out.println("Overrun in display queue!");
        }
    }

    /**
     * Writes the current panel's saveState into slot 1 of its displayState, the same array held on
     * the stack, so going back restores it. The save is skipped when the active stack is empty.
     */
    private void saveCurrentValue() {
        if ((!this.panelStacks[this.stackIndex].isEmpty())
                && (GameView.currentPanel != null) && (GameView.currentPanel.displayState != null)) {
            GameView.currentPanel.displayState[1] = GameView.currentPanel.saveState();
        }
    }

    /**
     * A linear search that returns the first panel listing the name. On a miss it logs every
     * registered name and returns null.
     */
    public final Panel findPanel(String name) {
        for (int i = 0; i < this.panels.length; i++) {
            if ((this.panels[i] != null) && (this.panels[i].getNames() != null)) {
                for (int i1 = 0; i1 < this.panels[i].getNames().length; i1++) {
                    if (name.equals(this.panels[i].getNames()[i1])) {
                        return this.panels[i];
                    }
                }
            }
        }

        System.err.println(new StringBuffer().append("Unable to find panel: ").append(name).toString());

        System.err.println("Registered panels:");
        for (int i = 0; i < this.panels.length; i++) {
            if ((this.panels[i] != null) && (this.panels[i].getNames() != null)) {
                for (int i1 = 0; i1 < this.panels[i].getNames().length; i1++) {
                    System.err.println(new StringBuffer().append(this.panels[i].getNames()[i1]).append(" (").append(this.panels[i].getNames()[i1]).append(")").toString());
                }
            }
        }

        return null;
    }

    /**
     * An overlay is restored first. If the stack holds more than one entry, or exactly one and the
     * last show did not push, the previous entry is shown. With nothing left, stack 0 exits the
     * midlet and returns false, while other stacks are cleared and show the saved name. Example:
     * stack [A, B] with B pushed pops B and shows A.
     */
    public final boolean goBack() {
        if (GameView.currentPanel.overlay != null) {
            restoreState(GameView.currentPanel.overlay.displayState);

            return true;
        }
        if (this.panelStacks[this.stackIndex].size() > 1
                || (this.panelStacks[this.stackIndex].size() == 1) && (!this.stackFlags[this.stackIndex])) {
            popAndShow();

            return true;
        }
        else if (this.stackIndex == 0) {
            this.midlet.onExit();

            return false;
        }
        else {
            clearStack();

            show(this.currentName, this.currentData);

            return false;
        }
    }

    /**
     * Pops only when the last show pushed. When it did not, the top entry is already the panel to
     * return to.
     */
    private void popAndShow() {
        if (this.stackFlags[this.stackIndex]) {
            this.panelStacks[this.stackIndex].pop();
        }

        restoreState((Object[]) this.panelStacks[this.stackIndex].peek());
    }

    /**
     * Reuses the stored array as the panel's displayState and sets the flag, so the next goBack
     * pops this entry.
     */
    private void restoreState(Object[] panelDisplayState) {
        showInternal((String) panelDisplayState[0], panelDisplayState[1], panelDisplayState[2], false);

        GameView.currentPanel.displayState = panelDisplayState;

        this.stackFlags[this.stackIndex] = true;
    }

    public final Panel[] getPanels() {
        return this.panels;
    }

    /**
     * True when no transition is set, which lets renderFrame draw the current panel.
     */
    public final boolean isTransitionReady() {
        if (this.transition != null) {
            return this.transition.isDone();
        }

        return true;
    }

    public final StatsTracker getStats() {
        return this.stats;
    }
}
