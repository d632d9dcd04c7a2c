package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.veltenia.cxml.Element;

/**
 * Map tiles of the stub server. Grid: at zoom z (0..16, 16 = world) there are N = 8 * 2^(16-z) tiles around the
 * world, spanLon = 360/N and spanLat = 180/N degrees (linear projection); tile x covers [x*spanLon, (x+1)*spanLon)
 * eastwards, tile y covers [y*spanLat, (y+1)*spanLat) northwards. Images are 128x128, drawn for the tile's bounds:
 * a lat/lon grid, the data's streets and listings (titles when zoomed in) and a faint x:y:z.
 */
final class Tiles {
	static final int SIZE = 128;

	private final List<Answers.Row> rows;
	private final List<List<Answers.Row>> streets = new ArrayList<List<Answers.Row>>();
	private final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

	Tiles(List<Answers.Row> rows) {
		this.rows = rows;
		Map<String, List<Answers.Row>> byStreet = new LinkedHashMap<String, List<Answers.Row>>();
		for (Answers.Row r : rows) {
			List<Answers.Row> l = byStreet.get(r.streetName());
			if (l == null)
				byStreet.put(r.streetName(), l = new ArrayList<Answers.Row>());
			l.add(r);
		}
		for (List<Answers.Row> l : byStreet.values())
			if (l.size() > 1) {
				Collections.sort(l, new Comparator<Answers.Row>() {
					public int compare(Answers.Row a, Answers.Row b) {
						return Double.compare(a.lon + a.lat, b.lon + b.lat);
					}
				});
				streets.add(l);
			}
	}

	static int count(int zoom) {
		return 8 << (16 - zoom);
	}

	static double spanLon(int zoom) {
		return 360.0 / count(zoom);
	}

	static double spanLat(int zoom) {
		return 180.0 / count(zoom);
	}

	/** GET_MAP_REPLY with one tile per requested tile (GET_MAP_TILENUM) or the tile at the point (GET_MAP_LATLON). */
	Element answer(Element req) {
		boolean gif = Answers.integer(req.getChild("requestImageType"), "requestGIF") == 1;
		Element reply = new Element("GET_MAP_REPLY");
		for (Element r : req.getChildren()) {
			if (r.getName().equals("reqTileNum")) {
				reply.addChild(tile(Answers.integer(r, "rX"), Answers.integer(r, "rY"), Answers.integer(r, "rZoom"), gif));
			} else if (r.getName().equals("reqLatLon")) {
				double[] at = Answers.point(Answers.str(r, "rLat"), Answers.str(r, "rLon"));
				int z = clampZoom(Answers.integer(r, "rZoom"));
				if (at != null)
					reply.addChild(tile((int) Math.floor(at[1] / spanLon(z)), (int) Math.floor(at[0] / spanLat(z)), z, gif));
			}
		}
		return reply;
	}

	private static int clampZoom(int z) {
		return Math.max(0, Math.min(16, z));
	}

	private Element tile(int x, int y, int zoom, boolean gif) {
		int z = clampZoom(zoom), n = count(z);
		x = ((x + n / 2) % n + n) % n - n / 2; // x wraps around the world
		y = Math.max(-n / 2, Math.min(n / 2 - 1, y)); // y is clipped at the poles
		double west = x * spanLon(z), south = y * spanLat(z);
		Element t = Answers.el("tile", "lat", Answers.fmt(south + spanLat(z)), "lon", Answers.fmt(west), "latSize",
				Answers.fmt(south), "lonSize", Answers.fmt(west + spanLon(z)), "xTile", x, "yTile", y, "zoom", z);
		String key = x + ":" + y + ":" + z + (gif ? ":gif" : "");
		byte[] image = cache.get(key);
		if (image == null) {
			if (cache.size() > 4000)
				cache.clear();
			cache.put(key, image = encode(draw(x, y, z, south + spanLat(z), west), gif ? "gif" : "png"));
		}
		t.setValue(image);
		return t;
	}

	private BufferedImage draw(int x, int y, int z, double north, double west) {
		final double sLat = spanLat(z), sLon = spanLon(z);
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(242, 239, 233));
		g.fillRect(0, 0, SIZE, SIZE);
		// lat/lon grid with a step of about a third of the tile
		g.setColor(new Color(221, 216, 206));
		double latStep = step(sLat / 3), lonStep = step(sLon / 3);
		for (double lat = Math.ceil((north - sLat) / latStep) * latStep; lat <= north; lat += latStep)
			g.drawLine(0, py(lat, north, sLat), SIZE, py(lat, north, sLat));
		for (double lon = Math.ceil(west / lonStep) * lonStep; lon <= west + sLon; lon += lonStep)
			g.drawLine(px(lon, west, sLon), 0, px(lon, west, sLon), SIZE);
		// streets: lines through the listings on one street
		g.setStroke(new BasicStroke(z <= 2 ? 5 : z <= 5 ? 3 : 1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.setColor(Color.WHITE);
		for (List<Answers.Row> street : streets)
			for (int i = 1; i < street.size(); i++) {
				Answers.Row a = street.get(i - 1), b = street.get(i);
				g.drawLine(px(a.lon, west, sLon), py(a.lat, north, sLat), px(b.lon, west, sLon), py(b.lat, north, sLat));
			}
		// listings: yellow (businesses) orange, white (people) blue
		int r = z <= 3 ? 4 : z <= 7 ? 3 : 2;
		for (Answers.Row row : rows) {
			int cx = px(row.lon, west, sLon), cy = py(row.lat, north, sLat);
			if (cx < -60 || cy < -10 || cx > SIZE + 60 || cy > SIZE + 10)
				continue;
			g.setColor(row.yellow() ? new Color(245, 160, 0) : new Color(40, 100, 200));
			g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
			g.setColor(Color.DARK_GRAY);
			g.setStroke(new BasicStroke(1));
			g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
			if (z <= 3)
				text(g, row.title, cx + r + 2, cy + 4, Color.BLACK, 9);
		}
		text(g, x + ":" + y + ":" + z, 3, SIZE - 4, new Color(200, 195, 185), 9);
		g.dispose();
		return img;
	}

	/** A 48x48 business logo: the initials on a colour of the name. */
	byte[] logo(String title) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 48, 48);
		g.setColor(Color.getHSBColor((title.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		g.fillRoundRect(2, 2, 44, 44, 12, 12);
		StringBuilder initials = new StringBuilder();
		for (String w : title.split(" "))
			if (w.length() > 0 && initials.length() < 2 && Character.isUpperCase(w.charAt(0)))
				initials.append(w.charAt(0));
		text(g, initials.toString(), 8, 32, Color.WHITE, 20);
		g.dispose();
		return encode(img, "png");
	}

	/** A 160x32 category banner of a sponsored listing: its name on a band of the name's colour. */
	byte[] banner(String title) {
		BufferedImage img = new BufferedImage(160, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor((title.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		g.fillRect(0, 0, 160, 32);
		g.setColor(Color.WHITE);
		g.drawRect(1, 1, 157, 29);
		text(g, title, 6, 21, Color.WHITE, 12);
		g.dispose();
		return encode(img, "png");
	}

	/** Draws text when the machine has fonts; the image is complete without it. */
	private static void text(Graphics2D g, String s, int x, int y, Color c, int size) {
		try {
			g.setColor(c);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, size));
			g.drawString(s, x, y);
		} catch (Throwable noFonts) {
			// headless machine without fonts
		}
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static double step(double min) {
		double p = Math.pow(10, Math.floor(Math.log10(min))); // 1, 2 or 5 times a power of ten
		return min <= p ? p : min <= 2 * p ? 2 * p : min <= 5 * p ? 5 * p : 10 * p;
	}

	private static int px(double lon, double west, double span) {
		return (int) Math.round((lon - west) / span * SIZE);
	}

	private static int py(double lat, double north, double span) {
		return (int) Math.round((north - lat) / span * SIZE);
	}
}
