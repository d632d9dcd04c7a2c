package data;

import java.util.Enumeration;
import java.util.Vector;

public final class RouteList {
    private String name = "routelist";
    private Venue[] stops;
    private int revision = 1;
    private int count;
    private int selectedIndex = -1;
    private Vector items;
    private Vector listings;
    private String title;
    private String subtitle;
    
    private LocationPoint[] extremes;
    private GeoPoint provider;
    
    private RouteList() {
        this.items = new Vector();
        this.listings = new Vector();
        this.extremes = new LocationPoint[4];
    }
    
    public RouteList(Venue start, Venue end) {
        this();
        this.stops = new Venue[] { start, end };
    }
    
    public void addItem(Waypoint stop) {
        this.items.addElement(stop);
    }
    
    public void addListing(LocationPoint stop) {
        this.listings.addElement(stop);
        if (this.extremes[0] == null || stop.getLatitude() > this.extremes[0].getLatitude()) {
            this.extremes[0] = stop;
        }
        if (this.extremes[1] == null || stop.getLatitude() < this.extremes[1].getLatitude()) {
            this.extremes[1] = stop;
        }
        if (this.extremes[2] == null || stop.getLongitude() > this.extremes[2].getLongitude()) {
            this.extremes[2] = stop;
        }
        if (this.extremes[3] == null || stop.getLongitude() < this.extremes[3].getLongitude()) {
            this.extremes[3] = stop;
        }
    }
    
    public LocationPoint getMaxLatitude() {
        return this.extremes[0];
    }
    
    public LocationPoint getMinLatitude() {
        return this.extremes[1];
    }
    
    public LocationPoint getMaxLongitude() {
        return this.extremes[2];
    }
    
    public LocationPoint getMinLongitude() {
        return this.extremes[3];
    }
    
    public Venue[] getStops() {
        return stops;
    }
    
    public Venue getFirstStop() {
        return stops[0];
    }
    
    public Venue[] getMiddleStops() {
        Venue[] middleStops = new Venue[stops.length - 2];
        if (middleStops.length > 0) {
            System.arraycopy(stops, 1, middleStops, 0, middleStops.length);
        }
        return middleStops;
    }

    public Venue getLastStop() {
        return stops[stops.length - 1];
    }

    public void setFirstStop(Venue firstStop) {
        this.stops[0] = firstStop;
    }

    public void setLastStop(Venue lastStop) {
        this.stops[stops.length - 1] = lastStop;
    }

    public void insertStop(Venue newStop) {
        Venue[] tmp = new Venue[stops.length + 1];
        System.arraycopy(stops, 0, tmp, 0, stops.length - 1);
        tmp[tmp.length - 2] = newStop;
        tmp[tmp.length - 1] = stops[stops.length - 1];
        stops = tmp;
    }

    public void removeStop(Venue stopToRemove) {
        for (int i = 0; i < stops.length; i++) {
            if (stops[i] == stopToRemove) {
                Venue[] tmp = new Venue[stops.length - 1];
                if (i > 0) {
                    System.arraycopy(stops, 0, tmp, 0, i);
                }
                if (i < tmp.length) {
                    System.arraycopy(stops, i + 1, tmp, i, tmp.length - i);
                }
                stops = tmp;
                return;
            }
        }
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getSubtitle() {
        return subtitle;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public Vector getItems() {
        return items;
    }
    
    public Vector filterListings( int rank) {
        Vector vector = new Vector();
        for (Enumeration e = this.listings.elements(); e.hasMoreElements();) {
            LocationPoint stop = (LocationPoint) e.nextElement();
            
            if (stop.getRank() >= rank) {
                vector.addElement(stop);
            }
        }
        return vector;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }    
    
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex >= -1 && selectedIndex < this.items.size()) {
            this.selectedIndex = selectedIndex;
        }
    }
    
    public void selectItem(Waypoint item) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.elementAt(i) == item) {
                this.selectedIndex = i;
                return;
            }
        }
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    public Waypoint getSelectedItem() {
        try {
            return (Waypoint) items.elementAt(selectedIndex);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
    
    public Vector getListings() {
        return this.listings;
    }
    
    public void setProvider(GeoPoint provider) {
        this.provider = provider;
    }
    
    public GeoPoint getProvider() {
        return provider;
    }
    
    public int getRevision() {
        return revision;
    }
    
    public void setRevision(int revision) {
        this.revision = revision;
    }
    
    public RouteList reversed() {
        RouteList reversed = this.copy();
        Venue[] tmpStops = new Venue[reversed.stops.length];
        for (int i = 0; i < reversed.stops.length; i++) {
            tmpStops[tmpStops.length - i - 1] = reversed.stops[i];
        }
        reversed.stops = tmpStops;        
        return reversed;
    }
    
    public RouteList copyWithCount(int count) {
        RouteList rs = this.copy();
        rs.setRevision(count);
        return rs;
    }
    
    public RouteList copy() {
        RouteList copy = new RouteList();
        Venue[] tmp = new Venue[stops.length];
        for (int i = 0; i < stops.length; i++) {
            tmp[i] = stops[i];
        }
        copy.stops = tmp;
        copy.name = this.name;
        copy.revision = this.revision;
        return copy;
    }
    
    public void clearListings() {
        this.listings = new Vector();
        this.extremes = new LocationPoint[4];
        this.setModified(false);
    }

    private String startLabel = "";
    private String endLabel = "";
    private int pageIndex = -1;
    private String sortKey = "";
    private boolean closed = false;
    
    private int limit = -1;
    private String origin = "";
    private String destination = "";
	private boolean modified = false;

	public void setModified(boolean modified) {
		this.modified = modified;
	}


	public boolean isModified() {
		return modified;
	}

    public int getLimit() {
        return limit;
    }
    
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getStartLabel() {
        return startLabel;
    }
    
    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }
    
    public String getEndLabel() {
        return endLabel;
    }
    
    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }
    
    public int getPageIndex() {
        return pageIndex;
    }
    
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    
    public String getSortKey() {
        return sortKey;
    }
    
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
    
    public boolean isClosed() {
        return closed;
    }
    
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public String getOrigin() {
        return origin;
    }
    
    public void setOrigin(String origin) {
        this.origin = origin;
    }
    
    public String getDestination() {
        return destination;
    }
    
    public void setDestination(String destination) {
        this.destination = destination;
    }

}
