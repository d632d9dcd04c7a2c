/*
 * A list row whose theme can be replaced for every instance: a non-null static defaultStyle wins
 * over the inherited theme unless a subclass overrides getTheme again.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.ListRow;
import com.veltenia.graphics.Style;

public class BaseItem extends ListRow {
	public static Style defaultStyle;

	public BaseItem() {
		super();
	}

	public BaseItem(ListItem[] items) {
		super(items);
	}

	public Style getTheme() {
		return defaultStyle != null ? defaultStyle : super.getTheme();
	}
}
