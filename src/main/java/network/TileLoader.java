/*
 * Requests map tiles and stores each tile in the reply into a MapComponent's cache, reusing a
 * cached Tile with the same x, y and zoom or adding a new one. Every error during reading or
 * parsing goes to onFailure. onFailure clears the loading flag of the requested tiles and, for an
 * OutOfMemoryError, releases the result map's tiles instead of showing a message.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.net.Communication;
import com.veltenia.net.ProtocolReader;
import com.veltenia.net.Replaceable;
import com.veltenia.net.ResponseListener;

import com.veltenia.midlet.GameView;
import com.veltenia.panels.Panel;

import components.MapComponent;
import components.Tile;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import midlet.LocalizedStrings;
import midlet.MIDlet;
import panels.MapPanel;

public final class TileLoader extends Communication implements ResponseListener, Replaceable 
{	
	MapComponent tileCache;
	/**
	 * The tiles this request is for; when null, the communication is given its own name and
	 * onFailure has no flags to reset.
	 */
	Tile[] tiles;
	
	public TileLoader(Element tag, MapComponent tileCache,  Tile[] tiles) {
		
		super();
		
		this.tileCache = tileCache;
		this.tiles = tiles;

		if(this.tiles == null)
		{
			setName("LAT LON COMM");
		}

		MessageTypes.registry.write(tag, openOutput());
		
		setListener(this);
	}

	public final void onResponse(String tagName, ProtocolReader reader) {
		
		System.out.println(tagName + " READING TAG");
		
		// All throwables are caught, so no exception leaves this callback.
		try {
			Element tag = MessageTypes.registry.read(reader);
			System.out.println("READ TAG");
			parseTiles(tag);
		}
		catch(OutOfMemoryError e) {
			
			onFailure(e);
		}
		catch(Throwable t) {
			
			onFailure(t);
		}
	}

	private synchronized void parseTiles(Element tag) {

		// A reply without children makes this throw, and the error reaches onFailure through
		// onResponse.
		final Element[] tiles = tag.getChildren();

		for (int i = 0; i < tiles.length; i++) 
		{
			MIDlet.tileCount++;
			
			final Element tile = tiles[i];

			final int xTile = ((Integer) tile.getAttribute("xTile")).intValue();
			final int yTile = ((Integer) tile.getAttribute("yTile")).intValue();
			final int zoom = ((Integer) tile.getAttribute("zoom")).intValue();
			
			// The cache key is x, y and zoom joined by colons, e.g. "3:5:12".
			Tile t = this.tileCache.lookupTile(xTile+":"+yTile+":"+zoom);
			
			if(t == null)
			{
				t = new Tile(this.tileCache, xTile, yTile, zoom);
				this.tileCache.addTile(t);

			}
			// A bad tile is only logged and the loop continues, so the tile stays in the cache
			// with whatever was set before the failure.
			try {

				t.setPosition(xTile, yTile, zoom);
				
				t.setBounds(
						parseCoordinate(tile.getAttribute("lat")),
						parseCoordinate(tile.getAttribute("lon")),
						parseCoordinate(tile.getAttribute("latSize")),
						parseCoordinate(tile.getAttribute("lonSize")));
			
				t.setImage(Image.createImage(new ByteArrayInputStream((byte[]) tile.getValue())));
			}
			catch (Throwable t1) {
				
				t1.printStackTrace();
			}
		}
		
		System.out.println("FINISHED PARSING TILES");
	}

	private static double parseCoordinate(final Object object) {
		
		// Attributes must be strings: another type throws ClassCastException, and a missing one
		// throws from parseDouble.
		return Double.parseDouble((String) object);
	}

	public final void onFailure(Throwable e) {
		
		if(tiles != null)
		{
			for (int i = 0; i < tiles.length; i++) 
			{
				tiles[i].setLoading(false);
			}
		}
		
		e.printStackTrace();
		
		// Running out of memory shows no message; freeing tiles is the only response.
		if(!(e instanceof OutOfMemoryError)) {
			
			if(e.toString().toLowerCase().indexOf("security") > -1)
				GameView.currentPanel.showMessage(LocalizedStrings.serverSecurityError, LocalizedStrings.ok, "");
			else
				GameView.currentPanel.showMessage(LocalizedStrings.serverError, LocalizedStrings.ok, "");
		}
		else {
			
			MapPanel p = (MapPanel) ((MIDlet) Panel.midlet).getGameEngine().findPanel("mapResult");
			p.getView().releaseTiles();
		}
	}
}
