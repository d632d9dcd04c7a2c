/*
 * Composes and sends an SMS, sharing either the venue handed in through onShow or, under the
 * sendApplicationPanel entry, a download link. onEnter fills the message field from the venue or
 * the link. Each edit to the intro form reaches onUpdate, which puts the user's text in front of
 * that body. The counter below the message shows its length and SMS part count and is refreshed
 * after every key. Sending logs the share for the Send Message entry, then passes the number and
 * the message, with markup line breaks turned into newlines, to the platform SMS handler, whose
 * callback reports success or failure.
 */
package panels;

import com.veltenia.components.TextFormItem;
import com.veltenia.components.TextInputItem;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midp.PlatformServices;
import com.veltenia.midp.SMSHandler;
import com.veltenia.midp.SmsCallback;
import com.veltenia.panels.Panel;

import data.Venue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import log.LogBuffer;

import midlet.LocalizedStrings;
import midlet.MIDlet;

public final class SendMessagePanel extends BasePanel implements com.veltenia.util.ChangeListener
{
    /**
     * Panel name that sendMessage logs listing shares under; set by the caller before this panel
     * is shown.
     */
    public static String returnPanel;
    private com.veltenia.components.PhoneNumberInput numberInput;
    /**
     * Venue to share; being static, it keeps its value between showings and across instances.
     * onShow sets it only from a Venue third argument.
     */
    private static Venue selectedListing;
    private TextFormItem headerForm;
    private TextInputItem messageField;
    private TextInputItem counterField;
    /**
     * Last text read from the intro form.
     */
    private static String replyText = "";
    /**
     * Generated body (venue summary or download link) that onUpdate appends after the intro text.
     */
    private String messageText = "";

    /**
     * Registers the two entry names and adds the intro form, counter and message field in that
     * order; the number input is created separately.
     */
    public SendMessagePanel(GekkoMIDlet midlet)
    {
        super(midlet);

        setEntries(new String[]{ "Send Message", 
                                "sendApplicationPanel"
    });

        numberInput = (com.veltenia.components.PhoneNumberInput)createComponent(com.veltenia.components.PhoneNumberInput.class, MIDlet.rootTheme);
        headerForm = (TextFormItem)addComponent(new TextFormItem(), MIDlet.bodyTheme);
        counterField = (TextInputItem)addComponent(new TextInputItem(), MIDlet.baseStyle);
        messageField = (TextInputItem)addComponent(new TextInputItem(), MIDlet.screenTheme);

        setStyle(MIDlet.tabStyle);
    }

    public final void onEnter()
    {
        super.onEnter();

        // A quarter of the font height, for example 4 pixels for a 16-pixel font, used as padding
        // around each component.
        int padding = getStyle().getFontHeight() / 4;
        setFlags(32);
        // Bottom padding of two font heights.
        setPadding(0, 0, getStyle().getFontHeight() * 2, 0);
        numberInput.setPadding(padding, padding, padding, padding);
        numberInput.setWidth(getContentWidth());
        numberInput.setLabel(LocalizedStrings.textTo);
        numberInput.setButtonLabels(LocalizedStrings.back, LocalizedStrings.ok);
        headerForm.setPadding(padding, padding, 0, padding);
        headerForm.setText("");
        headerForm.setLabel(LocalizedStrings.msgIntroLabel);
        headerForm.setInputMode(1);
        updateCounter();
        messageField.setPadding(padding, padding, padding, padding);
        messageField.setSelectable(false);
        counterField.setSelectable(false);
        counterField.setSidePadding(Graphics.TOP, padding);
        // Edits to the intro form reach onUpdate through this listener.
        headerForm.setListener(this);

        if (this.name.equals("sendApplicationPanel")) {
            this.messageText = LocalizedStrings.downloadLink;
            this.messageField.setText(this.messageText);
        } 
        else 
            if (this.selectedListing != null) {                
                // Venue summary: the display name and a line break, then the address, then the
                // main number, each only when not null; when all three are missing it falls back
                // to "latitude / longitude".
                this.messageText = "";                  
                if (this.selectedListing.getDisplayName() != null)
                    this.messageText = this.messageText + this.selectedListing.getDisplayName() + "<br/>";  
                if (this.selectedListing.getAddressLine() != null)
                    this.messageText = this.messageText + this.selectedListing.getAddressLine();             
                if (this.selectedListing.getMainNumber() != null)
                    this.messageText = this.messageText + this.selectedListing.getMainNumber();            
                if (this.messageText.equals(""))
                    this.messageText = this.selectedListing.getLatitude() + " / " +this.selectedListing.getLongitude();
                
                this.messageField.setText(this.messageText);
        }          
        // Recomputed after the message text is set, since the earlier call counted the previous
        // content.
        updateCounter();
        leftLabel = LocalizedStrings.send;
        rightLabel = LocalizedStrings.hide;
        setFocus(numberInput);
    }

    // Character count and number of 160-character SMS parts, out of at most 6.
    private String smsCounterText()
    {
        // Parts are the length rounded up to whole 160-character blocks: 350 characters give 2
        // full blocks plus a remainder of 30, so 3, shown as " 350 / 3 " followed by the localized
        // of-word and 6; an empty message gives 0 parts.
        String s = messageBodyText();
        String counter = (new StringBuffer()).append(" ").append(s.length()).append(" / ").toString();
        int parts = s.length() / 160;

        if (s.length() % 160 > 0)
        
            parts++;        

        counter = (new StringBuffer()).append(counter).append(parts).append(" ").toString();
        counter = (new StringBuffer()).append(counter).append(LocalizedStrings.msgOf).toString();
        counter = (new StringBuffer()).append(counter).append(" ").toString();
        counter = (new StringBuffer()).append(counter).append(6).toString();
        return counter;
    }

    /**
     * Turns the markup line breaks used for display into newlines, so each counts as one character
     * and the sent text has real line breaks.
     */
    private String messageBodyText()
    {
        String s = messageField.getText();
        s = GekkoMIDlet.replaceAll(s, "<br/>", "\n");
        return s;
    }

    // -6 (left soft key) sends the message, -7 (right soft key) closes the panel.
    public final void handleKey(int keyCode, int action)
    {

        if (action == -6)
        {
            this.sendMessage();
        } 
        else 
            if (action == -7)
            {               
                Panel.midlet.getGameEngine().goBack();
            } 
            else 
            {
            super.handleKey(keyCode, action);
        }

        // Runs after every key so the counter follows edits.
        updateCounter();
    }

    private void updateCounter()
    {
        counterField.setText((new StringBuffer()).append(LocalizedStrings.msgPreview).append(smsCounterText()).toString());
    }

    private void sendMessage()
    {
        // Only the Send Message entry logs; the download-link entry sends without an event.
        if (this.name.equals("Send Message")) {        
        
            // Selected venues log event 505 with whether their coordinates exactly equal the
            // locator's, the coordinates and the channel; others log the listing id under event
            // 205 for search type 1 or 105 otherwise, with returnPanel as the panel name.
            if(this.selectedListing.isSelected())
            {

                Vector eventData = new Vector();
                String sameSearchArea = "N";
                // Any exception while reading the locator leaves the flag at N.
                try {
                    if((selectedListing.getLatitude() == MIDlet.getLocator().getLatitude()) && (selectedListing.getLongitude() == MIDlet.getLocator().getLongitude()))
                        sameSearchArea = "Y";
                } catch (Exception e) {}
                eventData.addElement(sameSearchArea);
                eventData.addElement("("+selectedListing.getLatitude()+","+selectedListing.getLongitude()+")");
                eventData.addElement("sms");
                LogBuffer.log(505,null,eventData);
            }
            else {

                Vector eventData = new Vector();
                eventData.addElement(selectedListing.getListingId());
                eventData.addElement("sms");
                if(selectedListing.getSearchType() == 1)
                    LogBuffer.log(205,returnPanel,eventData);
                else
                    LogBuffer.log(105,returnPanel,eventData);
            }
        }          
        SMSHandler smshandler = PlatformServices.createSmsHandler();
        // The anonymous callback binds its panel field to this instance in an initializer and
        // shows a sent or not-sent notice.
        smshandler.send(new SmsCallback() {
            private final SendMessagePanel panel;

            public void onSmsSent()
            {
                panel.showMessage(LocalizedStrings.msgSend, LocalizedStrings.ok, "");
            }

            public void onSmsFailed()
            {
                panel.showMessage(LocalizedStrings.msgNotSend, LocalizedStrings.ok, "");
            }

            
{
                panel = SendMessagePanel.this;
            }
        }, numberInput.getText(), messageBodyText());
    }

    public final void onShow(String panelId, Object payload, Object backPayload)
    {
        super.onShow(panelId, payload, backPayload);

        // Only a Venue third argument replaces selectedListing; any other payload keeps the
        // previous venue.
        if (backPayload != null && backPayload instanceof Venue)
        
        {
            selectedListing = (Venue)backPayload;
        }
    }

    public final void onUpdate(com.veltenia.util.ChangeSource o, Object value)
    {
        // Rebuilds the message as intro text, a line break, then the generated body, so repeated
        // edits replace the intro instead of stacking it.
        replyText = headerForm.getText();
        messageField.setText((new StringBuffer()).append(replyText).append("<br/>").append(messageText).toString());
    }

}
