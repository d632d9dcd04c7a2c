/*
 * A row of text that cannot be selected; the two-argument form gives the row its own Style with
 * both fill colours set to one colour.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;

public final class LabelItem extends BaseItem {
	private Style style;

	public LabelItem(String html) {
		super(new ListItem[] { new TextItem(html) });
		this.setSelectable(false);
		this.setPadding(5, 5, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}

	/** A label on a background of the colour. */
	public LabelItem(String html, int color) {
		this(html);
		// style is still null at this point, so super.getTheme() gives the base theme
		// (defaultStyle if it is set), and that seeds the new Style.
		style = new Style(super.getTheme());
		style.setFillColor(color, color);
	}

	public Style getTheme() {
		return style != null ? style : super.getTheme();
	}
}
