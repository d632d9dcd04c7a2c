/*
 * Represents one map image tile addressed by an x:y:zoom key, or a placeholder identified by an
 * exact coordinate pair, together with its geographic bounds: left and right hold latitudes, top
 * and bottom hold longitudes. Bounds and screen positions spread outward. When a tile draws, it
 * hands each of its eight neighbours, looked up through the map, bounds and a screen position
 * shifted by one tile, and those neighbours queue themselves with the map for the same render
 * stamp. Drawing also fetches missing images through the map's network queue and scales images
 * from other zoom levels. It also draws a route overlay, built by rasterising the map's route into
 * a per-tile ARGB image.
 */
package components;

import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;

import data.GeoPoint;
import data.LocationPoint;
import data.RouteList;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile
{

    private MapComponent map;
    /**
     * Built lazily by getNeighborKeys in the order y+1, x+1, y-1, x-1, then the diagonals x+1/y+1,
     * x+1/y-1, x-1/y-1 and x-1/y+1. Each entry passes through TileCache.wrapKey.
     */
    private String[] neighborKeys = null;
    private int tileY;
    private int tileX;
    private int zoom;
    private boolean loading = false;
    private Image image = null;
    private Image scaledImage = null;
    private Image overlay = null;
    /**
     * MAX_VALUE marks bounds that were never set; updateBounds checks left > 360 so that a
     * neighbour can fill them in.
     */
    private double left = Double.MAX_VALUE;
    private double top;
    private double right;
    private double bottom;
    /**
     * Stamps of the last draw and of the draw queued by scheduleRender. drawTile only does work
     * when they differ, and matches and getScreenY treat a renderStamp equal to the map's refresh
     * count as drawn in the current refresh.
     */
    private long renderStamp;
    private RouteList route = null;
    private long pendingStamp;
    /**
     * Screen position of the tile's top-left corner for the pending draw.
     */
    private int pendingX;
    private int pendingY;
    /**
     * Placeholder tiles have no tile index, only the coordinate pair they were created for, and
     * drawTile never draws them.
     */
    public boolean placeholder = false;
    private double placeholderX;
    private double placeholderY;

    /**
     * Set once an image arrives and never reset in this class.
     */
    private boolean hasImage = false;

    public Tile(MapComponent map, int x, int y, int zoom)
    {
        this.map = map;
        tileX = x;
        tileY = y;
        this.zoom = zoom;
    }

    /**
     * Parses a key in the form produced by getKey; for example, "3:-2:15" gives x 3, y -2 and zoom
     * 15.
     */
    public Tile(MapComponent map, String key)
    {
        String[] coords = GekkoMIDlet.split(key, ":");
        this.map = map;
        tileX = Integer.parseInt(coords[0]);
        tileY = Integer.parseInt(coords[1]);
        zoom = Integer.parseInt(coords[2]);
    }

    public Tile(MapComponent map, double x, double y, int zoom)
    {
        placeholder = true;
        this.map = map;
        placeholderX = x;
        placeholderY = y;
        this.zoom = zoom;
    }

    /**
     * Averages the bounds. When top is above 100 and bottom is below -100, the tile spans the ±180
     * longitude line, so 360 is added before averaging: top 170 and bottom -170 give 180 rather
     * than 0. Latitude goes first into GeoPoint.
     */
    public final GeoPoint getCentre()
    {
        double y;
        y = (top + bottom) / 2;
        if (top > 100 && bottom < -100)
            y = (top + bottom + 360) / 2;
        return new GeoPoint((left + right) / 2, y);
    }

    public final String getKey()
    {
        return (new StringBuffer()).append(tileX).append(":").append(tileY).append(":").append(zoom).toString();
    }

    public final void setBounds(double left, double top, double right, double bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final boolean matches(double x, double y, int zoom)
    {
        // A placeholder matches only its own coordinates and zoom, exactly.
        if(placeholder && x == placeholderX && y == placeholderY && this.zoom == zoom)
            return true;
        // A regular tile needs the same zoom and an x inside its latitude range. y may be inside
        // its longitude range, or it may be Double.MAX_VALUE, which matches any tile that has an
        // image and was drawn in the map's current refresh.
        if(this.zoom == zoom && containsX(x) && (containsY(y) || y == Double.MAX_VALUE && hasImage && renderStamp == map.getRefreshCount()))
            return true;
        return false;
    }

    private boolean containsX(double x)
    {
        return isBetween(x, left, right);
    }

    private boolean containsY(double y)
    {
        // For a tile across the ±180 line, the test uses the absolute values of both edges instead
        // of their signed values.
        if(top > 100 && bottom < -100)
            return isBetween(y, Math.abs(top), Math.abs(bottom));
        else
            return isBetween(y, top, bottom);
    }

    private static boolean isBetween(double value, double min, double max)
    {
        // Accepts the bounds in either order and includes both edges, so callers need not know
        // which edge is larger.
        if(value >= min && value <= max || value <= min && value >= max)
            return true;
        return false;
    }

    private String[] getNeighborKeys()
    {
        if(neighborKeys == null)
            computeNeighborKeys();
        return neighborKeys;
    }

    public final double getLeft()
    {
        return left;
    }

    public final double getTop()
    {
        return top;
    }

    public final double getRight()
    {
        return right;
    }

    public final double getBottom()
    {
        return bottom;
    }

    /**
     * Sum of the absolute differences between the bounds' midpoints and the map centre, a
     * Manhattan-style distance in degrees.
     */
    public final double distanceToCentre()
    {
        return Math.abs((left + right) / 2 - map.getCenter().getLatitude()) + Math.abs((top + bottom) / 2 - map.getCenter().getLongitude());
    }

    private void computeNeighborKeys()
    {
        neighborKeys = new String[8];
        neighborKeys[0] = TileCache.wrapKey((new StringBuffer()).append(tileX).append(":").append(tileY + 1).append(":").append(zoom).toString());
        neighborKeys[1] = TileCache.wrapKey((new StringBuffer()).append(tileX + 1).append(":").append(tileY).append(":").append(zoom).toString());
        neighborKeys[2] = TileCache.wrapKey((new StringBuffer()).append(tileX).append(":").append(tileY - 1).append(":").append(zoom).toString());
        neighborKeys[3] = TileCache.wrapKey((new StringBuffer()).append(tileX - 1).append(":").append(tileY).append(":").append(zoom).toString());
        neighborKeys[4] = TileCache.wrapKey((new StringBuffer()).append(tileX + 1).append(":").append(tileY + 1).append(":").append(zoom).toString());
        neighborKeys[5] = TileCache.wrapKey((new StringBuffer()).append(tileX + 1).append(":").append(tileY - 1).append(":").append(zoom).toString());
        neighborKeys[6] = TileCache.wrapKey((new StringBuffer()).append(tileX - 1).append(":").append(tileY - 1).append(":").append(zoom).toString());
        neighborKeys[7] = TileCache.wrapKey((new StringBuffer()).append(tileX - 1).append(":").append(tileY + 1).append(":").append(zoom).toString());
    }

    /**
     * Maps the side indices used by drawTile to neighbour keys: 1 is y+1, 2 is x-1, 5 is x+1 and 6
     * is y-1. Every other index gives null.
     */
    private Tile getNeighbour(int i)
    {
        switch(i)
        {
        case 2:
            return map.findTile(getNeighborKeys()[3]);

        case 6:
            return map.findTile(getNeighborKeys()[2]);

        case 1:
            return map.findTile(getNeighborKeys()[0]);

        case 5:
            return map.findTile(getNeighborKeys()[1]);

        case 0:
        case 3:
        case 4:
        default:
            return null;
        }
    }

    protected final void requestImage()
    {
        // Queues a download only when no image is held and no load is in progress; setLoading and
        // a null setImage control the second condition.
        if(image == null && !loading)
            map.getNetwork().queueTile(this);
    }

    public final void setLoading(boolean b)
    {
        loading = b;
    }

    public final void setPosition(int x, int y, int zoom)
    {
        tileX = x;
        tileY = y;
        this.zoom = zoom;
    }

    public final int getTileX()
    {
        return tileX;
    }

    public final int getTileY()
    {
        return tileY;
    }

    public final int getZoom()
    {
        return zoom;
    }

    public final void setImage(Image image)
    {
        // A null image ends the load without storing anything, so the next requestImage can queue
        // the tile again. A real image is kept, and the map is told that a tile arrived.
        if(image != null)
        {
            this.image = image;
            hasImage = true;
            map.onTileLoaded();
        } else
        {
            loading = false;
        }
    }

    public final Image getImage()
    {
        return image;
    }

    /**
     * Always queues the tile for the given stamp and screen position. It takes the bounds only
     * when it has none yet or when the sending tile has an image, and normalises them with the
     * map's latitude clamp and longitude wrap.
     */
    private void updateBounds(double left, double top, double right, double bottom, long timestamp, int x, int y, boolean hasImage)
    {
        scheduleRender(timestamp, x, y);
        if(this.left > 360 || hasImage)
        {
            this.left = MapComponent.clampLatitude(left);
            this.top = MapComponent.wrapLongitude(top);
            this.right = MapComponent.clampLatitude(right);
            this.bottom = MapComponent.wrapLongitude(bottom);
        }
    }

    protected final void scheduleRender(long stamp, int x, int y)
    {
        // A tile already drawn for this stamp ignores the call, which stops neighbour propagation
        // from bouncing back and forth within one refresh.
        if(renderStamp != stamp)
        {
            pendingStamp = stamp;
            pendingX = x;
            pendingY = y;
            map.queueOverlay(this);
        }
    }

    /**
     * Returns true only when the tile holds an image at the map's current zoom, whether or not
     * anything was drawn in this call.
     */
    protected final boolean drawTile(Graphics g)
    {
        // Rebuilds the overlay whenever the map's route object has been replaced.
        if(!placeholder && route != map.getRoute())
            setRoute(map.getRoute());
        int size = getScreenSize();
        // Skips placeholders, off-screen tiles, tiles drawn under 29 or over 512 pixels, and tiles
        // already drawn for the pending stamp. For example, with scale 128, a tile whose zoom
        // differs from the map's by 3 in either direction is 1024 or 16 pixels and is skipped.
        if(isOnScreen() && !placeholder && size > 28 && size <= 512 && renderStamp != pendingStamp)
        {
            // Recording the stamp before the neighbours are updated means that a neighbour
            // propagating back to this tile finds it already drawn for this stamp and leaves it
            // alone.
            renderStamp = pendingStamp;
            // width is the latitude span and height is the longitude span. Each neighbour gets
            // these bounds shifted by one span and a screen position shifted by one tile size; the
            // x+1 neighbour, for instance, gets top and bottom plus height and pendingX plus size.
            double width = right - left;
            double height = bottom - top;
            Tile t;
            // pass bounds and screen position on to the neighbouring tiles
            if((t = getNeighbour(2)) != null)
                t.updateBounds(left, top - height, right, bottom - height, renderStamp, pendingX - size, pendingY, hasImage);
            if((t = getNeighbour(5)) != null)
                t.updateBounds(left, top + height, right, bottom + height, renderStamp, pendingX + size, pendingY, hasImage);
            // From here on, neighbours receive false for hasImage, so the y and diagonal
            // neighbours only take bounds they lack. The x-1 and x+1 calls above may overwrite
            // existing bounds when this tile has an image.
            if((t = getNeighbour(1)) != null)
                t.updateBounds(left - width, top, right - width, bottom, renderStamp, pendingX, pendingY - size, false);
            if((t = getNeighbour(6)) != null)
                t.updateBounds(left + width, top, right + width, bottom, renderStamp, pendingX, pendingY + size, false);
            if((t = map.findTile(getNeighborKeys()[4])) != null)
                t.updateBounds(left - width, top + height, right - width, bottom + height, renderStamp, pendingX + size, pendingY - size, false);
            if((t = map.findTile(getNeighborKeys()[5])) != null)
                t.updateBounds(left + width, top + height, right + width, bottom + height, renderStamp, pendingX + size, pendingY + size, false);
            if((t = map.findTile(getNeighborKeys()[6])) != null)
                t.updateBounds(left + width, top - height, right + width, bottom - height, renderStamp, pendingX - size, pendingY + size, false);
            if((t = map.findTile(getNeighborKeys()[7])) != null)
                t.updateBounds(left - width, top - height, right - width, bottom - height, renderStamp, pendingX - size, pendingY - size, false);
            // draw the image
            if(image != null)
            {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so pendingX and pendingY are the
                // top-left corner.
                if(map.getZoom() == getZoom())
                {
                    g.drawImage(image, pendingX, pendingY, 20);
                } else
                {
                    // scale for zoom difference
                    if(scaledImage == null || scaledImage.getWidth() != size)
                        try
                        {
                            // The scaled copy is cached and rebuilt only when the wanted size
                            // changes. A scaling failure is swallowed, and the width check below
                            // then skips drawing.
                            scaledImage = TiledImage.scaleImage(image, size, size, 0);
                        }
                        catch(Throwable e) { }
                    if(scaledImage != null && scaledImage.getWidth() == size)
                        g.drawImage(scaledImage, pendingX, pendingY, 20);
                }
            } else
            if(map.getZoom() == getZoom())
                requestImage();
            // draw route overlay
            try
            {
                // The route overlay is drawn only at the map's own zoom. Any error while drawing
                // it switches the map out of high quality and requests a screen update.
                if(overlay != null && map.getZoom() == getZoom())
                    g.drawImage(overlay, pendingX, pendingY, 20);
            }
            catch(Throwable e)
            {
                map.setHighQuality(false);
                Panel.midlet.updateScreen();
            }
        }
        if(image != null && getZoom() == map.getZoom())
            return true;
        else
            return false;
    }

    private boolean isOnScreen()
    {
        // Tests whether the pending square of getScreenSize pixels overlaps the map's view. The
        // view's left edge is shifted right by the map's left padding and border; the vertical
        // test uses only the map's y and view height.
        int x = pendingX;
        int y = pendingY;
        boolean horizontalVisible = x < map.getX() + map.getPadding(Graphics.LEFT) + map.getStyle().getBorder(Graphics.LEFT) + map.getViewWidth() && x + getScreenSize() > map.getX() + map.getPadding(Graphics.LEFT) + map.getStyle().getBorder(Graphics.LEFT);
        boolean verticalVisible = y < map.getY() + map.getViewHeight() && y + getScreenSize() > map.getY();
        return horizontalVisible && verticalVisible;
    }

    private int getScreenSize()
    {
        // With scale 128, a tile one zoom level above the map's is 256 pixels, and one level below
        // is 64.
        return (int)(map.getScale() * zoomScale(map.getZoom() - getZoom()));
    }

    private static double zoomScale(int zoomDiff)
    {
        // A zero or negative difference multiplies by 2^|diff| and a positive one divides by it:
        // -2 gives 4 and 2 gives 0.25.
        double powerOfTwo = 1 << Math.abs(zoomDiff);
        return zoomDiff <= 0 ? powerOfTwo : 1D / powerOfTwo;
    }

    public final void setRoute(RouteList route)
    {
        this.route = route;
        // The overlay is rebuilt on every route change, including a change to null, which clears
        // it.
        overlay = buildOverlay();
    }

    /**
     * Turns the black-and-blue route rendering into an ARGB overlay. Pixels with a non-zero blue
     * byte become the line colour, and all others become 0, which is fully transparent. When the
     * map can draw tiles, the line uses shade2 and gets a shadow pass; otherwise it uses shade3.
     * Returns null when there is no route or no line pixel.
     */
    private Image buildOverlay()
    {
        Image overlayImage = null;
        Image routeImage;
        if(route != null && (routeImage = renderRoute()) != null)
        {
            int pixels[] = new int[routeImage.getWidth() * routeImage.getHeight()];
            routeImage.getRGB(pixels, 0, routeImage.getWidth(), 0, 0, routeImage.getWidth(), routeImage.getHeight());
            int width = routeImage.getWidth();
            int height = routeImage.getHeight();
            // Offsets of the eight surrounding pixels in the row-major array, from upper-left to
            // lower-right.
            int neighbourOffsets[] = {
                -(width + 1), -width, -(width - 1), -1, 1, width - 1, width, width + 1
            };
            boolean hasBlueLine = false;
            boolean drawLargePixels = map.canDrawTiles();
            // draw transparent
            int shade1 = 939524351;
            int shade2 = 1879048447;
            int shade3 = -16776961;
            if (drawLargePixels)
                for (int i = 0; i < pixels.length; i++)
                    if((pixels[i] & 0xff) > 0)
                    {
                        hasBlueLine = true;
                        pixels[i] = shade2;
                    } else
                    {
                        pixels[i] = 0;
                    }
            else
                // fully blue line if not drawing large pixels
                for (int i = 0; i < pixels.length; i++)
                    if((pixels[i] & 0xff) > 0)
                    {
                        hasBlueLine = true;
                        pixels[i] = shade3;
                    } else
                    {
                        pixels[i] = 0;
                    }
            // add shadow
            if(hasBlueLine && drawLargePixels)
                for (int i = 0; i < pixels.length; i++)
                    if(i / width > 0 && i / width < height - 1 && i % width > 0 && i % width < width - 1 && pixels[i] != shade2)
                    {
                        // Reached only for interior pixels that are not line pixels, so every
                        // offset below stays inside the array. Such a pixel becomes shade1 when it
                        // has three line neighbours, and counting stops at three.
                        int adjacent = 0;
                        for(int n = 0; n < neighbourOffsets.length && adjacent < 3; n++)
                            if(pixels[i + neighbourOffsets[n]] == shade2)
                                adjacent++;

                        if(adjacent == 3)
                            pixels[i] = shade1;
                    }

            // The array is read back as a map.getScale() square, the same size renderRoute used,
            // with alpha taken from each pixel.
            if(hasBlueLine)
                overlayImage = Image.createRGBImage(pixels, map.getScale(), map.getScale(), true);
        }
        return overlayImage;
    }

    /**
     * Draws each visible segment of the route, thinned for this tile's zoom, into a scale-sized
     * square. The image is created at the first visible segment, so null means the route is not in
     * view or no segment touches the tile.
     */
    private Image renderRoute()
    {
        Image routeImage;
        routeImage = null;
        if(hasRouteInView())
        {
            Vector pointsOfInterest = route.filterPoints(getZoom());
            int scale = map.getScale();
            Graphics g = null;
            for(int i = 1; i < pointsOfInterest.size(); i++)
            {
                LocationPoint p1 = (LocationPoint)pointsOfInterest.elementAt(i - 1);
                LocationPoint p2 = (LocationPoint)pointsOfInterest.elementAt(i);
                // Longitude gives the x coordinate and latitude gives the y coordinate within the
                // tile.
                int x1 = toScreenX(p1.getLongitude());
                int y1 = toScreenY(p1.getLatitude());
                int x2 = toScreenX(p2.getLongitude());
                int y2 = toScreenY(p2.getLatitude());
                if(segmentVisible(x1, y1, x2, y2, scale))
                {
                    if(routeImage == null)
                    {
                        routeImage = Image.createImage(scale, scale);
                        g = routeImage.getGraphics();
                        g.setColor(0);
                        g.fillRect(0, 0, routeImage.getWidth(), routeImage.getHeight());
                    }
                    drawLine(g, x1, y1, x2, y2);
                }
            }
        }
        return routeImage;
    }

    private boolean hasRouteInView()
    {
        boolean result = false;
        if(route != null && route.getPoints().size() > 0 && route.getItems().size() > 0)
        {
            // The margin is ten times the tile's larger span divided by the scale in pixels, about
            // ten pixels' worth of degrees. A span of 0.05 with scale 128 gives about 0.0039.
            double size = Math.max(right - left, bottom - top) * 10D;
            size /= map.getScale();
            // The route's bounding box must overlap the tile's bounds widened by that margin on
            // every side.
            if(route.getMaxLatitude().getLatitude() > right - size && route.getMinLatitude().getLatitude() < left + size && route.getMinLongitude().getLongitude() < bottom + size && route.getMaxLongitude().getLongitude() > top - size)
                result = true;
        }
        return result;
    }

    private static boolean segmentVisible(int x1, int y1, int x2, int y2, int scale)
    {
        // A segment is dropped only when both ends lie more than 10 pixels beyond the same edge of
        // the tile, so segments that cut across the tile are kept.
        boolean left = x1 < -10 && x2 < -10;
        boolean above = y1 < -10 && y2 < -10;
        boolean right = x1 > scale + 10 && x2 > scale + 10;
        boolean below = y1 > scale + 10 && y2 > scale + 10;
        return !left && !above && !right && !below;
    }

    protected final int getScreenY(double latitude)
    {
        // The pending position is used only for a tile drawn in the map's current refresh;
        // otherwise a fixed large negative value is returned.
        if(renderStamp == map.getRefreshCount())
            return computeScreenY(latitude);
        else
            return -1073741824;
    }

    protected final int computeScreenY(double latitude)
    {
        return pendingY + toScreenY(latitude);
    }

    private int toScreenX(double longitude)
    {
        return scaleCoord(map.getScale(), bottom, top, longitude);
    }

    private int toScreenY(double latitude)
    {
        return scaleCoord(map.getScale(), right, left, latitude);
    }

    private static int scaleCoord(int scale, double min, double max, double coord)
    {
        // Linear map from coordinate to pixels: a coordinate equal to min gives scale, and one
        // equal to max gives 0. Scale 128, bottom 11, top 10 and longitude 10.5 give 128 - 64 =
        // 64.
        return scale + (int)(scale * ((coord - min) / (min - max)));
    }

    /**
     * Draws in colour 255, the value buildOverlay detects, as 10-pixel filled circles centred on
     * one point per pixel of length. A segment from (0,0) to (3,4) has length 5 and gets circles
     * at steps 0 to 4, so the end point itself gets no circle, and neither does a zero-length
     * segment.
     */
    private static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.setColor(255);
        int vector[] = {
            x2 - x1, y2 - y1
        };
        double distance = Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1]);
        for(int i = 0; i < distance; i++)
        {
            double ratio = i / distance;
            g.fillArc(x1 + (int)(vector[0] * ratio) - 5, y1 + (int)(vector[1] * ratio) - 5, 10, 10, 0, 360);
        }

    }
}
