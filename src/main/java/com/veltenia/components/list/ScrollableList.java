/*
 * A vertically scrolling list component built from ListRow objects. setItems and insertItem attach
 * rows and lay them out, rows with the same group number sharing one column-width array in
 * layoutCache; paint lays them out again, skips rows above the parent's visible top and stops
 * after its bottom. Key and pointer input move a selected index over selectable rows, blurring the
 * old row and focusing the new one, scrolling the parent in steps bounded by speed, and handing
 * focus to the parent when no selectable row is left that way. Layout and key handling need a
 * parent.
 */
package com.veltenia.components.list;

import com.veltenia.components.Component;
import com.veltenia.graphics.Decorator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * En møkk-list, men fungerer bra
 * 
 * @see ListRow
 * @see ListItem
 */
public class ScrollableList extends Component {
	
	private int speed;
	private int selectedIndex;
	protected ListRow[] items;
	/**
	 * One width array per distinct group, built again on every layoutItems call.
	 */
	private int[][] layoutCache;
	/**
	 * Number of selectable rows, recounted by setItems and raised by insertItem.
	 */
	private int selectableCount = 0;
	/**
	 * Set by onShow and cleared by onHide; setSelectedIndex focuses the new row only while it is
	 * set.
	 */
	private boolean active;

	public ScrollableList() {
		reset();
	}
	
	/**
	 * Drops rows and cached widths, puts selection back on index 0 and reads speed again; ready is
	 * set so hasSelectableItem can report true once rows exist.
	 */
	public final void reset() {
		super.reset();
		ready = true;
		
		if(layoutCache != null) {
			for(int i = 0; i < layoutCache.length; i++) {

				if(layoutCache[i] != null) {
					layoutCache[i] = null;
				}
			}
		}
		
		layoutCache = null;
		items = null;
		selectedIndex = 0;
		speed = getSpeed();
		active = false;
	}

	public final void onHide() {
		super.onHide();
		
		if(items != null) {
			for(int i = 0; i < items.length; i++) {
				items[i].blur();
			}
		}
		
		active = false;
	}

	public final void onShow() {
		super.onShow();
		
		if(items != null) {
			if(isShown() && selectedIndex >= 0 && selectedIndex < items.length) {
				items[selectedIndex].focus();
			}
		}
		
		active = true;
	}

	/**
	 * Paint callback
	 */
	public final void paint(Graphics g, int x, int y, int w, int h) {
		// Layout runs on every paint so row widths follow the current view width.
		layoutItems();
		int height = y;
		
		if(items == null || items.length == 0) {
			return;
		}
		
		int start = 0;
		// Finds the first row whose bottom reaches the parent's top minus its top inset; rows
		// wholly above are skipped and their heights added to the running y.
		for (start = 0; start < items.length; start++) {

			if(items[start] != null) {

				if(height + items[start].getTotalHeight() < parent.getTop() - parent.getInset(Graphics.TOP)) {
					height += items[start].getTotalHeight();
				} else {
					break;
				}
			}
		}
		
		for (int i = start; i < items.length; i++) {
			// paintBox gets the rectangle inside the row's margins; paint gets the rectangle
			// inside margins and padding.
			items[i].paintBox(g, x + items[i].getMargin(Graphics.LEFT), height + items[i].getMargin(Graphics.TOP), getViewWidth() - (items[i].getMargin(Graphics.LEFT) + items[i].getMargin(Graphics.RIGHT)), items[i].getTotalHeight() - (items[i].getMargin(Graphics.TOP) + items[i].getMargin(Graphics.BOTTOM)));
			
			items[i].paint(this, g, x + items[i].getPadding(Graphics.LEFT) + items[i].getMargin(Graphics.LEFT), height + items[i].getPadding(Graphics.TOP) + items[i].getMargin(Graphics.TOP), getViewWidth() - (items[i].getMargin(Graphics.LEFT) + items[i].getMargin(Graphics.RIGHT) + items[i].getPadding(Graphics.LEFT) + items[i].getPadding(Graphics.RIGHT)), items[i].getTotalHeight() - (items[i].getMargin(Graphics.TOP) + items[i].getMargin(Graphics.BOTTOM) + items[i].getPadding(Graphics.TOP) + items[i].getPadding(Graphics.BOTTOM)), i);
			
			height += items[i].getTotalHeight();
			
			// Stops once the running y passes the parent's bottom plus its bottom inset; the row
			// that crosses it is still drawn.
			if(height > parent.getBottom() + parent.getInset(Graphics.BOTTOM)) {
				break;
			}
		}
	}
	
	/**
	 * False with no selectable row. For DOWN it is false only when the first row's bottom, shifted
	 * by the scroll offset, lies below the parent's bottom and that row is shorter than the
	 * parent; for any other direction it is true when scroll offset plus content offset minus the
	 * last row's height is at or below the parent's top.
	 */
	public final boolean canMove(int direction){
		if(!hasSelectableItem()) {
			return false;
		}
		
		if(direction == Canvas.DOWN){
			if(getScrollOffset() + getItem(0).getTotalHeight() > parent.getBottom() && getItem(0).getTotalHeight() < parent.getSize()) {
				return false;
			}
			
			return true;
		} else {
			if(getScrollOffset() + getContentOffset() - getItem(getItemCount() - 1).getTotalHeight() >= parent.getTop()) {
				return true;
			}
		}
		
		return false;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Needs rows to be set and selectedIndex to be within them.
	 */
	public final ListRow getSelectedItem(){
		return items[selectedIndex];
	}

	public final void paintBackground(Graphics g, int x, int y, int w, int h, Decorator decorator) {}

	public final void paintForeground(Graphics g, int x, int y, int w, int h, Decorator decorator) {}

	public void handleKey(int keyCode, int key) {
		
		if(shouldDelegate()) {
			super.handleKey(keyCode, key);
			return;
		}
		
		if(key == Canvas.DOWN) {
			// DOWN: when the bottom of the next selectable row, or the content end, is inside the
			// parent, that row is selected; with none left the list blurs and asks the parent to
			// move focus down. Whatever of the target lies below the parent's bottom is then
			// scrolled through scrollBy.
			int offset = getScrollOffset() + getNextOffset();
			
			if(offset <= parent.getBottom()) {
				int selectIndex = findNextSelectable();
				
				if(selectIndex == -1) {
					blurSelected();
					parent.moveFocus(Canvas.DOWN);
					return;
				}
				
				setSelectedIndex(selectIndex);
				offset = getScrollOffset() + getNextOffset();
			} 
			
			int diff = offset - parent.getBottom();
			
			if(diff > 0) {
				scrollBy(diff);
			}
			
		} else if(key == Canvas.UP) {
			// UP mirrors DOWN, using the previous selectable row's top position and the parent's
			// top.
			int offset = getScrollOffset() + getPreviousItemHeight();
			
			if(offset >= parent.getTop()) {
				int selectIndex = findPrevSelectable();
				
				if(selectIndex == -1) {
					blurSelected();
					parent.moveFocus(Canvas.UP);
					return;
				}
				
				setSelectedIndex(selectIndex);
				offset = getScrollOffset() + getPreviousItemHeight();
			}
			
			int diff  = offset - parent.getTop();
			
			if(diff < 0) {
				scrollBy(diff);
			}
		} else if(key == -Canvas.DOWN || (key == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)) {
			if (selectedIndex < items.length) {
				items[selectedIndex].activate();
			}
		}
	}
	
	/**
	 * The index is not checked here; selectIndex and selectAt check it before calling.
	 */
	protected final void setSelectedIndex(int index) {
		blurSelected();
		selectedIndex = index;
		
		if(active && items != null) {
			items[selectedIndex].focus();
		}
	}
	
	protected final void blurSelected() {
		if(items != null) {
			if(selectedIndex >= 0 && selectedIndex < items.length) {
				items[selectedIndex].blur();
			}
		}
	}
	
	private void focusSelected() {
		if(items != null) {
			if(selectedIndex >= 0 && selectedIndex < items.length) {
				items[selectedIndex].focus();
			}
		}
	}
	
	/**
	 * Keys go to the superclass handler until the list is laid out, shown, has rows, a parent and
	 * a selectable row.
	 */
	private boolean shouldDelegate() {
		if(!isLaidOut() || !hasSelectableItem() || !isShown() || items == null || parent == null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Posisjonen til forrige valgbare rad, eller 0 om det ikke finnes noen
	 */
	private int getPreviousItemHeight() {
		// The row's position is in content coordinates; handleKey adds the scroll offset.
		int previousIndex = findPrevSelectable();
		if(previousIndex == -1) return 0;
		return items[previousIndex].getPosition();
	}

	/**
	 * Scans from the row before selectedIndex toward the start; -1 when no selectable row lies
	 * that way.
	 */
	protected final int findPrevSelectable() {
		
		for(int i = selectedIndex - 1; i >= 0; i--) {
			if(items[i].isSelectable()) return i;
		}
		
		return -1;
	}
	
	/**
	 * Bottom of the next selectable row in content coordinates, or getContentOffset when there is
	 * none.
	 */
	private int getNextOffset() {
		int next = findNextSelectable();
		if(next == -1) return getContentOffset();
		return items[next].getPosition() + items[next].getTotalHeight();
	}

	/**
	 * Scans from the row after selectedIndex toward the end; -1 when none is selectable.
	 */
	protected final int findNextSelectable() {
		
		for(int i = selectedIndex + 1; i < items.length; i++) {
			if(items[i].isSelectable()) return i;
		}
		
		return -1;
	}
	
	/**
	 * Sum of row total heights; 0 before layout or with no rows.
	 */
	public final int getContentHeight() {
		
		if(!isLaidOut()) {
			return 0;
		}
		
		if(items == null) {
			return 0;
		}
		
		int height = 0;
		
		for(int i = 0; i < items.length; i++) {
			if(items[i] != null) {
				height += items[i].getTotalHeight();
			}
		}
		
		return height;
	}

	public void deselect() {
		blurSelected();
	}

	/**
	 * Always false while ready is not set.
	 */
	public final boolean hasSelectableItem() {
		
		if(!ready) return false;
		boolean found = false;
		
		if(items != null) {
		
			for(int i = 0; !found && i < items.length; i++) {
				
				if(items[i] != null) {
					
					if(items[i].isSelectable()) {
						found = true;
					}
				}
			}
		}
		
		return found;
	}
	
	/**
	 * DOWN selects the first row and any other direction the last, each only if selectable; the
	 * selected row is focused either way.
	 */
	public void selectEdge(int direction) {
		
		if(items != null) {
			
			if(direction == Canvas.DOWN) {
				selectIndex(0);
			} else {
				selectIndex(getItemCount() - 1);
			}
		}
		
		focusSelected();
	}

	/**
	 * Turns the pointer y into a row index by taking row heights off the distance below the scroll
	 * offset and top padding. Example: rows 20 high and a distance of 45 go 25, 5, -15, giving row
	 * 2. A distance of 0 or less gives -1; one past all rows gives the row count. Touching the
	 * selected row again activates it; otherwise a selectable row becomes selected.
	 */
	public final void selectAt(int mx, int my) {
		if (items == null) {
			return;
		}
		
		if(items.length == 0) return;

		int index = -1;
		int totalHeight = my - (getScrollOffset() + getPadding(Graphics.TOP));
		
		while(totalHeight > 0) {
			index++;
			
			if(index >= items.length) {
				totalHeight = 0;
			} else {
				totalHeight -= items[index].getTotalHeight();
			}
		}
		
		System.out.println("SELECTED: " + selectedIndex + ":" + index);
		
		if(selectedIndex == index) {
			items[selectedIndex].activate();
			return;
		}
		
		if (index < items.length && index >= 0 && items[index].isSelectable()) {
			setSelectedIndex(index);
		}
	}

	/**
	 * Scrolls up when the selected row's top is above the parent's top, otherwise down when its
	 * bottom is below the parent's bottom, each through scrollBy's bounded step.
	 */
	private void scrollToSelected() {
		int height = getScrollOffset() + items[selectedIndex].getPosition();
		int bottom = height + items[selectedIndex].getTotalHeight();
		
		if (height < parent.getTop()) {
			scrollBy(height - parent.getTop());
		} else if (bottom > parent.getBottom()) {
			scrollBy(bottom - parent.getBottom());
		}
	}

	/**
	 * Rows are attached before layout so they can reach this list; selection goes to row 0 whether
	 * or not it is selectable.
	 */
	public final void setItems(ListRow[] items) {
		this.items = items;
		attachItems();
		layoutItems();
		
		if(this.items != null) {
			
			if(this.items.length > 0) {
				setSelectedIndex(0);
			}
		}
		
		countSelectable();
	}
	
	private void countSelectable() {
		selectableCount = 0;
		
		if(items != null) {
			
			for(int i = 0; i < items.length; i++) {

				if(items[i] != null) {

					if(items[i].isSelectable()) {
						selectableCount++;
					}
				}
			}
		}
	}
	
	private void attachItems() {
		if(items != null) {
			
			if(items.length > 0) {
				
				for(int i = 0; i < items.length; i++) {
					items[i].setOwner(this);
				}
			}
		}
	}
	
	/**
	 * index is clamped to 0..length, and a selection at or after it moves down one so it stays on
	 * the same row. Inserting into a list with no array ignores index and leaves selection alone.
	 */
	public final void insertItem(ListRow item, int index) {
		
		if(items == null) {
			items = new ListRow[1];
			items[0] = item;
			attachItems();
			layoutItems();
		} else {
			item.setOwner(this);
			if(index < 0) {
				index = 0;
			}
			
			if(index > items.length) {
				index = items.length;
			}
			
			ListRow[] newItems = new ListRow[items.length + 1];
			
			if(index != 0) {
				System.arraycopy(items, 0, newItems, 0, index);
			}
			
			newItems[index] = item;
			
			if(index != items.length) {
				System.arraycopy(items, index, newItems, index + 1, items.length - index);
			}
			
			if(index <= selectedIndex && selectedIndex < items.length) {
				selectedIndex++;
			}
			
			items = null;
			items = newItems;
			
			if(item.isSelectable()) selectableCount++;
			
			attachItems();
			layoutItems();
		}
	}
	
	public final ListRow getItem(int index) {
		if(items == null) {
			return null;
		}
		
		if(index < 0 || index >= items.length) {
			return null;
		}
		
		return items[index];
	}
	
	public final ListRow[] getItems(){
		return items;
	}

	/**
	 * Returns early with no rows or no parent. Each group's width array is created at the length
	 * of the first row seen in it; rows are stacked by setPosition in array order.
	 */
	public final void layoutItems() {
		
		if(items == null) {
			return;
		}
		
		if (items.length == 0) return;
		int[] groups = distinctGroups();
		
		if (parent == null) {
			return;
		}
		
		layoutCache = new int[groups.length][];
		int position = 0;
		
		for (int i = 0; i < items.length; i++) {
			
			for(int grp = 0; grp < groups.length; grp++) {
				
				if(items[i].getGroup() != groups[grp]) continue;
				
				if(layoutCache[grp] == null) {
					layoutCache[grp] = new int[items[i].getItems().length + 1];
				}
				
				// rows of a group share column widths; a row with another number of cells lays out alone
				items[i].layoutChildren(getViewWidth(), layoutCache[grp].length == items[i].getItems().length + 1
						? layoutCache[grp] : new int[items[i].getItems().length + 1]);
				break;
			}
			
			items[i].setPosition(position);
			position += items[i].getTotalHeight();
		}
	}

	/**
	 * Group numbers in first-seen order; groups 2, 0, 2, 5 give [2, 0, 5].
	 */
	private int[] distinctGroups() {
		int[] types = new int[items.length];
		
		for(int i = 0; i < types.length; i++) {
			types[i] = -1;
		}
		
		int len = 0;
		
		for (int i = 0; i < items.length; i++) {
			int grp = items[i].getGroup();
			boolean found = false;
			
			for(int j = 0; !found && j < types.length; j++) {
				
				if(grp == types[j]) {
					found = true;
				}
				
				if(!found && j >= len) {
					found = true;
					len = j + 1;
					types[j] = grp;					
				}
			}
		}
		
		int[] result = new int[len];
		System.arraycopy(types, 0, result, 0, len);
		
		return result;
	}

	public final void selectIndex(int index){
		if (items != null){
			if(index >= 0 && index < items.length && items[index].isSelectable()) {
				setSelectedIndex(index);
				scrollToSelected();
			}
		}
	}
	
	/**
	 * Scrolls by delta when its size is below 1.5 times speed, otherwise by speed in delta's
	 * direction. With speed 10: 12 scrolls 12, 40 scrolls 10, -20 scrolls -10.
	 */
	private void scrollBy(int delta) {
		
		if(delta >= 0) {
			
			if(delta < (speed * 150) / 100) {
				parent.scroll(delta);	
			} else {
				parent.scroll(speed);
			}
		} else {
			
			if(delta > -(speed * 150) / 100) {
				parent.scroll(delta);
			} else {
				parent.scroll(-speed);
			}
		}
	}

	public final void onScroll(int y, int height) {
		parent.scrollTo(height);
	}

	public final int getItemCount() {
		if(items != null) return items.length;
		return 0;
	}
}
