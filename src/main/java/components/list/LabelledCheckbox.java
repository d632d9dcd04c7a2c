/*
 * A list row that pairs a RadioItem toggle with a text label, plus an optional hidden text value
 * returned by getText. isChecked and setChecked reach the toggle at index 0, so the item order set
 * in the constructor must stay fixed.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.ListRow;
import com.veltenia.components.list.RadioItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Graphics;

public final class LabelledCheckbox extends ListRow {
	private String text;
	
	public LabelledCheckbox(String text, String label, int group){
		super();
		this.text = text;
		this.items = new ListItem[] {
				new RadioItem(0),
                new TextItem(label),
		};
		// Replaces only the label's left padding, setting it to half the default font height to
		// space the text from the toggle, and keeps its top, bottom and right padding.
		this.items[1].setPadding(items[1].getPadding(Graphics.TOP), items[1].getPadding(Graphics.BOTTOM), Styles.defaultStyle.getFontHeight()/2, items[1].getPadding(Graphics.RIGHT));
		this.setGroup(group);
		this.setMargins(0, 0, GekkoMIDlet.getLeftMargin(), GekkoMIDlet.getLeftMargin());
        this.setPadding(0, 0, GekkoMIDlet.getLeftMargin()/2, GekkoMIDlet.getLeftMargin()/2);
	}

	
	public LabelledCheckbox(String label) {
		// Label-only form: with no text value, getText returns null, and the row goes in group 0.
		this(null, label, 0);
	}
	
	
	public boolean isChecked(){
		return ((RadioItem)items[0]).isSelected();
	}

	public void setChecked(boolean checked){
		((RadioItem)items[0]).setSelected(checked);
	}
	
	public String getText(){
		return text;
	}

	/**
	 * Left empty, so nothing is painted here for the row's box.
	 */
	public void paintBox(Graphics g, int x, int y, int width, int height) {
	}
	
	
}
