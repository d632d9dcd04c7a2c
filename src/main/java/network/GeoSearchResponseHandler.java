/*
 * Sends a search request when constructed and turns the reply into data on a shared PagedListings.
 * Each listing child becomes a Venue appended to it, and language and suggestion children update
 * the localized strings and the suggestion store. A version child triggers an upgrade prompt after
 * the listings' owner has been notified. Status on the listings moves to 3 once a reply is read,
 * to 0 when the search element has children, and to 2 on failure.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.midlet.GameView;
import com.veltenia.net.Communication;
import com.veltenia.net.ProtocolReader;
import com.veltenia.net.ResponseListener;

import com.veltenia.panels.Panel;

import data.SearchHistory;
import data.Venue;

import java.util.Date;
import java.util.Hashtable;

import midlet.LocalizedStrings;
import midlet.MIDlet;

public final class GeoSearchResponseHandler extends Communication implements ResponseListener
{
	private PagedListings results;
	
	public GeoSearchResponseHandler(Element request, PagedListings results)
	{		
		
		this.results = results;
		// Registers itself as the listener so the reply and any failure reach the two callbacks
		// below.
		setListener(this);
		MessageTypes.registry.write(request, openOutput());
	}
	
	public final void onFailure(Throwable t)
	{
		t.printStackTrace();
		results.setStatus(2);
		// Picks the message by a case-insensitive search for "security" in the throwable's text,
		// so a SecurityException, whose toString includes its class name, gets the security
		// message.
		if (t.toString().toLowerCase().indexOf("security") > -1)
			GameView.currentPanel.showMessage(LocalizedStrings.serverSecurityError, LocalizedStrings.ok, "");
		else
			GameView.currentPanel.showMessage(LocalizedStrings.serverError, LocalizedStrings.ok, "");
	}
		    	
	public final void onResponse(String tagName, ProtocolReader reader) throws Exception
	{
		// Held until after the owner is notified, so the upgrade prompt comes after the results
		// are delivered; if several version elements arrive, the last one wins.
		VersionInfo versionInfo = null;
		final Element reply = MessageTypes.registry.read(reader);
		results.setStatus(3);
		
		final Element searchTag = reply.getChild("searchResponse");
		
		if(searchTag != null) 
		{
			final Element[] childTags = searchTag.getChildren();
			
			if (childTags != null) 
			{
				
				// Set as soon as the element has children, even if none of them is a listing.
				results.setStatus(0);
				
				for (int i = 0; i < childTags.length; i++) {
				
					final Element childTag = childTags[i];
				
					// Children are matched by exact, case-sensitive name, and any other name is
					// skipped.
					if (childTag.getName().equals("listing"))
					{	
						Venue listing = new Venue(
								(String)childTag.getAttribute("title"),
								(String)childTag.getAttribute("lastName"),
								(String)childTag.getAttribute("firstName"),
								(String)childTag.getAttribute("street"), 
								(String)childTag.getAttribute("city"),
								(String)childTag.getAttribute("postcode"),
								(String)childTag.getAttribute("lat"),
								(String)childTag.getAttribute("lon"),
								(String)childTag.getAttribute(""),
								(String)childTag.getAttribute("mainNumber"),
								results.getSearchType(),
								(String)childTag.getAttribute("query")
						);
							
						results.addItem(listing);
					}

					else if(childTag.getName().equals("languageSyncReply"))
					{			
						System.out.println("get new language");
						parseLanguages(childTag);			
					}
					
					else if(childTag.getName().equals("GET_SUGGESTIONS_REPLY"))
					{
						System.out.println("get new suggestion");
						parseSuggestions(childTag);			
					}
					
					else if(childTag.getName().equals("versionResponce"))
					{
						versionInfo = VersionInfo.parse(childTag);
					}
				}
			}
		}
			
		// Called whether or not a searchResponse element was present, so the owner sees status
		// still 3 when that element was missing or had no children.
		results.getOwner().onResponse(results);
		
		if(versionInfo != null) {
			
			((MIDlet)Panel.midlet).showUpgrade(versionInfo);
		}
	
	}
	
	private static void parseSuggestions(Element reply) {
		
		String id = (String) reply.getAttribute("suggestionList");		
		SuggestionBuffer buffer = new SuggestionBuffer(id);
		// suggestionUpdate must be a Long; if it is missing, the unboxing throws before any entry
		// is stored.
		Date updated = new Date(((Long)reply.getAttribute("suggestionUpdate")).longValue());
		
		final Element[] objects = reply.getChildren();
		
		// An empty list stores nothing, so an existing entry keeps its old contents.
		if(objects != null && objects.length > 0) {
			
			String[] elements = new String[objects.length];
			
			for (int i = 0; i < elements.length; i++) {
				
				elements[i] = (String) objects[i].getValue();
			}
			
			buffer.setEntry(new SearchHistory(null, null, elements, updated));
			
			SearchHistory existing = (SearchHistory) MIDlet.stores.get(id);
			
			// An entry already stored under this id is merged with the new one in place rather
			// than replaced.
			if(existing != null) {
				
				existing.merge(buffer.getEntry(), 2);
			}
			else {
				
				MIDlet.stores.put(id, buffer.getEntry());
			}
		}
	}

	private static void parseLanguages(Element reply) 
	{
		final Element[] childTags = reply.getChildren();
		Hashtable table = new Hashtable();
		
		if(childTags != null && childTags.length > 0)
		{
			for (int i = 0; i < childTags.length; i++) 
			{
				// Hashtable rejects null keys and values, so a child without either attribute
				// throws; a repeated key keeps the last value.
				table.put(childTags[i].getAttribute("languageKey"), childTags[i].getAttribute("languageValue"));
			}
			
			if(table.size() > 0)
				LocalizedStrings.loadStrings(table);
		}
	}
}
