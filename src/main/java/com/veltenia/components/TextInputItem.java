/*
 * A component that shows HTML-rendered content, with an optional icon at its top right, and that
 * edits the content in a separate TextBox when usesTextBox is set. In that case, key presses other
 * than Up and Down open the TextBox. The item is its own command listener: OK copies the typed
 * string back into the content, and either command returns to the current screen.
 */
package com.veltenia.components;

import com.veltenia.graphics.TiledImage;
import com.veltenia.html.HtmlRenderer;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.Labels;
import com.veltenia.panels.Panel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class TextInputItem extends Component implements CommandListener {
    public boolean focusable = false;
    public boolean usesTextBox = false;
    private boolean textBoxEnabled = usesTextBox;
    private boolean focusableDefault = focusable;
    private TiledImage defaultIcon = null;
    private TiledImage icon = defaultIcon;
    private int constraints;
    private String title = "";
    private int maxSize = 160;
    private String backLabel;
    private String okLabel;
    private TextBox textBox;
    
    public TextInputItem() {
        reset();
    }
    
    /**
     * Copies focusable into the value canFocus reads, so a change to the public flag takes effect
     * only at the next reset; the icon and button labels are restored too.
     */
    public final void reset() {
        super.reset();
        focusableDefault = this.focusable;
        icon = defaultIcon;
        backLabel = Labels.cancelText;
        okLabel = Labels.okText;
    }
    
    /**
     * With an icon, the text is measured in the width left beside it, and the larger of that
     * measure and the icon's height is returned.
     */
    public final int getContentHeight() {
        if (icon == null) {
            return HtmlRenderer.measure(super.content, 
                    getContentWidth(), 
                    getStyle());
        }
        int textWidth = HtmlRenderer.measure(super.content, 
                getContentWidth() - icon.getTiledWidth(), 
                getStyle());

        return Math.max(textWidth, icon.getTiledHeight());
    }

    public final int getAvailableWidth() {
        // The parent's width, less this item's left and right margins and padding.
        return super.parent.getWidth() -
            (getMargin(Graphics.LEFT) + 
                getMargin(Graphics.RIGHT) + getPadding(Graphics.RIGHT) + 
                getPadding(Graphics.LEFT));
    }
    
    public final void paint(Graphics g, int x, int y, int width, int height) {
        if (icon != null) {
            // The icon is anchored at the right edge, and the text gets the remaining width to its
            // left.
            icon.paint(g, x + width, y, Graphics.RIGHT | Graphics.TOP);
            HtmlRenderer.draw(g, super.content, x, y, 
                    width - icon.getTiledWidth(), 0, 
                    getStyle(), 
                    isSelected());
        } else {
            HtmlRenderer.draw(g, super.content, x, y, width, 0, 
                    getStyle(), 
                    isSelected());
        }
    }

    public final boolean canFocus() {
        // Focus needs visibility plus either the inherited selectable flag or the focusable value
        // taken at reset.
        return (super.selectable || focusableDefault) && super.visible;
    }

    public final void handleKey(int code, int type) {
        if (!usesTextBox || (type == Canvas.UP) || 
                (type == Canvas.DOWN)) {
            super.handleKey(code, type);
        } else {
            textBox = createTextBox(
                title, super.content, maxSize, constraints, backLabel, Command.BACK, 
                    okLabel, Command.OK, this);
            
            Display.getDisplay(Panel.midlet).setCurrent(textBox);
        }
    }
    
    private static TextBox createTextBox(
            String title, String content, int maxSize, int constraints, 
            String back, int backType, String ok, int okType, 
            CommandListener listener)
    {
        TextBox box = new TextBox(title, content, maxSize, constraints);
        Command backCommand = new Command(back, backType, 1);
        box.addCommand(new Command(ok, okType, 1));
        box.addCommand(backCommand);
        box.setCommandListener(listener);
        box.setMaxSize(maxSize);
        
        return box;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK){
            // Only OK changes the content, taking the TextBox's current string; Back discards what
            // was typed.
            super.content = textBox.getString();
        }
        Display.getDisplay(Panel.midlet).setCurrent(
            GekkoMIDlet.getCurrentScreen());
        Panel.midlet.updateScreen();
    }
}
