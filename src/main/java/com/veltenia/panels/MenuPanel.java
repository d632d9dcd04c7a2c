package com.veltenia.panels;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.veltenia.components.ContentItem;
import com.veltenia.components.ItemPanel;
import com.veltenia.components.TextInputItem;
import com.veltenia.components.list.ListRow;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.Labels;
import com.veltenia.midlet.PanelCommand;

/**
 * A list shown over the current panel. As "gekkoMenuPanel" it is the options
 * menu of the panel underneath (data: {PanelCommand[], title, menuData}) and
 * runs the chosen command on that panel. As "comboBoxListPanel" it is the
 * drop-down list of a combo box (ItemPanel): a text row mirroring the field,
 * then the rows.
 */
public class MenuPanel extends Panel {

	/** The combo box whose list is shown; the list's text row mirrors its text field. */
	public ItemPanel owner;

	private final Vector rows = new Vector();
	private PanelCommand[] commands;
	private ContentItem textRow;
	private ScrollableList list;

	public MenuPanel(GekkoMIDlet midlet) {
		super(midlet);
		setEntries(new String[] {"gekkoMenuPanel"});
	}

	public MenuPanel(GekkoMIDlet midlet, Style listStyle, Style rowStyle) {
		super(midlet);
		setEntries(new String[] {"comboBoxListPanel"});
		textRow = (ContentItem) createComponent(ContentItem.class, rowStyle);
		list = (ScrollableList) createComponent(ScrollableList.class, listStyle);
		setFlags(Graphics.TOP);
	}

	public void onShow(String name, Object value, Object data) {
		super.onShow(name, value, data);
		okLabel = Labels.okText;
		cancelLabel = Labels.cancelText;
		if (list != null) {
			textRow.setText(owner.getText());
			setFocus(textRow);
			updateLabels();
		} else if (data != null) {
			// data is {PanelCommand[], title, menuData}. A null data keeps the commands and rows
			// of the last show.
			commands = (PanelCommand[]) ((Object[]) data)[0];
			title = (String) ((Object[]) data)[1];
			menuData = ((Object[]) data)[2];
			// Rows are kept between shows: missing rows are created, and rows beyond the commands
			// are emptied and hidden. With 3 rows and 2 commands, row 2 is hidden.
			for (int i = 0; i < Math.max(commands.length, rows.size()); i++) {
				if (i == rows.size()) {
					rows.addElement(createComponent(TextInputItem.class, null));
				}
				((TextInputItem) rows.elementAt(i)).setText(i < commands.length ? commands[i].getLabel() : "");
				((TextInputItem) rows.elementAt(i)).setVisible(i < commands.length);
			}
			setFocus(0);
		}
	}

	/** The options menu is as high as its commands, at the bottom. */
	public int getMaxHeight() {
		if (list != null) {
			return super.getMaxHeight();
		}
		return Math.min(getHeight(), getContentHeight() + getInset(Graphics.TOP) + getInset(Graphics.BOTTOM)
				+ getMargin(Graphics.TOP) + getMargin(Graphics.BOTTOM));
	}

	public void handleKey(int keyCode, int action) {
		// The 5 key can also give FIRE; it is not taken as fire here and goes on to the focused
		// component.
		boolean fire = action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5;
		if (list != null) {
			if (action == -7) {
				owner.onItemActivated();
			} else if (action == -6 || (fire && getFocused() == list)) {
				// Focus and selection are read before goBack, which shows the panel underneath
				// again.
				boolean chosen = getFocused() == list;
				int index = list.getSelectedIndex(); // going back shows the panel again, whose combo box may refill (and reset) the list
				midlet.getGameEngine().goBack();
				if (chosen) {
					owner.onItemSelected(index);
				}
			} else {
				super.handleKey(keyCode, action);
				updateLabels();
			}
		} else if (action == -7) {
			midlet.getGameEngine().goBack();
		} else if (action == -6 || fire) {
			// Row i runs commands[i]. The focus must be on a row; with none, the index is -1 and
			// the lookup throws.
			PanelCommand command = commands[rows.indexOf(getFocused())];
			// Read before goBack; the command runs only once the menu is gone, on the panel that
			// opened it.
			Panel source = overlay;
			midlet.getGameEngine().goBack();
			// Soft key commands are replayed as key presses on that panel.
			if (command.getAction() == -6 || command.getAction() == -7) {
				source.handleKey(command.getAction(), command.getAction());
			} else {
				source.handleCommand(command);
			}
		} else {
			super.handleKey(keyCode, action);
		}
	}

	/** The combo box follows the row in focus; its soft key label follows it. */
	private void updateLabels() {
		// With the text row in focus, the combo box gets -1.
		owner.setSelectedIndex(getFocused() == list ? list.getSelectedIndex() : -1);
		cancelLabel = owner.getActionLabel();
	}

	/** New rows for the combo box list (each combo box's filter thread calls this). */
	public synchronized void setItems(ListRow[] items) {
		list.setItems(items);
		invalidate();
	}

	/** Selects the row of the combo box's state (its selected index). */
	public void applyState(Object state) {
		// A negative index or a non-Integer state leaves the selection as it is.
		if (state instanceof Integer && ((Integer) state).intValue() >= 0) {
			list.selectIndex(((Integer) state).intValue());
		}
	}
}
