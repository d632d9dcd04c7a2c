/*
 * Queues map tiles and sends them to the server in batches. queueTile stores a tile in a table
 * keyed by tile key, then calls connect. connect starts a thread that holds the inherited lock,
 * acquires a transport and sends the next queued request. If the queue is empty, it builds one
 * GET_MAP_TILENUM request instead. That request holds the pending tiles closest to the centre at
 * the listener's current zoom. setListener must be called before a tile batch is built while a map
 * or info panel is current.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.midlet.GameView;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.net.Communication;
import com.veltenia.net.NetworkManager;
import com.veltenia.net.SocketTransport;
import com.veltenia.net.Transport;

import components.MapComponent;
import components.Tile;

import java.util.Enumeration;
import java.util.Hashtable;

import panels.InfoPanel;
import panels.MapPanel;

public final class TileRequestQueue extends NetworkManager {

    /**
     * A second tile with the same key replaces the first. Entries leave the table when they are
     * batched, have the wrong zoom, or already have an image.
     */
    private Hashtable pending;

    /**
     * Supplies the zoom and receives the finished tiles through each TileLoader.
     */
    private MapComponent listener;

    public TileRequestQueue(String[] serverUrls, int maxQueueSize, int maxConnections, int maxRetries) {
        super(serverUrls, maxQueueSize, maxConnections, maxRetries);
        this.pending = new Hashtable();
    }

    public void setListener(MapComponent listener) {
        this.listener = listener;
    }

    public void queueTile(Tile tile) {
        // Uses the same lock the send thread holds, so the table is not changed while a batch is
        // being chosen.
        synchronized (this.lock) {
            pending.put(tile.getKey(), tile);
        }

        // Each queued tile starts its own send thread.
        connect();
    }

    public void connect() {
        // Sends the next queued request, or a batch of tile requests when the queue is empty
        Thread thread = new Thread() {

            public void run() {
                synchronized (lock) {
                    try {
                        Transport connection;

                        System.out.println("ATTEMPT COMMS1");
                        // If no transport is free, nothing is sent and the tile stays pending for
                        // a later connect.
                        if ((connection = getConnector().acquire()) != null) {

                            Communication request;

                            // Requests already in the queue go before tile requests.
                            if ((request = getQueue().next()) == null) {
                                request = buildTileRequest(connection);
                            }

                            if (request != null) {
                                connection.send(request);
                                notifySent(request);
                            }
                        }

                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }

        };

        thread.start();
    }

    private Communication buildTileRequest(Transport connection) {
        Tile[] tiles;

        // Off the map screens no request is built, but pending tiles are kept.
        if (!(GameView.currentPanel instanceof MapPanel) && !(GameView.currentPanel instanceof InfoPanel)) {
            // Not on a map, don't bother generating any requests
            tiles = null;
        } else {
            tiles = selectTiles(listener.getZoom(), connection);
        }

        if (tiles != null && tiles.length > 0 && tiles[0] != null) {
            Element message;

            message = new Element("GET_MAP_TILENUM");

            Element image = new Element("requestImageType");
            // Requests GIF images (1) on BlackBerry and 0 otherwise.
            image.setAttribute("requestGIF", GekkoMIDlet.isBlackBerry() ? new Integer(1) : new Integer(0));
            message.addChild(image);

            for (int i = 0; i < tiles.length; i++) {
                Tile tile;
                Element req;

                if ((tile = tiles[i]) != null) {
                    req = new Element("reqTileNum");
                    req.setAttribute("rX", new Integer(tile.getTileX()));
                    req.setAttribute("rY", new Integer(tile.getTileY()));
                    req.setAttribute("rZoom", new Integer(tile.getZoom()));

                    message.addChild(req);
                    // The tile is marked loading and removed from the table, so a later batch does
                    // not request it again.
                    tile.setLoading(true);

                    pending.remove(tile.getKey());
                }
            }

            NetworkRequests.addLogData(message);

            TileLoader state;

            state = new TileLoader(message, listener, tiles);
            // The request takes the name of the first tile's key.
            state.setName(tiles[0].getKey());

            return state;
        }

        return null;
    }

    private Tile[] selectTiles(int desiredZoom, Transport connection) {
        Tile[] tiles;

        Enumeration currentTiles;

        Tile tile;

        // Drops tiles at another zoom and tiles that already have an image before the batch is
        // sized.
        currentTiles = pending.elements();
        while (currentTiles.hasMoreElements()) {
            tile = (Tile) currentTiles.nextElement();

            if (tile.getZoom() != desiredZoom) {
                pending.remove(tile.getKey());
            }

            if (tile.getImage() != null) {
                pending.remove(tile.getKey());
            }
        }

        // The batch size is the smaller of the pending count and the transport limit. For example,
        // 7 pending tiles on a non-socket transport give 5.
        tiles = new Tile[Math.min(pending.size(), maxTilesFor(connection))];

        if (tiles.length > 0) {
            // Each pass adds the nearest tile not yet chosen. For example, distances 3, 1 and 2
            // with a batch of 2 pick distance 1, then distance 2.
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = nextClosestTile(tiles);
            }

            return tiles;
        }

        return null;
    }

    private Tile nextClosestTile(Tile[] currentTiles) {
        Enumeration remaining;

        Tile selected = null;
        Tile tile;

        remaining = pending.elements();
        while (remaining.hasMoreElements()) {
            tile = (Tile) remaining.nextElement();

            if (!containsTile(tile, currentTiles)) {
                // Uses strict less-than, so on a tie the tile enumerated first is kept.
                if (selected == null || tile.distanceToCentre() < selected.distanceToCentre()) {
                    selected = tile;
                }
            }
        }

        return selected;
    }

    private static boolean containsTile(Tile t, Tile[] tiles) {
        for (int i = 0; i < tiles.length; i++) {
            // Compares by identity, and the unfilled null slots never match.
            if (t == tiles[i]) {
                return true;
            }
        }

        return false;
    }

    private static int maxTilesFor(Transport connection) {
        // A socket transport carries one tile per request, and any other transport carries five.
        if (connection instanceof SocketTransport) {
            return 1;
        } else {
            return 5;
        }
    }

}
