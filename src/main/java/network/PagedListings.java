package network;

import data.Venue;

import java.util.Vector;

public final class PagedListings 
{
	private static int pageSize = 9;
	private static int mode;//1 - pages are counted from the loaded items
						//any other value - pages are counted from the start index of the first item's group
	private String headline;
	private String subtitle;

	private String line1;
	private String line2;
	private String line3;
	private String line4;
	
	private double latitude;
	private double longitude;
	
	private int rank;
	private int level = 1;
	private int total;
	
	private ResponseListener owner;
	
	private int selected;
	
	private Vector items;
	
	/** Group A Start Index **/
	private int startA = 0;
	/** Group B Start Index **/
	private int startB = 0;
	
	private int count;
	
	private Venue selectedListing;
	
	private boolean loaded = false;
	
	private PagedListings parent = null;
	
	private Venue[] subListings = null;
	
	public PagedListings(){}
	
	public PagedListings(String subtitle, int mode, ResponseListener owner){
		
		this.subtitle = subtitle;
		this.mode = mode;
		this.owner = owner;
		items = new Vector();
	}
	
	public PagedListings(String headline, String subtitle, String line1, String line2, String line3, String line4, int total, int count, int mode, ResponseListener owner)
	{
		this.headline = headline;
		this.subtitle = subtitle;

		this.line1 = line1;
		this.line2 = line2;
		this.line3 = line3;
		this.line4 = line4;

		this.total = total;
		this.count = count;
		this.mode = mode;
		
		this.owner = owner;
		
		items = new Vector();
	}
	
	public PagedListings(String headline, String subtitle, String line1, String line2, String line3, String line4, int total, int count, int mode)
	{
		this.headline = headline;
		this.subtitle = subtitle;

		this.line1 = line1;
		this.line2 = line2;
		this.line3 = line3;
		this.line4 = line4;

		this.total = total;
		this.count = count;
		this.mode = mode;
		
		this.owner = owner;
		
		items = new Vector();
	}
	
	public PagedListings(ResponseListener owner)
	{
		this.owner = owner;
		
		items = new Vector();
	}
	
	public PagedListings(Venue item, ResponseListener owner)
	{
		this.owner = owner;
		this.selectedListing = item;
		this.total = item.getSearchType();
		items = new Vector();
	}
	
	private static void setPageSize(int pageSize) {
		
		PagedListings.pageSize = pageSize;
	}

	private int itemCount() {
		
		return items.size();
	}
	
	public final int getTotalCount() {
		
		if(items.size() > 0)
		{
			if(((Venue)items.elementAt(0)).getSearchType() == 1)
			{
				return startB;
			}
			else
			{
				return startA;
			}
		}
		
		return itemCount();
	}

	public final int getPageCount() {
		
		if(mode == 1)
		{
			int pageCount = items.size() / pageSize;
			
			if (items.size() % pageSize > 0) {
				pageCount++;
			}
			return pageCount;
		}
		else
		{
			if(items != null && items.size() >0)
			{
				Venue listing = (Venue) items.elementAt(0);
				
				int kind = listing.getSearchType();
				
				int probStart = 0;
				
				if(kind == 0)
				{
					probStart = getStartA();
				}
				else
				{
					probStart = getStartB();
				}
				
				int pageCount = probStart / pageSize;
				
				if (probStart % pageSize > 0) 
				{
					pageCount++;
				}
				
				return pageCount;
			}
			else
			{
				return 0;
			}
		}
	}

	public final Venue[] getPage(int page) {
		
		// Calculate indices
		int from = page * pageSize;
		
		int to = Math.min(from + pageSize, items.size());

		Venue[] result = new Venue[to - from];
		for (int i = from; i < to; i++) {
			result[i - from] = (Venue) items.elementAt(i);
			result[i - from].setIndex(i - from);

		}
		
		return result;
	}
	
	public final Venue getFirstItem() {

		return (Venue) items.elementAt(0);
	}
	
	public final void addItem(Venue item) {

		items.addElement(item);
	}
	
	protected final void setLevel(int level){
		
		this.level = level;
	}

	public final int getLevel() {
		
		return level;
	}

	public final ResponseListener getOwner() {
		
		return owner;
	}

	public final double getLatitude() {
		
		return latitude;
	}

	public final void setLatitude(double latitude) {
		
		this.latitude = latitude;
	}

	public final double getLongitude() {
		
		return longitude;
	}

	public final void setLongitude(double longitude) {
		
		this.longitude = longitude;
	}

	public final int getRank() {
		
		return rank;
	}

	public final void setRank(int rank) {
		
		this.rank = rank;
	}

	public final void setSelected(int selected) {
		
		this.selected = selected;
	}
	
	public final int getSelected(){
		
		return selected;
	}

	public final int getStartA() {
		
		return startA;
	}

	public final void setStartA(int start) {
		
		this.startA = start;
	}

	public final int getStartB() {
		
		return startB;
	}

	public final void setStartB(int start) {
		
		this.startB = start;
	}

	public final String getHeadline() {
		return headline;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final int getTotal() {
		return total;
	}

	public final int getCount() {
		
		return count;
	}

	public final String getLine1() {
		
		return line1;
	}
	
	public final String getLine2() {
		
		return line2;
	}

	public final String getLine3() {
		
		return line3;
	}

	public final String getLine4() {
		
		return line4;
	}

	public static int getMode() {
		
		return mode;
	}

	public final Venue getSelectedListing() {
		
		return selectedListing;
	}

	public final void setSelectedListing(Venue selectedListing) {
		
		this.selectedListing = selectedListing;
	}

	public final Vector getItems(){
		
		return items;
	}

	public final void setTotal(int total) {
		
		this.total = total;
	}

	public final boolean isLoaded() {
		
		return loaded;
	}
	
	public final PagedListings getParent(){
		
		return parent;
	}
	
	public final void setParent(PagedListings parent){
		
		this.parent = parent;
	}
	
	public final PagedListings copy(){
		
		PagedListings pl = new PagedListings(headline, subtitle, line1, line2, line3, line4, total, count, mode, owner);
		pl.setLatitude(latitude);
		pl.setLongitude(longitude);
		pl.setSelectedListing(selectedListing);
		pl.setParent(parent);
		pl.setSelected(selected);
		pl.setLevel(level);
		pl.setRank(rank);
		pl.setStartB(startB);
		pl.setStartA(startA);
		pl.loaded = this.loaded;
		
		setPageSize(pageSize);
		
		return pl;
	}
	
	public final Venue[] getSubListings() {
		
		return subListings;
	}
	
	public final void addSubListing(Venue listing) {
		
		if(subListings == null) {
			
			subListings = new Venue[1];
			subListings[0] = listing;
		}
		else {
			
			Venue[] old = subListings;
			
			subListings = new Venue[subListings.length + 1];
			
			System.arraycopy(old, 0, subListings, 0, old.length);
			subListings[subListings.length - 1] = listing;
		}
	}
}
