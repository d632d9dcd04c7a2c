/*
 * Describes a route through an ordered array of Venue stops. It also holds the waypoints and
 * location points returned for the route, the selected waypoint, the transport mode, the zoom and
 * several descriptive fields. Points are added one at a time and the bounding extremes are updated
 * as each arrives, so the four extreme getters need no rescan. The public constructor starts with
 * two stops, and insertStop places new stops just before the last. copy, reversed and
 * copyWithTransportMode build new lists that carry only the stops, the name and the transport
 * mode.
 */
package data;

import java.util.Enumeration;
import java.util.Vector;

public final class RouteList {
    private String name = "routelist";
    private Venue[] stops;
    /**
     * Starts at 1; copies keep it unless copyWithTransportMode overrides it.
     */
    private int transportMode = 1;
    private int zoomLevel;
    /**
     * -1 means no waypoint is selected.
     */
    private int selectedIndex = -1;
    private Vector items;
    private Vector points;
    private String distance;
    private String time;
    
    private LocationPoint[] extremes;
    private GeoPoint boundsCenter;
    
    /**
     * Private, so outside code must use the two-stop constructor; copy uses it to start with empty
     * vectors and no stops.
     */
    private RouteList() {
        this.items = new Vector();
        this.points = new Vector();
        // The slots hold max latitude, min latitude, max longitude and min longitude, in that
        // order; each is null until the first point is added.
        this.extremes = new LocationPoint[4];
    }
    
    public RouteList(Venue start, Venue end) {
        this();
        this.stops = new Venue[] { start, end };
    }
    
    public void addItem(Waypoint stop) {
        this.items.addElement(stop);
    }
    
    public void addPoint(LocationPoint stop) {
        this.points.addElement(stop);
        // A slot is replaced when it is empty or when the new point lies strictly beyond it, so on
        // a tie the earlier point is kept. E.g. latitudes 50, 52, 52 leave slot 0 on the first
        // point at 52.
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
        // Expects at least two stops and returns all but the first and last. E.g. [A, B, C, D]
        // gives [B, C], and two stops give an empty array.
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
        // Copies all stops but the last, puts the new stop second to last and moves the last stop
        // to the end. E.g. [A, D] plus B gives [A, B, D].
        System.arraycopy(stops, 0, tmp, 0, stops.length - 1);
        tmp[tmp.length - 2] = newStop;
        tmp[tmp.length - 1] = stops[stops.length - 1];
        stops = tmp;
    }

    public void removeStop(Venue stopToRemove) {
        // Matches by reference and removes only the first match; a stop that is not present leaves
        // the array unchanged.
        for (int i = 0; i < stops.length; i++) {
            if (stops[i] == stopToRemove) {
                Venue[] tmp = new Venue[stops.length - 1];
                if (i > 0) {
                    System.arraycopy(stops, 0, tmp, 0, i);
                }
                // Skipped when the removed stop was the last one, since nothing follows it. E.g.
                // removing index 1 of [A, B, C] copies A, then C.
                if (i < tmp.length) {
                    System.arraycopy(stops, i + 1, tmp, i, tmp.length - i);
                }
                stops = tmp;
                return;
            }
        }
    }
    
    public String getDistance() {
        return distance;
    }
    
    public void setDistance(String distance) {
        this.distance = distance;
    }
    
    public String getTime() {
        return time;
    }
    
    public void setTime(String time) {
        this.time = time;
    }
    
    public int getZoomLevel() {
        return zoomLevel;
    }
    
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
    
    public Vector getItems() {
        return items;
    }
    
    /**
     * Keeps points whose rank is at least the given zoom, in insertion order. E.g. zoom 3 keeps
     * ranks 3 and 5 and drops 2.
     */
    public Vector filterPoints( int zoom) {
        Vector vector = new Vector();
        for (Enumeration e = this.points.elements(); e.hasMoreElements();) {
            LocationPoint stop = (LocationPoint) e.nextElement();
            
            if (stop.getRank() >= zoom) {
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
        // Values outside -1 to items.size() - 1 are ignored rather than clamped; -1 clears the
        // selection.
        if (selectedIndex >= -1 && selectedIndex < this.items.size()) {
            this.selectedIndex = selectedIndex;
        }
    }
    
    /**
     * Matches by reference; an item not in the list leaves the selection unchanged.
     */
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
        // With no selection (-1) or an index out of range, elementAt throws and null is returned.
        try {
            return (Waypoint) items.elementAt(selectedIndex);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
    
    public Vector getPoints() {
        return this.points;
    }
    
    public void setBoundsCenter(GeoPoint boundsCenter) {
        this.boundsCenter = boundsCenter;
    }
    
    public GeoPoint getBoundsCenter() {
        return boundsCenter;
    }
    
    public int getTransportMode() {
        return transportMode;
    }
    
    public void setTransportMode(int transportMode) {
        this.transportMode = transportMode;
    }
    
    public RouteList reversed() {
        // Stops are copied into a new array in reverse, so the original list is untouched, e.g.
        // [A, B, C] becomes [C, B, A]. The Venue objects themselves are shared between the two
        // lists.
        RouteList reversed = this.copy();
        Venue[] tmpStops = new Venue[reversed.stops.length];
        for (int i = 0; i < reversed.stops.length; i++) {
            tmpStops[tmpStops.length - i - 1] = reversed.stops[i];
        }
        reversed.stops = tmpStops;        
        return reversed;
    }
    
    public RouteList copyWithTransportMode(int transportMode) {
        RouteList rs = this.copy();
        rs.setTransportMode(transportMode);
        return rs;
    }
    
    public RouteList copy() {
        // Shallow copy: a new stops array that holds the same Venue references, plus the name and
        // the transport mode. Waypoints, points, extremes, selection, zoom, distance, time and the
        // descriptive fields all start at their defaults.
        RouteList copy = new RouteList();
        Venue[] tmp = new Venue[stops.length];
        for (int i = 0; i < stops.length; i++) {
            tmp[i] = stops[i];
        }
        copy.stops = tmp;
        copy.name = this.name;
        copy.transportMode = this.transportMode;
        return copy;
    }
    
    public void clearPoints() {
        // Resets the extremes along with the points, so the next addPoint starts a fresh bounding
        // box, and clears the modified flag.
        this.points = new Vector();
        this.extremes = new LocationPoint[4];
        this.setModified(false);
    }

    /**
     * The descriptive fields default to empty strings or -1, and copy does not carry them over.
     */
    private String context = "";
    private String direction = "";
    private int actionId = -1;
    private String businessId = "";
    private boolean userLocation = false;
    
    private int routeAction = -1;
    private String advertType = "";
    private String classification = "";
	private boolean modified = false;

	public void setModified(boolean modified) {
		this.modified = modified;
	}


	public boolean isModified() {
		return modified;
	}

    public int getRouteAction() {
        return routeAction;
    }
    
    public void setRouteAction(int routeAction) {
        this.routeAction = routeAction;
    }

    public String getContext() {
        return context;
    }
    
    public void setContext(String context) {
        this.context = context;
    }
    
    public String getDirection() {
        return direction;
    }
    
    public void setDirection(String direction) {
        this.direction = direction;
    }
    
    public int getActionId() {
        return actionId;
    }
    
    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
    
    public String getBusinessId() {
        return businessId;
    }
    
    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
    
    public boolean isUserLocation() {
        return userLocation;
    }
    
    public void setUserLocation(boolean userLocation) {
        this.userLocation = userLocation;
    }

    public String getAdvertType() {
        return advertType;
    }
    
    public void setAdvertType(String advertType) {
        this.advertType = advertType;
    }
    
    public String getClassification() {
        return classification;
    }
    
    public void setClassification(String classification) {
        this.classification = classification;
    }

}
