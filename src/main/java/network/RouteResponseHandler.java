/*
 * Sends a route request when constructed and fills the given RouteList from the reply. A distance
 * of "-1" means no route and shows a message. Otherwise distance, time and zoom are stored,
 * instruction elements become Waypoints, the route's stops are attached to waypoints, and location
 * points are added. The route is then either installed and its panel shown, or an open map view is
 * told to refresh its routes. An OutOfMemoryError during this work releases the result map's tiles
 * before the failure message.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.net.Communication;
import com.veltenia.net.ProtocolReader;
import com.veltenia.net.Replaceable;
import com.veltenia.net.ResponseListener;

import com.veltenia.midlet.GameView;
import com.veltenia.panels.Panel;

import data.GeoPoint;
import data.LocationPoint;
import data.RouteList;
import data.Venue;
import data.Waypoint;

import java.util.Vector;

import midlet.LocalizedStrings;
import midlet.MIDlet;
import panels.MapPanel;

public final class RouteResponseHandler extends Communication implements ResponseListener, Replaceable 
{
	private RouteList route;
	
	public RouteResponseHandler(Element request, RouteList route) 
	{	
		this.route = route;
		
		MessageTypes.registry.write(request, openOutput());

		setListener(this);
	}
		
	public final void onResponse(String tagName, ProtocolReader reader) throws Exception
	{		
		// Only OutOfMemoryError is caught here; other exceptions, such as a failed cast or a
		// missing attribute, propagate to the caller.
		try {
			long time = System.currentTimeMillis();
			long start = 0;
	 		start = System.currentTimeMillis();
			
			final Element reply    = MessageTypes.registry.read(reader);
			System.out.println();
			System.out.println("             read route xml               " + (System.currentTimeMillis()-start));
	        long peek = System.currentTimeMillis();
	        System.out.println(reply);
	        
			// Points are cleared before the distance check, so a no-route reply also leaves the
			// route without points.
			route.clearPoints();
			String dist = (String) reply.getAttribute("rdist");
			
			// rdist must be present; if it is missing, the equals call throws.
			if(!dist.equals("-1"))
			{
				route.setDistance((String) reply.getAttribute("rdist"));
				reply.getAttribute("rdistUnit");
				route.setTime((String) reply.getAttribute("rtime"));
				route.setZoomLevel(((Integer) reply.getAttribute("routeZoomLevel")).intValue());
				
				double newLat = Double.parseDouble((String) reply.getAttribute("cenLat"));
				double newLon = Double.parseDouble((String) reply.getAttribute("cenLon"));
				GeoPoint geoPoint = new GeoPoint(newLat, newLon);
				
				final Element[] childTags = reply.getChildren();
				if (childTags != null) 
				{
					for (int i = 0; i < childTags.length; i++) 
					{
					
						final Element childTag = childTags[i];
						final String childTagName = childTag.getName();
					
						if (childTagName.equals("ris")) 
						{
							final Element[] instructionTags = childTag.getChildren();
							
							if (instructionTags != null) 
							{
								System.out.println("NUM INSTRUCTIONS: " + instructionTags.length);
								
								for (int j = 0; j < instructionTags.length; j++) 
								{
									
									System.out.println(instructionTags[j].getName());
									
									// riId and riFlag must already be Integer objects, while
									// coordinates, length and time arrive as strings and are
									// parsed.
									Waypoint wp = new Waypoint(
											
											(Integer) instructionTags[j].getAttribute("riId"), 
											Double.parseDouble((String) instructionTags[j].getAttribute("riLat")), 
											Double.parseDouble((String) instructionTags[j].getAttribute("riLon")), 
											(String)instructionTags[j].getAttribute("riTxt"), 
											Double.parseDouble((String)instructionTags[j].getAttribute("riLen")), 
											Double.parseDouble((String)instructionTags[j].getAttribute("riTime")), 
											(Integer)instructionTags[j].getAttribute("riFlag")
											);
									
									route.addItem(wp);
								} 
							}
							
							// The ris block needs at least one instruction. The first and last
							// steps take the first and last stops, and with a single step the last
							// stop overwrites the first.
							Vector steps = route.getItems();
							Venue[] stops = route.getMiddleStops();
							
							((Waypoint) steps.elementAt(0)).setRoute(route.getFirstStop());
							((Waypoint) steps.elementAt(steps.size()-1)).setRoute(route.getLastStop());
							
							// attach every middle stop to the nearest inner instruction
							for (int k = 0; k < stops.length; k++) {
								
								double min = Double.POSITIVE_INFINITY;
								int minIndex = -1;
								
								// Only inner steps, 1 to size - 2, are candidates, so with fewer
								// than three steps no middle stop is attached.
								for (int l = 1; l < steps.size()-1; l++) {
									
									// Distance is the sum of the absolute latitude and longitude
									// differences in degrees. A stop at 10.0, 20.0 scores 0.2
									// against a step at 10.1, 20.1 and 0.3 against one at 10.0,
									// 20.3, so the first step wins; on a tie the earlier step
									// keeps the stop.
									double diff = 
										Math.abs(stops[k].getLatitude() - ((Waypoint) steps.elementAt(l)).getLatitude()) + 
										Math.abs(stops[k].getLongitude() - ((Waypoint) steps.elementAt(l)).getLongitude());
									
									if(diff < min) {
										
										min = diff;
										minIndex = l;
									}
								}
								
								if (minIndex > -1)
									((Waypoint) steps.elementAt(minIndex)).setRoute(stops[k]);
							}

							// Marks the route so the block below installs it and shows its panel
							// instead of only refreshing a map.
							route.setModified(true);
						}
						else if(childTagName.equals("lp")) {
							
							// lpY is passed before lpX, and lpZ must be an Integer.
							LocationPoint point = new LocationPoint(
									
									Double.parseDouble((String)childTag.getAttribute("lpY")), 
									Double.parseDouble((String)childTag.getAttribute("lpX")), 
									((Integer)childTag.getAttribute("lpZ")
							));
							
							route.addPoint(point);
						}
					}
				}
  
		// Unless the route is marked modified, it is shown only by refreshing a map panel that is
		// current or is the current panel's overlay; with neither, the parsed data is left unused.
		if(route.isModified())
		{
			MIDlet.setRouteList(route);
			Panel.midlet.getGameEngine().show(route.getName());
		}
		else if(GameView.currentPanel instanceof MapPanel)
		{
			MapPanel mapPanel=(MapPanel)GameView.currentPanel;					
			mapPanel.getView().refreshRoutes();
		}
		else if(GameView.currentPanel.overlay instanceof MapPanel)
		{
			MapPanel mapPanel=(MapPanel)GameView.currentPanel.overlay;					
			mapPanel.getView().refreshRoutes();
		}
		else 
		{
			System.out.println("discarded some route data");
		}
				System.out.println("                create route                   " + (System.currentTimeMillis()-peek));
			}
			else
			{
				GameView.currentPanel.showMessage(LocalizedStrings.noRouteFound, LocalizedStrings.ok, "");
			}
		}
		
		catch(OutOfMemoryError e) 
		{
			// Frees the result map's tiles to recover memory before reporting; this requires a
			// panel named mapResult to exist.
			MapPanel p = (MapPanel) ((MIDlet) Panel.midlet).getGameEngine().findPanel("mapResult");
			p.getView().releaseTiles();
			onFailure(e);
		}
	}

	public final String getName() {
		return "route request !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";
	}

	public final void onFailure(Throwable throwable) {
		
		System.out.println("HANDLING ROUTE ERROR");
		
		if(throwable.toString().toLowerCase().indexOf("security") > -1)
			GameView.currentPanel.showMessage(LocalizedStrings.serverSecurityError, LocalizedStrings.ok, "");
		else
			GameView.currentPanel.showMessage(LocalizedStrings.serverError, LocalizedStrings.ok, "");
	}
}
