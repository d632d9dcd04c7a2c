package components;

import com.veltenia.animation.Ticker;
import com.veltenia.animation.Tween;
import com.veltenia.components.Component;
import com.veltenia.graphics.Clip;
import com.veltenia.graphics.ImageStore;
import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.GameView;
import com.veltenia.midp.Locator;
import com.veltenia.panels.Panel;

import data.GeoPoint;
import data.RouteList;
import data.Venue;
import data.Waypoint;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import log.LogBuffer;
import midlet.MIDlet;

import network.NetworkRequests;

import panels.InfoPanel;
import panels.MapPanel;

public class MapComponent extends Component implements Ticker {

	/** Maximum zoom level */
	private static final int MAX_ZOOM = 16;
	public static final String[] iconNames = {
		"start", "on_the_way", "stop", "map_glow", "map_point", "map_point_glow",  "location_glow"	

	};

	private TileCache tileCache;

	/** Zoom level */
	private int zoom = 6;
	private int zoomSteps = 0;
	private long lastZoomTime = 0;

	/** Number of times we have redrawn the map without clearing out existing tile images */
	private int refreshCount = 0;

	/** Center of map in world coordinates */
	private double centerLongitude;
	private double centerLatitude;

	private NetworkRequests network;

	private Venue[]items;
	private RouteList route;
	private String mode = "viewer";
	private boolean highQuality = true;
	private Vector pending = new Vector();
	private ImageStore icons;
	private boolean locating = false;
	private long lastDrawTime = 0;
	private Locator locator = null;
	
	private int tapX=0,tapY=0,pressX=0,pressY=0;

	/** Animation in progress */
	private Tween longitudeAnimation;
	private Tween latitudeAnimation;
	private Tween zoomAnimation;
	private boolean notifyOnArrival;
	private boolean shown = false;

	/**
	 * Creates the map, loading its icons and the tile cache.
	 */
	public MapComponent() {
		initIcons();

		/** create an in-memory cache of map tiles */
		tileCache = new TileCache(this);

	}
	public final boolean isLocating(){
		return locating;
	}
	public final void setLocating(boolean lock, Locator locator){
		locating = lock; 
		this.locator = locator;
		// Registering for ticks is what lets nextTime follow the locator.
		if(locating){
			LogBuffer.log(1000, null);
			GekkoMIDlet.getCurrentScreen().addAnimation(this);
		}
	}

	public final double getCenterLongitude() {
		return centerLongitude;
	}

	private void setCenterLongitude(double longitude) {
		this.centerLongitude = longitude;
		refresh();
		requestTiles();
	}

	public final double getCenterLatitude() {
		return centerLatitude;
	}

	private void setCenterLatitude(double latitude) {
		this.centerLatitude = latitude;
		refresh();
		requestTiles();
	}
	public final void moveTo(double longitude, double latitude) {
		animateTo(longitude, latitude, false);
	}
	public final void animateTo(double longitude, double latitude, boolean notifyWhenStopped) {
		/** compute tween animation to move to the new location */
		notifyOnArrival = notifyWhenStopped;
		// Tween works on ints, so both axes are animated in ten-thousandths of a degree and
		// nextTime divides by 10000.0 again. For example, 51.50735 becomes 515073, so precision
		// beyond four decimals is lost.
		latitudeAnimation = new Tween(1, 2000, (int) (getCenterLatitude() * 10000.0), (int) (latitude * 10000.0));
		longitudeAnimation = new Tween(1, 2000, (int) (getCenterLongitude() * 10000.0), (int) (longitude * 10000.0));

	}
    protected final long getLastDrawTime(){
        return lastDrawTime;
    }
	/**
	 * Initializes the map icons.
	 */
	private void initIcons() {
		/** load map icons */
		icons = new ImageStore();
		for (int i = 0; i < iconNames.length; i++) {
			// Each icon is loaded from a root resource named after it, and paint looks icons up by
			// these same names.
			icons.addImage(iconNames[i], "/" + iconNames[i] + ".png");
		}

	}
	/**
	 * Handles keyboard/keypad input. DPAD buttons pan the map, star and pound keys zoom.
	 * 
	 * @param keyCode		the key code
	 * @param action		the action code
	 */
	public final void handleKey(int keyCode, int action) {
		stopItems();
		if (keyCode == '*' || keyCode == '#' || (GekkoMIDlet.isBlackBerry() && "iIoOqQaA".indexOf(keyCode)>-1)) {
			if(GekkoMIDlet.isBlackBerry()){
				if("QqOo".indexOf(keyCode)>-1){
					keyCode = '#';
				}else if("AaIi".indexOf(keyCode)>-1){
					keyCode = '*';
				}

			}
			/** star and pound keys change the zoom level */
			if (keyCode == '*') {
				zoomSteps--;
			}else if(keyCode=='#') {
				zoomSteps++;
			}
			lastZoomTime = System.currentTimeMillis();
			int steps = Math.abs(zoomSteps);
			if (zoomSteps > 0) {
				// The zoom rectangle is a percentage of the view. Two zoom-in presses shrink it
				// from 50% to 25%, and two zoom-out presses grow it from 25% to 100%. steps is
				// never zero here, because zoomSteps is non-zero in both branches.
				zoomAnimation = new Tween(1, 1000, 100 / steps, 50 / steps);
			} else if(zoomSteps<0) {
				zoomAnimation = new Tween(1, 1000, 50 / steps, 100);
			}

			else{
				// Opposite presses cancelled each other out, so there is no zoom to preview.
				zoomAnimation = null;
			}
		} else if (keyCode - '0' > 0 && keyCode - '0' < 10) {
			/** if number key, go into list/panel action */
			handleAction(keyCode - '0');
		} else {
			
			if (GekkoMIDlet.isBlackBerry() && "wWeErRsSdDfFzZxXcC".indexOf(keyCode)>-1) {
				/** if Blackberry alphanum, see if we should trigger a list or panel view */
				if ("wW".indexOf(keyCode)> -1) {
					handleAction(1);
				}else if("eE".indexOf(keyCode)> -1) {
					handleAction(2);
				}else if("rR".indexOf(keyCode)> -1) {
					handleAction(3);
				}else if("sS".indexOf(keyCode)> -1) {
					handleAction(4);
				}else if("dD".indexOf(keyCode)> -1) {
					handleAction(5);
				}else if("fF".indexOf(keyCode)> -1) {
					handleAction(6);
				}else if("zZ".indexOf(keyCode)> -1) {
					handleAction(7);
				}else if("xX".indexOf(keyCode)> -1) {
					handleAction(8);
				}else if("cC".indexOf(keyCode)> -1) {
					handleAction(9);
				}
				// Return here so that letter keys do not stop location tracking or cancel
				// animations the way DPAD keys do.
				return;
			}else{
				/** else it is a DPAD-related action, so pause any location tracking */
				setLocating(false, null);
				/** handle the DPAD game actions */
				switch (action) {
					case Canvas.LEFT :
						// Each press pans by one fifteenth of a tile's angular span at the current
						// zoom.
						double newLongitude =  getCenterLongitude() - longitudeStep();
						/** wrap at longitude of 180 (dateline) */
						newLongitude = wrapLongitude(newLongitude);
						setCenterLongitude(newLongitude);
						break;
					case Canvas.RIGHT :
						double newLongitude2 =  getCenterLongitude() + longitudeStep();
						/** wrap at longitude of -180 (dateline) */
						newLongitude2 = wrapLongitude(newLongitude2);
						setCenterLongitude(newLongitude2);
						break;
					case Canvas.UP :
						double newLatitude =  getCenterLatitude() + latitudeStep();
						/** we don't support locations north of 84.9 degrees (near the north pole) */
						newLatitude = clampLatitude(newLatitude);
						setCenterLatitude(newLatitude);
						break;
					case Canvas.DOWN :
						double newLatitude2 =  getCenterLatitude() - latitudeStep();
						/** we don't support locations south of 84.9 degrees (near the south pole) */
						newLatitude2 = clampLatitude(newLatitude2);
						setCenterLatitude(newLatitude2);
						break;
					default :
						super.handleKey(keyCode, action);
						break;
				}
				/** if DPAD action, any animation should stop */
				if (action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.UP || action == Canvas.DOWN) {
					// Drop any running animation, because nextTime would otherwise overwrite the
					// manual pan on its next tick.
					this.notifyOnArrival = false;
					this.longitudeAnimation = null;
					this.latitudeAnimation = null;
				}

			}
		}
	}

	/**
	 * Removes all tiles for the map currently in internal memory.     
	 */
	public final void releaseTiles() {
		tileCache.clear();
	}

	/** Makes sure the tile under the centre is loaded or requested. */
	private void requestTiles() {
		// Tiles are only looked up once a network service has been set.
		if (network != null) {
			tileCache.getCurrentTile();
		}
	}

	/** True while the map has been moved away from the selected route stop. */
	public final boolean isBrowsing() {
		Waypoint p;
		return route == null || (p = route.getSelectedItem()) == null
				|| screenDistance(new GeoPoint(p.getLatitude(), p.getLongitude())) > getStyle().getFontHeight() * 2;
	}

	/**
	 * Computes the appropriate tile latitude step to be used for keyboard DPAD controls.
	 */
	private double latitudeStep() {
		return tileCache.getAngularSpanY(zoom) / 15;
	}

	/**
	 * Computes the appropriate longitude step to be used for keyboard DPAD controls.
	 */
	private double longitudeStep() {
		return tileCache.getAngularSpanX(zoom) / 15;
	}

	/** Defines the limits for map longitude */
	public static boolean isValidLongitude(double longitude) {
		if(longitude>=-180&&longitude<=180)
			return true;
		return false;
	}
	public static boolean isValidLatitude(double latitude){
		if(latitude>=-84.9&&latitude<=84.9) return true;
		return false;
	}

	/** Defines the wraparound points for map longitude */
	protected static double wrapLongitude(double longitude) {
		// Only one 360 is added or removed, so inputs must lie within one turn of the range, for
		// example 181 becomes -179.
		if (longitude < -180.0) {
			longitude = longitude + 360.0;
		} else if (longitude > 180.0) {
			longitude = longitude - 360.0;
		}
		return longitude;

	}

	/** Defines the cutoff points for map latitude */
	protected static double clampLatitude(double latitude) {
		// This uses the same 84.9 limit as isValidLatitude, so a clamped value always passes that
		// check.
		if (latitude < -84.9) {
			latitude = -84.9;
		} else if (latitude > 84.9) {
			latitude = 84.9;
		}
		return latitude;
	}
	private void handleAction(int keyCode) {
		if(route!=null&&!hasItems()){
			if(keyCode==5){
				Panel.midlet.getGameEngine().show("navigationInfo");
				return;
			}
			else if(keyCode==1){
				route.setSelectedIndex(0);
			}else if(keyCode==3){
				route.setSelectedIndex(route.getItems().size() -1);
			}else{
				Waypoint curPoint;
				// The && binds tighter than ||. The nearest waypoint is picked when nothing is
				// selected, or when the selection is more than two font heights from the center
				// while a MapPanel is current.
				if((curPoint = route.getSelectedItem()) == null || screenDistance(new GeoPoint(curPoint.getLatitude(), curPoint.getLongitude())) > getStyle().getFontHeight() * 2 && GameView.currentPanel instanceof MapPanel){
					Waypoint wayPoint = (Waypoint)findNearest(false,true,Integer.MAX_VALUE);
					route.selectItem(wayPoint);
				}else{
					// Keys 4 and 6 step back and forward, bounded by the first and last stop.
					// Other keys keep the index but still recenter and show the detail below.
					int index = route.getSelectedIndex();
					if(keyCode==4&&index>0){
						index--;
						route.setSelectedIndex(index);
					}else if(keyCode==6&&index<route.getItems().size()-1){
						index++;
						route.setSelectedIndex(index);
					}
				}
			}
			if(route.getSelectedItem()!=null){
				moveTo(route.getSelectedItem().getLongitude(), route.getSelectedItem().getLatitude());
				Panel.midlet.getGameEngine().show("routeDetail", route,false, parent);
			}
		}else{
			((MapPanel)parent).selectItem(keyCode-1);
		}

	}
	/**
	 * Custom routines for stopping each item on the map.
	 */
	public final void stopItems() {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null)
					items[i].setHasFocus(false);

			}
		}

	}

	public final void setMode(String mode) {
		this.mode = mode;
	}

	public final int setZoom(int newZoom) {
		return applyZoom(newZoom, true);

	}

	/**
	 * Handles a zooming action by bumping the zoom level and redrawing the map.
	 */
	private int applyZoom(int newZoom, boolean refresh) {
		if (newZoom < 0) {
			newZoom = 0;
		} else if (newZoom > MAX_ZOOM) {
			newZoom = MAX_ZOOM;
		}

		/** we need to refresh as long as our zoom level has changed */
		if (zoom != newZoom) {
			// Restart the tile-load count that onTileLoaded uses to decide when to evict.
			refreshCount = 0;
		}
		zoom = newZoom;

		if (refresh){
			refresh();
			notifyChange("forceChange");
		}

		return zoom;
	}

	/**
	 * Returns the current zoom level.
	 */
	public final int getZoom() {
		return zoom;
	}

	public final void setCenter(double lat, double lng) {
		// Each setter refreshes and requests tiles, so a single setCenter does this twice.
		this.setCenterLatitude(clampLatitude(lat));
		this.setCenterLongitude(wrapLongitude(lng));
	}

	public final GeoPoint getCenter() {
		return new GeoPoint(this.getCenterLatitude(), this.getCenterLongitude());
	}

	public final boolean isShown(){
		return shown;
	}
	/**
	 * Called when this map becomes visible; registers the map for animation ticks.
	 */
	public final void onShow() {
		super.onShow();
		GekkoMIDlet.getCurrentScreen().addAnimation(this);	
		shown = true;
	}

	public final void onHide() {
		super.onHide();
		locating = false;
		// The animation stays registered when a map or info panel replaces this one, so route
		// animation keeps running under the info panel.
		if(!(GameView.currentPanel instanceof MapPanel) &&!(GameView.currentPanel instanceof InfoPanel) ){

			GekkoMIDlet.getCurrentScreen().removeAnimation(this);
			longitudeAnimation = null;
			latitudeAnimation = null;
			notifyOnArrival = false;
		}
	}

	
	public final void paint(Graphics g, int x, int y, int width, int height) {
		// Holds the tileCache monitor for the whole paint, so code that synchronizes on the cache
		// cannot change it halfway through a frame.
		synchronized (tileCache) {
			lastDrawTime = System.currentTimeMillis();
			try {

				g.setColor(0xFFFFFF);
				g.fillRect(x, y, width, height);
				//paint main map tiles
				Tile currentTile;
				// Overlays queued during each tile render are flushed right after it.
				if((currentTile = tileCache.findNearestTile()) != null) {
					currentTile.scheduleRender(lastDrawTime, this.toScreenX(currentTile.getTop()), this.toScreenY(currentTile.getLeft()));
					drawPending(g);
				}
				if((currentTile = tileCache.getCurrentTile()) != null) {
					currentTile.scheduleRender(lastDrawTime, this.toScreenX(currentTile.getTop()), this.toScreenY(currentTile.getLeft()));
					drawPending(g);
				}
				Object nearestItem = findNearestItem(getStyle().getFontHeight() * 2);
				if(items != null) {
					//paint venue tiles
					Venue selectedItem = null;
					// The selected venue is skipped in the loop and drawn last, so its marker sits
					// on top.
					if(GameView.currentPanel instanceof MapPanel && (nearestItem instanceof Venue)) selectedItem = (Venue)nearestItem;
					else if(GameView.currentPanel instanceof InfoPanel && GameView.currentPanel.name.equals("itemInfo")) {
						selectedItem = ((InfoPanel)(GameView.currentPanel)).getLocation();
					}
					for(int i = 0; i<items.length; i++) {
						Venue item;
						GeoPoint gp = (item = items[i]).toGeoPoint();
						// Venues outside the supported coordinate range are not drawn.
						if(item != selectedItem && isValidLatitude(gp.getLatitude()) && isValidLongitude(gp.getLongitude())) {
							item.drawMarker(g, this.toScreenX(gp.getLongitude()), toDrawnTileScreenY(gp.getLatitude()), false);
						}
					}
					if(selectedItem != null){
						selectedItem.drawMarker(g, this.toScreenX(selectedItem.toGeoPoint().getLongitude()), toDrawnTileScreenY(selectedItem.toGeoPoint().getLatitude()), true);
					}
				}
				if(route != null) {
					//paint route icons
					Vector icons = route.getItems();
					Waypoint selWaypoint = route.getSelectedItem();
					Waypoint highlightedPoint = null;
					if(nearestItem instanceof Waypoint) highlightedPoint = (Waypoint)nearestItem;
					for(int i = 0; i < icons.size(); i++) {
						Waypoint icon;
						int anchor = Graphics.HCENTER | Graphics.BOTTOM;
						TiledImage image;
						switch((icon = (Waypoint)icons.elementAt(i)).getFlag()) {
							case 1 : image = this.icons.get("start");break;
							case 2 : image = this.icons.get("stop");break;
							case 4 : image = this.icons.get("on_the_way");break;
							default : anchor = Graphics.HCENTER | Graphics.VCENTER;image = this.icons.get("map_point"); 
						}
						// The glow is painted before the icon, so the icon stays on top of it.
						if(parent.name.equals("mapRoute") && (( GameView.currentPanel instanceof InfoPanel && selWaypoint == icon || highlightedPoint == icon) )) {
							if(icon.getFlag() != 8) {
								this.icons.get("map_glow").paint(g, this.toScreenX(icon.getLongitude()), toDrawnTileScreenY(icon.getLatitude()) + 3, anchor);
							}else{
								this.icons.get("map_point_glow").paint(g, this.toScreenX(icon.getLongitude()), toDrawnTileScreenY(icon.getLatitude()), anchor);
							}
						}
						if(image != null) image.paint(g, toScreenX(icon.getLongitude()), toDrawnTileScreenY(icon.getLatitude()), anchor);
					}
				}
				//paint center icon
				if(MIDlet.getLocator() != null){
					if(MIDlet.getLocator().getStatus() == 8){
						// A locator error only loses the location glow, not the rest of the frame.
						try{
							icons.get("location_glow").paint(g, toScreenX(MIDlet.getLocator().getLongitude()), toDrawnTileScreenY(MIDlet.getLocator().getLatitude()), Graphics.HCENTER | Graphics.VCENTER);
						}catch(Exception e){
						}
					}
				}
				if(mode.equals("viewer")) {
					drawCornerMarker(g, x + width / 2, y + height / 2);
				}else if(mode.equals("locationPicker")) {
					drawCrosshair(g, x + width / 2, y + height / 2);
				}
				//draw zoom animation
				g.setColor(0x000000);
				if(zoomAnimation != null) {
					int zoomScale = zoomAnimation.value();
					int w = width * zoomScale / 100;
					int h = height * zoomScale / 100;
					g.drawRect(x + (width - w) / 2, y + (height - h) / 2, w, h);
					if(zoomAnimation.isFinished()) {
						zoomAnimation = null;
					}
				}

			} catch (OutOfMemoryError oom) {
				// Drop every cached tile so later paints can reload them with the freed memory.
				System.out.println("MAP OUT OF MEMORY");
				releaseTiles();
			}

		}

	}

	private void drawPending(Graphics g) {
		while(pending.size() > 0) {
			Tile tile = (Tile)pending.elementAt(0);
			pending.removeElementAt(0);
			tile.drawTile(g);
		}

	}

	protected final void queueOverlay(Tile tile) {
		pending.addElement(tile);

	}

	/**
	 * Draws a marker in each corner around the given center point.
	 */
	private static void drawCornerMarker(Graphics g, int centerX, int centerY) {
		g.setColor(0x334985);
		/** hardcoded maxPhoneSize */
		int thickness = Math.max(2, (int)(480 * 0.001f));
		int size = 6;
		for(int i = 0; i < thickness; i++) {
			// Each corner gets an L shape whose arms are size - 2 = 4 pixels long.
			g.drawLine(centerX - size, centerY - size + i, centerX - size + size - 2, centerY - size + i);
			g.drawLine(centerX + size, centerY - size + i, centerX + size - size + 2, centerY - size + i);
			g.drawLine(centerX - size, centerY + size - i, centerX - size + size - 2, centerY + size - i);
			g.drawLine(centerX + size, centerY + size - i, centerX + size - size + 2, centerY + size - i);
			g.drawLine(centerX - size + i, centerY - size, centerX - size + i, centerY - size + size - 2);
			g.drawLine(centerX + size + i, centerY - size, centerX + size + i, centerY - size + size - 2);
			g.drawLine(centerX - size + i, centerY + size, centerX - size + i, centerY + size - size + 2);
			g.drawLine(centerX + size + i, centerY + size, centerX + size + i, centerY + size - size + 2);
		}

	}

	/**
	 * Draws a crosshair centered on the given point.
	 */
	private static void drawCrosshair(Graphics g, int centerX, int centerY) {
		g.setColor(0x334985);
		// max(3, (int)0.96) = 3. The thickness / 2 offsets then centre the bars from -1 to +1.
		int thickness = Math.max(3, (int)(480 * 0.002f));
		int size = 6;
		for(int i = 0; i < thickness; i++) {
			g.drawLine(centerX - size, centerY - thickness / 2 + i, centerX + size, centerY - thickness / 2 + i);
			g.drawLine(centerX - thickness / 2 + i, centerY - size, centerX - thickness / 2 + i, centerY + size);
		}

	}

	//Coordinate transforms
	//There are two coordinate systems, world and screen coordinates
	/**
	 * Converts from world longitude to screen longitude (horizontal pixel position).
	 */
	protected final int toScreenX(double longitude) {
		return getX() + getWidth()/2 + longitudeOffset(longitude);
	}

	/**
	 * Converts from world latitude to screen latitude (vertical pixel position).
	 */
	protected final int toScreenY(double latitude) {
		// Latitude grows northward while screen y grows downward, hence the subtraction.
		return getY() + getHeight()/2 - latitudeOffset(latitude);
	}
	protected final int toTileScreenY(double latitude){
		Tile curTile;
		// A real (non-placeholder) tile projects latitude its own way. The linear transform is
		// only used as a fallback.
		if((curTile = tileCache.findTileAt(latitude, Double.MAX_VALUE, getZoom())) != null&&!curTile.placeholder){
			return curTile.computeScreenY(latitude);
		}
		return toScreenY(latitude);
	}
	protected final int toDrawnTileScreenY(double latitude){
		Tile curTile;
		if((curTile = tileCache.findTileAt(latitude, Double.MAX_VALUE, getZoom())) != null&&!curTile.placeholder){
			return curTile.getScreenY(latitude);
		}
		return toScreenY(latitude);
	}
	/**
	 * Converts from world longitude to a pixel offset relative to this view's center longitude.
	 */
	private int longitudeOffset(double longitude) {
		//normalize 'longitude' to the 'center' value
		double o;
		// Normalising to the nearest side of the dateline keeps nearby points close. With the
		// center at 179 and a point at -179, o is -358 + 360 = 2.
		if((o = longitude - getCenter().getLongitude()) < -180.0) {
			o += 360.0;
		}else if(o > 180.0) {
			o -= 360.0;
		}
		return (int)(o * tileCache.getTileSize() / tileCache.getAngularSpanX(zoom));
	}

	/**
	 * Converts from world latitude to a pixel offset relative to this view's center latitude.
	 */
	private int latitudeOffset(double latitude) {
		return (int)((latitude - getCenter().getLatitude()) * tileCache.getTileSize() / tileCache.getAngularSpanY(zoom));

	}

	/**
	 * Converts from a viewable screen pixel to world longitude.
	 */
	public final double screenToLongitude(int screenX) {
		// This is the inverse of longitudeOffset, but without wrapping.
		return getCenterLongitude() + tileCache.getAngularSpanX(zoom) * (screenX - getWidth()/2) / tileCache.getTileSize();
	}

	/**
	 * Converts from a viewable screen pixel to world latitude.
	 */
	public final double screenToLatitude(int screenY) {
		return getCenterLatitude() - tileCache.getAngularSpanY(zoom) * (screenY - getHeight()/2) / tileCache.getTileSize();

	}

	/**
	 * Called when a tile is loaded and repaints the map.
	 */
	protected final void onTileLoaded() {
		refreshCount++;
		// After ten loads at the same zoom, the cache is asked to evict.
		if(refreshCount > 9){
			this.tileCache.evict(true);
		}
		if(tileCache.getTileCount()>tileCache.getMaxTiles()){
			tileCache.cleanup();
		}
		Panel.midlet.updateScreen();
		System.out.println("REFRESHING MIDLET, TILE LOADED");

	}

	protected final Tile findTile(String name) {
		return tileCache.getOrLoadTile(name);
	}

	public final Tile lookupTile(String name) {
		return tileCache.getTileByKey(name);
	}

	public final void addTile(Tile tile) {
		tileCache.putTile(tile);
	}

	/**
	 * Instantiates a tile and requests that the network service retrieve the tile bitmap from the server.
	 * 
	 * @param latitude			the world latitude for the map tile
	 * @param longitude			the world longitude for the map tile
	 * @param zoom				the zoom level for the map tile
	 */
	final void requestTile(double latitude, double longitude, int zoom) {
		Tile tile = new Tile(this, latitude, longitude, zoom);
		/** cache map tile */
		addTile(tile);
		getNetwork().requestMapTile(this, zoom, latitude, longitude);

	}

	public final NetworkRequests getNetwork() {
		return network;
	}

	public final void setNetwork(NetworkRequests network) {
		this.network = network;
	}

	/** The listener that loads the route for the part of the map in view. */
	public final void setTileListener(TileChangeListener listener) {
		addObserver(listener);
	}

	/**
	 * Returns the size of the tile (square) that we are using to draw the map.
	 */
	protected final int getScale() {
		return tileCache.getTileSize();

	}

	public final int getViewWidth() {
		return parent.getContentWidth();
	}

	public final int getViewHeight() {
		// This is the panel size minus its top and bottom insets.
		return parent.getSize() - parent.getInset(Graphics.TOP) - parent.getInset(Graphics.BOTTOM);

	}

	/** The map fills the visible part of its panel. */
	public final int getMinHeight() {
		return getViewHeight();
	}

	public final void setItems(Venue[] items) {
		this.items = items;
	}

	public final boolean hasItems(){
		return items!=null&&items.length>0;
	}

	public final int screenDistance(GeoPoint pt) {
		//taxicab distance in pixels from the center of the view
		int sx = toScreenX(pt.getLongitude());
		int sy = toTileScreenY(pt.getLatitude());
		// Taxicab distance in pixels: |dx| + |dy| from the view center.
		return Math.abs(sx - (getX() + getWidth()/2)) + Math.abs(sy - (getY() + getHeight()/2));

	}

	public final Object findNearestItem(int maxDistance) {
		return findNearest(true,true,maxDistance);

	}

	private Object findNearest(boolean findVenue, boolean findWaypoint, int maxDistance) {
		int closest = Integer.MAX_VALUE;
		Object found = null;
		if(findVenue) {
			if(items != null) {
				for(int i = 0; i < items.length; i++){
					if(items[i]!=null&&items[i].hasCoordinates()){
						int distance;
						if((distance = screenDistance(items[i].toGeoPoint())) < closest && distance < maxDistance) {
							closest = distance;
							found = items[i];
						}
					}
				}
			}
		}
		if(findWaypoint) {
			if(route != null) {
				Vector icons = route.getItems();
				for(int i = 0; i < icons.size(); i++) {
					Waypoint pt;
					int distance;
					// The same closest value is used across both loops, so a waypoint is only
					// chosen when it is nearer than every venue found before it.
					if((distance = screenDistance(new GeoPoint((pt = (Waypoint)icons.elementAt(i)).getLatitude(), pt.getLongitude()))) < closest)
						if(distance < maxDistance) {
							closest = distance;
							found = pt;
						}
				}
			}

		}
		return found;
	}

	public final void setRoute(RouteList route) {
		// A route replaces venue markers, and handleAction treats route mode as having no items.
		if(route!=null) items = null;
		String event = null;
		if(this.route != route) {
			this.route = route;
			if(this.route != null) {
				if(route.isModified()) {
					// The route's saved zoom is applied without a refresh, because refresh and
					// notify follow below.
					this.applyZoom(route.getZoomLevel(), false);
				}
				Waypoint item;
				if((item = route.getSelectedItem()) != null) {
					this.setCenter(item.getLatitude(), item.getLongitude());
				}
				refreshRoutes();
				this.refresh();
				event = "forceChange";
			}
		}
		this.refresh();
		// The event is "forceChange" only when a different, non-null route was set. Otherwise null
		// is passed.
		this.notifyChange(event);
	}

	public final void refreshRoutes() {
		// Every cached tile is given the route, so tiles already loaded draw it too.
		if(route != null && route.getPoints().size() > 0) {
			Enumeration tiles = tileCache.getTileMap().elements();
			while(tiles.hasMoreElements()) {
				((Tile)tiles.nextElement()).setRoute(route);
			}
		}
	}

	public final long nextTime() {
		long delay = 500;
		long now = System.currentTimeMillis();
		if(latitudeAnimation != null && longitudeAnimation != null) {
			// setCenter clamps and wraps each tweened value, so an animation can never leave the
			// valid latitude and longitude range.
			this.setCenter(latitudeAnimation.valueAt(now) / 10000.0, longitudeAnimation.valueAt(now) / 10000.0);
			if(this.latitudeAnimation.isFinished() && this.longitudeAnimation.isFinished()) {
				longitudeAnimation = null;
				latitudeAnimation = null;
				if(notifyOnArrival){
					// Arrival is signalled by passing key code 8 and action 8 back through
					// handleKey. This only happens when animateTo was called with
					// notifyWhenStopped set, as handleTap does.
					handleKey(8, 8);
				}
			}
			Panel.midlet.updateScreen();
			delay = 100;
		}


		// Presses of the zoom keys only add up in zoomSteps. The zoom is applied once, one second
		// after the last press, so several quick presses become a single jump.
		if(zoomSteps != 0 && (lastZoomTime + 1000 < now)) {
			// This is read before zoomSteps is reset, because the reset would lose the direction
			// needed for the log entry.
			boolean zoom_out = zoomSteps < 0;
			setZoom(zoom+zoomSteps);
			zoomSteps = 0;
			Panel.midlet.updateScreen();
			delay = 100;
			Vector details = new Vector();	
			details.addElement(""+this.getCenterLatitude());
			details.addElement(""+this.getCenterLongitude());
			details.addElement(""+this.getZoom());
			if(zoom_out){
				LogBuffer.log(5001, null, details);
			}else{
				LogBuffer.log(5002, null, details);
			}


		}
		try{
			if(locating && locator != null && locator.getStatus() == 8 ){
				setCenter(locator.getLatitude(), locator.getLongitude());
			}
		}catch(Exception e){}
		if(zoomAnimation != null) {
			delay = 40;
			Panel.midlet.updateScreen();
		}
		// Ticks come every 500 ms when idle, 100 ms while panning or just after a zoom, and 40 ms
		// while the zoom rectangle is shown.
		return now + delay;
	}

	public final RouteList getRoute() {
		return route;
	}


	protected final boolean canDrawTiles() {
		// Tiles are drawn only when the clip level is above 4 and high quality is on.
		return Clip.getLevel() > 4 && highQuality;
	}

	protected final void setHighQuality(boolean highQuality) {
		this.highQuality = highQuality;
	}

	public final int getRefreshCount() {
		return refreshCount;
	}
	
	public final void beginDrag(int sx, int sy) {
		pressX = sx;
		tapX = sx;
		pressY = sy;
		tapY = sy;
	}
	public final void drag(int sx, int sy) {
		int dx, dy;
		// Dragging left moves the center east, and dragging down moves it north.
		dx = pressX - sx;
		dy = sy - pressY;
		// Movements of 10 pixels or less are ignored. Because the press point only moves on an
		// axis that passed the threshold, small moves add up until they do.
		if(Math.abs(dx) > 10 || Math.abs(dy) > 10) {
			// Push the tap point far away so handleTap after a drag never sees a tap. Using half
			// of MAX_VALUE keeps tapX - sx from overflowing.
			tapX = Integer.MAX_VALUE/2;
			tapY = Integer.MAX_VALUE/2;
			if(Math.abs(dx) > 10) {
				double longitude = tileCache.getAngularSpanX(zoom) / tileCache.getTileSize() * dx;
				this.setCenterLongitude(this.getCenterLongitude() + longitude);
				pressX = sx;
			}
			if(Math.abs(dy) > 10) {
				double latitude = tileCache.getAngularSpanY(zoom) / tileCache.getTileSize() * dy;
				this.setCenterLatitude(this.getCenterLatitude() + latitude);
				pressY = sy;
			}
			Panel.midlet.updateScreen();
		}
	}
	
	public final void handleTap(int sx, int sy){
		
		int tx, ty;
		tx = Math.abs(tapX - sx);
		ty = Math.abs(tapY - sy);
		// A release within 10 pixels of the press counts as a tap. It centres the map on that
		// point and asks for arrival notification.
		if(tx < 10 && ty < 10) {//actual tap
				animateTo(screenToLongitude(sx), screenToLatitude(sy), true);
				Panel.midlet.updateScreen();
			}
	}
}
