/*
 * Single-method callback type that hands a PagedListings to its implementer.
 */
package network;

public interface ResponseListener {

    void onResponse(PagedListings listings);

}
