/*
 * Builds a venue's address from its street, city and postcode, and skips any part that is null or
 * empty. formatHtml puts line breaks between parts and adds a trailing one. formatInline separates
 * parts with ", ". Both return null when no part is present. When a city exists, the postcode
 * always joins it after a space. For example, street "Mill Rd", city "Town" and postcode "AB1"
 * give "Mill Rd<br/>Town AB1<br/>" or "Mill Rd, Town AB1".
 */
package resources;

import data.Venue;

public final class AddressFormatter {
  public static final String formatHtml(Venue venue){
    String result;
    String city;
    StringBuffer address = new StringBuffer();

    if (((result = venue.getStreet()) != null) && (result.length() > 0)) {
        address.append(result);
    }

    // City is kept in its own variable because the postcode step tests it again after result has
    // been reused.
    if (((city = venue.getCity()) != null) && (city.length()) > 0) {
        if (address.length() > 0) {
            address.append("<br/>");
        }
        address.append(city);
    }

    if (((result = venue.getPostcode()) != null) && (result.length() > 0)) {
        // The postcode goes on the city's line when there is a city
        if (city != null && city.length() > 0) {
            address.append(" ");
        } else if (address.length() > 0) {
            address.append("<br/>");
        }
        address.append(result);
    }
    
    // This break is added only when something was written, so a venue with no parts still reaches
    // the null return.
    if (address.length() > 0) {
        address.append("<br/>");
    }
    
    return address.length() > 0 ?address.toString():null;
  }
  
  public static final String formatInline(Venue venue){
    String result;
    String city;
    StringBuffer address = new StringBuffer();

    if (((result = venue.getStreet()) != null) && (result.length() > 0)) {
        address.append(result);
    }

    // As in formatHtml, the city is held separately so the postcode check can see it.
    if (((city = venue.getCity()) != null) && (city.length() > 0)) {
        if (address.length() > 0) {
            address.append(", ");
        }
        address.append(city);
    }

    if (((result = venue.getPostcode()) != null) && (result.length() > 0)) {
        // The postcode follows the city when there is a city
        if (city != null && city.length() > 0) {
            address.append(" ");
        } else if (address.length() > 0) {
            address.append(", ");
        }
        address.append(result);
    }
    
    return address.length() > 0 ?address.toString():null;
  }
  
}
