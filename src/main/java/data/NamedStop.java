/*
 * Mutable holder pairing a Venue with a name; both stay null until set.
 */
package data;

public final class NamedStop {
		private Venue stop;
	private String name;
	
	public NamedStop(){}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Venue getStop() {
		return stop;
	}

	public void setStop(Venue stop) {
		this.stop = stop;
	}
	
}
