/*
 * One row of a ScrollableList, holding its cells, margins, padding, height limits, a group number
 * and a selection offset. The owning list calls setOwner, then layoutChildren with a width array
 * it shares among rows of the same group, setPosition to stack the row, and paintBox and paint to
 * draw it. Focus, blur and activation are passed on to the cells, and isActive decides whether the
 * row and its cells are drawn highlighted.
 */
package com.veltenia.components.list;

import com.veltenia.graphics.Clip;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GameView;

import javax.microedition.lcdui.Graphics;

/**
 * Denne representerer og styrer en cell i en
 * ScrollableList
 * 
 * Det fungerer best å ha først den som gir fra
 * seg plass når den blir komprimert, deretter
 * den som får skaffet seg plass (automatisk alignment)
 * 
 * @see ListItem
 */
public class ListRow {

	protected int marginTop, marginBottom, marginLeft, marginRight, paddingTop, paddingBottom, paddingLeft, paddingRight;
	private boolean selectable = true;
	private int maxHeight = -1;
	private int minHeight = -1;
	protected int group = 0;
	/**
	 * Cells in left-to-right order; sizes has one more slot than there are cells.
	 */
	protected ListItem[] items;
	/**
	 * Column widths, one per cell plus a last slot for leftover width (negative when the row
	 * overflows); the same array object can be shared with other rows of the group.
	 */
	private int[] sizes;
	public ScrollableList owner;
	private int lastIndex;
	private Style theme;
	/**
	 * 9999 keeps the selection offset in paintItems away from every cell until setSelectedIndex is
	 * called.
	 */
	protected int selectedIndex = 9999;
	protected int selectionSpan = 0;
	private int position;
	
	public final void setSelectedIndex(int col) {
		selectedIndex = col;
	}
	
	public final void setSelectionSpan(int span) {
		selectionSpan = span;
	}
	
	public ListRow() {}
	
	public ListRow(ListItem[] items) {
		this.items = items;
	}
	
	/**
	 * Activates each non-null cell and then clears the owner's parent, so an owner with a parent
	 * must be set.
	 */
	public void activate() {
		for(int i = 0; i < items.length; i++) {
			if(items[i] != null) {
				items[i].activate();
			}
		}
		
		owner.parent.clear();
	}

	public void paint(ScrollableList owner, Graphics g, int x, int y, int w, int h, int index) {
		// The clip height is the row's content height rather than h.
		Clip.apply(g, x, y, w, getContentHeight());
		paintItems(g, x, y, h, index);
		Clip.restore(g);
	}
	
	private void paintItems(Graphics g, int x, int y, int h, int index){
		
		if (items == null || sizes == null) {
			return;
		}
		
		for(int i = 0; i < items.length; i++){
			
			int w = sizes[i];
			
			// When there is leftover width, half of it is inserted before the selected cell and
			// half again before the cell selectionSpan columns later. Example: leftover 40,
			// selectedIndex 1, span 1: cell 1 starts 20 later and cell 2 a further 20 later.
			if(sizes[lastIndex] > 0) {
				int halfPad = (sizes[lastIndex] / 2);
				
				if (selectedIndex == i) {
					x += halfPad;
				}
				
				if(selectedIndex + selectionSpan == i) {
					x += halfPad;
				}
			}
			
			// Cells are drawn active only when the row is active and input is enabled for the game
			// view.
			items[i].draw(this, g, isActive() && GameView.inputEnabled, x, w, y, h, index);			
			x += w;
		}
	}

	public int getTotalHeight() {
		return getContentHeight() + marginTop + marginBottom + paddingTop + paddingBottom;
	}

	/**
	 * Before layout a positive minHeight is returned without asking the cells. Otherwise the
	 * tallest cell's total height is used, raised to minHeight and capped by maxHeight when they
	 * are not -1; with no cells and no limits this is -1.
	 */
	public int getContentHeight() {
		int height;
		if(minHeight > 0 && sizes == null) return minHeight;
		
		height = -1;
		
		for(int i = 0; i < items.length; i++){
			height = Math.max(height, items[i].getTotalHeight());
		}
		
		if(minHeight != -1) {
			height = Math.max(minHeight, height);
		}
		
		if(maxHeight != -1) {
			height = Math.min(maxHeight, height);
		}
		
		return height;
	}

	/**
	 * Fill and border colours come from the theme's active or inactive set; a colour value of 0
	 * skips that step.
	 */
	public void paintBox(Graphics g, int x, int y, int w, int h) {
		
		if(isActive()) {
 
			if(getTheme().getFillColor(true) != 0) {
				g.setColor(getTheme().getFillColor(true));
				g.fillRect(x, y, w, h);
			}
			
			if(getTheme().getBarColor(true) != 0) {
				g.setColor(getTheme().getBarColor(true));
				g.drawRect(x, y, w - 1, h - 1);
			}
		} else {
			
			if(getTheme().getFillColor(false) != 0) {
				g.setColor(getTheme().getFillColor(false));
				g.fillRect(x, y, w, h);
			}
			
			if(getTheme().getBarColor(false) != 0) {
				g.setColor(getTheme().getBarColor(false));
				g.drawRect(x, y, w - 1, h - 1);
			}
		}
	}

	public final void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	/**
	 * Also points every cell back to this row, which RadioItem.activate needs to reach the list.
	 */
	protected final void setOwner(ScrollableList sm) {
		this.owner = sm;
		
		for(int i = 0; i < items.length; i++){
			items[i].setRow(this);
		}
	}
	
	public int getPadding(int side) {
		
		switch(side) {
		
		case Graphics.LEFT:
			return paddingLeft;
		case Graphics.RIGHT:
			return paddingRight;
		case Graphics.TOP:
			return paddingTop;
		case Graphics.BOTTOM:
			return paddingBottom;
		}
		
		return 0;
	}
	
	public final void setSidePadding(int side, int size) {
		switch(side) {
		
		case Graphics.LEFT:
			paddingLeft = size;
			break;
		case Graphics.RIGHT:
			paddingRight = size;
			break;
		case Graphics.TOP:
			paddingTop = size;
			break;
		case Graphics.BOTTOM:
			paddingBottom = size;
			break;
		}
	}
	
	public final void setPadding(int top, int bottom, int left, int right) {
		paddingTop = top;
		paddingBottom = bottom;
		paddingLeft = left;
		paddingRight = right;
	}
	
	/**
	 * Space is the list width minus this row's horizontal padding and margins and the parent's
	 * padding. Cells are measured in priority order; each keeps at least its measured width, is
	 * clamped to the space still left, and that amount is taken from space. Because the array may
	 * be shared within a group, a cell that needs more width widens that column for every row
	 * holding the array.
	 */
	public final void layoutChildren(int width, int[] sizes) {
		this.sizes = sizes;
		lastIndex = this.sizes.length - 1;
		int space = width - paddingLeft - paddingRight - marginLeft - marginRight - owner.parent.getPadding();
		
		int[] indices = sortByPriority();
		
		for(int i = 0; i < items.length; i++) {
			items[indices[i]].setRow(this);
			int minimum = items[indices[i]].measure(this, space);
			
			if(minimum > this.sizes[indices[i]]) {
				this.sizes[indices[i]] = minimum;
			}
			
			if(space - this.sizes[indices[i]] < 0) {
				this.sizes[indices[i]] = space;
			}
			
			space -= this.sizes[indices[i]];
		}
		
		// Leftover width lands in the last slot, where paintItems uses it for the selection
		// offset.
		this.sizes[lastIndex] = space;
		shrinkColumns(indices, space);
	}

	/**
	 * Insertion sort of cell indices by falling priority; the strict comparison keeps equal
	 * priorities in their original order.
	 */
	private int[] sortByPriority() {
		int[] res = new int[items.length];
		
		for(int i = 0; i < res.length; i++) {
			res[i] = i;
		}
		
		for (int i = 1; i < res.length; i++) {
			int temp = res[i];
			int j = i;
			
			for(; j > 0 && items[temp].getPriority() > items[res[j - 1]].getPriority(); j--) {
				res[j] = res[j - 1];
			}
			
			res[j] = temp;
		}
		
		return res;
	}

	/**
	 * Acts only on negative space: the overflow is taken from cells in reverse priority order,
	 * lowest first, zeroing or shortening each until it is absorbed, and any remainder is stored
	 * negative in the last slot. Example: overflow 30, lowest-priority widths 10 then 50: the
	 * first becomes 0 and the second 30.
	 */
	private void shrinkColumns(int[] order, int space) {
		
		if(space < 0) {
			int rest = -space;
			
			for(int j = order.length - 1; j >= 0; j--) {
				
				if(sizes[order[j]] > 0) {
					
					if(sizes[order[j]] > rest) {
						sizes[order[j]] -= rest;
						rest = 0;
						j = -1;
					} else {
						rest -= sizes[order[j]];
						sizes[order[j]] = 0;					
					}
				}
			}
			
			sizes[lastIndex] = -rest;
		}
	}

	public final void setMargins(int top, int bottom, int left, int right) {
		marginTop = top;
		marginBottom = bottom;
		marginLeft = left;
		marginRight = right;
	}
	
	public int getMargin(int side) {
		switch(side) {
		case Graphics.LEFT:
			return marginLeft;
		case Graphics.RIGHT:
			return marginRight;
		case Graphics.TOP:
			return marginTop;
		case Graphics.BOTTOM:
			return marginBottom;
		}
		
		return 0;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public final void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public final void setMaxHeight(int height) {
		maxHeight = height;
	}

	public final int getGroup() {
		return group;
	}

	public final void setGroup(int type) {
		group = type;
	}

	protected final int getPosition() {
		return position;
	}

	protected final void setPosition(int top) {
		position = top;
	}

	protected final void blur() {
		if(items != null) {
			for(int i = 0; i < items.length; i++) {
				items[i].onBlur();
			}
		}
	}
	
	protected final void focus() {
		if(items != null) {
			for(int i = 0; i < items.length; i++) {
				items[i].onFocus();
			}
		}
	}

	public final ListItem[] getItems() {
		return items;
	}

	/**
	 * Passes this row's position and total height to the owner so it can scroll.
	 */
	public final void scrollIntoView() {
		owner.onScroll(getPosition(), getTotalHeight());
	}
	
	/**
	 * A row with no owner always counts as active; otherwise it must be the owner's selected,
	 * selectable row, the owner must be shown, and when the owner has a parent, the owner must
	 * hold its focus.
	 */
	public final boolean isActive() {
		
		if(owner == null) {
			return true;
		}
		
		if(owner.getSelectedItem() == this && owner.isShown() && isSelectable() && (owner.parent == null || owner.parent.getFocused() == owner)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Without its own theme it uses the owner's style, so an owner must be set.
	 */
	public Style getTheme() {
		
		if(theme != null) {
			return theme;
		}
		
		return owner.getStyle();
	}
}
