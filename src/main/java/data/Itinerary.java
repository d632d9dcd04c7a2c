/*
 * Holds an id, a context string, a date and a parameter Vector, plus a helper that joins the
 * values of name pairs.
 */
package data;

import java.util.Date;
import java.util.Vector;

public final class Itinerary {
	private int id;
	private String context;
	private Date date;
	private Vector params;
	
	public Itinerary(int id, String context, Date date, Vector params){
		this.id = id;
		this.context = context;
		this.date = date;
		this.params = params;
	}

	public int getId() {
		return id;
	}

	public Vector getParams() {
		return params;
	}

	public Date getDate() {
		return date;
	}

	public String getContext() {
		return context;
	}
	
	public static String joinNames(NamePair[] pairs) {
		String names = "";
		if (pairs != null) {
			for (int i = 0; i < pairs.length; i++) {
				// Every value is followed by ", ", so the result keeps a trailing separator, e.g.
				// values A and B give "A, B, ". A null or empty array gives "".
				names += pairs[i].getValue() + ", ";
			}
		}
		return names;
	}
}
