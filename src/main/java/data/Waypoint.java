package data;

public final class Waypoint {

    	private double latitude;
    	private double longitude;
    	private String name;
    	private int zone;
        private Venue route;

    	
    	public Waypoint(int id, double latitude, double longitude, String name, double fromPricePerWeek, double toPricePerWeek, int id2){
    		this.latitude = latitude;
    		this.longitude = longitude;
    		this.name = name;
    		this.zone = id2;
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
		
		public int getZone() {
			return zone;
		}

        public void setRoute(Venue route) {
            this.route = route;
        }

        public Venue getRoute() {
            return route;
        }

}
