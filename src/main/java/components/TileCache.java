/*
 * Holds the map's tiles in a Hashtable keyed by "x:y:zoom", plus one "placeholder" slot, and
 * answers lookups by key, by coordinate and by zoom. Static per-zoom index bounds define the tile
 * grid. Keys wrap around in x and are rejected outside the y range, and a tile's span in degrees
 * falls back to these bounds when no tile at that zoom is held. Eviction runs in stages: unloaded
 * tiles of other zooms, then loaded ones, then the tiles farthest from the screen.
 */
package components;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TileCache
{
	private Hashtable tiles = new Hashtable();
    /**
     * Limit used by eviction; trim lowers it, and nothing in this class raises it.
     */
    private int maxTiles = 40;
    protected int tileSize = 128;
    /**
     * Index ranges for zoom 0 to 16, filled by the instance initializer.
     */
    private static int upperBoundsX[] = new int[17];
    private static int lowerBoundsX[] = new int[17];
    private static int upperBoundsY[] = new int[17];
    private static int lowerBoundsY[] = new int[17];
    private MapComponent map;
    {
        // With tileSize 128, zoom 16 spans -4 to 3, and each lower zoom doubles the range: zoom 15
        // spans -8 to 7 and zoom 0 spans -262144 to 262143.
        lowerBoundsX[16] = -512 / tileSize;
        upperBoundsX[16] = -lowerBoundsX[16] - 1;
        lowerBoundsY[16] = -512 / tileSize;
        upperBoundsY[16] = -lowerBoundsY[16] - 1;
        for(int i = 15; i >= 0; i--)
        {
            lowerBoundsX[i] = lowerBoundsX[i + 1] * 2;
            upperBoundsX[i] = -lowerBoundsX[i] - 1;
            lowerBoundsY[i] = lowerBoundsY[i + 1] * 2;
            upperBoundsY[i] = -lowerBoundsY[i] - 1;
        }

    }

    public TileCache(MapComponent map)
    {
        this.map = map;
    }

    private Tile findTileByZoom(int zoom)
    {
        Enumeration enumeration = tiles.elements();
        while(enumeration.hasMoreElements())
        {
            Tile tile;
            if((tile = (Tile)enumeration.nextElement()).getZoom() == zoom)
                return tile;
        }
        return null;
    }

    private static int tileRangeX(int zoom)
    {
        return upperBoundsX[zoom] - lowerBoundsX[zoom] + 1;
    }

    private static int tileRangeY(int zoom)
    {
        return upperBoundsY[zoom] - lowerBoundsY[zoom] + 1;
    }

    protected final Tile findNearestTile()
    {
        // Looks for a held tile under the map centre at up to two coarser zooms first, then up to
        // three finer ones, staying within zoom 0 to 16; at zoom 5 the order is 4, 3, 6, 7, 8.
        // Placeholders are skipped.
        for(int zoom = map.getZoom() - 1; zoom > -1 && zoom > map.getZoom() - 3; zoom--)
        {
            Tile tile;
            if((tile = findTileAt(map.getCenterLatitude(), map.getCenterLongitude(), zoom)) != null && !tile.placeholder)
                return tile;
        }
        for(int zoom = map.getZoom() + 1; zoom < upperBoundsX.length && zoom < map.getZoom() + 4; zoom++)
        {
            Tile tile;
            if((tile = findTileAt(map.getCenterLatitude(), map.getCenterLongitude(), zoom)) != null && !tile.placeholder)
                return tile;
        }
        return null;
    }

    protected final Tile getCurrentTile()
    {
        Tile currentTile;
        // When no tile covers the centre at the current zoom, a download is requested and null is
        // returned.
        if((currentTile = findTileAt(map.getCenterLatitude(), map.getCenterLongitude(), map.getZoom())) == null)
            map.requestTile(map.getCenterLatitude(), map.getCenterLongitude(), map.getZoom());
        return currentTile;
    }

    final double getAngularSpanX(int zoom)
    {
        Tile currentTile = getCurrentTile();
        if(currentTile == null || currentTile.placeholder)
            currentTile = findTileByZoom(zoom);
        if(currentTile != null && !currentTile.placeholder)
        {
            // A tile across the ±180 line gets 360 added to its bottom before the difference is
            // taken.
            if(currentTile.getTop() > 100 && currentTile.getBottom() < -100)
                return Math.abs(currentTile.getBottom() + 360D - currentTile.getTop());
            else
                return Math.abs(currentTile.getBottom() - currentTile.getTop());
        } else
        {
            // Without a real tile, the span comes from the grid: 360 / 16 = 22.5 degrees at zoom
            // 15.
            return 360D / tileRangeX(zoom);
        }
    }

    final double getAngularSpanY(int zoom)
    {
        Tile currentTile = getCurrentTile();
        if(currentTile == null || currentTile.placeholder)
            currentTile = findTileByZoom(zoom);
        // Uses the latitude span of a real tile, or else 180 divided by the row count, which is
        // 11.25 degrees at zoom 15.
        if(currentTile != null && !currentTile.placeholder)
            return Math.abs(currentTile.getRight() - currentTile.getLeft());
        else
            return 180D / tileRangeY(zoom);
    }

    public final void trim()
    {
        // Only when the cache is within its limit does the limit drop to five below the current
        // count, but never under 3; 30 tiles with a limit of 40 give 25. cleanup then works
        // towards the new limit.
        if(tiles.size() <= getMaxTiles())
            maxTiles = Math.max(tiles.size() - 5, 3);
        cleanup();
    }

    final void cleanup()
    {
        // Stage one drops tiles without an image, stage two also drops loaded ones, and stage
        // three removes by distance. Each later stage runs only while the count is still at or
        // above maxTiles.
        evict(false);
        if(tiles.size() >= maxTiles)
            evict(true);
        if(tiles.size() >= maxTiles)
            evictFarthest();
        System.gc();
    }

    final void evict(boolean includeLoaded)
    {
        synchronized(tiles)
        {
            Tile centreTile = findNearestTile();
            Enumeration enumeration;
            for(enumeration = tiles.elements(); enumeration.hasMoreElements();)
            {
                Tile tile;
                // A tile is removed only when all of these hold: it is at a zoom other than the
                // map's, it has no image unless includeLoaded is set, and the cache still holds
                // more than maxTiles - 5 tiles. In addition, either the map has refreshed more
                // than 9 times, or the tile is not the nearest fallback tile (and, for loaded
                // tiles, the cache is at its limit).
                if((tile = (Tile)enumeration.nextElement()).getZoom() != map.getZoom() && (includeLoaded || tile.getImage() == null) && tiles.size() > maxTiles - 5 && (map.getRefreshCount() > 9 || tile != centreTile && (!includeLoaded || tiles.size() >= maxTiles)))
                    removeTile(tile);
            }

        }
    }

    private void evictFarthest()
    {
        synchronized(tiles)
        {
            // Each pass scans all tiles for the one whose centre has the largest screen distance
            // and removes it, until the count is no more than maxTiles.
            while(tiles.size() > getMaxTiles())
            {
                long farthestDistance = -1L;
                Enumeration enumeration;
                Tile farthest = null;
                for(enumeration = tiles.elements(); enumeration.hasMoreElements();)
                {
                    Tile t;
                    if(map.screenDistance((t = (Tile)enumeration.nextElement()).getCentre()) > farthestDistance)
                    {
                        farthestDistance = map.screenDistance(t.getCentre());
                        farthest = t;
                    }
                }

                if(farthest != null)
                    removeTile(farthest);
            }

        }
    }

    private void removeTile(Tile tile)
    {
        tiles.remove(tile.getKey());
    }

    public final void clear()
    {
        tiles.clear();
    }

    public final int getMaxTiles()
    {
        return maxTiles;
    }

    protected final Hashtable getTileMap()
    {
        return tiles;
    }

    public final int getTileSize()
    {
        return tileSize;
    }

    /**
     * Returns the held tile for the key, or creates and stores a new one and requests its image. A
     * null key, which wrapKey gives outside the y range, yields null.
     */
    protected final Tile getOrLoadTile(String key)
    {
        Tile tile;
        if(key != null)
        {
            if(tiles.containsKey(key))
                return (Tile)tiles.get(key);
            tiles.put(key, (tile = new Tile(map, key)));
            tile.requestImage();
            return tile;
        }
        return null;
    }

    protected final Tile findTileAt(double latitude, double longitude, int zoom)
    {
        Enumeration enumeration = tiles.elements();
        while(enumeration.hasMoreElements())
        {
            Tile tile;
            // Returns the first match in Hashtable order, which is unspecified when several tiles
            // match.
            if((tile = (Tile)enumeration.nextElement()).matches(latitude, longitude, zoom))
                return tile;
        }
        return null;
    }

    protected final Tile getTileByKey(String key)
    {
        return (Tile)tiles.get(key);
    }

    protected final void putTile(Tile tile)
    {
        // All placeholders share one fixed key, so a new one replaces the old, and storing a real
        // tile removes it.
        if(tile.placeholder)
        {
            tiles.put("placeholder", tile);
            return;
        }
        removePlaceholder();
        tiles.put((new StringBuffer()).append(tile.getTileX()).append(":").append(tile.getTileY()).append(":").append(tile.getZoom()).toString(), tile);
    }

    private void removePlaceholder()
    {
        tiles.remove("placeholder");
    }

    protected final int getTileCount()
    {
        return tiles.size();
    }

    protected static String wrapKey(String key)
    {
        String parts[] = GekkoMIDlet.split(key, ":");
        int tileX = Integer.parseInt(parts[0]);
        int tileY = Integer.parseInt(parts[1]);
        int zoom = Integer.parseInt(parts[2]);
        // Rows outside the zoom's y range have no tile and give null. Any x above the range
        // becomes the lowest column, and any x below it becomes the highest: x 8 at zoom 15
        // becomes -8.
        if(tileY > upperBoundsY[zoom] || tileY < lowerBoundsY[zoom])
            return null;
        if(tileX < lowerBoundsX[zoom])
            tileX = upperBoundsX[zoom];
        if(tileX > upperBoundsX[zoom])
            tileX = lowerBoundsX[zoom];
        key = (new StringBuffer()).append(tileX).append(":").append(tileY).append(":").append(zoom).toString();
        return key;
    }
}
