package data;

import java.util.Date;
import java.util.Vector;

public final class Itinerary {
	private int id;
	private String title;
	private Date date;
	private Vector stops;
	
	public Itinerary(int id, String title, Date date, Vector stops){
		this.id = id;
		this.title = title;
		this.date = date;
		this.stops = stops;
	}

	public int getId() {
		return id;
	}

	public Vector getStops() {
		return stops;
	}

	public Date getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}
	
	public static String joinNames(NamePair[] pairs) {
		String names = "";
		if (pairs != null) {
			for (int i = 0; i < pairs.length; i++) {
				names += pairs[i].getValue() + ", ";
			}
		}
		return names;
	}
}
