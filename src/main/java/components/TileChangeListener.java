/*
 * Requests route data around the map centre when an observed MapComponent with a route has moved
 * far from the route's bounds centre, or when it is notified with "forceChange".
 */
package components;

import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;
import com.veltenia.util.Observable;
import com.veltenia.util.Observer;

import data.GeoPoint;
import data.RouteList;

import midlet.MIDlet;

public final class TileChangeListener
    implements Observer
{

    public final void update(Observable o, Object o1)
    {
        MapComponent map;
        RouteList route;
        if((o instanceof MapComponent) && (route = (map = (MapComponent)o).getRoute()) != null)
        {
            boolean flag = true;
            // d is six times the larger of the screen's latitude and longitude spans. A request is
            // made when there is no bounds centre yet, or when the map centre is more than d/3
            // from it on either axis; spans of 0.02 and 0.03 give d 0.18 and a threshold of 0.06.
            double d = Math.max(Math.abs(map.screenToLatitude(0) - map.screenToLatitude(GekkoMIDlet.getScreenHeight())), Math.abs(map.screenToLongitude(0) - map.screenToLongitude(GekkoMIDlet.getScreenWidth())));
            d *= 6D;
            if(route.getBoundsCenter() != null)
            {
                flag = false;
                double d1 = Math.abs(map.getCenterLatitude() - route.getBoundsCenter().getLatitude());
                double d2 = Math.abs(map.getCenterLongitude() - route.getBoundsCenter().getLongitude());
                if(d1 > d / 3D || d2 > d / 3D)
                    flag = true;
            }
            // The argument is compared by reference, so only the identical string object, such as
            // the same literal, matches.
            if(o1 == "forceChange" || flag)
                ((MIDlet)Panel.midlet).getNetworkRequests().requestRouteInBounds(route, new GeoPoint(map.getCenterLatitude(), map.getCenterLongitude()), d);
        }
    }
}
