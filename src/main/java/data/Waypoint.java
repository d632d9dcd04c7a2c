/*
 * Holds a route waypoint's latitude, longitude, name and int flag from its constructor. It also
 * holds a Venue linked later through setRoute, which is null until then.
 */
package data;

public final class Waypoint {

    	private double latitude;
    	private double longitude;
    	private String name;
    	private int flag;
        private Venue route;

    	
    	public Waypoint(int id, double latitude, double longitude, String name, double length, double time, int flag){
    		this.latitude = latitude;
    		this.longitude = longitude;
    		this.name = name;
    		this.flag = flag;
    	}
		
		public double getLatitude() {
			return latitude;
		}
		
		public double getLongitude() {
			return longitude;
		}
		
		public String getName() {
			return name;
		}
		
		public int getFlag() {
			return flag;
		}

        public void setRoute(Venue route) {
            this.route = route;
        }

        public Venue getRoute() {
            return route;
        }

}
