/*
 * Multi-tap text entry for a component. Key presses go through a per-mode key table and become
 * characters inserted at the caret, and pressing the same key again within 750 ms replaces the
 * last character with the next one in its cycle. While shown, the field is registered as an
 * animation, and nextTime drives the cursor blink and reports the end of each tap sequence through
 * onTextChanged. When input is locked, editing moves to a full-screen TextBox whose OK command
 * copies the result back. Date and time modes format the raw digits through an InputMask.
 */
package com.veltenia.components;

import com.veltenia.animation.Ticker;
import com.veltenia.components.data.InputMode;
import com.veltenia.components.data.KeyCycle;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.Labels;
import com.veltenia.panels.Panel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public abstract class EditableField extends Component implements Ticker {

    /** Input mode flags. */
    
    private int mode = 1;
    
    /** Maps keys to characters. */
    
    private InputMode keyMap;
    
    /** Timestamp of the last key press. */

    private long lastKeyTime = 0;
    
    /** 
     * The text buffer used by the component. 
     * Each time the text is modified, a new buffer is used instead of 
     * changing the contents of the old buffer.
     */
    
    private char[] text = new char[0];
    
    /** Key presses for the current character. */
    
    private int[] keyPresses = new int[0];
    
    /** 
     * Position of the caret in the buffer. 0 indicates that the caret precedes
     * the first character.
     */ 
    
    private int caretPos = 0;
    
    /** 
     * If true, the input field is editable. If false, it is locked 
     * into read-only mode 
     */
    
    private boolean editable = true;
    
    /**
     * If true, the edit cursor is currently displayed when this text is on 
     * screen.
     */
    
    protected boolean focused = false;
    
    /** 
     * If true, the most recent character input was upper case, otherwise the
     * most recent character input was lower case.
     */
    
    private boolean upperCase = false;
    
    /**
     * If true, the most recent key pressed was a case-changing key.
     */
    
    private boolean cycling = false;
    
    /** A UI object for editing the field content. */
    
    private TextBox textBox = null; 
    
    /** Formats the text as a date or time, or null. */
    
    private InputMask mask;
    
    /**
     * Each default/current pair lets reset restore the current value from its default.
     */
    private String defaultTitle = "";
    private String title = defaultTitle;
    private String defaultBack = Labels.cancelText;
    private String backLabel = defaultBack;
    private String defaultOk = Labels.okText;
    private String okLabel = defaultOk;
    private int defaultMaxLength = 255;
    private int maxLength = defaultMaxLength;
    private int defaultConstraints = 0;
    private int constraints = defaultConstraints;
    
    private boolean edited = false;
    
    public EditableField() {
        setInputMode(1);
    }
    
    public final void setInputMode(int mode) {
        this.mode = mode;
        
        // rebuild the key map when the mode changes
        //
        if (this.keyMap == null || this.keyMap.getMode() != mode) {
            // Rebuilt only when the mode differs, so repeated calls with the same mode keep the
            // existing table.
            this.keyMap = new InputMode(mode);
        }
        this.mask = null;
        
        if (mode == 2) {
            this.mask = new InputMask("DD/MM/YYYY",
                    new String[] { "DD", "MM", "YYYY" });
        } else if (mode == 4) {
            this.mask = new InputMask("HH:MM", new String[] { "HH", "MM" });
        }
        
        // reset the initial text for the mode
        //
        if ((mode & 0xe0) == mode) {
            // Modes whose bits all lie within 0xe0, and mode 0, start empty; otherwise modes
            // within 0x19e start as "0"; mode 1 matches neither and keeps its text. Because the
            // first test wins, 128 gets the empty text.
            this.setText("");
        } else if ((mode & 0x19e) == mode) {
            this.setText("0");
        }
    }

    public void reset() {
        super.reset();
        upperCase = false;
        cycling = false;
        lastKeyTime = 0;
        caretPos = 0;
        text = initialText.toCharArray();
        keyPresses = new int[0];
        editable = true;
        title = defaultTitle;
        okLabel = defaultOk;
        backLabel = defaultBack;
        maxLength = defaultMaxLength;
        constraints = defaultConstraints;
        setInputMode(1);
    }
    
    public void handleKey(int keyCode, int type) {
        if (!isInputLocked()) {
            // Type -10101 is treated as a delete regardless of the key table.
            if (type == -10101 || 
                    keyMap.handlesKey(keyCode, type)) {
                KeyCycle entry = keyMap.getEntry(keyCode);
                
                if (type == -10101 || (entry != null && entry.isDelete())) {
                    deleteChar();
                } else if (entry != null && entry.isCaseToggle()) {
                    toggleCase();
                } else {
                    if (entry != null) {
                        insertKey(entry, keyCode);
                    }
                }
            } else if (type == Canvas.RIGHT) {
                // Right moves the caret; Left deletes unless legacy key handling is on, in which
                // case it moves the caret instead.
                moveRight();
            } else if (type == Canvas.LEFT) {
                if (GekkoMIDlet.isLegacyKeys()) {
                    moveLeft();
                } else {
                    deleteChar();
                }
            } else if (type == Canvas.FIRE && keyCode != '5') {
                // ignored
            } else {
                super.handleKey(keyCode, type);
            }
        } else {
            // in locked mode, text is edited in a TextBox
            
            if ((type == Canvas.UP && keyCode != '2' || 
                    type == Canvas.DOWN && keyCode != '8')) {
                // Up and Down still navigate unless they come from the '2' or '8' keys; those
                // keys, like every other key here, open the TextBox.
                super.handleKey(keyCode, type);
            } else {
                openTextBox();
            }
        }
    }
    
    protected static boolean isInputLocked() {
        if (GekkoMIDlet.isScaled()) {
            return true;
        }
        return false;
    }
    
    private void moveLeft() {
        if (caretPos > 0) {
            --caretPos;
        }
        // Clearing the key time ends any tap sequence, so the next press inserts a new character
        // instead of cycling the one behind the caret.
        lastKeyTime = 0;
    }

    /**
     * The caret never passes the end of the text, nor the mask's fill length when the mask has
     * one.
     */
    private void moveRight() {
        if (caretPos < text.length && (mask == null || 
                mask.displayLength() == 0 || caretPos < mask.displayLength())) {
            ++ caretPos;
        }
        lastKeyTime = 0;
    }

    private void deleteChar() {
        if (isEditable()) {
            lastKeyTime = 0;
            edited = true;
            // Builds a buffer one shorter without the character before the caret: with "abc" and
            // the caret at 2, "a" is copied, then "c" lands at index 1, giving "ac" with the caret
            // at 1. At caret 0 nothing is removed, but edited is still set.
            if (text.length > 0 && caretPos > 0) {
                char[] buf = new char[text.length - 1];
                System.arraycopy(text, 0, buf, 0, caretPos - 1);
                if (caretPos <= buf.length) {
                    System.arraycopy(
                        text, caretPos, buf, caretPos - 1, 
                        buf.length - caretPos + 1);
                }
                text = buf;
                --caretPos;
            }
            relayout();
            repaint();
        }
    }
    
    private void toggleCase() {
        upperCase = !upperCase;
        cycling = true;
        lastKeyTime = 0;
    }
    
    private void insertKey(KeyCycle entry, int keyCode) {
        if (isEditable()) {
            long now = System.currentTimeMillis();
            boolean multipress = isMultiTapActive(now);
            // Once the text fills the mask, a new character is refused, but a repeat press inside
            // the window may still cycle the last one, since that does not lengthen the text.
            if (multipress || mask == null || mask.displayLength() == 0 || 
                    text.length < mask.displayLength()) {
    
                // update the key-press buffer
    
                if (multipress && (keyPresses.length <= 0 || 
                        keyPresses[keyPresses.length - 1] == keyCode)) {
                    // The same key inside the window extends the press count. A different key or
                    // an expired window starts a new count of one, and a pending case toggle then
                    // applies to the new character.
                    int[] buf = new int[keyPresses.length + 1];
                    System.arraycopy(keyPresses, 0, buf, 0, keyPresses.length);
                    buf[buf.length - 1] = keyCode;
                    keyPresses = buf;
                } else {
                    keyPresses = new int[]{ keyCode };
                    upperCase = cycling;
                    cycling = false;
                }
    
                // update the text buffer
    
                if (keyPresses.length == 1) {
                    // Only the first press of a sequence opens a slot at the caret; later presses
                    // overwrite the character just before it. Three quick presses of one key
                    // therefore store cycle entries 0, 1 and 2 in turn and leave one character.
                    char[] buf = new char[text.length + 1];
                    System.arraycopy(text, 0, buf, 0, caretPos);
                    if (caretPos < text.length) {
                        System.arraycopy(
                            text, caretPos, buf, caretPos + 1, 
                            text.length - caretPos);
                    }
                    text = buf;
                    ++ caretPos;
                }        
                text[caretPos - 1] = entry.getChar(keyPresses.length - 1, upperCase);
                
                // set the click time to zero for keys which do not
                // take part in multi-tap
                
                if (entry.isSingleTap()) {
                    // Single-tap keys end the sequence at once and mark the edit, so the next tick
                    // reports it; multi-tap keys start the window, and the report follows once it
                    // lapses.
                    lastKeyTime = 0;
                    edited = true;
                } else {
                    lastKeyTime = now;
                }
                relayout();
                repaint();
            }
        }
    }
    
    /** The caret goes to the end of the text when the focus comes in, as on a phone's text field. */
    public void selectEdge(int direction) {
        super.selectEdge(direction);
        caretPos = text.length;
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        this.text = text.toCharArray();
        lastKeyTime = 0;
        // A selected field puts the caret after the text; otherwise it goes to the start. Emptying
        // the key presses ends any tap sequence.
        if (isSelected()) {
            caretPos = this.text.length;
        } else {
            caretPos = 0;
        }
        keyPresses = new int[0];
        relayout();
        repaint();
    }

    public final String getText() {
        String result;
        result = new String(text);
        return result;
    }

    public final String getDisplayText() {
        String result = "";
        
        // Modes 128 and 32 always, and 64 while not selected, show asterisks; other modes show the
        // text, formatted by the mask if there is one.
        if (mode != 128 && mode != 32 && (
                mode != 64 || isSelected())) {
            if (mask != null) {
                result = mask.format(getText());
            } else {
                result = getText();
            }
        } else {
            // While a tap sequence runs, the last character stays visible: "ab" shows as "*b"
            // then, and as "**" once 750 ms have passed.
            int fixed = isMultiTapActive(System.currentTimeMillis()) ? 
                    text.length - 1 : text.length;
            
            for (int i = 0; i < fixed; ++i) {
                result += "*";
            }
            if (fixed < text.length && text.length > 0) {
                result += text[text.length - 1];
            }
        }
        return result;
    }
    
    /**
     * Registers the field for time callbacks, used for the cursor 
     * animation, when it is shown and can take focus.
     */
    
    public final void onShow(int state) {
        super.onShow(state);
        // Locked fields are not registered, so they get no cursor blink or tap-end notices.
        if (canFocus() && !isInputLocked()) {
            caretPos = text.length;
            GekkoMIDlet.getCurrentScreen().addAnimation(this);
        }
    }

    public final void onHide() {
        super.onHide();
        GekkoMIDlet.getCurrentScreen().removeAnimation(this);
        // Hiding resets the caret, cursor and tap state, so none of it carries over to the next
        // show.
        caretPos = 0;
        focused = false;
        lastKeyTime = 0;
    }

    public final long nextTime() {
        long now = System.currentTimeMillis();
        boolean drawn = isFocused();
        boolean multiTap = isMultiTapActive(now);

        // if the user has stopped tapping the key, notify the subclass
        
        if (!multiTap && multiTap != edited) {
            // edited holds the previous tick's multi-tap state, or true after a delete or
            // single-tap key; a change from that to no active tap fires onTextChanged once.
            onTextChanged();
        }
        edited = multiTap;
        
        // The cursor shows for the first 650 ms of each clock second and stays hidden during a tap
        // sequence. A repaint is requested only when its visibility changes, and the next tick
        // falls 100 ms later.
        boolean showCursor = (isEditable() && (now % 1000) < 650) && 
            !multiTap;
        
        setFocused(showCursor);
        if (drawn != isFocused()) {
            GekkoMIDlet.repaintCurrent();
        }
        return now + 100;
    }

    protected void onTextChanged() {
    }

    protected final boolean isMultiTapActive(long time) {
        if ((time - lastKeyTime) < 750) {
            return true;
        }
        return false;
    }

    public final void setFocused(boolean hasFocus) {
        this.focused = hasFocus;
    }

    public final boolean isFocused() {
        return this.focused;
    }

    public final int getCaretPosition() {
        int pos = caretPos;
        // With a mask, the raw caret index is mapped to its place in the formatted text, past the
        // separators.
        if (mask != null) {
            pos = mask.displayIndexOf(caretPos, getText());
        }
        return pos;
    }

    protected final void openTextBox() {
        
        // create a new TextBox
        
        textBox = new TextBox(title, getText(), maxLength, 0);
        textBox.setConstraints(constraints);
        textBox.addCommand(new Command(backLabel, Command.BACK, 1));
        textBox.addCommand(new Command(okLabel, Command.OK, 1));
        // OK replaces the text, puts the caret at its end and reports the change; Back leaves the
        // text as it was. Both return to the current screen and invalidate the parent.
        textBox.setCommandListener(new CommandListener() {
            private final EditableField owner;
            
            {
                this.owner = EditableField.this;
            }

            public final void commandAction(Command command, Displayable displayable) {
                if (command.getCommandType() == Command.OK) {
                    owner.setText(owner.textBox != null ? 
                        owner.textBox.getString() : "");
                    owner.caretPos = owner.getText().length();
                    owner.onTextChanged();
                }
                Display.getDisplay(Panel.midlet).setCurrent(
                    GekkoMIDlet.getCurrentScreen());
                Panel.midlet.updateScreen();
                owner.parent.invalidate();
            }
        });
        Display.getDisplay(Panel.midlet).setCurrent(textBox);
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public final boolean isEditable() {
        return this.editable;
    }

    /**
     * Both the current and the default labels change, so reset keeps these labels.
     */
    public final void setButtonLabels(String back, String ok) {
        defaultBack = backLabel = back;
        defaultOk = okLabel = ok;
    }
}
