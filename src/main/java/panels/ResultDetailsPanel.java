/*
 * Shows the full details of one directory result (a Venue) and lets the user act on it. onShow
 * takes the result, and the listing page it came from when there is one, out of the payload. When
 * the result lacks details it requests the full record, and onResponse copies the reply into that
 * result and shows the panel again under the same entry name. onEnter builds the header text and
 * image and a scrollable list of contact rows, action bars, an advert label and category rows.
 * Selecting an action bar, a soft-key command or a number key then leads to other panels, contact
 * saving, SMS or a neighbouring result.
 */
package panels;

import com.veltenia.components.TextInputItem;
import com.veltenia.components.list.ListRow;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.graphics.Drawable;
import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.PanelCommand;
import com.veltenia.midp.PlatformServices;
import com.veltenia.panels.Panel;
import com.veltenia.panels.Styles;

import components.list.BarItem;

import data.GeoPoint;
import data.Itinerary;
import data.Venue;

import helper.Strings;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import log.LogBuffer;

import midlet.LocalizedStrings;
import midlet.MIDlet;

import network.PagedListings;
import network.ResponseListener;

/**
 * Listens for dialog answers for the save-to-contacts prompt and for network replies to detail
 * requests.
 */
public final class ResultDetailsPanel extends BasePanel implements com.veltenia.panels.DialogListener, ResponseListener
{

    private ScrollableList resultList;
    private TextInputItem detailsForm;
    private com.veltenia.components.ImageItem imageItem;
    /**
     * The result on screen; it must be non-null by the end of onShow, because every list builder,
     * onSelect and getCommands read it without a null check.
     */
    private Venue currentResult;
    /**
     * Listing page the result belongs to; null for the listDetailsListing entry, where the results
     * command and neighbour stepping do nothing and the map action shows the lone result instead.
     */
    private PagedListings listSource;
    /**
     * True only for the listMapDetails entry; reset on every onShow and passed to each category
     * row.
     */
    private boolean mapMode;
    /**
     * Soft-key commands, created again in each onEnter; getCommands returns them, so it must not
     * run before onEnter.
     */
    private PanelCommand homeCommand;
    private PanelCommand resultsCommand;
    private PanelCommand mapCommand;
    private PanelCommand callCommand;
    private PanelCommand helpCommand;
    private PanelCommand backCommand;
    /**
     * Panel name sent with detail requests and with their log event; starts as "result" and
     * becomes "resultDetails" once the user steps with a number key.
     */
    public static String resultPanelName = "result";
    /**
     * Icons for the contact rows, held statically and reloaded each time a panel is constructed.
     */
    public static TiledImage globeIcon;
    public static TiledImage mailIcon;
    public static TiledImage phoneIcon;
    public static TiledImage phone2Icon;
    public static TiledImage faxIcon;


    /**
     * Registers the four entry names that onShow branches on and creates the header image, header
     * text and list components with their styles.
     */
    public ResultDetailsPanel(GekkoMIDlet midlet)
    {
        super(midlet);
        mapMode = false;
        setEntries(new String[]{ "listDetails",
                                "listDetailsListing",
                                "listMapDetails",
                                "listingAdvert"
        });
        imageItem = (com.veltenia.components.ImageItem)createComponent(com.veltenia.components.ImageItem.class, MIDlet.headerStyle);
        detailsForm = (TextInputItem)createComponent(TextInputItem.class, MIDlet.dialogTheme);
        resultList = (ScrollableList)createComponent(ScrollableList.class, MIDlet.contentStyle);
        globeIcon = new TiledImage(GekkoMIDlet.loadImage("/icon_globe.png"));
        mailIcon = new TiledImage(GekkoMIDlet.loadImage("/icon_mail.png"));
        phoneIcon = new TiledImage(GekkoMIDlet.loadImage("/icon_phone.png"));
        phone2Icon = new TiledImage(GekkoMIDlet.loadImage("/icon_phone2.png"));
        faxIcon = new TiledImage(GekkoMIDlet.loadImage("/icon_fax.png"));
    }

    /**
     * Picks the result and its listing page according to the entry name, then fetches full details
     * when they are missing.
     */
    public final void onShow(String panelId, Object payload, Object data)
    {
        super.onShow(panelId, payload, data);
        // Cleared first so that only the listMapDetails branch leaves map mode on.
        mapMode = false;
        
        if (name.equals("listDetails"))
        {
            // The payload is a PagedListings; the shown result is the listing it marks as
            // selected.
            listSource = (PagedListings)data;
            currentResult = listSource.getSelectedListing();
        } 
        else 
        if (name.equals("listDetailsListing"))
        {
            // A bare Venue payload: with no listing page, the header gets no position number and
            // neighbour stepping is off.
            listSource = null;
            currentResult = (Venue)data;
        } 
        else 
        if (name.equals("listMapDetails"))
        {
            listSource = (PagedListings)data;
            currentResult = listSource.getSelectedListing();
            mapMode = true;
        } 
        else 
        if (name.equals("listingAdvert"))
        {
            // Prints the payload's runtime class to standard output.
            System.out.println((new StringBuffer()).append("                                                     ").append(data.getClass()).toString());
            // The payload is an Object[] scanned for a Venue and a PagedListings in any order; a
            // field whose type is absent from the array keeps its value from the previous showing.
            Object o[] = (Object[])data;
            for (int j = 0; j<o.length; j++)
                if (o[j] instanceof Venue)
                    currentResult = (Venue)o[j];
                else 
                if (o[j] instanceof PagedListings)
                    listSource = (PagedListings)o[j];
            
        }
        // A missing record starts a network request, and the reply reaches onResponse, which shows
        // this entry again and so runs this check once more.
        if (!currentResult.hasDetails())
            
            requestDetails();
    }


    /**
     * Lays out the components, rebuilds the list from the current result, focuses its first row
     * and sets the soft-key labels and commands.
     */
    public final void onEnter()
    {
        super.onEnter();
        detailsForm.setSelectable(false);
        imageItem.setSelectable(false);
        imageItem.setVisible(false);
        imageItem.setMargins(10, 0, 7, 0);
        // Half the default font height on every side; for example, a 16-pixel font gives 8-pixel
        // margins.
        int i = Styles.defaultStyle.getFontHeight() / 2;
        detailsForm.setMargins(i, i, i, i);
        // Must come before selectIndex(0) so the list has rows to select.
        refreshItems();
        setFocus(resultList);
        resultList.selectIndex(0);
        leftLabel = LocalizedStrings.menu;
        rightLabel = LocalizedStrings.back;
        middleLabel = LocalizedStrings.select;
        cancelLabel = LocalizedStrings.cancel;
        // Action codes 4096, 1, 8192, 16, 32 and 64 are the values handleCommand dispatches on.
        homeCommand = new PanelCommand(LocalizedStrings.newSearch, 4096);
        resultsCommand = new PanelCommand(LocalizedStrings.showList, 1);
        mapCommand = new PanelCommand(LocalizedStrings.viewOnMap, 8192);
        callCommand = new PanelCommand(LocalizedStrings.call118, 16);
        helpCommand = new PanelCommand(LocalizedStrings.help, 32);
        backCommand = new PanelCommand(LocalizedStrings.quit, 64);
    }

    /**
     * Rebuilds the header and the whole list, appending rows in this order: contacts, action bars,
     * advert label, categories.
     */
    private void refreshItems()
    {
        updateHeader();
        // Drops the previous rows before the builders below append at the end.
        resultList.setItems((ListRow[])null);
        addContactItems();
        addActionItems();
        addAdvertItem();
        addDetailItems();
    }

    /**
     * Adds a separator and a Categories header, then one SearchResultsItem per category index,
     * each followed by a separator; for example, three categories give 2 + 3×2 = 8 rows, and no
     * categories add nothing.
     */
    private void addDetailItems()
    {
        if (currentResult.getCategories() != null && currentResult.getCategories().length > 0)
        {

        resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
        resultList.insertItem(new components.list.HeaderItem(LocalizedStrings.categories), resultList.getItemCount());
        for (int i = 0; i < currentResult.getCategories().length; i++)
        {
            resultList.insertItem(new components.list.SearchResultsItem(listSource, currentResult, i, mapMode), resultList.getItemCount());
            resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
        }
       }
    }

    /**
     * Builds the header markup from an optional "n. " position, the display name in bold with a
     * line break, then the address, and puts the result's image above it when image bytes exist.
     */
    private void updateHeader()
    {
        String s = "";

        // indexOf gives -1 when the page's selected listing is not in its items, so adding 1 and
        // testing > 0 means it was found; index 2 gives the prefix "3. ".
        if(listSource != null && listSource.getItems().indexOf(listSource.getSelectedListing()) + 1 > 0)
        {
            s = s + (listSource.getItems().indexOf(listSource.getSelectedListing()) + 1) + ". ";
        }

        if (currentResult.getDisplayName() != null)
        
            s = s + "<b>" + currentResult.getDisplayName() + "</b>" + "<br/>";

        if (currentResult.getAddressLine() != null)
        
            s = s + currentResult.getAddressLine();
        detailsForm.setText(s);
        if (currentResult.getImageData() != null)
        
        {
            System.out.println("DISPLAYING IMAGE");

            // Decodes the raw image bytes; images wider than the content area are scaled down to
            // the content width, and narrower ones keep their size.
            TiledImage tiledimage = new TiledImage(Image.createImage(currentResult.getImageData(), 0, currentResult.getImageData().length));
            if (tiledimage.getTiledWidth() > getContentWidth())
                tiledimage.scaleTo(getContentWidth(), 0, 1);
            imageItem.setImage(tiledimage);
            imageItem.setVisible(true);
            imageItem.setAnchor(1);
        } 
        else
        
        {
            // Clears any image left from a previously shown result.
            imageItem.setImage((Drawable)null);
            imageItem.setVisible(false);
        }
    }

    /**
     * Appends the action bars whose codes onSelect dispatches on: 0 (save to contacts) always, 1
     * (map), 2 (directions to) and 3 (directions from) only with valid coordinates, and 4 (SMS)
     * only when the platform offers an SMS handler.
     */
    private void addActionItems()
    {
        resultList.insertItem(new BarItem(0, currentResult, true), resultList.getItemCount());
        resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
        GeoPoint geopoint;
        if(components.MapComponent.isValidLatitude((geopoint = currentResult.toGeoPoint()).getLatitude()) && components.MapComponent.isValidLongitude(geopoint.getLongitude()))
        {
            resultList.insertItem(new BarItem(1, currentResult, true), resultList.getItemCount());
            resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
            resultList.insertItem(new BarItem(2, currentResult, true), resultList.getItemCount());
            resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
            resultList.insertItem(new BarItem(3, currentResult, true), resultList.getItemCount());
            resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
        }
        // onSelect checks the SMS handler again, so a missing handler hides the bar here and shows
        // a not-supported notice there.
        if(PlatformServices.createSmsHandler() != null)
        {
            resultList.insertItem(new BarItem(4, currentResult, true), resultList.getItemCount());
        }
        // The closing separator is added in every case.
        resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
    }

    /**
     * Adds the result's extra text as a plain label unless the search type is 1 or the text is
     * null or empty.
     */
    private void addAdvertItem()
    {
        String s = currentResult.getExtra();
        if(currentResult.getSearchType() != 1 && s != null && !s.equals(""))
            {
                resultList.insertItem(new components.list.LabelItem(currentResult.getExtra()), resultList.getItemCount());
            }
    }

    /**
     * Appends one action row per contact value, each followed by a separator, in this order: main
     * number, other phones, mobiles, faxes, emails, websites, URLs. The third argument differs by
     * kind (1 main, 5 phone, 0 mobile, 4 fax, 2 email, 3 web link).
     */
    private void addContactItems()
    {
        if(isNonEmpty(currentResult.getMainNumber()))
        {
            resultList.insertItem(new components.list.ResultActionItem(currentResult, currentResult.getMainNumber(), 1, "resultDetails", phoneIcon), resultList.getItemCount());
            resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
        }
        if(currentResult.getPhones() != null && currentResult.getPhones().length > 0)
        {
            // Phones equal to the main number are skipped so it is not listed twice, and with no
            // main number every phone is listed; for example, main 555-1 with phones {555-1,
            // 555-2} adds only 555-2.
            for(int i = 0; i < currentResult.getPhones().length; i++)
                if(currentResult.getMainNumber() == null || !currentResult.getMainNumber().equals(currentResult.getPhones()[i]))
                {
                    resultList.insertItem(new components.list.ResultActionItem(currentResult, currentResult.getPhones()[i], 5, "resultDetails", phoneIcon), resultList.getItemCount());
                    resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
                }

        }
        if(currentResult.getMobiles() != null && currentResult.getMobiles().length > 0)
        {
            // Mobiles get the same main-number filter; faxes, emails and links below are not
            // filtered.
            for(int j = 0; j < currentResult.getMobiles().length; j++)
                if(currentResult.getMainNumber() == null || !currentResult.getMainNumber().equals(currentResult.getMobiles()[j]))
                {
                    resultList.insertItem(new components.list.ResultActionItem(currentResult, currentResult.getMobiles()[j], 0, "resultDetails", phone2Icon), resultList.getItemCount());
                    resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
                }

        }
        if(currentResult.getFaxes() != null && currentResult.getFaxes().length > 0)
        {
            for(int k = 0; k < currentResult.getFaxes().length; k++)
            {
                resultList.insertItem(new components.list.ResultActionItem(currentResult, currentResult.getFaxes()[k], 4, "resultDetails", faxIcon), resultList.getItemCount());
                resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
            }
        }
        if(currentResult.getEmails() != null && currentResult.getEmails().length > 0)
        {
            for(int l = 0; l < currentResult.getEmails().length; l++)
            {
                resultList.insertItem(new components.list.ResultActionItem(currentResult, currentResult.getEmails()[l], 2, "resultDetails", mailIcon), resultList.getItemCount());
                resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
            }
        }
        if(currentResult.getWebsites() != null && currentResult.getWebsites().length > 0)
        {
            for(int m = 0; m < currentResult.getWebsites().length; m++)
            {
                resultList.insertItem(new components.list.ResultActionItem(currentResult, currentResult.getWebsites()[m], 3, "resultDetails", globeIcon), resultList.getItemCount());
                resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
            }
        }
        if(currentResult.getUrls() != null && currentResult.getUrls().length > 0)
        {
            for(int n = 0; n < currentResult.getUrls().length; n++)
            {
                // URLs use the same code and icon as websites.
                resultList.insertItem(new components.list.ResultActionItem(currentResult, currentResult.getUrls()[n], 3, "resultDetails", globeIcon), resultList.getItemCount());
                resultList.insertItem(new components.list.SeparatorItem(), resultList.getItemCount());
            }
        }
    }

    /**
     * True for a non-null string with at least one character.
     */
    private static boolean isNonEmpty(String s)
    {
        if(s != null && !s.equals(""))
            return true;
        else
            return false;
    }

    /**
     * Acts on the focused list row when it is an action bar; any other row, or focus elsewhere,
     * goes to the base panel's select handling.
     */
    public final void onSelect()
    {
        if (selectedCommandIndex() == 0)
        {
            // Saving needs the platform PIM handler; the yes/no dialog is tagged SAVE_PROMPT so
            // onResult can recognise its answer.
            if (PlatformServices.createPimHandler() != null)
            { 
                Panel.showDialog(LocalizedStrings.saveToContactsPrompt, LocalizedStrings.yes, LocalizedStrings.no, this, "SAVE_PROMPT");
            } 
            else
            {
                showMessage(LocalizedStrings.notSupported, LocalizedStrings.ok, "");
            }
        } 

        else if(selectedCommandIndex() == 4)
        {
            if(PlatformServices.createSmsHandler() != null)
            {               
                
                // Tells the message panel which panel name to log its send event under.
                SendMessagePanel.returnPanel = "resultDetails";
                Panel.midlet.getGameEngine().show("Send Message", currentResult);
            } 
            else 
            {
                showMessage(LocalizedStrings.notSupported, LocalizedStrings.ok, "");
            }
        } 
        else if(selectedCommandIndex() == 3)
        {
            // Codes 3 and 2 open the direction panels from and to this result.
            Panel.midlet.getGameEngine().show("directionfrom", currentResult);
        } 
        else if(selectedCommandIndex() == 2)
        {
            Panel.midlet.getGameEngine().show("directionto", currentResult);
        } 
        else if(selectedCommandIndex() == 1)
        {
            if(name.equals("listingAdvert"))
            {
                // Advert results open their own listing panel, using the same [result, page] array
                // shape that onShow accepts for listingAdvert.
                Panel.midlet.getGameEngine().show("advertListing", new Object[]{
                    currentResult, listSource
                });
            } 
            else
            {
                // Log fields: the 1-based position (index 4 logs "5"), then for search type 1 two
                // "-" placeholders and "first, last", otherwise a tier tag, the joined category
                // names and the listing id.
                Vector vector;
            (vector = new Vector()).addElement((new StringBuffer()).append("").append(currentResult.getIndex() + 1).toString());
            if(currentResult.getSearchType() == 1)
            {
                vector.addElement("-");
                vector.addElement("-");
                vector.addElement((new StringBuffer()).append(currentResult.getFirstName()).append(", ").append(currentResult.getLastName()).toString());
            } 
            else
            {
                // Tier tag: any background colour pair other than (-1, -1) gives GoldSL; with (-1,
                // -1), a non-empty format text gives SetupFee and none gives "-".
                vector.addElement((currentResult.getBackgroundColors().getX() == -1 && currentResult.getBackgroundColors().getY() == -1) ? (Strings.isNotEmpty(currentResult.getFormatText()) ? "SetupFee" : "-") : "GoldSL");
                vector.addElement(Itinerary.joinNames(currentResult.getCategories()));
                vector.addElement(currentResult.getListingId());
            }
            // Event 250 for search type 1, 150 otherwise; the map command in handleCommand logs
            // the same way, so keep both in step.
            if(currentResult.getSearchType() == 1)
                LogBuffer.log(250, "resultDetails", vector);
            else
                LogBuffer.log(150, "resultDetails", vector);
            // Without a listing page the lone result goes to showLocationListing; otherwise it is
            // marked selected in the page before the page is handed to mapResult.
            if(listSource == null)
            {
                Panel.midlet.getGameEngine().show("showLocationListing", currentResult);
                return;
            }
            listSource.setSelectedListing(currentResult);
            Panel.midlet.getGameEngine().show("mapResult", listSource);
            }
        } 
        else
        {
            super.onSelect();
        }
    }

        /**
         * Returns the focused action bar's code, or -1 when the list is not focused or the
         * selected row is not a BarItem.
         */
        private int selectedCommandIndex()
        {
        if(getFocused() == resultList && (resultList.getSelectedItem() instanceof BarItem))
            {
            return ((BarItem)resultList.getSelectedItem()).getAction();
        } 
        else
        {
            return -1;
        }
    }

    
    /**
     * Handles the save-to-contacts dialog: only the SAVE_PROMPT tag with button index 1 logs the
     * event and adds the contact, so the untagged notices from onSaveChoice are ignored.
     */
    public final void onResult(Object obj, int i)
    {
        if(obj != null && obj.equals("SAVE_PROMPT") && i == 1)
        {
            // Log fields: the 1-based position, the result's log content, the same type-specific
            // fields as in onSelect, then the main number.
            Vector vector;
            (vector = new Vector()).addElement((new StringBuffer()).append("").append(currentResult.getIndex() + 1).toString());
            vector.addElement(currentResult.getLogContent());
            // The contact's last name defaults to the result's last name; a type-1 result with
            // empty first and last names falls back to its full name.
            String s = currentResult.getLastName();
            if(currentResult.getSearchType() == 1)
            {
                if(currentResult.getFirstName().length() == 0 && currentResult.getLastName().length() == 0 && currentResult.getName().length() > 0)
                    s = currentResult.getName();
                vector.addElement((new StringBuffer()).append(currentResult.getFirstName()).append(", ").append(currentResult.getLastName()).toString());
            } 
            else
            {
                vector.addElement((currentResult.getBackgroundColors().getX() == -1 && currentResult.getBackgroundColors().getY() == -1) ? (Strings.isNotEmpty(currentResult.getFormatText()) ? "SetupFee" : "-") : "GoldSL");
                vector.addElement(Itinerary.joinNames(currentResult.getCategories()));
                vector.addElement(currentResult.getListingId());
            }
            vector.addElement(currentResult.getMainNumber());
            // Event 204 for search type 1, 104 otherwise.
            if(currentResult.getSearchType() == 1)
                LogBuffer.log(204, "resultDetails", vector);
            else
                LogBuffer.log(104, "resultDetails", vector);
            // Passes this panel to the PIM handler along with the first name, the chosen last
            // name, the full name and the main number.
            PlatformServices.createPimHandler().addContact(currentResult.getFirstName(), s, currentResult.getName(), currentResult.getMainNumber(), this);
        }
    }

    /**
     * Reports the save outcome: 0 shows contactAdded and any other value shows operationFailed, in
     * dialogs with a null tag.
     */
    public final void onSaveChoice(int i)
    {
        if(i == 0)
            Panel.showDialog(LocalizedStrings.contactAdded, LocalizedStrings.ok, "", this, null);
        else
            Panel.showDialog(LocalizedStrings.operationFailed, LocalizedStrings.ok, "", this, null);
    }

    /**
     * Merges a successful detail reply into the shown result and shows the same entry again; a
     * non-zero status leaves everything unchanged.
     */
    public final void onResponse(PagedListings pagedlistings)
    {

        if(0 == pagedlistings.getStatus())
        {

            // Copies the reply's first item into the current result, then sets its listing id from
            // the reply's selected listing.
            currentResult.copyFrom(pagedlistings.getFirstItem());
            currentResult.setListingId(pagedlistings.getSelectedListing().getListingId());
            Object obj = listSource;

            // Rebuilds the payload shape that onShow expects for the entry: an array for
            // listingAdvert, the page with this result selected when a page exists, otherwise the
            // bare result.
            if(name.equals("listingAdvert"))
                obj = new Object[]{
                    currentResult, listSource
                };

                else if(listSource != null)
            listSource.setSelectedListing(currentResult);
            else
                obj = currentResult;
                // Asks the engine to show this same entry with the rebuilt payload.
                Panel.midlet.getGameEngine().show(name, obj, false);
            }
        }

        protected final boolean isBackEnabled()
        {
        return false;
        }

    
    protected final boolean allowsScroll()
    {
        return true;
    }

    // Keys 2 and 5 step to the previous and next result.
    public final void handleKey(int type, int keyCode)
    {
        
        if(keyCode == 2 && type != 52)
        {
            // Steps only when no network work is pending; resultPanelName becomes resultDetails,
            // so later detail requests and their logs use that name.
            if(((MIDlet)Panel.midlet).getNetworkTransport().hasWork() == false)
            {
                resultPanelName = "resultDetails";
                moveToNeighbour(-1);
            }
        } 
        else if(keyCode == 5 && type != 54)
        {
            if(((MIDlet)Panel.midlet).getNetworkTransport().hasWork() == false)
            {
                resultPanelName = "resultDetails";
                moveToNeighbour(1);
            }
        } 
        else
        {
            super.handleKey(type, keyCode);
        }
    }

    /**
     * Replaces the result with its neighbour on the listing's first page and shows the entry
     * again. The offset is reduced to its sign, so 0 does nothing, and there is no wrap: at index
     * 9 of a 10-item page, stepping forward computes target 10 and stops.
     */
    private void moveToNeighbour(int offset)
    {        
        int delta = 0;

        if (offset > 0)
            delta = 1;

        else if (offset < 0)
            delta = -1;

        else return;

        if (listSource == null)
            return;
        Venue[] venues = listSource.getPage(0);
        for(int i = 0; i < venues.length; ++i)
        { 
            // Matches by object identity, so the current result must be the same instance the page
            // holds; otherwise no step happens.
            if(currentResult != venues[i])           
                continue;
            
            int target = i + delta;

            if(target < 0 || target >= venues.length)
                break;
            
            // Stops any pending network work before switching result.
            if(((MIDlet)Panel.midlet).getNetworkTransport().hasWork())
                ((MIDlet)Panel.midlet).getNetworkTransport().shutdown();
            currentResult = venues[target];
            // onShow reads the selected listing from the page for the listDetails and
            // listMapDetails entries.
            listSource.setSelectedListing(currentResult);
            Object obj = listSource;
            if(listSource != null)
                listSource.setSelectedListing(currentResult);
            else
                obj = currentResult;
            Panel.midlet.getGameEngine().show(name, obj, false);
            break;
        }
    }


    /**
     * Requests the full record with screen width, map height, language and request width, and
     * passes this panel as the ResponseListener.
     */
    private void requestDetails()
    {
        // Search type 0 always requests; other types need a non-empty listing id, and without one
        // only event 200 is logged and no request is made.
        if (currentResult.getSearchType() == 0)
        { 
            ((MIDlet)Panel.midlet).getNetworkRequests().requestSearchDetail(currentResult, 1, GekkoMIDlet.getScreenWidth(), getMapHeight(), ((MIDlet)Panel.midlet).getLanguage(), getRequestWidth(), resultPanelName, this);
        } 
        else 
        {
            if((currentResult.getListingId()) == null ||  currentResult.getListingId().equals(""))
            {
            Vector vector;
            (vector = new Vector()).addElement(currentResult.getListingId());
            LogBuffer.log(200, resultPanelName, vector);
            return;
        } 

        else 
        {
        ((MIDlet)Panel.midlet).getNetworkRequests().requestSearchDetail(currentResult, 1, GekkoMIDlet.getScreenWidth(), getMapHeight(), ((MIDlet)Panel.midlet).getLanguage(), getRequestWidth(), resultPanelName, this);
        }
        }
    }

    /**
     * Builds the soft-key menu with the map command only when the result's coordinates are valid
     * and the call command only when the profile enables calling; for example, valid coordinates
     * with calling off give home, results, map, help, quit.
     */
    public final PanelCommand[] getCommands()
    {
        GeoPoint geopoint;
        if(components.MapComponent.isValidLatitude((geopoint = currentResult.toGeoPoint()).getLatitude()) && components.MapComponent.isValidLongitude(geopoint.getLongitude()))
        {
            if (MIDlet.profile.isCallEnabled())
                return (new PanelCommand[] {
                homeCommand, resultsCommand, mapCommand, callCommand, helpCommand, backCommand
            });
            else 
                return (new PanelCommand[] {
                    homeCommand, resultsCommand, mapCommand, helpCommand, backCommand
                });

        } 
        else
            if (MIDlet.profile.isCallEnabled())
                return (new PanelCommand[] {
                    homeCommand, resultsCommand, callCommand, helpCommand, backCommand
                });
            else
                return (new PanelCommand[]{
                    homeCommand, resultsCommand, helpCommand, backCommand
                });
    }

    /**
     * Dispatches on the action codes set in onEnter.
     */
    public final void handleCommand(PanelCommand pa)
    {
        int i;
        // Code 1 returns to the results list only when a listing page exists; otherwise the
        // command does nothing.
        if((i = pa.getAction()) == 4096)
        {
           // Clears NearbyState.active before returning home.
           NearbyState.active = false;
            Panel.midlet.getGameEngine().show("home");
        } 
        else 
        if(i == 1 && listSource != null)
            Panel.midlet.getGameEngine().show("results", listSource);
        else 
        if(i == 8192)
        {
            // Same as the map action in onSelect: advert results go to their own panel, and others
            // are logged and shown on a map.
            if(name.equals("listingAdvert"))
            {
                Panel.midlet.getGameEngine().show("advertListing", new Object[]{
                    currentResult, listSource
                });
                return;
            }

            // Same log fields and event codes (250 or 150) as in onSelect.
            Vector vector;
            (vector = new Vector()).addElement((new StringBuffer()).append("").append(currentResult.getIndex() + 1).toString());
            if(currentResult.getSearchType() == 1)
            {
                vector.addElement("-");
                vector.addElement("-");
                vector.addElement((new StringBuffer()).append(currentResult.getFirstName()).append(", ").append(currentResult.getLastName()).toString());
            } 
            else
            {
                vector.addElement((currentResult.getBackgroundColors().getX() == -1 && currentResult.getBackgroundColors().getY() == -1) ? (Strings.isNotEmpty(currentResult.getFormatText()) ? "SetupFee" : "-") : "GoldSL");
                vector.addElement(Itinerary.joinNames(currentResult.getCategories()));
                vector.addElement(currentResult.getListingId());
            }
            if(currentResult.getSearchType() == 1)
                LogBuffer.log(250, "resultDetails", vector);
            else
                LogBuffer.log(150, "resultDetails", vector);
            if(listSource == null)
            {
                Panel.midlet.getGameEngine().show("showLocationListing", currentResult);
                return;
            }
            listSource.setSelectedListing(currentResult);
            Panel.midlet.getGameEngine().show("mapResult", listSource);
        } 
        else if(i == 16)
            Panel.midlet.getGameEngine().show("callPanel");
        else if(i == 32)
            Panel.midlet.getGameEngine().show("helpPanel");
        else if(i == 64)
            Panel.midlet.onExit();
    }
}
