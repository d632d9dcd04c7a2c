/*
 * Holds one search's parameters and the Venue results that arrive for it, and slices those results
 * into fixed-size pages. A response handler appends items with addItem and moves the status, then
 * hands the object to its owner, which reads pages with getPageCount and getPage. Page size and
 * mode are static, so every instance shares them, and any constructor taking a mode changes it for
 * all of them. copy duplicates the query and display settings but starts with an empty item list.
 */
package network;

import data.Venue;

import java.util.Vector;

public final class PagedListings 
{
	/**
	 * Shared by all instances: 9 items per page unless changed.
	 */
	private static int pageSize = 9;
	private static int mode;//1 - pages are counted from the loaded items
						//any other value - pages are counted from the reply's total for the first item's search type
	private String keyword;
	private String locationName;

	private String searchLatitude;
	private String searchLongitude;
	private String categoryKey;
	private String locationKey;
	
	private double latitude;
	private double longitude;
	
	private int zoom;
	/**
	 * Starts at 1; the search handler sets 3 when a reply is read, 0 when it has children and 2 on
	 * failure.
	 */
	private int status = 1;
	private int searchType;
	
	private ResponseListener owner;
	
	private int responseType;
	
	private Vector items;
	
	/** totalYellowItems of the reply **/
	private int totalYellowItems = 0;
	/** totalWhiteItems of the reply **/
	private int totalWhiteItems = 0;
	
	private int pageNum;
	
	private Venue selectedListing;
	
	private boolean loaded = false;
	
	private PagedListings parent = null;
	
	private Venue[] subListings = null;
	
	public PagedListings(){}
	
	public PagedListings(String locationName, int mode, ResponseListener owner){
		
		this.locationName = locationName;
		this.mode = mode;
		this.owner = owner;
		items = new Vector();
	}
	
	public PagedListings(String keyword, String locationName, String searchLatitude, String searchLongitude, String categoryKey, String locationKey, int searchType, int pageNum, int mode, ResponseListener owner)
	{
		this.keyword = keyword;
		this.locationName = locationName;

		this.searchLatitude = searchLatitude;
		this.searchLongitude = searchLongitude;
		this.categoryKey = categoryKey;
		this.locationKey = locationKey;

		this.searchType = searchType;
		this.pageNum = pageNum;
		this.mode = mode;
		
		this.owner = owner;
		
		items = new Vector();
	}
	
	public PagedListings(String keyword, String locationName, String searchLatitude, String searchLongitude, String categoryKey, String locationKey, int searchType, int pageNum, int mode)
	{
		this.keyword = keyword;
		this.locationName = locationName;

		this.searchLatitude = searchLatitude;
		this.searchLongitude = searchLongitude;
		this.categoryKey = categoryKey;
		this.locationKey = locationKey;

		this.searchType = searchType;
		this.pageNum = pageNum;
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
		this.searchType = item.getSearchType();
		items = new Vector();
	}
	
	private static void setPageSize(int pageSize) {
		
		PagedListings.pageSize = pageSize;
	}

	private int itemCount() {
		
		return items.size();
	}
	
	/**
	 * Chooses the reply total by the first item's search type: type 1 gives the white total and
	 * any other type the yellow one; with no items it returns 0, the size of the empty list.
	 */
	public final int getTotalCount() {
		
		if(items.size() > 0)
		{
			if(((Venue)items.elementAt(0)).getSearchType() == 1)
			{
				return totalWhiteItems;
			}
			else
			{
				return totalYellowItems;
			}
		}
		
		return itemCount();
	}

	public final int getPageCount() {
		
		if(mode == 1)
		{
			// Rounds up: 20 items at 9 per page give 20 / 9 = 2 full pages plus a remainder of 2,
			// so 3 pages.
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
				
				// Here type 0 selects the yellow total and every other type the white total; a
				// white total of 10 gives 10 / 9 = 1 plus a remainder, so 2 pages.
				int kind = listing.getSearchType();
				
				int total = 0;
				
				if(kind == 0)
				{
					total = getTotalYellowItems();
				}
				else
				{
					total = getTotalWhiteItems();
				}
				
				int pageCount = total / pageSize;
				
				if (total % pageSize > 0) 
				{
					pageCount++;
				}
				
				return pageCount;
			}
			else
			{
				// No loaded items means no pages, whatever the totals say.
				return 0;
			}
		}
	}

	public final Venue[] getPage(int page) {
		
		// Calculate indices
		int from = page * pageSize;
		
		int to = Math.min(from + pageSize, items.size());

		// The page must satisfy page * pageSize <= item count; beyond that, to - from is negative
		// and the allocation throws NegativeArraySizeException.
		Venue[] result = new Venue[to - from];
		for (int i = from; i < to; i++) {
			result[i - from] = (Venue) items.elementAt(i);
			// Writes a page-relative index, 0 to 8, into the Venue objects themselves, so each one
			// holds the index from the page most recently fetched.
			result[i - from].setIndex(i - from);

		}
		
		return result;
	}
	
	public final Venue getFirstItem() {

		// Throws from Vector.elementAt when no item has been added.
		return (Venue) items.elementAt(0);
	}
	
	public final void addItem(Venue item) {

		items.addElement(item);
	}
	
	protected final void setStatus(int status){
		
		this.status = status;
	}

	public final int getStatus() {
		
		return status;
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

	public final int getZoom() {
		
		return zoom;
	}

	public final void setZoom(int zoom) {
		
		this.zoom = zoom;
	}

	public final void setResponseType(int responseType) {
		
		this.responseType = responseType;
	}
	
	public final int getResponseType(){
		
		return responseType;
	}

	public final int getTotalYellowItems() {
		
		return totalYellowItems;
	}

	public final void setTotalYellowItems(int totalYellowItems) {
		
		this.totalYellowItems = totalYellowItems;
	}

	public final int getTotalWhiteItems() {
		
		return totalWhiteItems;
	}

	public final void setTotalWhiteItems(int totalWhiteItems) {
		
		this.totalWhiteItems = totalWhiteItems;
	}

	public final String getKeyword() {
		return keyword;
	}

	public final String getLocationName() {
		return locationName;
	}

	public final int getSearchType() {
		return searchType;
	}

	public final int getPageNum() {
		
		return pageNum;
	}

	public final String getSearchLatitude() {
		
		return searchLatitude;
	}
	
	public final String getSearchLongitude() {
		
		return searchLongitude;
	}

	public final String getCategoryKey() {
		
		return categoryKey;
	}

	public final String getLocationKey() {
		
		return locationKey;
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

	public final void setSearchType(int searchType) {
		
		this.searchType = searchType;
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
		
		// Passing mode through the constructor rewrites the static mode with its current value;
		// the new instance gets its own empty item list and no sub-listings.
		PagedListings pl = new PagedListings(keyword, locationName, searchLatitude, searchLongitude, categoryKey, locationKey, searchType, pageNum, mode, owner);
		pl.setLatitude(latitude);
		pl.setLongitude(longitude);
		pl.setSelectedListing(selectedListing);
		// The parent and selected listing are shared references, not duplicated.
		pl.setParent(parent);
		pl.setResponseType(responseType);
		pl.setStatus(status);
		pl.setZoom(zoom);
		pl.setTotalWhiteItems(totalWhiteItems);
		pl.setTotalYellowItems(totalYellowItems);
		pl.loaded = this.loaded;
		
		setPageSize(pageSize);
		
		return pl;
	}
	
	public final Venue[] getSubListings() {
		
		return subListings;
	}
	
	/**
	 * Grows the array by one on every call, copying the old entries: after three calls it has
	 * length 3, with the listings in call order.
	 */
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
